package com.obralix.free.ringtone;

import android.support.v7.widget.RecyclerView;

public abstract interface ViewHolderCallback
{
  /**
   * Called at the end of every bind, after the adapter has finished setting up the row.
   */
  public abstract void onBind(RecyclerView.ViewHolder holder);
}
