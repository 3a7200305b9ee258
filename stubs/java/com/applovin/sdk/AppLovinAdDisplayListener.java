// Stand-in for AppLovin's AppLovinAdDisplayListener (the callbacks the app implements). Nothing is
// ever displayed, so the stand-ins never call it.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
