package com.talrilia.ypc.uirelated.functionview.pdf.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talrilia.ypc.uirelated.WDApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Makes the scaled-down copies of the pictures that go into a PDF report. */
public class GenerateThumb {
    /** The long side of a thumbnail is at most this many pixels. */
    private static final int MAX_SIDE = 800;

    /**
     * Writes a JPEG of the picture at path, its long side at most MAX_SIDE, into the app's
     * cache/thumbnail folder and returns its path; "" for "" or a file that can't be read.
     */
    public static String generateThumb2Path(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        File dir = new File(WDApplication.getInstance().getCacheDir(), "thumbnail");
        dir.mkdirs();
        File thumb = new File(dir, new File(path).getName());
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
        return thumb.getPath();
    }
}
