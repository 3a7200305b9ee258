/*
 * Shows a toast built from a string resource id and duration using StartActivity's application
 * context. Toast.makeText needs a thread with a Looper, so run this on one; otherwise the
 * exception is caught and logged with the class name.
 */
package com.obralix.free.ringtone;

import android.widget.Toast;

class ToastShowTask implements Runnable {
    final StartActivity activity;
    final int duration;
    final int messageId;

    ToastShowTask(StartActivity activity, int messageId, int duration) {
        this.activity = activity;
        this.messageId = messageId;
        this.duration = duration;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity.getApplicationContext(), messageId, duration).show();
        } catch (Exception ex) {
            RingtoneHelper.logException(ex, ToastShowTask.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
