// Stand-in for the rating library's store launcher: openStorePage opens the store page of a
// package (or a URL), as f.a.a.c_2.a does.
package rating.store.launcher;

import android.app.Activity;

public class PlayStoreLauncher {
    public static void openStorePage(Activity activity, String packageName) {
        f.a.a.c_2.a(activity, packageName);
    }
}
