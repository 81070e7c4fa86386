// Stand-in for AppLovin MAX (10.x API, which has onAdRevenuePaid; not served by Maven Central in that version).
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdRevenuePaid(MaxAd ad);
}
