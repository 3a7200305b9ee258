/*
 * Shows a no-connection notice: the first five runs, counted in NetworkUtil.toastCount, open
 * DialogRequireInternet; later runs, or a run where starting it throws, show a short toast
 * instead.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class NoInternetToast implements Runnable {
    final Context context;

    NoInternetToast(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (NetworkUtil.toastCount < 5) {
            NetworkUtil.toastCount++;
            RingtoneHelper.logMessage("mIsShowToast = " + NetworkUtil.toastCount);
            try {
                Intent dlg = new Intent(this.context, DialogRequireInternet.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                dlg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(dlg);
                return;
            } catch (Exception e) {
                RingtoneHelper.logException(e);
            }
        }
        Toast.makeText(this.context, this.context.getString(R.string.msg_toast_connect_network),
                Toast.LENGTH_SHORT).show();
    }
}
