/*
 * Reverses a chosen video with the FFmpeg binary and hands the result to SaveActivity. onCreate
 * reads the input path and its duration from the intent, plays a looping preview scaled to fit the
 * layout, and starts loading the FFmpeg binary. The save button pauses playback and calls
 * startProcess, which builds the command, shows the progress dialog and runs it through
 * FFmpegCommandHandler. That handler turns FFmpeg's "time=" output into a percentage against
 * durationInMs. On success it calls reverseSuccess with the outputPath that startProcess stored,
 * while back navigation returns the untouched input path instead.
 */
package magician.app.slowmotionvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.Arrays;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.utils.VideoControl;

public class VideoReverseActivity extends BaseActivity {
    private static final String TAG = VideoReverseActivity.class.getSimpleName();
    /**
     * Singleton obtained in onCreate; it must be assigned before the save button can call
     * execFFmpegBinary.
     */
    FFmpeg ffmpeg;
    private CheckBox rev_audio_video;
    private String videoInputPath = null;
    private VideoView videoView;
    private ProgressDialog progressDialog;
    private RelativeLayout mLinearLayout;
    /**
     * Set by startProcess before the command runs and read by FFmpegCommandHandler.onSuccess, so a
     * second run overwrites the target of the first.
     */
    private File outputPath;
    /**
     * Duration of the input in milliseconds, used as the denominator of the progress percentage;
     * it stays 0 when the intent carries no extras.
     */
    private long durationInMs;

