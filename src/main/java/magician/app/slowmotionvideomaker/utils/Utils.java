/*
 * Builds the source on an AsyncTask worker thread and reports back on the main thread through the
 * callback. Each call ends in exactly one callback: either the source or the exception.
 */
package magician.app.slowmotionvideomaker.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

/**
 * Turns a video Uri into a MediaSource for the speed-controlled player off the main thread.
 */
public class Utils {

    public interface MediaSourceAsyncCallbackHandler {
        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception e);
    }

    public static void uriToMediaSourceAsync(final Context context, final Uri uri, final MediaSourceAsyncCallbackHandler callback) {
        // execute() with no executor argument uses the default serial executor, so this load waits
        // behind any AsyncTask already queued there.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return new UriSource(context, uri);
                } catch (Exception e) {
                    // The exception is returned as the result instead of being thrown, so
                    // onPostExecute can tell the two outcomes apart by type.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // doInBackground returns either the new UriSource or the caught exception, so
                // anything that is not a MediaSource here is that exception.
                if (result instanceof MediaSource) {
                    callback.onMediaSourceLoaded((MediaSource) result);
                } else {
                    callback.onException((Exception) result);
                }
            }
        }.execute();
    }
}
