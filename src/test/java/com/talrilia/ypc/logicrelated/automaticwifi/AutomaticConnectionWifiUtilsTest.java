/*
 * Drives the Wi-Fi auto-connect singleton under Robolectric with a shadowed network stack:
 * location on, the phone on HomeNet, and one camera-named network in the scan results. Two tests
 * check that the singleton stops early and sets nothing going, depending on the SDK level and the
 * location permission. The third opens Home on SDK 28 and waits until the camera network is joined
 * and the scan receiver is dropped. It then checks Home's spinner, and that a second request joins
 * a newly scanned camera. Tests overwrite Build.VERSION.SDK_INT, so tearDown puts the runner's
 * value back.
 */
package com.talrilia.ypc.logicrelated.automaticwifi;

import static com.talrilia.ypc.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.uirelated.homepage.HomepageActivity;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutomaticConnectionWifiUtilsTest {
    private static final String CAM = "YPC-BK7231U-H2";
    /**
     * Captured per test instance before any test changes it, so tearDown can restore it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Application app;
    private ShadowWifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singleton's connect flag survives between tests, so it is cleared first.
        AutomaticConnectionWifiUtils.getInstance().setConnect(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        wifi.setConnectionInfo(info);
        // One WPA2 network named like a camera, strong at -40 dBm on 2412 MHz.
        wifi.setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(CAM, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)));
        // Clearing the log leaves the later log search with only this test's lines.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Starts it and waits for its log line saying why it stopped; then nothing was set going. */
    private void assertStopsWith(String reason) throws InterruptedException {
        AutomaticConnectionWifiUtils.getInstance().startAutoConnect(app);
        waitFor(() -> ShadowLog.getLogsForTag("startAutoConnect").stream().anyMatch(l -> l.msg.contains(reason)));
        // One more idle runs work posted around the log line before the negative checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AutomaticConnectionWifiUtils.getInstance().isConnect());
        // No scan-results receiver may remain, Home must get no broadcast, and no network may be
        // enabled.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "OPEN_WIFI_END_START_CONNECT_DEVICE".equals(i.getAction())));
        assertNull(wifi.getLastEnabledNetwork());
    }

    @Test
    public void android10AndUp_stopsAtFirstCheck() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertStopsWith("android 10");
    }

    @Test
    public void android9_withoutLocationPermission_doesNothing() throws InterruptedException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertStopsWith("无位置权限");
    }

    @Test
    public void android9_joinsScannedCameraWifi_andHomeStartsConnecting() throws InterruptedException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomepageActivity> ctl = Robolectric.buildActivity(HomepageActivity.class).setup();
        HomepageActivity home = ctl.get(); // Home starts the auto-connect

        // Both must hold: a network was enabled, and the scan-results receiver is unregistered
        // again.
        waitFor(() -> wifi.getLastEnabledNetwork() != null && shadowOf(app)
                .getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());
        WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
        // WifiConfiguration keeps the SSID and the key wrapped in double quotes.
        assertEquals("\"" + CAM + "\"", joined.SSID);
        assertEquals("\"" + Constant.CONNECT_WIFI_PASSWORD + "\"", joined.preSharedKey);
        assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(AutomaticConnectionWifiUtils.getInstance().isConnect());
        // Home got "OPEN_WIFI_END_START_CONNECT_DEVICE": it shows the connecting spinner.
        ImageView status = home.findViewById(R.id.homepage_camera_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.ic_circle_wait, shadowOf(status.getDrawable()).getCreatedFromResId());

        // A second request, with another camera in range, joins that one.
        wifi.setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("YPC-BK7231U-H100L", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -40, 2412)));
        // The connect flag is still set from the first join, yet this request must act on the new
        // scan results.
        AutomaticConnectionWifiUtils.getInstance().startAutoConnect(app);
        // Passes only once the most recently enabled network is the new camera's.
        waitFor(() -> "\"YPC-BK7231U-H100L\"".equals(wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID));
        // Home is taken through pause, stop and destroy before the next test.
        ctl.pause().stop().destroy();
    }
}
