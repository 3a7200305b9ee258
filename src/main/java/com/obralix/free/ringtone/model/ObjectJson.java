/*
 * Generic wrapper for list replies; because Java erases T, callers pass the element class to
 * getType so that Gson builds the right element objects.
 */
package com.obralix.free.ringtone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The API's list reply: {"data": [...]}.
 */
public class ObjectJson<T> {
    private List<T> data;

    /**
     * Type of ObjectJson&lt;c&gt;, for Gson.
     */
    public static Type getType(Class<?> c) {
        return TypeToken.getParameterized(ObjectJson.class, c).getType();
    }

    /**
     * Never null.
     */
    public List<T> getData() {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        return this.data;
    }
}
