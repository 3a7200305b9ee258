/*
 * Dropdown adapter that shows ringtone suggestions by name in the activity's regular typeface.
 * SuggestionFilter calls search off the UI thread and then replaces items. A query starting with
 * "#" lists matching collections, each wrapped as a Ringtone whose name starts with "#". Any other
 * query asks RingtoneRepository for suggestions.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obralix.free.ringtone.model.Collection;
import com.obralix.free.ringtone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter implements Filterable{
    private BaseActivity activity;
    private Typeface typeface;
    /**
     * This holds the last query filtered, which SuggestionFilter compares against to skip repeats.
     */
    String query = "";
    /**
     * SuggestionFilter replaces the list only when a search returns results.
     */
    List<Ringtone> items = new ArrayList<>();

    public SuggestionAdapter(BaseActivity activity){
        this.activity = activity;
        this.typeface = activity.getRegularTypeface();
    }

    public void setQuery(String query){
        this.query = query;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Filter getFilter(){
        // Each call builds a new filter, but all of them share this adapter's query and items.
        return new SuggestionFilter(this);
    }

    @Override
    public Ringtone getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater is available, a null view is returned.
            if(layoutInflater != null)
                convertView = layoutInflater.inflate(R.layout.dropdown_item_line, parent, false);
        }

        if(convertView != null){
            TextView textName = (TextView) convertView.findViewById(R.id.text_display);
            if(textName != null){
                textName.setText(getItem(position).getName());
                textName.setTypeface(typeface);
            }
        }

        return convertView;
    }

    // Queries starting with "#" are matched against collection names, others against ringtones
    final List<Ringtone> search(String query){
        List<Ringtone> data = new ArrayList<>();
        try {
            // A blank query returns an empty list without touching the repository.
            if(RingtoneHelper.isBlank(query))
                return data;

            if(!query.startsWith("#")){
                // Plain text is passed to the repository along with the number 5.
                data = RingtoneRepository.getSuggestions(query, 5);
            }else {
                List<Collection> collectionList = RingtoneRepository.getCollections(false);
                // An empty collection list starts a sync, but this call still returns nothing for
                // "#" queries.
                if(collectionList.size() == 0)
                    RingtoneRepository.startSync();

                // "#" alone lists every collection. For example, "#ro" gives subQuery "ro", which
                // matches "Romantic" by a case-insensitive prefix.
                if(query.length() <= 1){
                    for(Collection collection : collectionList){
                        data.add(Ringtone.newRingtone(collection.getId(), "#".concat(collection.getName()), collection.getHashtag()));
                    }
                }else {
                    String subQuery = query.substring(1).toLowerCase();
                    for(Collection collection : collectionList){
                        if(collection.getName().toLowerCase().startsWith(subQuery))
                            data.add(Ringtone.newRingtone(collection.getId(), "#".concat(collection.getName()), collection.getHashtag()));
                    }
                }
            }
            return data;
        }catch(Exception e){
            // On failure, whatever list had been built so far is returned.
            RingtoneHelper.logException(e);
        }

        return data;
    }
}
