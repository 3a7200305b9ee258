/*
 * Robolectric tests of the search screen: suggestions while typing, queries that list stored local
 * ringtones before the server's rows, the built-in lists behind fixed keywords, paging, the trends
 * shown for an empty query, a keyword handed over in the Intent, and the actions on a result row.
 * Loads run on real background threads, so every result check waits through TestSupport.waitFor
 * instead of reading the list at once. setUp empties the process-wide caches and the player a
 * previous test may have filled. tearDown restores the served index, which some tests rewrite or
 * delete.
 */
package com.obralix.free.ringtone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.obralix.free.ringtone.model.Ringtone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.obralix.free.ringtone.ListsTest.api;
import static com.obralix.free.ringtone.ListsTest.assertRows;
import static com.obralix.free.ringtone.ListsTest.idleFor;
import static com.obralix.free.ringtone.ListsTest.playing;
import static com.obralix.free.ringtone.ListsTest.settle;
import static com.obralix.free.ringtone.ListsTest.waitIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search in SearchActivity + SearchFragment. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set before each test and cleared after, because a system property is global to the JVM and
     * would reach other test classes.
     */
    private static final String VISIBLE = "robolectric.areWindowsMarkedVisible";
    /**
     * JUnit makes a new instance for each test, so this is the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A shown window, as on a phone (the drop-down opens only in a visible, focused window).
        System.setProperty(VISIBLE, "true");
        UrlLoader.clearCache();
        // Static caches and the player singleton outlive the application object, so they are
        // emptied before each test.
        RingtoneHelper.resetCaches();
        RingtonePlayer.getInstance().release();
        // The collections, loaded once per process as at launch.
        RingtoneRepository.getDefaultCollections();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(VISIBLE);
        settle();
        // api() is the served copy that tests rewrite or delete; REPLACE_EXISTING puts the
        // original back whether the copy was changed or removed.
        Files.copy(new File("stubs/data/api/index.json").toPath(), api().toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Cleared after the restore, so nothing cached from the changed file reaches the next
        // test.
        UrlLoader.clearCache();
    }

    /** The intent StartActivity.openSearchActivity builds (no key: the home list's search button). */
    private SearchActivity open(String key) {
        Intent intent = new Intent(app, SearchActivity.class);
        // Without a key no extra is put, and the screen opens on the trends list.
        if (key != null) {
            intent.putExtra("onSearchKey", key);
        }
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        // Gives the window focus after setup; without it the suggestion drop-down would not open,
        // even in a visible window.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static ListView list(SearchActivity search) {
        return search.findViewById(R.id.listsearch_ringtone);
    }

    private static RingAutoCompleteTextView input(SearchActivity search) {
        return search.findViewById(R.id.edt_search);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A missing adapter counts as no rows, so assertResults with no names also passes when no
        // results were ever set; every item must be a Ringtone, or the cast throws.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((Ringtone) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits until the result list holds these ringtones. */
    private static void assertResults(SearchActivity search, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // waitFor throws AssertionError after its 15 second limit; the catch repeats the check
            // with assertEquals, so the failure shows both lists.
            TestSupport.waitFor("results " + want, () -> want.equals(names(list(search))));
        } catch (AssertionError e) {
            assertEquals(want, names(list(search)));
        }
    }

    private static List<String> suggestions(RingAutoCompleteTextView input) {
        List<String> names = new ArrayList<>();
        // Unlike names, this has no null check: the field must already have an adapter.
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            names.add(((Ringtone) input.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void type(SearchActivity search, String text) {
        // Focus comes first so the text changes in a focused field, where the drop-down may open.
        input(search).requestFocus();
        input(search).setText(text);
    }

    private static void store(String key, String... entries) {
        // A HashSet keeps no order, so the order of the results cannot come from the order of the
        // arguments; duplicate entries collapse into one.
        SettingsStore.getInstance().putStringSet(key, new HashSet<>(Arrays.asList(entries)));
        RingtoneHelper.resetCaches();
    }

    @Test
    public void typingShowsSuggestionsAndPickingOneSearches() throws Exception {
        ListsTest.serveAscendingCounts();
        SearchActivity search = open(null);
        RingAutoCompleteTextView input = input(search);
        type(search, "mor");
        // There is no drop-down 50 ms after typing, and 60 ms more shows it, so the filter delay
        // lies between 50 and 110 ms.
        idleFor(50);
        assertFalse("filtering waits for the delay", input.isPopupShowing());
        idleFor(60);
        TestSupport.waitFor("suggestions", input::isPopupShowing);
        assertEquals(Arrays.asList("Old Phone", "Morning Birds", "Calm Bells"), suggestions(input));
        // Index 1 of the suggestions above is "Morning Birds"; completion puts its name in the
        // field and starts the search.
        input.setListSelection(1);
        input.performCompletion();
        assertEquals("Morning Birds", input.getText().toString());
        assertResults(search, "Old Phone", "Morning Birds", "Calm Bells");

        // "#" matches collections; picking one lists its ringtones (by id, highest count first).
        type(search, "#cal");
        // 110 ms is past the delay measured above.
        idleFor(110);
        TestSupport.waitFor("collection suggestion", () -> suggestions(input).equals(Arrays.asList("#Calm Bells")) && input.isPopupShowing());
        input.setListSelection(0);
        input.performCompletion();
        // These are the same three rows as the text search gave, in reverse order, the order the
        // collection gives.
        assertResults(search, "Calm Bells", "Morning Birds", "Old Phone");
    }

    @Test
    public void queryListsLocalMatchesFirstThenServerResults() {
        // Puts two local entries, marked offline, in one stored set and one online entry in the
        // other; each is stored in its toString form.
        store("cached_data_down", Ringtone.newRingtone("201", "Church BELLS", "church.mp3").online(false).setIndex(1).toString(),
                Ringtone.newRingtone("202", "Rain Drops", "rain.mp3").online(false).setIndex(2).toString());
        store("DEFAULT_ONLINE_CACHE_DATA", Ringtone.newRingtone("301", "Bells of Spring", "spring.mp3").setIndex(1000).toString());
        SearchActivity search = open(null);
        // "bElls" matches "Church BELLS" and "Bells of Spring" but not "Rain Drops", so matching
        // ignores case; the two local matches come before the server's three.
        type(search, "bElls");
        search.findViewById(R.id.button_search_top).performClick();
        assertResults(search, "Church BELLS", "Bells of Spring", "Calm Bells", "Morning Birds", "Old Phone");

        // The keyboard's enter key runs the query too.
        type(search, "rain");
        // A key-down alone runs the query; no key-up is sent.
        input(search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertResults(search, "Rain Drops", "Calm Bells", "Morning Birds", "Old Phone");

        // Offline, only the local matches replace the earlier rows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, "spring" still finds the entry from the online cache set, so
        // both stored sets count as local.
        type(search, "spring");
        search.findViewById(R.id.button_search_top).performClick();
        // Only one row is left: the server's three from the earlier query are not kept.
        assertResults(search, "Bells of Spring");
    }

    @Test
    public void topdownAddsBuiltInListOnlyInFullDataMode() {
        SearchActivity search = open(null);
        type(search, "topdown");
        search.findViewById(R.id.button_search_top).performClick();
        // Three built-in rows come before the server's three.
        assertResults(search, "Classic Phone", "Morning Bells", "Soft Piano", "Calm Bells", "Morning Birds", "Old Phone");

        // seed turned full data on; this turns it off for the rest of the test.
        SettingsStore.getInstance().put("getfulldata", false).reset();
        type(search, " topdown ");
        search.findViewById(R.id.button_search_top).performClick();
        // With full data off, the built-in rows are gone and only the server's three remain.
        assertResults(search, "Calm Bells", "Morning Birds", "Old Phone");
    }

    @Test
    public void scrollingToTheEndLoadsNextPageAndNoResultShowsEmptyState() throws Exception {
        StringBuilder page = new StringBuilder("{\"data\":[");
        // Builds twelve entries, ids 501 to 512 named "Tone 1" to "Tone 12", in the {"data":[...]}
        // shape the index uses.
        for (int i = 1; i <= 12; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":\"").append(500 + i).append("\",\"name\":\"Tone ").append(i).append("\"}");
        }
        Files.write(api().toPath(), page.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        settle();
        SearchActivity search = open(null);
        ListView list = list(search);
        type(search, "tone");
        search.findViewById(R.id.button_search_top).performClick();
        TestSupport.waitFor("first page", () -> names(list).size() == 12);
        // Fewer child views than rows means the list does not fit on screen, so reaching the end
        // takes a scroll.
        assertTrue(list.getChildCount() < 12);
        // Selecting the last row, index 11, is the scroll to the end that asks for the next page.
        list.setSelection(11);
        idleFor(100);
        TestSupport.waitFor("second page", () -> names(list).size() == 24);
        // The server gives the same file again, so row 12 is "Tone 1" once more and the list grows
        // to 24.
        assertEquals("Tone 1", names(list).get(12));
        assertTrue("the list keeps its place", list.getFirstVisiblePosition() > 0);

        // With the index gone the server has nothing for the query; the toast and the empty list
        // make up the empty state.
        assertTrue(api().delete());
        settle();
        type(search, "nothing");
        search.findViewById(R.id.button_search_top).performClick();
        TestSupport.waitFor("empty state", () -> "No ringtones found.".equals(ShadowToast.getTextOfLatestToast()));
        assertResults(search);
    }

    @Test
    public void emptyQueryShowsTrendsAndTappingOneSearchesIt() {
        SearchActivity search = open(null);
        ListView list = list(search);
        // Row 0 is the header, rows 1 to 3 are the fixed lists and rows 4 and 5 are the trends, so
        // child 4 is "piano".
        assertRows(list, "Search trends", "#New ringtones", "#Top downloads", "#Top downloads worldwide", "piano", "guitar");
        list.getChildAt(4).findViewById(R.id.list_ringtone_layout).performClick();
        assertEquals("piano", input(search).getText().toString());
        // These three server rows come back for "piano", "bells" and "downworldwide" alike.
        assertResults(search, "Calm Bells", "Morning Birds", "Old Phone");

        // A tap on the top bar clears the query and brings the trends back, as back does.
        search.findViewById(R.id.layout_topbar).performClick();
        // The top bar tap empties the field before the trends are checked again.
        assertEquals("", input(search).getText().toString());
        assertRows(list, "Search trends", "#New ringtones", "#Top downloads", "#Top downloads worldwide", "piano", "guitar");
        list.getChildAt(4).findViewById(R.id.list_ringtone_layout).performClick();
        assertResults(search, "Calm Bells", "Morning Birds", "Old Phone");

        // Back with a query clears it and brings the trends back; the fixed rows search their list.
        search.onBackPressed();
        assertEquals("", input(search).getText().toString());
        assertRows(list, "Search trends", "#New ringtones", "#Top downloads", "#Top downloads worldwide", "piano", "guitar");
        // Child 1 is "#New ringtones"; its query is "#newringtone", which lists the three built-in
        // new rows ahead of the server's.
        list.getChildAt(1).findViewById(R.id.list_ringtone_layout).performClick();
        assertEquals("#newringtone", input(search).getText().toString());
        assertResults(search, "Summer Guitar", "Digital Beep", "Ocean Waves", "Calm Bells", "Morning Birds", "Old Phone");
    }

    @Test
    public void handedOverKeywordIsSearched() throws Exception {
        SearchActivity world = open("downworldwide");
        assertEquals("downworldwide", input(world).getText().toString());
        assertResults(world, "Calm Bells", "Morning Birds", "Old Phone");

        // Nothing from the server: full data brings the built-in new list.
        assertTrue(api().delete());
        settle();
        SearchActivity fallback = open("downworldwide");
        // Waits on the size only; the set comparison below then ignores the order of the fallback
        // rows.
        TestSupport.waitFor("fallback", () -> names(list(fallback)).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Summer Guitar", "Digital Beep", "Ocean Waves")), new HashSet<>(names(list(fallback))));
    }

    @Test
    public void rowPlaysPreviewOrOpensDetailAndAddRequestOpensForm() {
        SearchActivity search = open("bells");
        ListView list = list(search);
        assertResults(search, "Calm Bells", "Morning Birds", "Old Phone");
        list.getChildAt(0).findViewById(R.id.icon_list_ringtone_status).performClick();
        // The preview plays from the storage URL that seed registered with the shadow MediaPlayer.
        assertEquals(DataSource.toDataSource(TestSupport.storage() + "calm-bells.mp3"), playing());
        waitIcon(list.getChildAt(0), R.drawable.icon_playing);

        // Child 1 is "Morning Birds"; its image opens the detail screen.
        list.getChildAt(1).findViewById(R.id.btn_click_img).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The ringtone travels as Gson JSON in "KeyRingtone" and is read back the same way here.
        assertEquals("Morning Birds", new com.google.gson.Gson().fromJson(detail.getStringExtra("KeyRingtone"), Ringtone.class).getName());
        // The default passed is true, so a missing "isPlay" extra fails this check just as a true
        // one would.
        assertFalse(detail.getBooleanExtra("isPlay", true));

        search.findViewById(R.id.icon_add_request).performClick();
        assertEquals(RequestRingtoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
