/*
 * Records AppLovin load results on InterstitialAdManager: a received ad is kept in
 * loadedApplovinAd and a failed load sets it back to null, and both outcomes are logged.
 */
package com.obralix.free.ringtone;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class AdLoadListener implements AppLovinAdLoadListener {
    final InterstitialAdManager owner;

    AdLoadListener(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        this.owner.loadedApplovinAd = ad;
        RingtoneHelper.logMessage("AppLovin adReceived");
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        this.owner.loadedApplovinAd = null;
        RingtoneHelper.logMessage("applovin failedToReceiveAd");
    }
}
