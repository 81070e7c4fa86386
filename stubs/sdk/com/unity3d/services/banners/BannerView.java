// Stand-in for Unity Ads (not served by Maven Central): no network; an empty banner that reports
// itself loaded.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onBannerLoaded(this);
        });
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
