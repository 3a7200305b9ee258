/*
 * Receives one result as a NamedValue carrying its name and value.
 */
package com.obralix.free.ringtone;

public interface ResultCallback<T> {
    void onResult(NamedValue<T> namedValue);
}
