package com.talrilia.ypc.uirelated;

import android.app.Activity;
import android.text.TextUtils;

import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;

import java.io.File;

/** App settings that need checking before use. */
public class AppConfigInitInstance {
    private static final AppConfigInitInstance sInstance = new AppConfigInitInstance();

    public static AppConfigInitInstance getInstance() {
        return sInstance;
    }

    /** Forgets a saved PDF header, footer or logo picture whose file is gone. */
    public void checkPdfHeader(Activity activity) {
        SpUtils spUtils = new SpUtils(activity);
        for (String key : new String[]{Constant.PDF_HEADER, Constant.PDF_FOOTER, Constant.PDF_LOGO}) {
            String path = spUtils.getString(key, "");
            if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                spUtils.remove(key);
            }
        }
    }
}
