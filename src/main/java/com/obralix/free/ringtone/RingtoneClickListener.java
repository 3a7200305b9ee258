/*
 * Handles clicks on the parts of one ringtone row, reading the Ringtone tagged on the row. A
 * playable ringtone opens details from the detail or image button and plays from any other view; a
 * non-ringtone item with a URL works as a search shortcut.
 */
package com.obralix.free.ringtone;

import android.view.View;
import android.widget.ImageView;

import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.Ringtone;

class RingtoneClickListener implements View.OnClickListener {
    final TagBindListener owner;
    final RingtoneListAdapter.ViewHolder holder;

    RingtoneClickListener(TagBindListener owner, RingtoneListAdapter.ViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Ringtone ringtone = (Ringtone) this.holder.itemLayout.getTag();
        if (ringtone.isRingtone()) {
            int id = view.getId();
            if (id == R.id.btn_click_detail || id == R.id.btn_click_img) {
                this.owner.owner.openDetail(ringtone, false, this.holder.position);
            } else {
                // A click on the status icon uses that icon; other views play into the row's own
                // status icon.
                ImageView icon = id == R.id.icon_list_ringtone_status ? (ImageView) view : this.holder.statusView;
                this.owner.owner.play(this.holder.progressBar, icon, ringtone, this.holder.position);
            }
        } else if (ringtone.getUrl() != null) {
            String[] specialTags = new String[]{"search_trend", "#newringtone", "#topdown", "#downworldwide"};
            // The first four rows map to fixed tags: row 1 looks up "#newringtone" and shows "#"
            // plus the collection name if one is found, else the tag itself; later rows show the
            // item's name.
            if (this.holder.position >= specialTags.length) {
                this.owner.owner.getHostActivity().setQueryText(ringtone.getName());
            } else {
                Collection collection = owner.owner.findCollection(specialTags[this.holder.position]);
                if (collection == null) {
                    this.owner.owner.getHostActivity().setQueryText(specialTags[this.holder.position]);
                } else {
                    this.owner.owner.getHostActivity().setQueryText("#" + collection.getName());
                }
            }
            this.owner.owner.queryListener.setQuery(ringtone.getName());
        }
    }
}
