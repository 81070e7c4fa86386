// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
