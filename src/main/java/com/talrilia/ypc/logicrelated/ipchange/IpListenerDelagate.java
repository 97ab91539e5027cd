package com.talrilia.ypc.logicrelated.ipchange;

/**
 * Told of changes of the phone's Wi-Fi network.
 */
public interface IpListenerDelagate {

    /** The SSID changed ("CANNOT_GET_SSID" when there is none). */
    void onIpChangeListener(String previousWifisSsid, String currentWifisSsid);

    /** The phone has no IP address on Wi-Fi. */
    void onEmptyIpListener();
}
