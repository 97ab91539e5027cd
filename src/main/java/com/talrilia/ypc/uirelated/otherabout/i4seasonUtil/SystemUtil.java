package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import android.app.Activity;

import com.talrilia.ypc.R;

/** Window look. */
public class SystemUtil {

    /** Paints the status bar in the app's action colour. */
    public static void setStatusBarColor2(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.apptakeaction));
    }
}
