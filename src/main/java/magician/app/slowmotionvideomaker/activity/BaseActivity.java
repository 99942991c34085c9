/*
 * Shared base for the app's activities, with helpers that build folders under the external storage
 * root, delete files, list asset names and load a font from assets. Subclasses nest paths by
 * passing the result of makeAppFolder into makeSubAppFolder; FilterActivity does this for
 * VideoMotion/video. Each folder helper creates its directory if it is missing and returns the
 * path without checking whether creation succeeded. onCreate draws a random number from 1 to 4 and
 * logs it only when it is 2.
 */
package magician.app.slowmotionvideomaker.activity;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";


    final int max = 4;
    final int min = 1;


    private Typeface tf;


    /**
     * Cuts from the last dot onward only when that dot comes after the first character, so
     * "clip.mp4" gives "clip", "a.b.c" gives "a.b", ".nomedia" is unchanged and null is returned
     * as null.
     */
    public static String stripExtension(String fileName) {
        String remove = fileName;
        if (fileName != null && fileName.lastIndexOf(".") > 0) {
            remove = fileName.substring(0, fileName.lastIndexOf("."));

        }
        return remove;
    }

    /**
     * Building the path through makeAppFolder and makeSubAppFolder creates VideoMotion/Sticker if
     * it is missing. Then each direct entry is deleted, without recursing into subfolders. Any
     * exception is printed and swallowed.
     */
    public void deleteTemp() {
        try {
            File fdelete = new File(makeSubAppFolder(makeAppFolder("VideoMotion"), "Sticker"));
            if (fdelete.isDirectory()) {
                String filearray[] = fdelete.list();
                for (int i = 0; i < filearray.length; i++) {
                    Log.e(TAG, "deleteTemp: " + filearray[i]);
                    File delfile = new File(fdelete, filearray[i]);
                    delfile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one file and ignores whether deletion succeeded. A null path makes the File
     * constructor throw NullPointerException, which is caught and printed here.
     */
    public void deleteTempFile(String path) {

        try {
            File fdelete = new File(path);
            fdelete.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the asset names in the folder in listing order, or null when the folder is empty or
     * listing throws IOException, so callers must check for null.
     */
    public ArrayList<String> getAllFont(String location) {

        String[] fileList;
        AssetManager assetManager = getAssets();
        try {
            fileList = assetManager.list(location);
            if (fileList.length == 0) {
                return null;
            } else {
                ArrayList<String> mArrayList = new ArrayList<>();
                for (int i = 0; i < fileList.length; i++) {
                    Log.e(TAG, "getAllFont: " + fileList[i]);
                    mArrayList.add(fileList[i]);
                }
                return mArrayList;
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
        }
        return null;
    }

    /**
     * Builds <external>/GifMaker/<subFolder>, creating missing parents, and returns null only if
     * an exception is thrown.
     */
    public String makeAppDataFolder(String subFolder) {

        try {
            File mFolder = new File(Environment.getExternalStorageDirectory() + "/GifMaker/" + subFolder);
            if (mFolder.exists()) {
                mFolder = new File(mFolder.getPath());
            } else {
                mFolder.mkdirs();
                mFolder = new File(mFolder.getPath());
            }
            return mFolder.getPath();
        } catch (Exception mException) {
            mException.printStackTrace();
        }
        return null;
    }

    public String makeAppFolder(String folderName) {

        File mFolder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        if (mFolder.exists()) {
            mFolder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        } else {
            mFolder.mkdirs();
            mFolder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        }
        return mFolder.getPath();
    }

    public String makeSubAppFolder(String mainFolderPath, String folderName) {

        File mSubFolder = new File(mainFolderPath + "/" + folderName);
        if (mSubFolder.exists()) {
            mSubFolder = new File(mainFolderPath + "/" + folderName);
        } else {
            mSubFolder.mkdirs();
            mSubFolder = new File(mainFolderPath + "/" + folderName);
        }
        return mSubFolder.getPath();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Random ran = new Random();
        // nextInt(4) yields 0 to 3, so adding min gives 1 to 4.
        int x = ran.nextInt(max) + min;
        if (x == 2)
            Log.e(TAG, "Ads Flage: 2--> " + x);
    }


    /**
     * Loads the font asset again on every call, keeps it in tf and returns it.
     */
    public Typeface setCustomFont() {
        tf = Typeface.createFromAsset(getAssets(),
                "fonts/aftaserifthin.otf");
        return tf;
    }
}
