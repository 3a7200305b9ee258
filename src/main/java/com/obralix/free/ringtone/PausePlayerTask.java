/*
 * Pauses the owner's MediaPlayer only while it is playing, clearing the prepared flag first.
 */
package com.obralix.free.ringtone;

class PausePlayerTask implements Runnable {
    final RingtonePlayer owner;

    PausePlayerTask(RingtonePlayer cls) {
        this.owner = cls;
    }

    @Override
    public void run() {
        if (this.owner.isPlaying()) {
            this.owner.prepared = false;
            this.owner.mediaPlayer.pause();
        }
    }
}
