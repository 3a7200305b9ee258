/*
 * Binds a List<App> to a grid. getCount treats a null list as empty, and getView inflates
 * item_more_app once per cell and attaches one listener to each newly inflated view. Rebinding a
 * recycled cell only changes the name and the tag. ClickAppTask sends each NamedItem through
 * RingtoneRepository.fetchResponse off the main thread.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obralix.free.ringtone.model.App;

import java.util.List;

/**
 * Grid adapter for the more-apps list on the start screen. Each cell carries its App as tag, and
 * MoreAppClickListener opens the app's link and reports the click.
 */
public class MoreAppsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final, so setApps can swap it. The adapter holds the caller's list itself, not a copy.
     */
    private List<App> apps;

    /**
     * Reports a more-app click to the server in the background; the reply is ignored.
     */
    static class ClickAppTask extends AsyncTask<NamedItem, Void, Void> {
        @Override
        protected Void doInBackground(NamedItem... items) {
            // Items are sent one after another on the task's single background run.
            for (NamedItem item : items) {
                RingtoneRepository.fetchResponse(item, false);
            }
            return null;
        }
    }

    public MoreAppsAdapter(Context context, List<App> apps) {
        this.context = context;
        this.apps = apps;
    }

    // The caller refreshes the grid with notifyDataSetChanged.
    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return this.apps == null ? 0 : this.apps.size();
    }

    @Override
    public App getItem(int position) {
        // Assumes a non-null list; with a null list getCount returns 0, so the grid never asks for
        // an item.
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setApps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_more_app, parent, false);
            // The listener is attached only at inflation. Recycled cells keep it, so every cell
            // has exactly one listener, and that listener finds its app through the tag.
            convertView.setOnClickListener(new MoreAppClickListener(this));
        }
        App app = getItem(position);
        ((TextView) convertView.findViewById(R.id.name_more_app)).setText(app.getName());
        // A recycled cell gets the tag of the app it now shows.
        convertView.setTag(app);
        return convertView;
    }
}
