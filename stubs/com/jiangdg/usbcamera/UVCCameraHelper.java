// Stand-in for AndroidUSBCamera's com.jiangdg.usbcamera.UVCCameraHelper (not served here): a small working
// replacement. It watches the phone's USB devices through UsbManager, asks permission, "connects" to the device
// and hands the NV21 frames it is given through onFrame (by whoever plays the camera: tests, the start command)
// to the preview listener. A recording is those frames one after another in a file named ".mp4" (no real
// encoding).
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UVCCameraHelper {

    /** Action of the broadcast that answers a permission request (UsbManager.requestPermission). */
    public static final String ACTION_USB_PERMISSION = "com.jiangdg.usbcamera.USB_PERMISSION";

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private static UVCCameraHelper sInstance;

    private final USBMonitor mUSBMonitor = new USBMonitor();
    private final List<Size> mSizes = new ArrayList<>();
    private Context mContext;
    private UsbManager mUsbManager;
    private OnMyDevConnectListener mListener;
    private AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    private BroadcastReceiver mReceiver;
    private UsbDevice mPermissionDevice;
    /** The open camera; null while closed. */
    private volatile UsbDevice mDevice;
    private volatile boolean mPreviewing;
    private volatile int mWidth = 640;
    private volatile int mHeight = 480;
    private FileOutputStream mRecord;
    private String mRecordPath;

    public static synchronized UVCCameraHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UVCCameraHelper();
        }
        return sInstance;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
        mContext = activity.getApplicationContext();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    /** Reports the USB devices present as attached, then each attach and detach broadcast. */
    public void registerUSB() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    mListener.onAttachDev(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    if (mDevice != null && !mUsbManager.getDeviceList().containsKey(mDevice.getDeviceName())) {
                        closeCamera();
                    }
                    mListener.onDettachDev(device);
                } else if (mPermissionDevice != null && mUsbManager.hasPermission(mPermissionDevice)) {
                    open(mPermissionDevice);
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            mListener.onAttachDev(device);
        }
    }

    public void unregisterUSB() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public int getUsbDeviceCount() {
        return mUsbManager.getDeviceList().size();
    }

    /** Opens the index-th USB device, first asking the user's permission when it is not granted. */
    public void requestPermission(int index) {
        UsbDevice device = new ArrayList<>(mUsbManager.getDeviceList().values()).get(index);
        if (mUsbManager.hasPermission(device)) {
            open(device);
        } else {
            mPermissionDevice = device;
            Intent answer = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, answer,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
        }
    }

    /** Connects and starts previewing at once, as the library does. */
    private void open(UsbDevice device) {
        mPermissionDevice = null;
        mDevice = device;
        mPreviewing = true;
        mListener.onConnectDev(device, true);
    }

    public boolean isCameraOpened() {
        return mDevice != null;
    }

    public void startPreview(CameraViewInterface cameraView) {
        mPreviewing = isCameraOpened();
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public void closeCamera() {
        mDevice = null;
        mPreviewing = false;
    }

    public void release() {
        closeCamera();
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    /** The sizes of the frames given so far. */
    public synchronized List<Size> getSupportedPreviewSizes() {
        return new ArrayList<>(mSizes);
    }

    public int getPreviewWidth() {
        return mWidth;
    }

    public int getPreviewHeight() {
        return mHeight;
    }

    /** Reconnects the open camera at the new size: onDisConnectDev, then onConnectDev. */
    public void updateResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
        UsbDevice device = mDevice;
        if (device != null) {
            closeCamera();
            mListener.onDisConnectDev(device);
            open(device);
        }
    }

    public synchronized boolean isRecording() {
        return mRecord != null;
    }

    /** Records the frames given from now on to the record path + ".mp4". */
    public synchronized void startRecording(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        AbstractUVCCameraHandler.mListener = listener;
        mRecordPath = params.getRecordPath() + ".mp4";
        new File(mRecordPath).getParentFile().mkdirs();
        try {
            mRecord = new FileOutputStream(mRecordPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Closes the recording and reports its path. */
    public void stopRecording() {
        synchronized (this) {
            try {
                mRecord.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecord = null;
        }
        AbstractUVCCameraHandler.mListener.onRecordResult(mRecordPath);
    }

    /**
     * For whoever plays the camera: one NV21 frame of width x height. Its size becomes the preview
     * size and joins the supported sizes; while recording it is added to the file; while
     * previewing it goes to the preview listener, on the caller's thread.
     */
    public void onFrame(byte[] nv21, int width, int height) {
        synchronized (this) {
            mWidth = width;
            mHeight = height;
            boolean known = false;
            for (Size s : mSizes) {
                known |= s.width == width && s.height == height;
            }
            if (!known) {
                mSizes.add(new Size(width, height));
            }
            if (mRecord != null) {
                try {
                    mRecord.write(nv21);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mPreviewing) {
            mPreviewListener.onPreviewResult(nv21);
        }
    }
}
