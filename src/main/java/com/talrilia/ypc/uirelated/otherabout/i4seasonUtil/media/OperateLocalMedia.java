/*
 * Hands a saved file's path to the system media scanner so gallery apps can list it.
 */
package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Tells the phone's media library about saved photos and videos. */
public class OperateLocalMedia {
    private static final OperateLocalMedia sInstance = new OperateLocalMedia();

    public static OperateLocalMedia getInstance() {
        return sInstance;
    }

    public void updateMediaSqlite(Context context, String path) {
        // Null MIME type lets the scanner judge by the file, and a null callback means no
        // completion notice.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
