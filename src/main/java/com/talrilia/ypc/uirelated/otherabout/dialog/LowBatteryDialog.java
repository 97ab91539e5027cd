package com.talrilia.ypc.uirelated.otherabout.dialog;

import android.content.Context;

import com.talrilia.ypc.R;

/** Tells the user the camera's battery is low; OK closes it. */
public class LowBatteryDialog extends GeneralDialog {

    public LowBatteryDialog(Context context) {
        super(context, R.style.wdDialog, null, context.getString(R.string.Dialog_Low_Battery_Message), false);
    }
}
