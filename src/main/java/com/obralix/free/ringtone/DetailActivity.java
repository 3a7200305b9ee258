/*
 * Shows one ringtone, plays it through the shared RingtonePlayer, and applies it as a device
 * ringtone, alarm, notification, contact ringtone or download. A tap on a target view, mapped
 * through typeByViewId, either starts a download directly or passes through confirmation,
 * permission, contact-picker and unlock steps. Those steps report back through local broadcasts
 * handled by three receivers, and through onResume and the permission and activity-result
 * callbacks. The static pendingType and the pendingPermission flag carry the chosen target across
 * these hops. The file is written and inserted into MediaStore, on a background SetRingtoneTask
 * for online items, and applyRingtone then binds the resulting Uri to the target and opens the
 * success dialog. On the ad path, requestFinish only raises finishRequested and asks for an
 * interstitial; the screen actually closes when CloseReceiver later hears from MainApplication.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obralix.free.ringtone.model.Ringtone;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class DetailActivity extends BaseAdActivity {

    /**
     * Static map from layout view id to the target that view stands for; bindTypeViews walks it to
     * tag each view and attach typeClickListener.
     */
    private static final SparseArray<RingtoneTarget> typeByViewId = new IconTypeMap();
    /**
     * Written by SetRingtoneTask on a worker thread and read in onPostExecute; setRingtone resets
     * it to true before each task starts.
     */
    private static boolean setSuccess = true;
    /**
     * Last MediaStore Uri produced by an insert; toggleRingtonePlayback previews it and
     * applyRingtone overwrites it on success. Being static, it survives across instances of this
     * screen.
     */
    private static Uri savedUri = null;
    // Contact picked for ringtone
    private static Uri contactUri = null;
    /**
     * Target of the last successful apply, starting as RINGTONE; it chooses which fake screen
     * showActiveFakeView shows and labels the feedback dialog.
     */
    private static RingtoneTarget lastSetType = RingtoneTarget.RINGTONE;
    /**
     * Target waiting for confirmation, permission or a contact; static and package-visible, and
     * set back to null once startTypeAction or onContactPicked has used it.
     */
    static RingtoneTarget pendingType;
    ImageView statusIcon;
    TextView maxTimeText, currentTimeText;
    SeekBar seekBar;
    RingtonePlayer player;
    Ringtone ringtone;
    private SetRingtoneTask setTask;
    private android.media.Ringtone systemRingtone;
    Handler handler;
    ProgressUpdater progressUpdater;
    /**
     * True from selectType until startTypeAction runs or the unlock dialog is declined; onResume
     * resumes the action only while it is set.
     */
    private boolean pendingPermission;
    /**
     * Keeps onResume and onRequestPermissionsResult from opening the contact picker a second time.
     */
    private boolean contactPickerOpened;
    private TextView setOnlineText;
    private View fakeCallContainer, fakeCall, fakeAlarmContainer, fakeSmsContainer;
    /**
     * Set by checkUnlockRequired; while true, declining the preview or the download dialog keeps
     * the screen open instead of requesting a finish.
     */
    boolean unlockRequired;
    /**
     * While true, onResume does not resume a pending action, so the unlock flow runs first.
     */
    private boolean unlockPending;
    /**
     * Set after a failed reward load so the next MainApplication broadcast runs
     * applyPendingRingtone; cleared when the unlock dialog is approved.
     */
    boolean unlockGranted;
    /** we need to open downloaded ringtone folder */
    private boolean finishAfterDownload;
    /**
     * Raised once by requestFinish; CloseReceiver closes the screen only while it is set.
     */
    boolean finishRequested = false;
    /** cached for performance */
    int durationMs = 0;
    /**
     * Number of applied ringtones allowed before an unlock is needed; setupContent replaces it
     * through SettingsStore.getInt("ad_count", adCount), which takes this 10 as its default.
     */
    private int adCount = 10;
    private final String deleteTag = "DeleteRingtone";

    /**
     * Numeric ids already reported in this process; static and copy-on-write, so the worker
     * thread's addIfAbsent is atomic and each id is reported once.
     */
    private static CopyOnWriteArrayList<Integer> downloadedIds = new CopyOnWriteArrayList<>();

    /**
     * Pairs the item with its target so both reach the task as a single varargs argument.
     */
    private class RingtoneRequest {
        private Ringtone ringtone;
        private RingtoneTarget type;

        private RingtoneRequest(Ringtone ringtone, RingtoneTarget type) {
            this.ringtone = ringtone;
            this.type = type;
        }
    }

    /**
     * Static with a weak activity reference so a running task does not keep a finished screen
     * alive; results go through the static savedUri and setSuccess.
     */
    private static class SetRingtoneTask extends AsyncTask<RingtoneRequest, Integer, Ringtone> {

        private WeakReference<DetailActivity> activityRef;
        private RingtoneTarget type;

        private SetRingtoneTask(DetailActivity activity) {
            activityRef = new WeakReference<DetailActivity>(activity);
        }

        @Override
        public Ringtone doInBackground(RingtoneRequest... params) {
            // A null activity or context means the screen is gone, so nothing is written and
            // onPostExecute receives null.
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }
            RingtoneRequest param = params[0];
            Ringtone item = param.ringtone;
            type = param.type;
            // Blocking file and MediaStore work; a null Uri marks the set as failed for
            // onPostExecute.
            savedUri = activity.insertMediaRingtone(item, param.type);
            setSuccess = savedUri != null;
            // parseId maps a non-numeric id to 0, which the check below skips, so such items are
            // never reported. Example: id "42" is reported the first time it is set and ignored on
            // any later set in this process.
            Integer ringtoneId = parseId(item.getId());
            if (ringtoneId > 0 && downloadedIds.addIfAbsent(ringtoneId)) {// count once
                PlaybackHelper.getInstance().reportSet(item, type.getActionName());
                RingtoneRepository.fetchResponse(AppConfig.getInstance().newExitsRequest(item.getId()), false);
            }
            return item;
        }

        @Override
        public void onPostExecute(Ringtone item) {
            DetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Undoes the online-set label and the waiting indicator that startTypeAction showed.
            activity.setOnlineText.setVisibility(View.GONE);
            activity.hideProgress();

            try {
                // A failure with a known target ends here with that target's error toast.
                if (!setSuccess && type != null) {
                    activity.showMessage(type.getErrorMessageId());
                    return;
                }
                // A finished download is stored in the "cached_data_down" set as an offline copy
                // whose index is the set size plus one, so with three entries stored the new one
                // gets index 4. The cached downloaded list is then dropped, and every adapter
                // listener gets an "UpdateDownload" result.
                if (type == RingtoneTarget.DOWNLOAD && setSuccess) {
                    SettingsStore pref = SettingsStore.getInstance();
                    Set<String> set = pref.getStringSet("cached_data_down");
                    set.add(item.clone().online(false).setIndex(set.size() + 1).toString());
                    pref.putStringSet("cached_data_down", set);
                    RingtoneHelper.downloadedRingtones = null;

                    // Marks the in-memory item offline as well, matching the stored copy.
                    item.online(false);
                    for (ResultCallback listener : RingtoneListAdapter.getListeners()) {
                        listener.onResult(new NamedValue<Ringtone>("UpdateDownload", item));
                    }
                }

                // Reaching here means setSuccess is true or type is null, so this applies exactly
                // when the set succeeded.
                if (setSuccess || (type == RingtoneTarget.DOWNLOAD && !item.isOnline())) {
                    activity.applyRingtone(savedUri, type, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops incoming Messages once the activity is collected or detached. Runnables posted to it,
     * such as ProgressUpdater, are run by dispatchMessage without passing through handleMessage.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<DetailActivity> activityRef;

        public ActivityHandler(DetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives "CloseDetailActivity" broadcasts and routes them by the "SendFrom" extra to
     * finishing, resuming after an unlock, permission handling, the preview, or the reward-failure
     * path.
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            // From MainApplication: if a finish was requested, close the screen, opening the
            // downloads first when the download dialog asked for it; otherwise resume the pending
            // set if a reward failure granted the unlock.
            if (sender != null && sender.equalsIgnoreCase("MainApplication")) {// main app activity
                if (finishRequested) {
                    if (finishAfterDownload) {
                        finishWithDownloads();
                    }
                    finish();
                } else if (unlockGranted) {
                    applyPendingRingtone();
                }
                return;
            }
            if (sender != null && sender.equalsIgnoreCase("Dialog")) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                if (!isApproved) {
                    showMessageAsync(R.string.permission_reject, Toast.LENGTH_LONG);
                    return;
                }
                // Approved generic permission dialog; continues with request code 0.
                handlePermissionResult(0);
            } else if (DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sender)) {
                boolean isApproved = intent.getBooleanExtra("isApproved", false);
                // Contact permission is acted on only while the pending target is still the
                // contact ringtone.
                if (!isApproved || pendingType != RingtoneTarget.CONTACT_RINGTONE) {
                    showMessageAsync(R.string.permission_reject, Toast.LENGTH_LONG);
                    return;
                }

                handlePermissionResult(contactsRequestCode);
            } else if (DialogSettingRingtoneSuccess.class.getSimpleName().equals(sender)) {
                // Here isApproved means the user chose to try the new ringtone: show the matching
                // fake screen and play the saved Uri.
                boolean isTry = intent.getBooleanExtra("isApproved", false);
                if (isTry) {
                    AnalyticsTracker.getInstance().logEvent("TryNewRingtone", 1);
                    showActiveFakeView();
                    toggleRingtonePlayback(true);
                } else {
                    // While an unlock is required, declining the preview leaves the screen open
                    // instead of requesting a finish.
                    if (unlockRequired) {
                        return;
                    }
                    requestFinish();
                }
            } else if (DialogSettingRingtoneFeedback.class.getSimpleName().equals(sender)) {
                requestFinish();
            } else if (InterstitialManager.class.getSimpleName().equals(sender)) {
                // The interstitial manager sends this when the rewarded ad did not load.
                onRewardLoadFailed();
            }
        }
    }

    /**
     * Receives "confirmSettingRingtone" after DialogConfirmSetting; a missing extra counts as
     * approval, and nothing happens unless pendingType was already set.
     */
    private class ConfirmSettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (!isApproved || pendingType == null) {
                return;
            }

            selectType(pendingType);
        }
    }

    /**
     * Receives "UnlockItem" from the unlock dialog and from the download-success dialog.
     */
    private class UnlockItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (DialogUnlockRingtone.class.getSimpleName().equals(sender)) {
                if (isApproved) {
                    // Cleared so that CloseReceiver will not resume the set from a MainApplication
                    // broadcast until onRewardLoadFailed sets it again.
                    unlockGranted = false;
                    InterstitialManager.getInstance(DetailActivity.this).showAd();
                } else {
                    // Declining drops the pending action, so onResume will not resume it.
                    pendingPermission = false;
                }
            } else if (DialogDownloadSuccess.class.getSimpleName().equals(sender)) {
                // "Don't ask again" turns this dialog off for later downloads; approval makes the
                // coming finish open the downloads list first.
                boolean dontShowAgain = intent.getBooleanExtra("dontShowAgain", false);
                if (dontShowAgain) {
                    SettingsStore.getInstance().disableRepeatAsk();
                }
                if (isApproved) {
                    finishAfterDownload = true;
                } else {
                    if (unlockRequired) {
                        return;
                    }
                }
                requestFinish();
            }
        }
    }

    /**
     * Refreshes the time labels and reschedules itself every 10 ms while the player reports a
     * positive position; it stops rescheduling once the position is 0.
     */
    class ProgressUpdater implements Runnable {

        private ProgressUpdater() {
        }

        @Override
        public void run() {
            // Duration is read once and cached; 0, or the player's 1 before its start, means not yet read.
            if (durationMs <= 1) {
                durationMs = player.getDuration();
                maxTimeText.setText(formatDuration(durationMs));
            }
            int currentPosition = player.getCurrentPosition();
            if (currentPosition > 0) {
                // The shown time runs one second ahead of the real position, so 4,200 ms shows as
                // "0:5". Once that value reaches the duration, the player is rewound and the bar
                // reset.
                currentPosition += 1000;
                currentTimeText.setText(formatDuration(currentPosition));
                if (currentPosition >= player.getDuration()) {
                    player.rewind();
                    currentTimeText.setText(R.string.empty_time);
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setProgress(0);
                }
                handler.postDelayed(this, 10);
            }
        }
    }

    /**
     * Minutes and seconds without zero padding: 65,000 ms gives "1:5" and 125,000 ms gives "2:5".
     */
    private String formatDuration(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis) + ":" + TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
    }

    /**
     * Each target view that is a TextView also gets the regular typeface.
     */
    private void bindTypeViews(RelativeLayout layout) {
        Typeface typeface = getRegularTypeface();
        for (int i = 0; i < typeByViewId.size(); i++) {
            bindTypeView(layout, typeByViewId.keyAt(i), typeByViewId.valueAt(i), typeface);
        }
    }

    /**
     * Each id in typeByViewId must exist in this layout, since the view is used without a null
     * check.
     */
    private void bindTypeView(RelativeLayout layout, int id, RingtoneTarget type, Typeface typeface) {
        View view = layout.findViewById(id);
        // set ringtone type
        view.setTag(type);
        view.setOnClickListener(typeClickListener);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Runs the actual set for a target whose permissions are settled; online items first show the
     * target's label and the waiting indicator until SetRingtoneTask finishes.
     */
    private void startTypeAction(RingtoneTarget type) {
        // Cleared up front so onResume does not run the same action again.
        pendingPermission = false;
        if (type == null) {
            return;
        }
        if (ringtone.isOnline()) {
            String typeName = getString(type.getLabelResId());
            setOnlineText.setText(typeName);
            setOnlineText.setVisibility(View.VISIBLE);
            // show waiting dialog
            showProgress();
        }
        setRingtone(ringtone, type);
        // Cleared after the set starts, so later callbacks have nothing left to resume.
        pendingType = null;
    }

    /**
     * Offline items are inserted and applied at once on the calling thread; online items, and
     * offline items whose insert throws, go to a background SetRingtoneTask.
     */
    private void setRingtone(Ringtone ringtone, RingtoneTarget type) {
        try {
            if (!ringtone.isOnline()) {
                Uri uri = insertMediaRingtone(ringtone, type);
                applyRingtone(uri, type, ringtone);
                return;
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "setRingtone");
        }
        // Resets the shared result fields before the task overwrites them.
        setSuccess = true;
        savedUri = null;
        setTask = new SetRingtoneTask(this);
        // The thread pool executor keeps the task from waiting behind other AsyncTasks on the
        // serial executor.
        setTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtoneRequest(ringtone, type));
    }

    /**
     * A null or unparsable id gives 0.
     */
    static Integer parseId(String id) {
        try {
            return Integer.valueOf(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the ringtone file through RingtoneHelper and registers it in MediaStore with only
     * this target's flag set. Returns the new row's Uri, or null when storage is unavailable or
     * the insert fails.
     */
    private Uri insertMediaRingtone(Ringtone ringtone, RingtoneTarget type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
        for (RingtoneTarget item : RingtoneTarget.values()) {
            // One boolean column per target: true for the chosen target's key and false for the
            // others, so an ALARM set marks only ALARM's key column.
            values.put(item.getSettingKey(), item.getSettingKey().equals(type.getSettingKey()));
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        File storage = RingtoneHelper.resolveRingtoneFile(this, ringtone, type);
        if(storage == null) {
            // can't access external directory
            showMessage(R.string.permission_denied);
            return null;
        }
        // Downloads also record a code and the stored path on the item before onPostExecute saves
        // it.
        if (type == RingtoneTarget.DOWNLOAD) {
            ringtone.buildCode();
            ringtone.file(storage.getPath());
        }

        try {
            values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
            values.put(MediaStore.MediaColumns.DATA, storage.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, storage.getName());
            values.put(MediaStore.MediaColumns.SIZE, storage.length());

            // getContentUriForPath picks the internal or the external audio table from the file's
            // location.
            Uri table = MediaStore.Audio.Media.getContentUriForPath(storage.getAbsolutePath());
            // delete the old entry before inserting again to avoid duplicate items
            getContentResolver().delete(table,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{storage.getAbsolutePath()});
            if (table != null) {
                return getContentResolver().insert(table, values);
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "DetailActivity", "Exception");
        }
        return null;
    }

    /**
     * Downloads need no confirmation; other targets open DialogConfirmSetting, whose answer
     * returns through ConfirmSettingReceiver and selectType using pendingType.
     */
    void onTypeClicked(RingtoneTarget type) {
        if (type == RingtoneTarget.DOWNLOAD) {
            startTypeAction(type);
        } else {
            Intent intent = new Intent(getApplicationContext(), DialogConfirmSetting.class);
            startActivity(intent);
        }
    }

    /**
     * Plays or stops a system Ringtone for savedUri, created once and then reused; whenever one
     * exists, the in-app player is also paused so the two sounds do not overlap.
     */
    void toggleRingtonePlayback(boolean play) {
        Uri uri = savedUri;
        if (uri != null && this.systemRingtone == null) {
            this.systemRingtone = RingtoneManager.getRingtone(this, uri);
        }
        android.media.Ringtone systemRingtone = this.systemRingtone;
        if (systemRingtone != null) {
            // Calling with play while it is already playing falls through to stop, so a second try
            // turns it off.
            if (play && !systemRingtone.isPlaying()) {
                this.systemRingtone.play();
            } else {
                this.systemRingtone.stop();
            }
            RingtonePlayer.getInstance().pause();
        }
    }

    /**
     * Binds the inserted Uri to the target, opens the follow-up dialog, then counts the set and
     * marks the ringtone unlocked; a null Uri is accepted only for an offline download.
     */
    private void applyRingtone(Uri uri, RingtoneTarget type, Ringtone ringtone) {
        if (uri == null && (type != RingtoneTarget.DOWNLOAD || ringtone.isOnline())) {
            showMessage(type.getErrorMessageId());
            return;
        }
        if (type != RingtoneTarget.DOWNLOAD) {
            Intent intent;
            try {
                // System targets go through RingtoneManager with the target's type flag; the
                // contact target writes the Uri into the picked contact's custom ringtone column.
                if (type != RingtoneTarget.CONTACT_RINGTONE) {
                    // Set Actual Ring tone for Complete Device
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type.getTypeFlag(), uri);
                } else {
                    if (contactUri != null) {
                        ContentValues values = new ContentValues(1);
                        values.put(ContactsContract.Data.CUSTOM_RINGTONE, uri.toString());
                        getContentResolver().update(contactUri, values, null, null);
                    }
                }
                // Recorded only after the write step returned without throwing.
                lastSetType = type;
                savedUri = uri;

                intent = new Intent(DetailActivity.this, DialogSettingRingtoneSuccess.class);
                intent.putExtra("confirm_setting_success", type.getActionName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof SecurityException) {
                    showMessageAsync(R.string.permission_denied, Toast.LENGTH_LONG);
                }
                // Returning on failure skips the analytics, counter and unlock steps below.
                return;
            }
        } else {
            // Downloads show the download dialog unless it was turned off, in which case a toast
            // and a finish request follow directly.
            if (SettingsStore.getInstance().isRepeatAskViewDownloaded()) {
                Intent intent = new Intent(DetailActivity.this, DialogDownloadSuccess.class);
                startActivity(intent);
            } else {
                showMessage(type.getSuccessMessageId());
                requestFinish();
            }
        }
        AnalyticsTracker.getInstance().logItemEvent("SetRingtone", "", "", 1);
        // increase counter
        RingtoneHelper.incrementRingtoneCounter();
        RingtoneHelper.addUnlockedRingtone(getApplicationContext(), ringtone);
    }

    /**
     * Hides the fake call, alarm and SMS screens, then opens the feedback dialog with the last
     * target and the ringtone id, or a fixed fallback id when no ringtone is loaded.
     */
    final void openFeedback() {
        // reset state before show feedback dialog
        fakeCallContainer.setVisibility(View.GONE);
        fakeCall.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
        try {
            Intent intent = new Intent(DetailActivity.this, DialogSettingRingtoneFeedback.class);
            intent.putExtra("confirm_setting_success", lastSetType.getActionName());
            intent.putExtra("ringtoneId", ringtone != null ? ringtone.getId() : "1000000");
            startActivity(intent);
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    /**
     * Reads the picked contact and applies the waiting target; it always returns true, and errors
     * are only logged.
     */
    private boolean onContactPicked(Intent data) {
        try {
            contactUri = data.getData();
            if (contactUri != null && pendingType != null) {
                setRingtone(ringtone, pendingType);
                pendingType = null;
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "Set Ringtone for Contact error");
        }
        return true;
    }

    private View.OnClickListener playClickListener = new DetailItemClickListener(this);
    private View.OnClickListener typeClickListener = new SetRingtoneClickListener(this);

    /**
     * Entry point after confirmation. The contact target needs contact permission and a picked
     * contact, and other targets need the permissions checked by checkAndRequestPermissions. When
     * either check stops here, pendingPermission stays true so onResume or
     * onRequestPermissionsResult can finish the action.
     */
    private void selectType(RingtoneTarget type) {
        // mark as pending, so when resume detail activity we can fully handle this type
        pendingPermission = true;
        // A fresh selection is not waiting on an unlock.
        unlockPending = false;
        // The branch tests the static pendingType rather than the argument; ConfirmSettingReceiver
        // passes that same value.
        if (pendingType == RingtoneTarget.CONTACT_RINGTONE) {
            contactPickerOpened = false;
            if (hasContactPermissions(true)) {// call dangerous permission
                openContactPicker();
            }
            return;
        }

        if (checkAndRequestPermissions()) {// dangerous permission check
            return;
        }
        startTypeAction(type);
    }

    /**
     * The flag and the cleared contact are set before launching, so a stale contact cannot be
     * reused and a second open is blocked; request code 103 is matched in onActivityResult.
     */
    private void openContactPicker() {
        try {
            contactPickerOpened = true;
            contactUri = null;
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                    103);
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    private RingtonePlayer.PlayerListener playerListener = new RingtoneEventListener(this);

    /**
     * Shows the fake screen for lastSetType: ALARM gets the alarm screen, NOTIFICATION the SMS
     * screen, and any other target the incoming call screen.
     */
    private void showActiveFakeView() {
        fakeCallContainer.setVisibility(View.VISIBLE);
        fakeCall.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
        View active;
        if (lastSetType == RingtoneTarget.ALARM) {
            active = fakeAlarmContainer;
        } else if (lastSetType == RingtoneTarget.NOTIFICATION) {
            active = fakeSmsContainer;
        } else {
            active = fakeCall;
        }
        active.setVisibility(View.VISIBLE);
    }

    final void showMessage(int msg) {
        showMessageAsync(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Toasts go through runOnUiThread because insertMediaRingtone calls showMessage from
     * SetRingtoneTask's worker thread.
     */
    private void showMessageAsync(int msg, int duration) {
        runOnUiThread(new ToastRunnable2(this, msg, duration));
    }

    /**
     * Fills the fake screens with the current time (pattern HH:mm) and the weekday with day and
     * month (pattern EE, dd/MM) in the default locale, and routes their taps to one
     * FakeViewClickListener.
     */
    private void initFakeViews() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDay = new SimpleDateFormat("EE, dd/MM");
        FakeViewClickListener listener = new FakeViewClickListener(this);
        setAnimFakeCall(findViewById(R.id.icon_accept_call));
        setAnimFakeAlarm(findViewById(R.id.icon_fake_alarm));

        fakeCallContainer = findViewById(R.id.container_fake_call);
        fakeCall = findViewById(R.id.fake_call);
        fakeCall.setOnClickListener(listener);

        fakeAlarmContainer = findViewById(R.id.container_fake_alarm);
        fakeAlarmContainer.setOnClickListener(listener);

        fakeSmsContainer = findViewById(R.id.container_fake_sms);
        fakeSmsContainer.setOnClickListener(listener);

        findViewById(R.id.icon_decline_call).setOnClickListener(listener);
        findViewById(R.id.icon_accept_call).setOnClickListener(listener);
        ((TextView) findViewById(R.id.txt_time_alarm)).setText(sdf.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_time_sms)).setText(sdf.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_time_day_sms)).setText(sdfDay.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_msg_fake_sms_time_day)).setText(sdfDay.format(Calendar.getInstance().getTime()));
        ((TextView) findViewById(R.id.txt_msg_fake_sms_time)).setText(sdf.format(Calendar.getInstance().getTime()));
    }

    /**
     * Builds the screen from the "KeyRingtone" JSON extra, which must be present because the
     * extras are read without a null check.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail);
        findAdViews();
        // Retrieve value from Intent extra
        String ringtoneInfo = getIntent().getExtras().getString("KeyRingtone");
        ringtone = new com.google.gson.Gson().fromJson(ringtoneInfo, Ringtone.class);

        player = RingtonePlayer.getInstance();

        // View setup, the player listener, the unlock check and ad loading share one try, so a
        // failure part way is only logged and the later steps in it are skipped.
        try {

            statusIcon = findViewById(R.id.icon_playing_status);
            statusIcon.setOnClickListener(playClickListener);
            View backView = findViewById(R.id.back_detail);
            backView.setOnClickListener(new BackClickListener(this));
            progressBar = findViewById(R.id.progress_bar_waiting);
            progressBar.setVisibility(View.GONE);
            setOnlineText = findViewById(R.id.text_set_online);
            setOnlineText.setVisibility(View.GONE);
            // data to widget
            TextView textView = findViewById(R.id.text_name);
            Typeface typeWeb = getBoldTypeface();
            textView.setTypeface(typeWeb);
            textView.setText(ringtone.getName());

            maxTimeText = findViewById(R.id.maxTime);
            currentTimeText = findViewById(R.id.currentTime);
            seekBar = findViewById(R.id.seekBar);
            seekBar.setClickable(false);
            // Offline items are already on the device, so download is hidden and delete is
            // offered.
            if (!ringtone.isOnline()) {// offline item
                findViewById(R.id.icon_set_download).setVisibility(View.GONE);
                findViewById(R.id.text_set_download).setVisibility(View.GONE);
                findViewById(R.id.icon_delete).setVisibility(View.VISIBLE);
                findViewById(R.id.text_delete).setVisibility(View.VISIBLE);
                findViewById(R.id.icon_delete).setOnClickListener(new DeleteClickListener(this));
            }

            bindTypeViews(findViewById(R.id.layout_detail_ringtone));

            // Registered under the class's simple name; finish removes the listener by the same
            // key.
            player.addListener(getClass().getSimpleName(), playerListener);

            adCount = SettingsStore.getInstance().getInt("ad_count", adCount);
            // adCount must be loaded first, since it is compared with the set counter.
            checkUnlockRequired();

            InterstitialManager.getInstance(this).setListener(adListener);
            InterstitialManager.getInstance(this).loadAd();
        } catch (Exception e) {
            RingtoneHelper.logException(e, "Error: ");
        }

        // Registered outside the try, so the broadcast flows still work if view setup failed.
        registerReceiverTracked(new CloseReceiver(), new IntentFilter("CloseDetailActivity"));
        registerReceiverTracked(new UnlockItemReceiver(), new IntentFilter("UnlockItem"));
        registerReceiverTracked(new ConfirmSettingReceiver(), new IntentFilter("confirmSettingRingtone"));

        // Autoplay reuses the play button's listener, as a tap would.
        if (getIntent().getBooleanExtra("isPlay", false)) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(0);
            playClickListener.onClick(statusIcon);
        }

        progressUpdater = new ProgressUpdater();
        handler = new ActivityHandler(this);
        InterstitialAdManager.getInstance().refreshConfig();
        initFakeViews();
    }

    /**
     * init delete action
     */
    final void confirmDelete() {
        // Deleting goes on only when handlePermissionResult(111) returns true.
        if (!handlePermissionResult(111)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_delete)
                .setPositiveButton(android.R.string.yes, new DeleteRingtoneListener(this))
                .setNegativeButton(android.R.string.no, new NoOpDialogListener(this)).create();
        builder.show();
    }

    /**
     * Stops the background set and the progress loop and detaches the player listener before
     * finishing; nulling handler makes a later finish or onDestroy skip that cleanup.
     */
    @Override
    public void finish() {
        if (setTask != null) {
            setTask.cancel(true);
            setTask = null;
        }
        if (handler != null && progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
            progressUpdater = null;
        }
        player.removeListener(DetailActivity.class.getSimpleName());
        super.finish();
    }

    DeleteCallback deleteCallback = new DeleteDialogCallback(this);

    /**
     * Clears the flag, closes this screen, and broadcasts "ShowDownloaded" so the downloads list
     * can be opened.
     */
    private void finishWithDownloads() {
        finishAfterDownload = false;
        finish();
        // open downloads to see what user added
        Intent intent = new Intent("ShowDownloaded");
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick is handled, and contact permission is checked again
        // before the result is used.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (!hasContactPermissions(false)) {
                showMessageAsync(R.string.permission_denied, Toast.LENGTH_LONG);
                return;
            }

            onContactPicked(data);
        }
    }

    private com.google.android.gms.ads.e.d_2 adListener = new RewardAdListener(this);

    @Override
    public void onBackPressed() {
        // With network access and interstitials enabled, back only requests a finish through the
        // ad flow and CloseReceiver closes the screen later; otherwise it closes at once.
        if (NetworkUtil.isNetworkAvailable(this) && SettingsStore.getInstance().isSupportInter()) {
            requestFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The shared player is stopped here too, since its singleton outlives this screen.
        RingtonePlayer.getInstance().stop();
        if (setTask != null) {
            setTask.cancel(true);
            setTask = null;
        }
        if (handler != null && progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
            progressUpdater = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 111 on Android 6+ resumes the pending set once write-settings access is granted;
        // otherwise only the contact code is handled, reopening the picker when contact permission
        // arrived and the picker is not open. An empty result array counts as granted, and
        // anything not resumed ends with the rejection toast.
        if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && pendingType != null && Settings.System.canWrite(this)) {
                startTypeAction(pendingType);
                return;
            }
        } else {
            if (requestCode != contactsRequestCode) {
                return;
            }
            if ((grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && !contactPickerOpened && pendingType != null && hasContactPermissions(false)) {
                openContactPicker();
                return;
            }
        }
        showMessageAsync(R.string.permission_reject, Toast.LENGTH_LONG);
    }

    private void requestFinish() {
        // Repeated calls request the interstitial only once per screen.
        if (!finishRequested) {
            finishRequested = true;
            InterstitialAdManager.getInstance().requestShow();
        }
    }

    final void showUnlockPrompt() {
        // Keeps onResume from resuming the pending set while the unlock dialog is open.
        unlockPending = true;
        startActivity(new Intent(this, DialogUnlockRingtone.class));
    }

    /**
     * Called when the rewarded video closes after its reward, or when the interstitial that
     * follows a failed reward load is over: the ringtone is unlocked either way, so the unlock
     * popup shows and the target tapped before the unlock dialog goes on as if the tap came now.
     */
    final void applyPendingRingtone() {
        // Clearing unlockPending first lets onResume resume normally afterwards.
        unlockPending = false;
        showUnlockDialog();
        if (pendingType != null) {
            onTypeClicked(pendingType);
        }
    }

    /**
     * Same icons as RingtonePlayer.updateStatusIcon gives this view: the big playing icon while
     * the player plays, the big pause icon otherwise. Playback running also ends the waiting
     * indicator shown while it loaded.
     */
    final void updatePlayState() {
        if (player.isPlaying()) {
            hideProgress();
            statusIcon.setImageResource(R.drawable.icon_playing_big);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(player.getProgressPercent());
        } else {
            statusIcon.setImageResource(R.drawable.icon_pause_big);
        }
    }

    /**
     * Back to the start, as ProgressUpdater does when the position reaches the end.
     */
    final void resetProgress() {
        seekBar.setProgress(0);
        currentTimeText.setText(R.string.empty_time);
    }

    /**
     * Both times show the placeholder until the next ringtone reports its duration.
     */
    final void resetTimeViews() {
        durationMs = 0;
        currentTimeText.setText(R.string.empty_time);
        maxTimeText.setText(R.string.empty_time);
    }

    private void checkUnlockRequired() {
        // An unlock is required when this ringtone was never unlocked and the set counter exceeds
        // adCount; with adCount 10, a counter of 11 requires it, and the counter is then synced.
        if (!RingtoneHelper.getUnlockedRingtones(this).contains(ringtone) && RingtoneHelper.getRingtoneCounter() > adCount) {
            unlockRequired = true;
            RingtoneHelper.syncRingtoneCounter();
        }
    }

    /**
     * A failed reward load still unlocks the ringtone, and the next MainApplication broadcast
     * resumes via unlockGranted.
     */
    private void onRewardLoadFailed() {
        AnalyticsTracker.getInstance().logItemEvent("LoadRewardFailed", "", "", 1);
        // Loads the next ad and shows an interstitial in place of the reward.
        InterstitialManager.getInstance(this).loadAd();
        InterstitialAdManager.getInstance().requestShow();
        unlockPending = false;
        unlockGranted = true;
        RingtoneHelper.addUnlockedRingtone(getApplicationContext(), ringtone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes a pending set after returning from the permission or write-settings screens,
        // only on Android 6+ with no unlock pending and write access granted; the contact target
        // reopens the picker only if it is not already open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !unlockPending
                && pendingPermission && pendingType != null && Settings.System.canWrite(this)) {
            if (pendingType == RingtoneTarget.CONTACT_RINGTONE) {
                if (!contactPickerOpened && checkContactPermissions(false, false)) {
                    openContactPicker();
                }
            } else if (hasStoragePermissions(getApplicationContext())) {
                // Resume action
                startTypeAction(pendingType);
            }
        }
        RingtoneHelper.onActivityResumed();
    }

}
