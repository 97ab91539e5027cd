/*
 * Runs Home and the camera screen against a loopback Wi-Fi camera from StandInWifiCamera whose
 * licence flash holds no valid record, so each path ends in refusal. setUp resets the licence
 * flags and encodes a black 64x48 JPEG as the camera's only frame. It then points the BWSocket
 * singleton at the camera and sets the phone's SSID to the model. tearDown stops the camera and
 * pumps the looper until the Wi-Fi programme type is dropped. The tests follow Home from discovery
 * to refusal and back offline, check that the camera screen shows frames but saves no photo, and
 * drive BaishiweiCamera directly to write the flash and read it back.
 */
package com.talrilia.ypc.logicrelated.camera.baishiwei;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.talrilia.ypc.R;
import com.talrilia.ypc.librelated.bwsocket.BWSocket;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.camera.ICameraDelegate;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.homepage.HomepageActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.dialog.LicFindDownloadDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import tv.danmaku.ijk.media.player.StandInWifiCamera;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/** The Wi-Fi camera as Home joins it: the stand-in camera streams a 64x48 picture; its blank flash is refused. */
@RunWith(RobolectricTestRunner.class)
public class BaishiweiCameraTest {
    private static final String MODEL = "YPC-BK7231U-H2";
    private final CameraManager cm = CameraManager.getInstance();
    private StandInWifiCamera cam;

