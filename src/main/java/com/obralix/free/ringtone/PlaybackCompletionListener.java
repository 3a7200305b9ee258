/*
 * Stops the owning player whenever its MediaPlayer reports the end of playback.
 */
package com.obralix.free.ringtone;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingtonePlayer owner;

    PlaybackCompletionListener(RingtonePlayer cls) {
        this.owner = cls;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.owner.stop();
    }
}
