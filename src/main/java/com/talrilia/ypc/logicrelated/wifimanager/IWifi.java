package com.talrilia.ypc.logicrelated.wifimanager;

/**
 * A scanned Wi-Fi network.
 */
public interface IWifi {

    /** SSID without quotes. */
    String name();

    /** Among the phone's configured networks. */
    boolean isSaved();

    /** WEP, WPA or EAP. */
    boolean isEncrypt();
}
