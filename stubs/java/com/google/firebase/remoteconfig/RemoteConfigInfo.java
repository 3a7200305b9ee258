// Stand-in for Firebase Remote Config's info object (the type a_2.d() returns; the app never names
// it). a() is the last fetch status: always 0, "no fetch yet" (-1 would be a successful fetch).
package com.google.firebase.remoteconfig;

public class RemoteConfigInfo {
    private static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    public int a() {
        return LAST_FETCH_STATUS_NO_FETCH_YET;
    }
}
