// Stand-in for Google Mobile Ads' MobileAds, for the rewarded-video entry point the app's
// InterstitialManager uses. Each call gives a rewarded-video ad that never fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call here makes a new object, unlike Google's call, which returns one shared
        // instance.
        return new RewardedVideoAd();
    }
}
