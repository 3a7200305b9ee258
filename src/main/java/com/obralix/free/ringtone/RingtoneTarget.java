/*
 * Each constant bundles what one set-as destination needs: a settings key, a numeric type flag, a
 * category name, the media kind, an action name, a save key and a label string resource. Error and
 * success message ids are not stored per constant; they are taken from the SetAsType each constant
 * wraps. RINGTONE and CONTACT_RINGTONE share every value except their action name and save key.
 */
package com.obralix.free.ringtone;

public enum RingtoneTarget {
    RINGTONE("is_ringtone", 1, "Ringtones", SetAsType.RINGTONE, "SetPhoneRing", "keysavephone", R.string.set_ring_online),
    CONTACT_RINGTONE("is_ringtone", 1, "Ringtones", SetAsType.RINGTONE, "SetContactRing", "keysavecontact", R.string.set_ring_online),
    NOTIFICATION("is_notification", 2, "notifications", SetAsType.NOTIFICATION, "SetSMSRing", "key_save_notifi", R.string.set_notification_online),
    ALARM("is_alarm", 4, "alarms", SetAsType.ALARM, "SetAlarmRing", "key_save_alarm", R.string.set_alarm_online),
    DOWNLOAD("is_ringtone", 10000, "Download", SetAsType.DOWNLOAD, "DownloadRing", "download", R.string.downloading);
    private String actionName;
    private String categoryName;
    private int labelResId;
    private SetAsType mediaKind;
    private String saveKey;
    private String settingKey;
    /**
     * The constructor always overwrites this initial 0. Ringtone, notification and alarm use 1, 2
     * and 4, which are distinct single bits.
     */
    private int typeFlag = 0;

    private RingtoneTarget(String key, int flag, String categoryName, SetAsType type, String actionName, String saveKey, int labelResId) {
        this.settingKey = key;
        this.typeFlag = flag;
        this.mediaKind = type;
        this.categoryName = categoryName;
        this.actionName = actionName;
        this.saveKey = saveKey;
        this.labelResId = labelResId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public int getTypeFlag() {
        return this.typeFlag;
    }

    public int getErrorMessageId() {
        return this.mediaKind.getErrorMessageId();
    }

    public int getSuccessMessageId() {
        return this.mediaKind.getSuccessMessageId();
    }

    public String getSettingKey() {
        return this.settingKey;
    }

    public int getLabelResId() {
        return this.labelResId;
    }

    public String getActionName() {
        return this.actionName;
    }
}
