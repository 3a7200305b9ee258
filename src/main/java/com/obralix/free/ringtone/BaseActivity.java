/*
 * Base for the app's activities, covering runtime permissions, broadcast receiver tracking, a few
 * shared UI helpers and the lifecycle work common to every screen. onCreate locks portrait, lets
 * the subclass build its content through setupContent, installs a CrashHandler once per process,
 * then fetches remote config. Permission checks pass only on API 23 and up; below that every check
 * reports granted. Request code 111 is used for storage, 222 for the write-settings screen,
 * contactsRequestCode for contacts, and 0 asks for storage and write settings together. Receivers
 * registered through registerReceiverTracked are unregistered in onDestroy.
 */
package com.obralix.free.ringtone;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends AppCompatActivity {
    // region Permission constants
    protected final int contactsRequestCode = 102;
    protected final int storageRequestCode = 103;
    /**
     * Also lists both storage permissions, so a contact check fails whenever storage access is
     * missing too.
     */
    protected final String[] contactPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    protected static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };
    // endregion
    protected ProgressBar progressBar;
    /**
     * Filled only by registerReceiverTracked and emptied in onDestroy. Because it is a set, a
     * receiver registered twice is held once.
     */
    private Set<BroadcastReceiver> receivers = new HashSet<>();

    /**
     * Called from onCreate after the portrait lock and before the crash handler is installed, so
     * views built here already see the final orientation.
     */
    protected abstract void setupContent(Bundle bundle);

    protected boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, storagePermissions);
    }

    protected boolean hasPermissions(Context context, String[] permissions) {
        // A null context counts as granted, as does any SDK below 23. A single denied permission
        // returns false right away.
        if (Build.VERSION.SDK_INT < 23 || context == null) return true;
        for (String permission : permissions) {
            int perm = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
            // MODIFY_AUDIO_SETTINGS is not a runtime permission, so it is never required here
            if (perm != PackageManager.PERMISSION_GRANTED && !permission.equals(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks contacts, storage and write settings together, and may open the confirm screen when
     * openDialog is true.
     */
    protected boolean hasContactPermissions(boolean openDialog) {
        return checkContactPermissions(openDialog, true);
    }

    /**
     * requireWriteSettings also requires the write-settings grant. openDialog opens the confirmation
     * screen when anything is missing. Below API 23 this always returns true.
     */
    protected boolean checkContactPermissions(boolean openDialog, boolean requireWriteSettings) {
        boolean permissionsGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionsGranted = hasPermissions(this, contactPermissions);
            if (permissionsGranted && requireWriteSettings && !Settings.System.canWrite(this)) {
                permissionsGranted = false;
            }
            if (openDialog && !permissionsGranted) {
                startActivity(new Intent(this, DialogContactPermissionConfirm.class));
            }
        }
        return permissionsGranted;
    }

    /**
     * Returns true when write settings or storage access is missing, and then opens
     * DialogPermissionConfirm. Below API 23 it returns false without asking.
     */
    protected boolean checkAndRequestPermissions() {
        boolean needRequest = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this) || !hasStoragePermissions(this)) {
                needRequest = true;
            }
            if (needRequest) {
                startActivity(new Intent(this, DialogPermissionConfirm.class));
            }
        }
        return needRequest;
    }

    /**
     * Trace for requestCode 0 with nothing granted: storage is requested under code 111 and the
     * result becomes false; 0 also matches the write-settings step, so the system settings screen
     * opens as well. For contactsRequestCode, missing contacts are requested without changing the
     * result, and only the write-settings step can make it false.
     */
    public boolean handlePermissionResult(int requestCode) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (requestCode == 111 || requestCode == 0) {
                if (!hasStoragePermissions(this)) {
                    ActivityCompat.requestPermissions(this, storagePermissions,
                            111);
                    hasPermission = false;
                }
            } else if (requestCode == contactsRequestCode && !checkContactPermissions(false, false)) {
                ActivityCompat.requestPermissions(this, contactPermissions, contactsRequestCode);
            }
            // Code 111 is left out here, so a storage request result never opens the
            // write-settings screen.
            if ((requestCode == 0 || requestCode == 222 || requestCode == contactsRequestCode) && !Settings.System.canWrite(this)) {
                requestWriteSettings();
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * Opens the system screen for this package's write-settings grant. It returns with request
     * code 222, which handlePermissionResult recognises. Any failure to start it is logged and
     * swallowed.
     */
    protected void requestWriteSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 222);
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    /**
     * Builds an untitled, cancelable dialog. The yes button gets a dismiss listener only if the
     * layout contains it, and any error is logged.
     */
    public void showUnlockDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_unlock_success);
            if (dialog.findViewById(R.id.btn_yes) != null) {
                dialog.findViewById(R.id.btn_yes).setOnClickListener(new DismissClickListener(this, dialog));
            }
            dialog.show();
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    public void setAnimFakeAlarm(View view) {
        view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_alarm));
    }

    public void setAnimFakeCall(View view) {
        view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_call));
    }

    /**
     * Starts MainActivity from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * needed. The fragmentId extra carries the screen name.
     */
    protected void openDownloadScreen() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentId", "MyDownloadScreen");
        getApplicationContext().startActivity(intent);
    }

    /**
     * Uses code 0, so it asks for storage and write settings in a single pass.
     */
    protected boolean checkPermissionsOnStart() {
        return handlePermissionResult(0);
    }

    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the shared player first, so sound does not keep playing after the screen is left.
        RingtonePlayer.getInstance().stop();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupContent(savedInstanceState);
        // Wraps the current default handler only when it is not already a CrashHandler. Without
        // this check, each new activity would add another layer to the chain.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(currentHandler));
        }
        RingtoneHelper.fetchRemoteConfig(this);
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered on its own, so a failure for one is logged and the rest
        // are still released.
        for (BroadcastReceiver receiver : receivers) {
            if (receiver != null) {
                try {
                    RingtoneHelper.logMessage("unregisterReceiver " + receiver.getClass());
                    unregisterReceiver(receiver);
                } catch (Exception e) {
                    RingtoneHelper.logException(e);
                }
            }
        }
        receivers.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        b.d.c.x.a(this);
        // Storage work is paused before the activity itself pauses.
        OriginStorageManager.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app for a forced refresh on every resume, before storage work resumes.
        getApp().setForceRefresh(true);
        b.d.c.x.b(this);
        OriginStorageManager.getInstance().resume();
    }

    /**
     * Falls back to the static MainApplication instance when getApplication returns null.
     */
    public MainApplication getApp() {
        MainApplication instance = (MainApplication) getApplication();
        if (instance == null) {
            instance = MainApplication.getInstance();
        }
        return instance;
    }

    /**
     * Loads the font from assets again on every call; the result is not cached here.
     */
    public Typeface getRegularTypeface() {
        return Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/UTMHelve_1.ttf");
    }

    public Typeface getBoldTypeface() {
        return Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/UTMHelveBold_1.ttf");
    }

    /**
     * Adds the flag only when the keep-screen-on setting is enabled, and releaseScreenOn checks
     * the same setting before clearing it.
     */
    public void keepScreenOn() {
        if (SettingsStore.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void releaseScreenOn() {
        if (SettingsStore.getInstance().isKeepScreenOn()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Records the receiver before registering it, so onDestroy can unregister it later.
     */
    public Intent registerReceiverTracked(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        return super.registerReceiver(receiver, filter);
    }
}
