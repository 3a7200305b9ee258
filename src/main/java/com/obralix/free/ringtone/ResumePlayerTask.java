/*
 * Restarts the owner's MediaPlayer, marks it prepared and stores its current duration, then resets
 * and reschedules the progress updates.
 */
package com.obralix.free.ringtone;

class ResumePlayerTask implements Runnable {
    final RingtonePlayer owner;

    ResumePlayerTask(RingtonePlayer cls) {
        this.owner = cls;
    }

    @Override
    public void run() {
        this.owner.mediaPlayer.start();
        this.owner.prepared = true;
        this.owner.duration = this.owner.mediaPlayer.getDuration();
        this.owner.resetProgress();
        this.owner.scheduleProgressUpdate();
    }
}
