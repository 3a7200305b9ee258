// Stand-in for AppLovin's AppLovinInterstitialAdDialog: no ad is ever ready, so
// isAdReadyToDisplay is false and show does nothing (the display listener is kept, never called).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show() {
    }
}
