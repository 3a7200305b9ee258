// Stand-in for Firebase Remote Config (obfuscated name as the app calls it). It holds no values:
// e() is the shared instance, a(key) getString gives "", c() activateFetched has nothing to
// activate (false), d() getInfo reports no fetch yet, and b() fetch gives a task that completes
// unsuccessfully (its listeners are called on the main looper).
package com.google.firebase.remoteconfig;

import b.c.b.a.f.h;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 e() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    // getString
    public String a(String key) {
        return "";
    }

    // activateFetched
    public boolean c() {
        return false;
    }

    // getInfo
    public RemoteConfigInfo d() {
        return new RemoteConfigInfo();
    }

    // fetch
    public h<Void> b() {
        return new h<>(false);
    }
}
