// Stand-in for IronSource's IronSourceError (obfuscated name as the app calls it): the error the
// stand-in facade hands to the listeners when a load fails.
package b.d.c.d;

/**
 * No getters for code or message here, unlike IronSource's.
 */
public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
