/*
 * Callback that deleteRingtone calls after its cleanup, even when there was no file to delete.
 */
package com.obralix.free.ringtone;

/**
 * Told by RingtoneHelper.deleteRingtone once a downloaded ringtone has been deleted.
 */
public interface DeleteCallback {
    void onDeleted();
}
