/*
 * The four ways a ringtone can be applied (ringtone, notification, alarm or plain download), each
 * paired with string resource ids for its success and error messages; the constructor takes the
 * success id first.
 */
package com.obralix.free.ringtone;

public enum SetAsType {
    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    DOWNLOAD(R.string.download_success, R.string.download_error);
    
    private int errorMessageId;
    private int successMessageId;

    private SetAsType(int successMessageId, int errorMessageId) {
        this.successMessageId = successMessageId;
        this.errorMessageId = errorMessageId;
    }

    public int getErrorMessageId() {
        return this.errorMessageId;
    }

    public int getSuccessMessageId() {
        return this.successMessageId;
    }
}
