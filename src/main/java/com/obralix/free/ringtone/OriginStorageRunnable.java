/*
 * Runnable posted to the storage thread; each run performs one origin storage fetch through
 * requestOriginStorage.
 */
package com.obralix.free.ringtone;

class OriginStorageRunnable implements Runnable {
    final OriginStorageManager manager;

    OriginStorageRunnable(OriginStorageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.requestOriginStorage();
    }
}
