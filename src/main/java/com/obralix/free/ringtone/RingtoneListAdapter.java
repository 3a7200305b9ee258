/*
 * ListView adapter for ringtone rows, where items that are not ringtones act as headings such as
 * the search trends title. getView builds each row, sets the status icon and progress from the
 * item and the shared RingtonePlayer, labels heading rows by position, and then hands the row to
 * the item-view listener. Result listeners live in a static list shared by every instance and
 * exposed through getListeners. setRingtones swaps the data and resets the player's current
 * ringtone id to -1.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralix.free.ringtone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RingtoneListAdapter extends BaseAdapter {
    /**
     * Static, so one list serves all instances; after each setRingtoneListener call it holds just
     * the listener given.
     */
    private static List<ResultCallback<Ringtone>> listeners = new ArrayList<>();
    private Context context;
    private OnItemViewCreatedListener itemViewCreatedListener;
    private LayoutInflater inflater;
    private List<Ringtone> ringtones;

    public RingtoneListAdapter(Context context, List<Ringtone> ringtones) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.ringtones = ringtones;
    }

    public static List<ResultCallback<Ringtone>> getListeners() {
        return listeners;
    }

    public void setRingtoneListener(ResultCallback<Ringtone> listener) {
        if (listeners.size() > 0) {
            listeners.clear();
        }
        listeners.add(listener);
    }

    public void setOnItemViewCreatedListener(OnItemViewCreatedListener listener) {
        this.itemViewCreatedListener = listener;
    }

    /**
     * Null is ignored, leaving both the list and the player's current id untouched.
     */
    public void setRingtones(List<Ringtone> ringtones) {
        if (ringtones != null) {
            this.ringtones = ringtones;
            RingtonePlayer.getInstance().setCurrentRingtoneId(-1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (this.ringtones == null) {
            return 0;
        }
        return this.ringtones.size();
    }

    /**
     * Never fails on an empty or short list: an empty list gives a new blank Ringtone, and a
     * position past the end drops to the last index; for example, with 5 items, position 7 returns
     * item 4.
     */
    @Override
    public Ringtone getItem(int position) {
        if (getCount() <= 0) {
            return new Ringtone();
        }
        while (position >= getCount()) {
            position--;
        }
        return this.ringtones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not reused.
        ViewHolder holder = new ViewHolder();
        View v = this.inflater.inflate(R.layout.ringtone_listview, null);
        holder.position = position;
        holder.itemLayout = (RelativeLayout) v.findViewById(R.id.list_ringtone_layout);
        holder.statusView = (ImageView) v.findViewById(R.id.icon_list_ringtone_status);
        holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBarTimeRingDetail);
        holder.nameView = (TextView) v.findViewById(R.id.ringtone_list_name);
        holder.detailButton = v.findViewById(R.id.btn_click_detail);
        Ringtone model = getItem(position);
        holder.itemLayout.setTag(model);
        // Non-ringtone rows are headings: they get no detail button or status icon, and their text
        // is centred.
        if (!model.isRingtone()) {
            holder.detailButton.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
            holder.nameView.setGravity(Gravity.CENTER);
            int padding = this.context.getResources().getDimensionPixelOffset(R.dimen.common_ten_padding);
            holder.nameView.setPadding(0, 0, padding, 0);
        } else {
            int resId;
            // A play state takes precedence over the online check; only the playing row hands its
            // progress bar and status icon to RingtonePlayer.bindViews.
            if ("playing".equals(model.getStatus())) {
                RingtonePlayer.getInstance().bindViews(holder.progressBar, holder.statusView);
                resId = R.drawable.icon_playing;
            } else if ("pause".equals(model.getStatus())) {
                resId = R.drawable.icon_pause;
            } else if (model.isOnline()) {
                resId = R.drawable.icon_normal;
            } else {
                resId = R.drawable.icon_download_status;
            }
            holder.statusView.setImageResource(resId);
            // Playing and paused rows both show the bar at the player's current percent; other
            // rows keep the layout's default visibility.
            if ("playing".equals(model.getStatus()) || "pause".equals(model.getStatus())) {
                holder.progressBar.setProgress(RingtonePlayer.getInstance().getProgressPercent());
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        // Heading text depends on position: 0 is the bold, all-caps trends title, 1 to 3 are
        // hashtag labels built from string resources, and from 4 on the item's own name is shown
        // in normal case.
        if (!model.isRingtone()) {
            if (position == 0) {
                holder.nameView.setAllCaps(true);
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.nameView.setText(R.string.search_trends);
            } else {
                if (position == 1) {
                    holder.nameView.setText("#".concat(this.context.getString(R.string.top_new)));
                } else if (position == 2) {
                    holder.nameView.setText("#".concat(this.context.getString(R.string.top_downloads)));
                } else if (position != 3) {
                    holder.nameView.setAllCaps(false);
                    holder.nameView.setTypeface(null, Typeface.NORMAL);
                    holder.nameView.setText(model.getName());
                } else {
                    holder.nameView.setText("#".concat(this.context.getString(R.string.top_download_world)));
                }
            }
        } else {
            holder.nameView.setText(model.getName());
        }
        // The app's regular font, bold only for the trends title at row 0.
        holder.nameView.setTypeface(RingtoneHelper.getRegularTypeface(), !model.isRingtone() && position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        // The holder goes on the row as its tag, so code receiving the row can read back its
        // position and views.
        v.setTag(holder);
        if (this.itemViewCreatedListener != null) {
            this.itemViewCreatedListener.onItemViewCreated(v);
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Views and position of one row, stored as that row's tag.
     */
    public class ViewHolder {
        public View detailButton;
        public RelativeLayout itemLayout;
        public TextView nameView;
        public int position;
        public ProgressBar progressBar;
        public ImageView statusView;
    }
}
