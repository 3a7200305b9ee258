/*
 * Shows the owner's progress bar and schedules progress updates; without a progress bar it does
 * nothing, and exceptions are printed, not thrown.
 */
package com.obralix.free.ringtone;

import android.view.View;

class ShowViewTask implements Runnable {
    final RingtonePlayer owner;

    ShowViewTask(RingtonePlayer player) {
        this.owner = player;
    }

    @Override
    public void run() {
        try {
            if (this.owner.progressBar != null) {
                this.owner.progressBar.setVisibility(View.VISIBLE);
                this.owner.scheduleProgressUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
