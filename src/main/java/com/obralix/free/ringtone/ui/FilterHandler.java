/*
 * Handles those messages on the main looper: each one hands its text and key code, together with
 * the held view, to RingAutoCompleteTextView.callSuperPerformFiltering.
 */
package com.obralix.free.ringtone.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the filtering that RingAutoCompleteTextView.performFiltering delayed: message 101220 with
 * the keyCode in arg1 and the text in obj.
 */
class FilterHandler extends Handler {
	final RingAutoCompleteTextView view;

	FilterHandler(RingAutoCompleteTextView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message code is ignored.
		if (msg.what == 101220) {
			RingAutoCompleteTextView.callSuperPerformFiltering(view, (CharSequence) msg.obj, msg.arg1);
		}
	}
}
