/*
 * Relays AppLovin display events to InterstitialAdManager: a shown ad sets shownInterstitial and
 * starts the waiting timer, and a hidden ad clears loadedApplovinAd, requests a new ad, then shows
 * the fallback.
 */
package com.obralix.free.ringtone;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AdDisplayListener implements AppLovinAdDisplayListener {
    final InterstitialAdManager owner;

    AdDisplayListener(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        this.owner.shownInterstitial = true;
        this.owner.startWaitingTimer();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        this.owner.loadedApplovinAd = null;
        this.owner.loadApplovinAd();
        this.owner.showFallback();
    }
}
