/*
 * Base for list fragments that play ringtones inline through the shared RingtonePlayer. A row tap
 * goes to play, which either toggles the current ringtone, starts a new one and registers
 * playerListener, or sends the user to DetailActivity once the open counter passes maxListenCount.
 * PlayerStateHandler turns player events into progress and screen-on changes on the host activity.
 * Playback stops when the fragment pauses, and the listener is removed when its view is destroyed.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obralix.free.ringtone.model.Ringtone;

/**
 * Base for list screens that play ringtones inline. playingId and pendingDetailPosition use -1 for none.
 */
public abstract class BaseListFragment<T extends BaseActivity> extends android.support.v4.app.Fragment{
    /**
     * This is read from the "max_listen" setting on each view creation, with its current value, 0
     * at first, as the default.
     */
    protected int maxListenCount;
    protected boolean listenAllowed;
    protected int playingId = -1;
    protected int pendingDetailPosition = -1;
    protected ProgressBar progressBar;
    protected T host;
    /**
     * The root view is kept across view recreations, so onCreateView must detach the old one from
     * its parent.
     */
    protected View pendingDetailRow = null, rootView = null;
    /**
     * One listener instance is registered with the player under the fragment's simple class name.
     */
    protected RingtonePlayer.PlayerListener playerListener = new PlayerStateHandler(this);

    @Override
    public void onDestroyView(){
        // The listener is removed by the same simple-class-name key that play used to add it.
        RingtonePlayer.getInstance().removeListener(getClass().getSimpleName());
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Leaving the screen always stops playback, not just pauses it.
        RingtonePlayer.getInstance().stop();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The root view is reused, so detach it from its previous parent first
        if(rootView != null){
            try {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if(parent != null)
                    parent.removeView(rootView);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // createView receives a null container, so the new root is not attached to any parent
        // here.
        rootView = createView(inflater, null);
        try {
            bindView(rootView);
            maxListenCount = SettingsStore.getInstance().getInt("max_listen", maxListenCount);
            listenAllowed = SettingsStore.getInstance().isSupportInter();
        }catch(Exception e){
            RingtoneHelper.logException(e, "Error: ");
        }
        return rootView;
    }

    protected abstract void bindView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The unchecked cast takes the host type on trust; getHostActivity returns this stored
        // value.
        host = (T) getActivity();
    }

    @Override
    public Context getContext(){
        Context context = super.getContext();
        if(context == null)
            context = MainApplication.getInstance().getApplicationContext();
        return context;
    }

    protected T getHostActivity(){
        return host;
    }

    protected void play(ProgressBar progressBar, ImageView imageView, Ringtone ringtone, int position){
        int currentId;
        try {
            currentId = Integer.parseInt(ringtone.getId());
        }catch(Exception e){
            // A non-numeric ID becomes 0. For example, "42" gives 42 and "abc" gives 0.
            currentId = 0;
        }
        try {
            RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();
            // Tapping the ringtone that is already current toggles play or pause instead of
            // restarting it.
            if(ringtonePlayer.getCurrentRingtoneId() != currentId){
                // After too many plays in the list, playback continues on the detail screen
                if(RingtoneHelper.getOpenCounter() > maxListenCount && listenAllowed)
                    openDetail(ringtone, true, position);
                else {
                    // playingId is set before playback so RingtoneRowBinder can rebind this row
                    // later. The counter grows only for inline plays; for example, with
                    // maxListenCount 3, the fifth tap opens the detail screen once listenAllowed
                    // is true.
                    playingId = currentId;
                    ringtonePlayer.addListener(getClass().getSimpleName(), playerListener);
                    ringtonePlayer.play(ringtone, getHostActivity(), progressBar, imageView);
                    RingtoneHelper.incrementOpenCounter();
                }
            } else
                ringtonePlayer.togglePlayPause();
        }catch(Exception e){
            RingtoneHelper.logException(e);
        }
    }

    protected void openDetail(Ringtone ringtone, boolean play, int position){
        // Playback is paused, not stopped, before the detail screen opens.
        RingtonePlayer.getInstance().pause();
        // Records the row position in pendingDetailPosition. -1 means none is pending.
        pendingDetailPosition = position;
        Intent intent = new Intent(host, DetailActivity.class);
        // The ringtone is passed as Gson JSON under "KeyRingtone", and "isPlay" tells the detail
        // screen whether to start playing.
        intent.putExtra("KeyRingtone", new com.google.gson.Gson().toJson(ringtone));
        intent.putExtra("isPlay", play);
        getContext().startActivity(intent);
    }

    protected void showProgress(){
        // progressBar stays null unless a subclass assigns it, and these helpers then do nothing.
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress(){
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
