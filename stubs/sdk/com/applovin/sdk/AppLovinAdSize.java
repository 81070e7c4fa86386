// Stand-in for the AppLovin SDK (10.x API; not served by Maven Central in that version).
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize LEADER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
