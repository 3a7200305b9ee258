/*
 * Starts playback once MediaPlayer finishes asynchronous preparation. The prepare timeout is
 * cancelled first. If the player is still marked playing, the network check runs, so below API 21
 * a missing network reports an error instead of starting. If playback was stopped, the prepared
 * media is left idle.
 */
package com.obralix.free.ringtone;

import android.media.MediaPlayer;

import com.obralix.free.ringtone.model.Ringtone;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final RingtonePlayer.PlaybackStarter starter;
    final RingtonePlayer player;
    final BaseActivity activity;
    final Ringtone ringtone;

    PreparedListener(RingtonePlayer.PlaybackStarter starter, RingtonePlayer player,
                     BaseActivity activity, Ringtone ringtone) {
        this.starter = starter;
        this.player = player;
        this.activity = activity;
        this.ringtone = ringtone;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        RingtonePlayer.PlayerCountDownTimer.cancelTimer();
        if (player.playing) {
            if (starter.handleNoNetwork(activity, player, ringtone)) {
                return;
            }
            player.startPlayback();
        }
    }
}
