/*
 * Lists the device's videos from MediaStore in a grid and, when one is tapped, copies it to a
 * fixed preview file in the app folder and opens the playback screen on that copy. onStart builds
 * the Handler through which all grid and progress updates pass, registers a ContentObserver that
 * reloads on changes to the external video table, and runs the permission check; permissionGranted
 * posts 1001, which starts the loader thread. The loader queries MediaStore in the background and
 * answers with 2001, 2002 or 2005. onStop joins the loader, unregisters the observer and drops the
 * handler, so later sendMessage calls do nothing. A RESULT_OK from the playback screen finishes
 * this screen with RESULT_OK.
 */
package magician.app.slowmotionvideomaker.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.VideoViewActivity;
import magician.app.slowmotionvideomaker.adapter.GenericAdapter;
import magician.app.slowmotionvideomaker.adapter.VideoAdapter;
import magician.app.slowmotionvideomaker.model.VideoModel;

public class MyVideoActivity extends PermissionActivity {
    /**
     * Static; refilled in place on the UI thread (clear then addAll) so an adapter built on it
     * sees new rows, and nulled in onDestroy.
     */
    public static ArrayList<VideoModel> videos;
    private VideoAdapter adapter;
    private GridView gridView;
    private ProgressBar progressBar;
    private TextView errorDisplay;
    /**
     * Recreated in each onStart and nulled in onStop; both sendMessage and the loader check for
     * null before posting.
     */
    private Handler handler;  // thread communication
    private ContentObserver observer;
    /**
     * At most one loader runs at a time, because startThread joins the previous one before
     * starting another.
     */
    private Thread thread;
    private TextView countTitleBar;

    private String TAG = "MyVideoActivity";
    ProgressDialog dialog;
    SharedPreferences pref;
    String extraPeram;
    File dirFolder;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, so the layout is inflated full
        // screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.myvideo_activity);
        setView(findViewById(R.id.myvideo_layout));

