/*
 * Stand-in for the protyposis MediaPlayer-Extended library (replacement in stubs/): a media file
 * or content Uri to play.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public class UriSource implements MediaSource {
    private final Context context;
    private final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
