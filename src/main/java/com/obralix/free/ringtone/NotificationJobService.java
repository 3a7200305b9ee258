/*
 * Runs scheduled notification jobs. When the job extras carry the ntfJob flag, a background task
 * parses the JSON in ntfJobInfo into a Notify and shows it, then records it as sent on the main
 * thread and finishes the job. Any other job only reschedules the daily job. For an "open" type,
 * showNotification acts at once, either starting the open screen with a search key or taking the
 * moreapp branch. Other types post a system notification whose tap opens that screen with key,
 * app, id and type extras. The icon, intent and save methods are protected, so a subclass can
 * replace them.
 */
package com.obralix.free.ringtone;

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

import com.obralix.free.ringtone.model.Notify;

import java.lang.ref.WeakReference;

public class NotificationJobService extends JobService {
    /**
     * Static badge counter that grows by one per posted notification and lasts only as long as the
     * process that loaded this class.
     */
    private static int notificationCount = 0;

    @Override
    public boolean onStartJob(JobParameters job) {
        RingtoneHelper.logMessage("onStartJob " + job.getJobId());
        // A missing key reads as false, so jobs without the flag take the rescheduling path.
        if (job.getExtras().getBoolean("ntfJob")) {
            String json = job.getExtras().getString("ntfJobInfo");
            // Parsing and display run on the thread pool. Returning true leaves the job marked as
            // running after this method returns, until the task calls jobFinished.
            new NotificationTask(this, getApplicationContext(), job).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        } else {
            // jobFinished is called with false, so JobScheduler does not retry this job itself;
            // the next run comes from scheduleDailyJob.
            NotificationScheduler.scheduleDailyJob(getApplicationContext());
            jobFinished(job, false);
        }
        return true;
    }

    /**
     * Parses and shows the notification off the main thread, then records it as sent and ends the
     * job in onPostExecute on the main thread.
     */
    private static class NotificationTask extends AsyncTask<String, Integer, Notify> {

        private WeakReference<Context> contextRef;
        private NotificationJobService service;
        private JobParameters job;

        public NotificationTask(NotificationJobService service, Context context, JobParameters job) {
            this.contextRef = new WeakReference<>(context);
            this.service = service;
            this.job = job;
        }

        @Override
        protected Notify doInBackground(String... params) {
            try {
                Context context = contextRef.get();
                // If the context has been collected, nothing is shown and null is returned, which
                // skips processAfterSent but still finishes the job.
                if (context != null) {
                    String json = params[0];
                    // Any exception from parsing or from showNotification is caught below and
                    // logged, and the task then returns null.
                    Notify notify = new com.google.gson.Gson().fromJson(json, Notify.getJsonType());
                    service.showNotification(context, notify);
                    return notify;
                }
            } catch (Exception ex) {
                RingtoneHelper.logException(ex, "Failed to send notification");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Notify notify) {
            super.onPostExecute(notify);
            // contextRef is read again here because the context may have been collected since
            // doInBackground.
            if (notify != null && contextRef.get() != null) {
                NotificationScheduler.processAfterSent(contextRef.get(), notify.getId(), notify.getType());
            }
            // jobFinished runs whether or not a notification was shown, so a failed parse still
            // ends the job.
            service.jobFinished(job, false);
        }
    }

    private void showNotification(Context context, Notify notify) {
        // Only an exact "open" type acts directly; any other value, including null, goes to the
        // notification branch.
        if ("open".equals(notify.getType())) {
            // objectId is lower-cased before the prefix checks, so the extracted search key is
            // lower case too; a null objectId throws here.
            String objectId = notify.getObjectId().toLowerCase();
            if (objectId.contains("keysearch:")) {
                Intent intent = createOpenIntent(context);
                // replace removes every occurrence of the prefix, e.g. "keysearch:love" gives the
                // key "love".
                intent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
                // with SINGLE_TOP reuses an instance already at the top instead of stacking
                // another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } else if (objectId.contains("moreapp:")) {
                f.a.a.c_2.a(context.getApplicationContext(), objectId.replace("moreapp:", ""));
                // The analytics event is logged only when the tracker singleton exists.
                if (AnalyticsTracker.getInstance() != null)
                    AnalyticsTracker.getInstance().logItemEvent("GPlayMore", notify.getId(),
                        objectId.replace("moreapp:", ""), 1);
            }
        } else {
            String appName = context.getResources().getString(R.string.app_name);
            // The badge shows how many notifications this process has posted, e.g. the third one
            // sets it to 3.
            notificationCount++;
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);
            String title;
            String keySearchFromService = "";
            String openApp = "";
            // A null or empty name falls back to the app name; otherwise each APP_NAME token in
            // the name is replaced by the app name.
            if ((title = notify.getName()) != null && title.length() > 0)
                title = title.replace("APP_NAME", appName);
            else
                title = appName;
            // A null description is appended as the text "null".
            StringBuilder fullContent = new StringBuilder().append(notify.getDescription());
            if (null != notify.getObjectId()) {
                // openApp and the search key stay empty strings when objectId has neither prefix,
                // so the opened screen receives both extras in every case.
                if (notify.getObjectId().toLowerCase().contains("moreapp:"))
                    openApp = notify.getObjectId().toLowerCase().replace("moreapp:", "");
                if (notify.getObjectId().toLowerCase().contains("keysearch:"))
                    keySearchFromService = notify.getObjectId().toLowerCase().replace("keysearch:", "");
            }
            Intent notificationIntent = createOpenIntent(context);
            notificationIntent.putExtra("openApp", openApp);
            notificationIntent.putExtra("onSearchKey", keySearchFromService);
            notificationIntent.putExtra("idLastSent", notify.getId());
            notificationIntent.putExtra("ntfType", notify.getType());
            // The request code is a hash of the current time, so each notification usually gets
            // its own PendingIntent instead of matching an earlier one with the same intent and
            // keeping its old extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(System.currentTimeMillis()).hashCode(), notificationIntent, 0);
            //Build notification
            Notification.Builder builder = new Notification.Builder(context).setContentTitle(title);
            // From Android O a channel id is required, so the builder is created again with one
            // and the first builder is discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, "newring2018_notify_channel").setContentTitle(title);
            }
            builder.setStyle(new Notification.BigTextStyle().bigText(fullContent.toString()))
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeIconRes()));
            int iconSmall = getSmallIconRes();
            // Below Lollipop the large icon resource is also used as the small icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iconSmall = getLargeIconRes();
            }
            builder.setSmallIcon(iconSmall);

            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // AUTO_CANCEL removes the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The id is a time-based hash, so each post adds a new notification instead of
            // replacing the previous one.
            String channelId3 = String.valueOf(System.currentTimeMillis());
            manager.notify(channelId3.hashCode(), notification);
            saveLastCollection(notify);
            UrlLoader.clearCache();
        }
    }

    protected int getLargeIconRes() {
        return R.drawable.message_icon;
    }

    protected Intent createOpenIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    protected void saveLastCollection(Notify notify) {
        // Only "collection" notifications are saved, with the "keysearch:#" prefix stripped, e.g.
        // "keysearch:#42" is stored as "42"; here objectId is not lower-cased.
        if ("collection".equals(notify.getType())) {
            String collectionId = notify.getObjectId().replace("keysearch:#", "");
            SettingsStore.getInstance().put("lastCollection", collectionId);
        }

    }

    protected int getSmallIconRes() {
        return R.drawable.ic_notify;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        RingtoneHelper.logMessage("onStopJob " + job.getJobId());
        // Returning true asks JobScheduler to reschedule the job when the system stops it before
        // jobFinished.
        return true;
    }
}
