/*
 * Keeps a list of Wi-Fi listeners and registers one receiver for network-state and connectivity
 * broadcasts when the first listener is added; the receiver is unregistered when the list empties.
 * Each broadcast compares the current SSID with the last one seen. It tells every listener of an
 * SSID change, and of a Wi-Fi IP address of zero.
 */
package com.talrilia.ypc.logicrelated.ipchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talrilia.ypc.uirelated.WDApplication;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the Wi-Fi network on the application context while it has listeners.
 */
public class IpChangManager {

    private static final IpChangManager INSTANCE = new IpChangManager();

    public static IpChangManager getInstance() {
        return INSTANCE;
    }

    private final List<IpListenerDelagate> mListeners = new ArrayList<>();
    private Context mContext;
    /**
     * Taken at registration, so the first broadcast reports only a real change.
     */
    private String mSsid = "";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ssid = UtilTools.acceptCurrentWifiId(context);
            WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String previous = mSsid;
            mSsid = ssid;
            // Iterates over a copy so that a listener may remove itself during the call.
            for (IpListenerDelagate listener : new ArrayList<>(mListeners)) {
                // An address of 0 means the phone has no IPv4 address on Wi-Fi. This is reported
                // on every broadcast while it lasts, not only when it starts.
                if (info == null || info.getIpAddress() == 0) {
                    listener.onEmptyIpListener();
                }
                // For example, going from A to CANNOT_GET_SSID calls onIpChangeListener(A,
                // CANNOT_GET_SSID) once. Repeated broadcasts with no change call nothing.
                if (!ssid.equals(previous)) {
                    listener.onIpChangeListener(previous, ssid);
                }
            }
        }
    };

    private IpChangManager() {
    }

    public void addWifiChangeListener(IpListenerDelagate listener) {
        mListeners.add(listener);
        Context app = WDApplication.getInstance();
        // Registered once per application context.
        if (mContext != app) {
            mSsid = UtilTools.acceptCurrentWifiId(app);
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            app.registerReceiver(mReceiver, filter);
            mContext = app;
        }
    }

    public void removerWifiChangeListener(IpListenerDelagate listener) {
        mListeners.remove(listener);
        // With the last listener gone, mContext is cleared so that the next add registers again
        // and reads a fresh SSID.
        if (mListeners.isEmpty() && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
    }
}
