/*
 * Runnable that shows a short toast of the string resource messageId, reading SearchFragment's
 * context when it runs rather than when it is built.
 */
package com.obralix.free.ringtone;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final SearchFragment owner;
    final int messageId;

    ToastRunnable(SearchFragment owner, int messageId) {
        this.owner = owner;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        try {
            // A missing context or other failure is logged, not thrown.
            Toast.makeText(owner.getContext(), messageId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            RingtoneHelper.logException(e, "showToast()");
        }
    }
}
