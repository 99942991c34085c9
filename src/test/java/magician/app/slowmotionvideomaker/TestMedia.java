/*
 * Media files are made by running ffmpeg as a child process. Each file is then described, under
 * its path, to the shadow metadata retriever and media player with the length ffprobe reads, so
 * code under test that reads media through those shadows sees the real length. MediaProvider keeps
 * inserted rows in two lists that tests fill and read directly. MediaScanner answers scans at once
 * on the calling thread. waitFor runs the main looper in 20 ms slices while real threads finish,
 * so work they post back gets to run.
 */
package magician.app.slowmotionvideomaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: short media files made with ffmpeg, the device's media database, scanner
 * and metadata given through Robolectric, and waiting for work that ends on the main looper.
 */
public final class TestMedia {
    /**
     * No instances; every member is static.
     */
    private TestMedia() {
    }

    /** Runs a command (ffmpeg, ffprobe) and returns what it printed; it must exit 0. */
    public static String run(String... command) throws Exception {
        // Stderr is merged so ffmpeg's error text ends up in the output, and stdin is /dev/null so
        // the tool has no input to wait on.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(new File("/dev/null")).start();
        String output;
        // The \A delimiter makes the whole stream a single token; an empty stream has no token, so
        // the output is the empty string.
        try (InputStream in = process.getInputStream(); Scanner scanner = new Scanner(in).useDelimiter("\\A")) {
            output = scanner.hasNext() ? scanner.next() : "";
        }
        // The output is read in full before waitFor, so a child that fills its pipe is not left
        // blocked; a non-zero exit fails with the output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    public static File videoFolder() {
        // The folder the screens under test read and write; it is created on every call so callers
        // can write into it straight away.
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoMotion/video");
        folder.mkdirs();
        return folder;
    }

    /** A 160x120 video of the given seconds, with a 440 Hz tone or without audio, described to the device. */
    public static File video(File file, double seconds, boolean audio) throws Exception {
        // testsrc gives a moving pattern at 25 frames a second for the given length.
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=25:duration=" + seconds));
        if (audio) {
            // The sine input adds an AAC audio stream of the same length.
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        // H.264 with yuv420p, and -use_editlist 0 has the mp4 muxer write no edit list.
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-use_editlist", "0", file.getPath()));
        file.getParentFile().mkdirs();
        run(args.toArray(new String[0]));
        describe(file.getPath(), file);
        return file;
    }

    /** An mp3 song: the given seconds of silence, then a loud tone to its end. */
    public static File song(File file, int silentSeconds, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // The volume filter is zero while t is below silentSeconds, so with 3 and 10 the first
        // three seconds are silent and the last seven are the tone.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-af", "volume=enable='lt(t," + silentSeconds + ")':volume=0", "-c:a", "libmp3lame", file.getPath());
        describe(file.getPath(), file);
        return file;
    }

    /** Tells the device's metadata reader and player what ffprobe reads from the file, under the given path. */
    public static void describe(String path, File file) throws Exception {
        // The length is rounded to whole milliseconds, so 1.023 s becomes 1023. Width and height
        // are always given as 160 and 120, the size video() makes, and songs get them too.
        int ms = (int) Math.round(duration(file) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // The player gets the same length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    public static double duration(File file) throws Exception {
        // Reads the container's duration, not that of a single stream.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    public static boolean hasAudio(File file) throws Exception {
        // Only audio streams are selected, so any output naming audio means at least one is
        // present.
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()).contains("audio");
    }

    /** The loudest sample of the file's audio in dB, -91 for silence. */
    public static double maxVolume(File file) throws Exception {
        // volumedetect writes its report to the log, -v info keeps that level, and -f null
        // discards the decoded output.
        String out = run("ffmpeg", "-v", "info", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // 11 is the length of "max_volume:", so the tail starts at the number; " -3.0 dB" parses
        // to -3.0.
        String tail = out.substring(out.indexOf("max_volume:") + 11);
        return Double.parseDouble(tail.substring(0, tail.indexOf("dB")).trim());
    }

    /** Runs the main looper, its clock too, until the condition holds; fails after a minute. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The one-minute limit uses the wall clock because the looper's clock only moves when
        // idled.
        long end = System.currentTimeMillis() + 60000;
        // One idle before the first check lets work that is already posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // A real sleep lets background threads post back before the looper is idled for
            // another 20 ms of its own clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Whether a view under the activity's window shows the text (a Snackbar's, say). */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches the view tree depth first; contentEquals compares against any CharSequence text,
     * styled text included.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The device's media database: rows for videos and songs, as MediaStore's columns. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Public so tests can add rows before a query and read inserted rows afterwards.
         */
        public final List<ContentValues> videos = new ArrayList<>();
        public final List<ContentValues> audios = new ArrayList<>();

        /**
         * Takes pairs of a column name and a value and stores each value as its String form, so
         * row("_id", 1) stores "1"; an odd count of arguments throws
         * ArrayIndexOutOfBoundsException.
         */
        public static ContentValues row(Object... columnsAndValues) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
            }
            return values;
        }

        private List<ContentValues> table(Uri uri) {
            // Any Uri with an "audio" path segment uses the audio list; every other Uri, videos
            // included, uses the video list.
            return uri.getPathSegments().contains("audio") ? audios : videos;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored: every row comes back in insertion
            // order, with null for any column a row lacks.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : table(uri)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = values.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            table(uri).add(values);
            // The new id is the list's size after the add, so the first three inserts get ids 1, 2
            // and 3.
            return ContentUris.withAppendedId(uri, table(uri).size());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any Uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is removed, and 0 rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is changed, and 0 rows are reported.
            return 0;
        }
    }

    /** The device's media scanner: answers each scanned path with a content Uri, as the device does. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                // The callback runs for each path before scanFile returns; the id is the path's
                // hash masked to its low 16 bits, so it lies between 0 and 65535.
                callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path.hashCode() & 0xffff));
            }
        }
    }
}
