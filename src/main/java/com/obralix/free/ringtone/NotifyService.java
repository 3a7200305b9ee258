/*
 * Unbound service whose only work is scheduling the AlarmNotification alarm each time it is
 * started. A scheduling failure is logged, and the service still reports START_STICKY.
 */
package com.obralix.free.ringtone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obralix.free.ringtone.service.AlarmNotification;

/**
 * Started below Android M (boot receiver, NotifyTimer) in place of the daily job: each start
 * (re)schedules the repeating AlarmNotification alarm, every "await_send" minutes (default 60).
 */
public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            new AlarmNotification().scheduleAlarm(getApplicationContext());
        } catch (Exception e) {
            RingtoneHelper.logException(e, "NotifyService.onStartCommand()");
        }
        // Restarted by the system after being killed, so the alarm is scheduled again.
        return START_STICKY;
    }
}
