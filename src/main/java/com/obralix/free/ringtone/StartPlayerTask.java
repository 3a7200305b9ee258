package com.obralix.free.ringtone;

class StartPlayerTask implements Runnable {
    final RingtonePlayer owner;

    StartPlayerTask(RingtonePlayer player) {
        this.owner = player;
    }

    @Override
    public void run() {
        // This starts the singleton's player but reads state from owner, so owner must be that
        // singleton.
        RingtonePlayer.getInstance().mediaPlayer.start();
        // Duration is read after start, then copied onto the current ringtone.
        this.owner.duration = this.owner.mediaPlayer.getDuration();
        this.owner.currentRingtone.setLoading(false).setDuration(this.owner.duration);
        // As in the direct start: show the progress view, then schedule its updates.
        this.owner.showView();
    }
}
