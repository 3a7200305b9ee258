/*
 * Callback that RingtoneAdapter invokes with each holder after binding it.
 */
package com.obralix.free.ringtone;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderCallback
{
  public void onBind(RecyclerView.ViewHolder holder);
}
