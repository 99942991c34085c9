/*
 * Plays a chosen video with a speed slider, renders the chosen speed with FFmpeg, and hands the
 * result to SaveActivity. onCreate reads the video URI from the intent, wires the slider, the save
 * and cancel buttons, loads the FFmpeg binary and shows a hint tooltip, while onResume loads an
 * interstitial ad and starts playback through initPlayer. The slider writes shared state
 * (speedIndex, mVideoPlaybackSpeed, command) that the save button and FFmpegCommandHandler read
 * later. When an FFmpeg run fails, the handler uses mux and BufferedWritableFileByteChannel to
 * combine the input video with muteAudio.m4a from app storage, rebuilds the command on that file
 * and runs FFmpeg again.
 */
package magician.app.slowmotionvideomaker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

import magician.app.slowmotionvideomaker.activity.BaseActivity;
import magician.app.slowmotionvideomaker.activity.SaveActivity;
import magician.app.slowmotionvideomaker.utils.Utils;
import magician.app.slowmotionvideomaker.utils.VideoControl;
import magician.app.slowmotionvideomaker.view.RangeSeekbar;

import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.VideoView;

public class VideoViewActivity extends BaseActivity {
    private static final String TAG = VideoViewActivity.class.getSimpleName();
    /**
     * Cached once loaded, so later initPlayer calls reuse it instead of loading from mVideoUri
     * again.
     */
    private MediaSource mMediaSource;
    private VideoView mVideoView;
    private ProgressBar mProgress;

    private MediaController.MediaPlayerControl mMediaPlayerControl;
    private MediaController mMediaController;

    private Uri mVideoUri;
    /**
     * Position in ms that playback restarts from, both after loading and on completion; onPause
     * stores the current position here, and it starts at 0.
     */
    private int mVideoPosition;
    /**
     * Preview speed reapplied on every (re)start so playback keeps the slider's setting after
     * resume or looping.
     */
    private float mVideoPlaybackSpeed;

    private InterstitialAd mInterstitialAd;

    private String videoInputPath, outputPath;

    /**
     * The literal "null" means no FFmpeg run is needed (slider untouched or at index 4), and save
     * then forwards the input file unchanged. Otherwise this is the whole argument string, later
     * split on single spaces, so the input and output paths must contain no spaces to stay one
     * argument each.
     */
    private String command = "null";

    /**
     * The slider index (0..8) last chosen. The failure retry and the progress math branch on
     * these index values.
     */
    private float speedIndex = 1;


    final int max = 3;
    final int min = 1;

    // video motion effect variable
    private ProgressDialog progressDialog;
    private FFmpeg ffmpeg;
    /**
     * Timestamped destination under external storage /VideoMotion/video. onFailure picks a new
     * name before retrying, so the retry writes to a different file.
     */
    private String videoSpeedOutPutPath;
    private View view;
    /**
     * Expected length of the rendered video, used as the denominator for the progress percentage.
     */
    private long outputDurationInMs;
    /**
     * Length of the source video; onFailure replaces it with the muxed file's length before
     * retrying.
     */
    private long durationInMs;




