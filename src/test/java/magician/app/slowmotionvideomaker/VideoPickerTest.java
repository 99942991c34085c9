/*
 * Robolectric tests for the video picker grid. The first test grants storage permissions, makes
 * real clips in the app's external cache folder and lists them in the in-memory media provider. It
 * then checks that the grid skips a row whose file is gone, opens a copy of a tapped video in
 * VideoViewActivity, reloads on a change notice and refuses a listed file that has since been
 * deleted. The second test answers the permission request with denials and checks what the screen
 * shows.
 */
package magician.app.slowmotionvideomaker;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import magician.app.slowmotionvideomaker.activity.MyVideoActivity;

import static magician.app.slowmotionvideomaker.TestMedia.MediaProvider.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {
    private TestMedia.MediaProvider media;

    @Before
    public void setUp() {
        // A fresh provider under the media authority for each test, empty until rows are added.
        media = Robolectric.setupContentProvider(TestMedia.MediaProvider.class, "media");
    }

    @Test
    public void gridListsExistingVideosAndATapOpensACopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = app.getExternalCacheDir();
        File one = TestMedia.video(new File(dir, "one.mp4"), 1, true);
        File two = TestMedia.video(new File(dir, "two.mp4"), 2, true);
        media.videos.add(row("_id", 1, "_data", one.getPath(), "_display_name", "one.mp4", "_size", one.length()));
        // This row names a file that is never created, so the grid leaves it out: three rows give
        // two cells.
        media.videos.add(row("_id", 2, "_data", new File(dir, "gone.mp4").getPath(), "_display_name", "gone.mp4", "_size", 1));
        media.videos.add(row("_id", 3, "_data", two.getPath(), "_display_name", "two.mp4", "_size", two.length()));

        final MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.grid_view_image_select);
        TestMedia.waitFor("the grid", () -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // rows are read from last to first
        assertEquals("00:02", duration(grid, 0));
        assertEquals("00:01", duration(grid, 1));

        // Position 0 is two.mp4, given the reverse order.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        final ShadowActivity shadow = shadowOf(activity);
        TestMedia.waitFor("the viewer", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        // The picker copies the chosen video to priview.mp4 in the video folder and passes that
        // path on; equal bytes show that it is a copy of two.mp4.
        File copy = new File(TestMedia.videoFolder(), "priview.mp4");
        assertEquals(copy.getPath(), intent.getStringExtra("VideoPath"));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(copy.toPath()));

        // a change reloads the list, and the list the grid reads changes on the UI thread alone
        File three = TestMedia.video(new File(dir, "three.mp4"), 1, true);
        media.videos.add(row("_id", 4, "_data", three.getPath(), "_display_name", "three.mp4", "_size", three.length()));
        // Emptying the queue first means that runOneTask below runs the work the change notice
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The reload runs on the thread held in the private field "thread"; joining it waits until
        // the background load has finished.
        Field loader = MyVideoActivity.class.getDeclaredField("thread");
        loader.setAccessible(true);
        ((Thread) loader.get(activity)).join();
        // Still two: the finished load has not yet replaced the shared static list, and the grid
        // shows three only once the looper runs.
        assertEquals(2, MyVideoActivity.videos.size());
        TestMedia.waitFor("the reload", () -> grid.getAdapter().getCount() == 3);

        // a listed video that can no longer be read gives a notice and opens nothing
        assertTrue(one.delete());
        // one.mp4 is now at position 2, the last of the cells in the order three, two, one.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        TestMedia.waitFor("the notice", () -> "unSupported video file.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadow.getNextStartedActivity());
    }

    private static String duration(GridView grid, int position) {
        // Binds a fresh cell for the position and reads its duration label in minutes and seconds.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.videoDuration)).getText().toString();
    }

    @Test
    public void deniedPermissionHidesTheViews() throws Exception {
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // The screen asks for permissions during setup; the recorded request supplies the code and
        // the names to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.grid_view_image_select).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
        // Idling lets posted main-thread work run before the denial text is looked for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestMedia.shows(activity, activity.getString(R.string.permission_denied)));
    }
}
