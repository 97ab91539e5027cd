package com.talrilia.ypc.logicrelated.wifimanager;

public interface IWifiManager {

    /** Wi-Fi switched on. */
    boolean isOpened();

    /** Starts a scan whose networks go to the listener; null stops listening. */
    void setOnWifiChangeListener(OnWifiChangeListener listener);

    boolean connectSavedWifi(IWifi wifi);

    boolean connectOpenWifi(IWifi wifi);

    boolean connectEncryptWifi(IWifi wifi, String password);
}
