package com.talrilia.ypc.uirelated.otherabout.dialog;

import android.app.Activity;
import android.content.Context;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.automaticwifi.AutomaticConnectionWifiUtils;
import com.talrilia.ypc.logicrelated.camera.CameraManager;

/** Asks before leaving the app; OK releases the cameras and the Wi-Fi auto-connect and finishes the activity. */
public class AppExitDialog extends GeneralDialog {
    private final Activity mActivity;

    public AppExitDialog(Context context, int theme) {
        super(context, theme, null, context.getString(R.string.Dialog_Exit_Message), true);
        mActivity = (Activity) context;
    }

    @Override
    protected void onOk() {
        dismiss();
        CameraManager.getInstance().destoryCamera();
        AutomaticConnectionWifiUtils.getInstance().release();
        mActivity.finish();
    }
}
