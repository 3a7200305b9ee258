// Stand-in for Google Mobile Ads' AdRequest (obfuscated name as the app calls it). It only carries
// what its builder a_2 was given; no ad is ever served for it.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d_2 {
    private final Map<Class<?>, Bundle> networkExtras;
    private final List<String> testDevices;

    private d_2(a_2 builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
        testDevices = new ArrayList<>(builder.testDevices);
    }

    // Stand-in for AdRequest.Builder: a(Class,Bundle) adds a network's extras, b(String) a test
    // device, a() builds the request.
    public static class a_2 {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final List<String> testDevices = new ArrayList<>();

        public a_2 a(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public a_2 b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public d_2 a() {
            return new d_2(this);
        }
    }
}
