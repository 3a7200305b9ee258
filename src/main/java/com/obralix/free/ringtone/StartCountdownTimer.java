/*
 * One-shot timer for StartActivity: when it finishes, it calls the activity's updateReceiver
 * directly with the application context and a null intent, as if a broadcast had arrived.
 */
package com.obralix.free.ringtone;

import android.os.CountDownTimer;

class StartCountdownTimer extends CountDownTimer {
    final StartActivity activity;

    StartCountdownTimer(StartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // The receiver may not exist yet, so the call is skipped rather than failing.
        if (activity.updateReceiver != null) {
            activity.updateReceiver.onReceive(activity.getApplicationContext(), null);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
