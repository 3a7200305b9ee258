// Stand-in for IronSource's ISBannerSize (obfuscated name as the app calls it): a is BANNER.
package b.d.c;

public class p {
    public static final p a = new p();

    private p() {
    }
}
