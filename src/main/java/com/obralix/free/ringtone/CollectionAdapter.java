/*
 * RecyclerView adapter that shows collections as rows with a name and a background. Binding puts
 * the Collection object in the tags of the name view and item layout, then hands the holder to an
 * optional ViewHolderCallback. CollectionRowBinder uses that callback to attach click handling.
 * setBackground picks a drawable from the hashtag or, for unknown hashtags, from the row position.
 */
package com.obralix.free.ringtone;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.free.ringtone.model.Collection;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The list may be null, which getItemCount treats as empty.
     */
    private List<Collection> collections;
    /**
     * The binder is optional and runs after the built-in binding of each row.
     */
    private ViewHolderCallback viewBinder;

    public CollectionAdapter(List<Collection> collectionList){
        this.collections = collectionList;
    }

    @Override
    public int getItemCount(){
        return this.collections == null ? 0 : this.collections.size();
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    public void setBinder(ViewHolderCallback viewBinder){
        this.viewBinder = viewBinder;
    }

    public void setCollections(List<Collection> collectionList){
        this.collections = collectionList;
        // Every row is rebound after the list is swapped.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.collection_row, viewGroup, false);
        return new CollectionViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        if(holder instanceof CollectionViewHolder){
            Collection collection = this.getItem(position);
            CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
            viewHolder.nameView.setText(collection.getName());
            // The Collection is stored as a tag on both views so click handlers can recover it;
            // CollectionClickListener reads it from itemLayout.
            viewHolder.nameView.setTag(collection);
            viewHolder.itemLayout.setTag(collection);
            // The background is set before the external binder runs, so the binder sees a fully
            // filled row.
            setBackground(viewHolder.itemLayout, position, collection);
            if(viewBinder != null)
                viewBinder.onBind(viewHolder);
        }
    }

    // Known hashtags get their own background, others cycle through the generic ones
    public static void setBackground(View layout, int index, Collection collection){
        int[] colors = new int[]{
                R.drawable.bg_collection_item,
                R.drawable.bg_collection_item1,
                R.drawable.bg_collection_item2,
                R.drawable.bg_collection_item3,
        };
        // Worked case: hashtag "tiktok" always gets bg_collection_tiktok. An unknown or null
        // hashtag at index 6 takes colors[6 % 4], which is bg_collection_item2. "popringtone"
        // shares bg_collection_item1 with cycle slot 1.
        int numOfColor = colors.length;
        layout.setBackgroundResource("downworldwide".equals(collection.getHashtag()) ? R.drawable.bg_collection_downworldwide
            : "topdown".equals(collection.getHashtag()) ? R.drawable.bg_collection_topdown
                : "newringtone".equals(collection.getHashtag()) ? R.drawable.bg_collection_topnew
                    : "animalringtone".equals(collection.getHashtag()) ? R.drawable.bg_collection_animal
                        : "christian".equals(collection.getHashtag()) ? R.drawable.bg_collection_christian
                            : "christmas".equals(collection.getHashtag()) ? R.drawable.bg_collection_christmas
                                : "iphone".equals(collection.getHashtag()) ? R.drawable.bg_collection_iphone
                                    : "oldphone".equals(collection.getHashtag()) ? R.drawable.bg_collection_oldphone
                                        : "popringtone".equals(collection.getHashtag()) ? R.drawable.bg_collection_item1
                                            : "romantic".equals(collection.getHashtag()) ? R.drawable.bg_collection_romantic
                                                : "tiktok".equals(collection.getHashtag()) ? R.drawable.bg_collection_tiktok
                                                    : "samsung".equals(collection.getHashtag()) ? R.drawable.bg_collection_samsung
                                                        :colors[index % numOfColor]);
    }

    // Out-of-range positions are clamped to the last item
    public Collection getItem(int index){
        // An empty or null list yields a new empty Collection instead of throwing.
        if(this.getItemCount() <= 0)
            return new Collection();
        // For example, with 3 items an index of 5 steps down to 2.
        while(index >= this.getItemCount())
            --index;
        List<Collection> collections = this.collections;
        return collections.get(index);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public LinearLayout itemLayout;

        public CollectionViewHolder(View itemView, CollectionAdapter adapter){
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_collection);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_collection);
            // The holder is stored as the item view's tag.
            itemView.setTag(this);
        }
    }
}
