/*
 * Screen that loops a preview of an incoming video, offers a horizontal strip of overlay images,
 * and on confirm uses FFmpeg to burn the chosen image into the video before handing the result to
 * SaveActivity. onCreate reads the "VideoPath" extra, duration, thumbnail and frame size, then
 * builds the views and the effect grid. A grid tap stores the index and shows the image over the
 * preview. The tick button scales that image to the video's frame size, writes it as a PNG and
 * runs FFmpeg, while FFmpegCommandHandler shows progress and cleans up. checkEffectSelectedOrNot,
 * waterMarkerPath and outputPath carry state between these steps and the back path, which deletes
 * the PNG and output.
 */
package magician.app.slowmotionvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.adapter.FilterAdapter;
import magician.app.slowmotionvideomaker.utils.ConstantFlag;
import magician.app.slowmotionvideomaker.utils.VideoControl;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FilterActivity";
    VideoView videoView;
    GridView gridview;
    ImageView backIv, tickIv, overlayIv;

    FilterAdapter gAdapter;
    FFmpeg ffmpeg;
    ProgressDialog progressDialog;
    LinearLayout demoLinearLayout;

    /**
     * width/height are the screen size in pixels, and vidWidth/vidHeight are the encoded frame
     * size read from metadata.
     */
    int width, height, vidWidth, vidHeight;
    /**
     * durationInMs is the denominator for the FFmpeg progress percentage.
     */
    double videoDuration;
    private long durationInMs;
    /**
     * Filled via String.valueOf, so missing rotation metadata becomes the text "null" rather than
     * a null reference.
     */
    private String rotation;
    String outputPath = null, videoInputPath = null, waterMarkerPath = null;
    Bitmap thumb = null;

    //Effects
    int checkEffectSelectedOrNot = -1;
    /**
     * An index into this array is shared by the grid position, ConstantFlag.selectedEffect and the
     * image decoded for FFmpeg, so the order must stay in step with the adapter.
     */
    Integer[] effectsArr = {
            R.drawable.image1,
            R.drawable.image2,
            R.drawable.image3,
            R.drawable.image4,
            R.drawable.image5,
            R.drawable.image6,
            R.drawable.image7,
            R.drawable.image8,
            R.drawable.image9,
            R.drawable.image10,
            R.drawable.image11,
            R.drawable.image12,
            R.drawable.image13,
            R.drawable.image14,
            R.drawable.image15,
            R.drawable.image16,
            R.drawable.image17,
            R.drawable.image18,
            R.drawable.image19,
            R.drawable.image20,
            R.drawable.image21,
            R.drawable.image22,
            R.drawable.image23,
            R.drawable.image24,
            R.drawable.image25,
            R.drawable.image26,
            R.drawable.image27,
            R.drawable.image28,
            R.drawable.image29,
            R.drawable.image30,

    };

    /**
     * Closes the screen and serves as the only button of the unsupported-device dialog.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    /**
     * Pauses playback, deletes the overlay PNG and any output from an earlier run, then returns
     * the untouched original path to SaveActivity. Only ActivityNotFoundException is caught around
     * pause.
     */
    private void backActivity() {
        try {
            videoView.pause();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        deleteTempFile(waterMarkerPath);
        deleteTempFile(outputPath);
        Intent mIntent = new Intent(FilterActivity.this, SaveActivity.class);
        mIntent.putExtra("VideoPath", videoInputPath);
        startActivity(mIntent);
        finish();
    }


    /**
     * Loops the preview and resizes the video and overlay views once the player knows the video
     * size.
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            setVideoSize(mp);
        }
    }

    @SuppressLint("WrongConstant")
    class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The field gates the tick button, while ConstantFlag.selectedEffect keeps the same
            // index available beyond this activity.
            checkEffectSelectedOrNot = position;

            ConstantFlag.selectedEffect = position;
            Log.e("Position=", TAG + position);

            overlayIv.setVisibility(View.VISIBLE);
            // Matching the overlay's height to the current video view height lines the preview
            // image up with the playing video.
            overlayIv.getLayoutParams().height = videoView.getHeight();
            overlayIv.setImageResource(effectsArr[position]);
            gAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One column per effect keeps the grid to a single horizontal row; its total width is set in
     * initializeViews.
     */
    private void customVideoEffects() {

        gAdapter = new FilterAdapter(FilterActivity.this,
                effectsArr, height, width, thumb);
        gridview.setAdapter(gAdapter);

        gridview.setNumColumns(effectsArr.length);
        gridview.setOnItemClickListener(new GridItemClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The fullscreen flag is set before super.onCreate and setContentView so the window is
        // fullscreen before content is laid out.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);


        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();

        // Ensures the output folder exists before any command can write there.
        makeSubAppFolder(makeAppFolder("VideoMotion"), "video");
        /** get library object*/
        ffmpeg = FFmpeg.getInstance(this);
        // Loading is asynchronous; a failure reaches FFmpegLoadHandler and shows the
        // unsupported-device dialog.
        loadFFMpegBinary();

        // The path and durations are read only when extras exist.
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
            Log.e(TAG, "Incoming Video File:" + videoInputPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoInputPath);
            String time = retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration metadata is a millisecond count in text form, so "12345" parses to 12345.0.
            videoDuration = Double.parseDouble(time);
            durationInMs = VideoControl.getDuration(this, Uri.parse(videoInputPath));
        }

        /*
        * Creating thumbnail for the video
        * */
        thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath, MediaStore.Video.Thumbnails.MINI_KIND);

        //Initialize all the views present on screen
        initializeViews(videoInputPath);
        //Getting the actual dimensions of the video to be passed on FFMpeg command
        gettingVideoDimension(videoInputPath);
        //Display list of effects which we can apply to video
        customVideoEffects();
    }

    /**
     * NumberFormatException extends IllegalArgumentException, so missing or non-numeric metadata
     * is caught here. Fields after the failing parse keep their previous values.
     */
    private void gettingVideoDimension(String videoInputPath) {

        try {
            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            mRetriever.setDataSource(videoInputPath);

            String mStringHeight = mRetriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            vidHeight = Integer.parseInt(mStringHeight);

            String mStringWidth = mRetriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            vidWidth = Integer.parseInt(mStringWidth);

            rotation = String.valueOf(mRetriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initializeViews(String mInputVideoPath) {


        // Clears any selection left over from an earlier visit so the adapter starts with nothing
        // chosen.
        ConstantFlag.selectedEffect = -1;
        ((TextView) findViewById(R.id.video_filter_txt_Tile)).setTypeface(setCustomFont());
        ((TextView) findViewById(R.id.txt_select_filter_effect)).setTypeface(setCustomFont());


        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.mVideoView);
        gridview = findViewById(R.id.filer_gridview);
        backIv = findViewById(R.id.back_image);
        tickIv = findViewById(R.id.tick_image);
        overlayIv = findViewById(R.id.overlay_iv);

        videoView.setVideoURI(Uri.parse(mInputVideoPath));
        videoView.setOnPreparedListener(new VideoPreparedListener());
        videoView.requestFocus();
        videoView.start();

        backIv.setOnClickListener(this);
        tickIv.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = gridview.getLayoutParams();
        // The cast binds to app before the multiplication. For a 1080-pixel-wide screen, app is
        // 216.0 and the grid width becomes 216 × (30 + 3) = 7128 pixels, roughly one fifth of the
        // screen per thumbnail plus three extra slots.
        double app = 0.2 * width;
        layoutParams.width = (int) app * (effectsArr.length + 3);
        // Created once and reused for every run; it is not cancelable, so the user cannot dismiss
        // it while FFmpeg is working.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
        // mutate gives this drawable its own state, so the accent tint does not spread to other
        // progress bars sharing the resource.
        Drawable drawable = (new ProgressBar(this)).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        /** Back and Next Screen Handler*/
        switch (view.getId()) {
            case R.id.back_image:
                backActivity();
                break;

            case R.id.tick_image:
                /*Confirmation if user select particular effect or not**/
                if (checkEffectSelectedOrNot == -1) {
                    Toast mSelectedToast = Toast.makeText(getApplicationContext(), "Please select atleast one filter effect", Toast.LENGTH_SHORT);
                    mSelectedToast.show();
                } else {

                    progressDialog.show();
                    Bitmap bmp;
                    int paramWidth, paramHeight;

                    // For rotation 90 or 270 the displayed frame has width and height swapped, so
                    // a 1920×1080 video stored with rotation 90 gets a 1080×1920 overlay.
                    if (rotation.equals("90") || rotation.equals("270")) {
                        bmp = BitmapFactory.decodeResource(getResources(),
                                effectsArr[checkEffectSelectedOrNot]);
                        paramWidth = vidHeight;
                        paramHeight = vidWidth;
                    } else {
                        bmp = BitmapFactory.decodeResource(getResources(),
                                effectsArr[checkEffectSelectedOrNot]);
                        paramWidth = vidWidth;
                        paramHeight = vidHeight;
                    }
                    // Scaling to exactly the frame size makes the overlay position
                    // main_w-overlay_w:main_h-overlay_h resolve to 0:0, so the image covers the
                    // whole frame.
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, paramWidth, paramHeight, false);
                    //Store bitmap on external storage
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                            "fx_filter.PNG");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        //Bitmap format, Quality, OutputStream
                        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        if (scaled != null) {
                            scaled.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //Path of the overlay image
                    waterMarkerPath = file.getAbsolutePath();
                    /*1) Creating required path to store output video file
                    * 2) And all converted video will be save under the VideoMotion folder
                    * 3) Format of saved file will be MP4
                    * */
                    File mediaFile = null;
                    // makeSubAppFolder already creates the folder, and the exists check below is a
                    // second guard before writing.
                    String mediaPath = makeSubAppFolder(makeAppFolder("VideoMotion"), "video");
                    mediaFile = new File(mediaPath);

                    if (!(mediaFile.exists())){
                        mediaFile.mkdirs();
                    }
                    // Millisecond timestamps give each run its own file name, such as
                    // Vid_<millis>.mp4, so earlier outputs are not overwritten.
                    outputPath = mediaFile.getAbsolutePath()+ "/Vid_" + System.currentTimeMillis() + ".mp4";
                    // -y lets FFmpeg overwrite without prompting. The two inputs are the video and
                    // the PNG, and the overlay sits at the bottom-right corner. The output is
                    // forced to 25 fps at 500k video bitrate, with 48000 bps stereo audio at 22050
                    // Hz, encoded with the superfast preset.
                    String[] command = {"-y", "-i", videoInputPath, "-i", waterMarkerPath,
                            "-filter_complex", "overlay=main_w-overlay_w:main_h-overlay_h",
                            "-r", "25", "-b:v", "500k", "-minrate", "500k", "-maxrate", "500k",
                            "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050",
                            "-c:v", "libx264", "-preset", "superfast", outputPath};
                    if (command.length != 0) {
                        /**
                         * Method for merging the selected overlay on the video.
                         **/
                        execFFmpegBinary(command);
                    } else {
                        Toast.makeText(FilterActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_SHORT).show();
                    }

                }
                break;

        }
    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio. For a 1920×1080 video
     * (1.778) on a 1080×1920 screen (0.5625), the video is wider, so the views become 1080 wide
     * and 1080 / 1.778 ≈ 607 high. The overlay receives the same params object, so both views
     * share one rectangle.
     */
    private void setVideoSize(MediaPlayer mediaPlayer) {


        float videoProportion = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();

        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        float screenProportion = (float) screenWidth / screenHeight;

        // Get the VideoView layout parameters
        android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = screenHeight;
        }
        // Commit the layout parameters to the video and overlay views
        videoView.setLayoutParams(lp);
        overlayIv.setLayoutParams(lp);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing here and resuming in onResume keeps playback tied to the screen being visible.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.resume();
    }

    private void loadFFMpegBinary() {

        try {
            ffmpeg.loadBinary(new FFmpegLoadHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Runs asynchronously with callbacks on FFmpegCommandHandler. A command issued while another
     * is running is dropped without notice.
     */
    private void execFFmpegBinary(final String[] command) {

        try {
            ffmpeg.execute(command, new FFmpegCommandHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored while another command is running
        }
    }


    class FFmpegLoadHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Keeps the command only so it can be logged at start and finish.
     */
    class FFmpegCommandHandler extends ExecuteBinaryResponseHandler {
        final String[] command;

        FFmpegCommandHandler(String[] command) {
            this.command = command;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            // On failure the PNG, any partial output and the selection stay in place, so the user
            // can press tick again or go back, which deletes them.
            progressDialog.dismiss();
            Toast.makeText(FilterActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "Succes " + s);
            progressDialog.dismiss();
            // After success the input video and the overlay PNG are deleted, and only outputPath
            // is passed on to SaveActivity.
            deleteTempFile(videoInputPath);
            deleteTempFile(waterMarkerPath);
            Intent mIntent = new Intent(FilterActivity.this, SaveActivity.class);
            mIntent.putExtra("VideoPath", outputPath);
            startActivity(mIntent);
            finish();
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            // FFmpeg status lines carry an elapsed time such as "time=00:00:05.00", whose 11
            // characters after "time=" are converted by VideoControl.progressDurationInMs. If that
            // yields 5000 and durationInMs is 20000, the ratio is 0.25 and the dialog shows 25%.
            if (s.contains("time=")) {
                double ratio = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / (double) durationInMs;
                progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) (ratio * 100) + "%             ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(command));
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(command));
        }
    }


    /**
     * Not cancelable, and its only button finishes the activity, so an unsupported device cannot
     * continue on this screen.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("Cancel", new FinishOnClickListener())
                .create()
                .show();

    }

}
