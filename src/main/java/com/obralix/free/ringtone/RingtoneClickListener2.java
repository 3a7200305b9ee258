/*
 * Click handler shared by the views of one ringtone row. It reads the Ringtone tagged on the row
 * layout and passes the click to the fragment's play or openDetail method with the holder's
 * position.
 */
package com.obralix.free.ringtone;

import android.view.View;
import android.widget.ImageView;

import com.obralix.free.ringtone.model.Ringtone;

class RingtoneClickListener2 implements View.OnClickListener{
    final RingtoneRowBinder binder;
    final RingtoneAdapter.RingtoneViewHolder holder;

    RingtoneClickListener2(RingtoneRowBinder binder, RingtoneAdapter.RingtoneViewHolder holder){
        this.binder = binder;
        this.holder = holder;
    }

    @Override
    public void onClick(View v){
        int viewId = v.getId();
        Ringtone ringtone = (Ringtone) holder.layout.getTag(R.id.id_set_tag_ringtone);
        // Detail and image buttons open the detail screen, everything else toggles playback
        if(viewId != R.id.btn_click_detail && viewId != R.id.btn_click_img)
            binder.fragment.play(holder.progressBar, viewId == R.id.icon_list_ringtone_status ? (ImageView) v : holder.statusIcon, ringtone, holder.position);
        else
            binder.fragment.openDetail(ringtone, false, holder.position);
    }
}
