// Stand-in for IronSource's IronSource facade (obfuscated name as the app calls it). Never fills:
// b() loadInterstitial reports a load failure to the interstitial listener, and b(banner)
// loadBanner a banner load failure to the banner's listener, both on the main looper; a()
// isInterstitialReady is false; c() showInterstitial does nothing. init, onPause/onResume,
// validate and destroyBanner have nothing to do.
package b.d.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class x {
    // Stand-in for IronSource.AD_UNIT: the ad units the app initializes.
    public enum a_2 {
        INTERSTITIAL,
        BANNER
    }

    private static b.d.c.f.m interstitialListener;

    // init
    public static void a(Activity activity, String appKey, a_2... adUnits) {
    }

    // onPause
    public static void a(Activity activity) {
    }

    // onResume
    public static void b(Activity activity) {
    }

    // createBanner
    public static z a(Activity activity, p size) {
        // The size is ignored here, while IronSource's createBanner sizes the layout by it.
        return new z(activity);
    }

    // destroyBanner
    public static void a(z banner) {
        // Only the listener is dropped, so a failure that was already posted is not delivered,
        // while IronSource's destroyBanner also tears the layout down.
        banner.listener = null;
    }

    // loadBanner
    public static void b(z banner) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (banner.listener != null) {
                banner.listener.a(new b.d.c.d.b_2(606, "No ads to show (stand-in)"));
            }
        });
    }

    // setInterstitialListener
    public static void a(b.d.c.f.m listener) {
        interstitialListener = listener;
    }

    // isInterstitialReady
    public static boolean a() {
        return false;
    }

    // loadInterstitial
    public static void b() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener != null) {
                interstitialListener.a(new b.d.c.d.b_2(509, "No ads to show (stand-in)"));
            }
        });
    }

    // showInterstitial
    public static void c() {
    }
}
