/*
 * Relays two callbacks to InterstitialAdManager: a() shows the fallback and then calls loadAdmob,
 * while e() marks the interstitial shown and starts the waiting timer.
 */
package com.obralix.free.ringtone;

class AdCallbackAdapter extends com.google.android.gms.ads.b_2 {
    final InterstitialAdManager owner;

    AdCallbackAdapter(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        this.owner.showFallback();
        this.owner.loadAdmob();
    }

    @Override
    public void e() {
        super.e();
        this.owner.shownInterstitial = true;
        this.owner.startWaitingTimer();
    }
}
