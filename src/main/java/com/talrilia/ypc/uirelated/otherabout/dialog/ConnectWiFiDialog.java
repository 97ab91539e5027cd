package com.talrilia.ypc.uirelated.otherabout.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.talrilia.ypc.R;

/** Asks the user to join the camera's Wi-Fi; OK opens the phone's Wi-Fi settings. */
public class ConnectWiFiDialog extends GeneralDialog {

    public ConnectWiFiDialog(Context context) {
        super(context, R.style.wdDialog, null, context.getString(R.string.Dialog_Connect_WiFi_Message), false);
    }

    @Override
    protected void onOk() {
        getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        dismiss();
    }
}
