// Stand-in for AppLovin's AppLovinAdService (reached through AppLovinSdk.getAdService()). Never
// fills: loadNextAd reports failedToReceiveAd(204, no fill) to the listener on the main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // The size is ignored here, unlike AppLovin's service, which loads an ad of that size.
        new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(204));
    }
}
