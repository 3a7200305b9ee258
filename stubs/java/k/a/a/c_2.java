// Stand-in for the store launcher under the obfuscated name the other-version notification code
// calls: a(context, target) opens a URL or a package's store page, as f.a.a.c_2.a does.
package k.a.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context, String target) {
        f.a.a.c_2.a(context, target);
    }
}
