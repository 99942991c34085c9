/*
 * Reads the saved video list once in onCreate and passes the same ArrayList to MycreationAdapter,
 * so the row position i in each callback is an index into videoList. Play and share both ask the
 * media scanner for a content Uri and start an Intent only after the scan reports back. Delete
 * takes the path out of videoList first, deletes that file, and then tells the adapter to redraw.
 */
package magician.app.slowmotionvideomaker.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import magician.app.slowmotionvideomaker.R;
import magician.app.slowmotionvideomaker.adapter.MycreationAdapter;

/**
 * Lists the videos in VideoMotion/video; each row plays, shares or deletes its video.
 */
public class MyCreationActivity extends BaseActivity implements MycreationAdapter.OnGalleryItemClick {
    /**
     * Holds the paths of the .mp4 files found at start, in the order listFiles returned them. No
     * sorting is applied.
     */
    private final ArrayList<String> videoList = new ArrayList<>();
    private MycreationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation_activity);
        // listFiles returns null when the folder can't be read or isn't a directory, hence the
        // check below.
        File[] files = new File(makeSubAppFolder(makeAppFolder("VideoMotion"), "video")).listFiles();
        if (files != null) {
            for (File file : files) {
                // endsWith is case-sensitive, so clip.mp4 is listed but clip.MP4 is skipped.
                if (file.getName().endsWith(".mp4")) {
                    videoList.add(file.getPath());
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.rv_mycreation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MycreationAdapter(this, this, videoList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scans the file for its content Uri, then opens that Uri with the given action.
     */
    private void openScanned(String path, final String action) {
        // The mime argument is null, so the scanner infers the type from the file extension.
        // Nothing starts until onScanCompleted runs.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent intent = new Intent(action);
                        // Sharing puts the Uri in EXTRA_STREAM and wraps the intent in a chooser.
                        // Viewing sets the Uri as the intent's data, so a player can open it.
                        if (Intent.ACTION_SEND.equals(action)) {
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent = Intent.createChooser(intent, "Share Video");
                        } else {
                            intent.setDataAndType(uri, "video/*");
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void OnGalleryImageItemClick(int i) {
        openScanned(videoList.get(i), Intent.ACTION_VIEW);
    }

    @Override
    public void OnGalleryShareItemClick(int i) {
        openScanned(videoList.get(i), Intent.ACTION_SEND);
    }

    @Override
    public void OnGalleryDeleteItemClick(int i) {
        // remove(i) returns the path it took out, so the list entry and the file go together.
        // Every row after i shifts up one place, hence the full redraw.
        deleteTempFile(videoList.remove(i));
        adapter.notifyDataSetChanged();
    }
}
