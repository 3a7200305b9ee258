/*
 * Read-only pair of a name and a typed value, both fixed by the constructor.
 */
package com.obralix.free.ringtone;

public class NamedValue<T> {
    private String name;
    private T value;

    public NamedValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public T getValue() {
        return this.value;
    }
}
