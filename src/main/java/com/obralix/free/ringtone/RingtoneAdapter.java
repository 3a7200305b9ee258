/*
 * Binds a list of Ringtone objects to RecyclerView rows, each a RingtoneViewHolder inflated from
 * ringtone_listview. Items that are not ringtones act as headers labelled by position, while
 * ringtone rows show a status icon and a progress bar tied to the shared RingtonePlayer. Each
 * bound view carries both its ringtone and its position as tags, and an optional
 * ViewHolderCallback receives each holder after binding. setRingtones swaps the list, resets the
 * player's current id and redraws.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralix.free.ringtone.model.Ringtone;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference; setRingtones replaces it and getItem tolerates a null or empty list.
     */
    private List<Ringtone> ringtones;
    /**
     * Optional; when set, it is called last for each bound RingtoneViewHolder.
     */
    private ViewHolderCallback viewHolderCallback;
    /**
     * Static, so it is shared by every adapter instance; setResultCallback keeps at most one entry
     * across all of them. It is RingtoneListAdapter's list, which the detail screen notifies.
     */
    private static List<ResultCallback<Ringtone>> callbacks = RingtoneListAdapter.getListeners();

    public RingtoneAdapter(Context context, List<Ringtone> ringtones) {
        this.context = context;
        this.ringtones = ringtones;
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    public void setResultCallback(ResultCallback<Ringtone> resultCallback) {
        if (callbacks.size() > 0) {
            callbacks.clear();
        }
        callbacks.add(resultCallback);
    }

    public void setViewHolderCallback(ViewHolderCallback viewHolderCallback) {
        this.viewHolderCallback = viewHolderCallback;
    }

    public void setRingtones(List<Ringtone> list) {
        if (list != null) {
            this.ringtones = list;
            // The id is reset to -1 so the id of a ringtone from the old list is not carried over
            // as current into the new one.
            RingtonePlayer.getInstance().setCurrentRingtoneId(-1);
            refresh();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new RingtoneViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ringtone_listview, viewGroup, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only RingtoneViewHolder is created here; any other holder type is left untouched.
        if (holder instanceof RingtoneViewHolder) {
            RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;
            // getItem never returns null: a bad position gives a blank Ringtone or the last item.
            Ringtone ringtone = getItem(position);
            ringtoneViewHolder.position = position;
            // The ringtone goes under a keyed tag and the position under the plain tag, so a
            // handler can read either from the same view.
            ringtoneViewHolder.nameText.setTag(R.id.id_set_tag_ringtone, ringtone);
            ringtoneViewHolder.statusIcon.setTag(R.id.id_set_tag_ringtone, ringtone);
            ringtoneViewHolder.layout.setTag(R.id.id_set_tag_ringtone, ringtone);
            ringtoneViewHolder.detailButton.setTag(R.id.id_set_tag_ringtone, ringtone);
            ringtoneViewHolder.nameText.setTag(position);
            ringtoneViewHolder.statusIcon.setTag(position);
            ringtoneViewHolder.layout.setTag(position);
            ringtoneViewHolder.detailButton.setTag(position);
            // Non-ringtone rows are headers: no detail button or status icon, and centred text.
            if (!ringtone.isRingtone()) {
                ringtoneViewHolder.detailButton.setVisibility(View.GONE);
                ringtoneViewHolder.statusIcon.setVisibility(View.GONE);
                ringtoneViewHolder.nameText.setGravity(Gravity.CENTER);
                // Header text gets right padding of common_ten_padding and no other padding.
                int dimension = context.getResources().getDimensionPixelOffset(R.dimen.common_ten_padding);
                ringtoneViewHolder.nameText.setPadding(0, 0, dimension, 0);
            } else {
                // A holder last bound to a header gets the ringtone row's views and plain text
                // back (the layout's gravity).
                ringtoneViewHolder.detailButton.setVisibility(View.VISIBLE);
                ringtoneViewHolder.statusIcon.setVisibility(View.VISIBLE);
                ringtoneViewHolder.nameText.setGravity(Gravity.LEFT | Gravity.TOP);
                ringtoneViewHolder.nameText.setAllCaps(false);
                // Status precedence: playing, then paused, then online, else the downloaded icon.
                if ("playing".equals(ringtone.getStatus())) {
                    // Only the playing row hands its progress bar and icon to the player, so
                    // progress updates reach the row on screen.
                    RingtonePlayer.getInstance().bindViews(ringtoneViewHolder.progressBar, ringtoneViewHolder.statusIcon);
                    ringtoneViewHolder.statusIcon.setImageResource(R.drawable.icon_playing);
                } else if ("pause".equals(ringtone.getStatus())) {
                    ringtoneViewHolder.statusIcon.setImageResource(R.drawable.icon_pause);
                } else if (ringtone.isOnline()) {
                    ringtoneViewHolder.statusIcon.setImageResource(R.drawable.icon_normal);
                } else {
                    ringtoneViewHolder.statusIcon.setImageResource(R.drawable.icon_download_status);
                }
                // The progress bar shows the player's current percent for a playing or paused row
                // and is hidden otherwise.
                if ("playing".equals(ringtone.getStatus()) || "pause".equals(ringtone.getStatus())) {
                    ringtoneViewHolder.progressBar.setProgress(RingtonePlayer.getInstance().getProgressPercent());
                    ringtoneViewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    ringtoneViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            // Header labels depend on position. Row 0 is the upper-case bold trends title, rows 1
            // to 3 are fixed tags, and later headers show their own name.
            if (!ringtone.isRingtone()) {
                if (position == 0) {
                    ringtoneViewHolder.nameText.setAllCaps(true);
                    ringtoneViewHolder.nameText.setTypeface(null, Typeface.BOLD);
                    ringtoneViewHolder.nameText.setText(R.string.search_trends);
                } else if (position == 1) {
                    ringtoneViewHolder.nameText.setText("#" + context.getString(R.string.top_new));
                } else if (position == 2) {
                    ringtoneViewHolder.nameText.setText("#" + context.getString(R.string.top_downloads));
                } else if (position != 3) {
                    ringtoneViewHolder.nameText.setAllCaps(false);
                    ringtoneViewHolder.nameText.setTypeface(null, Typeface.NORMAL);
                    ringtoneViewHolder.nameText.setText(ringtone.getName());
                } else {
                    ringtoneViewHolder.nameText.setText("#" + context.getString(R.string.top_download_world));
                }
            } else {
                ringtoneViewHolder.nameText.setText(ringtone.getName());
            }
            // The app's regular font, bold only for the trends title at row 0.
            ringtoneViewHolder.nameText.setTypeface(RingtoneHelper.getRegularTypeface(), !ringtone.isRingtone() && position == 0 ? Typeface.BOLD : Typeface.NORMAL);
            if (this.viewHolderCallback != null) {
                this.viewHolderCallback.onBind(ringtoneViewHolder);
            }
        }
    }

    public Ringtone getItem(int position) {
        List<Ringtone> list = this.ringtones;
        // A fresh blank Ringtone is returned instead of null when there is nothing to show or the
        // position is negative.
        if (list == null || list.isEmpty() || position < 0) {
            return new Ringtone();
        }
        // Clamp an out-of-range position to the last item
        while (position >= getItemCount() && position > 0) {
            position--;
        }
        return this.ringtones.get(position);
    }

    public void refresh() {
        try {
            // Exceptions from notifyDataSetChanged are logged instead of reaching the caller.
            notifyDataSetChanged();
        } catch (Exception exception) {
            RingtoneHelper.logException(exception);
        }
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder {
        /**
         * Rewritten on each bind with the position being bound.
         */
        public int position;
        public RelativeLayout layout;
        public View detailButton;
        public TextView nameText;
        public ImageView statusIcon;
        public ProgressBar progressBar;

        public RingtoneViewHolder(View view, RingtoneAdapter ringtoneAdapter1) {
            super(view);
            this.layout = (RelativeLayout) view.findViewById(R.id.list_ringtone_layout);
            this.statusIcon = (ImageView) view.findViewById(R.id.icon_list_ringtone_status);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarTimeRingDetail);
            this.nameText = (TextView) view.findViewById(R.id.ringtone_list_name);
            this.detailButton = view.findViewById(R.id.btn_click_detail);
            // Lets code holding the row's root view get back its holder.
            view.setTag(this);
        }
    }
}
