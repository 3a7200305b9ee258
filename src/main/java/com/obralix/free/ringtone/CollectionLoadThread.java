/*
 * Loads the default ringtone collections from RingtoneRepository on its own thread and logs any
 * exception instead of letting it escape.
 */
package com.obralix.free.ringtone;

final class CollectionLoadThread extends Thread {
    @Override
    public void run() {
        try {
            RingtoneHelper.logMessage("loadCollectionOnThread ");
            RingtoneRepository.getDefaultCollections();
        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
        super.run();
    }
}