    /*...................Initialize Media Player...................*/
    private void initPlayer() {
        // initPlayer registers the player listeners and then attaches the source. onResume calls
        // it whenever the view is not playing, so the listeners are set again on every such
        // resume. Once prepared, the spinner hides and the controller is enabled; it stayed
        // disabled from onCreate until now.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgress.setVisibility(View.GONE);
                mMediaController.setEnabled(true);
                mp.start();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @SuppressLint("WrongConstant")
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On any playback error the spinner is hidden and the controller disabled, so the
                // user cannot drive a player that failed.
                Toast.makeText(VideoViewActivity.this, "Cannot play the video, see logcat for the detailed exception",
                        Toast.LENGTH_LONG).show();
                mProgress.setVisibility(View.GONE);
                mMediaController.setEnabled(false);
                return true;
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                String whatStr = "";
                // These codes only get readable names for the log; any other code logs an empty
                // name.
                switch (what) {
                    case 701:
                        whatStr = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case 702:
                        whatStr = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case 700:
                        whatStr = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case 3:
                        whatStr = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                }
                Log.d(TAG, "onInfo " + whatStr);
                // Returning false leaves the info unconsumed, because this listener only logs.
                return false;
            }
        });

        mVideoView.setOnSeekListener(new MediaPlayer.OnSeekListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onSeek(MediaPlayer mp) {
                Log.d(TAG, "onSeek");
                // A spinner shows while a seek is pending; onSeekComplete hides it again.
                mProgress.setVisibility(View.VISIBLE);
            }
        });

        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.d(TAG, "onSeekComplete");
                mProgress.setVisibility(View.GONE);
            }
        });

        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.d(TAG, "onBufferingUpdate " + percent + "%");
            }
        });

        // Once the source is ready, it is cached, attached, sought to the saved position, given
        // the slider speed and started. After a pause at 4000 ms, a resume therefore continues at
        // 4000 ms at the chosen speed.
        Utils.MediaSourceAsyncCallbackHandler mediaSourceAsyncCallbackHandler = new Utils.MediaSourceAsyncCallbackHandler() {
            @Override
            public void onMediaSourceLoaded(MediaSource source) {
                mMediaSource = source;
                mVideoView.setVideoSource(source);
                mVideoView.seekTo(mVideoPosition);
                mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                mVideoView.start();
            }

            @Override
            public void onException(Exception e) {
                Log.e(TAG, "error loading video", e);
            }
        };

        // The first call loads asynchronously from mVideoUri; later calls run the callback
        // synchronously with the cached source.
        if (mMediaSource == null) {
            Utils.uriToMediaSourceAsync(this, mVideoUri, mediaSourceAsyncCallbackHandler);
        } else {
            mediaSourceAsyncCallbackHandler.onMediaSourceLoaded(mMediaSource);
        }

        // Loops playback from mVideoPosition rather than from 0. If the video was last paused at
        // 4000 ms, each loop starts at 4000 ms.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.seekTo(mVideoPosition);
                mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                mVideoView.start();
            }
        });
    }


    /* ---------------------Video Speed Controls----------------------- */


    private void execFFmpegBinary(final String[] command) {
        try {
            // Runs asynchronously; start, progress, success and failure arrive at
            // FFmpegCommandHandler. If another command is still running, the exception is only
            // logged.
            ffmpeg.execute(command, new FFmpegCommandHandler(command));

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Log.e(TAG, "execFFmpegBinary: FFmpegCommandAlreadyRunningException" + e);
        }
    }

    // Video motion Effect

    // load ffmpeg binary
    private void loadFFMpegBinary() {
        try {
            // Loading is asynchronous. An unsupported device reports here through the exception,
            // and a failed load reports through FFmpegLoadHandler; both end in the same dialog.
            ffmpeg.loadBinary(new FFmpegLoadHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
            Log.e(TAG, "loadFFMpegBinary: FFmpegNotSupportedException" + e);
        }
    }

    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, and its single button finishes the activity through
        // FinishOnClickListener.
        new AlertDialog.Builder(VideoViewActivity.this).setIcon(getResources().getDrawable(R.mipmap.ic_launcher)).setTitle(getString(R.string.device_not_supported)).setMessage(getString(R.string.device_not_supported_message)).setCancelable(false).setPositiveButton("Cancel", new VideoViewActivity.FinishOnClickListener()).create().show();

    }


    /* ----------------------Admob------------------- */

    public void initAdmobInter() {

        // A new interstitial is created and requested on every onResume, so showAdmobInter always
        // refers to the latest request.
        mInterstitialAd = new InterstitialAd(VideoViewActivity.this);
        mInterstitialAd.setAdUnitId(AdIds.admobinterstitial);
        AdRequest adRequestinter = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequestinter);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG Admob", "The interstitial loaded.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG Admob", "The interstitial wasn't loaded yet :" + errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    public void showAdmobInter() {
        // Shows the ad only if it has finished loading; otherwise it just logs and the caller
        // continues.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.e("TAG Admob", "The interstitial wasn't loaded yet.");
        }
    }


    /*............. Mux helper ................*/

    // Buffers writes in memory and flushes them to the stream in large chunks
    private static class BufferedWritableFileByteChannel implements WritableByteChannel {


        /**
         * Both write buffers are the same 1,000,000-byte array: byteBuffer wraps inputBytes, so
         * flush can write straight from inputBytes up to byteBuffer's position. The field
         * initializer runs before this constructor body, so the array already exists when it is
         * wrapped.
         */
        private BufferedWritableFileByteChannel(OutputStream outputStream) {
            this.out = outputStream;
            this.byteBuffer = ByteBuffer.wrap(inputBytes);
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void close() {
            // Writes out whatever is still buffered. The OutputStream is left open, so the caller
            // must close it.
            flush();
            this.open = false;
        }

        private final OutputStream out;
        private final ByteBuffer byteBuffer;
        private boolean open = true;

        private final byte[] inputBytes = new byte[1000000];

        @Override
        public int write(ByteBuffer inputBuffer) {
            // This local shadows the inputBytes array field and holds the incoming byte count.
            int inputBytes = inputBuffer.remaining();

            // Data that does not fit causes a flush and a reset first. With 900,000 bytes buffered
            // and 200,000 arriving, the 900,000 are written out, the buffer clears, and the
            // 200,000 are stored. A single write larger than 1,000,000 bytes throws
            // BufferOverflowException.
            if (inputBytes > byteBuffer.remaining()) {
                flush();
                byteBuffer.clear();

                if (inputBytes > byteBuffer.remaining()) {
                    throw new BufferOverflowException();
                }
            }

            // put consumes all of inputBuffer, so the returned count equals the bytes taken.
            byteBuffer.put(inputBuffer);


            return inputBytes;
        }

        private void flush() {
            try {
                // The position is not reset here; write clears after flushing, and close needs no
                // reset.
                out.write(inputBytes, 0, byteBuffer.position());
            } catch (IOException e) {
                // write and close here declare no checked exceptions, so an I/O error surfaces as
                // RuntimeException, which mux catches.
                throw new RuntimeException(e);
            }
        }
    }

    /* .................Mux helper End ..................... */

    public boolean mux(String videoFile, String audioFile, String outputFile) {

        try {
            // Both files are parsed with mp4parser, the audio file's first track is added to the
            // video movie, and DefaultMp4Builder builds the combined container. Returns true only
            // after the file is fully written; any failure returns false and leaves the progress
            // dialog for the caller to dismiss.
            Movie video = new MovieCreator().build(videoFile);

            Movie audio;
            audio = new MovieCreator().build(audioFile);

            // An audio file with no tracks makes get(0) throw IndexOutOfBoundsException, which the
            // outer RuntimeException catch turns into false.
            Track audioTrack = audio.getTracks().get(0);
            video.addTrack(audioTrack);

            Container out = new DefaultMp4Builder().build(video);

            try {

                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                BufferedWritableFileByteChannel byteBufferByteChannel = new BufferedWritableFileByteChannel(fileOutputStream);
                out.writeContainer(byteBufferByteChannel);
                // The channel closes before the stream so its final flush reaches the file while
                // the stream is still open.
                byteBufferByteChannel.close();
                fileOutputStream.close();
                progressDialog.dismiss();
                return true;


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is the one used when SaveActivity is started; an OK result is passed
        // back to this screen's caller before finishing.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel button also comes here, so both exits hand the input path to deleteTempFile.
        deleteTempFile(videoInputPath);
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen flags are set before super.onCreate and setContentView so the window opens
        // without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityvideoview);
        // Custom font
        TextView textView = findViewById(R.id.txt_videoMotionTitle);
        textView.setTypeface(setCustomFont());

        mVideoView = findViewById(R.id.vv);
        mProgress = findViewById(R.id.progress);

        // VideoView itself serves as the MediaPlayerControl the controller drives.
        mMediaPlayerControl = mVideoView;

        mMediaController = new MediaController(this);
        mMediaController.setAnchorView(findViewById(R.id.container));
        mMediaController.setMediaPlayer(mMediaPlayerControl);
        mMediaController.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);

        // get Video From Intent
        if (getIntent().getExtras() != null) {
            // The intent must carry a "VideoPath" extra, because mVideoUri is read unconditionally
            // just below.
            mVideoUri = Uri.parse(getIntent().getExtras().getString("VideoPath"));
            Log.e("img vid", " " + mVideoUri.getPath());
        }
        videoInputPath = mVideoUri.getPath();
        // The output name is fixed once per screen from the current time; only onFailure replaces
        // it.
        videoSpeedOutPutPath = Environment.getExternalStorageDirectory() + "/VideoMotion/video/VID_" + System.currentTimeMillis() + ".mp4";
        durationInMs = VideoControl.getDuration(this, mVideoUri);

        mVideoPosition = 0;
        // Playback begins at normal speed from 0. Because command is still "null", saving without
        // moving the slider forwards the original file.
        mVideoPlaybackSpeed = 1.0f;
        rangeSeekbar = findViewById(R.id.rangeseekbar);
        // Each slider index sets the preview speed, records the index and builds a matching FFmpeg
        // command. setpts scales video timestamps, and chained atempo stages multiply to the same
        // factor. For index 2, setpts=4.0 makes the video four times longer, and two atempo=0.5
        // stages give 0.25 tempo, so the audio is also four times longer. Slowdown commands start
        // with "-i"; speedups add "-y" so FFmpeg overwrites an existing output.
        rangeSeekbar.setOnSlideListener(new RangeSeekbar.OnSlideListener() {

            @Override
            public void onSlide(int index) {
                if (index == 0) {
                    try {
                        speedIndex = index;
                        mVideoView.setPlaybackSpeed(0.1f);
                        mVideoPlaybackSpeed = 0.1f;
                        // Index 0 stretches to 16× length: setpts=16.0 for video and four
                        // atempo=0.5 stages for audio (0.5⁴ = 0.0625).
                        command = "-i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=16.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5,atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                                + videoSpeedOutPutPath;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // for 0.25
                else if (index == 1) {
                    mVideoView.setPlaybackSpeed(0.25f);
                    mVideoPlaybackSpeed = 0.25f;
                    speedIndex = index;
                    command = "-i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=8.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }
                //for 0.5
                else if (index == 2) {
                    mVideoView.setPlaybackSpeed(0.50f);
                    mVideoPlaybackSpeed = 0.5f;
                    speedIndex = index;
                    command = "-i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }
                else if (index == 3) {
                    mVideoView.setPlaybackSpeed(0.75f);
                    mVideoPlaybackSpeed = 0.75f;
                    speedIndex = index;
                    command = "-i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }
                // 1.0 speed to make normal speed
                else if (index == 4) {
                    speedIndex = index;
                    // Index 4 stores the "null" sentinel, so saving skips FFmpeg and the retry
                    // logic never sees this index.
                    command = "null";
                    mVideoView.setPlaybackSpeed(1.0f);
                    mVideoPlaybackSpeed = 1.0f;
                }
                // 1.5 speed
                else if (index == 5) {
                    speedIndex = index;
                    mVideoView.setPlaybackSpeed(1.5f);
                    mVideoPlaybackSpeed = 1.5f;
                    // From index 5 up the video shortens: setpts=0.5 halves its length, and
                    // atempo=2.0 doubles the audio tempo.
                    command = "-y -i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }
                // for 2.0
                else if (index == 6) {
                    mVideoView.setPlaybackSpeed(2.0f);
                    mVideoPlaybackSpeed = 2.0f;
                    speedIndex = index;
                    command = "-y -i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }
                // for 2.5
                else if (index == 7) {
                    mVideoView.setPlaybackSpeed(2.5f);
                    mVideoPlaybackSpeed = 2.5f;
                    speedIndex = index;
                    command = "-y -i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=0.125*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }
                // for 3.0
                else if (index == 8) {
                    mVideoView.setPlaybackSpeed(3.0f);
                    mVideoPlaybackSpeed = 3.0f;
                    speedIndex = index;
                    // Index 8 shrinks to 1/16 length: setpts=0.0625 and four atempo=2.0 stages (2⁴
                    // = 16).
                    command = "-y -i " + videoInputPath + " -strict experimental -filter_complex [0:v]setpts=0.0625*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0,atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                            + videoSpeedOutPutPath;
                }


                Log.e(TAG, "Speed and Command: " + speedIndex + "   " + command);
            }
        });

        btn_save = findViewById(R.id.motion_effect_toolbar_btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // For the sentinel, the untouched input goes to SaveActivity with request code
                    // 111, the ad is offered, and this activity finishes.
                    if (command.equals("null")) {
                        Intent intent = new Intent(VideoViewActivity.this, SaveActivity.class);
                        intent.putExtra("VideoPath", videoInputPath);
                        VideoViewActivity.this.startActivityForResult(intent, 111);
                        showAdmobInter();
                        finish();
                    } else {
                        // split(" ") on a non-empty string always yields at least one element, so
                        // this branch returns after starting FFmpeg.
                        final String[] command = VideoViewActivity.this.command.split(" ");
                        if (command.length != 0) {
                            progressDialog.show();
                            execFFmpegBinary(command);
                            return;
                        }
                    }
                    Toast.makeText(VideoViewActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        btn_cancel = findViewById(R.id.motion_effect_toolbar_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // for video motion speed effect
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
        // FFmpeg.getInstance returns a shared instance, and loadFFMpegBinary must install the
        // binary before any execute call.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        view = getWindow().getDecorView().findViewById(R.id.motionhint);
        // The tooltip is modal and anchored above the motionhint view. It closes from its own next
        // button or when the 5000 ms countdown finishes; the 100 ms ticks do nothing.
        SimpleTooltip tooltip = new SimpleTooltip.Builder(getApplicationContext()).anchorView(view).gravity(Gravity.TOP).dismissOnOutsideTouch(true).dismissOnInsideTouch(false).modal(true).transparentOverlay(true).animated(true).animationDuration(500).animationPadding(SimpleTooltipUtils.pxFromDp(5)).contentView(R.layout.tooltip_custom).build();
        tooltip.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }

            }
        });
        tooltip.show();
        new CountDownTimer(5000, 100) {
            @SuppressLint("LongLogTag")
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }

        }.start();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved only while playing, so a pause before preparation keeps the
        // previous value.
        if (mVideoView.isPlaying()) {
            mVideoPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ad request is made on every resume. The player is set up again only if nothing
        // is playing, and it reuses the cached source.
        initAdmobInter();
        if (!mVideoView.isPlaying()) {
            initPlayer();
        }
    }

    /*............... Load FFMpeg Binary Response Handler method............... */

    class FFmpegLoadHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            // A failed binary load shows the same dialog as an unsupported device, ending the
            // activity.
            showUnsupportedExceptionDialog();
        }
    }


    /*............... Execute FFMpeg Binary Response Handler method............... */
    class FFmpegCommandHandler extends ExecuteBinaryResponseHandler {
        /**
         * The split arguments are kept only for the start and finish log lines.
         */
        final String[] args;

        FFmpegCommandHandler(String[] args) {
            this.args = args;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onFailure(String s) {
            // Retry path: the input video and muteAudio.m4a from the app's external files
            // directory are muxed into a new outputPath, that file's duration is measured, and the
            // command for the same speedIndex is rebuilt with outputPath as input. If mux fails,
            // the dialog closes and a toast appears. Each further FFmpeg failure re-enters this
            // method with a fresh output name.
            Log.e(TAG, "Failure command : ffmpeg " + s);
            outputPath = Environment.getExternalStorageDirectory() + "/VideoMotion/video/VID_" + System.currentTimeMillis() + ".mp4";
            if (!mux(videoInputPath, new File(getExternalFilesDir(null), "muteAudio.m4a").getPath(), outputPath)) {
                progressDialog.dismiss();
                Toast.makeText(VideoViewActivity.this, "unSupported video file.", Toast.LENGTH_SHORT).show();
                return;
            }

            // for video output
            videoSpeedOutPutPath = Environment.getExternalStorageDirectory() + "/VideoMotion/video/VID_" + System.currentTimeMillis() + ".mp4";
            // The progress percentage is then measured against the muxed file's duration instead
            // of the original's.
            durationInMs = VideoControl.getDuration(VideoViewActivity.this, Uri.parse(outputPath));
            // There is no branch for index 4 because that index stores "null" and never runs
            // FFmpeg.
            if (speedIndex == 0) {
                command = "-i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=16.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5,atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            } else if (speedIndex == 1) {
                command = "-i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=8.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            } else if (speedIndex == 2) {
                command = "-i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            } else if (speedIndex == 3) {
                command = "-i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            } else if (speedIndex == 5) {
                command = "-y -i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;

            } else if (speedIndex == 6) {
                command = "-y -i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            } else if (speedIndex == 7) {
                command = "-y -i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=0.125*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            } else if (speedIndex == 8) {
                command = "-y -i " + outputPath + " -strict experimental -filter_complex [0:v]setpts=0.0625*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0,atempo=2.0[a] -map [v] -map [a] -b:v 2097k -r 60 -vcodec mpeg4 "
                        + videoSpeedOutPutPath;
            }

            try {
                final String[] command = VideoViewActivity.this.command.split(" ");
                if (command.length != 0) {
                    // Playback pauses during rendering; the else branch resumes it if there is
                    // nothing to run.
                    mVideoView.pause();
                    progressDialog.show();
                    execFFmpegBinary(command);
                } else {
                    mVideoView.start();
                    Toast.makeText(VideoViewActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
                Toast.makeText(VideoViewActivity.this, "unSupported video file.", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public void onSuccess(String s) {
            // After a successful render, playback pauses, the input path goes to deleteTempFile,
            // and the rendered file opens in SaveActivity with request code 111 before this
            // activity finishes.
            Log.e(TAG, "Succes " + s);
            mVideoView.pause();
            deleteTempFile(videoInputPath);
            progressDialog.dismiss();
            Intent intent = new Intent(VideoViewActivity.this, SaveActivity.class);
            intent.putExtra("VideoPath", videoSpeedOutPutPath);
            VideoViewActivity.this.startActivityForResult(intent, 111);
            finish();
        }

        @Override
        public void onProgress(String message) {
            // Any message without "time=" only reaches the log.
            Log.e(TAG, "Progress command : ffmpeg " + message);


            // The 11 characters after the last "time=" (an HH:MM:SS.xx stamp) go to
            // VideoControl.progressDurationInMs and are divided by the expected output length.
            // With a 10,000 ms source at index 1, the expected length is 80,000; a parsed value of
            // 20,000 shows 25%.
            if (message.contains("time=")) {
                if (speedIndex == 0) {
                    outputDurationInMs = 16 * durationInMs;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 1) {
                    outputDurationInMs = 8 * durationInMs;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 2) {
                    outputDurationInMs = 4 * durationInMs;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 3) {
                    outputDurationInMs = 2 * durationInMs;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 5) {
                    // Speedups use long division, so a 10,001 ms source at index 5 expects 5000
                    // ms.
                    outputDurationInMs = durationInMs / 2;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 6) {
                    outputDurationInMs = durationInMs / 4;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 7) {
                    outputDurationInMs = durationInMs / 8;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                } else if (speedIndex == 8) {
                    outputDurationInMs = durationInMs / 16;
                    progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) ((double) VideoControl.progressDurationInMs(message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16)) / outputDurationInMs * 100) + "%             ");
                }

            }
        }

        @Override
        public void onStart() {
            // Logs the full argument array so a failed command can be matched to its arguments.
            Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(args));


        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(args));
        }
    }


    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Used only as the button of the unsupported-device dialog; it closes the whole
            // screen.
            finish();
        }
    }
    /**
     * Slider whose index, from 0 to 8, picks the speed. Its listener, set in onCreate, fills
     * command and speedIndex.
     */
    RangeSeekbar rangeSeekbar;
    /**
     * Toolbar buttons: cancel routes to onBackPressed, and save starts either the copy path or the
     * FFmpeg render.
     */
    private ImageView btn_cancel, btn_save;
}
