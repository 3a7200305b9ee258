// Stand-in for the in-house exit activator (obfuscated name as the app calls it). It keeps what
// the app gives it (activity, ad config, click template, preferences, storage); there are no exit
// ads to show, so when started (b()) it only ends the exit: it sends its activity the "CLOSE_WAIT"
// broadcast with showRater true, then finishes the activity, posted on the main looper.
package f.a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static b_2 instance;

    private Activity activity;
    private String adConfig;
    private String template;
    private SharedPreferences preferences;
    private String storage;

    public static synchronized b_2 e() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(Activity activity) {
        this.activity = activity;
    }

    public void a(String adConfig) {
        this.adConfig = adConfig;
    }

    public void b(String template) {
        this.template = template;
    }

    public void a(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void c(String storage) {
        this.storage = storage;
    }

    // Starts the activator.
    public void b() {
        final Activity target = activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                target.sendBroadcast(new Intent("CLOSE_WAIT").putExtra("showRater", true));
                target.finish();
            }
        });
    }
}
