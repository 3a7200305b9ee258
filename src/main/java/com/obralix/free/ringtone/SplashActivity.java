/*
 * Splash screen that turns an incoming deep-link URI into a search keyword, waits about a second,
 * then opens StartActivity and closes itself. setupContent parses the link, and onResume starts a
 * one-second timer whose onFinish calls finish. finish does the hand-off work before super.finish.
 * A non-empty "onSearchKey" extra overrides the keyword taken from the link, and the result is
 * passed to StartActivity under that same extra.
 */
package com.obralix.free.ringtone;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.util.Arrays;

public class SplashActivity extends BaseActivity {
    /**
     * Created once by startCountdown; cancelled in both finish and onDestroy.
     */
    private FinishCountdown countdownTimer;
    private String searchKeyword = "";

    private class FinishCountdown extends CountDownTimer {
        public FinishCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            SplashActivity.this.finish();
        }
    }

    /**
     * Checks the tags in list order and takes the first one found past index 0, which is not
     * necessarily the earliest one in the URI. The two top tags map to fixed keywords. Every other
     * tag keeps the text after it, with separators turned into spaces. Example:
     * ".../bai-hat/Love__Song.html" gives "Love__Song", then "Love  Song", then "Love Song".
     * ".html" is removed before "." becomes a space; otherwise "html" would remain as a word.
     */
    private void parseDeepLink() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String data = String.valueOf(intent.getData());
            String fragmentTag = "";
            boolean foundMatch = false;
            for (String tag : Arrays.asList("/tim-kiem/", "/bai-hat/", "/danh-muc/", "/top-news", "/top-downloads")) {
                int pos = data.indexOf(tag);
                if (pos > 0) {
                    foundMatch = true;
                    fragmentTag = tag;
                    break;
                }
            }
            if (foundMatch) {
                if (fragmentTag.equals("/top-news")) {
                    this.searchKeyword = "topnew";
                } else if (fragmentTag.equals("/top-downloads")) {
                    this.searchKeyword = "topdown";
                } else {
                    this.searchKeyword = data.substring(fragmentTag.length() + data.indexOf(fragmentTag));
                    this.searchKeyword = this.searchKeyword.replace(".html", "").replace("_", " ").replace("-", " ").replace("%20", " ").replace("+", " ").replace(".", " ");
                    // Repeats until no double space remains; for example, four spaces become two,
                    // then one.
                    while (this.searchKeyword.contains("  ")) {
                        this.searchKeyword = this.searchKeyword.replace("  ", " ");
                    }
                }
            }
        }
        // Runs whether or not a link matched, so every splash forces a refresh and fetches remote
        // config.
        MainApplication mainApplication = MainApplication.getInstance();
        if (mainApplication != null) {
            mainApplication.setForceRefresh(true);
        }
        RingtoneHelper.fetchRemoteConfig(this);
    }

    /**
     * Synchronized together with the null check, so repeated resumes start at most one timer.
     */
    private synchronized void startCountdown() {
        if (this.countdownTimer == null) {
            // 1000 ms in total with a 1000 ms tick. onTick does nothing, and onFinish closes the
            // splash after about a second.
            this.countdownTimer = new FinishCountdown(1000, 1000);
            this.countdownTimer.start();
        }
    }

    @Override
    public void finish() {
        // Cancels the timer first so a pending onFinish cannot call finish a second time.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        String id = getIntent().getStringExtra("idLastSent");
        // A non-empty "idLastSent" extra is marked as sent and the launcher badge count is
        // removed.
        if (id != null && !id.isEmpty()) {
            com.obralix.free.ringtone.service.AlarmNotification.markIdSent(id);
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(getApplicationContext());
        }
        String key = getIntent().getStringExtra("onSearchKey");
        if (!TextUtils.isEmpty(key)) {
            this.searchKeyword = key;
        }
        // Launches after the extra override and before super.finish, so StartActivity receives the
        // final keyword.
        launchStartActivity();
        String pack = getIntent().getStringExtra("openApp");
        if (pack != null && pack.length() > 0) {
            f.a.a.c_2.a(this, pack);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before its countdown ends (rotation, a system kill) drops the timer,
        // so the timer neither holds nor finishes this screen and StartActivity opens once.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Intent.FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application
     * context.
     */
    private void launchStartActivity() {
        try {
            findViewById(R.id.progress_bar_loading).setVisibility(View.VISIBLE);
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_start_activity, R.anim.hide_activity);
            if (!TextUtils.isEmpty(this.searchKeyword)) {
                intent.putExtra("onSearchKey", this.searchKeyword);
            }
            startActivity(intent, options.toBundle());
        } catch (Exception e) {
            // The fallback starts without the custom animation and adds CLEAR_TOP and CLEAR_TASK,
            // while still carrying the keyword.
            RingtoneHelper.logException(e);
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(this.searchKeyword)) {
                intent.putExtra("onSearchKey", this.searchKeyword);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        parseDeepLink();
    }
}
