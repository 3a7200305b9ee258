// Stand-in for IronSource's InterstitialListener (obfuscated name as the app calls it), with
// exactly the callbacks the app's AdEventAdapter implements: a(error) load failed, b(error) show
// failed. The stand-in facade only ever calls a(error).
package b.d.c.f;

import b.d.c.d.b_2;

public interface m {
    void a(b_2 error);

    void b(b_2 error);
}
