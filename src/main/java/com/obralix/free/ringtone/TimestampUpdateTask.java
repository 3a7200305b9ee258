/*
 * Passes the current time in whole seconds since the epoch to m.a, then calls m.b; any exception
 * is logged, not thrown.
 */
package com.obralix.free.ringtone;

class TimestampUpdateTask implements Runnable {
    final PlaybackHelper playbackHelper;

    TimestampUpdateTask(PlaybackHelper playbackHelper) {
        this.playbackHelper = playbackHelper;
    }

    @Override
    public void run() {
        try {
            long time = System.currentTimeMillis() / 1000;
            b.f.a.m.a(time);
            b.f.a.m.b();
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }
}
