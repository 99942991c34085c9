package magician.app.slowmotionvideomaker.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * Time values for the progress shown while FFmpeg renders.
 */
public class VideoControl {

    /**
     * Length of the media in ms, or 0 when it can't be read.
     */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A missing duration comes back as null, and parseLong then throws
            // NumberFormatException. That is a RuntimeException, so it also gives 0, like a Uri
            // that can't be opened.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Newer API levels declare IOException on release; it is ignored so the value from
                // the try block is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An FFmpeg "time=" value, "HH:MM:SS.cc", in ms; e.g. "00:01:02.50" gives 62500. Anything
     * else, such as "N/A", gives 0.
     */
    public static long progressDurationInMs(String time) {
        // The value is trimmed first, so surrounding spaces or a trailing newline still parse.
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            // Hours and minutes must be whole numbers; seconds may have a fraction, rounded to ms.
            // For example, "01:00:00.004" gives 3600004.
            return Long.parseLong(parts[0]) * 3600000L + Long.parseLong(parts[1]) * 60000L
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
