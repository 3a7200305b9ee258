// Stand-in for Google Mobile Ads' banner AdView: a real (empty) FrameLayout so layouts can hold it
// (the inflater uses the (Context, AttributeSet) constructor; ad attributes are ignored). Never
// fills: a(request) loadAd reports failure (a(3), no fill) to the listener on the main looper;
// a() destroy drops the listener; b() pause and c() resume do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private b_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    // loadAd
    public void a(d_2 request) {
        // The request is never read here, so its extras and test devices have no effect, unlike
        // Google's AdView.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(3);
            }
        });
    }

    // destroy
    public void a() {
        listener = null;
    }

    // pause
    public void b() {
    }

    // resume
    public void c() {
    }
}
