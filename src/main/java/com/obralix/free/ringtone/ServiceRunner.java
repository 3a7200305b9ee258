/*
 * Loads the delay configuration under a class-wide lock, ignoring any exception.
 */
package com.obralix.free.ringtone;

public class ServiceRunner {

    public static void runMaintenance() {
        try {
            synchronized (ServiceRunner.class) {
                RingtoneHelper.loadDelayConfig();
            }
        } catch (Exception exception) {
        }
    }
}
