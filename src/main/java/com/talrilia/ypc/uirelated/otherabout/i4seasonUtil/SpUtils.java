/*
 * Wraps one private preferences file named "ypc". Every instance reads and writes the same keys,
 * whatever context builds it, such as the PDF keys in Constant.
 */
package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved settings. */
public class SpUtils {
    private final SharedPreferences mSp;

    public SpUtils(Context context) {
        mSp = context.getSharedPreferences("ypc", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background and returns at once. A get right after still
        // sees the new value in memory.
        mSp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
