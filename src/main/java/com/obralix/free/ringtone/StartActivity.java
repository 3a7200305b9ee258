/*
 * Home screen. On creation it records the device's default tones and first-open dates, forwards
 * any notification search key to SearchActivity, wires the tab buttons, registers broadcast
 * receivers and starts a timed background prefetch. Resetting default tones is a multi-step flow:
 * the drawer item sets resetPending and opens a confirm dialog. Broadcast receivers react to the
 * dialog's answer. permissionRequested then carries the pending reset across a permission request,
 * and onRequestPermissionsResult or onResume retries it. The static showRater is shared by all
 * instances and decides whether a back press starts the exit flow.
 */
package com.obralix.free.ringtone;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import com.obralix.free.ringtone.model.App;
import com.obralix.free.ringtone.model.Collection;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StartActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it survives between instances. finish and onDestroy reset it to true,
     * onBackPressed clears it, and a CLOSE_WAIT broadcast sets it from its extra.
     */
    private static boolean showRater = true;

    private CountDownTimer loadingTimer;
    private MoreAppsAdapter moreAppsAdapter;
    /**
     * True while a reset is waiting on permissions. onResume and onRequestPermissionsResult use it
     * to retry the reset or report a denial.
     */
    private boolean permissionRequested;
    /**
     * Set when the reset drawer item opens the dialog; DialogResponseReceiver consumes it so that
     * only one dialog answer is acted on.
     */
    private boolean resetPending;
    private String pendingSearchKey = "";

    BroadcastReceiver updateReceiver = new NetworkReceiver(this);
    /**
     * False until a network check passes; while false, each onResume checks again.
     */
    private boolean networkOk;
    private GridView moreAppsGrid;

    boolean moreAppsLoaded = false;
    /**
     * Cancelled and cleared in onDestroy.
     */
    StartActivity.LoadAppsTask loadAppsTask = null;
    /**
     * Holds the activity weakly so the prefetch does not keep a destroyed screen alive. It does
     * nothing if the activity is gone or the network is down. It loads top, new and default lists,
     * caches collections, then restarts the storage manager and the worker.
     */
    private static class InitDataTask extends AsyncTask<String, Integer, Void> {
        private WeakReference<StartActivity> activityRef;

        public InitDataTask(StartActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            StartActivity activity = this.activityRef.get();
            if (activity != null && NetworkUtil.isNetworkAvailable(activity)) {
                RingtoneRepository.getTopRingtones();

                RingtoneRepository.getNewRingtones();

                RingtoneRepository.getDefaultCollections();

                StartActivity.cacheCollections();

                OriginStorageManager.getInstance().restart();
                RingtoneHelper.startWorker();
            }

            return null;
        }
    }

    /**
     * onPostExecute runs on the UI thread: it hides the home progress, shows a non-empty list and
     * otherwise marks the apps as not loaded.
     */
    static class LoadAppsTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<StartActivity> activityRef;

        LoadAppsTask(StartActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<App> doInBackground(String... params) {
            return RingtoneRepository.getMoreApps();
        }

        @Override
        protected void onPostExecute(List<App> apps) {
            super.onPostExecute(apps);
            StartActivity activity = this.activityRef.get();
            if (activity != null && activity.getApplicationContext() != null) {
                activity.findViewById(R.id.progress_loading_home).setVisibility(View.GONE);

                if (apps != null && apps.size() > 0) {
                    activity.showMoreApps(apps);
                } else {
                    activity.moreAppsLoaded = false;
                }

            }
        }
    }

    /**
     * Acts only while a reset is pending and the sender is "Dialog" (case ignored), and clears
     * resetPending first so later broadcasts are ignored. On approval it checks permissions. On
     * refusal it drops the pending reset and shows the denial toast.
     */
    private class DialogResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("SendFrom");
            if (StartActivity.this.resetPending && "Dialog".equalsIgnoreCase(from)) {
                StartActivity.this.resetPending = false;
                if (intent.getBooleanExtra("isApproved", false)) {
                    StartActivity.this.checkPermissionsOnStart();
                } else {
                    StartActivity.this.permissionRequested = false;
                    StartActivity.this.showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Unlike DialogResponseReceiver, this receiver does not check resetPending. Any approved
     * "confirmResetRingtone" broadcast resets all three tones.
     */
    private class ResetConfirmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isApproved", false)) {
                StartActivity.this.resetDefaultRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }
        }
    }

    /**
     * Stores the list's toString form. An empty result leaves the earlier cache in place, and any
     * exception is logged rather than thrown to the calling task.
     */
    public static void cacheCollections() {
        try {
            List<Collection> defaultCollections = RingtoneRepository.refreshCollections();
            if (!defaultCollections.isEmpty()) {
                SettingsStore.getInstance().put("collection_cache_data", defaultCollections.toString());
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    private void startLoading() {
        // A timer of 2000 ms total ticking every 1000 ms, started alongside the background
        // prefetch on the thread pool.
        this.loadingTimer = new StartCountdownTimer(this, 2000, 1000);
        this.loadingTimer.start();
        new InitDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openRequestActivity() {
        startActivity(new Intent(getApplicationContext(), RequestRingtoneActivity.class));
    }

    /**
     * Runs only before FirstOpenTime is set, so it captures the device's tones from the first
     * launch. setupContent calls it before persistOpenDate, which sets that time. A null URI
     * stores nothing, and a later reset then falls back to the system default for that type.
     */
    private void saveDefaultRingtones() {
        try {
            SettingsStore settings = SettingsStore.getInstance();
            if (settings.getLong("FirstOpenTime", 0L) <= 0) {
                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                if (ringtoneUri != null) {
                    settings.put("defaultRingtoneURI", ringtoneUri.toString());
                }
                Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (notificationUri != null) {
                    settings.put("defaultNotificationURI", notificationUri.toString());
                }
                Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
                if (alarmUri != null) {
                    settings.put("defaultAlarmURI", alarmUri.toString());
                }
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e);
        }
    }

    /**
     * FirstOpenTime is written once, LastOpenTime on every call. When the formatted date differs
     * from the stored "TODAY" value, the counter is reset, so it resets at most once per date.
     */
    private void persistOpenDate() {
        try {
            SettingsStore settings = SettingsStore.getInstance();
            if (settings.getLong("FirstOpenTime", 0L) <= 0) {
                settings.put("FirstOpenTime", System.currentTimeMillis());
            }
            settings.put("LastOpenTime", System.currentTimeMillis());
            String today = RingtoneHelper.dateFormat.format(Calendar.getInstance().getTime());
            if (!today.equals(settings.getStringOrEmpty("TODAY"))) {
                settings.put("TODAY", today);
                RingtoneHelper.resetRingtoneCounter();
            }
        } catch (Exception e) {
            RingtoneHelper.logException(e, "persistOpenDate error");
        }
    }

    private void showExitAd() {
        SettingsStore settings = SettingsStore.getInstance();
        f.a.a.a.b_2 activator = f.a.a.a.b_2.e();
        activator.a(this);
        activator.a(AppConfig.getInstance().getAdConfig().getValue());
        activator.b(AppConfig.getInstance().getTemplate("%s").getValue());
        activator.a(settings.getPreferences());
        activator.c(AppConfig.getInstance().getStorage());
        // The first branch is taken while FirstOpen is still true (finish sets it false) or after
        // the user chose to rate. Otherwise the exit dialog activity opens.
        if (settings.getBoolean("FirstOpen", true) || settings.getBoolean("dontshowagain", false)) {
            findViewById(R.id.progress_loading_home).setVisibility(View.VISIBLE);
            f.a.a.c_2.a(activator).b();
            return;
        }
        startActivity(new Intent(this, DialogExitActivity.class));
    }

    /**
     * Posts to the UI thread so that receivers and permission callbacks can call it.
     */
    private void showMessage(int resId, int duration) {
        runOnUiThread(new ToastShowTask(this, resId, duration));
    }

    /**
     * The first call creates the adapter and attaches it to the grid. Later calls swap the list
     * into the same adapter and refresh it.
     */
    private void showMoreApps(List<App> moreApps) {
        if (this.moreAppsAdapter == null) {
            this.moreAppsAdapter = new MoreAppsAdapter(this, moreApps);
            this.moreAppsGrid.setAdapter(this.moreAppsAdapter);
            return;
        }
        this.moreAppsAdapter.setApps(moreApps);
        this.moreAppsAdapter.notifyDataSetChanged();
    }

    private void resetDefaultRingtones(String... keys) {
        // Set before checkAndRequestPermissions; when that returns true the flag stays set, so a
        // later onResume or permission result retries the reset.
        this.permissionRequested = true;
        if (!checkAndRequestPermissions()) {
            this.permissionRequested = false;
            int messageId = R.string.reset_ringtone_success;
            // Each key selects a tone type and a system default URI, and a stored URI for that key
            // overrides the default. Example: "defaultAlarmURI" with nothing stored sets
            // TYPE_ALARM to Settings.System.DEFAULT_ALARM_ALERT_URI. A SecurityException stops the
            // loop with the denial message. Other errors are logged, and the remaining keys are
            // still tried.
            for (String key : keys) {
                try {
                    int type = RingtoneManager.TYPE_RINGTONE;
                    Uri uri = Settings.System.DEFAULT_RINGTONE_URI;
                    if (key.equals("defaultNotificationURI")) {
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        uri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    } else if (key.equals("defaultAlarmURI")) {
                        type = RingtoneManager.TYPE_ALARM;
                        uri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                    }
                    String storedUri = SettingsStore.getInstance().getString(key, "");
                    if (!TextUtils.isEmpty(storedUri)) {
                        uri = Uri.parse(storedUri);
                    }
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type, uri);
                    AnalyticsTracker.getInstance().logEvent("ResetRingtone", 1);
                } catch (Exception e) {
                    RingtoneHelper.logException(e);
                    if (e instanceof SecurityException) {
                        messageId = R.string.permission_denied;
                        break;
                    }
                }
            }
            showMessage(messageId, Toast.LENGTH_LONG);
        }
    }

    void openSearchActivity(String pendingSearchKey) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("onSearchKey", pendingSearchKey);
        startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.show_search, R.anim.hide_search).toBundle());
    }

    public static void setShowRater(boolean rater) {
        showRater = rater;
    }

    void openMainActivity(String tag) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Starting through the application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentId", tag);
        getApplicationContext().startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        // The forced refresh set here is cleared again in onDestroy.
        getApp().setForceRefresh(true);
        Toolbar toolbar = this.findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = this.findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);
        }
        InterstitialAdManager.create(getApplicationContext());
        // Any exception from this SDK setup is ignored, so the rest of setupContent still runs.
        try {
            b.d.c.x.a(this, getString(R.string.ironsrc_app_id), b.d.c.x.a_2.INTERSTITIAL, b.d.c.x.a_2.BANNER);
            b.d.c.c.b_2.a(this);
        } catch (Exception e) {
        }
        // Order matters: saveDefaultRingtones must see FirstOpenTime unset, and persistOpenDate
        // sets it.
        saveDefaultRingtones();
        persistOpenDate();
        // pendingSearchKey starts as "", so on creation the key always comes from the intent; null
        // from a missing extra skips the search below.
        if (TextUtils.isEmpty(this.pendingSearchKey)) {
            this.pendingSearchKey = getIntent().getStringExtra("onSearchKey");
        }
        if (!TextUtils.isEmpty(this.pendingSearchKey)) {
            openSearchActivity(this.pendingSearchKey);
            AnalyticsTracker.getInstance().logEvent("OpenFromNotify", 1);
        }

        TabClickListener listener = new TabClickListener(this);
        Map<Integer, String> map = new ButtonTagMap(this);

        // Each mapped view gets its tag string and the one shared TabClickListener, which tells
        // the tabs apart by tag.
        for (int id : map.keySet()) {
            View view = findViewById(id);
            view.setTag(map.get(id));
            view.setOnClickListener(listener);

        }

        this.moreAppsGrid = findViewById(R.id.listMoreApp);
        registerReceiverTracked(this.updateReceiver, new IntentFilter("UpdateMoreAppMSG"));

        registerReceiverTracked(new ResetConfirmReceiver(), new IntentFilter("confirmResetRingtone"));
        registerReceiverTracked(new DialogResponseReceiver(), new IntentFilter("CloseDetailActivity"));
        RingtonePlayer.getInstance();
        startLoading();
        // The result feeds onResume's retry of the network check and loading.
        this.networkOk = NetworkUtil.isNetworkAvailableOrNotify(getApplicationContext(), true);
        new NotifyTimer(this, 20000, 20000).start();
        AnalyticsTracker.getInstance().logEvent(RingtoneHelper.appId, 1);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        String link;
        if (id == R.id.privacy_policy) {
            link = "https://privacy.example/policy";
            f.a.a.c_2.a(this, link);
        } else if (id == R.id.vote_app) {
            SettingsStore settings = SettingsStore.getInstance();
            // Choosing to rate sets dontshowagain, which sends later exit presses through the
            // first branch of showExitAd.
            settings.setBoolean("dontshowagain", true);
            AnalyticsTracker.getInstance().logEvent("Give5Stars", 1);
            link = getPackageName();
            f.a.a.c_2.a(this, link);
        } else if (id == R.id.my_download) {
            AnalyticsTracker.getInstance().logEvent("MyDownload", 1);
            openDownloadScreen();
        } else if (id == R.id.request_ringtone) {
            AnalyticsTracker.getInstance().logEvent("RequestNewRingtone", 1);
            openRequestActivity();
        } else if (id == R.id.reset_ringtone) {
            this.resetPending = true;
            startActivity(new Intent(this, DialogConfirmResetRingtone.class));
        } else if (id == R.id.contact_email) {
            // The address is the menu item's title with the "Email:" label removed. If no app can
            // handle the chooser, a short toast is shown instead.
            String email = item.getTitle().toString().trim().replace("Email:", "");
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            i.putExtra(Intent.EXTRA_SUBJECT, "Send request via email");
            i.putExtra(Intent.EXTRA_TEXT, "Hello, ");
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Every item closes the drawer, and false is returned for all of them.
        return false;
    }

    @Override
    public void finish() {
        // Clears FirstOpen and the caches and releases the player. A "supportOpenWeb" value
        // starting with "http" or "com." is passed on before leaving. Exceptions are only printed,
        // so super.finish always runs.
        try {
            showRater = true;
            SettingsStore.getInstance().setBoolean("FirstOpen", false);
            UrlLoader.clearCache();
            RingtoneHelper.resetCaches();
            RingtonePlayer.getInstance().release();
            String url = SettingsStore.getInstance().getStringOrEmpty("supportOpenWeb");
            if (url != null && (url.trim().startsWith("http") || url.trim().startsWith("com."))) {
                f.a.a.c_2.a(this, url);
            }
            OriginStorageManager.getInstance().finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first. Otherwise the first press while showRater is true clears
        // it and starts the exit flow, and later presses do nothing until something sets showRater
        // again.
        if (drawer == null || !drawer.isDrawerOpen(GravityCompat.START)) {
            if (showRater) {
                showRater = false;
                showExitAd();
                return;
            }
            return;
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onDestroy() {
        // Resets the shared flag and stops pending work so no task or timer outlives the screen.
        showRater = true;
        if (this.loadAppsTask != null) {
            this.loadAppsTask.cancel(true);
            this.loadAppsTask = null;
        }
        if (this.loadingTimer != null) {
            this.loadingTimer.cancel();
            this.loadingTimer = null;
        }
        getApp().setForceRefresh(false);
        OriginStorageManager.getInstance().finish();
        InterstitialAdManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111 && Build.VERSION.SDK_INT >= 23) {
            // An empty result array counts as granted here, and the retry also needs
            // write-settings access still granted. On success resetDefaultRingtones clears the
            // pending flag itself.
            if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.permissionRequested && Settings.System.canWrite(this)) {
                    resetDefaultRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
                    return;
                }
            }
            // A refusal ends this reset request, so later resumes do not report it again.
            this.permissionRequested = false;
            showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries loading while the network was down. Loading starts when the network is now up,
        // or on the first retry while toastCount is below 1. Example: toastCount 0 and still
        // offline: loading starts and toastCount becomes 1. On the next offline resume, nothing
        // starts.
        if (!this.networkOk) {
            this.networkOk = NetworkUtil.isNetworkAvailableOrNotify(getApplicationContext(), false);
            if (this.networkOk || NetworkUtil.toastCount < 1) {
                NetworkUtil.toastCount = 1;
                startLoading();
            }
        }
        // Handles a return from a permission or settings screen: it completes the pending reset
        // when both storage and write-settings access are held, and otherwise drops the reset and
        // shows the denial toast.
        if (Build.VERSION.SDK_INT >= 23 && this.permissionRequested) {
            if (hasStoragePermissions(getApplicationContext()) && Settings.System.canWrite(this)) {
                resetDefaultRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            } else {
                this.permissionRequested = false;
                showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // The broadcast is always sent. Only this activity's own CLOSE_WAIT sends also hide the
        // home progress and set showRater from the extra, which defaults to false.
        super.sendBroadcast(intent);
        if ("CLOSE_WAIT".equals(intent.getAction())) {
            findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
            showRater = intent.getBooleanExtra("showRater", false);
        }
    }

    @Override
    public MainApplication getApp() {
        // Falls back to the MainApplication singleton when getApplication returns null.
        MainApplication app = (MainApplication) getApplication();
        if (app == null) {
            return MainApplication.getInstance();
        }
        return app;
    }
}
