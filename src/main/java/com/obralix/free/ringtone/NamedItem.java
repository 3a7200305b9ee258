package com.obralix.free.ringtone;

/**
 * Adapters that render items through toString() display getLabel().
 */
public abstract class NamedItem {
    public abstract String getLabel();

    @Override
    public String toString() {
        return getLabel();
    }
}
