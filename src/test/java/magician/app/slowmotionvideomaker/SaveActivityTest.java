/*
 * Robolectric tests for the screen that saves, shares or passes on a finished video. Before each
 * test, the in-memory media provider is installed under the "media" authority and a one-second
 * video with sound is made in the shared folder. The screen is started with that path as the
 * "VideoPath" extra. Saving is checked through the files left in the folder, the rows the provider
 * received and the text shown in the window. The edit, home, share and back buttons are checked
 * through the recorded Intents, the result code and the finishing state.
 */
package magician.app.slowmotionvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import magician.app.slowmotionvideomaker.activity.AddTextToVideo;
import magician.app.slowmotionvideomaker.activity.FilterActivity;
import magician.app.slowmotionvideomaker.activity.MusicActivity;
import magician.app.slowmotionvideomaker.activity.SaveActivity;
import magician.app.slowmotionvideomaker.activity.VideoReverseActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.MediaScanner.class)
public class SaveActivityTest {
    /**
     * Collects the rows the screen inserts; setUp replaces it for each test, so rows never carry
     * over between tests.
     */
    private TestMedia.MediaProvider media;
    private File video;

    @Before
    public void setUp() throws Exception {
        media = Robolectric.setupContentProvider(TestMedia.MediaProvider.class, "media");
        // The upper-case "VID_" prefix keeps this source file from matching the case-sensitive
        // "Vid_" filters the checks use for saved copies.
        video = TestMedia.video(new File(TestMedia.videoFolder(), "VID_1.mp4"), 1, true);
    }

    /**
     * Builds the screen and runs it to the resumed state with the test video's path; each call
     * makes a new activity.
     */
    private ActivityController<SaveActivity> start() {
        return Robolectric.buildActivity(SaveActivity.class,
                new Intent().putExtra("VideoPath", video.getPath())).setup();
    }

    @Test
    public void saveCopiesTheVideoAndAddsItsMediaStoreRowOnce() throws Exception {
        final SaveActivity activity = start().get();
        activity.findViewById(R.id.save).performClick();
        TestMedia.waitFor("the save", () -> TestMedia.shows(activity, "File Saved"));

        File[] saved = TestMedia.videoFolder().listFiles((dir, name) -> name.matches("Vid_\\d+\\.mp4"));
        assertEquals(1, saved.length);
        // Equal bytes show that the save is a plain copy, not a re-encode.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertEquals(1, media.videos.size());
        assertEquals(saved[0].getPath(), media.videos.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("video/mp4", media.videos.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // A second save from the same screen must not copy again: the notice appears and the
        // folder still holds one "Vid_" file.
        activity.findViewById(R.id.save).performClick();
        TestMedia.waitFor("the notice", () -> TestMedia.shows(activity, "File Already Saved"));
        assertEquals(1, TestMedia.videoFolder().listFiles((dir, name) -> name.startsWith("Vid_")).length);
    }

    @Test
    public void failedSaveSaysSoAndCanBeTriedAgain() throws Exception {
        final SaveActivity activity = start().get();
        // Moving the source aside makes the copy fail while the screen still holds the same path.
        File aside = new File(video.getPath() + ".aside");
        assertTrue(video.renameTo(aside));
        activity.findViewById(R.id.save).performClick();
        TestMedia.waitFor("the failure", () -> TestMedia.shows(activity, "Failed to save Video"));
        assertEquals(0, media.videos.size());

        // Putting the file back shows that a failed save leaves the screen able to save on the
        // next click.
        assertTrue(aside.renameTo(video));
        activity.findViewById(R.id.save).performClick();
        TestMedia.waitFor("the save", () -> TestMedia.shows(activity, "File Saved"));
        assertEquals(1, media.videos.size());
    }

    @Test
    public void editButtonsPassThePathOnAndHomeEndsWithOk() {
        int[] buttons = {R.id.video_filter, R.id.video_music, R.id.video_reverse, R.id.video_text};
        Class<?>[] screens = {FilterActivity.class, MusicActivity.class, VideoReverseActivity.class, AddTextToVideo.class};
        // Each button gets a fresh screen, because every click finishes the activity it came from.
        for (int i = 0; i < buttons.length; i++) {
            SaveActivity activity = start().get();
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(video.getPath(), next.getStringExtra("VideoPath"));
            assertTrue(activity.isFinishing());
        }

        SaveActivity activity = start().get();
        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Going home keeps the video, while back deletes it, as the last test shows.
        assertTrue(video.exists());
    }

    @Test
    public void shareOffersTheScannedFileAndBackDeletesIt() {
        SaveActivity activity = start().get();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // The shared stream must be the content Uri the scanner shadow returns, under the media
        // authority, rather than a file path.
        assertEquals("media", stream.getAuthority());

        activity.onBackPressed();
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
