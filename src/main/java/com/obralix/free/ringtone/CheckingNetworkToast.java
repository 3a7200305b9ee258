/*
 * A Runnable that, when run, shows the long "checking network" toast through the application
 * context; the constructor only stores the given error tracker in owner.
 */
package com.obralix.free.ringtone;

import android.widget.Toast;

class CheckingNetworkToast implements Runnable {
    final UrlLoader.ErrorTracker owner;

    CheckingNetworkToast(UrlLoader.ErrorTracker tracker) {
        owner = tracker;
    }

    @Override
    public void run() {
        // Must run on a thread with a Looper.
        Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.msg_toast_checking_network, Toast.LENGTH_LONG).show();
    }
}
