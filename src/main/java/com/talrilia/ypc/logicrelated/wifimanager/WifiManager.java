/*
 * Lists nearby networks and joins them through the platform Wi-Fi service. Setting a listener
 * registers a scan-results receiver and starts a scan. Each results broadcast turns the
 * ScanResults into IWifi entries: saved when a configured network has the quoted SSID, and
 * encrypted when the capabilities name WEP, WPA or EAP. The connect methods either enable a saved
 * configuration or add a new open or WPA-PSK one and enable it; they return false when adding or
 * enabling fails.
 */
package com.talrilia.ypc.logicrelated.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps android.net.wifi.WifiManager: scans and joins networks (Android 9 and lower).
 */
public class WifiManager implements IWifiManager {

    private final Context mContext;
    private final android.net.wifi.WifiManager mManager;
    /**
     * Non-null exactly while mScanReceiver is registered, since only setOnWifiChangeListener
     * changes either.
     */
    private OnWifiChangeListener mListener;

    private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnWifiChangeListener listener = mListener;
            if (listener != null) {
                listener.onWifiChanged(scannedWifis());
            }
        }
    };

    private WifiManager(Context context) {
        mContext = context;
        mManager = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static IWifiManager create(Context context) {
        return new WifiManager(context);
    }

    @Override
    public boolean isOpened() {
        return mManager.isWifiEnabled();
    }

    @Override
    public synchronized void setOnWifiChangeListener(OnWifiChangeListener listener) {
        // Registration follows only the change between null and non-null. Replacing one listener
        // with another neither registers twice nor unregisters, and passing null twice does
        // nothing.
        if (mListener == null && listener != null) {
            mContext.registerReceiver(mScanReceiver,
                    new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } else if (mListener != null && listener == null) {
            mContext.unregisterReceiver(mScanReceiver);
        }
        mListener = listener;
        if (listener != null) {
            // Each non-null call asks for a new scan, but startScan's result is ignored, so
            // networks arrive only when the system broadcasts results.
            mManager.startScan();
        }
    }

    /** Stops listening. */
    public void releass() {
        setOnWifiChangeListener(null);
    }

    private List<IWifi> scannedWifis() {
        List<IWifi> wifis = new ArrayList<>();
        for (ScanResult result : mManager.getScanResults()) {
            // Null capabilities count as an open network.
            String caps = result.capabilities == null ? "" : result.capabilities;
            wifis.add(new Wifi(result.SSID, savedConfig(result.SSID) != null,
                    caps.contains("WEP") || caps.contains("WPA") || caps.contains("EAP")));
        }
        return wifis;
    }

    private WifiConfiguration savedConfig(String name) {
        List<WifiConfiguration> configs = mManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Configured SSIDs are stored in quotes, so the scanned name is quoted before
                // comparing; a scanned Cam matches a configuration whose SSID is "Cam" with its
                // quotes.
                if (quoted(name).equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private static String quoted(String text) {
        return "\"" + text + "\"";
    }

    private boolean enable(int networkId) {
        // addNetwork returns -1 on failure. Passing true to enableNetwork also disables the other
        // networks so the phone moves to this one.
        return networkId != -1 && mManager.enableNetwork(networkId, true);
    }

    @Override
    public boolean connectSavedWifi(IWifi wifi) {
        WifiConfiguration config = savedConfig(wifi.name());
        return config != null && enable(config.networkId);
    }

    @Override
    public boolean connectOpenWifi(IWifi wifi) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(wifi.name());
        // KeyMgmt.NONE marks the new configuration as open.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return enable(mManager.addNetwork(config));
    }

    @Override
    public boolean connectEncryptWifi(IWifi wifi, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(wifi.name());
        // Quoted because the platform reads a quoted preSharedKey as an ASCII passphrase rather
        // than a hex key.
        config.preSharedKey = quoted(password);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return enable(mManager.addNetwork(config));
    }

    /**
     * Immutable holder for one scanned network, filled by scannedWifis.
     */
    private static class Wifi implements IWifi {
        private final String name;
        private final boolean saved;
        private final boolean encrypt;

        Wifi(String name, boolean saved, boolean encrypt) {
            this.name = name;
            this.saved = saved;
            this.encrypt = encrypt;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public boolean isSaved() {
            return saved;
        }

        @Override
        public boolean isEncrypt() {
            return encrypt;
        }
    }
}
