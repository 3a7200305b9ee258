/*
 * Runnable that starts one interstitial attempt for InterstitialAdManager, using SettingsStore to
 * pick a single ad path per run.
 */
package com.obralix.free.ringtone;

/**
 * Resets the player and starts the AdTimeoutTimer before choosing which ad path to run.
 */
class StartupTask implements Runnable {
    final InterstitialAdManager owner;

    StartupTask(InterstitialAdManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            RingtonePlayer.getInstance().stop();
            this.owner.fallbackSent = false;
            this.owner.new AdTimeoutTimer(this.owner.timeoutMillis, this.owner.retryMillis).start();
            SettingsStore settings = SettingsStore.getInstance();

            // b.d.c.x.c() runs directly only when isSupportIronsrc and b.d.c.x.a() both hold;
            // otherwise a true toggleRandomFlag() goes to tryAdmobThenNext, then AppLovin if
            // enabled, then x.c() if x.a() holds.
            if (!settings.isSupportIronsrc() || !b.d.c.x.a()) {
                if (settings.toggleRandomFlag()) {
                    this.owner.tryAdmobThenNext();
                } else if (this.owner.applovinEnabled) {
                    this.owner.showInterstitial();
                } else if (b.d.c.x.a()) {
                    b.d.c.x.c();
                }
            } else {
                b.d.c.x.c();
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "error: ");
        }
    }
}
