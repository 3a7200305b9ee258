/*
 * Broadcast receiver that takes the home fragment back to its collection view. It hides the
 * ringtone list and the collection title, sets the collection title string and scrolls to the top.
 */
package com.obralix.free.ringtone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class CollectionReceiver extends BroadcastReceiver{
    final HomeListFragment fragment;

    CollectionReceiver(HomeListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        try {
            fragment.ringtoneList.setVisibility(View.GONE);
            fragment.collectionTitle.setVisibility(View.GONE);
            fragment.getHostActivity().setTitleRes(R.string.title_collection);
            fragment.scrollView.scrollTo(0, 0);
        }catch(Exception e){
            // Errors, such as views not yet created, are logged so the receiver does not crash.
            RingtoneHelper.logException(e);
        }
    }
}
