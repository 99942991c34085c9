/*
 * Robolectric tests of MusicActivity, which lists songs from a fake media provider and muxes the
 * picked one into a silent one-second video. setUp grants read access, registers the provider
 * under the media authority, and adds two seven-second songs whose first three seconds are silent.
 * Because of that silence, the output's peak volume shows where the trim began. save checks that
 * SaveActivity gets a file with audio, and that the audio folder and the input are cleaned up.
 */
package magician.app.slowmotionvideomaker;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import magician.app.slowmotionvideomaker.activity.MusicActivity;
import magician.app.slowmotionvideomaker.activity.SaveActivity;

import static magician.app.slowmotionvideomaker.TestMedia.MediaProvider.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private File input;
    private File audioFolder;

    @Before
    public void setUp() throws Exception {
        // Read access is granted for most tests; the last test denies it to exercise the grant
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMedia.MediaProvider media = Robolectric.setupContentProvider(TestMedia.MediaProvider.class, "media");
        File songs = RuntimeEnvironment.getApplication().getExternalCacheDir();
        for (int i = 0; i < 2; i++) {
            // three seconds of silence, then a tone
            File song = TestMedia.song(new File(songs, "song" + i + ".mp3"), 3, 7);
            // Each row uses MediaStore audio column names, with the duration given in ms.
            media.audios.add(row("_id", i, "_data", song.getPath(), "_display_name", song.getName(), "album", "Album",
                    "album_id", i, "duration", 7000));
        }
        // The input has no audio track, so any audio in the output must come from the song.
        input = TestMedia.video(new File(TestMedia.videoFolder(), "VID_1.mp4"), 1, false);
        // This folder sits beside the video folder, and save expects it to be empty once the
        // screen is done.
        audioFolder = new File(TestMedia.videoFolder().getParentFile(), "audio");
        TestMedia.describe(new File(audioFolder, "audio.mp3").getPath(), new File(songs, "song0.mp3"));
    }

    private MusicActivity pickFirstSong() throws Exception {
        final MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                new Intent().putExtra("VideoPath", input.getPath())).setup().get();
        ListView list = activity.findViewById(R.id.audio_list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the first row prepares the song, and the seek bar's max stays 0 until that is
        // done, hence the wait.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final SeekBar seekBar = activity.findViewById(R.id.play_seekbar_music);
        TestMedia.waitFor("the copied song", () -> seekBar.getMax() > 0);
        return activity;
    }

    /** Saves and returns the video that SaveActivity gets, after the temp files are gone. */
    private File save(MusicActivity activity) throws Exception {
        activity.findViewById(R.id.save_btn_music).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // Two FFmpeg passes run before SaveActivity starts, so the test polls for it.
        TestMedia.waitFor("the two passes", () -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("VideoPath"));
        assertTrue(TestMedia.hasAudio(out));
        // No working audio file may be left behind after the save.
        assertEquals(0, audioFolder.list().length);
        assertFalse(input.exists());
        return out;
    }

    @Test
    public void pickedSongIsMuxedIntoTheVideoFromItsFirstSecond() throws Exception {
        File out = save(pickFirstSong());
        // the trim starts at 00:00:01, still in the song's silence
        assertTrue(TestMedia.maxVolume(out) < -60);
    }

    @Test
    public void seekSetsWhereTheTrimStarts() throws Exception {
        MusicActivity activity = pickFirstSong();
        SeekBar seekBar = activity.findViewById(R.id.play_seekbar_music);
        // 4000 ms is past the three seconds of silence, so the trim starts inside the tone and the
        // output's peak is above -20 dB.
        seekBar.setProgress(4000);
        // setProgress doesn't call onStopTrackingTouch, so the test calls the listener itself to
        // commit the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(TestMedia.maxVolume(save(activity)) > -20);
    }

    @Test
    public void saveWithoutASongSaysSoAndFreesTheScreen() {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                new Intent().putExtra("VideoPath", input.getPath())).setup().get();
        activity.findViewById(R.id.save_btn_music).performClick();
        // Saving with no song shows a toast, leaves the progress dialog dismissed and starts no
        // screen.
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void songsListAfterTheGrantAndPlaybackStopsWithTheScreen() throws Exception {
        // With the permission denied at start, the list has no adapter until the grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class,
                new Intent().putExtra("VideoPath", input.getPath())).setup();
        MusicActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.audio_list);
        assertNull(list.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered with request code 5000, and the screen then loads the songs into
        // the list.
        activity.onRequestPermissionsResult(5000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final SeekBar seekBar = activity.findViewById(R.id.play_seekbar_music);
        TestMedia.waitFor("the copied song", () -> seekBar.getMax() > 0);

        // Tearing the screen down must also stop playback and the progress updates to the seek
        // bar.
        controller.pause().stop().destroy();
        seekBar.setProgress(0);
        // Running a second of main-looper time would apply any pending progress update; the bar
        // staying at 0 shows none was posted after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, seekBar.getProgress());
    }
}
