// Stand-in for IronSource's IntegrationHelper (obfuscated name as the app calls it):
// a(activity) validateIntegration has no SDK to check, so it does nothing.
package b.d.c.c;

import android.app.Activity;

public class b_2 {
    /**
     * Empty here; IronSource's version logs its integration checks.
     */
    public static void a(Activity activity) {
    }
}
