/*
 * On each launch, copies the silent audio asset to the app's external files folder unless a file
 * with that name is already there. Then it wires two buttons: one starts MyVideoActivity for a
 * result with request code 100, the other opens MyCreationActivity.
 */
package magician.app.slowmotionvideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import magician.app.slowmotionvideomaker.R;

/**
 * Launcher screen: opens the video picker or the saved videos. It also puts the silent
 * muteAudio.m4a where VideoViewActivity reads it for videos that have no audio stream.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        copyMuteAudio();
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(StartActivity.this, MyVideoActivity.class), 100);
            }
        });
        findViewById(R.id.btn_my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MyCreationActivity.class));
            }
        });
    }

    private void copyMuteAudio() {
        File mute = new File(getExternalFilesDir(null), "muteAudio.m4a");
        // An existing file is kept as it is, so the copy runs only on launches where the file is
        // absent.
        if (mute.exists()) {
            return;
        }
        // try-with-resources closes both streams even when a read or write throws. The IOException
        // is only printed, so onCreate goes on and the buttons are still wired.
        try (InputStream in = getAssets().open("muteAudio.m4a"); OutputStream out = new FileOutputStream(mute)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the asset, which ends the loop after copying in chunks
            // of up to 1024 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
