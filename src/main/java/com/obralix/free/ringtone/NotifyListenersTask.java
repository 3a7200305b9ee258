package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

class NotifyListenersTask implements Runnable {
    final String action;
    final RingtonePlayer player;
    final Ringtone ringtone;

    NotifyListenersTask(RingtonePlayer ringtonePlayer, String action, Ringtone ringtone) {
        this.player = ringtonePlayer;
        this.action = action;
        this.ringtone = ringtone;
    }

    @Override
    public void run() {
        // A stop moves the stopped ringtone's position to its end and tracks it once, whatever
        // the number of listeners (a stop sent with no ringtone loaded has nothing to track).
        if ("stop".equals(this.action) && this.ringtone != null) {
            this.ringtone.setCurrentPosition(this.ringtone.getDuration());
            PlaybackHelper.getInstance().track(this.ringtone);
        }
        // A null action means start. Other actions match case-sensitively ("Resume" but not
        // "resume"), and unknown ones call nothing.
        for (RingtonePlayer.PlayerListener playerListener : this.player.listeners.values()) {
            if (this.action == null) {
                playerListener.onPlayOnline(this.ringtone);
            } else if ("playing".equals(this.action)) {
                playerListener.onPlayStart(this.ringtone);
            } else if ("pause".equals(this.action)) {
                playerListener.onPlayPause(this.ringtone);
            } else if ("stop".equals(this.action)) {
                playerListener.onPlayStop(this.ringtone);
            } else if ("Resume".equals(this.action)) {
                playerListener.onPlayBuffer(this.ringtone);
            } else if ("error".equals(this.action)) {
                playerListener.onPlayError(this.ringtone);
            }
        }
    }
}
