package com.obralix.free.ringtone;

/**
 * Polls origin storage while its thread exists and storage is not yet enabled.
 */
class PollTask implements Runnable {
    final OriginStorageManager target;

    PollTask(OriginStorageManager originStorageManager) {
        target = originStorageManager;
    }

    @Override
    public void run() {
        try {
            if (target.storageThread != null && !target.enabled) {
                // A new request is started only when none is in flight and requesting is not
                // already allowed.
                if (!target.requesting && !target.canRequest) {
                    target.requestOriginStorage();
                }
                // Rescheduling happens only inside this check, so polling stops once storage is
                // enabled or the thread is gone.
                target.scheduleRequest();
            }
        } catch (Exception exception) {
            RingtoneHelper.logException(exception, new String[0]);
        }
    }
}
