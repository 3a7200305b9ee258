/*
 * Receiver driven by a repeating RTC alarm set in scheduleAlarm. Each "notifies" broadcast starts
 * a ScheduleTask that runs sendNotifications off the main thread when a network is available. From
 * 07:00 to 22:59, sendNotifications posts the first unsent notification and remembers its id for
 * the rest of that day. From 03:00 to 05:59 it fetches an "open" item and starts an activity or
 * calls k.a.a.c_2.a directly. Sent ids persist in SettingsStore under "idSentList"; all other
 * state is static and lasts only as long as the process.
 */
package com.obralix.free.ringtone.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.obralix.free.ringtone.R;
import com.obralix.free.ringtone.SplashActivity;
import com.obralix.free.ringtone.AnalyticsTracker;
import com.obralix.free.ringtone.RingtoneRepository;
import com.obralix.free.ringtone.UrlLoader;
import com.obralix.free.ringtone.NetworkUtil;
import com.obralix.free.ringtone.model.Notify;
import com.obralix.free.ringtone.RingtoneHelper;
import com.obralix.free.ringtone.SettingsStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class AlarmNotification extends BroadcastReceiver {

   /**
    * The day key is a two-digit day, a two-digit month and a four-digit year, used to tell whether
    * lastSentKey belongs to today.
    */
   private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
   /**
    * Holds "<day key>;<id>" for the last posted item; it is cleared by markIdSent or when the day
    * changes.
    */
   private static String lastSentKey = "";
   /**
    * Kept only in memory, so "open" items already acted on are filtered only within the life of
    * the process.
    */
   private static Set<String> onlineSentIds = new HashSet<>();
   private static int notificationCount = 0;
   /**
    * Task started by this receiver instance; it is cancelled before a new one starts.
    */
   private ScheduleTask pendingTask;

   /**
    * add id to the stored list of sent ids
    */
   public static void markIdSent(String id) {
      Set<String> sentList = SettingsStore.getInstance().getStringSet("idSentList");
      sentList.add(id);
      SettingsStore.getInstance().putStringSet("idSentList", sentList);
      lastSentKey = "";
      notificationCount = 0;
   }

   private static void sendNotifications(Context context) {
      // check current time allow send ( from 7:00 to 22:59)
      Calendar cal = Calendar.getInstance(TimeZone.getDefault());
      int currentHour = cal.get(Calendar.HOUR_OF_DAY);
      // A copy, so the filter and the late-night reset work on their own set and change storage
      // only through the explicit put.
      Set<String> sentList = new HashSet<>(SettingsStore.getInstance().getStringSet("idSentList"));
      // Hours 7 to 22 inclusive, which is 07:00 to 22:59 local time.
      if (currentHour > 6 && currentHour <= 22) {
         // send notifies if any
         String keyDate = AlarmNotification.dateFormat.format(cal.getTime());

         Set<String> filterSet = new HashSet<>(sentList);

         // If lastSentKey is "<today>;42", id 42 is also filtered so it is not posted again today;
         // a key from an earlier day is dropped and its id becomes eligible again.
         if (lastSentKey != null && lastSentKey.contains(";")) {
            if (lastSentKey.startsWith(keyDate)) {
               // add last send id to filter
               filterSet.add(lastSentKey.split(";")[1]);
            } else {
               lastSentKey = "";
            }
         }
         // Only the first item of the returned list is posted, one per alarm.
         List<Notify> list = RingtoneRepository.fetchNotifiesFor("none", filterSet);
         if (list.size() > 0) {
            notificationCount += 1;
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);

            // do process display notify
            CharSequence title = context.getResources().getString(R.string.app_name);
            StringBuilder content = new StringBuilder();
            Notify notify = list.get(0);

            String name = notify.getName();
            if (name != null && name.length() > 0) {
               title = name.replace("APP_NAME", title);
            }
            content.append(notify.getDescription());

            // Only id "1000" is written to storage here; any other id is kept out only through
            // lastSentKey, and only for the same day.
            if ("1000".equals(notify.getId())) {
               markIdSent("1000");
            }
            // Overwrites the previous key, so only the latest posted id is filtered for the rest
            // of the day.
            lastSentKey = keyDate + ";" + notify.getId();

            String openApp = "";
            String onKeySearch = "";
            if (notify.getObjectId() != null) {
               if (notify.getObjectId().toLowerCase().contains("moreapp:")) {
                  openApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
               }
               if (notify.getObjectId().toLowerCase().contains("keysearch:")) {
                  onKeySearch = notify.getObjectId().toLowerCase().replace("keysearch:", "");
               }
            }

            Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("openApp", openApp);
            intent.putExtra("onSearchKey", onKeySearch);
            intent.putExtra("idLastSent", notify.getId());
            // A time-hash request code keeps each PendingIntent distinct, so earlier notifications
            // keep their own extras.
            PendingIntent pi = PendingIntent.getActivity(context,
                    String.valueOf(System.currentTimeMillis()).hashCode(), intent, 0);

            Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, "newring2018_notify_channel") : new Notification.Builder(context))
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(content.toString()))
                    .setContentIntent(pi)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.message_icon));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               builder.setSmallIcon(R.drawable.ic_notify);
            } else {
               builder.setSmallIcon(R.drawable.message_icon);
            }
            Notification notification = builder.build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            int nId = String.valueOf(System.currentTimeMillis()).hashCode();
            notificationManager.notify(nId, notification);
            // Cleared only after a notification was actually posted.
            RingtoneHelper.lastError = null;
            UrlLoader.clearCache();
         }

      } else if (cal.get(Calendar.HOUR_OF_DAY) > 22 && sentList.size() > 10) {
         // clear max storage
         sentList.clear();
         // After 23:00, once more than 10 ids are stored, the list is reset but "1000" stays
         // marked as sent.
         sentList.add("1000");
         SettingsStore.getInstance().putStringSet("idSentList", sentList); //save
      }
      // This check is separate from the window above; from 03:00 to 05:59 one "open" item not yet
      // in onlineSentIds is acted on per alarm.
      if (currentHour >= 3 && currentHour <= 5) {
         List<Notify> list = RingtoneRepository.fetchNotifiesFor("open", onlineSentIds);
         if (list.size() > 0) {
            // The id is recorded before the launch, so it is filtered next time even if the launch
            // throws.
            onlineSentIds.add(list.get(0).getId());
            String objectId = list.get(0).getObjectId().toLowerCase();
            if (objectId.contains("keysearch:")) {
               Intent openIntent = new Intent(context, SplashActivity.class);
               openIntent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
               openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                       | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               context.startActivity(openIntent);
            } else if (objectId.contains("moreapp:")) {
               k.a.a.c_2.a(context.getApplicationContext(), objectId.replace("moreapp:", ""));
               if (AnalyticsTracker.getInstance() != null)
                  AnalyticsTracker.getInstance().logEvent("moreapp:", 1);
            }
         }
      } else if (onlineSentIds.size() > 10 && currentHour > 5) {
         // reset the opened ids
         onlineSentIds.clear();
      }
   }

   /**
    * The first alarm fires 40 * 3 * 1000 = 120000 ms (two minutes) from now and then repeats every
    * "await_send" minutes; with the default of 60, that is 3,600,000 ms. Because the PendingIntent
    * uses request code 0 and the same intent each time, a new call replaces the alarm set before
    * it.
    */
   public void scheduleAlarm(Context context) {
      // on schedule
      Intent intent = new Intent(context, AlarmNotification.class);
      intent.putExtra("ActionType", "notifies");
      PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

      // setup jobs, default send each 1 hour
      // Key = await_send, Type int, default = 60

      int minutes = 60; //default await_send = 60
      // check get to sharefs for repeat time (default 60 minutes)
      if (SettingsStore.getInstance() != null) {
         // If SettingsStore has no instance yet, the 60-minute default stays in use.
         minutes = SettingsStore.getInstance().getInt("await_send", 60);
      }

      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (40 * 3 * 1000),
              1000L * 60 * minutes, pi);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // onReceive is run in Main ui Thread
      // wait and release the code within 10 second or it life will end.
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // The wake lock is held only for the length of onReceive and is released right after the
      // task starts, so the background work runs without it.
      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:com.obralix.ring");
      wl.acquire();
      //start background task
      if ("notifies".equals(intent.getStringExtra("ActionType"))) {
         if (pendingTask != null) {
            try {
               // cancel(true) interrupts a task this receiver started before, so two runs do not
               // overlap from the same instance.
               pendingTask.cancel(true);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         // check network available before process task
         if (NetworkUtil.isNetworkAvailable(context)) {
            pendingTask = new ScheduleTask(context);
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
      }
      wl.release();
   }

   /**
    * Holds the context weakly and always returns true; any exception from sendNotifications is
    * logged instead of ending the task abnormally.
    */
   private static class ScheduleTask extends AsyncTask<String, Integer, Boolean> {
      private WeakReference<Context> contextRef;

      public ScheduleTask(Context context) {
         contextRef = new WeakReference<>(context);
      }

      @Override
      protected Boolean doInBackground(String... params) {
         try {
            Context context = contextRef.get();
            if (context != null) {
               sendNotifications(context);
            }
         } catch (Exception ex) {
            RingtoneHelper.logException(ex, "Failed to send notification");
         }
         return true;
      }
   }
}
