/*
 * Receiver that restarts notification work after a broadcast. It first makes sure SettingsStore is
 * initialized. Below API 23 it starts NotifyService only for the boot-completed or quick-boot
 * power-on actions. From API 23 it schedules the daily job through NotificationScheduler for any
 * action received. Exceptions are logged.
 */
package com.obralix.free.ringtone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obralix.free.ringtone.RingtoneHelper;
import com.obralix.free.ringtone.NotificationScheduler;
import com.obralix.free.ringtone.NotifyService;
import com.obralix.free.ringtone.SettingsStore;

public class NotifyStartBootService extends BroadcastReceiver {

   /**
    * Boot actions after which NotifyService is started again
    */
   private final String bootActions = (Intent.ACTION_BOOT_COMPLETED + " " + "android.intent.action.QUICKBOOT_POWERON")
           .toLowerCase();
   Context context;

   @Override
   public void onReceive(Context context, Intent intent) {
      this.context = context;
      // Initialized only when no instance exists yet, so a receiver that runs first in a fresh
      // process still has settings before scheduling.
      if (SettingsStore.getInstance() == null) {
         //caching SharedPref settings
         SettingsStore.init(context.getApplicationContext());
      }
      try {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (bootActions.contains(String.valueOf(intent.getAction()).toLowerCase())) {
               this.context.startService(new Intent(this.context, NotifyService.class));
            }
         } else {
            // schedule the notification jobs
            NotificationScheduler.scheduleDailyJob(context);
         }
      } catch (Exception ex) {
         RingtoneHelper.logException(ex, "NotifyStartBootService.onReceive()");
      }
   }
}
