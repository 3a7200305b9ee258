/*
 * Maps each set-as icon's view id to the RingtoneTarget it applies, using an int-keyed SparseArray
 * filled with five entries in the constructor.
 */
package com.obralix.free.ringtone;

import android.util.SparseArray;

final class IconTypeMap extends SparseArray<RingtoneTarget> {

    IconTypeMap() {
        put(R.id.icon_set_call, RingtoneTarget.RINGTONE);
        put(R.id.icon_set_notification, RingtoneTarget.NOTIFICATION);
        put(R.id.icon_set_alarm, RingtoneTarget.ALARM);
        put(R.id.icon_set_contact, RingtoneTarget.CONTACT_RINGTONE);
        put(R.id.icon_set_download, RingtoneTarget.DOWNLOAD);
    }
}
