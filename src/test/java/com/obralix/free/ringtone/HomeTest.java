/*
 * Checks the home screen StartActivity and the code it starts: tab and drawer intents, the
 * more-apps grid, the back-key exit flow and DialogExitActivity, the parsing of the server's
 * config text, the full-data timer, and storage and API host selection. setUp records the static
 * AppConfig hosts, enables the rater and waits for background work so the app's own config load is
 * over. tearDown waits again and restores the list size, playback endpoint, hosts and rater flag,
 * which are static and outlive each test. Activities are built from intents, and started intents
 * are read back from their shadows instead of being launched.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obralix.free.ringtone.model.CommonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 12, 13, 16: home screen tabs and more-apps grid, drawer, exit flow, config and storage selection. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Base URL of the test server, used to build config texts and the hosts the tests expect.
     */
    private String base;
    private SettingsStore settings;
    private String storage;
    private String rest;

    @Before
    public void setUp() {
        base = TestSupport.base();
        // Both hosts are saved so tearDown can restore what the storage tests overwrite.
        storage = AppConfig.currentStorage;
        rest = AppConfig.restUrl;
        StartActivity.setShowRater(true);
        // The app's own config load (MainApplication.onCreate) finishes before a test changes config.
        TestSupport.idle();
        settings = SettingsStore.getInstance();
    }

    @After
    public void tearDown() {
        TestSupport.idle();
        // 70 is the size the blank-config test expects; it is restored because
        // configTextAppliesItsFields caps it at 2.
        RingtoneRepository.maxListSize = 70;
        PlaybackHelper.getInstance().setEndpoint("");
        AppConfig.currentStorage = storage;
        AppConfig.restUrl = rest;
        StartActivity.setShowRater(true);
    }

    private static StartActivity home() {
        return Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup().get();
    }

    /** The home screen once its two-second timer has loaded the more-apps grid: the spinner is gone. */
    private static StartActivity loadedHome() {
        StartActivity home = home();
        // Advances the main looper two seconds to fire the timer, then waits for background work;
        // the hidden spinner shows the load is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.idle();
        assertEquals(View.GONE, home.findViewById(R.id.progress_loading_home).getVisibility());
        return home;
    }

    /** Robolectric draws no frames: the drawer's slide is driven as frames would drive it. */
    private static void slide(DrawerLayout drawer) {
        // Sixty 16 ms steps, about one second, each followed by computeScroll, move the drawer's
        // scroller to the end of its animation.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // A final idle runs any callback the last scroll step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> activity) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tabsOpenTheirScreens() {
        // Each screen's list and title: ListsTest; the world-wide keyword's search: SearchTest.
        StartActivity home = home();
        // Ids come in pairs for the same screen: i/2 picks the screen name for the first six, and
        // the last two open the search for the world-wide key.
        int[] tabs = {R.id.btn_popular, R.id.button_popular, R.id.btn_new, R.id.button_new,
                R.id.btn_download, R.id.button_download, R.id.btn_topdownload_world, R.id.button_topdown_world};
        String[] screens = {"PopularScreen", "NewRingtoneScreen", "TopDownloadScreen"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Intent intent = next(home);
            if (i < 6) {
                assertOpens(intent, MainActivity.class);
                assertEquals(screens[i / 2], intent.getStringExtra("fragmentId"));
            } else {
                assertOpens(intent, SearchActivity.class);
                assertEquals("downworldwide", intent.getStringExtra("onSearchKey"));
            }
        }
    }

    @Test
    public void moreAppsGridFillsFromServer() {
        StartActivity home = home();
        GridView grid = home.findViewById(R.id.listMoreApp);
        // The home screen's two-second timer starts the load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Three entries are expected, the number of rows the test server lists.
        TestSupport.waitFor("more apps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(View.GONE, home.findViewById(R.id.progress_loading_home).getVisibility());
        // Lays the grid out by hand, because a GridView creates no child views until it is laid
        // out.
        grid.layout(0, 0, 1080, 1200);
        View first = grid.getChildAt(0);
        assertEquals("Calm Bells", ((TextView) first.findViewById(R.id.name_more_app)).getText().toString());
        first.performClick();
        Intent store = next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the item's id, which for the first row is the mp3 name.
        assertEquals("market://details?id=calm-bells.mp3", store.getDataString());
    }

    @Test
    public void drawerItemsDoTheirJobs() {
        StartActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Opened without animation, so the menu actions act on a drawer that is already open.
        drawer.openDrawer(GravityCompat.START, false);

        nav.getMenu().performIdentifierAction(R.id.privacy_policy, 0);
        Intent policy = next(home);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy.example/policy", policy.getDataString());
        // Choosing the policy item starts closing the drawer; slide plays the close so
        // isDrawerOpen turns false.
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        nav.getMenu().performIdentifierAction(R.id.vote_app, 0);
        assertEquals("market://details?id=com.obralix.free.ringtone", next(home).getDataString());
        // Rating from the drawer also stores dontshowagain as true.
        assertTrue(settings.getBoolean("dontshowagain", false));

        // Request and Reset: RequestResetTest opens them from the drawer.
        nav.getMenu().performIdentifierAction(R.id.my_download, 0);
        Intent downloads = next(home);
        assertOpens(downloads, MainActivity.class);
        assertEquals("MyDownloadScreen", downloads.getStringExtra("fragmentId"));

        nav.getMenu().performIdentifierAction(R.id.contact_email, 0);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void backOnHomeRunsExitFlow() {
        StartActivity home = loadedHome();
        View spinner = home.findViewById(R.id.progress_loading_home);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(next(home));
        assertFalse(home.isFinishing());

        // First open: the exit activator runs behind the spinner and ends the exit with "CLOSE_WAIT".
        home.onBackPressed();
        // The spinner shows at once and no activity starts; idling the main looper lets the
        // activator end and the spinner hide.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNull(next(home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());

        // A later session: the exit dialog opens; a second back is swallowed until it is gone.
        assertFalse(settings.getBoolean("FirstOpen", true));
        StartActivity again = loadedHome();
        again.onBackPressed();
        Intent exit = next(again);
        assertOpens(exit, DialogExitActivity.class);
        // While the exit dialog is up, a second back starts nothing and does not finish the home
        // screen.
        again.onBackPressed();
        assertNull(next(again));
        assertFalse(again.isFinishing());
        // Destroying the dialog activity clears that guard, so the next back opens the dialog
        // again.
        Robolectric.buildActivity(DialogExitActivity.class, exit).setup().destroy();
        again.onBackPressed();
        assertOpens(next(again), DialogExitActivity.class);

        // Rating turned off: the activator runs instead of the dialog.
        StartActivity.setShowRater(true);
        // dontshowagain true turns rating off even though setShowRater is true, so back shows the
        // spinner and starts no dialog.
        settings.setBoolean("dontshowagain", true);
        again.onBackPressed();
        assertNull(next(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.progress_loading_home).getVisibility());
    }

    @Test
    public void exitDialogButtons() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogExitActivity.class);
        String thanks = RuntimeEnvironment.getApplication().getString(R.string.thanks_for_use);

        DialogExitActivity yes = build(DialogExitActivity.class, intent);
        yes.findViewById(R.id.btn_rate_yes).performClick();
        // Yes opens the store, stores dontshowagain, finishes the dialog and shows the thanks
        // toast.
        assertEquals("market://details?id=com.obralix.free.ringtone", next(yes).getDataString());
        assertTrue(settings.getBoolean("dontshowagain", false));
        assertTrue(yes.isFinishing());
        assertEquals(thanks, ShadowToast.getTextOfLatestToast());

        DialogExitActivity later = build(DialogExitActivity.class, intent);
        later.findViewById(R.id.btn_rate_later).performClick();
        // The read uses true as its default, so this passes only when false is stored; Later
        // starts nothing and finishes.
        assertFalse(settings.getBoolean("dontshowagain", true));
        assertNull(next(later));
        assertTrue(later.isFinishing());

        // No: the feedback form replaces the rating buttons; Send posts the text to the server.
        DialogExitActivity no = build(DialogExitActivity.class, intent);
        no.findViewById(R.id.btn_rate_no).performClick();
        assertFalse(no.isFinishing());
        assertTrue(settings.getBoolean("dontshowagain", false));
        assertEquals(no.getString(R.string.rate_title), text(no, R.id.txtMessageDialog));
        for (int id : new int[]{R.id.btn_rate_yes, R.id.btn_rate_no, R.id.btn_rate_later}) {
            assertFalse(no.findViewById(id).isShown());
        }
        assertTrue(no.findViewById(R.id.btn_rate_cancel).isShown());
        assertTrue(no.findViewById(R.id.feedbackForm).isShown());
        // Request count before the send, so the sublist below holds exactly what Send requested.
        int before = TestSupport.idle();
        ((EditText) no.findViewById(R.id.feedbackForm)).setText("More bells please");
        no.findViewById(R.id.btn_rate_send).performClick();
        assertTrue(no.isFinishing());
        int after = TestSupport.idle();
        assertEquals(Arrays.asList("GET /api/"), TestSupport.server().requests().subList(before, after));

        // Blank feedback is not sent; Cancel just closes.
        DialogExitActivity blank = build(DialogExitActivity.class, intent);
        blank.findViewById(R.id.btn_rate_no).performClick();
        ((EditText) blank.findViewById(R.id.feedbackForm)).setText("   ");
        int quiet = TestSupport.idle();
        blank.findViewById(R.id.btn_rate_send).performClick();
        // Whitespace-only text makes no request, so the count is unchanged, yet the dialog still
        // finishes.
        assertEquals(quiet, TestSupport.idle());
        assertTrue(blank.isFinishing());
        DialogExitActivity cancel = build(DialogExitActivity.class, intent);
        cancel.findViewById(R.id.btn_rate_no).performClick();
        cancel.findViewById(R.id.btn_rate_cancel).performClick();
        assertTrue(cancel.isFinishing());
    }

    private String config(String extra) {
        // Builds commonInfo JSON with server, serverNtf and storage under the test base. extra is
        // placed inside the object before the closing braces, so it must begin with a comma.
        return "{\"commonInfo\":{\"server\":\"" + base + "/api/\",\"serverNtf\":\"" + base + "/ntf/\","
                + "\"storage\":\"" + base + "/storage\"" + extra + "}}";
    }

    @Test
    public void configTextAppliesItsFields() {
        // Each field is written into SettingsStore under its own key: typeAds becomes the ad
        // style, adCount 3 becomes ad_count 3, endpointMnt becomes endpoint_key.
        CommonInfo info = MainApplication.parseCommonInfo(config(",\"typeAds\":\"only_admob\",\"adCount\":3,"
                + "\"maxListen\":5,\"maxItems\":2,\"checkServer\":true,\"endpointMnt\":\"" + base + "/mnt\""));
        assertEquals(base + "/api/", info.getServer());
        assertEquals(base + "/api/", settings.getString("setting_server", ""));
        assertEquals(base + "/ntf/", settings.getString("notify_domain", ""));
        assertEquals(base + "/storage", settings.getString("setting_storage", ""));
        assertEquals("only_admob", settings.getStyleAds());
        assertEquals(3, settings.getInt("ad_count", 0));
        assertEquals(5, settings.getInt("max_listen", 0));
        assertTrue(settings.getBoolean("checkServer", false));
        assertEquals(base + "/mnt", settings.getString("endpoint_key", ""));
        // maxItems caps the lists the user sees (the server has three).
        assertEquals(2, RingtoneRepository.getNewRingtones().size());
    }

    @Test
    public void blankOrBadConfigFallsBackToStoredSettings() {
        for (String text : new String[]{"", "{not json"}) {
            CommonInfo info = MainApplication.parseCommonInfo(text);
            // The input text is the assertion message, so a failure names the case. Both the empty
            // text and the broken JSON keep the stored hosts.
            assertEquals(text, base + "/api/", info.getServer());
            assertEquals(text, base + "/ntf/", info.getServerNtf());
            assertEquals(base + "/api/", settings.getString("setting_server", ""));
            assertEquals(70, RingtoneRepository.maxListSize);
        }
    }

    @Test
    public void fullDataTimerTurnsFullDataOnAndResetsDomain() {
        // An install whose config load left full data off: the API domain is the built-in one.
        settings.put("getfulldata", false);
        settings.reset();
        AppConfig.init(CommonInfo.newCommonInfo(settings), "en", "US");
        assertEquals("", AppConfig.getInstance().getDomain());
        // 900000 ms equals the fifteen minutes the main looper is advanced next; the timer is
        // given the same settings instance the asserts read.
        new FullDataTimer(null, 900000L, 300000L, settings).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(settings.isFullData());
        assertEquals(base + "/api/", AppConfig.getInstance().getDomain());
        // With full data on, the New list holds all three server rows again.
        assertEquals(3, RingtoneRepository.getNewRingtones().size());
    }

    private void write(String path) throws Exception {
        // Writes check.txt under the test data folder; hosts whose path has that file are the ones
        // the selection treats as answering.
        File file = new File(TestSupport.data(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void loadConfig(String text) {
        RingtoneHelper.initConfig(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void storageSelectionPollRunsAgainstServer() throws Exception {
        write("checks/eu/ringstorage/check.txt");
        write("checks/eu/ringtonegz/check.txt");
        // Both lists name a host with no check file first and a host with check files second.
        loadConfig(config(",\"checkStorage\":\"OT:" + base + "/checks/gone," + base + "/checks/eu\","
                + "\"checkServerList\":\"OT:" + base + "/checks/gone," + base + "/checks/eu\""));
        // Both hosts are cleared so only the selection can set them; the wait ends once the API
        // host is the eu one.
        AppConfig.currentStorage = "";
        AppConfig.restUrl = "";
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup();
        // /ringtonegz/rest/ is appended to the chosen API host, and /ringstorage/ to the chosen
        // storage host.
        TestSupport.waitFor("storage selection", () -> AppConfig.restUrl.equals(base + "/checks/eu/ringtonegz/rest/"));
        assertEquals(base + "/checks/eu/ringstorage/", AppConfig.currentStorage);
        List<String> requests = TestSupport.server().requests();
        // Both the host without files and the answering one were checked through their check.txt
        // paths.
        assertTrue(requests.contains("GET /checks/gone/ringstorage/check.txt"));
        assertTrue(requests.contains("GET /checks/eu/ringtonegz/check.txt"));

        // While the home screen is in front, the origin-storage poll reschedules itself every minute.
        OriginStorageManager manager = OriginStorageManager.getInstance();
        // Once the immediate request has run, the next task is the poll, a minute on.
        TestSupport.waitFor("first poll", () ->
                shadowOf(manager.storageThread.getLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        Duration first = shadowOf(manager.storageThread.getLooper()).getNextScheduledTaskTime();
        // After 61 simulated seconds the next scheduled time must have moved later, showing the
        // poll queued itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor("poll rescheduled", () ->
                shadowOf(manager.storageThread.getLooper()).getNextScheduledTaskTime().compareTo(first) > 0);
        // No log entry under the RingtoneHelper tag may carry a stack trace through the poll code.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("RingtoneHelper")) {
            String trace = log.throwable == null ? "" : Arrays.toString(log.throwable.getStackTrace());
            assertFalse(trace, trace.contains("OriginStorageManager") || trace.contains("PollTask"));
        }
        // Leaving the home screen ends the poll.
        home.pause().stop().destroy();
        // Destroying the home screen sets the manager's storageThread back to null.
        assertNull(manager.storageThread);
    }

    @Test
    public void serverSelectionRules() throws Exception {
        write("checks/eu/ringstorage/check.txt");
        write("checks/us/ringstorage/check.txt");
        // The country's own entry wins over "OT"; a single host is taken without a check request.
        loadConfig(config(",\"checkStorage\":\"OT:" + base + "/checks/eu;US:" + base + "/checks/gone," + base + "/checks/us\","
                + "\"checkServerList\":\"US:" + base + "/checks/solo\""));
        // run is called directly on the test thread, so the selection is complete before the
        // asserts.
        new ServerSelectTask().run();
        assertEquals(base + "/checks/us/ringstorage/", AppConfig.currentStorage);
        assertEquals(base + "/checks/solo/ringtonegz/rest/", AppConfig.restUrl);
        // The single API host is used without a request for its check.txt.
        assertFalse(TestSupport.server().requests().contains("GET /checks/solo/ringtonegz/check.txt"));
        // Nothing answers: the previous hosts stay. No API host listed: the storage host serves the API.
        loadConfig(config(",\"checkStorage\":\"OT:" + base + "/checks/gone," + base + "/checks/none\","
                + "\"checkServerList\":\"OT:" + base + "/checks/gone," + base + "/checks/none\""));
        // No listed host answers, so both hosts keep the values chosen by the run above.
        new ServerSelectTask().run();
        assertEquals(base + "/checks/us/ringstorage/", AppConfig.currentStorage);
        assertEquals(base + "/checks/solo/ringtonegz/rest/", AppConfig.restUrl);
        // With no checkServerList, the API URL is built from the eu storage host.
        loadConfig(config(",\"checkStorage\":\"OT:" + base + "/checks/eu\""));
        new ServerSelectTask().run();
        assertEquals(base + "/checks/eu/ringtonegz/rest/", AppConfig.restUrl);
    }
}
