/*
 * Exercises the app's notification pipeline under Robolectric and checks what it leaves behind in
 * the shadows of JobScheduler, NotificationManager, AlarmManager and the started-activity queue.
 * Each test first fixes the local weekday and time with clock and seeds SettingsStore. It then
 * fires one entry point: the boot broadcast, StartActivity, a job service's onStartJob, or the
 * NotifyService alarm. Assertions read pending jobs' latency in whole minutes, stored notify ids,
 * posted titles, badge broadcasts and started intents. Work finished off the main thread is
 * awaited with TestSupport.waitFor, and main-looper work with idle or idleFor.
 */
package com.obralix.free.ringtone;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PersistableBundle;

import com.google.gson.Gson;
import com.obralix.free.ringtone.model.Notify;
import com.obralix.free.ringtone.service.AlarmNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications: the daily job, the notification and online jobs, the hourly alarm and
 * the boot receiver, then the scheduling rules. The local time of day is set through the default
 * time zone, which the code's Calendar reads.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Milliseconds per minute and per day; minutes() divides job latencies by MIN, and clock()
     * does its weekday arithmetic in these units.
     */
    private static final long MIN = 60000L;
    private static final long DAY = 86400000L;
    /**
     * Action that installBadgeLauncher registers a receiver for, and that badges() filters the
     * broadcast log by.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private Application app;
    private JobScheduler jobs;
    private NotificationManager manager;
    /**
     * clock() replaces the JVM-wide default zone, so the zone in force before the test is kept
     * here and put back in tearDown.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        jobs = app.getSystemService(JobScheduler.class);
        manager = app.getSystemService(NotificationManager.class);
        savedZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void bootSchedulesDailyOnlineAndWeekendJobs() {
        clock(Calendar.WEDNESDAY, 10, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches its receiver through the main looper, so the looper is drained
        // before any pending job is read.
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo daily = jobs.getPendingJob(60001);
        assertEquals(NotificationJobService.class.getName(), daily.getService().getClassName());
        // Worked: Wednesday 10:00 to Thursday 00:06 is 14 h 6 min, 846 minutes; the delta of 1
        // absorbs the truncation in minutes().
        assertEquals(14 * 60 + 6, minutes(daily), 1); // tomorrow 00:06
        JobInfo online = jobs.getPendingJob(0);
        assertEquals(NotificationOnlineJobService.class.getName(), online.getService().getClassName());
        assertEquals(180, minutes(online)); // await_send default, 3 h
        // Nothing stored yet: the default weekend notify, on Friday between 17:00 and 20:59.
        JobInfo weekend = jobs.getPendingJob(700001);
        assertEquals("Weekend ringtones", notifyOf(weekend).getName());
        // Whole minutes until then: a few milliseconds after 17:00 exactly is one minute short.
        assertTrue(minutes(weekend) >= 2 * 1440 + 7 * 60 - 1 && minutes(weekend) <= 2 * 1440 + 10 * 60);
    }

    @Test
    public void startActivityTimerSchedulesCollectionNotify() {
        clock(Calendar.WEDNESDAY, 10, 0);
        store().put("scenario_notify", "30m,2h;1d"); // as a config load leaves it
        Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
        // Collections are cached asynchronously, so the test polls the store instead of idling the
        // looper.
        TestSupport.waitFor("collections cached", () -> !store().getStringOrEmpty("collection_cache_data").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // NotifyTimer

        // Each entry is id, keyword, name, time code and country, separated by commas, with
        // entries joined by semicolons; the first scenario step "30m,2h" hands its codes to the
        // first two collections in order.
        assertEquals("101,#bells,Calm Bells,30m,all;102,#birds,Morning Birds,2h,all",
                store().getStringOrEmpty("storageCollectionNotifies"));
        assertNotNull(jobs.getPendingJob(60001));
        JobInfo job = jobs.getPendingJob(123456);
        assertEquals("keysearch:#bells", notifyOf(job).getObjectId());
        assertEquals("New ringtones in the Calm Bells collection are waiting for you", notifyOf(job).getDescription());
        // The collection job's delay matches the first entry's "30m" code.
        assertEquals(30, minutes(job), 1);
    }

    @Test
    public void onlineJobAddsServerNotifiesAndDailyJobSchedulesTheSoonest() throws Exception {
        clock(Calendar.WEDNESDAY, 10, 0);
        // With the last open 10 minutes back, a "30m" code falls due 20 minutes from now.
        store().put("LastOpenTime", System.currentTimeMillis() - 10 * MIN);
        NotificationScheduler.scheduleDailyJob(app); // as the boot receiver does
        JobInfo daily = jobs.getPendingJob(60001);
        JobService online = run(jobs.getPendingJob(0));
        // The fetch from the test server finishes off the main thread, so the stored result is
        // polled for.
        TestSupport.waitFor("notifies stored", () -> !store().getStringOrEmpty("storageCollectionNotifies").isEmpty());
        assertTrue(shadowOf(online).getIsJobFinished());
        assertTrue(TestSupport.server().requests().stream().anyMatch(r -> r.startsWith("GET /ntf/")));
        assertEquals(new HashSet<>(Arrays.asList("9001", "9002", "9003")), storedIds());
        assertEquals("103,#oldphone,Old Phone,1d,us", store().getStringOrEmpty("storageCollectionNotifies"));

        // The daily job was captured beforehand; clearing everything makes every job seen
        // afterwards one that running it scheduled.
        jobs.cancelAll();
        assertTrue(shadowOf(run(daily)).getIsJobFinished());
        assertNotNull(jobs.getPendingJob(60001));
        JobInfo next = jobs.getPendingJob(9001); // "30m" after the open 10 minutes ago
        assertEquals(20, minutes(next), 1);

        // An "open" notify opens the app at its keyword instead of posting, then the next is scheduled.
        started();
        JobService opener = run(next);
        TestSupport.waitFor("next job", () -> jobs.getPendingJob(9002) != null);
        assertTrue(shadowOf(opener).getIsJobFinished());
        Intent open = started().get(0);
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bells", open.getStringExtra("onSearchKey"));
        // The "open" notify posts nothing; it only removes its id from storage and schedules the
        // following notify.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("9002", "9003")), storedIds());
    }

    @Test
    public void notificationJobPostsNotifyAndTapOpensItsKeywordOrApp() throws Exception {
        clock(Calendar.WEDNESDAY, 10, 0);
        // The last open is 45 minutes back, so 9001's "30m" is already past, as a passed code
        // yields no delay (see timeCodesGiveDelayFromLastOpen), and the 15-minute job for 9002 is
        // the soonest.
        store().put("LastOpenTime", System.currentTimeMillis() - 45 * MIN);
        fetchServerNotifies();
        NotificationScheduler.scheduleDailyJob(app);
        JobInfo job = jobs.getPendingJob(9002);
        assertEquals(15, minutes(job), 1);

        run(job);
        Notification keyword = posted("New on Ringtones");
        assertEquals("Fresh bell ringtones for you", keyword.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("newring2018_notify_channel", keyword.getChannelId());
        assertNotNull(manager.getNotificationChannel(keyword.getChannelId()));
        TestSupport.waitFor("next job", () -> jobs.getPendingJob(9003) != null);
        // Once posted, the notify's job is gone and its id leaves storageNotifies, while the
        // following notify is scheduled.
        assertNull(jobs.getPendingJob(9002));
        assertEquals(new HashSet<>(Arrays.asList("9001", "9003")), storedIds());

        Intent start = tap(keyword).get(0);
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("bells", start.getStringExtra("onSearchKey"));
        // The tap, not the posting, records the notify id in idSentList.
        assertTrue(store().getStringSet("idSentList").contains("9002"));

        run(jobs.getPendingJob(9003));
        List<String> opened = new ArrayList<>();
        // This tap yields two intents, the app's StartActivity and a market VIEW intent; each is
        // reduced to "action target" and compared as a set because their order is not asserted.
        for (Intent i : tap(posted("Wallpapers for you"))) {
            opened.add(i.getAction() + " " + (i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName()));
        }
        assertEquals(new HashSet<>(Arrays.asList("null " + StartActivity.class.getName(),
                Intent.ACTION_VIEW + " market://details?id=com.example.wallpapers")), new HashSet<>(opened));
    }

    @Test
    public void alarmPostsFirstUnsentNotifyUntilOpened() {
        clock(Calendar.WEDNESDAY, 10, 0);
        // Without a launcher resolving the badge action no badge broadcast would be sent, and
        // badges() would stay empty.
        installBadgeLauncher();
        ScheduledAlarm alarm = startAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * MIN, alarm.getIntervalMs());
        // The first firing is about two minutes after the service starts, with five seconds
        // allowed for the test's own run time.
        assertEquals(System.currentTimeMillis() + 2 * MIN, alarm.getTriggerAtMs(), 5000);

        ring(alarm, 1);
        Notification first = posted("Bells are back");
        assertEquals("newring2018_notify_channel", first.getChannelId());
        // Each posting broadcasts the count of notifications not yet opened.
        assertEquals(Collections.singletonList(1), badges());
        ring(alarm, 2); // not opened yet: the next hour gives the next one
        posted("New on Ringtones");
        assertEquals(Arrays.asList(1, 2), badges());

        // Tapping marks 9001 sent and resets the badge count to 0.
        assertEquals(StartActivity.class.getName(), tap(first).get(0).getComponent().getClassName());
        assertTrue(store().getStringSet("idSentList").contains("9001"));
        assertEquals(Arrays.asList(1, 2, 0), badges());
        ring(alarm, 3);
        // titles() is sorted alphabetically, so the third posting shows up as the second "New on
        // Ringtones"; counting restarts from the first unsent notify, whose badge count is 1
        // again.
        assertEquals(Arrays.asList("Bells are back", "New on Ringtones", "New on Ringtones"), titles());
        assertEquals(Arrays.asList(1, 2, 0, 1), badges());
    }

    @Test
    public void alarmPostsFrom7To2259AndOpensAppFrom3To5() {
        // The alarm is started before the clock moves; each send() then runs under whatever
        // clock() set last.
        ScheduledAlarm alarm = startAlarm();
        clock(Calendar.WEDNESDAY, 7, 0);
        ring(alarm, 1);
        clock(Calendar.WEDNESDAY, 22, 59);
        ring(alarm, 2);

        // From 23:00 nothing is posted; a sent list of more than 10 ids is cut back to "1000".
        HashSet<String> sent = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            // Eleven ids, "80" to "810", one more than the limit at which the list is cut back.
            sent.add("8" + i);
        }
        store().putStringSet("idSentList", sent);
        clock(Calendar.WEDNESDAY, 23, 0);
        send(alarm);
        TestSupport.waitFor("sent list cut", () -> store().getStringSet("idSentList").equals(Collections.singleton("1000")));

        // Between 3:00 and 5:59 the alarm starts the app at a notify's keyword instead of posting.
        clock(Calendar.WEDNESDAY, 4, 0);
        started();
        send(alarm);
        List<Intent> seen = new ArrayList<>();
        // started() drains the queue on every poll, so results are kept in seen; addAll is true
        // only when something new arrived.
        TestSupport.waitFor("app opened", () -> seen.addAll(started()) && !seen.isEmpty());
        assertEquals("bells", seen.get(0).getStringExtra("onSearchKey"));
        // Still only the 7:00 and 22:59 postings: neither the 23:00 nor the 4:00 firing posted
        // anything.
        assertEquals(2, titles().size());
    }

    @Test
    public void awaitSendSetsOnlineJobAndAlarmPeriods() {
        clock(Calendar.WEDNESDAY, 10, 0);
        // await_send is in minutes; the online job's latency, its deadline one minute later, and
        // the alarm interval all follow it.
        store().put("await_send", 30);
        NotificationScheduler.scheduleDailyJob(app);
        JobInfo online = jobs.getPendingJob(0);
        assertEquals(30 * MIN, online.getMinLatencyMillis());
        assertEquals(31 * MIN, online.getMaxExecutionDelayMillis());
        assertEquals(30 * MIN, startAlarm().getIntervalMs());
    }

    @Test
    public void timeCodesGiveDelayFromLastOpen() {
        clock(Calendar.SATURDAY, 10, 0); // the weekend notify is over by now
        long now = System.currentTimeMillis();
        store().put("LastOpenTime", now - 90 * MIN);
        // "30m" after an open 90 minutes back is already past, which gives no delay rather than a
        // negative one.
        assertNull(next("30m"));
        assertEquals(30, next("2h"), 1);
        assertEquals(1440 - 90, next("1d"), 1);
        assertEquals(10080 - 90, next("1w"), 1);
        // From Saturday 10:00, 9:00 has passed today, so the next 9:00 is Sunday's, 23 hours away.
        assertEquals(23 * 60, next("at9"), 1); // tomorrow
        assertEquals(60, next("at11"), 1);
        assertEquals(Long.valueOf(5), next("sa")); // today, after the hour of the last open
        assertNull(next("fr")); // not today
        assertEquals(Long.valueOf(5), next("2h", "sa", "at11")); // the soonest wins

        store().put("LastOpenTime", now - 15 * 60 * MIN); // last open 19:00 yesterday
        // 545 minutes from Saturday 10:00 lands at 19:05, the hour of the last open plus five
        // minutes.
        assertEquals(Long.valueOf(9 * 60 + 5), next("sa"));
        clock(Calendar.SATURDAY, 4, 0);
        store().put("LastOpenTime", System.currentTimeMillis() - 60 * MIN);
        // From 4:00, 125 minutes lands at 6:05.
        assertEquals(Long.valueOf(2 * 60 + 5), next("sa")); // about 6:05
        clock(Calendar.SATURDAY, 22, 30);
        store().put("LastOpenTime", System.currentTimeMillis() - 60 * MIN);
        assertNull(next("sa")); // too late today
    }

    @Test
    public void notifyJobAfter22MovesToMorningAndPendingIdBlocks() {
        clock(Calendar.SATURDAY, 21, 0);
        store().put("LastOpenTime", System.currentTimeMillis());
        store(notify("1", "50m"));
        NotificationScheduler.scheduleDailyJob(app);
        // 50 minutes from 21:00 is 21:50, within the allowed hours, so job 1 keeps the delay as
        // given.
        assertEquals(50, minutes(jobs.getPendingJob(1)), 1);
        store(notify("1", "10m")); // same id still pending: kept
        NotificationScheduler.scheduleDailyJob(app);
        assertEquals(50, minutes(jobs.getPendingJob(1)), 1);

        // Clears pending jobs so the next id is scheduled without any earlier job in the way.
        jobs.cancelAll();
        store(notify("2", "70m")); // lands at 22:10: moved to 06:06 tomorrow
        NotificationScheduler.scheduleDailyJob(app);
        // Worked: 21:00 to 06:06 the next morning is 9 h 6 min, 546 minutes.
        assertEquals(9 * 60 + 6, minutes(jobs.getPendingJob(2)), 1);

        // A collection job replaces its pending one.
        store().putStringSet("storageNotifies", new HashSet<>());
        store().put("storageCollectionNotifies", "101,#bells,Calm Bells,50m,all");
        NotificationScheduler.scheduleDailyJob(app);
        store().put("storageCollectionNotifies", "101,#bells,Calm Bells,10m,all");
        NotificationScheduler.scheduleDailyJob(app);
        // Unlike a plain notify, whose pending job is kept, the collection job is rebuilt with the
        // new 10-minute code.
        assertEquals(10, minutes(jobs.getPendingJob(123456)), 1);
    }

    @Test
    public void weekendNotifyOncePerWeek() {
        clock(Calendar.SATURDAY, 10, 0);
        // Saturday 10:00 is past the Saturday window, and nothing else is stored, so no notify is
        // found.
        assertNull(NotificationScheduler.findNextNotify(app));
        clock(Calendar.SATURDAY, 5, 0); // Friday is over: Saturday between 6:00 and 9:59
        Notify weekend = NotificationScheduler.findNextNotify(app);
        assertEquals("weekend", weekend.getType());
        long minutes = Long.parseLong(weekend.getTime());
        // From Saturday 5:00 the accepted delays run from 59 to 240 minutes, that is from just
        // before 6:00 to 9:00.
        assertTrue(minutes >= 60 - 1 && minutes <= 4 * 60);

        // Marking the weekend notify sent suppresses it, so the same window finds nothing more.
        NotificationScheduler.processAfterSent(app, weekend.getId(), weekend.getType());
        assertNull(NotificationScheduler.findNextNotify(app));
    }

    @Test
    public void collectionsFollowCountryScenarioAndLastSent() throws Exception {
        clock(Calendar.WEDNESDAY, 10, 0);
        store().put("LastOpenTime", System.currentTimeMillis());
        store().put("storageCollectionNotifies", "201,#a,A,1h,vn;202,#b,B,2h,us;203,#c,C,3h,all");
        Notify notify = NotificationScheduler.findNextNotify(app);
        assertEquals("keysearch:#b", notify.getObjectId()); // country US: the "vn" entry is skipped
        assertEquals("New ringtones in the B collection are waiting for you", notify.getDescription());
        store().put("setting_country", "VN");
        assertEquals("keysearch:#a", NotificationScheduler.findNextNotify(app).getObjectId());
        store().put("setting_country", "US");

        store().put("scenario_notify", "30m,2h;1d");
        StartActivity.cacheCollections();
        // Rebuilds the collection notifies from scenario_notify and the cached collections.
        NotificationScheduler.buildOfflineNotification(true);
        NotificationScheduler.scheduleDailyJob(app);
        run(jobs.getPendingJob(123456)); // posts the bells collection
        posted("Ringtones");
        TestSupport.waitFor("sent entry removed", () ->
                "102,#birds,Morning Birds,2h,all".equals(store().getStringOrEmpty("storageCollectionNotifies")));
        // lastCollection keeps the keyword without its leading "#".
        assertEquals("bells", store().getStringOrEmpty("lastCollection"));
        // Next scenario step, starting after the collection last sent; the last step then repeats.
        NotificationScheduler.buildOfflineNotification(true);
        assertEquals("102,#birds,Morning Birds,1d,all", store().getStringOrEmpty("storageCollectionNotifies"));
        NotificationScheduler.buildOfflineNotification(true);
        // The scenario has no step after "1d", so rebuilding again leaves the list unchanged.
        assertEquals("102,#birds,Morning Birds,1d,all", store().getStringOrEmpty("storageCollectionNotifies"));
    }

    @Test
    public void otherVersionJobPostsAtNightAndFinishes() {
        // Unlike the alarm, which posts nothing from 23:00, this job posts at 23:00.
        clock(Calendar.WEDNESDAY, 23, 0);
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean("ntfJob", true);
        // Notify.toString() gives the JSON form that Gson reads back, which notifyOf and storedIds
        // also rely on.
        extras.putString("ntfJobInfo", notify("5", "1h").toString());
        JobService job = start(com.obralix.free.ringtone.notify.NotificationJobService.class, 5, extras);
        posted("n5");
        TestSupport.waitFor("job finished", () -> shadowOf(job).getIsJobFinished());
    }

    // ---- helpers ----

    private static SettingsStore store() {
        return SettingsStore.getInstance();
    }

    /** Sets the default time zone so that the local clock now reads this weekday and time. */
    private static void clock(int day, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        // Weekday difference plus the target time of day minus UTC time into the day, since epoch
        // days start at UTC midnight. Worked: at Monday 12:00 UTC, a target of Wednesday 10:00
        // gives 2 days + 10 h - 12 h = +46 h.
        long offset = (day - utc.get(Calendar.DAY_OF_WEEK)) * DAY + (hour * 60L + minute) * MIN - now % DAY;
        // Moves the offset by a whole week when it exceeds three days either way; +5 days becomes
        // -2 days and still lands on the same weekday.
        offset += offset > 3 * DAY ? -7 * DAY : offset < -3 * DAY ? 7 * DAY : 0;
        // The zone has no daylight saving, so the set clock reads exactly hour:minute now and then
        // drifts with real time; hence the one-minute deltas in assertions.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    private static long minutes(JobInfo job) {
        // Integer division truncates: a job a few milliseconds under 30 minutes reads as 29, hence
        // the delta of 1 in assertions.
        return job.getMinLatencyMillis() / MIN;
    }

    private static Notify notifyOf(JobInfo job) {
        return new Gson().fromJson(job.getExtras().getString("ntfJobInfo"), Notify.class);
    }

    private static Notify notify(String id, String time) {
        // The name "n" + id is what posted() looks for when such a notify is posted, as in "n5".
        return new Notify().setId(id).setName("n" + id).setDescription("d").setType("notify").setTime(time)
                .setObjectId("keysearch:x");
    }

    private static void store(Notify... notifies) {
        HashSet<String> set = new HashSet<>();
        for (Notify n : notifies) {
            set.add(n.toString());
        }
        // Replaces the whole stored set, so notifies from an earlier call do not remain.
        store().putStringSet("storageNotifies", set);
    }

    /** Delay in minutes of the next notify, with these time codes stored; null when none. */
    private Long next(String... times) {
        List<Notify> list = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            // Ids run 1, 2, 3 in argument order, so job ids map back to the codes passed.
            list.add(notify(String.valueOf(i + 1), times[i]));
        }
        store(list.toArray(new Notify[0]));
        Notify next = NotificationScheduler.findNextNotify(app);
        // The returned notify's time field holds the delay in minutes as text, not the original
        // code.
        return next == null ? null : Long.valueOf(next.getTime());
    }

    private HashSet<String> storedIds() {
        HashSet<String> ids = new HashSet<>();
        for (String json : store().getStringSet("storageNotifies")) {
            ids.add(new Gson().fromJson(json, Notify.class).getId());
        }
        return ids;
    }

    /**
     * Runs a job as JobScheduler does: its service gets onStartJob with the job's id and extras.
     * Returns the service.
     */
    @SuppressWarnings("unchecked")
    private JobService run(JobInfo job) throws Exception {
        // The service class is loaded by the name the JobInfo carries, so the class that actually
        // scheduled the job is the one run.
        Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
        return start(type, job.getId(), job.getExtras());
    }

    private JobService start(Class<? extends JobService> type, int id, PersistableBundle extras) {
        JobService service = Robolectric.setupService(type);
        // Only the job id and extras are filled; every other argument is null, false or zero.
        service.onStartJob(new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null));
        return service;
    }

    private void fetchServerNotifies() {
        start(NotificationOnlineJobService.class, 0, new PersistableBundle());
        TestSupport.waitFor("notifies stored", () -> !store().getStringOrEmpty("storageCollectionNotifies").isEmpty());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // Sorted so comparisons don't depend on posting order; callers must expect alphabetical
        // order.
        Collections.sort(titles);
        return titles;
    }

    private Notification posted(String title) {
        TestSupport.waitFor("notification " + title, () -> titles().contains(title));
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        throw new AssertionError(title);
    }

    /** Activities started since the last call. */
    private List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so a call here consumes
        // the queue for later callers.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            list.add(i);
        }
        return list;
    }

    /** Taps the notification: SplashActivity opens from its intent and, after its tick, hands over. */
    private List<Intent> tap(Notification notification) {
        // Every notification's tap goes through SplashActivity; the intent saved in the
        // PendingIntent is replayed to build it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Discards earlier starts so only what SplashActivity starts is returned.
        started();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // One second of main-looper time lets SplashActivity's tick run and start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started();
    }

    /** A launcher that takes badge counts, as ShortcutBadger's default badger looks for. */
    private void installBadgeLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        launcher.activityInfo.name = "com.android.launcher3.BadgeReceiver";
        launcher.resolvePackageName = "com.android.launcher3";
        // Makes the package manager resolve the badge action to this receiver.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
    }

    private List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(i.getAction())) {
                // Records -1 when a badge broadcast carries no count, so a missing extra shows up
                // in the list.
                counts.add(i.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    private ScheduledAlarm startAlarm() {
        AlarmNotification.markIdSent("0"); // resets the receiver's last-sent key and count, as an open does
        // Runs create and one start command; the service schedules the repeating alarm that is
        // read back below.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private void send(ScheduledAlarm alarm) {
        try {
            // Fires the alarm's PendingIntent as AlarmManager would; its checked exception is
            // turned into a test failure.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Fires the alarm and waits until this many notifications are showing. */
    private void ring(ScheduledAlarm alarm, int count) {
        send(alarm);
        // Polls instead of idling because posting completes off the main thread; the count is a
        // total, so callers pass the running number.
        TestSupport.waitFor(count + " notifications", () -> titles().size() == count);
    }
}
