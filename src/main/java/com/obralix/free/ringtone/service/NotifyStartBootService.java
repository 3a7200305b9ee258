package com.obralix.free.ringtone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obralix.free.ringtone.FontLoader;
import com.obralix.free.ringtone.notify.NotifyHelper;
import com.obralix.free.ringtone.prefs.SharedPrefs;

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
      if (SharedPrefs.getInstance() == null) {
         //caching SharedPref settings
         SharedPrefs.init(context.getApplicationContext());
      }
      try {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (bootActions.contains(String.valueOf(intent.getAction()).toLowerCase())) {
               this.context.startService(new Intent(this.context, NotifyService.class));
            }
         } else {
            // schedule the notification jobs
            NotifyHelper.scheduleJobs(context);
         }
      } catch (Exception ex) {
         FontLoader.reportError(ex, "NotifyStartBootService.onReceive()");
      }
   }
}
