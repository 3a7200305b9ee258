/*
 * Callback given each row view right after RingtoneListAdapter.getView builds it.
 */
package com.obralix.free.ringtone;

import android.view.View;

public interface OnItemViewCreatedListener {
    void onItemViewCreated(View view);
}
