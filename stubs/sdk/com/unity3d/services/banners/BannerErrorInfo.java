// Stand-in for Unity Ads (not served by Maven Central).
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
