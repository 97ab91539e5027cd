// Stand-in for the UVC camera library's com.serenegiant.usb.widget.UVCCameraTextureView (not served here).
package com.serenegiant.usb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The USB camera's view. The stand-in camera draws nothing on it and has no surface, so the
 * callback's surface methods are never called; the picture reaches the screen as frames.
 */
public class UVCCameraTextureView extends View implements CameraViewInterface {

    public UVCCameraTextureView(Context context) {
        super(context);
    }

    public UVCCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(Callback callback) {
    }
}
