/*
 * Sends any tap to DetailActivity in a fixed order: toggleRingtonePlayback(false) runs first so
 * the preview stops, then openFeedback opens the dialog.
 */
package com.obralix.free.ringtone;

import android.view.View;

/**
 * Shared by every fake preview view (call, alarm, sms, accept and decline icons): a tap ends the
 * preview of the ringtone just set and opens the feedback dialog.
 */
class FakeViewClickListener implements View.OnClickListener {
    final DetailActivity activity;

    FakeViewClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.toggleRingtonePlayback(false);
        this.activity.openFeedback();
    }
}
