/*
 * Robolectric tests of three editing screens that take a VideoPath extra and render through FFmpeg
 * into SaveActivity: filter overlay, reverse with or without audio, and add text. Each test starts
 * from a clip made by TestMedia in the video folder. savedFile polls until the screen queues its
 * next activity, then checks the output's folder, length and audio track, and that the screen is
 * finishing. The tests also cover saving with no pick, an FFmpeg failure, the text dialog's input
 * checks, and a save made before the preview has sized the view.
 */
package magician.app.slowmotionvideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import magician.app.slowmotionvideomaker.activity.AddTextToVideo;
import magician.app.slowmotionvideomaker.activity.FilterActivity;
import magician.app.slowmotionvideomaker.activity.SaveActivity;
import magician.app.slowmotionvideomaker.activity.VideoReverseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {
    private File input;

    @Before
    public void setUp() throws Exception {
        // The 1 matches the one-second length that savedFile expects, and true matches the audio
        // track most tests expect in the output.
        input = TestMedia.video(new File(TestMedia.videoFolder(), "VID_1.mp4"), 1, true);
    }

    private <T extends Activity> T start(Class<T> screen) {
        // Every screen gets the input path and the placeholder text that the text screen puts on
        // its first sticker. setup() drives the activity through create, start and resume, so
        // views exist before any click.
        return Robolectric.buildActivity(screen, new Intent().putExtra("VideoPath", input.getPath())
                .putExtra("defaulttext", "Double Tap To Edit")).setup().get();
    }

    /** Waits for SaveActivity and checks what it gets: a new playable file as long as the input. */
    private static File savedFile(Activity activity, boolean audio) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        // Rendering finishes asynchronously, so the test polls for a queued activity instead of
        // reading it once.
        TestMedia.waitFor("the render", () -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("VideoPath"));
        assertEquals(TestMedia.videoFolder(), out.getParentFile());
        // Allows 0.2 s either way around the one-second input.
        assertEquals(1.0, TestMedia.duration(out), 0.2);
        assertEquals(audio, TestMedia.hasAudio(out));
        // The screen must finish itself after handing off to SaveActivity.
        assertTrue(activity.isFinishing());
        return out;
    }

    @Test
    public void filterNeedsAPickThenRendersTheOverlay() throws Exception {
        FilterActivity activity = start(FilterActivity.class);
        activity.findViewById(R.id.tick_image).performClick();
        // With no pick, the tick only shows a toast; no progress dialog appears, so nothing
        // renders.
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        GridView grid = activity.findViewById(R.id.filer_gridview);
        assertEquals(30, grid.getAdapter().getCount());
        // Passes a cell view built by getView for position 4, with 4 as both position and id.
        // Picking a cell shows the overlay preview.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_iv).getVisibility());
        activity.findViewById(R.id.tick_image).performClick();

        // The output gets a new name, and the input clip is gone after rendering.
        assertNotEquals(input, savedFile(activity, true));
        assertFalse(input.exists());
    }

    @Test
    public void reverseKeepsOrDropsTheAudioAsTheBoxSays() throws Exception {
        // Each pass makes its own input file, because the previous pass deleted its input.
        for (boolean reverseAudio : new boolean[]{true, false}) {
            input = TestMedia.video(new File(TestMedia.videoFolder(), "VID_" + reverseAudio + ".mp4"), 1, true);
            VideoReverseActivity activity = start(VideoReverseActivity.class);
            ((CheckBox) activity.findViewById(R.id.rev_audio_video)).setChecked(reverseAudio);
            activity.findViewById(R.id.video_reverse_toolbar_btn_save).performClick();
            // The output keeps an audio track only when the box is checked.
            savedFile(activity, reverseAudio);
            assertFalse(input.exists());
        }
    }

    @Test
    public void ffmpegFailureToastsAndDismissesTheDialog() throws Exception {
        VideoReverseActivity activity = start(VideoReverseActivity.class);
        // The input is deleted after the screen is up, so the FFmpeg run started by save has
        // nothing to read and fails.
        assertTrue(input.delete());
        activity.findViewById(R.id.video_reverse_toolbar_btn_save).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure arrives asynchronously, so the test polls for the toast before checking that
        // the dialog was dismissed and no screen was started.
        TestMedia.waitFor("the failure", () -> "Failed to save Video".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Two taps on the middle of the view, close enough to be a double tap. */
    private static void doubleTap(View view) {
        // Both taps land on the view's centre. The second press comes 100 ms after the first, well
        // inside the usual double-tap window.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {t, t + 10, t + 100, t + 110};
        for (int i = 0; i < 4; i++) {
            // Events of one tap share a down time: t for the first tap and t + 100 for the second.
            view.dispatchTouchEvent(MotionEvent.obtain(i < 2 ? t : t + 100, times[i], actions[i], x, y, 0));
        }
    }

    @Test
    public void textDialogEditsTheStickerAndSaveBurnsItIn() throws Exception {
        final AddTextToVideo activity = start(AddTextToVideo.class);
        android.widget.VideoView video = activity.findViewById(R.id.demovideoview);
        // This player reports a 160x120 video and is handed to the VideoView's prepared listener,
        // so the screen can size its sticker area without real playback.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 160;
            }

            @Override
            public int getVideoHeight() {
                return 120;
            }
        };
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // The sticker view gets its size only after layout, so the test waits for a non-zero
        // width.
        TestMedia.waitFor("the layout", () -> activity.findViewById(R.id.sticker_view).getWidth() > 0);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // Preparing the video places exactly one sticker carrying the default text.
        assertEquals(1, stickers.getStickers().size());

        doubleTap(stickers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(R.id.et_save);
        assertEquals("Double Tap To Edit", text.getText().toString());

        // Text made only of spaces is rejected with a toast, and the dialog stays open.
        text.setText("   ");
        dialog.findViewById(R.id.btn_add_text_dialog).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        GridView colors = dialog.findViewById(R.id.grid_view_color);
        colors.getAdapter().getView(2, null, colors).performClick();
        // Picking colour index 2 sets both the static textcolor and the edit field's colour.
        int red = activity.getResources().getIntArray(R.array.colorNumberList)[2];
        assertEquals(red, AddTextToVideo.textcolor);
        assertEquals(red, text.getCurrentTextColor());

        RecyclerView fonts = dialog.findViewById(R.id.font_recycler_view);
        // Creating and binding a holder for position 1 by hand gives a row to click without laying
        // out the list.
        RecyclerView.ViewHolder row = fonts.getAdapter().createViewHolder(fonts, 0);
        fonts.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        assertNotNull(AddTextToVideo.font_Name_check);
        // The picked font becomes both the static defaultFont and the field's typeface, and it
        // differs from the system default.
        assertSame(AddTextToVideo.defaultFont, text.getTypeface());
        assertNotEquals(Typeface.DEFAULT, AddTextToVideo.defaultFont);

        text.setText("Hello");
        // Valid text closes the dialog and replaces the sticker's text instead of adding a second
        // sticker.
        dialog.findViewById(R.id.btn_add_text_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, stickers.getStickers().size());
        assertEquals("Hello", ((TextSticker) stickers.getStickers().get(0)).getText());
        // back from the background the video prepares again, and the edited sticker stays alone
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(1, stickers.getStickers().size());
        assertEquals("Hello", ((TextSticker) stickers.getStickers().get(0)).getText());

        // Save renders the sticker into the video, and the clip's audio survives.
        activity.findViewById(R.id.btn_save).performClick();
        savedFile(activity, true);
        assertFalse(input.exists());
    }

    @Test
    public void textSaveBeforeThePreviewFitsTheShownFrameOrFailsWithoutASize() throws Exception {
        // a portrait recording: 160x120 stored, shown turned a quarter, so 120 wide
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        AddTextToVideo activity = start(AddTextToVideo.class);
        activity.findViewById(R.id.btn_save).performClick();
        // The sticker layer is written as an image under GifMaker/Sticker, and exactly one file is
        // expected there.
        File[] layers = new File(Environment.getExternalStorageDirectory(), "GifMaker/Sticker").listFiles();
        assertEquals(1, layers.length);
        // With rotation 90, the layer is as wide as the shown frame, 120, not the stored 160.
        assertEquals(120, BitmapFactory.decodeFile(layers[0].getPath()).getWidth());
        savedFile(activity, true);

        // a video whose size can't be read, on a fresh start
        input = TestMedia.video(new File(TestMedia.videoFolder(), "VID_2.mp4"), 1, true);
        // From here the retriever throws for this path, so the screen can't read the video's size.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(input.getPath()), new IllegalArgumentException());
        // videowidth is static, so it is reset here; otherwise the first video's size would carry
        // into this screen.
        AddTextToVideo.videowidth = 0;
        activity = start(AddTextToVideo.class);
        activity.findViewById(R.id.btn_save).performClick();
        // With no size from either the preview or the metadata, save shows a failure toast and
        // starts nothing.
        assertEquals("Failed to save Video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
