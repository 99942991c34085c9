/*
 * Lets the user place an editable text sticker over a looping preview of a video, then burns that
 * text into a new video file with FFmpeg. onCreate reads the incoming path and default text, reads
 * the video's frame size, fits the preview into its container, and adds the first text sticker
 * once the player is prepared. Double-tapping a sticker opens a dialog that edits the text, case
 * and alignment and shows font and color lists; confirming replaces every sticker with one built
 * from the shared static fields. Saving renders the sticker view to a PNG scaled to the video
 * width and runs an FFmpeg overlay whose handler reports percent progress and opens SaveActivity
 * with the result.
 */
package magician.app.slowmotionvideomaker.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.adapter.ColorAdapter;
import magician.app.slowmotionvideomaker.adapter.FontListAdapter;
import magician.app.slowmotionvideomaker.model.ColorModel;
import magician.app.slowmotionvideomaker.utils.FileUtil;
import magician.app.slowmotionvideomaker.utils.VideoControl;

public class AddTextToVideo extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddTextToVideo";
    /**
     * Reassigned to the current dialog's font list each time the text dialog opens.
     */
    public static RecyclerView mRecyclerView;
    RecyclerView.Adapter fontAdapter;
    RecyclerView.LayoutManager fontLayoutManager;
    public static ImageView btn_back, btn_save;
    private TextView titleBar;
    /**
     * 0 means the next tap on the case button upper-cases the text, and 1 means it lower-cases it;
     * it starts at 0 and survives dialog reopenings.
     */
    private int capitalFlag;
    private ProgressDialog progressDialog;
    FFmpeg ffmpeg;
    private LinearLayout color_effect_layout, text_effect_layout;
    public static ArrayList<ColorModel> colorList;
    private GridView gridView;
    private ColorAdapter adapter;
    private BitmapStickerIcon zoomIcon;
    private BitmapStickerIcon flipIcon;
    private StickerView stickerView;
    private TextSticker sticker;
    String output_path;
    RelativeLayout relativeLayout;
    LinearLayout demoLinearLayout;
    VideoView videoView;
    private String videoPath;
    /**
     * Holds the full FFmpeg command line; it is rebuilt on every save.
     */
    private String command = "null";
    /**
     * Raw rotation metadata string, compared as text against "90" and "270" when choosing the
     * frame orientation.
     */
    String rotation;
    ArrayList<Integer> font;
    ArrayList<String> fontName;
    public static EditText etName;
    /**
     * Seeded from the "defaulttext" extra in onCreate and replaced by the dialog's text each time
     * Add is pressed.
     */
    public static String defaultText;
    /**
     * Set in onCreate to the result of setCustomFont, then read by the dialog's edit box and by
     * addTextSticker.
     */
    public static Typeface defaultFont;
    /**
     * Starts centered; the three alignment buttons change it, and addTextSticker applies it to
     * each new sticker.
     */
    private Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Reset to white in onCreate because static fields keep the previous session's value; passed
     * into addTextSticker.
     */
    public static int textcolor;
    /**
     * Denominator of the save progress percentage shown while FFmpeg runs.
     */
    private long durationInMs;

    /**
     * Size in pixels of the fitted preview, set each time the player is prepared.
     */
    public static float layoutheight, layoutwidth;
    /**
     * Video frame size after the rotation swap; these stay 0 on a first launch whose metadata read
     * fails, and decodeFile then returns null so no save happens.
     */
    public static float videoheight, videowidth;
    public static String font_Name_check;

    /**
     * Builds and shows a dialog that cannot be dismissed by back or outside taps; only the Add and
     * Cancel buttons close it.
     */
    @SuppressLint("WrongConstant")
    private void addTextDialog() {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.input_text_dialog);
        mDialog.setCancelable(false);

        text_effect_layout = mDialog.findViewById(R.id.text_effect_layout);
        text_effect_layout.setVisibility(View.VISIBLE);
        color_effect_layout = mDialog.findViewById(R.id.color_effect_layout);

        TextView titleTxt = mDialog.findViewById(R.id.txt_toolbar_title_dialog);
        titleTxt.setText("Input Text");
        titleTxt.setTypeface(setCustomFont());

        // The edit box is prefilled with the current text in the current font, with the caret
        // placed at the end.
        etName = mDialog.findViewById(R.id.et_save);
        etName.setTypeface(defaultFont);
        etName.setText(defaultText);
        etName.setSelection(etName.getText().length());
        etName.requestFocus();

        // The keyboard is forced open, so both closing buttons hide it explicitly before
        // dismissing.
        final InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        //adding font start
        font = new ArrayList<>();

        // The font list gets a new empty list for each dialog, handed to the adapter with the font
        // names loaded in onCreate.
        mRecyclerView = mDialog.findViewById(R.id.font_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(fontLayoutManager);

        fontAdapter = new FontListAdapter(this, fontName, font);
        mRecyclerView.setAdapter(fontAdapter);
        //adding font end

        //adding color start
        int colorNumbers[] = getResources().getIntArray(R.array.colorNumberList);
        // One unselected ColorModel is made for each value in the colorNumberList resource array;
        // the static colorList is rebuilt on every dialog opening.
        colorList = new ArrayList<>();
        for (int i : colorNumbers) {
            ColorModel color = new ColorModel();
            color.setColor(i);
            color.setSelected(false);
            colorList.add(color);
        }

        gridView = mDialog.findViewById(R.id.grid_view_color);
        // Because the adapter is cleared first, each opening creates and attaches a fresh
        // ColorAdapter and sizes the grid for the current orientation.
        adapter = null;
        if (adapter == null) {
            adapter = new ColorAdapter(this, colorList);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            orientationBasedUI(getResources().getConfiguration().orientation);
        } else {
            adapter.notifyDataSetChanged();
        }
        //adding color end

        Button btn_add = mDialog.findViewById(R.id.btn_add_text_dialog);
        btn_add.setTypeface(setCustomFont());
        // Whitespace-only input is rejected, but the stored text keeps its spaces: "  hi " passes
        // the check and is saved as "  hi ".
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etName.getText().toString().trim().length() >= 1) {
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                    defaultText = etName.getText().toString();
                    mDialog.dismiss();
                    // Every existing sticker is removed before the new one is added, so after Add
                    // the view holds just the newly built sticker.
                    stickerView.removeAllStickers();
                    addTextSticker(textcolor);
                } else {
                    Toast.makeText(AddTextToVideo.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel_text_dialog);
        btn_cancel.setTypeface(setCustomFont());
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                mDialog.dismiss();
            }
        });

        ImageView btn_cap = mDialog.findViewById(R.id.btn_cap);
        btn_cap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the whole text each time, so "Hello" becomes "HELLO" and then "hello";
                // the original mixed case is not restored.
                if (capitalFlag == 0) {
                    capitalFlag = 1;
                    etName.setText(etName.getText().toString().toUpperCase());
                } else {
                    capitalFlag = 0;
                    etName.setText(etName.getText().toString().toLowerCase());
                }
            }
        });

        ImageView btn_left = mDialog.findViewById(R.id.btn_left_text);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the sticker, ALIGN_OPPOSITE matches the right gravity set on the edit box for
                // left-to-right text.
                etName.setGravity(Gravity.RIGHT); //For Right Align
                defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
            }
        });

        ImageView btn_center = mDialog.findViewById(R.id.btn_center_text);
        btn_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setGravity(Gravity.CENTER); //For center Align
                defaultAlignment = Layout.Alignment.ALIGN_CENTER;
            }
        });

        ImageView btn_right = mDialog.findViewById(R.id.btn_right_text);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the sticker, ALIGN_NORMAL matches the left gravity set on the edit box for
                // left-to-right text.
                etName.setGravity(Gravity.LEFT); //For left Align
                defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
            }
        });

        ImageView btn_color = mDialog.findViewById(R.id.btn_color);
        btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the text tools for the color grid inside the same dialog; the dialog stays
                // open.
                text_effect_layout.setVisibility(View.GONE);
                color_effect_layout.setVisibility(View.VISIBLE);
            }
        });

        Button btn_setColor = mDialog.findViewById(R.id.btn_set_color);
        btn_setColor.setTypeface(setCustomFont());
        btn_setColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the color grid to the text tools without closing the dialog.
                color_effect_layout.setVisibility(View.GONE);
                text_effect_layout.setVisibility(View.VISIBLE);
            }
        });

        mDialog.show();
    }

    /**
     * Builds a new sticker from the shared static text, alignment and font plus the given color.
     * An exception is only logged, which leaves the view without the new sticker.
     */
    public void addTextSticker(int textcolor) {
        try {
            TextSticker ts = new TextSticker(this);
            ts.setText(defaultText);
            ts.setTextColor(textcolor);
            ts.setTextAlign(defaultAlignment);
            ts.setTypeface(defaultFont);
            ts.resizeText();
            stickerView.addSticker(ts);
        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    // return to SaveActivity with the original video
    private void backActivity() {

        // Hands back the unchanged input path, so the text edits are discarded.
        Intent mainIntent = new Intent(this, SaveActivity.class);
        mainIntent.putExtra("VideoPath", videoPath);
        startActivity(mainIntent);
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Save builds and runs the overlay command; back returns with the original video.
        switch (v.getId()) {
            case R.id.btn_save:
                // FILEPATH is the final overlay PNG in the "Sticker" folder, named by the current
                // time in milliseconds; it is a separate file from temp.
                File folder = new File(makeAppDataFolder("Sticker"));
                final String FILEPATH = folder.getPath() + "/" + System.currentTimeMillis() + ".png";
                // stickerView.save writes the view's rendering into temp, which is then decoded,
                // scaled to the video width and written out again to FILEPATH.
                File temp = FileUtil.getNewFile(this, "Sticker");
                if (temp != null) {
                    stickerView.save(temp);
                    Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                    // Scales to the real video width so the overlay at 0:0 lines up with the
                    // frame; if the video size could not be read, videowidth stays 0 and no
                    // bitmap comes back.
                    Bitmap bitmap = decodeFile(temp.getPath(), videowidth);
                    // Breaking here skips FFmpeg entirely when the image could not be decoded or
                    // the video width is unknown.
                    if (bitmap == null) {
                        Toast.makeText(this, "Failed to save Video", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // An IOException here is only logged; the command below still runs with
                    // FILEPATH.
                    try {
                        FileOutputStream out = new FileOutputStream(FILEPATH);
                        // PNG is lossless and keeps the alpha channel, so areas of the view
                        // without stickers stay transparent and the video shows through after the
                        // overlay.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                }

                // Output goes to the VideoMotion/video folder as video_<millis>.mp4.
                output_path = makeSubAppFolder(makeAppFolder("VideoMotion"), "video") + "/video_" + System.currentTimeMillis() + ".mp4";

                // overlay the rendered sticker image on top of the video
                command = "-i " + videoPath + " -i " + FILEPATH + " -filter_complex overlay=0:0 " + output_path;

                // Splitting on single spaces turns each token into one FFmpeg argument, so both
                // paths must be free of spaces to stay whole. overlay=0:0 puts the PNG's top-left
                // corner at the frame's top-left corner.
                String[] complexCommand = command.split(" ");
                if (complexCommand.length == 0) {
                    Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog shown here is dismissed by the command handler's onFailure or
                    // onSuccess.
                    progressDialog.show();
                    execFFmpegBinary(complexCommand);
                }
                break;
            case R.id.btnback_text:
                backActivity();
                break;
        }
    }

    /**
     * Keeps aspect ratio: a 1080x1920 capture scaled to width 720 gives height 720*1920/1080 =
     * 1280. Returns null when the file cannot be decoded or the width is unknown (0).
     */
    private Bitmap decodeFile(String filePath, float newwidth) {
        Bitmap b = BitmapFactory.decodeFile(filePath);

        if (b == null || newwidth < 1) {
            return null;
        }

        int newheight = (int) (newwidth * b.getHeight() / b.getWidth());
        // Passing true asks for filtered scaling, which smooths the text edges when the capture is
        // enlarged or shrunk.
        Bitmap out = Bitmap.createScaledBitmap(b, (int) newwidth, newheight, true);

        return out;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-fits the color grid's columns and cell width to the new orientation.
        orientationBasedUI(newConfig.orientation);
    }

    private void orientationBasedUI(int orientation) {
        WindowManager window = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);

        if (adapter != null) {
            // The width is one eighth of the screen in portrait and one fifteenth in landscape, to
            // match the 8 or 15 columns set below: a 1080 px portrait width gives 135 px cells,
            // and a 1920 px landscape width gives 128 px cells.
            int width = metrics.widthPixels / 8;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = metrics.widthPixels / 8;
            } else {
                width = metrics.widthPixels / 15;
            }

            adapter.setLayoutParams(width);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 8 : 15);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set on the window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text_to_video);

        // Static color and font are reset on each launch because static fields otherwise keep the
        // previous session's values.
        textcolor = Color.WHITE;
        defaultFont = setCustomFont();

        makeSubAppFolder(makeAppFolder("VideoMotion"), "video");

        // A fresh copy of the font names, reused by every dialog opening for the font list.
        fontName = new ArrayList<>(getAllFont("inputfont"));

        Intent intent = getIntent();
        // Every later step reads videoPath, so callers must supply the VideoPath extra.
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            defaultText = intent.getStringExtra("defaulttext");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }

        // The total duration is read once here and used later only to turn FFmpeg's time= progress
        // into a percentage.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));

        titleBar = findViewById(R.id.txt_TitleBar);
        titleBar.setTypeface(setCustomFont());

        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);
        stickerView = findViewById(R.id.sticker_view);

        videoView.setVideoPath(videoPath);

        // Any failure here is caught and only logged. That includes an unreadable source, or a
        // missing key that makes parseFloat fail on null. In that case the static sizes keep their
        // earlier values, which are 0 on a first launch.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoPath);
            String videoHeight = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoWidth = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Video", "Resolution:  Width: " + videoWidth + " Height: " + videoHeight + " :Rotation: " + rotation);
            // A 90 or 270 degree rotation tag means the stored frame is sideways, so width and
            // height are swapped to match the displayed frame that FFmpeg overlays on.
            boolean sideways = "90".equals(rotation) || "270".equals(rotation);
            videoheight = Float.parseFloat(sideways ? videoWidth : videoHeight);
            videowidth = Float.parseFloat(sideways ? videoHeight : videoWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Fits the preview inside the container without distortion. A 1920x1080 video
                // (ratio 1.78) in a 1080x1500 container (ratio 0.72) gets width 1080 and height
                // 1080/1.78 = 607. A 720x1280 video (ratio 0.5625) in the same container gets
                // height 1500 and width 0.5625*1500 = 843.
                float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                float screenRatio = (float) demoLinearLayout.getWidth() / demoLinearLayout.getHeight();
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

                if (videoRatio > screenRatio) {
                    layoutParams.width = demoLinearLayout.getWidth();
                    layoutParams.height = (int) (demoLinearLayout.getWidth() / videoRatio);
                } else {
                    layoutParams.width = (int) (videoRatio * demoLinearLayout.getHeight());
                    layoutParams.height = demoLinearLayout.getHeight();
                }

                Log.e("Aspect Video", "Resolution: W: " + layoutParams.width + " H: " + layoutParams.height);
                layoutheight = layoutParams.height;
                layoutwidth = layoutParams.width;

                videoView.setLayoutParams(layoutParams);

                // A transparent background lets the video show through. Unlocking the view lets
                // the user move and edit its stickers.
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);

                sticker = new TextSticker(AddTextToVideo.this);
                sticker.setText(defaultText);
                sticker.setTextColor(Color.WHITE);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                // Of the sticker callbacks, only the double-tap does more than log: it reopens the
                // text dialog.
                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerClicked");

                    }

                    @Override
                    public void onStickerDeleted(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDeleted");

                    }

                    @Override
                    public void onStickerDragFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDragFinished");

                    }

                    @Override
                    public void onStickerZoomFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerZoomFinished");

                    }

                    @Override
                    public void onStickerFlipped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerFlipped");

                    }

                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                        // The dialog is posted to the UI thread, where it must be built and shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTextDialog();
                            }
                        });
                    }
                });

                // The video prepares again after the screen comes back, and the sticker on it
                // stays; only the first preparation adds one.
                if (stickerView.getStickers().isEmpty()) {
                    addTextSticker(textcolor);
                }
            }
        });

        // VideoView begins playback as soon as preparation completes, so start can be called here
        // before onPrepared runs.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the preview loop for as long as the screen is
                // open.
                mediaPlayer.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called.
                return true;
            }
        });

        // The progress dialog must exist before any save, because onClick shows it and the command
        // handler updates and dismisses it.
        initUI();
        ffmpeg = FFmpeg.getInstance(this);
        // If the device is unsupported or the binary fails to load, the user sees a dialog whose
        // only button finishes this screen.
        loadFFMpegBinary();

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
    }

    private void initUI() {
        // Cannot be cancelled, so it stays up until the FFmpeg handler dismisses it.
        progressDialog = new ProgressDialog(AddTextToVideo.this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(this);
        // mutate gives this drawable its own state, so the accent tint does not spread to other
        // progress bars that share the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new FFmpegLoadHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Only failure is handled; a successful load needs no action.
     */
    class FFmpegLoadHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    private void execFFmpegBinary(final String[] command) {
        try {
            // The FFmpeg library runs one command at a time; a request made while another is
            // running is dropped here.
            ffmpeg.execute(command, new FFmpegCommandHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Keeps the argument array so that start and finish can log the exact command.
     */
    class FFmpegCommandHandler extends ExecuteBinaryResponseHandler {
        final String[] commandArgs;

        FFmpegCommandHandler(final String[] command) {
            this.commandArgs = command;
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + Arrays.toString(this.commandArgs));
        }

        @Override
        public void onProgress(String message) {
            Log.e(TAG, "Progress command : ffmpeg " + message);
            if (message.contains("time=")) {
                // Takes the 11 characters after the last "time=" and assumes at least that many
                // follow. For "time=00:00:05.20 bitrate=" this yields "00:00:05.20". If that
                // converts to 5200 ms and durationInMs is 10000, the message shows 52%.
                String time = message.substring(message.lastIndexOf("time=") + 5, message.lastIndexOf("time=") + 16);
                progressDialog.setMessage("Please wait. " + (int) ((double) VideoControl.progressDurationInMs(time) / durationInMs * 100.0) + "%             ");
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onFailure(String message) {
            Log.e(TAG, "Failure command : ffmpeg " + message);
            // The dialog is dismissed before the toast so that the user can act again after a
            // failed save.
            progressDialog.dismiss();
            Toast.makeText(AddTextToVideo.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.ECLAIR)
        public void onSuccess(String message) {
            Log.e(TAG, "Succes " + message);

            // Cleanup runs first, then SaveActivity receives output_path rather than videoPath, so
            // the next screen shows the video with the text burned in.
            deleteTemp();
            deleteTempFile(videoPath);
            progressDialog.dismiss();
            Intent mainIntent = new Intent(AddTextToVideo.this, SaveActivity.class);
            mainIntent.putExtra("VideoPath", output_path);
            startActivity(mainIntent);
            finish();
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + Arrays.toString(this.commandArgs));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            // Releases the player when the screen is destroyed.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null) {
            // Pausing here and restarting in onResume ties playback to whether the screen is
            // visible.
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoView != null) {
            // Resumes the looping preview when the screen returns to the foreground.
            videoView.start();
        }
    }

    /**
     * Closes this screen, since no text can be burned in without a working FFmpeg binary.
     */
    class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    }

    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, so its single button, which finishes the screen, is the
        // only way out.
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new FinishOnClickListener())
                .create()
                .show();
    }
}
