/*
 * Hosts the search screen: an autocomplete input that suggests as the user types, plus a
 * SearchFragment for results. Queries come from the input, the top-bar buttons and the back key,
 * and reach performSearch, which forwards the text to every QueryListener registered through
 * addSearchListener. A search key in the intent is put into the input at creation and also kept as
 * pendingSearchKey. onResume re-applies that key until takePendingSearchKey consumes it.
 */
package com.obralix.free.ringtone;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.obralix.free.ringtone.model.Ringtone;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * Keyed by a caller-chosen name. Registering under an existing key replaces the earlier
     * listener, so each key gets at most one query per search.
     */
    private Map<String, QueryListener> searchListeners = new HashMap<>();
    private String pendingSearchKey = "";
    private View addRequestButton;
    private Ringtone selectedRingtone;
    private ResultCallback<KeyEvent> eventListener = new SearchKeyListener(this);

    RingAutoCompleteTextView searchInput;

    // View.VISIBLE shows the soft keyboard, any other value hides it
    private void toggleKeyboard(int visibility) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            this.searchInput.requestFocus();
            if (visibility == View.VISIBLE) {
                imm.showSoftInput(this.searchInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * One-shot read: returns the pending key and clears it to "". After this, onResume stops
     * re-applying it, and a second call returns "".
     */
    public String takePendingSearchKey() {
        String key = pendingSearchKey;
        pendingSearchKey = "";
        return key;
    }

    public Ringtone getSelectedRingtone() {
        return selectedRingtone;
    }

    public void hideKeyboard() {
        toggleKeyboard(View.GONE);
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findAdViews();

        View topBar = findViewById(R.id.layout_topbar);
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            topBar.setOnClickListener(this);
        }

        searchInput = (RingAutoCompleteTextView) findViewById(R.id.edt_search);
        if (searchInput != null) {
            searchInput.setTypeface(getRegularTypeface());
            searchInput.setEventListener(eventListener);
            // A threshold of 1 asks for suggestions from the first typed character.
            searchInput.setThreshold(1);
            searchInput.setAdapter(new SuggestionAdapter(this));
            searchInput.setLoadingIndicator((ProgressBar) this.findViewById(R.id.pb_loading_indicator));
            searchInput.setOnItemClickListener(new SearchItemClickListener(this));
        }
        findViewById(R.id.button_search_top).setOnClickListener(this);

        findViewById(R.id.icon_back).setOnClickListener(this);

        this.addRequestButton = findViewById(R.id.icon_add_request);

        this.addRequestButton.setOnClickListener(new RequestClickListener(this));

        // Get the search key passed in the intent
        this.pendingSearchKey = getIntent().getStringExtra("onSearchKey");
        if (this.pendingSearchKey != null && !this.pendingSearchKey.isEmpty()) {
            ((SuggestionAdapter) this.searchInput.getAdapter()).setQuery(this.pendingSearchKey);
            this.searchInput.setText(this.pendingSearchKey);
        } else {
            // Turns a missing extra (null) into "", so onResume and takePendingSearchKey never see
            // null.
            this.pendingSearchKey = "";
        }
        android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_search, new SearchFragment());
        transaction.commit();
    }

    public void setSelectedRingtone(Ringtone selectedRingtone) {
        this.selectedRingtone = selectedRingtone;
    }

    public void addSearchListener(String key, QueryListener listener) {
        this.searchListeners.put(key, listener);
    }

    /**
     * An empty query still reaches every listener, as the back and top-bar clearing rely on, but
     * it leaves the keyboard alone. If one listener throws, the failure is logged and the rest
     * still receive the query.
     */
    public void performSearch(String query) {
        if (query.length() >= 0) {
            if (query.length() > 0) {
                hideKeyboard();
            }
            Iterator<QueryListener> it = searchListeners.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().setQuery(query);
                } catch (Exception e) {
                    RingtoneHelper.logException(e, "doSearchListener");
                }
            }
        }
    }

    /**
     * Updates the suggestion adapter's query along with the visible text, keeping the two in step.
     */
    public void setQueryText(String keyword) {
        ((SuggestionAdapter) this.searchInput.getAdapter()).setQuery(keyword);
        this.searchInput.setText(keyword);
    }

    /**
     * A back press with text in the input clears it, re-runs the listeners with "" and stops
     * playback. Only a back press on an empty input leaves the screen. Example: with "rock" typed,
     * the first back clears it and the second exits.
     */
    @Override
    public void onBackPressed() {
        if (this.searchInput.getText() == null || this.searchInput.getText().toString().isEmpty()) {
            super.onBackPressed();
            return;
        }
        setQueryText("");
        performSearch("");
        RingtonePlayer.getInstance().stop();
    }

    @Override
    public void onClick(View view) {
        // The top bar resets for a new search: it stops playback, closes suggestions, opens the
        // keyboard and clears the text, then falls through to search with that empty text.
        if (view.getId() == R.id.layout_topbar) {
            RingtonePlayer.getInstance().stop();
            searchInput.dismissDropDown();
            toggleKeyboard(View.VISIBLE);
            setQueryText("");
        } else if (view.getId() == R.id.button_search_top) {
            // The search button only closes the dropdown, then searches the current text below.
            searchInput.dismissDropDown();
        } else if (view.getId() == R.id.icon_back) {
            onBackPressed();
            // Returns so that no search runs after onBackPressed, which may already have left the
            // screen.
            return;
        } else {
            // Clicks from any other view do nothing.
            return;
        }
        performSearch(this.searchInput.getText().toString());
    }

    @Override
    public void onResume() {
        // On every resume while a key is still pending, re-applies the trimmed key and opens the
        // keyboard.
        super.onResume();
        if (this.pendingSearchKey != null && !this.pendingSearchKey.isEmpty()) {
            setQueryText(this.pendingSearchKey.trim());
            toggleKeyboard(View.VISIBLE);
        }
    }
}
