/*
 * Gathers phone data for a licence request: an id stored through SpUtils under the key "uuid",
 * random codes, the Android release and the network type.
 */
package com.talrilia.ypc.logicrelated.license;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;

import java.security.SecureRandom;

/**
 * Phone facts sent with a licence request.
 */
public class SystemUtils {

    private static final String UUID_KEY = "uuid";
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** The phone's id once made ("" before). */
    public static String getUuid(Context context) {
        return new SpUtils(context).getString(UUID_KEY, "");
    }

    public static void saveUuid(Context context, String uuid) {
        new SpUtils(context).putString(UUID_KEY, uuid);
    }

    /** length random letters and digits. */
    public static String getRandomCode(int length) {
        // Each character is drawn uniformly from the 62 in CODE_CHARS. A length of 0, or a
        // negative length, gives "" because the loop does not run.
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 1 Wi-Fi, 2 mobile, 0 none. */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not connected, gives 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // A connected network of any other type, such as Ethernet, also gives 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }
}
