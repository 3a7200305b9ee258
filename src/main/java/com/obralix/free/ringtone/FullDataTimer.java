/*
 * Countdown timer that does nothing on each tick. When it finishes, it sets the getfulldata flag,
 * resets the settings and points AppConfig at the settings' server. It also clears the cached
 * online ringtone list.
 */
package com.obralix.free.ringtone;

import android.os.CountDownTimer;

class FullDataTimer extends CountDownTimer {
    FullDataTimer(MainApplication.ConfigLoadTask callback, long millisInFuture, long countDownInterval, SettingsStore prefs) {
        super(millisInFuture, countDownInterval);

        this.callback = callback;
        this.prefs = prefs;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        prefs.put("getfulldata", true);
        prefs.reset();
        AppConfig.getInstance().setDomain(prefs.getServer());
        RingtoneHelper.onlineRingtones = null;
    }

    final MainApplication.ConfigLoadTask callback;

    final SettingsStore prefs;
}
