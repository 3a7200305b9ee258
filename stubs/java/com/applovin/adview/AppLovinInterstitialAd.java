// Stand-in for AppLovin's AppLovinInterstitialAd: create gives an interstitial dialog that is never
// ready.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // The sdk and context are ignored here, unlike AppLovin, which ties the dialog to them.
        return new AppLovinInterstitialAdDialog();
    }
}
