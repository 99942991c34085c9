/*
 * Robolectric tests for the speed-change preview screen, which renders video with ffmpeg. Each
 * test makes a test video at the work path and starts the screen with it. It then picks a speed by
 * touching the range slider at one of its nine steps, presses save and runs the main looper until
 * the screen starts SaveActivity for a result. ffprobe then measures the output file that
 * SaveActivity receives, and its durations show which speed was applied. The last two tests cover
 * videos without sound, which need the silent track that StartActivity writes to the external
 * files folder.
 */
package magician.app.slowmotionvideomaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import magician.app.slowmotionvideomaker.activity.SaveActivity;
import magician.app.slowmotionvideomaker.activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    /**
     * The copy the picker hands to this screen; tests write their source video here.
     */
    private File work;

    @Before
    public void setUp() {
        work = new File(TestMedia.videoFolder(), "priview.mp4");
    }

    private VideoViewActivity start() {
        return Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("VideoPath", work.getPath())).setup().get();
    }

    /** Touches the slider at the given step of its nine and lets go. */
    private static void slide(View seekbar, int step) {
        // The end thumbs are taken to be inset by a quarter of the height, and the nine steps are
        // spread evenly between those insets. For width 800 and height 80, the radius is 20 and
        // step 3 lands at 20 + 3 * 760 / 8 = 305.
        float radius = seekbar.getHeight() / 4f;
        float x = radius + step * (seekbar.getWidth() - 2 * radius) / 8;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point, 10 ms apart, make a tap at that step.
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Saves and waits for SaveActivity; returns the file that it was given. */
    private static File saveAndWait(VideoViewActivity activity) throws Exception {
        activity.findViewById(R.id.motion_effect_toolbar_btn_save).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // Rendering finishes off the main thread and reports back through the looper, so the
        // looper is run until a started-for-result Intent is recorded.
        TestMedia.waitFor("the render", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent next = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return new File(next.getStringExtra("VideoPath"));
    }

    @Test
    public void slowStepRendersAStretchedVideoWithProgress() throws Exception {
        TestMedia.video(work, 1, true);
        final VideoViewActivity activity = start();
        TestMedia.waitFor("the preview", () -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        slide(activity.findViewById(R.id.rangeseekbar), 3);

        File out = saveAndWait(activity);
        assertNotEquals(work, out);
        assertEquals(TestMedia.videoFolder(), out.getParentFile());
        // At step 3, the one-second clip must come out at 2 s, within 0.25 s, with its sound kept
        // and the work copy removed.
        assertEquals(2.0, TestMedia.duration(out), 0.25);
        assertTrue(TestMedia.hasAudio(out));
        assertFalse(work.exists());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The last progress message must carry a percentage no higher than 105, and the dialog
        // must be closed once rendering ends.
        Matcher percent = Pattern.compile("(\\d+)%").matcher(shadowOf((ProgressDialog) dialog).getMessage());
        assertTrue(percent.find());
        assertTrue(Integer.parseInt(percent.group(1)) <= 105);
        assertFalse(dialog.isShowing());
    }

    /** The length of the file's first video or audio stream ("v" or "a"), in seconds. */
    private static double streamDuration(File file, String stream) throws Exception {
        // With csv=p=0, ffprobe prints only the value; trim drops the trailing newline before
        // parsing.
        return Double.parseDouble(TestMedia.run("ffprobe", "-v", "error", "-select_streams", stream + ":0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    @Test
    public void outerStepsRenderTheirOwnSpeedWithSoundInStep() throws Exception {
        // step 1 is 8x slower, step 7 is 8x faster than step 6's 4x
        int[] steps = {1, 7};
        // Expected lengths for a two-second clip: 2 * 8 = 16 s at step 1 and 2 / 8 = 0.25 s at
        // step 7, with a wider tolerance for the long output.
        double[] seconds = {16, 0.25}, within = {1, 0.1};
        for (int i = 0; i < steps.length; i++) {
            TestMedia.video(work, 2, true);
            VideoViewActivity activity = start();
            slide(activity.findViewById(R.id.rangeseekbar), steps[i]);
            File out = saveAndWait(activity);
            // Checking the video and audio streams separately shows that the sound was retimed to
            // match the picture.
            assertEquals(seconds[i], streamDuration(out, "v"), within[i]);
            assertEquals(seconds[i], streamDuration(out, "a"), within[i]);
        }
    }

    @Test
    public void normalSpeedPassesTheOriginalOnAndBackDeletesIt() throws Exception {
        TestMedia.video(work, 1, true);
        // At the default step, the work file itself is passed on without rendering, so the folder
        // still holds only that one file.
        assertEquals(work, saveAndWait(start()));
        assertTrue(work.exists());
        assertEquals(1, TestMedia.videoFolder().list().length);

        VideoViewActivity activity = start();
        // Cancel removes the work copy and closes the screen.
        activity.findViewById(R.id.motion_effect_toolbar_btn_cancel).performClick();
        assertFalse(work.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoWithoutAudioIsMuxedWithSilenceAndRenderedAgain() throws Exception {
        // Running the launcher first writes muteAudio.m4a, the silent track that is muxed onto a
        // video without sound.
        Robolectric.buildActivity(StartActivity.class).setup();
        // mp4parser's muxer needs two seconds of video or more
        TestMedia.video(work, 3, false);
        VideoViewActivity activity = start();
        slide(activity.findViewById(R.id.rangeseekbar), 6);

        File out = saveAndWait(activity);
        assertTrue(TestMedia.hasAudio(out));
        // The output must still carry a video stream after the muxing step.
        assertTrue(TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", out.getPath()).contains("video"));
    }

    @Test
    public void failedMuxEndsWithANoticeInsteadOfRenderingAgain() throws Exception {
        TestMedia.video(work, 3, false);
        VideoViewActivity activity = start();
        // the launcher never ran, so there is no muteAudio.m4a to mux with
        assertFalse(new File(activity.getExternalFilesDir(null), "muteAudio.m4a").exists());
        slide(activity.findViewById(R.id.rangeseekbar), 6);
        activity.findViewById(R.id.motion_effect_toolbar_btn_save).performClick();
        // Without the silent track the mux fails, so the screen shows this notice, closes its
        // progress dialog and starts nothing.
        TestMedia.waitFor("the notice", () -> "unSupported video file.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
