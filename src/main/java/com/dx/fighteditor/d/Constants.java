package com.dx.fighteditor.d;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Names and paths shared by the screens: the save folder, the default caption font, and view
 * positions on screen.
 */
public class Constants {
    public static String folderName = "FightEditor";
    public static String defaultFont = "fonts/Bloody.ttf";

    public static int getLeftOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getTopOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * On API 29 and above, the folder is under app-specific external storage, or internal files
     * when external storage is not mounted. Below 29, it is the public Pictures folder. Every
     * branch ends in folderName.
     */
    public static String getSaveDirectory(Context context) {
        String legacyExternalDirectory = Environment.getExternalStorageState();
        String saveDirectory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(legacyExternalDirectory)) {
                saveDirectory  = context.getExternalFilesDir(null).getAbsolutePath();
            } else {
                saveDirectory  = context.getFilesDir().toString();
            }

        } else {
            if (Environment.MEDIA_MOUNTED.equals(legacyExternalDirectory)) {
                try {
                    // This branch returns its full path at once, folder name included. Only the
                    // exception path falls through to the append at the end.
                    return Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName;

                } catch (Exception e) {
                    saveDirectory = Environment.getExternalStorageDirectory().toString();
                }
            } else {
                saveDirectory = context.getFilesDir().toString();
            }

        }
        // Example: an API 29+ device with external storage mounted gets getExternalFilesDir(null)
        // + "/" + folderName.
        return saveDirectory+File.separator+ folderName;
    }

}
