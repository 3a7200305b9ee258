/*
 * Robolectric tests that reach two screens through the home screen's drawer: the ringtone request
 * form, and the confirmation that puts the default ringtone, notification and alarm sounds back.
 * Each flow starts StartActivity, selects a drawer item, takes the Intent it started from
 * TestSupport.started and builds that screen from it, so the screen gets whatever extras home put
 * in. Request tests run a submit between two TestSupport.idle counts, so they see only the
 * requests it caused. Reset tests write the three defaults, open home, change them, and check
 * which set a reset brings back, with and without the write-settings app-op.
 */
package com.obralix.free.ringtone;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Request a ringtone, reset the default ringtones (both from the home screen's drawer). */
@RunWith(RobolectricTestRunner.class)
public class RequestResetTest {
    /**
     * The order pairs each type with an id: setDefaults(11) gives the ringtone 11, the
     * notification 12 and the alarm 13, and assertDefaults checks the same pairing.
     */
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    private Application app;
    private ActivityController<StartActivity> home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is a static call, so what it clears lives for the whole process and would otherwise
        // carry over from the previous test.
        UrlLoader.clearCache();
        // Write-settings access is not among these; each test sets it through the app-op in
        // writeSettings.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECEIVE_BOOT_COMPLETED);
    }

    private void openHome() {
        home = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
        // Runs what setup posted to the main looper, so the drawer and the first loads are ready
        // before a test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer item and returns the screen it started. */
    private Intent drawer(int item, Class<?> screen) {
        NavigationView nav = home.get().findViewById(R.id.nav_view);
        // Fires the item's selection the way a tap does, without opening the drawer first.
        nav.getMenu().performIdentifierAction(item, 0);
        // Drains the started-activity queue up to the match, so screens started before it are
        // dropped and later reads see only what follows.
        Intent intent = TestSupport.started(screen);
        if (intent == null) {
            throw new AssertionError(screen.getSimpleName() + " not started");
        }
        return intent;
    }

    private static void tap(Class<? extends android.app.Activity> screen, Intent intent, int button) {
        // Builds, sets up and taps the screen in one go; its controller is not kept, so the screen
        // is never paused or destroyed.
        Robolectric.buildActivity(screen, intent).setup().get().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        // Gives null when no toast was shown in this test, which
        // emptyNameOrBadEmailShowsItsErrorAndSendsNothing relies on.
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- Request

    private RequestRingtoneActivity form;

    private void fill(String name, String singer, String mail) {
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_siger)).setText(singer);
        ((EditText) form.findViewById(R.id.edt_mail)).setText(mail);
    }

    /**
     * Finds the submit control by position, as the view right after email_error in the same
     * parent, so reordering that layout breaks every request test.
     */
    private void submit() {
        View emailError = form.findViewById(R.id.email_error);
        ViewGroup parent = (ViewGroup) emailError.getParent();
        parent.getChildAt(parent.indexOfChild(emailError) + 1).performClick();
    }

    private String text(int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void validRequestIsSentToTheServerAndTheFormClears() {
        openHome();
        form = Robolectric.buildActivity(RequestRingtoneActivity.class, drawer(R.id.request_ringtone, RequestRingtoneActivity.class)).setup().get();
        // TestSupport.idle waits out the AsyncTasks and returns the server's request count so far.
        int before = TestSupport.idle(); // the home screen's loads are done
        fill("Spring Song", "The Birds", "fan@example.com");
        submit();
        int after = TestSupport.idle();
        // Compares only the requests between the two counts: with before 3 and after 4, the slice
        // is the one request the submit caused.
        assertEquals(Arrays.asList("GET /api/"), TestSupport.server().requests().subList(before, after));
        assertEquals(app.getString(R.string.msg_after_request), toast());
        assertEquals("", text(R.id.edt_name));
        assertEquals("", text(R.id.edt_siger));
        assertEquals(View.GONE, form.findViewById(R.id.name_error).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.email_error).getVisibility());
    }

    @Test
    public void emptyNameOrBadEmailShowsItsErrorAndSendsNothing() {
        // There is no home screen here, so the baseline holds only what this form's own setup
        // asked for.
        form = Robolectric.buildActivity(RequestRingtoneActivity.class).setup().get();
        int before = TestSupport.idle();
        fill("", "The Birds", "fan@example.com");
        submit();
        assertEquals(View.VISIBLE, form.findViewById(R.id.name_error).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.email_error).getVisibility());

        // The second submit checks both fields again: the name error hides once a name is given,
        // and an address ending in "@example", with no dot after it, is refused.
        fill("Spring Song", "The Birds", "fan@example");
        submit();
        assertEquals(View.GONE, form.findViewById(R.id.name_error).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.email_error).getVisibility());
        // A refused submit keeps what was typed.
        assertEquals("Spring Song", text(R.id.edt_name));

        // The count is the same as before both submits, so neither submit reached the server.
        assertEquals(before, TestSupport.idle());
        assertNull(toast());
    }

    // ---- Reset

    private static Uri sound(int id) {
        return Uri.parse("content://media/internal/audio/media/" + id);
    }

    private void setDefaults(int first) {
        for (int i = 0; i < TYPES.length; i++) {
            RingtoneManager.setActualDefaultRingtoneUri(app, TYPES[i], sound(first + i));
        }
    }

    private void assertDefaults(int first) {
        for (int i = 0; i < TYPES.length; i++) {
            assertEquals(sound(first + i), RingtoneManager.getActualDefaultRingtoneUri(app, TYPES[i]));
        }
    }

    private void writeSettings(boolean allowed) {
        // Changes the write-settings app-op for this app's own uid and package: allowed gives
        // MODE_ALLOWED, denied gives MODE_ERRORED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void resetRestoresTheDefaultsSavedAtFirstOpen() {
        setDefaults(11);
        openHome();
        // Destroying home and opening it again acts as a second launch; a reset later brings back
        // 11, which shows the second open did not overwrite what the first saved.
        home.pause().stop().destroy();
        setDefaults(21);
        openHome(); // a later open keeps the first saved defaults

        tap(DialogConfirmResetRingtone.class, drawer(R.id.reset_ringtone, DialogConfirmResetRingtone.class), R.id.btn_no);
        assertDefaults(21);

        // Each drawer() call selects the item again and reads a new Intent; yes restores 11 to 13.
        tap(DialogConfirmResetRingtone.class, drawer(R.id.reset_ringtone, DialogConfirmResetRingtone.class), R.id.btn_yes);
        assertDefaults(11);
        assertEquals(app.getString(R.string.reset_ringtone_success), toast());
    }

    @Test
    public void withoutWriteSettingsResetAsksFirstAndDenialShowsMessage() {
        setDefaults(11);
        openHome();
        // Home was opened once with 11, so those are the saved defaults; 21 is what the reset
        // should undo.
        setDefaults(21);
        writeSettings(false);

        tap(DialogConfirmResetRingtone.class, drawer(R.id.reset_ringtone, DialogConfirmResetRingtone.class), R.id.btn_yes);
        // drawer() already took the confirmation's Intent off the queue, so the next started
        // screen is the one its yes button opened.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogPermissionConfirm.class.getName(), ask.getComponent().getClassName());
        // No on the explanation gives the denied toast and leaves 21 in place.
        tap(DialogPermissionConfirm.class, ask, R.id.btn_no);
        assertEquals(app.getString(R.string.permission_denied), toast());
        assertDefaults(21);
        // The refusal is told once, not again on each later return to the screen.
        ShadowToast.reset();
        // ShadowToast.reset just above zeroed the count, so only a toast shown on this return
        // would be counted.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Allowed: the system's write-settings screen opens; back from it with the switch on, the reset runs.
        tap(DialogConfirmResetRingtone.class, drawer(R.id.reset_ringtone, DialogConfirmResetRingtone.class), R.id.btn_yes);
        tap(DialogPermissionConfirm.class, shadowOf(app).getNextStartedActivity(), R.id.btn_yes);
        // The system screen is started by action, not by component, so the test checks its action.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        writeSettings(true);
        // The reset runs when home resumes with the op allowed, not when the settings screen is
        // started.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertDefaults(11);
        assertEquals(app.getString(R.string.reset_ringtone_success), toast());
    }
}
