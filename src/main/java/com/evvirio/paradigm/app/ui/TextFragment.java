/*
 * Shows a web page in a WebView with an optional title and a footer banner. Callers set the public
 * url and title fields before the fragment's activity is created. onActivityCreated then reads
 * them through initContent, after onCreateView has set rootView. With no url, nothing is loaded
 * and the title view is left unchanged.
 */
package com.evvirio.paradigm.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;

public class TextFragment extends BaseFragment {
    public String url = null;
    public String title = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_fragment_txt_w, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because it looks its views up in rootView.
        initContent();

        // load footer banner
        RelativeLayout footerLayout = rootView.findViewById(R.id.footer_banner);
        // Builds the banner only when the layout contains footer_banner, using the banner settings
        // stored under key 12. Any exception is swallowed so the page still shows.
        if (footerLayout != null) {
            try {
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), footerLayout);
            } catch (Exception e) {
            }
        }
    }

    private void initContent() {
        // A null url leaves the WebView empty and does not touch the title either.
        if (url == null) {
            return;
        }
        WebView web = rootView.findViewById(R.id.web);
        web.loadUrl(url);

        TextView title_text_view = rootView.findViewById(R.id.title);
        // Without a title the title view is removed; otherwise it shows the given text.
        if (title == null) {
            title_text_view.setVisibility(View.GONE);
        } else {
            title_text_view.setText(title);
        }
    }
}
