// Stand-in for AppLovin MAX (10.x API, which has onAdRevenuePaid; not served by Maven Central in that version).
package com.applovin.mediation;

/**
 * Empty, unlike AppLovin MAX, whose MaxAd has getters such as getAdUnitId().
 */
public interface MaxAd {
}
