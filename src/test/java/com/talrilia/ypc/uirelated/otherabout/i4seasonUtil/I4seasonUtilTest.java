/*
 * Checks two helper classes under Robolectric. UtilTools reads the current Wi-Fi SSID through the
 * shadowed WifiManager, rounds a quotient, and packs text into GBK bytes held one per char.
 * ImgUtil turns an NV21 frame into a Bitmap. The frame is built at UVCCameraHelper's preview size,
 * and the test checks the bitmap comes out at that size.
 */
package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jiangdg.usbcamera.UVCCameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class I4seasonUtilTest {

    @Test
    public void utilTools_ssidRoundingAndGbk() {
        Application app = RuntimeEnvironment.getApplication();
        // No connection info is set yet, so the default unknown SSID must map to the
        // CANNOT_GET_SSID marker.
        assertEquals("CANNOT_GET_SSID", UtilTools.acceptCurrentWifiId(app)); // "<unknown ssid>"
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("YPC-BK7231U-H2");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("YPC-BK7231U-H2", UtilTools.acceptCurrentWifiId(app));

        // A zero divisor returns 0 instead of dividing by zero.
        assertEquals(0, UtilTools.getRoundDecimal(5, 0, 2), 0); // OTG view, before any frame
        // 1/8 = 0.125, and at two places half-up gives 0.13 where half-even would give 0.12.
        assertEquals(0.13, UtilTools.getRoundDecimal(1, 8, 2), 0); // half up

        String gbk = UtilTools.encoderGbk("报告a");
        assertEquals(5, gbk.length()); // two bytes per Chinese character, one per ASCII
        assertTrue(gbk.chars().allMatch(c -> c < 256));
        // Each char holds one byte, so turning the chars back into ISO-8859-1 bytes and decoding
        // those as GBK must restore the input.
        assertEquals("报告a", new String(gbk.getBytes(StandardCharsets.ISO_8859_1), Charset.forName("GBK")));
    }

    @Test
    public void imgUtil_nv21FrameOfPreviewSize() {
        int w = UVCCameraHelper.getInstance().getPreviewWidth(), h = UVCCameraHelper.getInstance().getPreviewHeight();
        // NV21 is w*h luma bytes followed by w*h/2 interleaved chroma bytes; at 640x480 that is
        // 307200 + 153600 = 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, 0, w * h, (byte) 82); // Y
        for (int i = w * h; i < nv21.length; i += 2) {
            nv21[i] = (byte) 240; // V first in NV21
            nv21[i + 1] = (byte) 90; // U
        }
        Bitmap bitmap = ImgUtil.byteToBitmap(nv21);
        assertEquals(w, bitmap.getWidth());
        assertEquals(h, bitmap.getHeight());
        // Every pixel gets the same colour, so the centre is as good as any; the bounds allow for
        // rounding in the conversion.
        int c = bitmap.getPixel(w / 2, h / 2);
        assertTrue(Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16); // pure red
    }
}
