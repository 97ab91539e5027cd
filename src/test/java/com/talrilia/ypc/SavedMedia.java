package com.talrilia.ypc;

import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;

import java.io.File;

/** What the camera screens saved in the app's camera data folder. */
public final class SavedMedia {

    /** A saved file whose name starts with the prefix ("Photo_", "Video_"), or null if there is none. */
    public static File saved(String prefix) {
        File[] files = new File(AppPathInfo.getSaveCameraDataPath()).listFiles((d, n) -> n.startsWith(prefix));
        return files == null || files.length == 0 ? null : files[0];
    }
}
