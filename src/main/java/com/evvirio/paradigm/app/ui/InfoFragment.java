/*
 * Builds one row per info entry from the nomenclator with its title and explanation, showing a
 * group caption only on the first row of each run of equal groups.
 */
package com.evvirio.paradigm.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.nomenclator.NomInfoContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;

/**
 * Explains the odds abbreviations of the nomenclator, under their group captions.
 */
public class InfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        LinearLayout parent = rootView.findViewById(R.id.parent);
        // Starts as null so the first row's caption always shows, since equalsIgnoreCase(null) is
        // false.
        String lastGroup = null;
        for (NomInfoContainer info : NomenclatorHandler.loadNomenclatoare(getActivity()).odds_info_general) {
            // Inflated against the parent for its layout parameters but not attached, because
            // addView attaches it below.
            View cell = inflater.inflate(R.layout.cell_info, parent, false);
            TextView txt_group = cell.findViewById(R.id.txt_group);
            // the caption shows only where the group changes
            if (info.group.equalsIgnoreCase(lastGroup)) {
                txt_group.setVisibility(View.GONE);
            } else {
                txt_group.setText(info.group);
            }
            // Updated on every row, hidden caption or not, so a run of any length shows one
            // caption.
            lastGroup = info.group;
            ((TextView) cell.findViewById(R.id.txt_title)).setText(info.title);
            ((TextView) cell.findViewById(R.id.txt_explanation)).setText(info.explanation);
            parent.addView(cell);
        }
        return rootView;
    }
}
