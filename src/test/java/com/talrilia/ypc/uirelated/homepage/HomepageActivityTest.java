/*
 * Tests HomepageActivity under Robolectric while the phone is on a Wi-Fi network that is not a
 * camera's. setUp clears the licence switches, points BWSocket at the loopback address and sets
 * the Wi-Fi SSID before building the activity, so the screen starts offline. Tests then send the
 * broadcasts the camera layer would send, or attach a USB device. They check icons by the resource
 * id each drawable was made from, dialogs through ShadowDialog, and the next started activity
 * through the shadow.
 */
package com.talrilia.ypc.uirelated.homepage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.talrilia.ypc.R;
import com.talrilia.ypc.librelated.bwsocket.BWSocket;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.uirelated.functionview.album.AlbumListActivity;
import com.talrilia.ypc.uirelated.functionview.setting.SettingActivity;
import com.talrilia.ypc.uirelated.functionview.tutorial.TutorialActivity;
import com.talrilia.ypc.uirelated.maininitframe.GuidePermissionForStorageActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.dialog.AppExitDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.CameraDeviceInitializationErrorDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.ConnectWiFiDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.GeneralDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {
    private Application app;
    private ActivityController<HomepageActivity> ctl;
    private HomepageActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A chained assignment that sets all three static switches to false.
        FunctionSwitch.Lic_Need_Online_Burning = FunctionSwitch.isOffline = FunctionSwitch.Lic_Pop_Show = false;
        BWSocket.getInstance().setAddress("127.0.0.1", 9);
        // The phone is on a Wi-Fi that is not a camera's.
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID must be set before the activity is set up, because the start-up state is judged
        // from it.
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ctl = Robolectric.buildActivity(HomepageActivity.class).setup();
        home = ctl.get();
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
    }

    private void idle() {
        // Runs only the tasks already due, without moving the clock; delays need idleFor, as in
        // the five-second test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private int icon(int id) {
        // The resource id the ImageView's drawable was made from, compared with R.drawable ids.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int poster() {
        ViewGroup carousel = home.findViewById(R.id.homepage_haibao_scl);
        // Returns the index of the first visible child of the carousel, or -1 when none is
        // visible.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildAt(i).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void offCameraWifi_showsOfflineAndWifiPrompt_cameraButtonPromptsAgain() {
        assertEquals(home.getResources().getDisplayMetrics().heightPixels, Constant.SCREEN_HEIGHT);
        assertEquals(R.drawable.ic_wifi_unline, icon(R.id.homepage_wifi_status));
        assertEquals(View.GONE, home.findViewById(R.id.homepage_camera_status).getVisibility());
        // The Wi-Fi prompt opens by itself at start-up, with no click needed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConnectWiFiDialog && d.isShowing());
        assertEquals(home.getString(R.string.Dialog_Connect_WiFi_Message), text(d, R.id.dialog_text));
        d.findViewById(R.id.dialog_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
        assertFalse(d.isShowing());

        click(R.id.homepage_start_ll); // no camera, status 0
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectWiFiDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openWifiBroadcastSpins_noCameraIn5s_showsNotConnectedAgain() {
        // Closes the start-up prompt, so a prompt showing later must have been shown again.
        ShadowDialog.getLatestDialog().dismiss();
        send(new Intent("OPEN_WIFI_END_START_CONNECT_DEVICE"));
        View status = home.findViewById(R.id.homepage_camera_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Five seconds with no camera found hides the spinner and shows the Wi-Fi prompt again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, status.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectWiFiDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceFindShowsSpinner_errorCodesOpenDialog_code3NotConnected() {
        ShadowDialog.getLatestDialog().dismiss();
        send(new Intent("DEVICE_FIND"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_camera_status).getVisibility());
        assertEquals(R.drawable.ic_circle_wait, icon(R.id.homepage_camera_status));

        Dialog err = null;
        // Codes 0, 1 and 2 each show the error dialog, with the code added after the
        // illegal-device message.
        for (int code = 0; code <= 2; code++) {
            send(new Intent("DEVICE_REGIST_ERROR_NOTIFY").putExtra("DEVICE_REGIST_ERROR_INFO", code));
            err = ShadowDialog.getLatestDialog();
            assertTrue(err instanceof CameraDeviceInitializationErrorDialog && err.isShowing());
            assertEquals(home.getString(R.string.License_Device_Illegal) + "\r\n\r\nerrCode: " + code,
                    text(err, R.id.dialog_text));
        }
        err.findViewById(R.id.dialog_ok).performClick();
        assertFalse(err.isShowing());

        send(new Intent("DEVICE_FIND"));
        send(new Intent("DEVICE_REGIST_ERROR_NOTIFY").putExtra("DEVICE_REGIST_ERROR_INFO", 3));
        // Code 3 opens no new dialog: the latest is still the closed one. It hides the spinner and
        // shows the Wi-Fi icon offline.
        assertSame(err, ShadowDialog.getLatestDialog());
        assertFalse(err.isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.homepage_camera_status).getVisibility());
        assertEquals(R.drawable.ic_wifi_unline, icon(R.id.homepage_wifi_status));
    }

    @Test
    public void registeredUsbCamera_showsConnectedAndModelPoster() {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0xEF, 2, 1, "Maker",
                "USB Camera", "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String pkg) {
                        return "SN1";
                    }
                });
        // The second argument grants permission for the device, so the attach broadcast can open
        // it.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        send(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        // Once the USB camera is attached, the manager reports SDK callback status 2 and both
        // icons show it online.
        assertEquals(2, CameraManager.getInstance().getSDKCallbackOnlineStatus());
        assertEquals(R.drawable.ic_wifi_online, icon(R.id.homepage_wifi_status));
        assertEquals(R.drawable.ic_circle_full, icon(R.id.homepage_camera_status));
        assertEquals(7, poster()); // the USB camera's model (its device name) is not a listed one

        AOADeviceFirmInfo info = new AOADeviceFirmInfo();
        info.SetmodelName("YPC-BK7231U-H2");
        // Firmware info with a listed model name, reported as type 4, moves the carousel to poster
        // 4.
        CameraManager.getInstance().acceptFwInfoFinish(true, info, 4);
        idle();
        assertEquals(4, poster());
    }

    @Test
    public void album_guideThenSettingsDialogThenList() {
        // Without storage permission, and with the guide not yet marked as seen, the album opens
        // the storage permission guide.
        click(R.id.homepage_album_ll);
        assertEquals(GuidePermissionForStorageActivity.class.getName(), next().getComponent().getClassName());

        // Once this tag is set, the album button shows a dialog that leads to the app's settings
        // page instead.
        new SpUtils(home).putBoolean("STORAGE_PERMISSION_TAG", true);
        click(R.id.homepage_album_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(GeneralDialog.class, d.getClass());
        assertEquals(home.getString(R.string.App_Permission_Title), text(d, R.id.dialog_text));
        assertEquals(home.getString(R.string.App_Go_Setting), text(d, R.id.dialog_ok));
        d.findViewById(R.id.dialog_ok).performClick();
        idle();
        Intent settings = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.talrilia.ypc", settings.getDataString());
        assertFalse(d.isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After both storage permissions are granted, the album opens the list directly.
        click(R.id.homepage_album_ll);
        assertEquals(AlbumListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tutorialAndSettingsOpen() {
        click(R.id.homepage_tutorial_ll);
        assertEquals(TutorialActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.homepage_setting_btn);
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void back_opensExitDialog_confirmFinishes() {
        // onKeyDown returns true, so the back key is consumed and the activity keeps running until
        // the exit dialog is confirmed.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AppExitDialog && d.isShowing());
        assertEquals(home.getString(R.string.Dialog_Exit_Message), text(d, R.id.dialog_text));
        assertFalse(home.isFinishing());
        d.findViewById(R.id.dialog_ok).performClick();
        assertTrue(home.isFinishing());
    }
}
