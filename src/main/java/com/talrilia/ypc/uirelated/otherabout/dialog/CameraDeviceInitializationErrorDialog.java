package com.talrilia.ypc.uirelated.otherabout.dialog;

import android.content.Context;
import android.os.Handler;

/** Shows why a camera was refused; OK closes it. */
public class CameraDeviceInitializationErrorDialog extends GeneralDialog {

    /** @param handler the caller's handler; OK only closes this dialog, so nothing is sent to it */
    public CameraDeviceInitializationErrorDialog(Context context, int theme, String text, Handler handler) {
        super(context, theme, null, text, false);
    }

    /** Shows a new error text in the same dialog. */
    public void reflashCode(String text) {
        setText(text);
    }
}
