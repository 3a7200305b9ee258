/*
 * Keeps a title, artist, URL and description as strings and returns each one percent-encoded
 * through Uri.encode. The constructor calls toString on every argument, so a null argument throws
 * NullPointerException at construction.
 */
package com.obralix.free.ringtone;

import android.net.Uri;

public class EncodedContent {
    public EncodedContent(CharSequence title, CharSequence artist, CharSequence url, CharSequence description) {
        this.title = title.toString();
        this.artist = artist.toString();
        this.url = url.toString();
        this.description = description.toString();
    }

    public String getDescription() {
        return Uri.encode(description);
    }

    public String getTitle() {
        return Uri.encode(title);
    }

    public String getUrl() {
        return Uri.encode(url);
    }

    public String getArtist() {
        return Uri.encode(artist);
    }

    private String url;

    private String title;
    private String description;
    private String artist;
}
