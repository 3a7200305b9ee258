/*
 * Runnable that resets the given progress bar to zero and hides it with View.GONE, so the bar
 * takes no layout space until it is shown again.
 */
package com.obralix.free.ringtone;

import android.view.View;
import android.widget.ProgressBar;

class HideProgressTask implements Runnable {
    final RingtonePlayer owner;
    final ProgressBar progressBar;

    HideProgressTask(RingtonePlayer ringtonePlayer, ProgressBar progressBar) {
        owner = ringtonePlayer;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
    }
}
