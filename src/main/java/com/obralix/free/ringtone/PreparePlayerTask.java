/*
 * Resets the manager's shared media player, then sets its data source to the storage prefix for
 * the current ringtone's URL joined with that URL, and starts asynchronous preparation.
 */
package com.obralix.free.ringtone;

class PreparePlayerTask implements Runnable {
    final RingtonePlayer.PrepareSourceTask listener;
    final RingtonePlayer manager;

    PreparePlayerTask(RingtonePlayer.PrepareSourceTask listener, RingtonePlayer manager) {
        this.listener = listener;
        this.manager = manager;
    }

    @Override
    public void run() {
        // Reset errors are only logged, so setting the data source still runs.
        try {
            manager.mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            manager.mediaPlayer.setDataSource(AppConfig.getInstance().getStorageFor(manager.currentRingtone.getUrl()) + manager.currentRingtone.getUrl());
            manager.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
