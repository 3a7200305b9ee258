/*
 * NestedScrollView whose touch handling can be switched off. With scrolling disabled it neither
 * intercepts nor handles touch events, so it does not scroll.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyNestedScrollView extends NestedScrollView {
    private boolean scrollingEnabled = true;

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyNestedScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When scrolling is disabled, false is returned before super runs, so the touch event
        // stays with the child views.
        return scrollingEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return scrollingEnabled && super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The new value applies from the next touch event onward.
     */
    public void setScrollingEnabled(boolean z) {
        scrollingEnabled = z;
    }
}
