package com.obralix.free.ringtone;

/**
 * Adapters that render items through toString() display getUrl().
 */
public abstract class NamedItem {
    public abstract String getUrl();

    @Override
    public String toString() {
        return getUrl();
    }
}
