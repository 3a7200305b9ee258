/*
 * Turns RingtonePlayer events into UI state for a BaseListFragment. Online loading keeps the
 * screen on and shows progress, while start and stop release the screen-on flag and hide progress.
 * Error only hides progress, and buffer and pause do nothing.
 */
package com.obralix.free.ringtone;

import com.obralix.free.ringtone.model.Ringtone;

class PlayerStateHandler implements RingtonePlayer.PlayerListener{
    final BaseListFragment fragment;

    PlayerStateHandler(BaseListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPlayStart(Ringtone ringtone){
        fragment.getHostActivity().releaseScreenOn();
        fragment.hideProgress();
    }

    @Override
    public void onPlayOnline(Ringtone ringtone){
        // Only online ringtones show progress; a null or offline ringtone leaves the screen
        // unchanged.
        if(ringtone != null && ringtone.isOnline()){
            fragment.getHostActivity().keepScreenOn();
            fragment.showProgress();
        }
    }

    @Override
    public void onPlayBuffer(Ringtone ringtone){

    }

    @Override
    public void onPlayPause(Ringtone ringtone){

    }

    @Override
    public void onPlayStop(Ringtone ringtone){
        // A stop (an error during loading also sends one) hides progress and releases the
        // screen-on kept while loading.
        fragment.getHostActivity().releaseScreenOn();
        fragment.hideProgress();
    }

    @Override
    public void onPlayError(Ringtone ringtone){
        fragment.hideProgress();
    }
}
