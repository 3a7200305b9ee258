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
                // This is inside the loop, so the position reset and tracking repeat for every
                // listener. It uses the player's current ringtone, not the one passed in.
                this.player.currentRingtone.setCurrentPosition(this.player.currentRingtone.getDuration());
                PlaybackHelper.getInstance().track(this.player.currentRingtone);
                playerListener.onPlayStop(this.ringtone);
            } else if ("Resume".equals(this.action)) {
                playerListener.onPlayBuffer(this.ringtone);
            }
        }
    }
}
