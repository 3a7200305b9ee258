/*
 * Row callback for ringtone rows that wires one RingtoneClickListener2 to the row layout, status
 * icon, detail button and image button. It then reconnects the player's progress bar and status
 * icon when the row shows the ringtone now playing.
 */
package com.obralix.free.ringtone;

import android.support.v7.widget.RecyclerView;

import com.obralix.free.ringtone.model.Ringtone;

class RingtoneRowBinder implements ViewHolderCallback {
    final HomeListFragment fragment;

    RingtoneRowBinder(HomeListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder){
        try {
            RingtoneAdapter.RingtoneViewHolder ringtoneViewHolder = (RingtoneAdapter.RingtoneViewHolder) holder;
            // A fresh listener on each bind keeps it tied to this holder. It decides by view ID
            // whether to play or open the detail screen.
            RingtoneClickListener2 clickListener = new RingtoneClickListener2(this, ringtoneViewHolder);
            ringtoneViewHolder.layout.setOnClickListener(clickListener);
            ringtoneViewHolder.statusIcon.setOnClickListener(clickListener);
            ringtoneViewHolder.detailButton.setOnClickListener(clickListener);
            ringtoneViewHolder.detailButton.findViewById(R.id.btn_click_img).setOnClickListener(clickListener);
            Ringtone ringtone = (Ringtone) ringtoneViewHolder.layout.getTag(R.id.id_set_tag_ringtone);
            // Reattach the player views when the recycled row shows the ringtone being played
            if(ringtone != null && String.valueOf(fragment.playingId).equals(ringtone.getId()))
                RingtonePlayer.getInstance().bindViews(ringtoneViewHolder.progressBar, ringtoneViewHolder.statusIcon);
        }catch(Exception e){
            // A failed cast or missing view is logged, and the row stays without listeners.
            RingtoneHelper.logException(e);
        }
    }
}
