/*
 * Handles MediaPlayer errors for a ringtone that a PlaybackStarter is preparing. It cancels the
 * prepare timeout first. If the player still reports playing, it either reports a missing network
 * or starts a storage retry through stopAndReset.
 */
package com.obralix.free.ringtone;

import android.media.MediaPlayer;

import com.obralix.free.ringtone.model.Ringtone;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final RingtonePlayer.PlaybackStarter starter;
    final RingtonePlayer player;
    final BaseActivity activity;
    final Ringtone ringtone;

    ErrorListener(RingtonePlayer.PlaybackStarter starter, RingtonePlayer player,
                  BaseActivity activity, Ringtone ringtone) {
        this.starter = starter;
        this.player = player;
        this.activity = activity;
        this.ringtone = ringtone;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        RingtonePlayer.PlayerCountDownTimer.cancelTimer();
        if (player.isPlaying()) {
            if (starter.handleNoNetwork(activity, player, ringtone)) {
                return true;
            }
            RingtonePlayer.stopAndReset();
        }
        // Returning true in every path tells MediaPlayer the error was handled, so the completion
        // listener is not called for it.
        return true;
    }
}
