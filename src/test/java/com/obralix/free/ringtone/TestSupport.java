/*
 * Runs a local catalog server on a temporary copy of stubs/data, started once per process on first
 * use, and seeds the app's settings with its URLs. base() is the single start point: data(),
 * server(), storage() and seed() all go through it, so none of them sees a null field. countTasks
 * routes every AsyncTask through a counter, which idle() reads while it runs the main looper to
 * wait for the real background threads. The rest finds started screens and gives Robolectric's
 * MediaPlayer the length of each served mp3.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.CatalogServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: the replacement server on a copy of stubs/data, the settings
 * a finished config load leaves, and waiting for the app's background tasks.
 */
public final class TestSupport {
    /**
     * These fields are static, so the server and its copied data stay for the whole JVM and are
     * shared by every test class.
     */
    private static CatalogServer server;
    private static String base;
    private static File data;
    /**
     * Raised before a task is handed to an executor and lowered when the task ends.
     */
    private static final AtomicInteger runningTasks = new AtomicInteger();

    private TestSupport() {
    }

    /** The server's base URL, e.g. "http://127.0.0.2:40123"; started on first use. */
    public static synchronized String base() {
        if (server == null) {
            try {
                // The copy lets tests rewrite or delete files without touching stubs/data itself.
                data = Files.createTempDirectory("catalog").toFile();
                copy(new File("stubs/data").toPath(), data.toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server = new CatalogServer(data);
            base = server.start();
        }
        return base;
    }

    /** The server's data folder (a copy of stubs/data that a test may change). */
    public static File data() {
        base();
        return data;
    }

    public static CatalogServer server() {
        base();
        return server;
    }

    /** Storage root of the ringtone files, as AppConfig builds it from "setting_storage". */
    public static String storage() {
        return base() + "/storage/ringstorage/";
    }

    /** Writes the settings ServerConfigSaver would have left, pointing at the server. */
    static void seed(Context context) {
        // commit writes at once, so the values are there when MainApplication.onCreate runs right
        // after.
        context.getSharedPreferences("newringtonefree_dev11_pref", Context.MODE_PRIVATE).edit()
                .putString("setting_server", base() + "/api/")
                .putString("notify_domain", base() + "/ntf/")
                .putString("setting_storage", base() + "/storage")
                .putString("setting_country", "US")
                .putBoolean("getfulldata", true)
                .commit();
        UrlLoader.clearCache();
        // data is set by now, because the base() calls in the chain above started the server;
        // listFiles gives null for a missing folder, which is read as no files.
        File[] files = new File(data, "storage/ringstorage").listFiles();
        for (File mp3 : files == null ? new File[0] : files) {
            // Each file is registered under the URL the app plays it from, for example storage() +
            // "calm-bells.mp3".
            registerMedia(storage() + mp3.getName(), mp3);
        }
    }

    /**
     * Counts the app's AsyncTasks, which still run on the executor they asked for (execute(): the
     * serial one), so that {@link #idle()} knows when they have ended (a pool's active count misses
     * a task handed to a thread not yet running).
     */
    static void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // A task counts as serial when AsyncTask.execute is on the calling stack; any other
            // call goes to the thread pool.
            boolean serial = StackWalker.getInstance().walk(frames -> frames.anyMatch(frame ->
                    frame.getClassName().equals(AsyncTask.class.getName()) && frame.getMethodName().equals("execute")));
            // Counted before the hand-off, so idle() cannot see zero between queueing and start.
            runningTasks.incrementAndGet();
            (serial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR).execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still counts down and idle() does not wait
                    // out the timeout.
                    runningTasks.decrementAndGet();
                }
            });
        });
    }

    /**
     * Waits until the app's AsyncTasks have ended and the main looper has run what they posted;
     * returns the server's request count.
     */
    public static int idle() {
        // Idling the looper can start new tasks from what finished ones posted, so the loop
        // repeats until none are running after an idle.
        do {
            waitFor("background tasks", () -> runningTasks.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (runningTasks.get() > 0);
        // The request count lets callers slice out only the requests made between two calls.
        return server().requests().size();
    }

    /** Tells Robolectric's MediaPlayer what the mp3 at this source holds, as a decoder would. */
    public static void registerMedia(String source, File mp3) {
        // Gives the duration in ms and no preparation delay; the source must match the string the
        // app passes to its MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                new ShadowMediaPlayer.MediaInfo(durationMillis(mp3), 0));
    }

    /** Length of a constant-bit-rate MPEG audio layer III file, from its first frame header. */
    static int durationMillis(File mp3) {
        try (RandomAccessFile in = new RandomAccessFile(mp3, "r")) {
            // Reads the whole file; its length also sets the duration.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            for (int i = 0; i + 2 < bytes.length; i++) {
                // This is the MPEG frame sync: all bits of the first byte and the top three bits
                // of the next one are set.
                if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xE0) == 0xE0) {
                    // Both version bits set mark MPEG-1; anything else uses the second table.
                    boolean mpeg1 = (bytes[i + 1] & 0x18) == 0x18;
                    // The bitrate index is the high nibble of the third header byte; index 0 gives
                    // 0, and the search moves on.
                    int kbps = (mpeg1 ? v1 : v2)[(bytes[i + 2] >> 4) & 0x0F];
                    if (kbps > 0) {
                        // Bits from the header to the end, divided by kilobits per second, give
                        // milliseconds: 16000 bytes at 128 kbps is 128000 / 128 = 1000 ms.
                        return (int) ((bytes.length - i) * 8L / kbps);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("not an mp3: " + mp3);
    }

    /** The next screen the app started, of the given class (null when none). */
    public static Intent started(Class<?> screen) {
        Intent intent;
        // Drains the queue: every Intent read before the match is gone afterwards, including those
        // without a component, such as system screens started by action.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background tasks are real threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is a fixed 15 seconds; fail then throws AssertionError, which assertResults in
        // SearchTest catches.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper runs on each pass because background results arrive as work posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms pause lets the background threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps waiting until the limit.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk gives the root first, so the target root is created before anything is
            // copied into it.
            for (Path p : (Iterable<Path>) paths::iterator) {
                // relativize gives an empty path for the root, which resolves to the target root
                // itself.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
