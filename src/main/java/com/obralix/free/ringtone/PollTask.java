package com.obralix.free.ringtone;

/**
 * Polls origin storage while its thread exists and polling is not finished.
 */
class PollTask implements Runnable {
    final OriginStorageManager target;

    PollTask(OriginStorageManager originStorageManager) {
        target = originStorageManager;
    }

    @Override
    public void run() {
        try {
            if (target.storageThread != null && !target.finished) {
                // A new request is started only when none is in flight and polling is not
                // paused.
                if (!target.requesting && !target.paused) {
                    target.requestOriginStorage();
                }
                // Rescheduling happens only inside this check, so polling stops once it is
                // finished or the thread is gone.
                target.scheduleRequest();
            }
        } catch (Exception exception) {
            RingtoneHelper.logException(exception);
        }
    }
}
