/*
 * Runs scheduled jobs that either reschedule the daily work or display one notification described
 * by JSON in the job extras. For notification jobs, a background NotificationTask parses the JSON
 * into a Notify and calls showNotification. Then, on the main thread, it reports the send to
 * NotificationScheduler and finishes the job. Items of type "open" start an activity or call
 * k.a.a.c_2.a instead of posting anything. The protected icon, launch-intent and collection
 * methods let a subclass change those parts without touching the flow.
 */
package com.obralix.free.ringtone.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;

import com.obralix.free.ringtone.R;
import com.obralix.free.ringtone.SplashActivity;
import com.obralix.free.ringtone.AnalyticsTracker;
import com.obralix.free.ringtone.UrlLoader;
import com.obralix.free.ringtone.model.Notify;
import com.obralix.free.ringtone.RingtoneHelper;
import com.obralix.free.ringtone.NotificationScheduler;
import com.obralix.free.ringtone.SettingsStore;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.ref.WeakReference;

public class NotificationJobService extends JobService {

   /**
    * Static, so it is shared by every instance in the process; it grows by one per posted
    * notification, drives the launcher badge and is reset only when the process restarts.
    */
   private static int notificationCount = 0;

   /**
    * save the last send collection to 'lastCollection'
    */
   protected void saveCollectionId(Notify notify) {
      // Only "collection" items are stored; an object id of "keysearch:#rock" is saved as "rock",
      // and the replace is case-sensitive.
      if ("collection".equals(notify.getType())) {
         SettingsStore.getInstance().put("lastCollection", notify.getObjectId().replace("keysearch:#", ""));
      }
   }

   protected int getNotifyIconRes() {
      return R.drawable.ic_notify;
   }

   protected int getMessageIconRes() {
      return R.drawable.message_icon;
   }

   protected Intent createLaunchIntent(Context context) {
      return new Intent(context, SplashActivity.class);
   }

   @Override
   public boolean onStartJob(JobParameters params) {
      RingtoneHelper.logMessage("onStartJob " + params.getJobId());
      // Extras without "ntfJob" read as false and fall to the rescheduling branch.
      if (params.getExtras().getBoolean("ntfJob")) {
         String jobInfo = params.getExtras().getString("ntfJobInfo");
         //get Notification to show
         new NotificationTask(this, getApplicationContext(), params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jobInfo);
      } else {
         NotificationScheduler.scheduleDailyJob(getApplicationContext());
         // No background work is started here, so the job is finished right away without a retry.
         jobFinished(params, false);
      }
      // True in both branches; the notification branch finishes later, from
      // NotificationTask.onPostExecute.
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      RingtoneHelper.logMessage("onStopJob " + params.getJobId());
      return true; //true mean reschedule the job.
   }

   private void showNotification(Context context, Notify notify) {
      if ("open".equals(notify.getType())) {
         // Lowercased first, so prefixes match in any case and the search key passed on is
         // lowercase too.
         String objectId = notify.getObjectId().toLowerCase();
         if (objectId.contains("keysearch:")) {
            Intent openIntent = createLaunchIntent(context);
            openIntent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
         } else if (objectId.contains("moreapp:")) {
            // For "moreapp:" ids the remainder after the prefix is passed to k.a.a.c_2.a, and an
            // event is logged only when the tracker exists.
            k.a.a.c_2.a(context.getApplicationContext(), objectId.replace("moreapp:", ""));
            if (AnalyticsTracker.getInstance() != null)
               AnalyticsTracker.getInstance().logItemEvent("GPlayMore", notify.getId(), objectId.replace("moreapp:", ""), 1);
         }
         return;
      }
      // Only non-"open" types reach here and produce a visible notification.
      notificationCount++;
      ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);

      CharSequence title = context.getResources().getString(R.string.app_name);
      StringBuilder content = new StringBuilder();

      String name = notify.getName();
      if (name != null && name.length() > 0) {
         // For example, a name of "Welcome to APP_NAME" becomes "Welcome to " followed by the
         // app_name string; an empty or null name keeps the plain app name.
         title = name.replace("APP_NAME", title);
      }
      content.append(notify.getDescription());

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

      // The launch activity reads these extras; openApp and onSearchKey stay empty strings when
      // the object id lacks the matching prefix.
      Intent intent = createLaunchIntent(context);
      intent.putExtra("openApp", openApp);
      intent.putExtra("onSearchKey", onKeySearch);
      intent.putExtra("idLastSent", notify.getId());
      intent.putExtra("ntfType", notify.getType());
      // The request code comes from a hash of the current time, so each PendingIntent differs and
      // a later notification does not replace the extras of an earlier one.
      PendingIntent pi = PendingIntent.getActivity(context,
              String.valueOf(System.currentTimeMillis()).hashCode(), intent, 0);

      Notification.Builder builder = new Notification.Builder(context).setContentTitle(title);
      // On Android O and later, a notification needs a channel id, so the builder created above is
      // replaced by one bound to that channel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder = new Notification.Builder(context, "newring2018_notify_channel").setContentTitle(title);
      }
      builder.setStyle(new Notification.BigTextStyle().bigText(content.toString()))
              .setContentIntent(pi)
              .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getMessageIconRes()));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         builder.setSmallIcon(getNotifyIconRes());
      } else {
         builder.setSmallIcon(getMessageIconRes());
      }
      Notification notification = builder.build();

      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Auto-cancel removes the notification once it is tapped.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      // A time-based id makes each post a new notification instead of updating the previous one.
      int nId = String.valueOf(System.currentTimeMillis()).hashCode();
      notificationManager.notify(nId, notification);

      saveCollectionId(notify);
      // Runs after the notification is posted, so a failure while building skips both the saved
      // collection and the cache clear.
      UrlLoader.clearCache();
   }

   /**
    * Holds the context weakly but the service strongly, so the service can always call
    * jobFinished. showNotification runs on the worker thread. onPostExecute always finishes the
    * job without a retry, even when parsing failed and the result is null.
    */
   private static class NotificationTask extends AsyncTask<String, Integer, Notify> {
      private WeakReference<Context> contextRef;
      private NotificationJobService service;
      private JobParameters params;

      public NotificationTask(NotificationJobService svc, Context context, JobParameters params) {
         this.contextRef = new WeakReference<>(context);
         service = svc;
         this.params = params;
      }

      @Override
      protected Notify doInBackground(String... params) {
         try {
            Context context = contextRef.get();
            if (context != null) {
               String jsonData = params[0];
               // Malformed JSON or a failure inside showNotification is caught below, and null is
               // returned.
               Notify notify = new Gson().fromJson(jsonData, Notify.getJsonType());
               service.showNotification(context, notify);
               return notify;
            }
         } catch (Exception ex) {
            RingtoneHelper.logException(ex, "Failed to send notification");
         }
         return null;
      }

      @Override
      protected void onPostExecute(Notify result) {
         super.onPostExecute(result);
         // Sent items, including "open" ones, are reported only when parsing succeeded and the
         // context is still alive.
         if (result != null && contextRef.get() != null) {
            NotificationScheduler.processAfterSent(contextRef.get(), result.getId(), result.getType());
         }
         service.jobFinished(params, false);
      }
   }
}
