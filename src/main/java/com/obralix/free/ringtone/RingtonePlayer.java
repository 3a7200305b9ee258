/*
 * Singleton around one MediaPlayer that plays a ringtone from a local file or a URL and keeps a
 * progress bar, a status icon and the listeners in step. play loads the ringtone, then posts a
 * PlaybackStarter to an audio-priority HandlerThread. That starter resets the player, sets the
 * data source, attaches PreparedListener and ErrorListener, calls prepareAsync and starts a
 * 10-second timeout. On preparation, startPlayback starts the audio. On error or timeout,
 * handleError reports the failure, and stopAndReset runs a PrepareSourceTask that switches
 * AppConfig storage and posts a PreparePlayerTask to the player thread. Listener, icon and
 * progress-hide updates are posted to the main looper, while player commands go to the player
 * thread, and both paths check the playing and prepared flags.
 */
package com.obralix.free.ringtone;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obralix.free.ringtone.model.Ringtone;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RingtonePlayer {

    private static RingtonePlayer instance;
    private Handler playerHandler;
    private Handler uiHandler = null;
    /**
     * Last StartPlayerTask posted, kept so a later start or stop can remove it before it runs.
     */
    private Runnable startTask = null;
    /**
     * Last PlaybackStarter posted by play, kept so a later play or stop can remove it if it is
     * still queued.
     */
    private PlaybackStarter prepareTask = null;
    /**
     * -1 when nothing is loaded, after stop, or when the ringtone id is not an integer.
     */
    private int currentRingtoneId = -1;
    private ImageView statusIcon;
    Ringtone currentRingtone;
    ProgressBar progressBar;
    private HandlerThread playerThread;
    /**
     * Track length in ms, reset to 1 on each load until startPlayback reads the real duration.
     */
    int duration = 1;
    /**
     * Set on load, resume and pause and cleared only by stopPlayer; callbacks check it to drop
     * work for a track that was stopped.
     */
    boolean playing = false;
    /**
     * From API 21, isPlaying returns this flag instead of asking MediaPlayer.
     */
    boolean prepared = false;
    /**
     * Cleared after a failed local file is replayed online, so the next play call is skipped once
     * and sets it back.
     */
    private boolean autoStart = true;
    /**
     * Listeners keyed by label; adding one under an existing label replaces it.
     */
    Map<String, PlayerListener> listeners = new HashMap<>();
    private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);

    /**
     * Created with the instance; release nulls it and also drops the singleton, so a fresh player
     * comes with the next getInstance.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private String currentSource;

    private RingtonePlayer() {
        // The completion listener is attached once here, while PlaybackStarter replaces the
        // prepared and error listeners on every start.
        mediaPlayer.setOnCompletionListener(completionListener);
        playerThread = new HandlerThread("RingtonePlayerThread", Process.THREAD_PRIORITY_AUDIO);
        playerThread.start();
    }

    private Runnable progressRunnable;

    /**
     * Retry on the other storage. On the thread pool it stops a running player, resolves the URL
     * through the command factory, toggles AppConfig.currentStorage when that URL uses it, and
     * posts a PreparePlayerTask to the player thread. A failure is passed to handleError on the
     * main thread.
     */
    static class PrepareSourceTask extends AsyncTask<String, Integer, Boolean> {
        private Exception error;
        private String source = "";

        private PrepareSourceTask() {}

        @Override
        protected Boolean doInBackground(String... strings) {
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                // If playback was stopped meanwhile, there is nothing to retry and the task ends
                // without an error.
                if (!player.playing) {
                    return true;
                }
                if (player.isPlaying()) {
                    player.mediaPlayer.stop();
                }
                source = AppConfig.getInstance().newCommandFactory().forId(player.currentSource).getUrl();
                // switch to the other storage when the current one is in the failing link
                if (source.contains(AppConfig.currentStorage))
                    AppConfig.currentStorage = AppConfig.currentStorage.equalsIgnoreCase(AppConfig.primaryStorage)
                            ? AppConfig.secondaryStorage : AppConfig.primaryStorage;
                // setOriginStorage runs even when no switch happened, so AppConfig always matches
                // currentStorage after this line.
                AppConfig.getInstance().setOriginStorage(AppConfig.currentStorage);
                player.getPlayerHandler().post(new PreparePlayerTask(this, player));
                return true;
            } catch (Exception ex) {
                RingtoneHelper.logException(ex);
                this.error = ex;
                // false makes onPostExecute report the error with source, which is still empty if
                // resolving the URL failed.
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!result) {
                    RingtonePlayer.getInstance().handleError(source, error);
                }
            } catch (Exception ex) {
                RingtoneHelper.logException(ex);
            }
        }
    }

    private static void startPrepareTask() {
        new PrepareSourceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Prepares the current ringtone on the player thread. The activity is held weakly so a queued
     * starter does not keep a closed activity alive; if it is gone or no ringtone is loaded, run
     * does nothing.
     */
    static class PlaybackStarter implements Runnable {

        private WeakReference<BaseActivity> activity;

        public PlaybackStarter(BaseActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        /**
         * Applies only to online ringtones below API 21 with no network. It marks the player
         * playing so that the stopPlayer inside handleError performs its stop steps, reports the
         * error, and returns true so the caller skips starting.
         */
        final boolean handleNoNetwork(Activity activity, RingtonePlayer player, Ringtone ringtone) {
            if (ringtone.isOnline() && Build.VERSION.SDK_INT < 21 && !NetworkUtil.isNetworkAvailableOrNotify(activity, true)) {
                player.markPlaying();
                player.handleError("", null);
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            Ringtone ringtone = player.currentRingtone;
            BaseActivity act = activity.get();
            if (act == null || ringtone == null) {
                return;
            }
            try {
                // reset puts the player back in the idle state so setDataSource can be called
                // again; a failure here is only printed.
                RingtonePlayer.getInstance().mediaPlayer.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String source = player.currentSource;
            // Cancelled by PreparedListener, ErrorListener or the catch below; if none of them
            // runs within 10 s, onFinish treats the prepare as failed.
            PlayerCountDownTimer.startTimer();
            try {
                if (ringtone.isOnline()) {
                    // Online ringtones take the URL from the command factory and use the music
                    // stream, set through AudioAttributes on O and later and through the legacy
                    // stream type before.
                    source = AppConfig.getInstance().newCommandFactory().forId(player.currentSource).getUrl();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        player.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
                    } else {
                        player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    player.mediaPlayer.setDataSource(source);
                    ringtone.setLoading(true);
                } else {
                    // Local ringtones play the file at currentSource through a file URI.
                    player.mediaPlayer.setDataSource(act, Uri.fromFile(new File(player.currentSource)));
                }

                // New listeners are created on each start so the callbacks carry this starter and
                // this ringtone.
                player.mediaPlayer.setOnPreparedListener(new PreparedListener(this, player, act, ringtone));

                player.mediaPlayer.setOnErrorListener(new ErrorListener(this, player, act, ringtone));

                // prepareAsync returns at once; the outcome arrives through PreparedListener or
                // ErrorListener.
                player.mediaPlayer.prepareAsync();

                // From API 21 the network check follows prepareAsync. Without a network, the
                // timeout is cancelled and the player stays marked playing, so the outcome is left
                // to the MediaPlayer callbacks.
                if (Build.VERSION.SDK_INT >= 21 && ringtone.isOnline() && !NetworkUtil.isNetworkAvailableOrNotify(act, true)) {
                    player.markPlaying();
                    PlayerCountDownTimer.cancelTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlayerCountDownTimer.cancelTimer();
                if (ringtone == null)
                    return;
                // A local file that fails is deleted, and the ringtone is switched to online with
                // an empty file, so play loads it again from its URL.
                if (!ringtone.isOnline()) {
                    try {
                        File downFile = new File(ringtone.getFile());
                        if (downFile.exists()) {
                            downFile.delete();
                        }
                    } catch (Exception innerEx) {
                        // ignored
                    }
                    ringtone.file("").online(true).getUrl();
                    // start play again
                    player.play(ringtone, act, player.progressBar, player.statusIcon);
                    // Cleared after play returns, so the next play call is the one that gets
                    // skipped.
                    player.autoStart = false;
                } else {
                    // An online failure starts a PrepareSourceTask retry; if even that throws, the
                    // error is reported with the resolved source.
                    try {
                        stopAndReset();
                    } catch (Exception inner) {
                        player.handleError(source, inner);
                    }
                }
            }
        }
    }

    /**
     * Prepare timeout kept as one static instance. Starting a new one cancels the previous one, so
     * only the latest source can time out.
     */
    static class PlayerCountDownTimer extends CountDownTimer {

        private static PlayerCountDownTimer timer;

        public static void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        public static void startTimer() {
            // 10,000 ms in total with 1,000 ms ticks, so there are at most 10 onTick calls before
            // onFinish. A timer still running for an earlier source is cancelled first.
            cancelTimer();
            timer = new PlayerCountDownTimer(10 * 1000, 1000);
            timer.start();
        }

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PlayerCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                // The error is reported first. A retry on the other storage is then scheduled only
                // if a ringtone is still set; it is marked playing again, since handleError stopped
                // it and PrepareSourceTask retries only intended playback.
                player.handleError("", null);
                AppConfig.getInstance().setOriginStorage(AppConfig.currentStorage);
                if (player.currentRingtone != null) {
                    player.markPlaying();
                    player.notifyListeners(null);
                    stopAndReset();
                }
            } catch (Exception ex) {
                // If any step throws, listeners are still told that playback stopped.
                player.notifyListeners("stop");
                RingtoneHelper.logException(ex, "PlayerCountDownTimer.onFinish()");
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks only log the remaining time and the current thread.
            RingtoneHelper.logMessage("PlayerCountDownTimer.onTick() " + millisUntilFinished + " " + Thread.currentThread().getName());
        }
    }

    /**
     * Stops any current track and sets up state for the new one. The flags are set and duration is
     * reset to 1. The old bar is cleared before a non-null new one replaces it. currentSource
     * becomes the downloaded file if it exists, otherwise the URL.
     */
    private void loadRingtone(Ringtone ringtone, ProgressBar progress, ImageView statusIcon) {
        if (isPlaying()) {
            // isPlaying chooses between a full stop, which also cancels queued tasks and the
            // timeout, and only resetting the flags and views.
            stop();
        } else {
            stopPlayer();
        }
        // Set right after the stop so the new track counts as playing while it prepares.
        markPlaying();
        prepared = true;

        duration = 1;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (progress != null) {
            progressBar = progress;
        }
        if (statusIcon != null) {
            this.statusIcon = statusIcon;
        }
        currentRingtone = ringtone;
        // Reset first so a non-numeric id such as "abc" leaves -1 after the logged parse failure.
        currentRingtoneId = -1;
        try {
            currentRingtoneId = Integer.parseInt(ringtone.getId());
        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
        currentSource = ringtone.getFile();
        if (!TextUtils.isEmpty(currentSource)) {
            boolean found = new File(currentSource).exists();
            if (!found) {
                currentSource = ringtone.getUrl();
                // the downloaded file is gone, play from the url instead
                ringtone.file("");
                ringtone.online(true);
            }
        } else {
            currentSource = ringtone.getUrl();
        }

        if (currentRingtone != null) {
            PlaybackHelper.getInstance().onRingtoneLoaded(currentRingtone);
        }
        notifyListeners(null);
    }

    final void notifyPlaying() {
        updateStatusIcon("playing");
        notifyListeners("playing");
    }

    /**
     * The main-looper handler is created on first use; synchronized so two threads cannot each
     * create one.
     */
    private synchronized void postToUi(Runnable runnable) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        if (uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    /**
     * One progress tick. It sets the bar from getProgressPercent and reschedules through
     * scheduleProgressUpdate, which stops the loop once isPlaying is false. The weak reference
     * lets the loop end if the player is collected.
     */
    private static class ProgressUpdater implements Runnable {

        private WeakReference<RingtonePlayer> playerRef;

        public ProgressUpdater(RingtonePlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void run() {
            RingtonePlayer player = playerRef.get();
            if (player != null) {
                if (player.progressBar != null) {
                    player.progressBar.setProgress(player.getProgressPercent());
                }
                player.scheduleProgressUpdate();
            }

        }
    }

    /**
     * Clears the playing state and views, sets the ringtone's loading flag to false and its
     * loading time to -1, and informs PlaybackHelper. currentRingtone must be set, because it is
     * dereferenced without a check.
     */
    private void handleError(String source, Exception ex) {
        stopPlayer();
        currentRingtone.setLoading(false).setLoadingTime(-1L);
        PlaybackHelper.getInstance().onRingtoneFailed(currentRingtone);
        // Posted like the other notifications: the timeout calls this on the player thread, and
        // listeners touch views.
        notifyListeners("error");
        // The exception is wrapped with the source only when both are present and play logging is
        // on; the timeout and network paths pass no exception, so they are never wrapped.
        if (ex != null && !TextUtils.isEmpty(source) && SettingsStore.getInstance().isLogPlay()) {
            CountryException countryException = new CountryException("Play error: " + source + "\n", ex);
            com.crashlytics.android.a_2.a(countryException);
        }
    }

    private void notifyListeners(final String action) {
        postToUi(new NotifyListenersTask(this, action, currentRingtone));
    }


    /**
     * Creates the singleton on first use; release clears it, so the next call builds a new player,
     * thread and MediaPlayer.
     */
    public static RingtonePlayer getInstance() {
        if (instance == null) {
            instance = new RingtonePlayer();
        }
        return instance;
    }

    /**
     * Returns null after release, because playerThread is then null and the handler was cleared.
     */
    private synchronized Handler getPlayerHandler() {
        if (playerThread != null && playerHandler == null) {
            playerHandler = new Handler(playerThread.getLooper());
        }
        return playerHandler;
    }

    private void hideProgress() {
        if (progressBar != null) {
            postToUi(new HideProgressTask(this, progressBar));
        }
    }

    /**
     * With the play-handler setting on, the start is posted to the player thread as a
     * StartPlayerTask, replacing one still queued. Otherwise the player starts on the calling
     * thread, reads its duration and shows the view. notifyPlaying runs in both cases.
     */
    final synchronized void startPlayback() {
        if (SettingsStore.getInstance().isPlayHandler()) {
            if (startTask != null) {
                getPlayerHandler().removeCallbacks(startTask);
            }
            startTask = new StartPlayerTask(this);
            getPlayerHandler().post(startTask);
        } else {
            mediaPlayer.start();
            // Duration in ms feeds getProgressPercent, e.g. 1,500 ms played of 30,000 gives 5.
            duration = mediaPlayer.getDuration();
            currentRingtone.setLoading(false)
                    .setDuration(mediaPlayer.getDuration());
            showView();
        }
        notifyPlaying();
    }

    /**
     * Posts the next tick 600 ms later while isPlaying holds; one ProgressUpdater is reused so
     * stop can remove it by reference.
     */
    final void scheduleProgressUpdate() {
        if (isPlaying()) {
            if (progressRunnable == null) {
                progressRunnable = new ProgressUpdater(this);
            }
            updateStatusIcon("playing");
            // No tick is posted after release, since the thread is gone.
            if (playerThread != null) {
                getPlayerHandler().postDelayed(progressRunnable, 600);
            }
        }
    }

    private void markPlaying() {
        playing = true;
    }

    private void markStopped() {
        playing = false;
    }

    final void showView() {
        postToUi(new ShowViewTask(this));
    }

    public void setCurrentRingtoneId(int id) {
        currentRingtoneId = id;
    }

    /**
     * Replaces both views even when null is passed, unlike loadRingtone; the bar's visibility is
     * set directly, so this belongs on the main thread.
     */
    public void bindViews(ProgressBar progress, ImageView statusIcon) {
        this.statusIcon = statusIcon;
        this.progressBar = progress;
        if (playing && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronized with the other state-changing methods. A starter from an earlier call that has
     * not begun yet is removed, so it cannot prepare an older ringtone.
     */
    public synchronized void play(Ringtone ringtone, BaseActivity activity, ProgressBar progress, ImageView statusIcon) {
        // skip one request right after a failed local file was replayed online
        if (!autoStart) {
            autoStart = true;
            return;
        }
        loadRingtone(ringtone, progress, statusIcon);
        if (prepareTask != null) {
            getPlayerHandler().removeCallbacks(prepareTask);
        }
        prepareTask = new PlaybackStarter(activity);
        getPlayerHandler().post(prepareTask);
    }

    public void removeListener(String id) {
        if (listeners.containsKey(id)) {
            listeners.remove(id);
        }
    }

    public void addListener(String label, PlayerListener listener) {
        listeners.put(label, listener);
    }

    /**
     * Frees the MediaPlayer, quits the player thread and drops the singleton; an exception is
     * logged and leaves the later fields as they were.
     */
    public synchronized void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            progressBar = null;
            statusIcon = null;
            currentRingtone = null;
            playerThread.quit();
            playerThread = null;
            playerHandler = null;
            uiHandler = null;
            instance = null;
        } catch (Exception ex) {
            RingtoneHelper.logException(ex);
        }
    }

    /**
     * The big icon set is chosen when the view's id is icon_playing_status, and it shows the pause
     * icon for any status other than playing. The small set shows the download icon for a stop or
     * unknown status when the ringtone is not online.
     */
    public void updateStatusIcon(String status) {
        if (statusIcon != null) {
            int statusDrawableId;
            boolean usesBigIcons = statusIcon.getId() == R.id.icon_playing_status;
            if (usesBigIcons) {
                if ("pause".equals(status)) {
                    statusDrawableId = R.drawable.icon_pause_big;
                } else if ("playing".equals(status)) {
                    statusDrawableId = R.drawable.icon_playing_big;
                } else {
                    statusDrawableId = R.drawable.icon_pause_big;
                }
            } else {
                if ("playing".equals(status)) {
                    statusDrawableId = R.drawable.icon_playing;
                } else if ("pause".equals(status)) {
                    statusDrawableId = R.drawable.icon_pause;
                } else {
                    // check is download or not
                    if (currentRingtone != null && !currentRingtone.isOnline()) {
                        statusDrawableId = R.drawable.icon_download_status;
                    } else {
                        statusDrawableId = R.drawable.icon_normal;
                    }
                }
            }
            // handle update statusIcon in UI thread
            postToUi(new SetImageResourceTask(this, statusIcon, statusDrawableId));
        }
    }

    /**
     * Also stores the position on the ringtone. E.g. 4,500 ms into a 9,000 ms track gives 50.
     * Returns 0 when not playing, when the duration is not positive, or when the player throws.
     */
    public int getProgressPercent() {
        if (playing) {
            try {
                if (this.duration <= 0) {
                    return 0;
                }
                int currentPosition = mediaPlayer.getCurrentPosition();
                currentRingtone.setCurrentPosition(currentPosition);
                return (int) (((float) currentPosition / (float) this.duration) * 100);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (playing) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public int getCurrentRingtoneId() {
        return currentRingtoneId;
    }

    /**
     * From API 21 this reports the prepared flag, which is set on load or resume and cleared by
     * stop. Earlier versions ask MediaPlayer, and any exception, such as after release, gives
     * false.
     */
    public boolean isPlaying() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                return prepared;
            } else {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean isPlayingState() {
        return playing;
    }

    /**
     * Ignored unless playing; the pause itself runs on the player thread, while the ringtone
     * status, the icon and the listeners are updated at once.
     */
    public void pause() {
        if (!playing) {
            return;
        }
        markPlaying();
        getPlayerHandler().post(new PausePlayerTask(this));
        if (currentRingtone != null) {
            currentRingtone.setStatus("pause");
        }
        updateStatusIcon("pause");
        notifyListeners("pause");
    }

    /**
     * Marks playing first, then pauses if isPlaying is true; otherwise it sets prepared and posts
     * a resume to the player thread.
     */
    public void togglePlayPause() {
        markPlaying();
        if (isPlaying()) {
            pause();
        } else {
            if (currentRingtone != null) {
                currentRingtone.setStatus("playing");
            }
            prepared = true;
            getPlayerHandler().post(new ResumePlayerTask(this));
        }
    }

    public void stop() {
        // Pending progress, start and prepare callbacks and the prepare timeout are removed so none
        // of them runs after stop. progressRunnable is kept for reuse.
        currentRingtoneId = -1;
        PlayerCountDownTimer.cancelTimer();
        // prepared is cleared only when isPlaying was true, and the StopPlayerTask queues behind
        // earlier player-thread work.
        if (isPlaying()) {
            prepared = false;
            getPlayerHandler().post(new StopPlayerTask(this));
        }
        if (progressRunnable != null) {
            getPlayerHandler().removeCallbacks(progressRunnable);
        }
        if (startTask != null) {
            getPlayerHandler().removeCallbacks(startTask);
            startTask = null;
        }
        if (prepareTask != null) {
            getPlayerHandler().removeCallbacks(prepareTask);
            prepareTask = null;
        }
        stopPlayer();
    }

    /**
     * Acts once per playing session: it clears playing, hides the bar, shows the stop icon and
     * notifies listeners, so a second call does nothing.
     */
    public void stopPlayer() {
        if (playing) {
            markStopped();
            hideProgress();
            updateStatusIcon("stop");
            if (currentRingtone != null) {
                currentRingtone.setStatus("stop");
            }
            notifyListeners("stop");
        }
    }

    /**
     * Sets the progress bar back to 0 before progress updates are posted.
     */
    final void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /**
     * Moves the playback position back to the start of the track.
     */
    public void rewind() {
        // Seeks only while playing; a seek failure is printed and ignored.
        if (playing) {
            try {
                mediaPlayer.seekTo(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Starts a PrepareSourceTask, which stops the MediaPlayer if it is active and prepares again
     * from the other storage while the playing flag is set.
     */
    static void stopAndReset() {
        startPrepareTask();
    }

    /**
     * Registered by label through addListener; notifyListeners posts the updates for them to the
     * main looper.
     */
    public interface PlayerListener {

        void onPlayStart(Ringtone ringtone);

        void onPlayOnline(Ringtone ringtone);

        void onPlayPause(Ringtone ringtone);

        void onPlayStop(Ringtone ringtone);

        void onPlayError(Ringtone ringtone);

        void onPlayBuffer(Ringtone ringtone);
    }
}
