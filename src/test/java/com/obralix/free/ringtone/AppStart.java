/*
 * Drives one cold start under Robolectric and reports the home screen it ends on. The splash
 * activity is built from a launcher intent, and the main looper is advanced one second so its
 * countdown fires. The intent it started is then used to build the home activity. After two more
 * seconds the test polls until the more-apps grid has rows and the AsyncTask pool is idle. It then
 * walks the visible view tree for texts, lists the drawer menu and renders the decor view into a
 * PNG.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run): `mvn -q test -Dtest=AppStart`. The app starts as on a phone
 * (SeededApplication: the replacement server on a copy of stubs/data, the settings pointing at it,
 * then MainApplication), the launcher opens SplashActivity, whose countdown forwards to
 * StartActivity; once the home screen has loaded, its texts are printed and a PNG of it is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The test depends on one second of simulated time being enough for the countdown to start
        // StartActivity; if it is not, getNextStartedActivity returns null and the next build
        // fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent forwarded = shadowOf(splash).getNextStartedActivity();
        StartActivity home = Robolectric.buildActivity(StartActivity.class, forwarded).setup().get();

        // The home screen's two-second timer starts the more-apps load; wait for its background work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GridView grid = home.findViewById(R.id.listMoreApp);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Two conditions must hold together: an adapter with rows, and no active AsyncTask thread.
        // Without the second, background work could still change the screen after the texts are
        // read.
        TestSupport.waitFor("home screen loads", () -> grid.getAdapter() != null
                && grid.getAdapter().getCount() > 0 && pool.getActiveCount() == 0);
        // Runs the main-thread callbacks the finished background work posted, so the views show
        // their results before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = home.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Home screen (" + home.getClass().getSimpleName() + "):\n");
        texts(decor, out);
        out.append("Drawer menu:\n");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            out.append("  ").append(menu.getItem(i).getTitle()).append('\n');
        }

        // The bitmap takes the decor view's laid-out size, which follows the width, height and
        // density in the Config qualifiers; NATIVE graphics mode makes draw write real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build.dir system property picks the output folder, with target, relative to the
        // working directory, as the default; mkdirs creates it when it does not exist.
        File png = new File(System.getProperty("build.dir", "target"), "app-start.png");
        png.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.append("Screen image: ").append(png.getAbsolutePath());
        System.out.println(out);
    }

    /**
     * Depth-first walk that appends each non-empty TextView text in child order. isShown is false
     * when the view or any ancestor is not visible, so a hidden subtree is skipped whole at its
     * root.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
