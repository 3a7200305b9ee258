/*
 * Filter behind SuggestionAdapter. performFiltering runs on the Filter worker thread and searches
 * only for a new, non-empty query, storing it in the adapter. publishResults, on the UI thread,
 * swaps in the results or invalidates the list.
 */
package com.obralix.free.ringtone;

import android.widget.Filter;

import com.obralix.free.ringtone.model.Ringtone;

import java.util.List;

class SuggestionFilter extends Filter{
    final SuggestionAdapter adapter;

    SuggestionFilter(SuggestionAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence charSequence){
        Filter.FilterResults result = new Filter.FilterResults();
        // A repeated query clears the stored query and yields no results
        if(charSequence != null && charSequence.length() > 0 && !adapter.query.equals(charSequence.toString())){
            adapter.query = charSequence.toString();
            List<Ringtone> resultList = adapter.search(adapter.query);
            result.values = resultList;
            result.count = resultList.size();
        }else
            adapter.query = "";
        return result;
    }

    @Override
    protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults){
        // With zero results the old items are kept and only an invalidation is sent.
        if(filterResults != null && filterResults.count > 0){
            adapter.items = (List<Ringtone>) filterResults.values;
            adapter.notifyDataSetChanged();
        }else
            adapter.notifyDataSetInvalidated();
    }
}