    /**
     * Unlike MainLooper.waitFor, it idles before each check and fails with "timed out" after 5 s
     * of wall time. The 20 ms sleeps let the socket threads deliver.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Replaces the connection info the app reads, so it sees the phone on the network name.
     */
    static void ssid(String name) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(name);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    /**
     * Resource id the view's drawable was created from, for comparison with R.drawable constants.
     */
    static int res(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Before
    public void setUp() throws Exception {
        // Static flags outlive a test, so each test starts with all three false. The first test
        // then expects Lic_Need_Online_Burning to have been turned on.
        FunctionSwitch.Lic_Need_Online_Burning = FunctionSwitch.isOffline = FunctionSwitch.Lic_Pop_Show = false;
        // A fresh TYPE_INT_RGB image is all black.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        cam = StandInWifiCamera.start(MODEL, "V2.1.7", Collections.singletonList(jpeg.toByteArray()), 30);
        BWSocket.getInstance().setAddress("127.0.0.1", cam.getPort());
        ssid(MODEL);
    }

    @After
    public void tearDown() throws Exception {
        cam.stop();
        // A streaming player reports the stop now, not in the next test.
        for (int i = 0; i < 50 && CameraManager.mProgrammeType == ICameraDelegate.BAISHIWEI_PROGRAMME; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private HomepageActivity refusedHome() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // Status 3 is the one AppHost labels "refused: no licence".
        await(() -> cm.getSDKCallbackOnlineStatus() == 3);
        return home;
    }

    @Test
    public void homeFindsCameraBlankFlashRefusesItFwInfoAndOfflineWhenStopped() throws Exception {
        HomepageActivity home = refusedHome();
        List<String> sent = new java.util.ArrayList<>();
        Intent error = null;
        // Broadcasts are read in sending order, so index order shows which came first. The list
        // doubles as the failure message.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(i.getAction());
            if ("DEVICE_REGIST_ERROR_NOTIFY".equals(i.getAction())) error = i;
        }
        assertTrue(sent.toString(), sent.indexOf("DEVICE_FIND") >= 0
                && sent.indexOf("DEVICE_FIND") < sent.indexOf("DEVICE_REGIST_ERROR_NOTIFY"));
        assertEquals(3, error.getIntExtra("DEVICE_REGIST_ERROR_INFO", -1));
        assertEquals(ICameraDelegate.BAISHIWEI_PROGRAMME, CameraManager.mProgrammeType);
        // Found but not online: the device status stays false.
        assertFalse(cm.getDeviceOnlineStatus());
        assertTrue(FunctionSwitch.Lic_Need_Online_Burning);
        assertEquals(MODEL, FunctionSwitch.deveceWifiSsid);
        View status = home.findViewById(R.id.homepage_camera_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.ic_circle_wait, res(status)); // still the spinner, never the connected ring
        // Home pops up no dialog for the refusal.
        assertNull(ShadowDialog.getLatestDialog());

        AOADeviceFirmInfo[] info = new AOADeviceFirmInfo[1];
        // The callback keeps the info only when ok is true, so the wait ends only on a successful
        // reply.
        cm.acceptFwInfo((ok, i) -> info[0] = ok ? i : null);
        await(() -> info[0] != null);
        assertEquals(MODEL, info[0].getModelName());
        assertEquals("V2.1.7", info[0].getFwVersion());

        ssid("HomeNet"); // the camera is switched off and the phone leaves its Wi-Fi
        cam.stop();
        // Waits for status 0 and the hidden spinner together. After that, Home shows the offline
        // Wi-Fi icon, the programme type is cleared and isOffline is set.
        await(() -> cm.getSDKCallbackOnlineStatus() == 0 && status.getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_wifi_unline, res(home.findViewById(R.id.homepage_wifi_status)));
        assertEquals(ICameraDelegate.NONE_PROGRAMME, CameraManager.mProgrammeType);
        assertTrue(FunctionSwitch.isOffline);
    }

    @Test
    public void cameraScreenShowsPictureAndBurnPromptAndTakesNoPhotoFromRefusedCamera() throws Exception {
        HomepageActivity home = refusedHome();
        // The click only records the start intent, and the test builds the camera screen from that
        // intent itself.
        home.findViewById(R.id.homepage_start_ll).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraShowActivity.class.getName(), next.getComponent().getClassName());
        CameraShowActivity screen = Robolectric.buildActivity(CameraShowActivity.class, next).setup().get();
        ImageView show = screen.findViewById(R.id.app_camera_show);
        // Waits until a decoded frame replaces the placeholder. Its size must match the 64x48
        // JPEG.
        await(() -> show.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) show.getDrawable()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) show.getDrawable()).getBitmap().getHeight());
        // The burn prompt shows on a refused camera's screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lic_find_burn).getVisibility());

        cam.sendKey((byte) 0, (byte) 1); // the camera's photo key
        // The log line proves the key press arrived, so the quiet period that follows is
        // meaningful.
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> "acceptKeyPressStatus keyType: 20".equals(l.msg)));
        File photos = new File(AppPathInfo.getSaveCameraDataPath());
        // About 0.5 s of checks that the save folder stays absent or empty.
        for (int i = 0; i < 25; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!photos.exists() || photos.list().length == 0);
        }

        // Tapping the prompt's text opens the licence download dialog.
        screen.findViewById(R.id.lic_find_burn_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LicFindDownloadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void writtenFlashIsReadBackAndRefused() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        // Dynamic proxy that records each delegate call as the method name plus its arguments and
        // returns null.
        ICameraDelegate delegate = (ICameraDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraDelegate.class}, (p, m, a) -> {
                    calls.add(m.getName() + Arrays.toString(a));
                    return null;
                });
        BaishiweiCamera bw = new BaishiweiCamera(new IjkVideoView(RuntimeEnvironment.getApplication()),
                new Handler(Looper.getMainLooper()), delegate);
        // The camera's private socket callback is read by reflection, so the wrapper can forward
        // to it first and then capture the raw reply.
        Field f = BaishiweiCamera.class.getDeclaredField("bwSocketCallback");
        f.setAccessible(true);
        BWSocket.BWSocketCallback real = (BWSocket.BWSocketCallback) f.get(bw);
        LinkedBlockingQueue<HashMap<String, String>> replies = new LinkedBlockingQueue<>();
        // Replaces the singleton socket's callback, so a reply reaches the queue only after the
        // camera has handled it.
        BWSocket.getInstance().setCallback(new BWSocket.BWSocketCallback() {
            public void didConnectToHost(String url, int port) {
                real.didConnectToHost(url, port);
            }

            public void didGetInformation(HashMap<String, String> result) {
                real.didGetInformation(result);
                replies.add(result);
            }

            public void didDisconnectFromHost() {
                real.didDisconnectFromHost();
            }
        });
        // 97 copies of "11" make 194 hex digits, that is 97 bytes.
        String hex = String.join("", Collections.nCopies(97, "11")); // not a licence record
        bw.writeFlash(hex);
        // The write must be acknowledged with statusCode 200 within 5 s. On timeout poll returns
        // null.
        assertEquals("200", replies.poll(5, TimeUnit.SECONDS).get("statusCode"));
        bw.readFlash();
        // The DATA read back must equal the written hex exactly.
        assertEquals(hex, replies.poll(5, TimeUnit.SECONDS).get("DATA"));
        await(() -> calls.contains("licenseCheck[false, 3]"));
        // licenseCheck(false, 3) must be the only delegate call made.
        assertEquals(1, calls.size());
    }
}
