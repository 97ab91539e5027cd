// Stand-in for the UVC camera library's com.serenegiant.usb.UVCCamera (not served here): its static settings.
package com.serenegiant.usb;

public class UVCCamera {
    public static String mLogPath;
    public static boolean mIsReset;
}
