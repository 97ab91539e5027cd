package com.talrilia.ypc.logicrelated.wifimanager;

import java.util.List;

public interface OnWifiChangeListener {

    /** A scan finished: the networks it found. */
    void onWifiChanged(List<IWifi> wifis);
}
