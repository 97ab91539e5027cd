/*
 * Turns a folder name into a path string. Nothing here creates the folder, so a writer must make
 * it first, for example with UtilTools.createFolderInSdcard.
 */
package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import com.talrilia.ypc.uirelated.WDApplication;

import java.io.File;

/** The app's folders, under its external files directory. */
public class AppPathInfo {

    public static String getLogPath() {
        return folder("Log");
    }

    /** Photos and videos. */
    public static String getSaveCameraDataPath() {
        return folder("Camera");
    }

    public static String getSavePdfPath() {
        return folder("Pdf");
    }

    /**
     * Each call asks the application instance again, so WDApplication must already exist.
     */
    private static String folder(String name) {
        return new File(WDApplication.getInstance().getExternalFilesDir(null), name).getPath();
    }
}
