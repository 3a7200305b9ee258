/*
 * Routes a click on the detail screen's view to DetailActivity.onBackPressed, so it acts like the
 * back key.
 */
package com.obralix.free.ringtone;

import android.view.View;

class BackClickListener implements View.OnClickListener{

    final DetailActivity activity;

    BackClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
