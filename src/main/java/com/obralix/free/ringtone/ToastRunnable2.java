/*
 * Runnable that shows a toast of the given string resource and duration through the activity's
 * application context. Any exception while building or showing the toast is logged with a message
 * naming showToast instead of being thrown.
 */
package com.obralix.free.ringtone;

import android.widget.Toast;

class ToastRunnable2 implements Runnable {
    ToastRunnable2(DetailActivity activity, int message, int duration) {
        this.activity = activity;
        this.messageRes = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity.getApplicationContext(), messageRes, duration).show();
        } catch (Exception e) {
            RingtoneHelper.logException(e,
                    ToastRunnable2.class.getSimpleName() + ".showToast() had an error");
        }
    }

    final DetailActivity activity;
    final int duration;
    final int messageRes;
}
