// Stand-in for the UVC camera library's com.serenegiant.usb.common.AbstractUVCCameraHandler (not served here):
// its listener interfaces and the recording listener it keeps.
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {

    /** The listener of the recording in progress. */
    public static OnEncodeResultListener mListener;

    public interface OnPreViewResultListener {
        /** One NV21 preview frame. */
        void onPreviewResult(byte[] nv21Yuv);
    }

    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }
}
