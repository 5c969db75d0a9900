/*
 * Browses external storage as a grid of entries. onCreate sets up the shared ImageLoader, finds
 * the views, records the storage root and shows it. showDirectory rebuilds the name and path lists
 * for one folder. When the folder is not the root, it puts a jump to the root and a "../" link to
 * the parent first, then hands the lists to a new FileListAdapter. All state is in static fields,
 * so every instance writes to the same lists.
 */
package com.dralanex.dralanex.wifiremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.dralanex.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dralanex.dralanex.wifiremote.gallery.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SmartBrowseGallery extends Activity {

    public static GridView gridView;
    public static ArrayList<String> itemList;
    public static String rootPath;
    public static ArrayList<Bitmap> thumbnails;
    public static TextView pathText;
    /**
     * Passed to each FileListAdapter as its default icon.
     */
    public static int defaultIcon = R.drawable.ic_group_collapse_03;
    public static ArrayList<String> fileNames;
    public static ArrayList<String> filePaths;

    // Walks subfolders; returns true when the folder has any entry
    private boolean containsFiles(String path) {
        boolean value = false;
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, and that gives false.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // The test lowercases the whole path with the default locale, so "A.JPG" matches
            // ".jpg".
            if (!file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp3")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mpeg")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".flv")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".swf")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".m4a")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wmv")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mov")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".amr")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".avi")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wav")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpg")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpeg")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".png")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".gif")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".tif")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".bmp")) {

                if (file.isDirectory()) {
                    containsFiles(file.getPath());
                }
            }
            // Runs for each entry, whichever branch the test took. One entry of any kind is enough
            // for a true result.
            value = true;
        }

        return value;
    }

    public void showDirectory(String path) {

        pathText.setText("Location: " + path);

        // New lists on each call, so a listing never mixes with the previous folder's. The
        // thumbnails list is left empty here.
        fileNames = new ArrayList<String>();
        filePaths = new ArrayList<String>();
        thumbnails = new ArrayList<Bitmap>();

        File dir = new File(path);
        File[] files = dir.listFiles();

        // Plain string compare against rootPath. Example: in rootPath + "/DCIM", entry 0 is the
        // root, entry 1 is "../" pointing to rootPath, and the folder's own entries start at index
        // 2.
        if (!path.equals(rootPath)) {
            fileNames.add(rootPath);
            filePaths.add(rootPath);

            fileNames.add("../");
            filePaths.add(dir.getParent());
        }

        // Every entry is added regardless of the condition above, so the listing shows all files
        // and folders; an unreadable folder lists none.
        for (File file : files == null ? new File[0] : files) {

            if ((!file.isDirectory() || !containsFiles(file.getPath())) && file.isFile()
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp3")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mpeg")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".flv")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".swf")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".m4a")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wmv")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mov")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".amr")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".avi")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wav")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpg")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpeg")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".png")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".gif")
                    && !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".tif")) {
                file.getPath().toLowerCase(Locale.getDefault()).endsWith(".bmp");
            }
            // Path and name are added in the same order, so index i in both lists describes the
            // same entry.
            filePaths.add(file.getPath());
            fileNames.add(file.getName());
        }

        // A new adapter is made on every call, and it replaces the grid's contents.
        gridView.setAdapter(new FileListAdapter(SmartBrowseGallery.this, fileNames, filePaths, defaultIcon));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartactivity_gallery);
        // Sets up the ImageLoader singleton with default settings from the application context,
        // before the first listing.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        gridView = findViewById(R.id.gridView1);
        pathText = findViewById(R.id.path);
        itemList = new ArrayList<String>();
        rootPath = Environment.getExternalStorageDirectory().toString();
        // gridView and pathText must be assigned before this call, because showDirectory writes to
        // both.
        showDirectory(rootPath);
    }
}
