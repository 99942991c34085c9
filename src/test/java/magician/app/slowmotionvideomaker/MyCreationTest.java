/*
 * Robolectric tests for the saved-videos screen and for the image grid adapter. The first test
 * writes two files of known length into the shared video folder and starts the screen. It then
 * clicks the share, preview and delete views of its rows and reads the Intents the shadow activity
 * records. The second test builds the adapter directly and checks the check-mark visibility for a
 * selected Image and an unselected one.
 */
package magician.app.slowmotionvideomaker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import magician.app.slowmotionvideomaker.activity.MyCreationActivity;
import magician.app.slowmotionvideomaker.adapter.CustomImageSelectAdapter;
import magician.app.slowmotionvideomaker.model.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.MediaScanner.class)
public class MyCreationTest {

    /**
     * Makes a file of exactly the given length in the video folder without writing any bytes,
     * which is all the size labels need.
     */
    private static File file(String name, long length) throws Exception {
        File file = new File(TestMedia.videoFolder(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so this
     * relies on setup() having run layout.
     */
    private static String size(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_size)).getText().toString();
    }

    @Test
    public void savedVideosAreListedSharedAndDeleted() throws Exception {
        File small = file("Vid_1.mp4", 3 * 1024);
        // That is 5,243,904 bytes, 1 KB past 5 MB, and the label must still read 5MB; the
        // 3072-byte file must read 3KB.
        File large = file("Vid_2.mp4", 5 * 1024 * 1024 + 1024);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_mycreation);
        assertEquals(2, list.getAdapter().getItemCount());
        // The test does not fix the row order, so both labels are sorted before comparing; "3KB"
        // sorts before "5MB".
        String[] sizes = {size(list, 0), size(list, 1)};
        Arrays.sort(sizes);
        assertEquals(Arrays.asList("3KB", "5MB"), Arrays.asList(sizes));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_creationimage).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());

        // The first row's label decides which file the delete must remove, because either file may
        // be listed first.
        String first = size(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        // The removal reaches the list through the main looper, so the looper is run until only
        // one child view is left.
        TestMedia.waitFor("the row to go", () -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(first.equals("3KB") ? small.exists() : large.exists());
        assertTrue(first.equals("3KB") ? large.exists() : small.exists());
    }

    @Test
    public void imageCellShowsTheCheckMarkOnSelectedItemsOnly() {
        Image selected = new Image();
        selected.path = "a.png";
        selected.isSelected = true;
        Image other = new Image();
        other.path = "b.png";
        CustomImageSelectAdapter adapter = new CustomImageSelectAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(selected, other)));
        View cell = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.btn_check).getVisibility());
        // a recycled cell loses the mark
        assertEquals(View.GONE, adapter.getView(1, cell, null).findViewById(R.id.btn_check).getVisibility());
    }
}
