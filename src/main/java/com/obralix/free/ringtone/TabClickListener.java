/*
 * Routes a tab click by the view's String tag. "TopDownloadWorldWide" opens search with
 * "downworldwide", and any other tag, including null, goes to openMainActivity.
 */
package com.obralix.free.ringtone;

import android.view.View;

class TabClickListener implements View.OnClickListener{
    final StartActivity activity;

    TabClickListener(StartActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        String tag = (String) v.getTag();
        if("TopDownloadWorldWide".equals(tag))
            activity.openSearchActivity("downworldwide");
        else
            activity.openMainActivity(tag);
    }
}
