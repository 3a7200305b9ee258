// Stand-in for IronSource's BannerListener (obfuscated name as the app calls it), with exactly the
// callback the app's ValidationListener implements: a(error) banner load failed.
package b.d.c.f;

public interface b_2 {
    void a(b.d.c.d.b_2 error);
}