    private void execFFmpegBinary(final String[] command) {
        try {
            // The handler keeps the argument array only so onStart and onFinish can log it.
            ffmpeg.execute(command, new FFmpegCommandHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * load the Binary
     */
    private void loadFFMpegBinary() {
        try {
            // A load failure reported asynchronously and an unsupported device caught here both
            // end in the same dialog.
            ffmpeg.loadBinary(new FFmpegLoadHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * pop-up dialog, if device not support
     */
    private void showUnsupportedExceptionDialog() {
        // Not cancelable, so the only way out is OK, whose listener finishes the activity.
        new AlertDialog.Builder(VideoReverseActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new
                        FinishOnClickListener())
                .create()
                .show();
    }

    /**
     * execute the command start processing
     */
    @SuppressLint("WrongConstant")
    private void startProcess(String videoPath) {
        // Output goes to the app's VideoMotion/video subfolder, the same one onCreate creates up
        // front.
        String dirPath = makeSubAppFolder(makeAppFolder("VideoMotion"), "video") + "/";
        // The millisecond timestamp keeps names distinct per run, e.g. Rev_1700000000000.mp4.
        String fileName = "Rev" + "_" + System.currentTimeMillis() + ".mp4";
        String outputPathRev = dirPath + fileName;

        File file = new File(outputPathRev);
        outputPath = file;
        String command = "";
        try {


            // Shared encoder tail for both branches: 2-channel audio at 22050 Hz with a 48000
            // audio bit rate, plus libx264 at the superfast preset.
            String audio_vcodec = " -vcodec mpeg4 -ab 48000" + " -ac " + 2 + " -ar " + 22050 + " -c:v libx264 -preset superfast";
            // Checked reverses both tracks with the reverse and areverse filters; unchecked drops
            // audio with -an. Both fix the rate at 25 fps and pin bit rate, minrate and maxrate at
            // 5000k.
            if (rev_audio_video.isChecked()) {
                command = "-i " + videoPath + " -vf reverse -af areverse" + " -r " + 25 + " -b:v 5000k" + " -minrate 5000k" + " -maxrate 5000k" + audio_vcodec + " " + outputPath;
                Log.e(TAG, "audio with video");
            } else {
                command = "-i " + videoPath + " -vf reverse -an" + " -r " + 25 + " -b:v 5000k" + " -minrate 5000k" + " -maxrate 5000k" + audio_vcodec + " " + outputPath;
                Log.e(TAG, "video only");


            }
            // FFmpeg receives the command as separate arguments, so the string is cut at every
            // single space.
            String[] cmd = command.split(" ");
            if (cmd.length != 0) {
                progressDialog.show();
                execFFmpegBinary(cmd);
            } else {
                Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving without processing sends the original input path on to SaveActivity and closes this
     * screen.
     */
    public void btn_back() {
        Intent send = new Intent(VideoReverseActivity.this, SaveActivity.class);
        send.putExtra("VideoPath", videoInputPath);
        startActivity(send);
        finish();
    }

    @Override
    public void onBackPressed() {
        btn_back();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_reverse_activity);

        makeSubAppFolder(makeAppFolder("VideoMotion"), "video");
        mLinearLayout = findViewById(R.id.layout_surface_view);
        videoView = findViewById(R.id.edit1videoview);
        rev_audio_video = findViewById(R.id.rev_audio_video);
        if (getIntent().getExtras() != null) {
            this.videoInputPath = getIntent().getExtras().getString("VideoPath");
            // Duration is read once here, before any FFmpeg run, so onProgress always divides by
            // the input's length.
            this.durationInMs = VideoControl.getDuration(VideoReverseActivity.this, Uri.parse(videoInputPath));
        }
        TextView video_reverse_Title = findViewById(R.id.video_reverse_Title);
        video_reverse_Title.setTypeface(setCustomFont());

        videoView.setVideoPath(videoInputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                // Fit-inside scaling keeps the aspect ratio: a 1920x1080 video (1.78) in a
                // 1080x1500 layout (0.72) is wider, so it takes width 1080 and height 1080/1.78 =
                // 607.
                float videoProportion = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                int width = mLinearLayout.getWidth();
                int height = mLinearLayout.getHeight();
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (videoProportion > (float) width / height) {
                    layoutParams.width = width;
                    layoutParams.height = (int) (width / videoProportion);
                } else {
                    layoutParams.width = (int) (height * videoProportion);
                    layoutParams.height = height;
                }
                videoView.setLayoutParams(layoutParams);
                videoView.start();
            }
        });
        ImageView video_reverse_toolbar_btn_back = findViewById(R.id.video_reverse_toolbar_btn_back);
        video_reverse_toolbar_btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btn_back();
            }
        });
        ImageView video_reverse_toolbar_btn_save = findViewById(R.id.video_reverse_toolbar_btn_save);
        video_reverse_toolbar_btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing stops the preview decoding alongside the FFmpeg run.
                videoView.pause();
                startProcess(videoInputPath);
            }
        });
        // Built before the binary loads; it is not cancelable, so it stays up until onSuccess or
        // onFailure dismisses it.
        this.progressDialog = new ProgressDialog(VideoReverseActivity.this);
        this.progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        this.progressDialog.setCancelable(false);


        ProgressBar progressBar = new ProgressBar(this);
        // mutate() gives this bar its own drawable so the accent tint does not change other
        // indeterminate spinners sharing the same state.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        this.progressDialog.setIndeterminateDrawable(drawable);

        this.ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Deletes the input through deleteTempFile before opening SaveActivity with the reversed file,
     * so the output path replaces the input from here on.
     */
    public void reverseSuccess(String outputPath) {
        deleteTempFile(videoInputPath);
        Intent send = new Intent(this, SaveActivity.class);
        send.putExtra("VideoPath", outputPath);
        startActivity(send);
        finish();
    }


    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            VideoReverseActivity.this.finish();
        }
    }

    /**
     * Only onFailure is overridden; a successful load leaves the screen as it is.
     */
    class FFmpegLoadHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    class FFmpegCommandHandler extends ExecuteBinaryResponseHandler {

        final String[] cmd;

        FFmpegCommandHandler(String[] cmd) {
            this.cmd = cmd;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onFailure(String s) {

            Log.e(TAG, "Failure command : ffmpeg " + s);

            // The dialog is dismissed before the toast so the user can retry with the save button.
            progressDialog.dismiss();
            Toast.makeText(VideoReverseActivity.this, "Failed to save Video",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            // FFmpeg reports elapsed output time as "time=HH:MM:SS.xx", 11 characters after
            // "time=". The parsed value divided by durationInMs times 100 is truncated to an int,
            // e.g. 5000 against 10000 shows 50%.
            if (s.contains("time=")) {
                progressDialog.setMessage(getResources().getString(R.string.apply_loader) + ((int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / durationInMs * 100.0d)) + "%             ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(cmd));
        }

        @Override
        public void onSuccess(String s) {

            Log.e(TAG, "Succes " + s);
            progressDialog.dismiss();
            // Uses the field set in startProcess, not anything from the success string.
            reverseSuccess(outputPath.toString());


        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(cmd));

        }
    }
}
