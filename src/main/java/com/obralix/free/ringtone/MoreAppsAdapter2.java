/*
 * RecyclerView version of MoreAppsAdapter over the same item_more_app layout. onCreateViewHolder
 * inflates a row and attaches one MoreAppClickListener2 to it. AppViewHolder keeps the name view
 * so binding skips findViewById. onBindViewHolder writes the name and the tag. RequestTask adds
 * nothing to ClickAppTask.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.free.ringtone.model.App;

import java.util.List;

/**
 * RecyclerView adapter for the more-apps list under the home lists. Each row carries its App as
 * tag, and MoreAppClickListener2 opens the app's link and reports the click.
 */
public class MoreAppsAdapter2 extends RecyclerView.Adapter<MoreAppsAdapter2.AppViewHolder> {
    private final Context context;
    /**
     * Holds the caller's list directly; setApps replaces it.
     */
    private List<App> apps;

    /**
     * Reports a more-app click to the server in the background, as the grid's task does.
     */
    static class RequestTask extends MoreAppsAdapter.ClickAppTask {
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            // Looked up once per row view, not on every bind.
            this.nameView = (TextView) itemView.findViewById(R.id.name_more_app);
        }
    }

    public MoreAppsAdapter2(Context context, List<App> apps) {
        this.context = context;
        this.apps = apps;
    }

    // The caller refreshes the list with notifyDataSetChanged.
    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called on a null list.
        return this.apps == null ? 0 : this.apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_more_app, parent, false);
        // Attached when the row is created, so each row view has exactly one listener however
        // often it is rebound.
        itemView.setOnClickListener(new MoreAppClickListener2(this));
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        App app = this.apps.get(position);
        holder.nameView.setText(app.getName());
        // A recycled row gets the tag of the app it now shows.
        holder.itemView.setTag(app);
    }
}
