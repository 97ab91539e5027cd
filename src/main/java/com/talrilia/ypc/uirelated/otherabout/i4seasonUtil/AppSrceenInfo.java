package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Whether the app runs on a phone or a tablet. */
public class AppSrceenInfo {
    private static final AppSrceenInfo sInstance = new AppSrceenInfo();
    private boolean mIsPhone = true;

    public static AppSrceenInfo getInstance() {
        return sInstance;
    }

    /** A screen whose short side is under 600dp is a phone's. */
    public void initScreenPixValue(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        mIsPhone = Math.min(dm.widthPixels, dm.heightPixels) / dm.density < 600;
    }

    public boolean isPhoneVersion() {
        return mIsPhone;
    }
}
