package com.talrilia.ypc.uirelated.otherabout.logmanage;

import android.util.Log;

/** App log: writes to the Android log, tagged with the caller's class. */
public class LogWD {
    /** @param level the caller's message category; every category goes to the debug log */
    public static void writeMsg(Object caller, int level, String msg) {
        String name = caller.getClass().getName();
        // The name after the package, so an anonymous class shows as Outer$1.
        Log.d(name.substring(name.lastIndexOf('.') + 1), msg);
    }
}
