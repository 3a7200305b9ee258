/*
 * Handles a tap on the detail screen's ringtone. It either starts playback of that ringtone or, if
 * it is already the player's current one, toggles play and pause.
 */
package com.obralix.free.ringtone;

import android.view.View;

class DetailItemClickListener implements View.OnClickListener {

    final DetailActivity activity;

    DetailItemClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.ringtone != null) {
            // Stays 0 if the ringtone id is not numeric, so the logged message then names ringtone
            // 0.
            int id = 0;
            try {
                id = Integer.parseInt(this.activity.ringtone.getId());
                // A different id means a new ringtone: show progress, record the id, start
                // playback bound to the seek bar and icon, and reveal both time labels.
                if (this.activity.player.getCurrentRingtoneId() != id) {
                    this.activity.showProgress();
                    this.activity.player.setCurrentRingtoneId(id);
                    this.activity.player.play(this.activity.ringtone, this.activity, this.activity.seekBar, this.activity.statusIcon);
                    this.activity.currentTimeText.setVisibility(View.VISIBLE);
                    this.activity.maxTimeText.setVisibility(View.VISIBLE);
                    return;
                }
                // Same ringtone: rebinds the player to this screen's views before toggling, so
                // updates reach them.
                this.activity.player.bindViews(this.activity.seekBar, this.activity.statusIcon);
                this.activity.updatePlayState();
                this.activity.player.togglePlayPause();
            } catch (Exception exception) {
                RingtoneHelper.logException(exception, "Ringtones", "error item click at ringtone:" + id);
            }
        }
    }
}
