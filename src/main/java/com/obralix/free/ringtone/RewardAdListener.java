/*
 * Handles listener callbacks for the detail screen's unlock flow. a() marks the ringtone unlocked
 * and records it, and K() reloads the interstitial and applies the pending ringtone once unlocked.
 * The remaining callbacks do nothing.
 */
package com.obralix.free.ringtone;

class RewardAdListener implements com.google.android.gms.ads.e.d_2 {

    final DetailActivity activity;

    RewardAdListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void E() {

    }

    @Override
    public void K() {
        // Loads the next interstitial, and applies the pending ringtone only if a() has already
        // set unlockGranted.
        InterstitialManager.getInstance(this.activity).loadAd();
        if (this.activity.unlockGranted) {
            this.activity.applyPendingRingtone();
        }
    }

    @Override
    public void L() {

    }

    @Override
    public void O() {

    }

    @Override
    public void a(com.google.android.gms.ads.e.b_2 rewardItem) {
        RingtoneHelper.logMessage("onRewarded " + rewardItem.H());
        // Set before recording the ringtone. Once true, SetRingtoneClickListener skips the unlock
        // prompt for the rest of this activity's life.
        this.activity.unlockGranted = true;
        RingtoneHelper.addUnlockedRingtone(this.activity.getApplicationContext(), this.activity.ringtone);
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void i() {

    }

    @Override
    public void j() {

    }
}
