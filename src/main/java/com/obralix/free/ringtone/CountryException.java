/*
 * Prefixes the message with the stored setting_country (default "OT") and appends the cause's
 * message.
 */
package com.obralix.free.ringtone;

public class CountryException extends Exception {
    public CountryException(String message, Throwable throwable) {
        super("Country: " + SettingsStore.getInstance().getString("setting_country", "OT") + " msg: " + message + " " + throwable.getMessage(), throwable);
    }
}
