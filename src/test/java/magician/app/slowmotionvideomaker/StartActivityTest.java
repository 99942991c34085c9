/*
 * Robolectric test for the launcher. It checks that the manifest's launch Intent resolves to
 * StartActivity, that setup writes a non-empty muteAudio.m4a to the external files folder, and
 * that the two buttons open the video picker and the saved-videos screen.
 */
package magician.app.slowmotionvideomaker;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import magician.app.slowmotionvideomaker.activity.MyCreationActivity;
import magician.app.slowmotionvideomaker.activity.MyVideoActivity;
import magician.app.slowmotionvideomaker.activity.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensThePickerAndTheSavedVideos() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving through the package manager checks the manifest's launcher entry, not just the
        // class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Later screens mux this silent track onto videos without sound, so it must exist and have
        // content after setup.
        assertTrue(new File(activity.getExternalFilesDir(null), "muteAudio.m4a").length() > 0);

        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_my_videos).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
