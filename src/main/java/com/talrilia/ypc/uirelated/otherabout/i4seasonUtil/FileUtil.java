package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saving pictures and sharing documents. */
public class FileUtil {

    /** Saves the bitmap as a JPEG at path; false when it could not be written. */
    public static boolean bytesToImageBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Offers the PDF at path to the apps that can receive it. */
    public static void shareDoc(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // A file:// link may leave the app only without the VM policy that forbids it (API 24+).
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
