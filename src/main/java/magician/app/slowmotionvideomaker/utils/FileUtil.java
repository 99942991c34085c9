package magician.app.slowmotionvideomaker.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * A new, not yet existing PNG file in VideoMotion/&lt;folder&gt; on external storage, or null when
     * the folder can't be made.
     */
    public static File getNewFile(Context context, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoMotion/" + folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Named by the current time in milliseconds, e.g. 1234567890123.png, so names sort in
        // creation order.
        return new File(dir, System.currentTimeMillis() + ".png");
    }
}
