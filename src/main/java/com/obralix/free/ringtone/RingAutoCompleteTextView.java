/*
 * Auto-complete field that debounces filtering. Each filter request shows the optional loading
 * indicator and is posted to a handler after a delay, replacing any request still pending, and the
 * indicator is hidden when filtering completes. Key presses are also reported, together with the
 * current text, to an optional listener.
 */
package com.obralix.free.ringtone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    @SuppressLint("HandlerLeak")
    private final Handler handler = new FilterHandler(this);
    /**
     * Delay in milliseconds between the last filter request and the actual filtering.
     */
    private int autoCompleteDelay = 100;
    private ProgressBar loadingIndicator;
    private ResultCallback<KeyEvent> eventListener = null;

    public RingAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDropDownBackgroundResource(R.color.backgroundDefault);
    }

    // Runs the deferred filtering once the handler's delay has passed.
    void performFilteringNow(CharSequence charSequence, int keycode) {
        super.performFiltering(charSequence, keycode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (this.loadingIndicator != null) {
            this.loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (eventListener != null) {
            // The text is read before the default key handling runs, so it does not yet include
            // this key's effect.
            eventListener.onResult(new NamedValue<>(getText().toString(), event));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void performFiltering(CharSequence charSequence, int keycode) {
        if (this.loadingIndicator != null) {
            this.loadingIndicator.setVisibility(View.VISIBLE);
        }
        // With the default 100 ms delay, typing "a", "ab", "abc" 50 ms apart leaves only the "abc"
        // message, so filtering runs once.
        handler.removeMessages(101220);
        handler.sendMessageDelayed(handler.obtainMessage(101220, keycode, 0, charSequence), autoCompleteDelay);
    }

    public void setAutoCompleteDelay(int delay) {
        this.autoCompleteDelay = delay;
    }

    public void setEventListener(ResultCallback<KeyEvent> listener) {
        this.eventListener = listener;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }
}
