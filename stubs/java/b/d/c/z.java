// Stand-in for IronSource's IronSourceBannerLayout (obfuscated name as the app calls it): a real
// (empty) FrameLayout the app adds to its ad container; it keeps the banner listener that
// x.b(banner) reports its failure to.
package b.d.c;

import android.app.Activity;
import android.widget.FrameLayout;

public class z extends FrameLayout {
    b.d.c.f.b_2 listener;

    z(Activity activity) {
        super(activity);
    }

    public void setBannerListener(b.d.c.f.b_2 listener) {
        this.listener = listener;
    }
}
