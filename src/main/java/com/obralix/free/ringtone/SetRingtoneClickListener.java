/*
 * Handles a tap on one of the set-as icons. It checks that a ringtone is loaded and, for an online
 * one, that the network is up; then it pauses playback, stores the target and either shows the
 * unlock prompt or applies the target.
 */
package com.obralix.free.ringtone;

import android.view.View;

class SetRingtoneClickListener implements View.OnClickListener {

    final DetailActivity activity;

    SetRingtoneClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked icon's tag picks the target; an untagged view falls back to RINGTONE.
        RingtoneTarget ringtoneTarget = (RingtoneTarget)view.getTag();
        if (ringtoneTarget == null) {
            ringtoneTarget = RingtoneTarget.RINGTONE;
        }
        if (this.activity.ringtone == null) {
            AnalyticsTracker.getInstance().logEvent("SetRingtoneError", 1);
            return;
        }
        // Only online ringtones need the network; a local one goes ahead offline.
        if ((this.activity.ringtone.isOnline()) && (!NetworkUtil.isNetworkAvailable(this.activity.getApplicationContext()))) {
            this.activity.showMessage(R.string.internet_disconnected);
            return;
        }
        if (RingtonePlayer.getInstance().isPlaying()) {
            RingtonePlayer.getInstance().pause();
        }
        // Stored in the static field before the unlock check, so the chosen target is kept when
        // the prompt is shown instead.
        DetailActivity.pendingType = ringtoneTarget;
        if ((this.activity.unlockRequired) && (!this.activity.unlockGranted)) {
            this.activity.showUnlockPrompt();
            return;
        }
        this.activity.onTypeClicked(ringtoneTarget);
    }
}
