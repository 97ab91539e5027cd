package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.talrilia.ypc.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers used across the app. */
public class UtilTools {
    private static MediaActionSound sShutter;

    /** The phone's Wi-Fi name without quotes, or "CANNOT_GET_SSID" when it cannot be read. */
    public static String acceptCurrentWifiId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
            return "CANNOT_GET_SSID";
        }
        return ssid.replace("\"", "");
    }

    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** For example "2024-05-01 10:15:30.123". */
    public static String getMsecTimeFromLong(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    /** Makes the folder (and its parents); true when it exists afterwards. */
    public static boolean createFolderInSdcard(String path) {
        File folder = new File(path);
        return folder.exists() || folder.mkdirs();
    }

    /** Makes an empty file; true when it exists afterwards. */
    public static boolean createFileInfSdcard(String path) {
        File file = new File(path);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The text's GBK bytes, each byte as one char (0..255), as the PDF maker reads them. */
    public static String encoderGbk(String text) {
        return new String(text.getBytes(Charset.forName("GBK")), StandardCharsets.ISO_8859_1);
    }

    /** "0aff" -> {0x0a, 0xff}. */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** a / b rounded half-up to scale decimals; 0 when b is 0 (no frame size known yet). */
    public static double getRoundDecimal(long a, long b, int scale) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Toasts whether a photo, video, PDF or setting succeeded. */
    public static void showResultToast(Context context, boolean isSuccess) {
        showToast(context, context.getString(isSuccess ? R.string.Util_Result_Success : R.string.Util_Result_Failure));
    }

    /** The camera shutter sound. */
    public static void playTakePhotoAudio(Context context) {
        if (sShutter == null) {
            sShutter = new MediaActionSound();
        }
        sShutter.play(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Gives the activity's clickable views a pressed look: half transparent while pressed. Called
     * before setContentView, so it watches the layout and fits each clickable view that has no
     * state animator of its own (framework buttons keep theirs).
     */
    public static void setClickEffect(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                addPressedAlpha(decor);
            }
        });
    }

    private static void addPressedAlpha(View view) {
        if (view.isClickable() && view.getStateListAnimator() == null) {
            StateListAnimator animator = new StateListAnimator();
            animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(view, "alpha", 0.5f));
            animator.addState(new int[0], ObjectAnimator.ofFloat(view, "alpha", 1f));
            view.setStateListAnimator(animator);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addPressedAlpha(group.getChildAt(i));
            }
        }
    }

    /** Sends the app's traffic through the Wi-Fi network (the camera's). */
    public static void bindWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                cm.bindProcessToNetwork(network);
                return;
            }
        }
    }

    /** Lets the system pick the network again (e.g. mobile data to reach the internet). */
    public static void unBindWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.bindProcessToNetwork(null);
    }
}
