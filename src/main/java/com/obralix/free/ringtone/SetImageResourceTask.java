/*
 * Runnable that applies a stored image resource id to an ImageView when run, so the change can be
 * posted for later.
 */
package com.obralix.free.ringtone;

import android.widget.ImageView;

class SetImageResourceTask implements Runnable {
    final ImageView imageView;
    final RingtonePlayer player;
    final int resId;

    SetImageResourceTask(RingtonePlayer ringtonePlayer, ImageView imageView, int resId) {
        this.player = ringtonePlayer;
        this.imageView = imageView;
        this.resId = resId;
    }

    @Override
    public void run() {
        this.imageView.setImageResource(this.resId);
    }
}
