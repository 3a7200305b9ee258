/*
 * Reports a successful ringtone, alarm or notification setting using the feedback layout. Both the
 * title and the message follow the "confirm_setting_success" extra: SetAlarmRing picks the alarm
 * strings, SetSMSRing the notification strings and anything else the ringtone strings.
 */
package com.obralix.free.ringtone;

import android.os.Bundle;

public class DialogSettingRingtoneSuccess extends BaseConfirmDialog {
    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_feedback_ringtone;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // getMessageRes returns the title string here, so it feeds setFirstTitle, while the
        // message is chosen below.
        setFirstTitle(getMessageRes());
        String settingType = getIntent().getStringExtra("confirm_setting_success");
        int message = R.string.msg_popup_set_ringtone_succes;
        if (settingType.equals("SetAlarmRing")) {
            message = R.string.msg_popup_set_alarm_succes;
        } else if (settingType.equals("SetSMSRing")) {
            message = R.string.msg_popup_set_notifi_succes;
        }
        setFirstMessage(message);
    }

    @Override
    protected int getMessageRes() {
        String settingType = getIntent().getStringExtra("confirm_setting_success");
        if (settingType.equals("SetAlarmRing")) {
            return R.string.title_popup_set_alarm_succes;
        }
        if (settingType.equals("SetSMSRing")) {
            return R.string.title_popup_set_notifi_succes;
        }
        return R.string.title_popup_set_ringtone_succes;
    }
}
