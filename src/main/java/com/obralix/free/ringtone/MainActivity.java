/*
 * Hosts the ringtone list screen. setupContent reads the requested screen key from the intent,
 * stores it in HomeListFragment.screenKey, commits a new HomeListFragment and sets the top-bar
 * title through showScreen. A network check decides whether data can load. While it keeps failing,
 * onResume retries it and switches once to the downloaded ringtones when some exist. A back press
 * returns to the collection view first when showScreen was told to, and the shared player is
 * paused and released along with the activity's lifecycle.
 */
package com.obralix.free.ringtone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainActivity extends BaseAdActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageButton backButton;

    /**
     * True while a screen opened from the collections is shown; the next back press then goes back
     * to the collections instead of leaving.
     */
    private boolean inCollections;
    /**
     * Limits the offline switch to the downloads screen to a single time per activity.
     */
    private boolean downloadsShown;

    /**
     * False until a network check succeeds; each onResume retries the check while it stays false.
     */
    private boolean dataLoaded;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        titleView = (TextView) findViewById(R.id.title_TopBar);
        backButton = (ImageButton) findViewById(R.id.icon_back);
        backButton.setOnClickListener(this);

        // The key goes into the static field before the fragment is created and committed. A
        // missing or empty extra becomes "PopularScreen".
        HomeListFragment.screenKey = getIntent().getStringExtra("fragmentId");
        if (TextUtils.isEmpty(HomeListFragment.screenKey)) {
            HomeListFragment.screenKey = "PopularScreen";
        }

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerList, new HomeListFragment());
        transaction.commit();

        showScreen(HomeListFragment.screenKey, false);

        dataLoaded = NetworkUtil.isNetworkAvailableOrNotify(getApplicationContext(), true);

        registerReceiverTracked(new ShowDownloadedReceiver(), new IntentFilter("ShowDownloaded"));
    }

    public void showScreen(String key, boolean backToCollection) {
        inCollections = backToCollection;

        // The four known keys map to string resources; any other key is shown as the title text
        // itself.
        if ("PopularScreen".equals(key)) {
            setTitleRes(R.string.popular);
        } else if ("NewRingtoneScreen".equals(key)) {
            setTitleRes(R.string.top_new);
        } else if ("TopDownloadScreen".equals(key)) {
            setTitleRes(R.string.top_downloads);
        } else if ("MyDownloadScreen".equals(key)) {
            setTitleRes(R.string.my_downloads);
        } else {
            titleView.setText(key);
        }
    }

    public void setTitleRes(int textRes) {
        titleView.setText(textRes);
    }

    @Override
    public void onBackPressed() {
        // The first back press after a collection screen clears the flag and broadcasts
        // ShowCollections, so only a second press leaves the activity.
        if (inCollections) {
            inCollections = false;

            sendBroadcast(new Intent("ShowCollections"));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The player and playback helper are released before super.onDestroy.
        RingtonePlayer.getInstance().release();
        PlaybackHelper.getInstance().stop();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        RingtonePlayer.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dataLoaded) {
            dataLoaded = NetworkUtil.isNetworkAvailableOrNotify(getApplicationContext(), false);
            // Still offline with toastCount at least 1 leads to the one-time switch to downloads.
            // Every other case, including offline with toastCount below 1, sets toastCount to 1
            // and reloads the list fragment.
            if (!dataLoaded && NetworkUtil.toastCount >= 1) {
                // Offline: fall back to the downloaded ringtones once, if there are any
                if (!downloadsShown) {
                    try {
                        // An exception while reading the downloads is logged and leaves
                        // downloadsShown false, so a later resume tries again.
                        if (RingtoneHelper.getDownloadedRingtones().size() > 0) {
                            downloadsShown = true;

                            HomeListFragment.screenKey = "MyDownloadScreen";

                            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.containerList, new HomeListFragment());
                            transaction.commit();

                            showScreen(HomeListFragment.screenKey, false);
                        }
                    } catch (Exception e) {
                        RingtoneHelper.logException(e);
                    }
                }
            } else {
                NetworkUtil.toastCount = 1;

                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.containerList, new HomeListFragment());
                transaction.commit();
            }
        }
    }

    /**
     * Listens for "ShowDownloaded" and starts an ActivityCountdownTimer with 600 and 200 as its
     * time values.
     */
    class ShowDownloadedReceiver extends BroadcastReceiver {
        final MainActivity mainActivity = MainActivity.this;

        private ShowDownloadedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            new ActivityCountdownTimer(this, 600L, 200L).start();
        }
    }
}
