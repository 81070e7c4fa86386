// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
