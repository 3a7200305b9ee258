/*
 * Counts down once and, when it finishes, has the MainActivity held by the owning
 * ShowDownloadedReceiver open its download screen; each tick is ignored.
 */
package com.obralix.free.ringtone;

import android.os.CountDownTimer;

class ActivityCountdownTimer extends CountDownTimer {
    final MainActivity.ShowDownloadedReceiver owner;

    ActivityCountdownTimer(MainActivity.ShowDownloadedReceiver owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.mainActivity.openDownloadScreen();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
