/*
 * Wires each new ringtone row: one RingtoneClickListener is shared by the row, status icon, name,
 * detail button and its inner image, and a row holding SearchFragment's playing ringtone has the
 * player's progress and status views rebound to it.
 */
package com.obralix.free.ringtone;

import android.view.View;

import com.obralix.free.ringtone.model.Ringtone;

class TagBindListener implements OnItemViewCreatedListener {
    final SearchFragment owner;

    TagBindListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemViewCreated(View view) {
        RingtoneListAdapter.ViewHolder holder = (RingtoneListAdapter.ViewHolder) view.getTag();
        RingtoneClickListener clickListener = new RingtoneClickListener(this, holder);
        holder.itemLayout.setOnClickListener(clickListener);
        holder.statusView.setOnClickListener(clickListener);
        holder.nameView.setOnClickListener(clickListener);
        holder.detailButton.setOnClickListener(clickListener);
        holder.detailButton.findViewById(R.id.btn_click_img).setOnClickListener(clickListener);
        Ringtone ringtone = (Ringtone) holder.itemLayout.getTag();
        // String.valueOf lets playingId be compared with the string id; a row with no tagged
        // ringtone is skipped.
        if (ringtone != null && String.valueOf(owner.playingId).equals(ringtone.getId())) {
            RingtonePlayer.getInstance().bindViews(holder.progressBar, holder.statusView);
        }
    }
}
