/*
 * Pauses playback and opens SearchActivity as a new task, started from the host activity.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final HomeListFragment fragment;

    SearchClickListener(HomeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        RingtonePlayer.getInstance().pause();
        Intent intent = new Intent(fragment.getContext(), SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.getHostActivity().startActivity(intent);
    }
}