        dirFolder = Environment.getExternalStorageDirectory();
        ImageView close_btn_images = findViewById(R.id.close_btn_images);
        close_btn_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        countTitleBar = findViewById(R.id.myimagetTitleBar);
        countTitleBar.setTypeface(setCustomFont());
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.apply_loader));
        dialog.setCancelable(false);

        errorDisplay = findViewById(R.id.text_view_error);
        errorDisplay.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progress_bar_image_select);
        gridView = findViewById(R.id.grid_view_image_select);

        // position indexes the static videos list, which is the same list the adapter shows,
        // because message 2002 refills it in place rather than replacing it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Same folder call the copy task makes to get its destination, made here before
                // the dialog opens.
                makeSubAppFolder(makeAppFolder("VideoMotion"), "video");

                // The dialog can't be cancelled by the user; onPostExecute dismisses it, as do
                // onPause and onResume.
                dialog.show();
                copyVideoFile_background(videos.get(position).path);
            }
        });
    }

    /**
     * Copies the chosen video to "priview.mp4" in the app's video folder. A failed copy returns
     * false, and the next screen opens only after a full copy.
     */
    private class CopyVideoTask extends AsyncTask<String, Void, Boolean> {
        String inputPath;
        File outputFile;

        public CopyVideoTask(String path) {
            inputPath = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                FileInputStream fm = new FileInputStream(inputPath);

                File folder = new File(makeSubAppFolder(makeAppFolder("VideoMotion"), "video"));
                if (!folder.exists()) {
                    System.out.println("No directory");
                    folder.mkdirs();
                }
                // Any earlier preview at this path is removed first, so one fixed file is reused
                // for every tapped video.
                deleteTempFile(folder + "/" + "priview" + ".mp4");

                outputFile = new File(folder, "priview" + ".mp4");
                FileOutputStream out = new FileOutputStream(outputFile);
                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = fm.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                fm.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                // Any exception in the copy lands here, including a source path that no longer
                // exists.
                Toast.makeText(MyVideoActivity.this, "unSupported video file.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent videoEffectActi = new Intent(MyVideoActivity.this, VideoViewActivity.class);
            videoEffectActi.putExtra("VideoPath", outputFile.getPath());
            // Request code 101 is the one onActivityResult checks before passing RESULT_OK on.
            startActivityForResult(videoEffectActi, 101);
        }
    }

    private void copyVideoFile_background(String inputPath) {
        new CopyVideoTask(inputPath).execute("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onStart() {
        super.onStart();
        // Codes: 2001 loading started, 2002 rows ready in msg.obj, 2005 failed, 1001 start a load;
        // any other code goes to the base Handler.
        handler = new Handler() {
            @Override
            @SuppressLint("WrongConstant")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2001: // loading started
                        progressBar.setVisibility(ProgressBar.VISIBLE);
                        gridView.setVisibility(GridView.INVISIBLE);
                        break;
                    case 2005: // loading failed
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                        errorDisplay.setVisibility(TextView.VISIBLE);
                        break;
                    case 2002: // loading finished
                        // The list the adapter reads is refilled here, on the UI thread. The first
                        // result builds the adapter and reveals the grid; later results only
                        // refresh the adapter, because it shares the same list.
                        if (videos == null) {
                            videos = new ArrayList<>();
                        }
                        videos.clear();
                        videos.addAll((List<VideoModel>) msg.obj);
                        if (adapter == null) {
                            adapter = new VideoAdapter(MyVideoActivity.this, videos);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(ProgressBar.INVISIBLE);
                            gridView.setVisibility(GridView.VISIBLE);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Posted by permissionGranted, so the first load starts from the UI thread.
                    case 1001: // refresh
                        loadImages();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // install an observer
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // The observer was built with the handler, so onChange runs on the UI thread, and
                // loadImages blocks it in stopThread until any running loader ends.
                loadImages();
            }
        };

        ContentResolver resolver = getContentResolver();
        // With notifyForDescendants false, only changes reported on this table URI itself trigger
        // a reload, not those reported only on a single video's URI below it.
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                false,
                observer);
        // Runs on every onStart, so returning to this screen checks permission again and, through
        // permissionGranted, reloads the list.
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static list lets the next instance build a fresh one when its first 2002
        // arrives.
        videos = null;
        if (adapter != null) {
            adapter.releaseResources();
        }

        // release the GridView
        gridView.setOnItemClickListener(null);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        if (dialog != null)
            dialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The loader is joined before the observer and handler go, so it can't post through a
        // handler this method is about to drop.
        stopThread();
        ContentResolver resolver = getContentResolver();
        resolver.unregisterContentObserver(observer);
        observer = null;

        if (handler != null) {
            // Drops queued messages, such as a pending 2002, so none reach the views after the
            // screen is stopped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismissed here and in onPause so a dialog left over from a copy doesn't stay on screen
        // when the user comes back.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the playback screen started with 101 closes this screen too,
        // passing RESULT_OK back to its own caller.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Picks the largest unit whose value is strictly above 1: 1536 bytes gives 1.5 KB, so "1.50
     * KB", while exactly 1024 bytes gives kb = 1.0, which fails the test and prints "1024.00
     * Bytes". The separators follow the default locale of DecimalFormat.
     */
    public static String formatFileSize(long size) {
        double d = size;
        double kb = d / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        DecimalFormat dec = new DecimalFormat("0.00");
        String fileSize = "";
        if (tb > 1) {
            fileSize = dec.format(tb).concat(" TB");
        } else if (gb > 1) {
            fileSize = dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            fileSize = dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            fileSize = dec.format(kb).concat(" KB");
        } else {
            fileSize = dec.format(d).concat(" Bytes");
        }

        return fileSize;
    }

    private void orientationBasedUI(int orientation) {
        final WindowManager windowService = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowService.getDefaultDisplay().getMetrics(metrics);
        if (adapter != null) {
            // Cell size is screen width over column count: on a 1080 px wide portrait screen, 1080
            // / 3 = 360 px per cell.
            adapter.setLayoutParams((orientation == Configuration.ORIENTATION_PORTRAIT) ? metrics.widthPixels / 3 : metrics.widthPixels / 5);
        }
        gridView.setNumColumns((orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 5);
    }

    private void loadImages() {
        final Runnable runnable = new ImageLoaderRunnable();
        startThread(runnable);
    }

    private void startThread(Runnable runnable) {
        // Joins any running loader first, so a burst of observer callbacks leaves only the newest
        // load running.
        stopThread();
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Blocks the caller until the loader ends. The loader checks for interruption before each
     * row, so this waits for one row at most once the query returns.
     */
    private void stopThread() {
        if (thread == null || !thread.isAlive()) {
            return;
        }
        // NOTE: Requests the interruption of the Thread.
        // The actual listener must implement a mechanism
        // to detect and handle the request
        thread.interrupt();
        try {
            // NOTE: Before continuing, this call makes the calling Thread
            // await the termination of the loader Thread.
            thread.join();
        } catch (InterruptedException ex) {
            // If the calling thread is itself interrupted, join ends early and the loader may
            // still be running.
            ex.printStackTrace();
        }
    }

    private void sendMessage(int what) {
        sendMessage(what, 0);
    }

    private void sendMessage(int what, int delay) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        // The message is sent at once; the handler built in onStart never reads arg1.
        message.arg1 = delay; // NOTE: 'arg1' is an int used to send the
        // message.
        message.sendToTarget();
    }

    /**
     * Runs on the worker thread and reads the adapter and handler fields that the UI thread sets.
     */
    private class ImageLoaderRunnable implements Runnable {
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Only the first load, before an adapter exists, shows the spinner; later reloads
                // keep the current grid visible.
                if (adapter == null) {
                    sendMessage(2001);
                }
                String[] proj = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE};
                ContentResolver resolver = getContentResolver();
                // No selection or sort order is given, so rows come in the provider's default
                // order.
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        null,
                        null,
                        null);
                if (cursor == null) {
                    sendMessage(2005);
                    return;
                }
                List<VideoModel> result = new ArrayList<>(cursor.getCount());
                // Walks from the last row back to the first, so the grid shows rows in reverse of
                // query order.
                if (cursor.moveToLast()) {
                    do {
                        // stopThread interrupts a running load; it ends here without a result.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        long id =
                                cursor.getLong(cursor.getColumnIndex(proj[0]));
                        String path =
                                cursor.getString(cursor.getColumnIndex(proj[1]));
                        String title =
                                cursor.getString(cursor.getColumnIndex(proj[2]));
                        File f = null;
                        try {
                            f = new File(path);
                        } catch (final NullPointerException e) {
                            e.printStackTrace();
                        }
                        // f is null when new File(path) throws on a null path.
                        if (null == f) {
                            Log.e(MyVideoActivity.this.TAG, path);
                            continue;
                        }
                        // Rows whose file is gone from storage are logged and skipped, so the grid
                        // only lists files that exist.
                        if (f.exists()) {

                            String file = f.getAbsolutePath();
                            String type = file.substring(file.lastIndexOf(".") + 1);
                            if (type != null || !type.equals("")) {
                                Log.e(MyVideoActivity.this.TAG, "run: " + file);
                                // The duration is the video's length as minutes:seconds, or
                                // null when it can't be read.
                                result.add(new VideoModel(id, title, path, videoDuration(file)));
                                continue;
                            } else {
                                Log.e(MyVideoActivity.this.TAG, "no image found on sdcard");
                                continue;
                            }

                        } else {
                            Log.e(MyVideoActivity.this.TAG, "file not exist");
                            continue;
                        }
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
                // The rows go to the UI thread, which refills the shared list that the adapter
                // reads, rather than assigning a new one.
                if (handler != null) {
                    // The list goes to the UI thread as msg.obj; the loader keeps no reference to
                    // it afterwards.
                    handler.obtainMessage(2002, result).sendToTarget();
                }
            } catch (Exception e) {
                Log.e("dd", " " + e.getMessage());
                // Any failure during the query or the row reads posts 2005, which hides the
                // spinner and shows the error text.
                sendMessage(2005);
            }
        }

    }

    /**
     * 125,000 ms gives "02:05"; minutes aren't wrapped into hours, so 3,725,000 ms gives "62:05".
     * A file that can't be opened or has no duration key throws a RuntimeException and returns
     * null.
     */
    public static String videoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // release runs on success and on failure alike; an error from release itself is
                // ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void permissionGranted() {
        // Posted rather than calling loadImages directly, and skipped if the handler has already
        // been dropped in onStop.
        sendMessage(1001);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void hideViews() {
        // Hides both the grid and the spinner without showing the error text.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }
}
