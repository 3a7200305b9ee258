/*
 * Extends HashMap to map button view IDs to screen tag strings. Each of the four tags is reached
 * from two IDs; for example, both btn_new and button_new map to "NewRingtoneScreen".
 */
package com.obralix.free.ringtone;

import java.util.HashMap;

class ButtonTagMap extends HashMap<Integer, String>{
    final StartActivity activity;

    ButtonTagMap(StartActivity activity){
        this.activity = activity;
        put(R.id.btn_popular, "PopularScreen");
        put(R.id.button_popular, "PopularScreen");
        put(R.id.btn_new, "NewRingtoneScreen");
        put(R.id.button_new, "NewRingtoneScreen");
        put(R.id.btn_topdownload_world, "TopDownloadWorldWide");
        put(R.id.button_topdown_world, "TopDownloadWorldWide");
        put(R.id.btn_download, "TopDownloadScreen");
        put(R.id.button_download, "TopDownloadScreen");
    }
}
