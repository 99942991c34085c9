/*
 * Lets the user pick a song from the device's MediaStore audio, preview it, and lay it over the
 * video passed in through the "VideoPath" extra using FFmpeg. Picking a row copies the song into
 * the app's audio folder on a background task, which then starts playback and a 100 ms loop that
 * drives the seek bar. Releasing the seek bar records the chosen start time in Preferences. Saving
 * runs two FFmpeg commands in turn through one handler: audioFlag 1 marks the trim pass, whose
 * success starts the mux pass, and the second success deletes temp files and opens SaveActivity
 * with the new video. Backing out also returns to SaveActivity, with the original video.
 */
package magician.app.slowmotionvideomaker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.utils.Preferences;
import magician.app.slowmotionvideomaker.utils.VideoControl;

public class MusicActivity extends BaseActivity {
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 5000;
    private static final String TAG = MusicActivity.class.getSimpleName();
    private int audTotal_HH,audTotal_MM,audTotal_SS;
    /**
     * The vid_ fields come from the Preferences keys "VidHH", "VidMM" and "VidSS", default 0. The
     * aud_ fields hold the song start offset stored by onStopTrackingTouch.
     */
    private int vid_HH,vid_MM,vid_SS,aud_HH,aud_MM,aud_SS;
    private String input_audio_path,output_audio_path,videoInputPath;
    private ProgressDialog mProgressDialog,progressDialog;
    /**
     * selectSongRange is 1 only after a seek bar release since the latest pick, and selects the
     * start time used by the trim. noselectSong becomes 1 on the first pick.
     */
    private int selectSongRange,noselectSong;
    private ListView audioList;
    FFmpeg ffmpeg;
    private Cursor audioCursor;
    /**
     * A shared scratch index used by the adapter and the click listener. Each use looks up its
     * column again before reading, so no value carries between calls.
     */
    private int audioColumnIndex;
    private Preferences pref;
    /**
     * copyAudioPath is the app-folder copy of the picked song, always named audio.mp3, so each
     * pick overwrites it. It feeds the preview player and the trim command. video_output_path is
     * set just before the mux pass.
     */
    private String copyAudioPath,video_output_path;
    private SeekBar seekBar;
    private TextView play_stop,song_name;
    private ImageView btn_play;
    private LinearLayout music_control_layout;
    /**
     * Reposts itself on mHandler every 100 ms to mirror the player position onto the seek bar. It
     * reads mp at each run, so it follows the player that onPostExecute swaps in.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            seekBar.setProgress(mp.getCurrentPosition());
            mHandler.postDelayed(this, 100);
        }
    };
    /**
     * Set to 1 when a save starts the trim pass. FFmpegCommandHandler.onSuccess reads it to choose
     * between starting the mux pass and finishing.
     */
    private int audioFlag =0;
    private String commandStr="";
    private MediaPlayer mp;
    private Handler mHandler = new Handler();
    private long durationInMs;

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("WrongConstant")
    private void audioListLoader() {
        System.gc();
        // The list view is looked up first, so onCreate can set its listener before access is
        // granted; it gets its adapter once the query can run.
        audioList = findViewById(R.id.audio_list);
        // On API 23+ without read access, the permission is requested and the method returns with
        // no adapter set. onRequestPermissionsResult calls it again after a grant. Below API 23
        // the query runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            // managedQuery ties the cursor to the activity lifecycle. No selection or sort is
            // given, so it returns every audio row in the provider's order. The adapter and the
            // item click listener both read this one cursor by position.
            audioCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.TRACK,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.YEAR,
                    }, null, null, null);
            // The adapter reads audioCursor on every call, so the cursor must be assigned before
            // this line.
            audioList.setAdapter(new AudioListAdapter(getApplicationContext()));
        }
    }

    @Override
    public void onBackPressed() {
        this.backActivity();
    }

    @SuppressLint("WrongConstant")
    private void backActivity() {
        // Stops the preview and hides its controls before leaving.
        if (mp != null) {
            mp.stop();
            this.music_control_layout.setVisibility(View.GONE);
        }
        // Only the copied song is deleted. The unchanged input video path is handed back to
        // SaveActivity.
        deleteTempFile(this.copyAudioPath);
        Intent save_intent = new Intent(this, SaveActivity.class);
        save_intent.putExtra("VideoPath", this.videoInputPath);
        startActivity(save_intent);
        finish();
    }

    /**
     * Shows a non-cancelable spinner, then hands the copy to CopyAudioTask. Playback starts only
     * once the copy is done.
     */
    private void copyAudioFile(String audioPath) {
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage("Please wait...");
        this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.mProgressDialog.setCancelable(false);
        // mutate() gives this drawable its own state, so the accent tint does not spread to other
        // progress bars that share the default drawable.
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        this.mProgressDialog.setIndeterminateDrawable(progressDrawable);
        this.mProgressDialog.show();
        // The progress dialog is dismissed in CopyAudioTask.onPostExecute.
        new CopyAudioTask(audioPath).execute("");
    }

    /**
     * Supplies one row per cursor row. getItem and getItemId both return the position, so callers
     * go back to the cursor by position.
     */
    public class AudioListAdapter extends BaseAdapter {
        private Context vContext;

        public AudioListAdapter(Context context) {
            this.vContext = context;
        }

        public int getCount() {
            return audioCursor.getCount();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            View layout = LayoutInflater.from(this.vContext).inflate(R.layout.audio_list_row, viewGroup, false);
            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.otf");
            TextView row_audio = layout.findViewById(R.id.audio_name);
            TextView row_album = layout.findViewById(R.id.row_album);
            ImageView row_album_art = layout.findViewById(R.id.audio_tumb);
            // The raw column names "_display_name", "album" and "album_id" must be among the
            // columns projected in audioListLoader, or getColumnIndexOrThrow throws.
            audioColumnIndex = audioCursor.getColumnIndexOrThrow("_display_name");
            audioCursor.moveToPosition(position);
            row_audio.setText(audioCursor.getString(audioColumnIndex));
            row_audio.setTypeface(myTypeface);
            audioColumnIndex = audioCursor.getColumnIndexOrThrow("album");
            audioCursor.moveToPosition(position);
            row_album.setText(audioCursor.getString(audioColumnIndex));
            audioColumnIndex = audioCursor.getColumnIndexOrThrow("album_id");
            audioCursor.moveToPosition(position);
            // Album art is addressed by appending the row's album id to the albumart content URI.
            // Glide shows ic_default_art while the image loads.
            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Glide.with(getApplicationContext()).load(ContentUris.withAppendedId(sArtworkUri, audioCursor.getInt(audioColumnIndex)))
                    .placeholder(R.drawable.ic_default_art)
                    .into(row_album_art);

            return layout;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.music_activity);
        this.mp = new MediaPlayer();
        this.pref = new Preferences(getApplicationContext());
        // Creates the VideoMotion folder and its video subfolder up front. The mux output is
        // written into that subfolder.
        String appFolder = makeAppFolder("VideoMotion");
        makeSubAppFolder(appFolder, "video");
        if (getIntent().getExtras()!=null)
        {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
            Log.e(TAG,"Incoming Video File:"+videoInputPath);
            durationInMs = VideoControl.getDuration(this, Uri.parse(videoInputPath));
        }
        TextView con_txt = findViewById(R.id.txt_selectmusicTitle);
        con_txt.setTypeface(setCustomFont());
        con_txt = findViewById(R.id.txt_selectmusicTitleBottom);
        con_txt.setTypeface(setCustomFont());
        this.btn_play = findViewById(R.id.play_music);
        this.song_name = findViewById(R.id.song_name);
        this.song_name.setSelected(true);
        this.song_name.setTypeface(setCustomFont());
        this.seekBar = findViewById(R.id.play_seekbar_music);
        this.play_stop = findViewById(R.id.play_stop);
        Resources res = getApplicationContext().getResources();
        // Tints the seek bar progress white. API 23+ uses the theme-aware overload, API 21-22 the
        // older one, and below 21 the bar stays untinted.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.seekBar.setProgressTintList(res.getColorStateList(R.color.white, getApplicationContext().getTheme()));
        } else if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.seekBar.setProgressTintList(res.getColorStateList(R.color.white));
        }
        this.music_control_layout = findViewById(R.id.music_control_layout);
        // audioListLoader assigns audioList, so it has to run before the listener is attached on
        // the next line.
        audioListLoader();
        this.audioList.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("WrongConstant")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any pick sets noselectSong, and nothing clears it again.
                noselectSong = 1;
                selectSongRange = 0;
                music_control_layout.setVisibility(View.VISIBLE);
                if (mp.isPlaying()) {
                    mp.stop();
                }
                // The row position is used directly as the cursor position. This matches because
                // the adapter maps each row to the cursor row at the same position.
                audioColumnIndex = audioCursor.getColumnIndexOrThrow("_data");
                audioCursor.moveToPosition(position);
                String audioPath = audioCursor.getString(audioColumnIndex);
                // The path is saved under "play_url" and read back into input_audio_path.
                pref.putString("play_url", audioPath);
                input_audio_path = pref.getString("play_url");
                copyAudioFile(audioPath);
            }
        });
        this.btn_play.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The text of play_stop doubles as the playback state. "isPlaying" leads to a
                // pause, and any other text, including the layout's initial text, starts playback.
                if (play_stop.getText().equals("isPlaying")) {
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    mp.start();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @SuppressLint("WrongConstant")
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                try {
                    if (mp.isPlaying() || mp != null) {
                        // The progress is the position in ms. Seeking happens only on user drags,
                        // so the periodic setProgress in UpdateSongTime does not feed back into
                        // seekTo.
                        if (fromUser) {
                            mp.seekTo(progress);
                        }
                    } else if (mp == null) {
                        Toast.makeText(getApplicationContext(), "Media is not running", Toast.LENGTH_SHORT).show();
                        sb.setProgress(0);
                    }
                } catch (Exception e) {
                    sb.setEnabled(false);
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
            }

            // Turns the released position in ms into clock fields. For example, 83500 ms gives
            // toHours 0, toMinutes 1 % 60 = 1 and toSeconds 83 % 60 = 23, which is "00:01:23".
            // Hours wrap at 24.
            public void onStopTrackingTouch(SeekBar sb) {
                int currentPosition = sb.getProgress();
                int hours = ((int) TimeUnit.MILLISECONDS.toHours(currentPosition)) % 24;
                int minutes = ((int) TimeUnit.MILLISECONDS.toMinutes(currentPosition)) % 60;
                int seconds = ((int) TimeUnit.MILLISECONDS.toSeconds(currentPosition)) % 60;
                pref.putInt("aud_HH", hours);
                pref.putInt("aud_MM", minutes);
                pref.putInt("aud_SS", seconds);
                // Marks that the user chose a start point, so the save click trims from
                // aud_HH:aud_MM:aud_SS instead of 00:00:01.
                selectSongRange = 1;
                String startingTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                pref.putString("startingTime", startingTime);
            }
        });
        // Both close buttons lead to the same exit as the back key.
        findViewById(R.id.close_btn_music).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                backActivity();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                backActivity();
            }
        });
        findViewById(R.id.save_btn_music).setOnClickListener(new OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                String audios = makeAppFolder("VideoMotion");
                String startTime = "";
                makeSubAppFolder(audios, "audio");
                // The dialog is shown before the song check, so the "Select song" path dismisses
                // it again.
                progressDialog.show();
                // The trimmed audio always goes to default.mp3 in the audio folder and is
                // overwritten by each save.
                output_audio_path = makeSubAppFolder(makeAppFolder("VideoMotion"), "audio") + "/default.mp3";
                vid_HH = pref.getInt("VidHH", 0);
                vid_MM = pref.getInt("VidMM", 0);
                vid_SS = pref.getInt("VidSS", 0);
                audTotal_HH = pref.getInt("audTotal_HH", 0);
                // The key "audTota_MM" matches the one written in CopyAudioTask.onPostExecute.
                // Changing one spelling means changing the other.
                audTotal_MM = pref.getInt("audTota_MM", 0);
                audTotal_SS = pref.getInt("audTotal_SS", 0);
                aud_HH = pref.getInt("aud_HH", 0);
                aud_MM = pref.getInt("aud_MM", 0);
                aud_SS = pref.getInt("aud_SS", 0);
                // Adds the start offset to the video length and carries overflow. For example,
                // 00:00:50 plus 00:00:20 gives 70 seconds, which becomes 1 minute and 10 seconds,
                // so "00:01:10". Division carries more than one unit if needed.
                int videoTotalHours = (aud_HH + vid_HH);
                int videoTotalMinutes = (aud_MM + vid_MM);
                int videoTotalSeconds = (aud_SS + vid_SS);
                if (videoTotalSeconds >= 60) {
                    videoTotalMinutes += videoTotalSeconds / 60;
                    videoTotalSeconds %= 60;
                }
                if (videoTotalMinutes >= 60) {
                    videoTotalHours += videoTotalMinutes / 60;
                    videoTotalMinutes %= 60;
                }
                String endTime = "";
                // noselectSong stays 0 until a row is tapped, which leads to the "Select song"
                // toast.
                if (noselectSong == 0) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Select song", Toast.LENGTH_SHORT).show();
                } else if (selectSongRange == 1) {
                    audioFlag = 1;
                    startTime = String.format("%02d:%02d:%02d", aud_HH, aud_MM, aud_SS);
                    endTime = String.format("%02d:%02d:%02d", videoTotalHours, videoTotalMinutes, videoTotalSeconds);
                    commandStr = "";
                    // The preview is paused and the button reset to play before FFmpeg starts.
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                    try {
                        // With -ss placed after the input, FFmpeg drops audio before startTime and
                        // stream-copies the rest into output_audio_path without re-encoding.
                        commandStr = "-i " + copyAudioPath + " -strict experimental -acodec copy -ss " + startTime + " " + output_audio_path;
                        // The command is split on single spaces, so each path must contain no
                        // spaces to stay one argument.
                        String[] command = commandStr.split(" ");
                        if (command.length != 0) {
                            execFFmpegBinary(command);
                        } else {
                          Toast.makeText(MusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No seek bar release since the latest pick, so the trim starts at a fixed
                    // 00:00:01.
                    audioFlag = 1;
                    startTime = String.format("%02d:%02d:%02d", 0, 0, 1);
                    endTime = String.format("%02d:%02d:%02d", videoTotalHours, videoTotalMinutes, videoTotalSeconds);
                    commandStr = "";
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                    try {
                        commandStr = "-i " + copyAudioPath + " -strict experimental -acodec copy -ss " + startTime + " " + output_audio_path;
                        String[] command = commandStr.split(" ");
                        if (command.length != 0) {
                            execFFmpegBinary(command);
                        } else {
                            Toast.makeText(MusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        // Created here, before any click can fire, because listeners run only after onCreate
        // returns.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...                   ");
        progressDialog.setCancelable(false);
        // A load failure shows the unsupported dialog either way: through the thrown exception or
        // through FFmpegLoadHandler.onFailure.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }

    @Override
    protected void onDestroy() {
        // The update loop is removed before the player is released, so UpdateSongTime never reads
        // a released player.
        mHandler.removeCallbacks(UpdateSongTime);
        mp.release();
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 5000 is handled. A grant reruns audioListLoader, which now runs the query.
        // A denial leaves the list without an adapter.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioListLoader();
                    return;
                } else {
                    Toast.makeText(this, "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Closes the activity when the unsupported-device dialog is confirmed.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    }

    class FFmpegLoadHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            MusicActivity.this.showUnsupportedExceptionDialog();
        }
    }

    /**
     * The handler keeps the argument array so onStart and onFinish can log it.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new FFmpegCommandHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // another command is still running; ignored
        }
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new FFmpegLoadHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog is non-cancelable, so OK, which finishes the activity, is its only way out.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(MusicActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new FinishOnClickListener())
                .create()
                .show();
    }

    /**
     * One handler class serves both the trim pass and the mux pass. audioFlag tells them apart in
     * onSuccess.
     */
    class FFmpegCommandHandler extends ExecuteBinaryResponseHandler {
        final String[] command;

        FFmpegCommandHandler(String[] cmd) {
            command = cmd;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onFailure(String s) {
            // On failure the dialog is dismissed and a toast is shown. audioFlag keeps whatever
            // value it had.
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(MusicActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
            // Stores a command string in commandStr but never executes it. The failure path ends
            // with the toast and the dismissed dialog.
            commandStr = "-i " + videoInputPath + " -i " + copyAudioPath
                    + "-map 0.0 -map 1.0 -acodec copy -qscale 4 -vcodec mpeg4 " + video_output_path;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "Succes " + s);
            // The dialog is dismissed on every success, the trim pass included.
            progressDialog.dismiss();
            // first pass trims the audio, second pass muxes it into the video
            if (audioFlag == 1) {
                // Reset before the mux starts, so the mux pass's success takes the else branch.
                audioFlag = 0;
                durationInMs = VideoControl.getDuration(MusicActivity.this, Uri.parse(videoInputPath));
                // The output name carries the current time in ms, giving each save its own file.
                video_output_path =makeSubAppFolder(makeAppFolder("VideoMotion"), "video") + "/Vid_" + System.currentTimeMillis() + ".mp4";
                // Maps the first input's video stream and the trimmed file's audio stream.
                // -shortest ends the output at the shorter of the two.
                commandStr = "-i " + videoInputPath + " -i " + output_audio_path + " -strict experimental -vcodec mpeg4 -b 2097152 -c copy -map 0:v:0 -map 1:a:0 -shortest "+video_output_path;
                String[] muxCommand = commandStr.split(" ");
                if (muxCommand.length != 0) {
                    execFFmpegBinary(muxCommand);
                } else {
                    Toast.makeText(MusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                }
            } else {
                // Removes the trimmed audio, the copied song and the input video. Only the new
                // output remains, and it is passed to SaveActivity.
                deleteTempFile(output_audio_path);
                deleteTempFile(copyAudioPath);
                deleteTempFile(videoInputPath);
                Intent savePage = new Intent(MusicActivity.this, SaveActivity.class);
                savePage.putExtra("VideoPath", video_output_path);
                startActivity(savePage);
                finish();
            }
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            // Once FFmpeg reports "time=" lines, the dialog text switches to the apply_loader
            // string.
            if (s.contains("time=")) {
                progressDialog.setMessage(MusicActivity.this.getResources().getString(R.string.apply_loader));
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
     * Copies the picked song off the main thread. onPostExecute then reads its length, stores it
     * in Preferences and starts the preview.
     */
    private class CopyAudioTask extends AsyncTask<String, Void, Boolean> {
        String audioPath;
        int hours, minutes, seconds;

        public CopyAudioTask(String audioPath) {
            this.audioPath = audioPath;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String audios = makeAppFolder("VideoMotion");
                // Assigned on the background thread. onPostExecute reads it afterwards, and
                // AsyncTask orders those two steps.
                copyAudioPath = makeSubAppFolder(audios, "audio") + "/audio.mp3";
                FileInputStream fis = new FileInputStream(this.audioPath);
                File file = new File(makeSubAppFolder(audios, "audio") + "/audio.mp3");
                if (!file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(copyAudioPath);
                // Copies in 1 KB chunks until read returns no more bytes, then closes both streams
                // and reports true.
                byte[] buf = new byte[1024];
                while (true) {
                    int len = fis.read(buf);
                    if (len > 0) {
                        fos.write(buf, 0, len);
                    } else {
                        fis.close();
                        fos.close();
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses the spinner shown by copyAudioFile.
            mProgressDialog.dismiss();
            super.onPostExecute(result);
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(copyAudioPath);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.release();
                // The metadata duration is in ms. For example, 215000 ms gives 0 hours, 3 minutes
                // and 35 seconds, so "00:03:35" is stored as both the total duration and the
                // ending time.
                long duration = Long.parseLong(durationStr);
                hours = ((int) TimeUnit.MILLISECONDS.toHours(duration)) % 24;
                minutes = ((int) TimeUnit.MILLISECONDS.toMinutes(duration)) % 60;
                seconds = ((int) TimeUnit.MILLISECONDS.toSeconds(duration)) % 60;
                String total_time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                pref.putString("audio_total_duration", total_time);
                pref.putInt("audTotal_HH", hours);
                pref.putInt("audTota_MM", minutes);
                pref.putInt("audTotal_SS", seconds);
                // A new player replaces mp; the previous one is released first.
                mp.release();
                mp = new MediaPlayer();
                mp.setDataSource(copyAudioPath);
                // prepare() runs synchronously on the main thread before start().
                mp.prepare();
                mp.start();
                play_stop.setText("isPlaying");
                btn_play.setImageResource(R.drawable.ic_btn_pause);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The seek bar max is the player duration in ms, so seek bar progress, seekTo and
            // getCurrentPosition all use the same unit.
            seekBar.setMax(mp.getDuration());
            String end_time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            pref.putString("endingTime", end_time);
            seekBar.setProgress(mp.getCurrentPosition());
            // Each selection restarts the one UpdateSongTime loop; onDestroy removes it.
            mHandler.removeCallbacks(UpdateSongTime);
            mHandler.postDelayed(UpdateSongTime, 100);
            // Restarts playback on completion, so the preview loops until it is paused or stopped.
            mp.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
    }
}
