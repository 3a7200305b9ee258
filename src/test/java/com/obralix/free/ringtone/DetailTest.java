/*
 * Exercises DetailActivity end to end against the test server and two in-memory Table providers
 * that record what the app writes under the media and contacts authorities. Each test starts from
 * setUp's cleared caches, released player and granted permissions. It opens the detail screen
 * either by tapping a list row or from a Gson-serialized Ringtone, clicks its icons and follows
 * the dialog activities it starts by building them from the started intents. Assertions read the
 * provider rows, RingtoneManager defaults, the server's request log and the latest toast.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obralix.free.ringtone.model.Ringtone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Ringtone detail, download, set as ringtone/notification/alarm/contact, unlock and ads. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * RECEIVE_BOOT_COMPLETED is granted and denied together with the two storage permissions, so
     * denying STORAGE removes all three.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECEIVE_BOOT_COMPLETED};
    private static final String[] CONTACTS = {READ_CONTACTS, WRITE_CONTACTS};
    private Application app;
    private Table media;
    private Table contacts;
    /**
     * Controller of the screen last built by open(Intent), kept so a test can pause and resume
     * that same screen.
     */
    private org.robolectric.android.controller.ActivityController<DetailActivity> shown;

    /** In-memory stand-in for the phone's MediaStore and contacts providers (Robolectric has none). */
    public static class Table extends ContentProvider {
        final Map<Uri, ContentValues> rows = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is one more than the number of rows held, so on an empty table the
            // first insert returns the uri with /1 appended.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            // The values are copied, so later changes the caller makes to its ContentValues do not
            // reach the stored row.
            rows.put(row, new ContentValues(values));
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // An update on a uri with no row creates it. This is how a contact's custom ringtone
            // lands in contacts.rows keyed by the contact uri. It always reports one row changed.
            rows.computeIfAbsent(uri, u -> new ContentValues()).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Removes every row whose DATA column equals the first selection argument, ignoring
            // the uri and where clause; args must hold at least one element.
            return rows.values().removeIf(v -> args[0].equals(v.getAsString(MediaStore.MediaColumns.DATA))) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Every query the app runs here gets null back.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static state from earlier tests is cleared, because caches, the ringtone counter and the
        // single player instance outlive each test.
        UrlLoader.clearCache();
        RingtoneHelper.resetCaches();
        RingtoneHelper.resetRingtoneCounter();
        RingtonePlayer.getInstance().release();
        // Registering under the "media" authority routes the app's MediaStore inserts and deletes
        // to this table; the second instance takes ContactsContract.AUTHORITY.
        media = Robolectric.buildContentProvider(Table.class).create("media").get();
        contacts = Robolectric.buildContentProvider(Table.class).create(ContactsContract.AUTHORITY).get();
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(CONTACTS);
    }

    /** The system's "modify system settings" switch for the app (an app-op). */
    private void writeSettings(boolean allowed) {
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(),
                allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    private Ringtone served(String id) {
        // The Ringtone is looked up in the top list RingtoneRepository returns, so it carries the
        // fields the server gives it; an id that is not listed fails the test at once.
        for (Ringtone ringtone : RingtoneRepository.getTopRingtones()) {
            if (id.equals(ringtone.getId())) {
                return ringtone;
            }
        }
        throw new AssertionError("server lists no ringtone " + id);
    }

    /** Taps the detail button of a row of the "New" list, and opens the screen it started. */
    private DetailActivity fromList(int row) {
        Intent newList = new Intent(app, MainActivity.class).putExtra("fragmentId", "NewRingtoneScreen");
        // The list screen is built with fragmentId NewRingtoneScreen, so row indexes follow that
        // list's order.
        android.support.v7.widget.RecyclerView list = Robolectric.buildActivity(MainActivity.class, newList)
                .setup().get().findViewById(R.id.listview_ringtone);
        // Rows arrive asynchronously; waiting until the child count exceeds row keeps
        // getChildAt(row) from returning null.
        TestSupport.waitFor("list rows", () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(R.id.btn_click_detail).performClick();
        // The click only records a started intent, so the activity it names has to be built from
        // it here.
        return open(waitStarted(DetailActivity.class));
    }

    /** DetailActivity with the extras a list row gives it (BaseListFragment.openDetail). */
    private DetailActivity open(Ringtone ringtone) {
        // Serializes the whole Ringtone under KeyRingtone, as a list row does, with isPlay false.
        return open(new Intent(app, DetailActivity.class)
                .putExtra("KeyRingtone", new Gson().toJson(ringtone)).putExtra("isPlay", false));
    }

    private DetailActivity open(Intent intent) {
        shown = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Runs the main-looper work posted during setup before the activity is returned.
        idle();
        return shown.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitStarted(Class<?> screen) {
        // A one-element array lets the lambda hand back the intent it found, because a captured
        // local must be effectively final.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(screen.getSimpleName(), () -> (found[0] = TestSupport.started(screen)) != null);
        return found[0];
    }

    /** The next screen the activity started for a result with this action (null when none). */
    private static Intent forResult(Activity activity, String action) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Each call takes the next intent off the started-for-result queue, and intents with other
        // actions are dropped. A later call therefore sees only intents started after this one.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    /** Builds the started dialog screen and taps one of its buttons. */
    private <T extends Activity> T tap(Class<T> screen, Intent intent, int button) {
        // Building the dialog from the app's own intent gives it the same extras; idle then runs
        // whatever the click posted.
        T dialog = Robolectric.buildActivity(screen, intent).setup().get();
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    /** Taps a set icon and confirms DialogConfirmSetting. */
    private void setAs(DetailActivity detail, int icon) {
        detail.findViewById(icon).performClick();
        // Waits for the confirm dialog's intent, builds the dialog from it and taps Yes.
        tap(DialogConfirmSetting.class, waitStarted(DialogConfirmSetting.class), R.id.btn_yes);
    }

    private File mediaFile(Uri uri) {
        // Resolves a media uri to the path stored in its DATA column; a uri with no row makes
        // getAsString run on null and throw.
        return new File(media.rows.get(uri).getAsString(MediaStore.MediaColumns.DATA));
    }

    private static long fetches(String mp3) {
        // Counts logged server requests ending in /name; comparing counts taken before and after
        // an action shows whether the file was fetched.
        return TestSupport.server().requests().stream().filter(r -> r.endsWith("/" + mp3)).count();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void detailShowsNameAndPlayPauseDrivesIconSeekBarAndTimes() throws Exception {
        DetailActivity detail = fromList(0);
        // Row 0 of the New list is the Calm Bells ringtone.
        assertEquals("Calm Bells", ((TextView) detail.findViewById(R.id.text_name)).getText().toString());

        detail.findViewById(R.id.icon_playing_status).performClick();
        ListsTest.playing();
        // Advances the main looper 700 ms of simulated playback between the two player checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListsTest.playerIdle();
        assertEquals(View.VISIBLE, detail.seekBar.getVisibility());
        assertEquals(R.drawable.icon_playing_big, shadowOf(detail.statusIcon.getDrawable()).getCreatedFromResId());
        int duration = TestSupport.durationMillis(new File(TestSupport.data(), "storage/ringstorage/calm-bells.mp3"));
        // The label shows minutes and seconds with no zero padding: a 2160 ms file gives
        // 2160/60000 = 0 and 2160/1000 % 60 = 2, shown as "0:2".
        assertEquals((duration / 60000) + ":" + (duration / 1000 % 60), detail.maxTimeText.getText().toString());
        // 0.7 s played of 2.16 s: the screen shows the time one second ahead, "0:1" (not its "0:0").
        assertEquals("0:1", detail.currentTimeText.getText().toString());
        assertTrue(detail.seekBar.getProgress() > 0);

        // The player thread pauses first, as on a phone, before the screen handles the news.
        detail.findViewById(R.id.icon_playing_status).performClick();
        ListsTest.playerIdle();
        assertFalse(RingtonePlayer.getInstance().isPlaying());
        assertEquals(R.drawable.icon_pause_big, shadowOf(detail.statusIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadSavesTheServerFileAndListsItInMyDownloads() throws Exception {
        DetailActivity detail = fromList(0);
        // Taken before the click, so the check for one more fetch later proves exactly one request
        // for the file.
        long fetched = fetches("calm-bells.mp3");
        detail.findViewById(R.id.icon_set_download).performClick();
        // The success dialog starting marks the end of the download, so the stored data can be
        // checked from here on.
        Intent success = waitStarted(DialogDownloadSuccess.class);

        // The first downloaded ringtone is the one just saved; it keeps server id 101 and is
        // flagged offline.
        Ringtone stored = RingtoneHelper.getDownloadedRingtones().get(0);
        File file = new File(stored.getFile());
        assertEquals("101", stored.getId());
        assertFalse(stored.isOnline());
        assertEquals("Download", file.getParentFile().getName());
        // Byte-for-byte equality with the file the server serves from the test data folder.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(TestSupport.data(), "storage/ringstorage/calm-bells.mp3").toPath()),
                java.nio.file.Files.readAllBytes(file.toPath()));
        // The media table's first row must point at the saved file, which shows the download was
        // registered with the media provider.
        ContentValues row = media.rows.values().iterator().next();
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(fetched + 1, fetches("calm-bells.mp3"));

        // "Yes" on the success dialog leaves the screen; the list screen behind it opens My downloads.
        tap(DialogDownloadSuccess.class, success, R.id.btn_yes);
        // The detail screen finishes before the list screen behind it opens My downloads; the 700
        // ms advance runs the main-looper work that comes after.
        TestSupport.waitFor("detail finished", detail::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent downloads = waitStarted(MainActivity.class);
        // fragmentId MyDownloadScreen selects the downloads list in MainActivity.
        assertEquals("MyDownloadScreen", downloads.getStringExtra("fragmentId"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, downloads).setup().get();
        android.support.v7.widget.RecyclerView rows = main.findViewById(R.id.listview_ringtone);
        TestSupport.waitFor("My downloads row", () -> rows.getChildCount() > 0);
        assertEquals("Calm Bells", ((TextView) rows.getChildAt(0).findViewById(R.id.ringtone_list_name)).getText().toString());
    }

    @Test
    public void failedFetchShowsErrorAndStoresNothingAndDontAskAgainShowsMessageInstead() {
        // A row the server lists but whose file its storage lacks.
        DetailActivity lost = open(Ringtone.newRingtone("999", "Lost Tone", "lost-tone.mp3"));
        lost.findViewById(R.id.icon_set_download).performClick();
        // The latest toast is polled until the download error string appears.
        TestSupport.waitFor("error", () -> app.getString(R.string.download_error).equals(toast()));
        // A failed fetch stores no downloaded ringtone, adds no media row, starts no success
        // dialog and leaves the screen open.
        assertTrue(RingtoneHelper.getDownloadedRingtones().isEmpty());
        assertTrue(media.rows.isEmpty());
        assertNull(TestSupport.started(DialogDownloadSuccess.class));
        assertFalse(lost.isFinishing());

        // "Don't show again" on the success dialog: the next download only shows the message.
        DetailActivity detail = open(served("102"));
        detail.findViewById(R.id.icon_set_download).performClick();
        DialogDownloadSuccess dialog = Robolectric.buildActivity(DialogDownloadSuccess.class,
                waitStarted(DialogDownloadSuccess.class)).setup().get();
        // The don't-show text is tapped before No, and isRepeatAskViewDownloaded must read false
        // afterwards.
        dialog.findViewById(R.id.txt_dont_show_popup).performClick();
        dialog.findViewById(R.id.btn_no).performClick();
        idle();
        assertFalse(SettingsStore.getInstance().isRepeatAskViewDownloaded());
        DetailActivity next = open(served("103"));
        next.findViewById(R.id.icon_set_download).performClick();
        // With the dialog turned off, the download success string appears as a toast and the
        // screen then finishes itself.
        TestSupport.waitFor("message", () -> app.getString(R.string.download_success).equals(toast()));
        assertNull(TestSupport.started(DialogDownloadSuccess.class));
        // Two stored downloads, 102 and 103; the failed 999 added nothing.
        assertEquals(2, RingtoneHelper.getDownloadedRingtones().size());
        TestSupport.waitFor("finished", next::isFinishing);
    }

    @Test
    public void setAsRingtoneNotificationAlarmSetsDefaultsAndPreviewLeadsToFeedback() throws Exception {
        DetailActivity detail = fromList(1);
        // Each row pairs a set icon with the RingtoneManager type it must change and the preview
        // view that shows after Try it; folders, actions and texts use the same index.
        int[][] cases = {
                {R.id.icon_set_call, RingtoneManager.TYPE_RINGTONE, R.id.fake_call},
                {R.id.icon_set_notification, RingtoneManager.TYPE_NOTIFICATION, R.id.container_fake_sms},
                {R.id.icon_set_alarm, RingtoneManager.TYPE_ALARM, R.id.container_fake_alarm}};
        String[] folders = {"Ringtones", "notifications", "alarms"};
        String[] actions = {"SetPhoneRing", "SetSMSRing", "SetAlarmRing"};
        int[][] texts = {
                {R.string.title_popup_set_ringtone_succes, R.string.msg_popup_set_ringtone_succes},
                {R.string.title_popup_set_notifi_succes, R.string.msg_popup_set_notifi_succes},
                {R.string.title_popup_set_alarm_succes, R.string.msg_popup_set_alarm_succes}};
        // All three types are set from the same detail screen, in order, without reopening it.
        for (int i = 0; i < cases.length; i++) {
            setAs(detail, cases[i][0]);
            Intent success = waitStarted(DialogSettingRingtoneSuccess.class);
            assertEquals(actions[i], success.getStringExtra("confirm_setting_success"));
            // The default for the type is a uri into the media table. Its DATA path gives the
            // copied file, whose parent folder and non-empty length are checked.
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, cases[i][1]);
            assertNotNull(set);
            File file = mediaFile(set);
            assertEquals(folders[i], file.getParentFile().getName());
            assertTrue(file.length() > 0);

            // "Try it" shows the preview of that type; tapping the preview opens the feedback dialog.
            DialogSettingRingtoneSuccess shown = tap(DialogSettingRingtoneSuccess.class, success, R.id.btn_yes);
            TextView title = shown.findViewById(R.id.first_title);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(app.getString(texts[i][0]), title.getText().toString());
            assertEquals(app.getString(texts[i][1]), ((TextView) shown.findViewById(R.id.first_message)).getText().toString());
            View preview = detail.findViewById(cases[i][2]);
            assertEquals(View.VISIBLE, preview.getVisibility());
            preview.performClick();
            Intent feedback = TestSupport.started(DialogSettingRingtoneFeedback.class);
            assertEquals(actions[i], feedback.getStringExtra("confirm_setting_success"));
            // Only the last case, the alarm, sends feedback, because the detail screen is expected
            // to finish after it.
            if (i < cases.length - 1) {
                continue;
            }
            // TestSupport.idle returns the server's request count here, so the sublist between the
            // two calls holds exactly the requests the send made.
            int before = TestSupport.idle();
            DialogSettingRingtoneFeedback dialog = tap(DialogSettingRingtoneFeedback.class, feedback, R.id.btn_yes);
            ((EditText) dialog.findViewById(R.id.feedback_input)).setText("Too quiet");
            dialog.findViewById(R.id.btn_yes).performClick();
            int after = TestSupport.idle();
            // Sending feedback must make exactly one request, a GET to /api/.
            assertEquals(Arrays.asList("GET /api/"), TestSupport.server().requests().subList(before, after));
            assertTrue(dialog.isFinishing());
            TestSupport.waitFor("detail finished", detail::isFinishing);
        }
    }

    @Test
    public void setFromMyDownloadsReusesTheDownloadedFile() {
        // Downloads ringtone 103 first, so the ringtone opened next is its local copy.
        open(served("103")).findViewById(R.id.icon_set_download).performClick();
        waitStarted(DialogDownloadSuccess.class);
        Ringtone downloaded = RingtoneHelper.getDownloadedRingtones().get(0);
        // The downloaded file is old-phone.mp3; counting its fetches now lets the end of the test
        // show that setting the alarm fetched nothing.
        long fetched = fetches("old-phone.mp3");

        DetailActivity detail = open(downloaded);
        // A ringtone opened from the downloaded copy hides the download icon.
        assertEquals(View.GONE, detail.findViewById(R.id.icon_set_download).getVisibility());
        setAs(detail, R.id.icon_set_alarm);
        waitStarted(DialogSettingRingtoneSuccess.class);
        // The alarm default resolves to the downloaded file itself rather than a new copy.
        assertEquals(new File(downloaded.getFile()), mediaFile(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM)));
        assertEquals(fetched, fetches("old-phone.mp3"));
    }

    @Test
    public void missingWriteSettingsOrStorageAsksFirstAndDenialShowsMessage() {
        // With the write-settings app-op denied, a set first opens DialogPermissionConfirm; No
        // shows the reject toast and leaves the ringtone default unset.
        writeSettings(false);
        DetailActivity detail = open(served("101"));
        setAs(detail, R.id.icon_set_call);
        tap(DialogPermissionConfirm.class, waitStarted(DialogPermissionConfirm.class), R.id.btn_no);
        assertEquals(app.getString(R.string.permission_reject), toast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Allowing opens the system's write-settings screen; back from it with the grant, the set goes on.
        setAs(detail, R.id.icon_set_call);
        tap(DialogPermissionConfirm.class, waitStarted(DialogPermissionConfirm.class), R.id.btn_yes);
        // Yes starts ACTION_MANAGE_WRITE_SETTINGS for a result. Granting the app-op and pausing
        // then resuming the detail screen mimic the user coming back, after which the pending set
        // completes.
        assertNotNull(forResult(detail, android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS));
        writeSettings(true);
        shown.pause().resume();
        waitStarted(DialogSettingRingtoneSuccess.class);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Storage missing: the same dialog first.
        shadowOf(app).denyPermissions(STORAGE);
        setAs(detail, R.id.icon_set_alarm);
        assertNotNull(waitStarted(DialogPermissionConfirm.class));
        // While permission is pending, the alarm default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void contactRingtoneAsksContactPermissionsThenWritesThePickedContact() {
        // With contacts permissions removed, the contact icon asks through
        // DialogContactPermissionConfirm before any picker starts.
        shadowOf(app).denyPermissions(CONTACTS);
        DetailActivity detail = fromList(0);
        setAs(detail, R.id.icon_set_contact);
        tap(DialogContactPermissionConfirm.class, waitStarted(DialogContactPermissionConfirm.class), R.id.btn_no);
        assertEquals(app.getString(R.string.permission_reject), toast());
        // This call also drains the result queue, so the next forResult sees only intents started
        // after the grant.
        assertNull(forResult(detail, Intent.ACTION_PICK));

        shadowOf(app).grantPermissions(CONTACTS);
        setAs(detail, R.id.icon_set_contact);
        Intent pick = forResult(detail, Intent.ACTION_PICK);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        // Returning contact 7 as the pick result makes the app write its custom ringtone through
        // update on the contacts Table.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("SetContactRing", waitStarted(DialogSettingRingtoneSuccess.class).getStringExtra("confirm_setting_success"));
        // The contact row's CUSTOM_RINGTONE holds a media uri. Its file sits in Ringtones, and the
        // phone-wide ringtone default stays unset.
        Uri set = Uri.parse(contacts.rows.get(contact).getAsString(ContactsContract.Data.CUSTOM_RINGTONE));
        assertEquals("Ringtones", mediaFile(set).getParentFile().getName());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /** Ads on, with the given ad style (settings the server's config would leave). */
    private static void ads(String style) {
        SettingsStore.getInstance().put("supportInter", true);
        SettingsStore.getInstance().put("STYLE_ADS", style);
        SettingsStore.getInstance().reset();
    }

    /** Everything the app started since the last call. */
    private java.util.List<Intent> allStarted() {
        java.util.List<Intent> list = new java.util.ArrayList<>();
        // Takes the app-wide started intents one at a time until the queue returns null, leaving
        // it empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            list.add(intent);
        }
        return list;
    }

    private static String screen(Intent intent) {
        // The class name relative to the package, for example ".DialogUnlockRingtone".
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void pastAdCountALockedRingtoneAsksForTheVideoAndTheFailedLoadUnlocksIt() {
        ads("only_admob");
        // With ad_count set to 1 and the counter incremented twice, the third row, ringtone 103,
        // opens locked.
        SettingsStore.getInstance().put("ad_count", 1);
        RingtoneHelper.incrementRingtoneCounter();
        RingtoneHelper.incrementRingtoneCounter();
        DetailActivity detail = fromList(2);
        // Discards the intents started while the list and detail screens opened, so later lists
        // hold only what a click started.
        allStarted();

        // Declining the video leaves it locked.
        detail.findViewById(R.id.icon_set_alarm).performClick();
        java.util.List<Intent> asked = allStarted();
        assertEquals(1, asked.size());
        tap(DialogUnlockRingtone.class, asked.get(0), R.id.btn_no);
        // Four seconds of simulated time pass with no further screen started after No.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(allStarted().isEmpty());
        assertTrue(RingtoneHelper.getUnlockedRingtones(app).isEmpty());

        // Watching: the stand-in loads nothing, so the load-failure path unlocks it and goes on once.
        detail.findViewById(R.id.icon_set_alarm).performClick();
        asked = allStarted();
        assertEquals(".DialogUnlockRingtone", screen(asked.get(0)));
        tap(DialogUnlockRingtone.class, asked.get(0), R.id.btn_watch_video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        java.util.List<Intent> next = allStarted();
        // After the video path exactly one screen starts, the confirm dialog, and one plain dialog
        // is shown that has a Yes button.
        assertEquals(1, next.size());
        assertEquals(".DialogConfirmSetting", screen(next.get(0)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertTrue(RingtoneHelper.getUnlockedRingtones(app).contains(served("103")));
        tap(DialogConfirmSetting.class, next.get(0), R.id.btn_yes);
        waitStarted(DialogSettingRingtoneSuccess.class);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // Unlocked, it no longer asks.
        open(served("103")).findViewById(R.id.icon_set_call).performClick();
        // A newly opened screen for the unlocked ringtone goes straight to the confirm dialog.
        assertEquals(".DialogConfirmSetting", screen(allStarted().get(0)));
    }

    @Test
    public void leavingGoesThroughTheInterstitialManagerThatShowsNothingAndBannersStayHidden() {
        ads("only_admob");
        DetailActivity detail = open(served("101"));
        // One simulated second gives banner loading time to run, and the ad layout still stays
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_ad).getVisibility());
        detail.onBackPressed();
        idle();
        // With the first ad style, back finishes the screen at once.
        assertTrue(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // No network tried at all: the 3 s timeout lets it finish.
        ads("iron_validate");
        DetailActivity other = open(served("102"));
        other.onBackPressed();
        idle();
        // With iron_validate, back does not finish at once, but it has finished once the
        // four-second advance passes the timeout.
        assertFalse(other.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(other.isFinishing());
    }
}
