package com.talrilia.ypc.uirelated.otherabout.Language;

import android.content.Context;

/** Text lookup in the app's language. */
public class Strings {
    public static String getString(int resId, Context context) {
        return context.getString(resId);
    }
}
