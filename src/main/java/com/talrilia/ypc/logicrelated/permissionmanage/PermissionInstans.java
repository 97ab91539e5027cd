package com.talrilia.ypc.logicrelated.permissionmanage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Checks of the permissions the app asks for. */
public class PermissionInstans {
    private static final PermissionInstans sInstance = new PermissionInstans();

    public static PermissionInstans getInstance() {
        return sInstance;
    }

    /** Photos, videos and PDFs: read and write storage. */
    public boolean isHavaStoragePermission(Context context) {
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Wi-Fi scans need the location permission. */
    public boolean isHavaLocalPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
