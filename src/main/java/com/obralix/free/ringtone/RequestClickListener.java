/*
 * Click handler that opens RequestRingtoneActivity, building the Intent from the application
 * context but starting it through the SearchActivity, so it launches in that activity's task.
 */
package com.obralix.free.ringtone;

import android.content.Intent;
import android.view.View;

class RequestClickListener implements View.OnClickListener {
    final SearchActivity activity;

    RequestClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent requestIntent = new Intent(this.activity.getApplicationContext(), RequestRingtoneActivity.class);
        this.activity.startActivity(requestIntent);
    }
}
