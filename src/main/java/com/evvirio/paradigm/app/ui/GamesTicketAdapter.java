/*
 * Binds each ticket prediction to a row with the two teams, date and time, the short bet label,
 * the odd and a result icon. The nomenclator is loaded once in the constructor and used for the
 * labels; the remove button hands the row's match id to the listener from setListener, and
 * setShowStatuses decides whether the icon is visible.
 */
package com.evvirio.paradigm.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteTicketPrediction;
import com.evvirio.paradigm.app.storage.nomenclator.NomContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;

import java.util.List;

/**
 * Rows of a ticket's predictions, each with a remove button; statuses are shown only when asked.
 */
public class GamesTicketAdapter extends ArrayAdapter<RemoteTicketPrediction> {

    public interface onGameRemoveListener {
        void onRemoveGameTrigger(int match_id);
    }

    onGameRemoveListener listener;
    boolean showStatuses = false;
    /**
     * Loaded once per adapter and reused for every row's label lookup.
     */
    NomContainer nCont;

    public GamesTicketAdapter(Context context, int resource, List<RemoteTicketPrediction> games) {
        super(context, resource, games);
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    public void setListener(onGameRemoveListener l) {
        listener = l;
    }

    public void setShowStatuses(boolean show) {
        showStatuses = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come back as they were, so every view below is set again on each call,
        // including the icon's visibility.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_ticket_game, null);
        }

        // item.match must be non-null, as the row reads teams and date from it; codes without a
        // nomenclator entry are shown as the code itself, uppercased.
        RemoteTicketPrediction item = getItem(position);

        ((TextView) convertView.findViewById(R.id.team_1)).setText(item.match.match_hometeam_name);
        ((TextView) convertView.findViewById(R.id.team_2)).setText(item.match.match_awayteam_name);
        ((TextView) convertView.findViewById(R.id.date)).setText(item.match.match_date + "  " + item.match.match_time);
        ((TextView) convertView.findViewById(R.id.label)).setText(nCont.getShortLabelByProviderCode(item.code).toUpperCase());
        ((TextView) convertView.findViewById(R.id.odd)).setText(item.odd);

        ImageView img_status = convertView.findViewById(R.id.img_status);
        // Applied on every bind, so a changed showStatuses takes effect on rows drawn afterwards.
        img_status.setVisibility(showStatuses ? View.VISIBLE : View.GONE);
        // "1" won, "2" push, "0" lost, anything else still open
        if ("1".equals(item.win)) {
            img_status.setImageResource(R.drawable.won);
        } else if ("2".equals(item.win)) {
            img_status.setImageResource(R.drawable.push);
        } else if ("0".equals(item.win)) {
            img_status.setImageResource(R.drawable.close);
        } else {
            img_status.setImageResource(R.drawable.unknown);
        }

        // Set on each bind with this row's item; a non-numeric match_id throws
        // NumberFormatException on click, and the listener must be set first.
        convertView.findViewById(R.id.btn_remove).setOnClickListener(v -> listener.onRemoveGameTrigger(Integer.parseInt(item.match_id)));

        return convertView;
    }
}
