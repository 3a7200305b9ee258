// Stand-in for AppLovin's AppLovinAdLoadListener (the callbacks the app implements). The stand-ins
// only ever call failedToReceiveAd.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
