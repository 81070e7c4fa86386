// Stand-in for AppLovin MAX (10.x API, which has onAdRevenuePaid; not served by Maven Central in that version).
// No network: an empty banner view that reports each load as loaded.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(new MaxAd() {
            });
        });
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
    }
}
