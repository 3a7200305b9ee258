/*
 * Countdown timer that starts notification work when it finishes. Below Android M it starts
 * NotifyService unless that service is already running; on M and later it builds an offline
 * notification and schedules a daily job.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

class NotifyTimer extends CountDownTimer{
    final StartActivity activity;

    NotifyTimer(StartActivity activity, long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if(!RingtoneHelper.isServiceRunning(activity, NotifyService.class))
                activity.startService(new Intent(activity, NotifyService.class));
        }else {
            NotificationScheduler.buildOfflineNotification(true);
            NotificationScheduler.scheduleDailyJob(activity.getApplicationContext());
        }
    }

    @Override
    public void onTick(long millisUntilFinished){
    }
}
