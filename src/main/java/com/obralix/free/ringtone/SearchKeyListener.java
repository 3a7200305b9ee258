/*
 * Turns editor actions and key events from SearchActivity's search box into searches, closing the
 * suggestion dropdown after each one.
 */
package com.obralix.free.ringtone;

import android.view.KeyEvent;

/**
 * Searches on actions 2, 3 or 6, on Enter, or on Delete once at most one character
 * remains; Delete searches with "".
 */
class SearchKeyListener implements ResultCallback<KeyEvent> {
    final SearchActivity activity;

    SearchKeyListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(NamedValue<KeyEvent> value) {
        KeyEvent event = value.getValue();
        int action = event.getAction();
        String input = value.getName();
        int keyCode = event.getKeyCode();
        // && binds tighter than ||, so the length limit applies only to Delete; Enter or any of
        // the three actions searches at any length, while input "ab" plus Delete does nothing.
        if (action == 3
            || action == 6
            || action == 2
            || keyCode == KeyEvent.KEYCODE_ENTER
            || keyCode == KeyEvent.KEYCODE_DEL && input.length() <= 1) {
            String query = keyCode == KeyEvent.KEYCODE_DEL ? "" : input;
            this.activity.performSearch(query);
            this.activity.searchInput.dismissDropDown();
        }
    }
}
