/*
 * An autocomplete text field that delays its filtering. Each performFiltering call shows an
 * optional progress bar and replaces any pending delayed message with a new one, and
 * onFilterComplete hides the bar again. callSuperPerformFiltering and superPerformFiltering give
 * package code access to the inherited filtering that the override replaces. Key presses are
 * reported, with the current text, to an optional listener before normal key handling.
 */
package com.obralix.free.ringtone.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import android.support.v7.widget.AppCompatAutoCompleteTextView;

import com.obralix.free.ringtone.ResultCallback;
import com.obralix.free.ringtone.R;
import com.obralix.free.ringtone.NamedValue;

public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	
	/**
	 * Delay in milliseconds; each keystroke within it restarts the wait, so typing several
	 * characters quickly leads to one filtering pass.
	 */
	private int autoCompleteDelay = 100;

	private ResultCallback<KeyEvent> eventListener = null;

	private ProgressBar loadingIndicator;

	// runs the delayed filtering posted by performFiltering
	private final Handler filterHandler = new FilterHandler(this);

	public RingAutoCompleteTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setDropDownBackgroundResource(R.color.backgroundDefault);
	}

	/**
	 * Static entry point that runs the inherited filtering directly, skipping the delay.
	 */
	static void callSuperPerformFiltering(RingAutoCompleteTextView view, CharSequence text, int keyCode) {
		view.superPerformFiltering(text, keyCode);
	}

	@Override
	public void onFilterComplete(int count) {
		if (loadingIndicator != null)
			loadingIndicator.setVisibility(View.GONE);
		super.onFilterComplete(count);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (eventListener != null) {
		// The listener sees the text before this key takes effect, because the superclass handles
		// the key only afterwards.
		NamedValue<KeyEvent> textKeyEvent = new NamedValue<KeyEvent>(getText().toString(), event);
		eventListener.onResult(textKeyEvent);
		}
		return super.onKeyDown(keyCode, event);
		}


	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		if (loadingIndicator != null)
			loadingIndicator.setVisibility(View.VISIBLE);

		// restart the delay; the handler performs the actual filtering once it elapses
		filterHandler.removeMessages(101220);
		filterHandler.sendMessageDelayed(filterHandler.obtainMessage(101220, keyCode, 0, text), autoCompleteDelay);
	}

	public void setAutoCompleteDelay(final int autoCompleteDelay) {
		this.autoCompleteDelay = autoCompleteDelay;
	}

	public void setEventListener(ResultCallback<KeyEvent> keyEventListener) {
		this.eventListener = keyEventListener;
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		this.loadingIndicator = progressBar;
	}

	private void superPerformFiltering(CharSequence text, int keyCode) {
		super.performFiltering(text, keyCode);
	}
}
