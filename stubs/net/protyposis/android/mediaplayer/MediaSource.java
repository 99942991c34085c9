/*
 * Stand-in for the protyposis MediaPlayer-Extended library (replacement in stubs/): what a
 * VideoView plays.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

public interface MediaSource {
    Context getContext();

    Uri getUri();
}
