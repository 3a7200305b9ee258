/*
 * Relays RingtonePlayer events to the detail screen. Stop and pause refresh the play state (stop
 * also resets progress); start and buffer rebind the player to the screen's seek bar and status
 * icon, and start also launches the progress updater. An online ringtone reaching onPlayOnline
 * resets the time views and shows progress, and errors are ignored.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

class RingtoneEventListener implements RingtonePlayer.PlayerListener {

    final DetailActivity activity;

    RingtoneEventListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStop(Ringtone ringtone) {
        this.activity.resetProgress();
        this.activity.updatePlayState();
    }

    @Override
    public void onPlayOnline(Ringtone ringtone) {
        if (ringtone != null && ringtone.isOnline()) {
            this.activity.resetTimeViews();
            this.activity.showProgress();
        }
    }

    @Override
    public void onPlayError(Ringtone ringtone) {
    }

    @Override
    public void onPlayStart(Ringtone ringtone) {
        this.activity.updatePlayState();
        this.activity.player.bindViews(this.activity.seekBar, this.activity.statusIcon);
        // Cleared on every start so a duration from the previous ringtone is not kept.
        this.activity.durationMs = 0;
        try {
            if (this.activity.handler != null) {
                // Posts progressUpdater at once and again after 300 ms. Nothing is posted without
                // a handler, and any exception is printed rather than thrown.
                this.activity.handler.post(this.activity.progressUpdater);
                this.activity.handler.postDelayed(this.activity.progressUpdater, 300L);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPlayPause(Ringtone ringtone) {
        this.activity.updatePlayState();
    }

    @Override
    public void onPlayBuffer(Ringtone ringtone) {
        this.activity.player.bindViews(this.activity.seekBar, this.activity.statusIcon);
    }
}
