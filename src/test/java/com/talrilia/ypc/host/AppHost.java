/*
 * Boots the app's launcher activity under Robolectric with a camera served inside the process,
 * then prints what Home shows. main turns the command-line arguments into System properties and
 * runs the nested Run class through JUnitCore. Run reads those properties back. For Wi-Fi it
 * starts a loopback camera and sets the phone's SSID before launch; for USB it attaches a
 * test-built device after launch and pushes NV21 frames from a background thread. It then pumps
 * the main looper for up to 20 s, ending about half a second after the camera status reaches 2 or
 * 3.
 */
package com.talrilia.ypc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.usb.*;
import android.net.wifi.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.talrilia.ypc.R;
import com.talrilia.ypc.librelated.bwsocket.BWSocket;
import com.talrilia.ypc.logicrelated.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import tv.danmaku.ijk.media.player.StandInWifiCamera;

/**
 * The start command: the launcher activity under Robolectric with a stand-in camera; prints what Home shows once
 * the camera is found and its licence checked. Arguments: [--usb] [model] [picture.jpg]. It presses nothing.
 */
public class AppHost {
    public static void main(String[] args) {
        // Each argument is sorted by its form. Exactly "--usb" sets host.usb, a name ending in
        // .jpg or .jpeg in any case sets host.picture, and anything else is the model. A later
        // argument of the same kind replaces an earlier one.
        for (String a : args) {
            // Robolectric loads Run in its own class loader: the arguments go as System properties.
            System.setProperty(a.equals("--usb") ? "host.usb" : a.matches("(?i).*\\.jpe?g") ? "host.picture" : "host.model", a);
        }
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit status is 0 only when the run passed, otherwise 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself (a nested class: surefire does not take it for a test). */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        /**
         * Labels indexed by CameraManager's online status, 0 to 3.
         */
        private static final String[] STATUS = {"offline", "found", "registered", "refused: no licence"};

        @Test
        public void run() throws Exception {
            String model = System.getProperty("host.model", "YPC-BK7231U-H2"), pic = System.getProperty("host.picture");
            byte[] jpeg = pic != null ? Files.readAllBytes(Paths.get(pic)) : makeJpeg();
            boolean usb = System.getProperty("host.usb") != null;
            Application app = RuntimeEnvironment.getApplication();
            StandInWifiCamera camera = null;
            if (!usb) {
                // The camera and socket address are ready before the activity is built. The SSID
                // equals the model, so the app sees the phone on that camera's Wi-Fi.
                camera = StandInWifiCamera.start(model, "V1.0.0", Collections.singletonList(jpeg), 0);
                BWSocket.getInstance().setAddress("127.0.0.1", camera.getPort());
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(model);
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
                System.out.println("Wi-Fi camera " + model + " at 127.0.0.1:" + camera.getPort() + ", phone on its SSID");
            }
            // The launcher class comes from the package's launch intent. setup() takes it through
            // create, start and resume.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            Thread frames = null;
            if (usb) {
                UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1, "Host",
                        "USB Camera", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true)
                        .build(new IUsbSerialReader.Default());
                // The device is registered with the USB manager before the attach broadcast, so a
                // receiver querying the manager finds it.
                shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
                app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
                // Width and height are rounded down to even, because NV21 shares one chroma pair
                // per 2x2 block; 321x241 becomes 320x240.
                int w = img.getWidth() & ~1, h = img.getHeight() & ~1;
                byte[] nv21 = nv21(img, w, h);
                (frames = new Thread(() -> {
                    // Pushes the same frame about every 100 ms. Thread.interrupted clears the flag
                    // and ends the loop.
                    for (; !Thread.interrupted(); LockSupport.parkNanos(100_000_000)) UVCCameraHelper.getInstance().onFrame(nv21, w, h);
                })).start();
                System.out.println("USB camera " + device.getDeviceName() + " attached, NV21 frames " + w + "x" + h);
            }
            long start = System.currentTimeMillis(), end = start + 20000;
            while (System.currentTimeMillis() < end) {
                // Advances the Robolectric clock by 50 ms, then sleeps 50 ms of real time so the
                // socket and frame threads progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                int s = CameraManager.getInstance().getSDKCallbackOnlineStatus();
                // On status 2 or 3 the deadline is pulled to 500 ms ahead. The check only ever
                // moves it earlier, so at most about half a second more is spent.
                if ((s == 2 || s == 3) && end > System.currentTimeMillis() + 500) {
                    end = System.currentTimeMillis() + 500; // licence checked: let Home settle
                }
            }
            print(home, (System.currentTimeMillis() - start) / 1000.0);
            if (frames != null) frames.interrupt();
            if (camera != null) camera.stop();
        }

        private static void print(Activity a, double secs) {
            int s = CameraManager.getInstance().getSDKCallbackOnlineStatus();
            ImageView spinner = a.findViewById(R.id.homepage_camera_status);
            ViewGroup posters = a.findViewById(R.id.homepage_haibao_scl);
            int poster = -1;
            // Keeps the index of the last visible child, or -1 when none is visible, which prints
            // "none".
            for (int i = 0; i < posters.getChildCount(); i++) if (posters.getChildAt(i).getVisibility() == View.VISIBLE) poster = i;
            // Only the latest dialog is reported, and only while it is showing.
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.printf("%s after %.1f s:%n  Wi-Fi icon: %s%n  status: %d (%s), camera type %d%n  spinner: %s%n"
                    + "  poster: %s of %d%n  dialog: %s%n", a.getClass().getSimpleName(), secs,
                    entry(a.findViewById(R.id.homepage_wifi_status)), s, STATUS[s], CameraManager.mProgrammeType,
                    spinner.getVisibility() != View.VISIBLE ? "hidden" : "visible (" + entry(spinner)
                            + (spinner.getAnimation() != null ? ", turning)" : ", still)"),
                    poster < 0 ? "none" : poster, posters.getChildCount(), d == null || !d.isShowing() ? "none"
                            : d.getClass().getSimpleName() + " \"" + texts(d.getWindow().getDecorView()).trim() + "\"");
        }

        private static String entry(ImageView v) {
            // Maps the drawable back to the resource it was created from and returns that
            // resource's entry name, such as ic_circle_wait.
            return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
        }

        private static String texts(View v) {
            // Depth-first: a TextView adds its text and a space, then each child of a ViewGroup is
            // appended in order.
            StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
            return b.toString();
        }

        private static byte[] makeJpeg() throws Exception {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            // Red ramps across x (x = 319 gives 254), green equals y up to 239, and blue stays
            // 128.
            for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, x * 255 / 320 << 16 | y << 8 | 128);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        }

        /** NV21: the Y plane, then V and U for each 2x2 block. */
        private static byte[] nv21(BufferedImage img, int w, int h) {
            // Luma is w*h bytes, then w*h/2 bytes of interleaved chroma; 320x240 gives 76800 +
            // 38400 = 115200 bytes.
            byte[] f = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                // i is the chroma slot of this pixel's block. For w = 4, h = 2, pixel (2,0) gives
                // 8 + 0 + 2 = 10, with V at 10 and U at 11.
                int c = img.getRGB(x, y), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255, i = w * h + y / 2 * w + x;
                // BT.601 integer luma with rounding: white gives (56100 + 128 >> 8) + 16 = 235.
                f[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                // Chroma is taken from each block's top-left pixel only, not averaged.
                if (y % 2 == 0 && x % 2 == 0) {
                    f[i] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    f[i + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
            return f;
        }
    }
}
