/*
 * Lists the photo files kept in the app's private files folder. getFilePaths joins getFilesDir()
 * with PHOTO_ALBUM and keeps the absolute paths of the files whose extension FILE_EXTN accepts.
 */
package com.example.ops;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the app's photo folder.
 */
public class Utils {

    private Context _context;

    public Utils(Context context) {
        this._context = context;
    }

    /**
     * Paths of the files in getFilesDir() + PHOTO_ALBUM whose extension is in FILE_EXTN.
     */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> filePaths = new ArrayList<String>();
        // listFiles gives null when the folder is missing or cannot be read, and the null check
        // turns that into an empty list.
        File[] listFiles = new File(_context.getFilesDir() + AppConstant.PHOTO_ALBUM).listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                String name = file.getName();
                // The extension is the text after the last dot, lowercased, so "A.JPG" gives
                // "jpg". A name with no dot gets index -1 + 1 = 0, so the whole name is tested.
                if (AppConstant.FILE_EXTN.contains(name.substring(name.lastIndexOf(".") + 1).toLowerCase())) {
                    filePaths.add(file.getAbsolutePath());
                }
            }
        }
        return filePaths;
    }
}
