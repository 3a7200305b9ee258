/*
 * Restarts notification delivery when a broadcast arrives. Below Android M it starts
 * NotifyService, but only for the two boot actions. From M on it schedules the daily job for any
 * action received. SettingsStore is initialised first if no instance exists yet.
 */
package com.obralix.free.ringtone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotifyStartBootService extends BroadcastReceiver {
    /**
     * Both actions sit in one lower-cased string. The lower-cased incoming action is matched as a
     * substring of it, and a null action becomes "null".
     */
    private final String bootActions = "android.intent.action.BOOT_COMPLETED android.intent.action.QUICKBOOT_POWERON"
            .toLowerCase();
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (SettingsStore.getInstance() == null) {
            SettingsStore.init(context.getApplicationContext());
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (bootActions.contains(String.valueOf(intent.getAction()).toLowerCase())) {
                    this.context.startService(new Intent(this.context, NotifyService.class));
                }
            }
            else {
                NotificationScheduler.scheduleDailyJob(context);
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "NotifyStartBootService.onReceive()");
        }
    }
}
