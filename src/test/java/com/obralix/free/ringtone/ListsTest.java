/*
 * Robolectric tests open MainActivity with a "fragmentId" extra and check three things: the
 * ringtone lists it builds from the stub server, the preview player driven from list rows, and the
 * My downloads screen. The tests share static state: UrlLoader's cache, RingtoneHelper's caches,
 * the RingtonePlayer singleton and NetworkUtil.toastCount. setUp clears that state. tearDown
 * restores the list cap, the telemetry endpoint and the stub api file that a test may rewrite or
 * delete. The player runs on its own looper thread, which the helpers playing(), playerIdle() and
 * playerThreadIdle() advance by hand beside the main looper. assertRows waits for background loads
 * to finish before it compares row texts.
 */
package com.obralix.free.ringtone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obralix.free.ringtone.model.Ringtone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3 and 9: the ringtone lists of MainActivity, preview play in a row, My downloads. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Captured when the test instance is created, so tearDown can put back the cap that
     * listCapAndFullDataFallbacks lowers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final int maxListSize = RingtoneRepository.maxListSize;

    @Before
    public void setUp() {
        // A cached answer from an earlier test would otherwise be shown in place of the server's.
        UrlLoader.clearCache();
        RingtoneHelper.resetCaches();
        // The player is one instance shared by every test; releasing it drops any track an earlier
        // test left loaded.
        RingtonePlayer.getInstance().release();
        NetworkUtil.toastCount = 0;
    }

    @After
    public void tearDown() throws Exception {
        RingtoneRepository.maxListSize = maxListSize;
        // Undoes the endpoint set by the telemetry test.
        PlaybackHelper.getInstance().setEndpoint("");
        // Loads still running finish first. Otherwise one of them could cache an answer read from
        // the rewritten or deleted file after that file is restored.
        settle();
        // Restores the api file from the checked-in stub. This undoes serveAscendingCounts and the
        // delete in listCapAndFullDataFallbacks.
        Files.copy(new File("stubs/data/api/index.json").toPath(), api().toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Clears the cache again so the next test fetches the restored file.
        UrlLoader.clearCache();
    }

    /** Lets background loads finish, so no answer of the data before a change lands in the cache. */
    static void settle() {
        // Idles before clearing. Clearing first would let a load still in flight refill the cache
        // with data from before the change.
        TestSupport.idle();
        UrlLoader.clearCache();
    }

    static File api() {
        // The file the stub server answers from, under TestSupport's data directory.
        return new File(TestSupport.data(), "api/index.json");
    }

    /** The server's ringtone records in another order (lowest count first, the first one's count left empty). */
    static void serveAscendingCounts() throws Exception {
        String json = new String(Files.readAllBytes(api().toPath()), StandardCharsets.UTF_8);
        // Takes the text between the first '[' and the last ']' and splits it on a comma followed
        // by a newline. This relies on the stub holding one record per line, so with three
        // records, rows[0] to rows[2] are those records in file order.
        String[] rows = json.substring(json.indexOf('[') + 1, json.lastIndexOf(']')).trim().split(",\n");
        // Writes the records back as rows[2], rows[1], rows[0], with the count value in the former
        // last record replaced by an empty string.
        Files.write(api().toPath(), ("{\"data\":[" + rows[2].replace("\"count\":\"45\"", "\"count\":\"\"") + "," + rows[1] + "," + rows[0] + "]}").getBytes(StandardCharsets.UTF_8));
        // Settles so the cache keeps nothing read from the old file.
        settle();
    }

    /** The intent StartActivity.openMainActivity / BaseActivity.openDownloadScreen build. */
    private MainActivity open(String fragmentId) {
        // A null fragmentId leaves the extra out entirely, which
        // popularPutsDownloadedRingtonesFirst expects to show the Popular screen.
        Intent intent = new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fragmentId != null) {
            intent.putExtra("fragmentId", fragmentId);
        }
        // setup() takes the activity through create, start and resume, so its lists start loading
        // before the activity is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static List<String> texts(View list, int textId) {
        List<String> names = new ArrayList<>();
        ViewGroup group = (ViewGroup) list;
        // Only children attached at this moment are read, in child order, so a row outside the
        // laid-out area is not listed.
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** Waits until the list shows these rows (ringtone rows by default). */
    static void assertRows(View list, int textId, String... expected) {
        List<String> want = Arrays.asList(expected);
        // The wait is tried first. If it times out, assertEquals compares again, so the failure
        // shows the expected and actual lists instead of only the wait's message.
        try {
            TestSupport.waitFor("rows " + want, () -> want.equals(texts(list, textId)));
        } catch (AssertionError e) {
            assertEquals(want, texts(list, textId));
        }
    }

    static void assertRows(View list, String... expected) {
        assertRows(list, R.id.ringtone_list_name, expected);
    }

    static int icon(View row) {
        // The status icon is identified by the drawable resource it was created from, as recorded
        // by the shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.icon_list_ringtone_status)).getDrawable()).getCreatedFromResId();
    }

    static void waitIcon(View row, int drawable) {
        // Icons change through player callbacks, so the test polls instead of reading the icon
        // once.
        TestSupport.waitFor("icon " + drawable, () -> icon(row) == drawable);
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title_TopBar)).getText().toString();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the player's thread finish what is due (it runs beside the test's main thread). */
    static void playerIdle() {
        // The player's thread runs first, so any callbacks it posts to the main looper are then
        // run by the idle below.
        playerThreadIdle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due on the player's thread alone (the main looper's share waits). */
    private static void playerThreadIdle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The player's looper is found by its thread name, and only while that thread is
            // alive.
            if ("RingtonePlayerThread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The play and fail events PlaybackHelper sent to the endpoint since request number from, as "event id". */
    private static List<String> sent(int from) {
        List<String> events = new ArrayList<>();
        List<String> requests = TestSupport.server().requests();
        // Requests recorded before index from belong to earlier steps or tests and are skipped.
        for (String request : requests.subList(from, requests.size())) {
            // Each recorded request is taken as a method, a space, then the path with its query.
            // For example, "GET /mnt?event=play&id=101" yields "play 101". Load events are
            // dropped, so only play and fail events are left.
            Uri uri = Uri.parse(request.substring(request.indexOf(' ') + 1));
            if ("/mnt".equals(uri.getPath()) && !"load".equals(uri.getQueryParameter("event"))) {
                events.add(uri.getQueryParameter("event") + " " + uri.getQueryParameter("id"));
            }
        }
        return events;
    }

    static DataSource playing() {
        // The player's thread first runs what was posted to it, such as the stop of an earlier track.
        TestSupport.waitFor("playback", () -> {
            playerThreadIdle();
            return RingtonePlayer.getInstance().mediaPlayer.isPlaying();
        });
        // Returns the source set on the shadow player, so callers can compare it with the URL or
        // file they expect.
        return shadowOf(RingtonePlayer.getInstance().mediaPlayer).getDataSource();
    }

    private static String stored(String id, String name, String url, String file, int index) {
        // Builds the stored string form of a downloaded entry: offline, pointing at a local file,
        // with a position index.
        return Ringtone.newRingtone(id, name, url).file(file).online(false).setIndex(index).toString();
    }

    /** A downloaded copy of a storage mp3 in the app's files, known to the media player. */
    private File download(String mp3) throws Exception {
        // Copies the stub storage file into the app's files directory and registers its file URI,
        // so the shadow media player can open that copy.
        File file = new File(app.getFilesDir(), mp3);
        Files.copy(new File(TestSupport.data(), "storage/ringstorage/" + mp3).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        TestSupport.registerMedia(Uri.fromFile(file).toString(), file);
        return file;
    }

    private static void storeSet(String key, String... entries) {
        // Caches are reset after writing so the next read sees the new set instead of a copy
        // loaded earlier.
        SettingsStore.getInstance().putStringSet(key, new HashSet<>(Arrays.asList(entries)));
        RingtoneHelper.resetCaches();
    }

    @Test
    public void newScreenListsServerRingtonesWithCollectionsAndApps() {
        // The stub api file also feeds the collection and more-apps lists, so all three lists show
        // the same three names.
        MainActivity main = open("NewRingtoneScreen");
        assertEquals("New ringtones", title(main));
        assertRows(main.findViewById(R.id.listview_ringtone), "Calm Bells", "Morning Birds", "Old Phone");
        assertRows(main.findViewById(R.id.list_collection), R.id.name_collection, "Calm Bells", "Morning Birds", "Old Phone");
        assertRows(main.findViewById(R.id.list_moreApp), R.id.name_more_app, "Calm Bells", "Morning Birds", "Old Phone");
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_collection).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_moreapps).getVisibility());
    }

    @Test
    public void collectionRowLoadsItsRingtonesAndBackReturnsToCollections() throws Exception {
        // Collections and more apps are loaded once per process (as at launch), before the change.
        RingtoneRepository.getDefaultCollections();
        RingtoneRepository.getMoreApps();
        serveAscendingCounts();
        MainActivity main = open("TopDownloadScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        RecyclerView collections = main.findViewById(R.id.list_collection);
        assertRows(list, "Old Phone", "Morning Birds", "Calm Bells");
        assertRows(collections, R.id.name_collection, "Calm Bells", "Morning Birds", "Old Phone");
        RecyclerView apps = main.findViewById(R.id.list_moreApp);
        assertRows(apps, R.id.name_more_app, "Calm Bells", "Morning Birds", "Old Phone");

        // A more-apps row opens its link (the store page of a bare id).
        apps.getChildAt(2).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=old-phone.mp3", store.getDataString());

        // A collection's ringtones come by its id, highest count first, under its name.
        collections.getChildAt(0).findViewById(R.id.layout_item_collection).performClick();
        assertRows(list, "Calm Bells", "Morning Birds", "Old Phone");
        assertEquals("Calm Bells", title(main));

        // The first back hides the ringtone list and shows the collections again without
        // finishing. Only the second back finishes the activity.
        main.findViewById(R.id.icon_back).performClick();
        TestSupport.waitFor("collections", () -> list.getVisibility() == View.GONE);
        assertEquals("Collections", title(main));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.icon_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void popularPutsDownloadedRingtonesFirst() throws Exception {
        // As the config load stores its default list, and downloads store their copies.
        storeSet("DEFAULT_ONLINE_CACHE_DATA", Ringtone.newRingtone("101", "Calm Bells", "calm-bells.mp3").setIndex(1000).toString(),
                Ringtone.newRingtone("102", "Morning Birds", "morning-birds.mp3").setIndex(1001).toString(),
                Ringtone.newRingtone("103", "Old Phone", "old-phone.mp3").setIndex(1002).toString());
        // Morning Birds has id 102 in both sets but shows once, in the downloads' place. Row 1
        // carries the download icon, and row 2 (Calm Bells, online only) the normal icon.
        storeSet("cached_data_down", stored("201", "Rain Drops", "rain.mp3", download("old-phone.mp3").getPath(), 1),
                stored("102", "Morning Birds", "morning-birds.mp3", download("morning-birds.mp3").getPath(), 2));
        MainActivity main = open(null);
        assertEquals("Popular", title(main));
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Rain Drops", "Morning Birds", "Calm Bells", "Old Phone");
        assertEquals(R.drawable.icon_download_status, icon(list.getChildAt(1)));
        assertEquals(R.drawable.icon_normal, icon(list.getChildAt(2)));
    }

    @Test
    public void listCapAndFullDataFallbacks() throws Exception {
        // With a cap of two, only the first two server rows are shown.
        RingtoneRepository.maxListSize = 2;
        MainActivity top = open("TopDownloadScreen");
        assertEquals("Top downloads", title(top));
        assertRows(top.findViewById(R.id.listview_ringtone), "Calm Bells", "Morning Birds");

        // The server has nothing: full data brings the built-in list, else the list stays empty.
        assertTrue(api().delete());
        settle();
        assertRows(open("NewRingtoneScreen").findViewById(R.id.listview_ringtone), "Summer Guitar", "Digital Beep", "Ocean Waves");
        // With "getfulldata" off, the same failure leaves the list empty.
        SettingsStore.getInstance().put("getfulldata", false).reset();
        RecyclerView empty = open("NewRingtoneScreen").findViewById(R.id.listview_ringtone);
        // The adapter is set only once the load ends, so its count is read after waiting for it.
        TestSupport.waitFor("loaded", () -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void previewFollowsPlayPauseStopAndTrackEnd() {
        MainActivity main = open("NewRingtoneScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells", "Morning Birds", "Old Phone");
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The progress bar belongs to the first row, which lets the test check that it hides when
        // another row starts playing.
        ProgressBar bar = first.findViewById(R.id.progressBarTimeRingDetail);

        first.findViewById(R.id.list_ringtone_layout).performClick();
        assertEquals(DataSource.toDataSource(TestSupport.storage() + "calm-bells.mp3"), playing());
        waitIcon(first, R.drawable.icon_playing);
        idleFor(1100);
        TestSupport.waitFor("progress", () -> bar.getProgress() > 0);
        // Runs the player's thread and the main looper so the position read below is at least as
        // far as the one the bar was drawn from. The bar holds a whole percent: 1100 ms of a 4000
        // ms track gives 1100*100/4000 = 27.
        playerIdle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        int position = RingtonePlayer.getInstance().getCurrentPosition();
        assertTrue(bar.getProgress() <= position * 100 / RingtonePlayer.getInstance().getDuration());

        // A second tap on the playing row pauses it. A tap on its status icon resumes the same
        // track.
        first.findViewById(R.id.list_ringtone_layout).performClick();
        waitIcon(first, R.drawable.icon_pause);
        TestSupport.waitFor("paused", () -> !RingtonePlayer.getInstance().mediaPlayer.isPlaying());
        first.findViewById(R.id.icon_list_ringtone_status).performClick();
        playing();
        waitIcon(first, R.drawable.icon_playing);

        // Another row stops the first and plays its own track.
        playerIdle();
        second.findViewById(R.id.list_ringtone_layout).performClick();
        waitIcon(first, R.drawable.icon_normal);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(DataSource.toDataSource(TestSupport.storage() + "morning-birds.mp3"), playing());
        waitIcon(second, R.drawable.icon_playing);

        // The end of the track resets the row.
        idleFor(RingtonePlayer.getInstance().getDuration() + 700);
        waitIcon(second, R.drawable.icon_normal);
        assertEquals(View.GONE, second.findViewById(R.id.progressBarTimeRingDetail).getVisibility());
    }

    @Test
    public void eachStoppedPreviewIsTrackedOnceAndAnAbandonedLoadDoesNotTimeOut() {
        // Points telemetry at the stub server. from marks where this test's requests begin.
        PlaybackHelper.getInstance().setEndpoint(TestSupport.base() + "/mnt");
        int from = TestSupport.server().requests().size();
        MainActivity main = open("NewRingtoneScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells", "Morning Birds", "Old Phone");

        // The second row is tapped while the first still prepares; the first's 10 s timeout goes with it.
        list.getChildAt(0).findViewById(R.id.list_ringtone_layout).performClick();
        // Running the player's thread starts preparing the first track before the second tap
        // arrives.
        playerThreadIdle();
        list.getChildAt(1).findViewById(R.id.list_ringtone_layout).performClick();
        assertEquals(DataSource.toDataSource(TestSupport.storage() + "morning-birds.mp3"), playing());
        // 13000 ms passes both the second track's end and the 10 s timeout of the abandoned first
        // load. That timeout must send no fail event.
        idleFor(13000); // past its end and past the first's timeout

        // The detail screen's listener joins the list's; its preview, stopped as another screen covers it, counts once.
        list.getChildAt(2).findViewById(R.id.btn_click_detail).performClick();
        ActivityController<DetailActivity> detail =
                Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The detail screen plays the third row's ringtone, and pausing the screen stops it.
        detail.get().findViewById(R.id.icon_playing_status).performClick();
        playing();
        detail.pause();
        // Waits for at least three events, then the exact list check rules out extra or repeated
        // ones: one play per stopped preview, in order.
        TestSupport.waitFor("telemetry", () -> sent(from).size() >= 3);
        assertEquals(Arrays.asList("play 101", "play 102", "play 103"), sent(from));
    }

    @Test
    public void previewNotPreparedIn10sIsRetried() {
        MainActivity main = open("NewRingtoneScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells", "Morning Birds", "Old Phone");
        String source = TestSupport.storage() + "calm-bells.mp3";
        // A preparation delay of -1 keeps the shadow player from completing preparation, so the
        // first attempt never becomes ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(2000, -1));
        list.getChildAt(0).findViewById(R.id.list_ringtone_layout).performClick();
        playerThreadIdle();
        // The storage answers again by the time the retry comes.
        TestSupport.registerMedia(source, new File(TestSupport.data(), "storage/ringstorage/calm-bells.mp3"));
        // Just past the 10 s limit the preview is retried, and this time it plays.
        idleFor(10100);
        assertEquals(DataSource.toDataSource(source), playing());
    }

    @Test
    public void reloadedRowsShowTheirOwnState() throws Exception {
        // The entry with an empty id and URL becomes a header row, shown as "Search trends"
        // instead of its stored name.
        storeSet("DEFAULT_ONLINE_CACHE_DATA", Ringtone.newRingtone("", "Picks", "").setIndex(1000).toString(),
                Ringtone.newRingtone("101", "Calm Bells", "calm-bells.mp3").setIndex(1001).toString(),
                Ringtone.newRingtone("102", "Morning Birds", "morning-birds.mp3").setIndex(1002).toString(),
                Ringtone.newRingtone("103", "Old Phone", "old-phone.mp3").setIndex(1003).toString());
        MainActivity main = open(null);
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Search trends", "Calm Bells", "Morning Birds", "Old Phone");
        // Row 2 is Morning Birds. Its progress bar is visible while it plays.
        list.getChildAt(2).findViewById(R.id.list_ringtone_layout).performClick();
        playing();
        idleFor(700);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.progressBarTimeRingDetail).getVisibility());

        // A finished download reloads Popular (DownloadUpdateListener): the rows move, their views are bound anew.
        storeSet("cached_data_down", stored("201", "Rain Drops", "rain.mp3", download("old-phone.mp3").getPath(), 1));
        ((HomeListFragment) main.getSupportFragmentManager().getFragments().get(0)).refreshRingtones();
        idleFor(100);
        assertRows(list, "Rain Drops", "#New ringtones", "Calm Bells", "Morning Birds", "Old Phone");
        // Rows 0, 2 and 4 are bound to ringtones that are not playing. Row 2's view showed Morning
        // Birds' progress before the reload and must not carry it over.
        for (int i : new int[]{0, 2, 4}) {
            View row = list.getChildAt(i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_click_detail).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.icon_list_ringtone_status).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progressBarTimeRingDetail).getVisibility());
        }
    }

    @Test
    public void previewProgressWithoutPlayHandler() {
        // With "play_handler" off, progress comes by another path. After about 700 ms it must
        // still be under 60 percent.
        SettingsStore.getInstance().put("play_handler", false);
        MainActivity main = open("NewRingtoneScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells", "Morning Birds", "Old Phone");
        ProgressBar bar = list.getChildAt(0).findViewById(R.id.progressBarTimeRingDetail);
        list.getChildAt(0).findViewById(R.id.list_ringtone_layout).performClick();
        playing();
        idleFor(700);
        TestSupport.waitFor("progress", () -> bar.getProgress() > 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue("progress " + bar.getProgress(), bar.getProgress() < 60);
    }

    @Test
    public void pastMaxListenTapOpensDetail() {
        // Setting "max_listen" to the current open counter means the very next play goes past the
        // limit.
        SettingsStore.getInstance().put("supportInter", true).put("max_listen", RingtoneHelper.getOpenCounter()).reset();
        MainActivity main = open("NewRingtoneScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells", "Morning Birds", "Old Phone");
        list.getChildAt(0).findViewById(R.id.list_ringtone_layout).performClick();
        playing();
        waitIcon(list.getChildAt(0), R.drawable.icon_playing);

        // One play more than "max_listen": the next tap pauses and opens the detail screen.
        list.getChildAt(1).findViewById(R.id.list_ringtone_layout).performClick();
        // Instead of playing, the tap starts the detail screen for the tapped row and marks it to
        // play there.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The ringtone travels as Gson JSON in the "KeyRingtone" extra.
        assertEquals("Morning Birds", new com.google.gson.Gson().fromJson(detail.getStringExtra("KeyRingtone"), Ringtone.class).getName());
        assertTrue(detail.getBooleanExtra("isPlay", false));
        waitIcon(list.getChildAt(0), R.drawable.icon_pause);
    }

    @Test
    public void myDownloadsListsStoredRingtonesAndPlaysTheirFiles() throws Exception {
        File bells = download("calm-bells.mp3");
        // The entries are stored with indexes 2 and 1. The list shows them in index order, so Calm
        // Bells comes first.
        storeSet("cached_data_down", stored("102", "Morning Birds", "morning-birds.mp3", download("morning-birds.mp3").getPath(), 2),
                stored("101", "Calm Bells", "calm-bells.mp3", bells.getPath(), 1));
        MainActivity main = open("MyDownloadScreen");
        assertEquals("My downloads", title(main));
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells", "Morning Birds");
        assertEquals(R.drawable.icon_download_status, icon(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.list_ringtone_layout).performClick();
        // A downloaded ringtone plays from its local file URI, not from the storage URL.
        assertEquals(DataSource.toDataSource(Uri.fromFile(bells).toString()), playing());
    }

    @Test
    public void deleteFromDetailRemovesFileAndEntry() throws Exception {
        File bells = download("calm-bells.mp3");
        storeSet("cached_data_down", stored("101", "Calm Bells", "calm-bells.mp3", bells.getPath(), 1));
        // Storage permissions are granted beforehand, so the delete goes straight to the confirm
        // dialog.
        shadowOf(app).grantPermissions(BaseActivity.storagePermissions);
        MainActivity main = open("MyDownloadScreen");
        RecyclerView list = main.findViewById(R.id.listview_ringtone);
        assertRows(list, "Calm Bells");
        list.getChildAt(0).findViewById(R.id.btn_click_detail).performClick();
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.icon_delete).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog removes the file and the entry, shows the toast and finishes the
        // detail screen once the main looper idles.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertFalse(bells.exists());
        assertTrue(SettingsStore.getInstance().getStringSet("cached_data_down").isEmpty());
        assertEquals(app.getString(R.string.delete_msg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The open list hears of it (its row is online again); a new My downloads list is empty.
        waitIcon(list.getChildAt(0), R.drawable.icon_normal);
        assertEquals(0, ((RecyclerView) open("MyDownloadScreen").findViewById(R.id.listview_ringtone)).getAdapter().getItemCount());
    }

    @Test
    public void offlineMainFallsBackToMyDownloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Without downloads the screen stays; the no-internet dialog opens.
        assertEquals("Popular", title(open("PopularScreen")));
        assertEquals(DialogRequireInternet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With one download stored, the same offline start switches to My downloads and lists that
        // ringtone.
        storeSet("cached_data_down", stored("101", "Calm Bells", "calm-bells.mp3", download("calm-bells.mp3").getPath(), 1));
        MainActivity main = open("PopularScreen");
        assertEquals("My downloads", title(main));
        assertRows(main.findViewById(R.id.listview_ringtone), "Calm Bells");
    }
}
