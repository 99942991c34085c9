/*
 * Plays an edited video in a looping player sized to its container and lets the user save a copy,
 * share it, or send the same path on to the music, filter, reverse or text screens. The path comes
 * from the "VideoPath" extra. saveFile copies the file on a background task to a new name in the
 * app's video folder and adds a MediaStore row; oneTimeSave allows one successful save per screen,
 * and a failed save clears it. Back deletes the input file and returns RESULT_OK; home returns
 * RESULT_OK and shows an interstitial ad, which each onResume loads anew. A static field points to
 * the current instance until it is destroyed.
 */
package magician.app.slowmotionvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import magician.app.slowmotionvideomaker.AdIds;
import magician.app.slowmotionvideomaker.R;

public class SaveActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance.
     */
    public static SaveActivity saveActivity;
    private String videoInputPath;
    public static int rateAppFlag;
    private static final String TAG = "SaveActivity";
    private VideoView videoView;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mLinearVideo;
    private File outputFolder;
    private ImageView video_filter, video_music, video_reverse, video_text;
    private ImageView btn_share, btn_save, btn_back, btn_home;
    private Typeface tf;
    private TextView toolbarTitle;
    private InterstitialAd interstitialAd;

    /**
     * 0 means not yet saved; 1 means a save is running or has succeeded.
     */
    private int oneTimeSave = 0;

    private void saveFile(View view) {
        mProgressDialog = new ProgressDialog(SaveActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.apply_loader));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // mutate gives this dialog its own drawable copy, so the tint doesn't spread to other
        // progress bars that share the same drawable.
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.circle_progress_color), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(progressDrawable);
        mProgressDialog.show();
        makeSubAppFolder(makeAppFolder("VideoMotion"), "video");
        // The flag is set before the copy finishes, so repeat taps during a save are refused; a
        // failed copy clears it again for a retry.
        if (oneTimeSave == 0) {
            oneTimeSave = 1;
            saveVideoFile(videoInputPath, view);
        } else {
            mProgressDialog.dismiss();
            Snackbar.make(view, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, so the screen starts full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_activity);

        makeSubAppFolder(makeAppFolder("VideoMotion"), "video");

        saveActivity = this;

        // Without extras, videoInputPath stays null and every action below works on that null
        // path.
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }
        btn_back = findViewById(R.id.btn_back_save);
        btn_home = findViewById(R.id.btn_home);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        toolbarTitle.setTypeface(tf);
        btn_save = findViewById(R.id.save);
        btn_share = findViewById(R.id.share);
        videoView = findViewById(R.id.save_videoview);
        mLinearVideo = findViewById(R.id.layout_surface_view);
        // Called before the other buttons are looked up; it only needs videoView and mLinearVideo,
        // both found above.
        playFile();

        video_filter = findViewById(R.id.video_filter);
        video_reverse = findViewById(R.id.video_reverse);
        video_music = findViewById(R.id.video_music);
        video_text = findViewById(R.id.video_text);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFile(v);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The file is scanned first so the share intent can carry the content Uri that
                    // the scan reports back.
                    MediaScannerConnection.scanFile(SaveActivity.this.getApplicationContext(), new String[]{videoInputPath},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @SuppressLint("WrongConstant")
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent videoShare = new Intent(Intent.ACTION_SEND);
                                    videoShare.setType("video/*");
                                    videoShare.putExtra(Intent.EXTRA_STREAM, uri);
                                    videoShare.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    SaveActivity.this.startActivity(Intent.createChooser(videoShare, "Share Video"));
                                }
                            });
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK; the ad is then
                // shown over whatever screen comes next.
                setResult(RESULT_OK);
                finish();
                showFBInterstitial();
            }
        });

        video_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each editing screen receives the same path, and this screen finishes, so backing
                // out of the editor doesn't return here.
                Intent Nextact = new Intent(SaveActivity.this, MusicActivity.class);
                Nextact.putExtra("VideoPath", videoInputPath);
                startActivity(Nextact);
                finish();
            }
        });

        video_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Nextact = new Intent(SaveActivity.this, FilterActivity.class);
                Nextact.putExtra("VideoPath", videoInputPath);
                startActivity(Nextact);
                finish();
            }
        });


        video_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Nextact = new Intent(SaveActivity.this, VideoReverseActivity.class);
                Nextact.putExtra("VideoPath", videoInputPath);
                startActivity(Nextact);
                finish();
            }
        });

        video_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Nextact = new Intent(SaveActivity.this, AddTextToVideo.class);
                Nextact.putExtra("VideoPath", videoInputPath);
                Nextact.putExtra("defaulttext", "Double Tap To Edit");
                startActivity(Nextact);
                finish();
            }
        });


    }

    /**
     * Copies the video to a new file named from the current time in milliseconds, then adds a
     * MediaStore row for it. A failure shows "Failed to save Video" in place of "File Saved".
     */
    private class SaveVideoTask extends AsyncTask<String, Void, Boolean> {
        String inputPath;
        String outputPath;
        View view;

        public SaveVideoTask(String path, View v) {
            inputPath = path;
            view = v;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                FileInputStream fm = new FileInputStream(inputPath);
                String folder = makeSubAppFolder(makeAppFolder("VideoMotion"), "video");
                // The name is "Vid_" followed by the current time in milliseconds, so each save
                // writes a new file instead of overwriting an earlier one.
                outputPath = folder + "/" + "Vid_" + new Date().getTime() + ".mp4";
                FileOutputStream out = new FileOutputStream(outputPath);
                byte[] buf = new byte[1024];
                int len;
                while ((len = fm.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                fm.close();
                out.close();

                ContentValues values = new ContentValues();
                // These Images column names are the shared MediaColumns keys, so the row goes into
                // the video table with a video MIME type and the file path.
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.DATA, outputPath);
                SaveActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                // Clearing the flag lets the next tap on save try again; a success leaves it at 1,
                // so later taps get "File Already Saved".
                oneTimeSave = 0;
                Snackbar.make(view, "Failed to save Video", Snackbar.LENGTH_LONG).show();
                return;
            }
            Snackbar.make(view, "File Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    private void saveVideoFile(String inputPath, View v) {
        new SaveVideoTask(inputPath, v).execute("");
    }

    @SuppressLint("WrongConstant")
    public void playFile() {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoInputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Fits the video inside the container while keeping its aspect ratio. A 1920x1080
                // video (1.78) in a 1080x1920 container (0.5625) is wider, so it becomes 1080 x
                // 607; a 720x1280 video (0.5625) in a 1080x1000 container (1.08) becomes 562 x
                // 1000.
                float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();
                int screenWidth = mLinearVideo.getWidth();
                int screenHeight = mLinearVideo.getHeight();
                float screenProportion = (float) screenWidth / screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                mp.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes playback loop until onPause or onDestroy.
                mp.start();
            }
        });
    }


    //fb_ads
    public void loadFBInterstitial() {

        // A new ad object is built on every onResume, replacing the previous one; its listener
        // only logs.
        interstitialAd = new InterstitialAd(SaveActivity.this, AdIds.fbinterstitial);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Tag FB", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Tag FB", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Tag FB", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Tag FB", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Tag FB", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Tag FB", "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();
    }

    public void showFBInterstitial() {
        // Shows the ad only once loading has finished; otherwise the home tap just closes the
        // screen.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("Tag FB", "Interstitial ad is not loaded or not ready to be displayed!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the playback that onPause paused.
        videoView.start();
        loadFBInterstitial();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so only a reference to
        // this instance is cleared.
        if (saveActivity == this) {
            saveActivity = null;
        }
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Deletes the input file, the video being shown, before returning RESULT_OK, so the caller
        // also closes, just as with the home button.
        deleteTempFile(videoInputPath);
        setResult(RESULT_OK);
        finish();
    }
}
