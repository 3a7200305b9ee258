/*
 * Chooses the next local notification and schedules it with JobScheduler. Candidates come from
 * semicolon-joined collection entries of the form id,#hashtag,name,time,countries, from JSON
 * Notify strings in a string set, and as a fallback from a default weekend notify. findNextNotify
 * turns each time rule into minutes from now and picks the soonest. scheduleDailyJob arms a job
 * for just after midnight and, when notifications are on, also schedules that notify and an online
 * job. processAfterSent removes a sent item from storage and schedules again, while
 * addNotification and buildOfflineNotification fill the stored entries.
 */
package com.obralix.free.ringtone;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.Notify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NotificationScheduler {

    /**
     * Adds a random 0 to 3 to the hour, so jitter(17) gives an hour from 17 to 20.
     */
    private static int jitter(int h) {
        return h + new Random().nextInt(4);
    }
    /**
     * Whole minutes from now until t, truncated toward zero and negative once t has passed; for
     * example, t 90 seconds ahead gives 1.
     */
    private static long minutesUntil(long t) {
        return (t - System.currentTimeMillis()) / 60000L;
    }
    // time is a weekday code (su..sa), an offset such as 30m, 2h, 1d or 1w, or "at" followed by an hour of day
    private static long computeDelayMinutes(long last, String time) {
        if ("su,mo,tu,we,th,fr,sa".contains(time.toLowerCase())) {
            Calendar cal = Calendar.getInstance();
            // A weekday code gives a delay only on its own day (Calendar's DAY_OF_WEEK counts from
            // Sunday = 1); otherwise it returns 0.
            if (cal.get(Calendar.DAY_OF_WEEK) == Arrays.asList("su,mo,tu,we,th,fr,sa".split(",")).indexOf(time.toLowerCase()) + 1) {
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                Calendar lastOpenCal = Calendar.getInstance();
                lastOpenCal.setTimeInMillis(last);
                int lastOpenHour = lastOpenCal.get(Calendar.HOUR_OF_DAY);
                // Only hours of day are compared and the date of the last open is ignored; last
                // opened at 20 with the current hour 14 gives 6*60+5 = 365.
                if (lastOpenHour >= hour) {
                    return ((long) (lastOpenHour - hour)) * 60 + 5;
                }
                // Before 6 in the morning, the delay runs to about 6:05; at 3 o'clock it gives
                // 3*60+5 = 185.
                if (hour < 6) {
                    return ((long) (6 - hour)) * 60 + 5;
                }
                // From 6 to 21 the delay is 5 minutes; from 22 on it falls through to the 0 below.
                if (hour < 22) {
                    return 5L;
                }
            }
            return 0L;
        }
        // Offset rules have their unit letter stripped and the number scaled to minutes, so "2h"
        // gives 120 and "1w" gives 10080. A number that does not parse throws
        // NumberFormatException.
        long min = 0L;
        if (time.contains("m")) {
            min = Long.valueOf(time.replace("m", ""));
        }
        if (time.contains("h")) {
            min = Long.valueOf(time.replace("h", "")) * 60;
        }
        if (time.contains("d")) {
            min = Long.valueOf(time.replace("d", "")) * 1440;
        }
        if (time.contains("w")) {
            min = Long.valueOf(time.replace("w", "")) * 10080;
        }
        // An "at" rule gives minutes until that hour today, or tomorrow if the current hour is
        // already later, with minutes and seconds kept from now. At 10:20, "at8" targets tomorrow
        // 8:20, about 1320 minutes. During the rule's own hour the result is about 0.
        if (time.contains("at")) {
            int atHour = Integer.valueOf(time.replace("at", ""));
            Calendar atCal = Calendar.getInstance();
            if (atCal.get(Calendar.HOUR_OF_DAY) > atHour) {
                atCal.add(Calendar.DATE, 1);
            }
            atCal.set(Calendar.HOUR_OF_DAY, atHour);
            return minutesUntil(atCal.getTimeInMillis());
        }
        // Offsets count from the last open time, not from now; last open 30 minutes ago with "2h"
        // gives 90. Once that moment has passed, the result is 0, and callers skip any rule whose
        // value is not above 0.
        long nextTime = minutesUntil(last + (min * 60000L));
        if (nextTime > 0) {
            return nextTime;
        }
        return 0L;
    }
    /**
     * Gathers every due candidate, rewrites its time to minutes from now and keeps the original
     * rule as its time origin, then returns the one with the smallest delay, or null. LastOpenTime
     * falls back to now when it is not stored.
     */
    public static Notify findNextNotify(Context context) {
        long last;
        final SettingsStore prefs = SettingsStore.getInstance();
        last = prefs.getLong("LastOpenTime", System.currentTimeMillis());
        String strCollection = prefs.getStringOrEmpty("storageCollectionNotifies");
        List<Notify> notifies = new ArrayList<>();
        // Collection entries are read only when a collection template exists. Each entry needs at
        // least five fields, with countries either "all" or containing the user's lowercased
        // country. For example, "12,#rock,Rock,1d,all" becomes notify 123456, with ABC in the
        // description replaced by "Rock" and the object id "keysearch:#rock".
        if (!strCollection.isEmpty()) {
            Notify notifyItem = DefaultRingtones.getCollectionNotify(context);
            if (notifyItem != null) {
                for (String item : strCollection.split(";")) {
                    String[] props = item.split(",");
                    if (props.length >= 5) {
                        String countries = props[4];
                        if (countries.equals("all") || countries.contains(prefs.getCountry().toLowerCase())) {
                            String time = props[3];
                            long min = computeDelayMinutes(last, time);
                            if (min > 0) {
                                notifies.add(new Notify(notifyItem).setId("123456").setTime(String.valueOf(min)).setTimeOrigin(time).setName(notifyItem.getName()).setCountries(prefs.getCountry().toUpperCase()).setDescription(notifyItem.getDescription().replace("ABC", props[2])).setType("collection").setObjectId("keysearch:" + props[1]));
                            }
                        }
                    }
                }
            }
        }
        Set<String> strNotifies = prefs.getStringSet("storageNotifies");
        if (!strNotifies.isEmpty()) {
            for (String strNotify : strNotifies) {
                // Each stored string is parsed as Notify JSON; an exception from a malformed
                // string is not caught in this method.
                Notify notify = new com.google.gson.Gson().fromJson(strNotify, Notify.getJsonType());
                long minutes = computeDelayMinutes(last, notify.getTime());
                if (minutes > 0) {
                    notifies.add(notify.setTimeOrigin(notify.getTime()).setTime(String.valueOf(minutes)));
                }
            }
        }
        RingtoneHelper.logMessage("notifies " + notifies);
        if (!notifies.isEmpty()) {
            // The sort parses each time as a long, which holds here because every candidate's time
            // was just set from a number.
            Collections.sort(notifies, new NotifyTimeComparator(true));
            return notifies.get(0);
        }
        // When nothing is due, the first default notify of type weekend is used, unless this
        // week's key is already in weekendSentIds.
        Notify weekNtf = null;
        for (Notify notify2 : DefaultRingtones.getDefaultNotifies(context)) {
            if ("weekend".equals(notify2.getType()) && !SettingsStore.getInstance().getStringOrEmpty("weekendSentIds").contains(weekKey())) {
                weekNtf = notify2;
                break;
            }
        }
        if (weekNtf == null) {
            return null;
        }
        weekNtf.setType("weekend");
        // Targets Friday at 17 to 20 o'clock in the calendar's current week, then Saturday at 6 to
        // 9 if Friday has passed, and returns null if both have passed. Minutes and seconds stay
        // as they are now. The time origin becomes "Week" plus the week number.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, jitter(17));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        weekNtf.setTimeOrigin("Week" + cal.get(Calendar.WEEK_OF_YEAR));
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            cal.set(Calendar.HOUR_OF_DAY, jitter(6));
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                return null;
            }
        }
        weekNtf.setTime(String.valueOf(minutesUntil(cal.getTimeInMillis())));
        return weekNtf;
    }
    /**
     * The year and the week of year are joined with no separator. findNextNotify matches this key
     * with contains against the comma-joined weekendSentIds.
     */
    private static String weekKey() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR)) + calendar.get(Calendar.WEEK_OF_YEAR);
    }
    /**
     * Orders Notify objects by their time parsed as a long, and ascending false reverses the
     * order. A time that is not a number throws NumberFormatException.
     */
    protected static class NotifyTimeComparator implements Comparator<Notify> {
        private boolean ascending = true;
        public NotifyTimeComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Notify object1, Notify object2) {
            if (ascending) {
                return Long.valueOf(object1.getTime()).compareTo(Long.valueOf(object2.getTime()));
            }
            return Long.valueOf(object2.getTime()).compareTo(Long.valueOf(object1.getTime()));
        }

    }
    /**
     * Moves the items from pivot onward to the front, so [a,b,c,d] with pivot 2 gives [c,d,a,b].
     * An out-of-range pivot, including -1, returns the same list object unchanged.
     */
    private static List<Collection> rotateCollections(List<Collection> cols, int pivot) {
        if (pivot <= 0 || cols.isEmpty() || pivot >= cols.size()) {
            return cols;
        }
        List<Collection> colplot = new ArrayList<>(cols.subList(pivot, cols.size()));
        colplot.addAll(cols.subList(0, pivot));
        return colplot;
    }
    /**
     * Cancels the job with the decimal id jobId, only on API 23 or higher; a bad id or any other
     * failure is logged, not thrown.
     */
    private static void cancelJob(Context context, String jobId) {
        try {
            RingtoneHelper.logMessage("cancelJob jobId: " + jobId);
            if (Build.VERSION.SDK_INT >= 23) {
                context.getSystemService(JobScheduler.class).cancel(Integer.parseInt(jobId));
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }
    /**
     * Runs after a notification of the given type is sent: it cancels the notification's job,
     * removes it from storage by type, schedules the daily job again on API 23 or higher and logs
     * a Received event. Welcome and weekend return early, so they skip the reschedule and log
     * their event themselves.
     */
    public static void processAfterSent(Context context, String jobId, String type) {
        RingtoneHelper.logMessage("processAfterSent rm: " + jobId + " type " + type);
        cancelJob(context, jobId);
        try {
            SettingsStore prefs = SettingsStore.getInstance();
            if ("welcome".equalsIgnoreCase(type)) {
                prefs.setBoolean("hasWelcome", true);
                AnalyticsTracker.getInstance().logEvent(type + "Received", 1);
                return;
            } else if ("weekend".equalsIgnoreCase(type)) {
                // Adding this week's key makes findNextNotify skip the weekend fallback for the
                // rest of the week.
                prefs.put("weekendSentIds", prefs.getStringOrEmpty("weekendSentIds") + "," + weekKey());
                AnalyticsTracker.getInstance().logEvent(type + "Received", 1);
                return;
            } else if ("collection".equalsIgnoreCase(type)) {
                String strCollections = prefs.getStringOrEmpty("storageCollectionNotifies");
                if (!strCollections.isEmpty()) {
                    List<String> notifies = new ArrayList<>(Arrays.asList(strCollections.split(";")));
                    StringBuilder sb = new StringBuilder();
                    for (String item : notifies) {
                        // Every collection job has the id 123456, so the entry sent is found by
                        // the hashtag the job service saved as lastCollection.
                        if (!item.contains(",#" + prefs.getStringOrEmpty("lastCollection") + ",")) {
                            if (sb.length() > 0) {
                                sb.append(";");
                            }
                            sb.append(item);
                        }
                    }
                    // Writes back the remaining entries joined by semicolons, which is an empty
                    // string if every entry matched.
                    prefs.put("storageCollectionNotifies", sb.toString());
                }
            } else {
                // Removes the first stored JSON string that contains the job id in double quotes.
                // Breaking right after the remove means the iterator is not advanced over the
                // changed set, and the set is then written back.
                Set<String> notifies2 = prefs.getStringSet("storageNotifies");
                Iterator<String> it = notifies2.iterator();
                while (it.hasNext()) {
                    String notify = it.next();
                    if (notify.contains("\"" + jobId + "\"")) {
                        notifies2.remove(notify);
                        break;
                    }
                }
                prefs.putStringSet("storageNotifies", notifies2);
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            scheduleDailyJob(context);
        }
        AnalyticsTracker.getInstance().logEvent(type + "Received", 1);
    }
    /**
     * Collection notifications go into the semicolon-joined entry list as described below. Other
     * notifications are added to the storageNotifies set as their toString form, so an identical
     * string adds nothing new.
     */
    public static void addNotification(Notify ntf) {
        RingtoneHelper.logMessage("addNotification ............. " + ntf.getId() + " " + ntf.getDescription());
        SettingsStore prefs = SettingsStore.getInstance();
        // A collection description is a full storage entry. Existing entries holding its second
        // field, lowercased, as a field are replaced by it. Descriptions with no comma are ignored.
        if ("collection".equalsIgnoreCase(ntf.getType())) {
            String ntfDesc = ntf.getDescription();
            if (!ntfDesc.isEmpty() && ntfDesc.indexOf(",") >= 0) {
                String[] strCols = prefs.getStringOrEmpty("storageCollectionNotifies").split(";");
                String hashtag = ntfDesc.split(",")[1].toLowerCase();
                StringBuilder sb = new StringBuilder();
                for (String item : strCols) {
                    // Empty items are dropped, as are items holding ",hashtag," in any case. A
                    // description of "7,#jazz,Jazz,1d,all" drops every entry that contains
                    // ",#jazz,".
                    if (!(item.isEmpty() || item.toLowerCase().contains("," + hashtag + ","))) {
                        if (sb.length() > 0) {
                            sb.append(";");
                        }
                        sb.append(item);
                    }
                }
                // The new entry is always appended last.
                if (sb.length() > 0) {
                    sb.append(";");
                }
                prefs.put("storageCollectionNotifies", sb.append(ntfDesc).toString());
                return;
            }
            return;
        }
        Set<String> strNotifies = prefs.getStringSet("storageNotifies");
        strNotifies.add(ntf.toString());
        prefs.putStringSet("storageNotifies", strNotifies);
    }
    /**
     * Rebuilds storageCollectionNotifies from RingtoneHelper's collections using the next
     * scenario, a comma list of time rules, where rule i goes to collection i. The stored list is
     * overwritten, with an empty string when no scenario or collection applies.
     */
    public static void buildOfflineNotification(boolean forceIncrease) {
        RingtoneHelper.logMessage("buildOfflineNotification .............");
        SettingsStore prefs = SettingsStore.getInstance();
        StringBuilder data = new StringBuilder();
        String sentHashtags = prefs.getStringOrEmpty("sentCollection");
        String lastCollection = prefs.getStringOrEmpty("lastCollection");
        int heldBackIndex = -1;
        String scenarioTimes = "";
        List<Collection> collections = new ArrayList<>();
        Collection heldBackCollection = null;
        int scenarioIndex = prefs.getInt("currentIdScenarioNotify", -1);
        String[] scenarios = prefs.getStringOrEmpty("scenario_notify").split(";");
        // Steps the scenario index from -1 to 0, 1 and so on, then stays on the last entry. If the
        // list shrank to or below the stored index, the stored value is clamped, but this call
        // still finds no scenario.
        if (scenarios.length > scenarioIndex + 1) {
            scenarioIndex++;
            prefs.put("currentIdScenarioNotify", scenarioIndex);
        } else if (scenarioIndex >= scenarios.length) {
            prefs.put("currentIdScenarioNotify", scenarios.length - 1);
        }
        // With two scenarios and a stored -1, successive calls use index 0, then 1, then 1 again.
        if (scenarioIndex < scenarios.length) {
            scenarioTimes = scenarios[scenarioIndex];
        }
        if (!scenarioTimes.isEmpty()) {
            // Collections whose hashtag appears in sentCollection are skipped. The one equal to
            // lastCollection is held back, and its would-be index is kept so the list can start
            // just after it. For a, b, L, c, d with L last sent, this gives [c,d,a,b], and L is
            // appended afterwards unless it was already sent.
            for (Collection c : RingtoneHelper.getCollections()) {
                if (sentHashtags.isEmpty() || !sentHashtags.contains(c.getHashtag())) {
                    if (lastCollection.isEmpty() || !c.getHashtag().equals(lastCollection)) {
                        collections.add(c);
                    } else {
                        heldBackIndex = collections.size();
                        heldBackCollection = c;
                    }
                }
            }
            List<Collection> orderedCollections = rotateCollections(collections, heldBackIndex);
            if ((sentHashtags.isEmpty() || !sentHashtags.contains(lastCollection)) && heldBackCollection != null) {
                orderedCollections.add(heldBackCollection);
            }
            if (!orderedCollections.isEmpty()) {
                // Time rules beyond the number of collections are dropped. Each entry reads
                // id,#hashtag,name,time,all, for example "12,#rock,Rock,1d,all".
                String[] scenario = scenarioTimes.split(",");
                for (int idx = 0; idx < scenario.length; idx++) {
                    if (idx < orderedCollections.size()) {
                        Collection collection = orderedCollections.get(idx);
                        if (data.length() > 0) {
                            data.append(";");
                        }
                        data.append(collection.getId());
                        data.append(",#");
                        data.append(collection.getHashtag());
                        data.append(",");
                        data.append(collection.getName());
                        data.append(",");
                        data.append(scenario[idx]);
                        data.append(",all");
                    }
                }
            }
        }
        prefs.put("storageCollectionNotifies", data.toString());
    }
    /**
     * Below API 24 there is no getPendingJob, so this scans all pending jobs for the id.
     */
    private static boolean isJobPending(JobScheduler sc, int jobId) {
        if (Build.VERSION.SDK_INT < 24) {
            for (JobInfo jb : sc.getAllPendingJobs()) {
                if (jb.getId() == jobId) {
                    return true;
                }
            }
            return false;
        } else {
            return sc.getPendingJob(jobId) != null;
        }
    }
    /**
     * A free id can always be used. If a job with the id is pending, weekend and collection
     * notifications cancel it and replace it, while other types keep it and get false. The notify
     * id must parse as an int.
     */
    private static boolean canCreateJob(JobScheduler sc, Notify ntf) {
        int jobId = Integer.parseInt(ntf.getId());
        if (!isJobPending(sc, jobId)) {
            return true;
        }
        if ("weekend".equals(ntf.getType()) || "collection".equals(ntf.getType())) {
            sc.cancel(jobId);
            return true;
        }
        return false;
    }


    /**
     * Schedules job 60001 for 00:06 tomorrow with a 30-second deadline window and replaces any
     * pending copy; the DailyJob event is logged only when none was pending. When notifications
     * are on, it also schedules the next notify job and the online job. Any exception is logged.
     */
    public static void scheduleDailyJob(Context context) {
        try {
            ComponentName jobService = new ComponentName(context, NotificationJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(60001, jobService);
            int timeoutSeconds = 30;
            int dailyJobMins = 6;
            Calendar curCal = Calendar.getInstance();
            curCal.add(Calendar.DATE, 1);
            curCal.set(Calendar.HOUR_OF_DAY, 0);
            curCal.set(Calendar.MINUTE, dailyJobMins);
            // Seconds and milliseconds carry over from now, so at 21:30:00 the latency is about 2
            // hours 36 minutes.
            long tomorrowMillis = curCal.getTimeInMillis() - System.currentTimeMillis();
            builder.setMinimumLatency(tomorrowMillis);
            builder.setOverrideDeadline((((long) timeoutSeconds) * 1000) + tomorrowMillis);
            JobScheduler sc = context.getSystemService(JobScheduler.class);
            if (isJobPending(sc, 60001)) {
                sc.cancel(60001);
                sc.schedule(builder.build());
            } else {
                sc.schedule(builder.build());
                AnalyticsTracker.getInstance().logEvent("DailyJob", 1);
            }
            if (SettingsStore.getInstance().isOnNotify()) {
                scheduleNotifyJob(context);
                scheduleOnlineJob(context);
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    /**
     * Schedules the notify from findNextNotify as a job whose id is the notify id. The notify's
     * string form goes in the extras under ntfJobInfo, together with the ntfJob flag.
     */
    private static void scheduleNotifyJob(Context context) {
        Notify notify = findNextNotify(context);
        if (notify == null) {
            RingtoneHelper.logMessage("notify is NULL");
            return;
        }
        JobScheduler sc = context.getSystemService(JobScheduler.class);
        if (!canCreateJob(sc, notify)) {
            RingtoneHelper.logMessage("isCreateJob is FALSE");
            return;
        }
        long delayMinutes = Long.parseLong(notify.getTime());
        Calendar schedule = Calendar.getInstance();
        schedule.add(Calendar.MINUTE, Integer.parseInt(notify.getTime()));
        // A fire time at 22:00 or later moves to 06:06 on the day after today. At 20:00 with 150
        // minutes, the target 22:30 becomes tomorrow 06:06, about 606 minutes away.
        if (schedule.get(Calendar.HOUR_OF_DAY) > 21) {
            schedule = Calendar.getInstance();
            schedule.add(Calendar.DATE, 1);
            schedule.set(Calendar.HOUR_OF_DAY, 6);
            schedule.set(Calendar.MINUTE, 6);
            delayMinutes = (schedule.getTimeInMillis() - System.currentTimeMillis()) / 60000;
        }
        RingtoneHelper.logMessage("Schedule Job for ntf " + notify.getId() + " delayMinute " + delayMinutes);
        ComponentName jobService = new ComponentName(context, NotificationJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(Integer.parseInt(notify.getId()), jobService);
        // The deadline falls one minute after the minimum latency, so the job runs inside that
        // one-minute window.
        builder.setMinimumLatency(60000 * delayMinutes);
        builder.setOverrideDeadline((1 + delayMinutes) * 60000);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("ntfJobInfo", notify.toString());
        extras.putBoolean("ntfJob", true);
        builder.setExtras(extras);
        sc.schedule(builder.build());
        // The event name joins the type and the original rule, for example collection_1d or
        // weekend_Week23.
        AnalyticsTracker.getInstance().logEvent(notify.getType() + "_" + notify.getTimeOrigin(), 1);
    }

    /**
     * Schedules job id 0 for the online job service after await_send minutes, default 180, with a
     * one-minute deadline window; 180 gives a latency of 10800 seconds. Errors are logged.
     */
    private static void scheduleOnlineJob(Context context) {
        try {
            SettingsStore prefs = SettingsStore.getInstance();
            int delaySeconds = (prefs != null ? prefs.getInt("await_send", 180) : 180) * 60;
            ComponentName jobService = new ComponentName(context, NotificationOnlineJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(0, jobService);
            builder.setMinimumLatency(((long) delaySeconds) * 1000);
            builder.setOverrideDeadline(((long) (delaySeconds + 60)) * 1000);
            context.getSystemService(JobScheduler.class).schedule(builder.build());
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }
}
