/*
 * Stops and then resets the owner's MediaPlayer, returning it to idle; any failure is logged
 * rather than thrown.
 */
package com.obralix.free.ringtone;

class StopPlayerTask implements Runnable {
    final RingtonePlayer owner;

    StopPlayerTask(RingtonePlayer player) {
        this.owner = player;
    }

    @Override
    public void run() {
        try {
            this.owner.mediaPlayer.stop();
            this.owner.mediaPlayer.reset();
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }
}
