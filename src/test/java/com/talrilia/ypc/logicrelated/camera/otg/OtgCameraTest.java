/*
 * Plugs a test-built USB camera into Robolectric and follows it through Home, the camera screen
 * and the UVC helper, with grey NV21 frames fed by hand. setUp clears static camera and licence
 * flags and opens Home. It then builds a UsbDevice by reflection, registers it with the shadow USB
 * manager and sends the attach broadcast. Each activity opens through open, which records its
 * controller so tearDown can close them newest first. The tests cover Home's discovery and
 * registration, frame display and the threshold scale, the size-setup toast, saving a photo and a
 * video, and unplugging.
 */
package com.talrilia.ypc.logicrelated.camera.otg;

import static com.talrilia.ypc.MainLooper.idle;
import static com.talrilia.ypc.MainLooper.waitFor;
import static com.talrilia.ypc.SavedMedia.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ImageView;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraConstant;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.functionview.camera.view.BaseCameraView;
import com.talrilia.ypc.uirelated.functionview.camera.view.OTGCameraView;
import com.talrilia.ypc.uirelated.homepage.HomepageActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.view.TransformativeImageView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A USB camera plugged in, through Home, the camera screen and the UVC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtgCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usb = app.getSystemService(UsbManager.class);
    private HomepageActivity home;
    private UsbDevice device;
    /**
     * Newest first, so tearDown closes the camera screen before Home.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Static switches persist between tests, so each test starts from these values.
        Constant.CAMERASHOW_IS_SCREEN = false;
        Constant.BITMAP_IS_SCALE = false;
        CameraConstant.GYROSCOPE_SWITCH = true;
        FunctionSwitch.Lic_Need_Online_Burning = false;
        FunctionSwitch.Lic_Pop_Show = false;
        FunctionSwitch.isOffline = false;
        home = open(Robolectric.buildActivity(HomepageActivity.class)); // resets CameraManager
        idle();
        // Built through the shadow and reflection with a name, product name, product id and no
        // configurations.
        device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mProductName", "USB Camera");
        ReflectionHelpers.setField(device, "mProductId", 0x6366);
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // The broadcast carries no device extra. The device exists only in the shadow manager's
        // list.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
    }

    /** Closed again after the test, so the USB watch a screen starts does not outlive it. */
    private <T extends Activity> T open(ActivityController<T> controller) {
        // Inserting at index 0 keeps the list newest first.
        opened.add(0, controller);
        return controller.setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private static byte[] nv21(int w, int h) {
        // One luma byte per pixel plus half as many chroma bytes: 112x96 gives 10752 + 5376 =
        // 16128.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 100); // grey: Y 100, U = V = 128
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }

    /** Home's camera button opens the camera screen; a frame of w x h is played. */
    private CameraShowActivity screenWithFrame(int w, int h) {
        home.findViewById(R.id.homepage_start_ll).performClick();
        // Robolectric does not run the started activity, so the screen is built from the recorded
        // intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        CameraShowActivity screen = open(Robolectric.buildActivity(CameraShowActivity.class, intent));
        // The frame is delivered on the test thread, and idle runs whatever it posted.
        UVCCameraHelper.getInstance().onFrame(nv21(w, h), w, h);
        idle();
        return screen;
    }

    private static BaseCameraView view(CameraShowActivity screen) {
        // The screen's camera view is a private field, read by reflection.
        return ReflectionHelpers.getField(screen, "mCameraView");
    }

    private String success() {
        return app.getString(R.string.Util_Result_Success);
    }

    @Test
    public void homeFindsThenConnects() {
        List<String> sent = new ArrayList<>();
        // Broadcasts are read in sending order. Discovery must come before the registration
        // notice.
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.indexOf("DEVICE_FIND") >= 0
                && sent.indexOf("DEVICE_FIND") < sent.indexOf("DEVICE_REGIST_SUCCFUL_NOTIFY"));
        assertEquals(4, CameraManager.mProgrammeType);
        // Status 2 is the one AppHost labels "registered". Home then shows the full ring.
        assertEquals(2, CameraManager.getInstance().getSDKCallbackOnlineStatus());
        ImageView status = home.findViewById(R.id.homepage_camera_status);
        assertEquals(R.drawable.ic_circle_full, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void screenShowsFrameAndThresholdMovesScale() throws Exception {
        // The frame size as the app starts, before any frame: a copy of Constant outside the sandbox.
        Class<?> atStart = Class.forName(Constant.class.getName(), true, ClassLoader.getSystemClassLoader());
        // The copy loaded by the system class loader keeps the values initialized outside the
        // sandbox, whatever earlier tests set here.
        Constant.BITMAP_WIDTH = atStart.getField("BITMAP_WIDTH").getInt(null);
        Constant.BITMAP_HEIGHT = atStart.getField("BITMAP_HEIGHT").getInt(null);
        // 112 x 96 NV21 is 16128 bytes: the threshold's top band, (2124 / 4292) * 49.5 + 67 = 91.
        BaseCameraView view = view(screenWithFrame(112, 96));
        // A USB camera gets the OTG camera view.
        assertTrue(view instanceof OTGCameraView);
        // The first opening, in portrait, fits the picture at a scale above 0.
        assertTrue(((TransformativeImageView2) view.getmCameraShow()).getmImageRect().width() > 0);
        Bitmap shown = ((BitmapDrawable) view.getmCameraShow().getDrawable()).getBitmap();
        assertEquals(112, shown.getWidth());
        assertEquals(96, shown.getHeight());
        // The uniform grey frame must appear as grey 0x61 in each channel.
        assertEquals(0xff616161, shown.getPixel(5, 5));
        // The scale's private mVernierScale is read by reflection and must hold 91, worked out
        // above.
        assertEquals(91, (int) ReflectionHelpers.getField(view.findViewById(R.id.horizontal_scale), "mVernierScale"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.camera_warning_rl).getVisibility());
    }

    @Test
    public void sizeIsSetAndCameraStaysOnline() {
        screenWithFrame(112, 96); // the first frame asks for the sizes and sets the first one
        // The first frame's size setup ends in the success toast, with the camera still open and
        // at status 2.
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CameraManager.getInstance().getSDKCallbackOnlineStatus());
        assertTrue(UVCCameraHelper.getInstance().isCameraOpened());
    }

    @Test
    public void photoOf640x480IsSavedAt2600x1950AndScanned() throws Exception {
        CameraShowActivity screen = screenWithFrame(640, 480);
        // Counting toasts first makes the wait end on the photo's own toast, not an older one.
        int toasts = ShadowToast.shownToastCount();
        view(screen).getmTakePhoto().performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        File photo = saved("Photo_");
        assertNotNull(photo);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
        // decoding a bitmap.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        // 640x480 is saved at 2600x1950, the same 4:3 ratio.
        assertEquals(2600, bounds.outWidth);
        assertEquals(1950, bounds.outHeight);
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // A JPEG file starts with the bytes FF D8.
        assertTrue(jpeg[0] == (byte) 0xff && jpeg[1] == (byte) 0xd8);
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }

    @Test
    public void recordingMakesItsFile() throws Exception {
        CameraShowActivity screen = screenWithFrame(112, 96);
        int toasts = ShadowToast.shownToastCount();
        view(screen).getmTakeRecord().performClick();
        // One frame is fed between start and stop. The file's length is then checked against one
        // 112x96 frame, 16128 bytes.
        UVCCameraHelper.getInstance().onFrame(nv21(112, 96), 112, 96);
        view(screen).getmTakeRecord().performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        File video = saved("Video_");
        assertEquals(16128, video.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }

    @Test
    public void unplugBringsHomeOffline() throws Exception {
        // The device leaves the shadow manager's list before the detach broadcast.
        shadowOf(usb).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        // The status drops to 0 as soon as the broadcast has been handled.
        assertEquals(0, CameraManager.getInstance().getSDKCallbackOnlineStatus());
        View status = home.findViewById(R.id.homepage_camera_status);
        waitFor(() -> status.getVisibility() == View.GONE); // Home's offline listener, a second later
    }
}
