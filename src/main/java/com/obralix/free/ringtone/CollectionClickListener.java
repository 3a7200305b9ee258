/*
 * Handles a tap on a collection row. It clears the fragment's pending detail position, stops
 * playback, shows the collection name as the screen title, passes the collection ID to loadScreen
 * and logs a SelectCollection event.
 */
package com.obralix.free.ringtone;

import android.view.View;

import com.obralix.free.ringtone.model.Collection;

class CollectionClickListener implements View.OnClickListener{
    final CollectionRowBinder binder;

    CollectionClickListener(CollectionRowBinder binder){
        this.binder = binder;
    }

    @Override
    public void onClick(View v){
        try {
            binder.fragment.pendingDetailPosition = -1;
            RingtonePlayer.getInstance().stop();
            // The Collection comes from the tag CollectionAdapter put on itemLayout. Any failure
            // here, such as a missing tag, is logged instead of thrown.
            Collection collection = (Collection) v.getTag();
            binder.fragment.getHostActivity().showScreen(collection.getName(), true);
            binder.fragment.loadScreen(collection.getId());
            AnalyticsTracker.getInstance().logEvent("SelectCollection",1);
        }catch(Exception e){
            RingtoneHelper.logMessage("exception ".concat(e.toString()));
        }
    }
}
