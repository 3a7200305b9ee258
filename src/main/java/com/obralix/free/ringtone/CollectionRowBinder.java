/*
 * Row callback for CollectionAdapter that gives each bound row's itemLayout a new
 * CollectionClickListener. The listener finds the collection through the tag the adapter set.
 */
package com.obralix.free.ringtone;

import android.support.v7.widget.RecyclerView;

class CollectionRowBinder implements ViewHolderCallback{
    final HomeListFragment fragment;

    CollectionRowBinder(HomeListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder){
        final CollectionAdapter.CollectionViewHolder viewHolder = (CollectionAdapter.CollectionViewHolder) holder;
        CollectionClickListener clickListener = new CollectionClickListener(this);
        viewHolder.itemLayout.setOnClickListener(clickListener);
    }
}
