package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jiangdg.usbcamera.UVCCameraHelper;

/** Camera frames to bitmaps. */
public class ImgUtil {

    /**
     * A Wi-Fi camera frame is a JPEG (it starts with the marker FF D8). Anything else is an NV21
     * frame of the USB camera's preview size, turned into ARGB here.
     */
    public static Bitmap byteToBitmap(byte[] data) {
        boolean isJpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        Bitmap bitmap = isJpeg ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
        if (bitmap != null) {
            return bitmap;
        }
        int w = UVCCameraHelper.getInstance().getPreviewWidth();
        int h = UVCCameraHelper.getInstance().getPreviewHeight();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Each 2x2 block of Y shares one V,U pair in the interleaved plane after Y.
            int uvRow = w * h + (y >> 1) * w;
            for (int x = 0; x < w; x++) {
                int yy = 1192 * Math.max((data[y * w + x] & 0xff) - 16, 0);
                int v = (data[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (data[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(yy + 1634 * v);
                int g = clamp(yy - 833 * v - 400 * u);
                int b = clamp(yy + 2066 * u);
                argb[y * w + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | (b >> 10);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Fixed-point colour (10 fraction bits) kept within 0..255. */
    private static int clamp(int c) {
        return Math.max(0, Math.min(c, 262143));
    }

    /** A copy of the bitmap at w x h; the original is left as it is. */
    public static Bitmap zoomBitmapNoRecyled(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
