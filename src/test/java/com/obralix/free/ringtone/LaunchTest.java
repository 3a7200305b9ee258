/*
 * Robolectric tests drive the launch path. The launcher or a VIEW link starts SplashActivity,
 * whose one-second countdown on the main looper starts StartActivity and finishes the splash;
 * forward() runs that hop and returns the started intent. The home screen is then built from that
 * intent, and an "onSearchKey" extra on it makes the home screen start SearchActivity at once. The
 * application's startup work and config load are checked before the first screen. tearDown idles
 * so loads begun in one test end before the next one starts.
 */
package com.obralix.free.ringtone;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, the splash forwards to the home screen, deep links hand over a keyword. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The home screen's background loads end before the next test starts. */
    @After
    public void tearDown() {
        // Idles here so a load left running cannot complete during the next test and change what
        // that test reads.
        TestSupport.idle();
    }

    /** Runs the splash from this intent through its one-second countdown; returns what it started. */
    static Intent forward(Intent splashIntent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // peek leaves the started-activity queue untouched. A non-null value here means the splash
        // forwarded without waiting for its countdown.
        assertNull("nothing before the countdown ends", shadowOf(splash).peekNextStartedActivity());
        // Advances the main looper's clock by exactly one second and runs every task due in that
        // span, which includes the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent from the queue, so each call of forward sees
        // only what its own splash started.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * The same action and category as a home-screen launch, aimed straight at SplashActivity.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void splashForwardsToHomeWithTabsAndDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        // MainApplication.onCreate: the channel, and the config load from the seeded settings.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must already exist after the application starts, before any activity has
        // run.
        assertNotNull(nm.getNotificationChannel("newring2018_notify_channel"));
        // Lets the config load finish before its values are read.
        TestSupport.idle();
        assertEquals(TestSupport.base() + "/api/", RingtoneHelper.commonInfo.getServer());
        assertEquals(TestSupport.base() + "/api/", AppConfig.getInstance().getDomain());
        // Only the country suffix is asserted here, not the language part.
        assertTrue(AppConfig.getInstance().getLangCountry().endsWith("_US"));

        // A launcher start carries no link, so no keyword is passed on.
        Intent started = forward(launcher());
        assertFalse(started.hasExtra("onSearchKey"));
        StartActivity home = Robolectric.buildActivity(StartActivity.class, started).setup().get();
        // Each tab is a pair of views, btn_* and button_*; both must be shown and must have a
        // click listener.
        int[] tabs = {R.id.btn_popular, R.id.button_popular, R.id.btn_new, R.id.button_new,
                R.id.btn_topdownload_world, R.id.button_topdown_world, R.id.btn_download, R.id.button_download};
        for (int id : tabs) {
            assertTrue(home.findViewById(id).isShown());
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        assertEquals("Popular", ((TextView) home.findViewById(R.id.btn_popular)).getText().toString());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.my_download, R.id.request_ringtone, R.id.reset_ringtone, R.id.vote_app,
                R.id.privacy_policy, R.id.contact_email};
        for (int id : items) {
            assertTrue(menu.findItem(id).isVisible());
        }
        assertEquals("Email:support@example.com", menu.findItem(R.id.contact_email).getTitle().toString());
        // Without the extra, building the home screen starts no other activity.
        assertNull("no search without a keyword", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void deepLinkKeywordReachesSearch() {
        // Each pair is a link and the keyword the splash must pass on. A search link loses its
        // .html suffix and its dashes and underscores become single spaces, so
        // happy_birthday--remix.html gives "happy birthday remix". The two fixed paths map to
        // fixed words.
        String[][] cases = {
                {"https://ringtones.example/tim-kiem/happy_birthday--remix.html", "happy birthday remix"},
                {"https://ringtones.example/top-news", "topnew"},
                {"https://ringtones.example/top-downloads", "topdown"},
        };
        // After the loop, started holds the last case's intent, the top-downloads one, which the
        // home screen below is built from.
        Intent started = null;
        for (String[] c : cases) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(c[0]))
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            started = forward(link);
            assertEquals(c[0], c[1], started.getStringExtra("onSearchKey"));
        }
        // Building the home screen from that intent starts SearchActivity with the same keyword.
        StartActivity home = Robolectric.buildActivity(StartActivity.class, started).setup().get();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("topdown", search.getStringExtra("onSearchKey"));
        // An unknown path gives no keyword; a notification's "onSearchKey" extra wins over the link.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ringtones.example/about"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // forward still checks that the splash reaches StartActivity, even when the link yields no
        // keyword.
        assertFalse(forward(other).hasExtra("onSearchKey"));
        Intent both = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ringtones.example/top-news"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("onSearchKey", "bells");
        // The extra put on the incoming intent is kept, although the link alone would give
        // "topnew".
        assertEquals("bells", forward(both).getStringExtra("onSearchKey"));
    }
}
