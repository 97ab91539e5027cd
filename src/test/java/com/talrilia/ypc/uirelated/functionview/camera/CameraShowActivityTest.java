/*
 * Drives CameraShowActivity under Robolectric for each programme type and feeds the CameraManager
 * singleton the calls a camera would make: frames, licence results, thresholds, key presses and
 * battery. It then checks which view the screen builds and how its controls react. setUp resets
 * the static switches the tests change, because static fields outlive each test and each screen.
 * open() closes any earlier screen, starts the manager again, sets the programme type and only
 * then builds the activity; tearDown destroys it. Private fields are read through
 * ReflectionHelpers.
 */
package com.talrilia.ypc.uirelated.functionview.camera;

import static com.talrilia.ypc.MainLooper.idle;
import static com.talrilia.ypc.MainLooper.waitFor;
import static com.talrilia.ypc.SavedMedia.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.joyhonest.wifination.wifination;
import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraConstant;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.librelated.bwsocket.BWSocket;
import com.talrilia.ypc.uirelated.functionview.camera.view.BaseCameraView;
import com.talrilia.ypc.uirelated.functionview.camera.view.BlackInstrumentView;
import com.talrilia.ypc.uirelated.functionview.camera.view.DentalMirrorView;
import com.talrilia.ypc.uirelated.functionview.camera.view.GyroscopeView;
import com.talrilia.ypc.uirelated.functionview.camera.view.LexinDentalMirrorView;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.dialog.LicFindDownloadDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The camera screen for each programme type, with CameraManager driven as the camera's
 * programme would drive it. DENTAL is type 3 with a model that takes the dental mirror view.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraShowActivityTest {
    /**
     * Not a programme type itself: open() turns it into type 3 plus firmware info naming a model,
     * so the tests can list the dental case in the same loops as types 1 to 4.
     */
    private static final int DENTAL = 33;
    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager manager = CameraManager.getInstance();
    /**
     * Frames are compared with assertSame, so the screen must show this very Bitmap object.
     */
    private final Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    private CameraShowActivity screen;
    private ActivityController<CameraShowActivity> controller;

    @Before
    public void setUp() {
        // All these flags are static and survive from one test or screen to the next. Each test
        // therefore starts unlocked, unflipped, with the gyroscope switch on, no licence prompts
        // and no mirroring.
        Constant.CAMERASHOW_IS_SCREEN = false;
        Constant.BITMAP_IS_SCALE = false;
        CameraConstant.GYROSCOPE_SWITCH = true;
        FunctionSwitch.Lic_Need_Online_Burning = false;
        FunctionSwitch.Lic_Pop_Show = false;
        FunctionSwitch.isOffline = false;
        wifination.mirror = false;
        BWSocket.getInstance().setAddress("127.0.0.1", 1);
    }

    @After
    public void tearDown() {
        // The null check lets open() call tearDown before any screen exists, and makes a second
        // call do nothing.
        if (controller != null) {
            // Destroying the screen here is what rotatingAndClosingLeaveNoFrameCounterRunning
            // waits on to see its timer threads end.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** CameraManager as Home leaves it (no camera found), then the camera of that kind found, then the screen. */
    private BaseCameraView open(int kind) {
        // Closes the screen left by an earlier open() in the same test, so only one
        // CameraShowActivity is alive at a time.
        tearDown();
        manager.initCamera(new IjkVideoView(app));
        idle(); // the Wi-Fi player's failed start, while no camera is found
        // DENTAL becomes type 3; every other kind, 4 included, is used as the type unchanged.
        CameraManager.mProgrammeType = kind == DENTAL ? 3 : kind;
        if (kind == DENTAL) {
            AOADeviceFirmInfo info = new AOADeviceFirmInfo();
            info.SetmodelName("JL-WiFi-Camera");
            // This call is the only difference between DENTAL and plain type 3, which gets
            // GyroscopeView instead of DentalMirrorView. It must come before the activity is
            // built.
            manager.acceptFwInfoFinish(true, info, 3);
        }
        controller = Robolectric.buildActivity(CameraShowActivity.class).setup();
        screen = controller.get();
        // Runs the main-thread work the new screen posted, so its camera view exists before it is
        // read.
        idle();
        return view();
    }

    private BaseCameraView view() {
        // mCameraView is a private field of the activity, so it is read by reflection.
        return ReflectionHelpers.getField(screen, "mCameraView");
    }

    private static int scale(BaseCameraView v) {
        // Reads mVernierScale from the horizontal scale view. thresholdMovesScale compares it with
        // the value it works out by hand.
        return ReflectionHelpers.getField(v.findViewById(R.id.horizontal_scale), "mVernierScale");
    }

    private String success() {
        return app.getString(R.string.Util_Result_Success);
    }

    @Test
    public void opensOnItsViewAndShowsFrames() {
        // kinds and views pair up by index: 1 gives the black instrument view, 2 Lexin, 3
        // gyroscope and DENTAL the dental mirror view.
        int[] kinds = {1, 2, 3, DENTAL};
        Class<?>[] views = {BlackInstrumentView.class, LexinDentalMirrorView.class, GyroscopeView.class,
                DentalMirrorView.class};
        for (int i = 0; i < kinds.length; i++) {
            BaseCameraView v = open(kinds[i]);
            assertSame(views[i], v.getClass());
            manager.showBitmap(frame, CameraManager.mProgrammeType);
            idle();
            assertSame(frame, ((BitmapDrawable) v.getmCameraShow().getDrawable()).getBitmap());
            // For type 1 only the ImageView's drawable is checked; the other views must also keep
            // the same frame in mBitmap.
            if (kinds[i] != 1) {
                assertSame(frame, ReflectionHelpers.getField(v, "mBitmap"));
            }
        }
    }

    @Test
    public void recordAndPhotoOnRegisteredWifiCamera() throws Exception {
        BaseCameraView v = open(3);
        // Marks the licence as passed. Without this, photoKeyTakesPhotoOnlyWhenRegistered shows
        // that nothing is saved.
        manager.licenseCheck(true, 3);
        manager.showBitmap(frame, 3);
        idle();
        // The first click starts recording; waitFor polls until a saved file whose name starts
        // with Video_ appears.
        v.getmTakeRecord().performClick();
        waitFor(() -> saved("Video_") != null);
        assertEquals(View.GONE, v.getmBackBtn().getVisibility());
        assertEquals(View.VISIBLE, v.getmTakeVideoTimeRl().getVisibility());
        // Moving the main looper's clock on by one second ticks the recording timer from zero to
        // 00:00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("00:00:01", v.getmTakeVideoTime().getText().toString());
        // The second click stops recording. The success toast must be the first toast of the test,
        // and the video's path must reach the media scanner.
        v.getmTakeRecord().performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved("Video_").getPath()));
        assertEquals(View.VISIBLE, v.getmBackBtn().getVisibility());
        // A photo taken after recording brings the toast count to 2.
        v.getmTakePhoto().performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        assertNotNull(saved("Photo_"));
    }

    @Test
    public void recordLookWithoutProgramme() {
        // Types 1 and 2 have no programme: the views only show the recording and nothing is saved.
        for (int kind : new int[]{1, 2}) {
            BaseCameraView v = open(kind);
            v.getmTakeRecord().performClick();
            assertEquals(View.GONE, v.getmBackBtn().getVisibility());
            assertEquals(View.VISIBLE, v.getmTakeVideoTimeRl().getVisibility());
            v.getmTakeRecord().performClick();
            assertEquals(View.VISIBLE, v.getmBackBtn().getVisibility());
        }
        // A null latest toast means no toast at all was shown for either type.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingHidesGyroscopeSwitchUntilItStopsWhereSupported() {
        for (int kind : new int[]{2, 3, DENTAL}) {
            BaseCameraView v = open(kind);
            View gyroscope = v.findViewById(R.id.gy_switch);
            v.getmTakeRecord().performClick();
            assertEquals(View.GONE, gyroscope.getVisibility());
            v.getmTakeRecord().performClick();
            assertEquals(View.VISIBLE, gyroscope.getVisibility());
        }
        // Built with false as its last argument, the gyroscope view keeps gy_switch gone even
        // after a recording starts and stops.
        GyroscopeView without = new GyroscopeView(screen, new Handler(Looper.getMainLooper()), false);
        without.startRecoderUI();
        without.stopRecoderUI();
        assertEquals(View.GONE, without.findViewById(R.id.gy_switch).getVisibility());
        // This view was made by hand, not by the screen, so it is destroyed here.
        without.onDestroy();
    }

    @Test
    public void rotatingAndClosingLeaveNoFrameCounterRunning() throws Exception {
        for (int kind : new int[]{2, 3}) {
            // Counts live threads named Timer-, the default name java.util.Timer gives its
            // threads, before this screen opens.
            long before = timerThreads();
            BaseCameraView v = open(kind);
            // Two clicks turn the screen to landscape and back, so the view is built again twice.
            v.getmScreeBtn().performClick();
            v.getmScreeBtn().performClick();
            tearDown();
            // Timer threads end some time after they are cancelled, so this polls instead of
            // asserting at once.
            waitFor(() -> timerThreads() <= before);
        }
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void lockDisablesControlsAndUnlocks() {
        for (int kind : new int[]{1, 2, 3, DENTAL, 4}) {
            BaseCameraView v = open(kind);
            View lock = v.findViewById(R.id.app_topbar_right_image);
            lock.performClick();
            // The lock state lives in the static CAMERASHOW_IS_SCREEN, which is why setUp sets it
            // back to false.
            assertTrue(Constant.CAMERASHOW_IS_SCREEN);
            for (View b : new View[]{v.getmTakePhoto(), v.getmTakeRecord(), v.getmBackBtn(), v.getmScreeBtn()}) {
                assertFalse(b.isEnabled());
            }
            lock.performClick();
            assertFalse(Constant.CAMERASHOW_IS_SCREEN);
            // After unlocking, only the photo and back buttons are checked for being enabled
            // again.
            assertTrue(v.getmTakePhoto().isEnabled() && v.getmBackBtn().isEnabled());
        }
    }

    @Test
    public void flipFlips() {
        for (int kind : new int[]{2, 3, DENTAL, 4}) {
            BaseCameraView v = open(kind);
            v.findViewById(R.id.camera_left_right).performClick();
            assertTrue(Constant.BITMAP_IS_SCALE);
            // Flipping takes three paths: type 2 sets wifination.mirror, DENTAL rotates the
            // picture by 180, and the others start an animation.
            if (kind == 2) {
                assertTrue(wifination.mirror); // the Lexin camera flips the picture itself
            } else if (kind == DENTAL) {
                assertEquals(180f, v.getmCameraShow().getRotation(), 0f);
            } else {
                assertNotNull(v.getmCameraShow().getAnimation());
            }
            v.findViewById(R.id.camera_left_right).performClick();
            assertFalse(Constant.BITMAP_IS_SCALE);
        }
    }

    @Test
    public void gyroscopeSwitchHidesAndShowsCircle() {
        BaseCameraView v = open(3);
        assertEquals(View.VISIBLE, v.findViewById(R.id.camera_zhezhao).getVisibility());
        v.findViewById(R.id.gy_switch).performClick();
        assertFalse(CameraConstant.GYROSCOPE_SWITCH);
        // The switch ignores a second click within a second, so it stays off and the circle stays
        // hidden.
        v.findViewById(R.id.gy_switch).performClick(); // within a second: ignored
        assertEquals(View.GONE, v.findViewById(R.id.camera_zhezhao).getVisibility());
        // GYROSCOPE_SWITCH is static, so a screen opened afterwards starts with the switch off and
        // the circle hidden.
        v = open(3); // a new screen keeps the switch off
        assertEquals(View.GONE, v.findViewById(R.id.camera_zhezhao).getVisibility());
        v.findViewById(R.id.gy_switch).performClick();
        assertTrue(CameraConstant.GYROSCOPE_SWITCH);
        assertEquals(View.VISIBLE, v.findViewById(R.id.camera_zhezhao).getVisibility());
    }

    @Test
    public void gyroscopeSwitchUndoesLandscapeFlip() {
        BaseCameraView v = open(DENTAL);
        v.getmScreeBtn().performClick(); // landscape, unflipped: the picture is turned 180
        v.findViewById(R.id.camera_left_right).performClick();
        // In landscape the unflipped picture is at 180, so a flip brings it back to 0.
        assertEquals(0f, v.getmCameraShow().getRotation(), 0f);
        // The gyroscope switch undoes the flip: the flag clears, the rotation returns to 180 and
        // the flip button shows its left icon again.
        v.findViewById(R.id.gy_switch).performClick();
        assertFalse(Constant.BITMAP_IS_SCALE);
        assertEquals(180f, v.getmCameraShow().getRotation(), 0f);
        ImageView flip = v.findViewById(R.id.camera_left_right);
        assertEquals(R.drawable.ic_flip_left_icon, shadowOf(flip.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thresholdMovesScale() {
        // 23128 folds back to 16128: the top band, (2124 / 4292) * 49.5 + 67 = 91.
        for (int kind : new int[]{2, 3, DENTAL}) {
            BaseCameraView v = open(kind);
            // The same threshold must give the same scale position for types 2, 3 and DENTAL; type
            // 3 also shows its warning area.
            manager.acceptThreshold(23128, CameraManager.mProgrammeType);
            idle();
            assertEquals(91, scale(v));
            if (kind == 3) {
                assertEquals(View.VISIBLE, v.findViewById(R.id.camera_warning_rl).getVisibility());
            }
        }
    }

    @Test
    public void lowBatteryShowsDialog() {
        for (int kind : new int[]{1, 2, 3, DENTAL}) {
            BaseCameraView v = open(kind);
            manager.sendLowerBattery(15);
            idle();
            assertTrue(v.getmLowBatteryDialog().isShowing());
            assertSame(v.getmLowBatteryDialog(), ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void photoKeyTakesPhotoOnlyWhenRegistered() throws Exception {
        open(3);
        manager.showBitmap(frame, 3);
        // Key status 20 before any licence result shows no toast, so no photo is taken.
        manager.acceptKeyPressStatus(20, 3);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        manager.licenseCheck(true, 3);
        manager.acceptKeyPressStatus(20, 3);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(success(), ShadowToast.getTextOfLatestToast());
        assertNotNull(saved("Photo_"));
    }

    @Test
    public void screenButtonReinflatesInLandscape() {
        for (int kind : new int[]{2, 3, DENTAL, 4}) { // the black view hides its screen button
            BaseCameraView v = open(kind);
            View before = v.getmCameraShow();
            v.getmScreeBtn().performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
            // In landscape the layout is inflated again: the picture view is a new object, and the
            // photo button must have its listener set again.
            assertNotSame(before, v.getmCameraShow());
            assertTrue(v.getmTakePhoto().hasOnClickListeners());
        }
    }

    @Test
    public void burnPromptOpensLicenceDialog() {
        for (int kind : new int[]{1, 2, 3, DENTAL, 4}) {
            // Reported before open(), so the new screen starts with the burn prompt shown.
            manager.licenseCheck(false, kind); // refused: burning needed
            BaseCameraView v = open(kind);
            View prompt = v.findViewById(R.id.lic_find_burn);
            assertEquals(View.VISIBLE, prompt.getVisibility());
            v.findViewById(R.id.lic_find_burn_tv).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LicFindDownloadDialog);
            ShadowDialog.getLatestDialog().dismiss();
            // This broadcast is what hides the prompt once the dialog is dismissed.
            app.sendBroadcast(new Intent("ONLINE_BURN_SUCCESS_NOTIFY"));
            idle();
            assertEquals(View.GONE, prompt.getVisibility());
        }
    }
}
