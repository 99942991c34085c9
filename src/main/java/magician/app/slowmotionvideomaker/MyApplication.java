/*
 * Keeps a process-wide handle to the Application object, plus public static settings and lists
 * shared across screens.
 */
package magician.app.slowmotionvideomaker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    public static int SLIDE_EFFECT=0;
    public static int FRAME_PER_SEC = 30;
    public static int BIT_RATE = 400000;
    public static int IMG_SLIDE_TIME = 1000;
    public static double SLIDE_TIME = 1;
    /**
     * Public static lists, so every screen in the process shares and can change the same contents
     * for as long as the process lives.
     */
    public static ArrayList<Bitmap> bitmapList=new ArrayList<>();
    public static ArrayList<String> arrayImagePath = new ArrayList<>();

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handle is set only here, so getInstance returns null until the framework has created
        // the application.
        mInstance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
