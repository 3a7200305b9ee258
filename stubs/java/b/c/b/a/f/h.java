// Stand-in for Play services' Task (obfuscated name as the app calls it): an already completed
// task. e() isSuccessful gives the outcome it was made with; a(listener) addOnCompleteListener
// calls the listener with this task on the main looper.
package b.c.b.a.f;

import android.os.Handler;
import android.os.Looper;

/**
 * This stub holds only the success flag; it has no result or exception to read.
 */
public class h<T> {
    private final boolean successful;

    public h(boolean successful) {
        this.successful = successful;
    }

    // isSuccessful
    public boolean e() {
        return successful;
    }

    // addOnCompleteListener
    public h<T> a(c_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }
}
