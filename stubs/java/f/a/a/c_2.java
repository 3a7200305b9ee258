// Stand-in for the in-house store launcher (obfuscated name as the app calls it).
// a(context, target) opens a URL ("http...") in a viewer, or else the store page of the package
// named by target ("market://details?id=" + target). a(activator) hands back the exit activator,
// which b() then starts.
package f.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import f.a.a.a.b_2;

public class c_2 {
    public static void a(Context context, String target) {
        String url = target.startsWith("http") ? target : "market://details?id=" + target;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static b_2 a(b_2 activator) {
        return activator;
    }
}
