// Stand-in for the in-house telemetry clock (obfuscated name as the app calls it): a(seconds)
// records the time it is given, b() clears it.
package b.f.a;

public class m {
    private static long seconds;

    public static synchronized void a(long time) {
        seconds = time;
    }

    public static synchronized void b() {
        seconds = 0;
    }
}
