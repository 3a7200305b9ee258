/*
 * Unlock dialog whose message resource is msg_popup_unlock_ringtone.
 */
package com.obralix.free.ringtone;

public class DialogUnlockRingtone extends UnlockItemDialog {
    @Override
    public int getMessageRes() {
        return R.string.msg_popup_unlock_ringtone;
    }
}
