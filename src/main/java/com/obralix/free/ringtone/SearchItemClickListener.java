/*
 * Handles picking a suggestion: the pick becomes the selected ringtone only when its name starts
 * with "#", and its name is passed to the suggestion adapter, the search box and performSearch.
 */
package com.obralix.free.ringtone;

import android.view.View;
import android.widget.AdapterView;

import com.obralix.free.ringtone.model.Ringtone;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        Ringtone selected = (Ringtone) parent.getItemAtPosition(position);

        if (selected.getName().startsWith("#")) {
            this.activity.setSelectedRingtone(selected);
        } else {
            this.activity.setSelectedRingtone(null);
        }

        // Assumes the dropdown is backed by a SuggestionAdapter; any other adapter fails this
        // cast.
        SuggestionAdapter adapter = (SuggestionAdapter) parent.getAdapter();
        adapter.setQuery(selected.getName());

        this.activity.searchInput.setText(selected.getName());
        this.activity.performSearch(selected.getName());
    }
}
