/*
 * Connects a USB (UVC) camera, driven through UVCCameraHelper, to the app's ICameraProgramme
 * interface, and forwards its events and results to the ICameraDelegate tagged as the OTG
 * programme. The caller sets the view with setmUVCCameraView and then calls initCamera, which
 * registers this object as the view callback, USB listener and preview frame listener before
 * registering for USB events. An attach requests permission and a connect marks preview as
 * running. Each frame passed to onPreviewResult becomes a Bitmap whose size is stored in Constant,
 * and it is forwarded as a threshold and an image. Photos and videos are saved off the UI thread
 * and reported to mHandler, while isRequest, isPreview and isSetResolution carry state between the
 * USB and surface callbacks.
 */
package com.talrilia.ypc.logicrelated.camera.otg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.talrilia.ypc.logicrelated.camera.ICameraDelegate;
import com.talrilia.ypc.logicrelated.camera.ICameraProgramme;
import com.talrilia.ypc.uirelated.WDApplication;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.FileUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.ImgUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.media.OperateLocalMedia;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OtgCamera implements ICameraProgramme, UVCCameraHelper.OnMyDevConnectListener, AbstractUVCCameraHandler.OnPreViewResultListener, CameraViewInterface.Callback, CameraDialog.CameraDialogParent {


    /**
     * UI handler that receives the photo and video results as messages with what 0; arg1 is 1 for
     * a photo and 2 for a video.
     */
    private Handler mHandler;
    private ICameraDelegate iCameraDelegate;
    /**
     * Set by acceptOTGDeviceInfo and read by acceptFwInfo; it stays null until a matching device
     * is found.
     */
    private UsbDevice mUsbDevice;

    /**
     * initCamera dereferences this, so it must be set through setmUVCCameraView first.
     */
    private CameraViewInterface mUVCCameraView;
    private UVCCameraHelper mCameraHelper;
    /**
     * Set once a permission request has been sent, so repeated attach events do not request again;
     * detach and destroyCamera clear it.
     */
    private boolean isRequest;
    /**
     * Tracks whether preview is running, so the surface callbacks neither start nor stop it twice.
     */
    private boolean isPreview;
    /**
     * Set by resolutionSet so that the disconnect caused by the resolution change is only logged
     * and not reported as the camera going offline.
     */
    private boolean isSetResolution = false;


    public OtgCamera(Handler mUIHandler, ICameraDelegate iCameraDelegate) {
        this.mHandler = mUIHandler;
        this.iCameraDelegate = iCameraDelegate;
        initCameraData();
    }

    private void initCameraData() {
        // The helper is a shared instance, so every OtgCamera works on the same USB monitor and
        // camera.
        mCameraHelper = UVCCameraHelper.getInstance();
        com.serenegiant.usb.UVCCamera.mLogPath = AppPathInfo.getLogPath();
    }


    @Override
    public void onAttachDev(UsbDevice device) {
        // With no device listed, the method returns before touching isRequest, so a later attach
        // can still request permission.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            LogWD.writeMsg(this, 2, "check no usb camera：" + " = ");
            return;
        }
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                LogWD.writeMsg(this, 2, "requestPermission");
                // Permission is requested for the device at index 0 of the helper's list only.
                mCameraHelper.requestPermission(0);
            }
        }
    }

    //掉线
    @Override
    public void onDettachDev(UsbDevice device) {
        // closeCamera runs only if a permission request was made; offline is reported on every
        // detach.
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        LogWD.writeMsg(this, 4, "掉线");
        cameraOnlineOrOffline(false);

        // This static library flag is set on every detach.
        com.serenegiant.usb.UVCCamera.mIsReset = true;

    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        // isPreview mirrors the connect result, so a failed connect lets onSurfaceCreated try to
        // start preview later.
        if (!isConnected) {
            LogWD.writeMsg(this, 4, "fail to connect,please check resolution params");
            isPreview = false;
        } else {
            isPreview = true;

            LogWD.writeMsg(this, 4, "connecting");
            // The 2.5 s wait runs on a separate thread so the connect callback returns at once.
            // Looper.prepare() gives this thread a message queue; Looper.loop() runs what is queued
            // on it and, quit safely, then returns, so the thread ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(2500);
                    Looper.prepare();
                    if (null != mCameraHelper) {
                        mCameraHelper.isCameraOpened();
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }).start();

        }
    }


    @Override
    public void onDisConnectDev(UsbDevice device) {
        // The flag is used up by one disconnect: the first disconnect after resolutionSet clears
        // it, and any later one reports offline.
        if (isSetResolution) {
            isSetResolution = false;
            LogWD.writeMsg(this, 4, "disconnecting");
        } else {
            LogWD.writeMsg(this, 4, "掉线");
            cameraOnlineOrOffline(false);
        }
    }

    @Override
    public void onPreviewResult(byte[] nv21Yuv) {
        Bitmap bitmap = ImgUtil.byteToBitmap(nv21Yuv);
        // The frame size is kept in shared Constant fields, and isSavePhotoSuccful reads them
        // later to choose the upscale for saved photos.
        Constant.BITMAP_WIDTH = bitmap.getWidth();
        Constant.BITMAP_HEIGHT = bitmap.getHeight();

        LogWD.writeMsg(this, 2, "阈值");
        // The threshold passed on is the frame's byte length; for example, an NV21 frame of
        // 640x480 is 640*480*3/2 = 460800 bytes.
        acceptThreshold(nv21Yuv.length);


        showBitmap(bitmap);

        LogWD.writeMsg(this, 2, "onPreviewResult: " + nv21Yuv.length);
    }


    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }


    @Override
    public void onDialogResult(boolean canceled) {
    }


    ///////////////////// operatation its liftcycle /////////////////////////////////////////////////////////////
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Preview starts here only if it is not already running and the camera is open, which
        // covers a surface recreated after onSurfaceDestroy stopped it.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            // The stored mUVCCameraView is used, not the view argument.
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void acceptKeyPressStatus(int keyValue) {

    }

    @Override
    public void sendLowerBattery(int level) {

    }

    @Override
    public void gyroscopeChangeAngle(float angle, float changeAngle) {

    }

    public void destoryCamera() {
        // Clearing isRequest lets a later attach request permission again after the camera is set
        // up anew; USB is unregistered before the helper is released.
        isRequest = false;

        if (null != mCameraHelper) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }

    }


    /**
     * Returns the first device whose product name does not contain "Qualcomm" and whose product id
     * is not 36940. HashMap iteration order is unspecified, so when several devices match, which
     * one is picked is not fixed.
     */
    public UsbDevice acceptOTGDeviceInfo(UsbManager usbManager) {
        String productName = "";
        UsbDevice foundDevice = null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        LogWD.writeMsg(this, 2, "deviceList: " + deviceList.size());

        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice tempDevice = iterator.next();
            LogWD.writeMsg(this, 2, tempDevice.toString());
            try {
                // getProductName can return an empty name, and it throws NoSuchMethodError on
                // platform versions without it; both cases get the fallback name, which passes the
                // name test.
                productName = tempDevice.getProductName();
                if (TextUtils.isEmpty(productName)) {
                    productName = "inskam-102";
                }
                LogWD.writeMsg(this, 2, "productName: " + productName);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                productName = "inskam-102";
            }
            LogWD.writeMsg(this, 2, "productName: " + productName);
            int pid = tempDevice.getProductId();
            // productName is never empty at this point, so only the "Qualcomm" test and the
            // product id decide; for example, a device with pid 36940 is skipped whatever its
            // name.
            boolean isDeviceFitlePid = !TextUtils.isEmpty(productName) && !productName.contains("Qualcomm") && pid != 36940;
            if (isDeviceFitlePid) {
                LogWD.writeMsg(this, 2, "符合厂商型号");
                foundDevice = tempDevice;
                break;
            }
        }
        // Overwritten on every call, and set to null when nothing matches, which makes
        // acceptFwInfo report failure.
        mUsbDevice = foundDevice;
        return foundDevice;
    }

    @Override
    public void initCamera(Context context) {
        // Listeners are set before registerUSB so that attach events arriving after registration
        // find them ready; the context must be an Activity or the cast throws.
        mUVCCameraView.setCallback(this);
        //初始化UVCCameraHelper
        mCameraHelper.initUSBMonitor((Activity) context, mUVCCameraView, this);
        mCameraHelper.setOnPreviewFrameListener(this);
        LogWD.writeMsg(this, 2, "registerUSB：");
        mCameraHelper.registerUSB();
    }

    @Override
    public void cameraOnlineOrOffline(boolean cameraOnOrOff) {
        LogWD.writeMsg(this, 2, "cameraOnlineOrOffline： " + cameraOnOrOff);
        iCameraDelegate.cameraOnlineOrOffline(cameraOnOrOff, ICameraDelegate.OTG_PROGRAMME);
    }

    @Override
    public void licenseCheck() {
        LogWD.writeMsg(this, 2, "licenseCheck： OTG都为true");
        // The OTG path always reports the license as valid, with the code 4.
        iCameraDelegate.licenseCheck(true, 4);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        LogWD.writeMsg(this, 2, "showBitmap：");
        iCameraDelegate.showBitmap(bitmap, ICameraDelegate.OTG_PROGRAMME);
    }

    @Override
    public void acceptResolutionList() {
        // Null sizes and null entries are skipped, so the delegate gets an empty list when the
        // helper returns no sizes.
        ArrayList<AOADeviceCameraResolution> list = new ArrayList<>();
        List<Size> sizes = mCameraHelper.getSupportedPreviewSizes();
        if (sizes != null && sizes.size() != 0) {
            for (Size s : sizes) {
                if (s != null) {
                    AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
                    aoaDeviceCameraResolution.SetWidth(s.width);
                    aoaDeviceCameraResolution.SetHeight(s.height);
                    list.add(aoaDeviceCameraResolution);
                }
            }
        }
        LogWD.writeMsg(this, 2, "获取分辨率 ： " + (sizes == null ? 0 : sizes.size()));
        iCameraDelegate.acceptResolutionList(list);
    }

    @Override
    public void acceptCurrentResolution() {
        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
        // The values come from the helper's current preview size.
        aoaDeviceCameraConfig.SetWidth(mCameraHelper.getPreviewWidth());
        aoaDeviceCameraConfig.SetHeight(mCameraHelper.getPreviewHeight());
        LogWD.writeMsg(this, 2, "获取当前配置 ： aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
        iCameraDelegate.acceptCurrentResolution(aoaDeviceCameraConfig);
    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig aoaDeviceCameraConfig) {
        isSetResolution = true; // the reconnect this causes is not the camera going away
        // The flag is set before updateResolution so that the disconnect this triggers already
        // sees it.
        mCameraHelper.updateResolution(aoaDeviceCameraConfig.wWidth, aoaDeviceCameraConfig.wHeight);
        LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
        // Success is reported right after the update is requested, without waiting for the camera
        // to reconnect.
        iCameraDelegate.resolutionSet(true);
    }

    @Override
    public void acceptThreshold(int threshold) {
        LogWD.writeMsg(this, 2, "acceptThreshold threshold: " + threshold);
        iCameraDelegate.acceptThreshold(threshold, ICameraDelegate.OTG_PROGRAMME);
    }

    @Override
    public void acceptFwInfo() {
        AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
        if (mUsbDevice != null) {
            int pid = mUsbDevice.getProductId();
            // The firmware version is the product id as a decimal string, for example 1234 gives
            // "1234", and the model name is the device name from getDeviceName.
            String fwVersion = pid + "";
            aoaDeviceFirmInfo.SetfwVersion(fwVersion);
            aoaDeviceFirmInfo.SetmodelName(mUsbDevice.getDeviceName());
            LogWD.writeMsg(this, 2, "version = " + fwVersion);
            iCameraDelegate.acceptFwInfoFinish(true, aoaDeviceFirmInfo, ICameraDelegate.OTG_PROGRAMME);
        } else {
            LogWD.writeMsg(this, 2, "acceptFwInfo false");
            iCameraDelegate.acceptFwInfoFinish(false, aoaDeviceFirmInfo, ICameraDelegate.OTG_PROGRAMME);
        }
    }

    @Override
    public void takePhoto(final Bitmap bitmapForSave) {
        LogWD.writeMsg(this, 16, "take photo");

        //播放声音
        UtilTools.playTakePhotoAudio(WDApplication.getInstance());
        new Thread() {
            @Override
            public void run() {
                boolean isSaved = false;
                // A null bitmap skips saving, and the message carries false.
                if (bitmapForSave != null) {
                    isSaved = isSavePhotoSuccful(bitmapForSave);
                }
                Message message = Message.obtain();
                message.what = 0;
                message.obj = isSaved;
                message.arg1 = 1;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void startVideoRecoder() {
        startSendRecoder();
    }

    @Override
    public void stopVideoRecoder() {
        sendFinishRecoder();
    }

    //停止视频录制
    private void sendFinishRecoder() {
        if (mCameraHelper.isRecording()) {
            mCameraHelper.stopRecording();
        }
    }

    //启动视频录制
    private void startSendRecoder() {
        // A call made while already recording does nothing. Colons in the time are replaced, for
        // example "12:30:05" becomes "12_30_05", and no file extension is added here.
        if (!mCameraHelper.isRecording()) {
            String timeMsec = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
            timeMsec = timeMsec.replace(":", "_");
            String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + timeMsec;

            LogWD.writeMsg(this, 16, "takeVideo savePath: " + savePath);

            RecordParams params = new RecordParams();
            params.setRecordPath(savePath);
            params.setRecordDuration(0);
            // No audio is recorded with the video.
            params.setVoiceClose(true);
            mCameraHelper.startRecording(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                }

                @Override
                public void onRecordResult(String videoPath) {
                    LogWD.writeMsg(this, 16, "takeVideo finish: ");

                    // The recorded file is added to the media database before the result message
                    // is sent.
                    OperateLocalMedia.getInstance().updateMediaSqlite(WDApplication.getInstance(), videoPath);

                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = true;
                    message.arg1 = 2;
                    mHandler.sendMessage(message);
                    // The static listener on the handler class is cleared after the result is
                    // reported.
                    AbstractUVCCameraHandler.mListener = null;
                }
            });
        }
    }


    //save the photo
    private boolean isSavePhotoSuccful(Bitmap bitmap) {
        boolean isSuccful = false;
        try {
            String timeMsec = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
            timeMsec = timeMsec.replace(":", "_");

            // The save folder is created if it is missing, before the file is created inside it.
            File file = new File(AppPathInfo.getSaveCameraDataPath());
            if (!file.exists()) {
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
            }

            String imagePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Photo_" +
                    timeMsec + Constant.SAVE_PHOTO_SUFFIX;

            LogWD.writeMsg(this, 16, "take photo savePath: " + imagePath);
            boolean isFileCreated = UtilTools.createFileInfSdcard(imagePath);
            LogWD.writeMsg(this, 16, "take photo creat savePath: " + isFileCreated);
            if (isFileCreated) {
                // The upscale is chosen from the last preview frame size in Constant, not from
                // this bitmap. 480x480 frames become 2300x2300 and 640x480 frames become
                // 2600x1950, which keeps the 4:3 ratio; any other size is saved unscaled.
                if (Constant.BITMAP_WIDTH == 480 && Constant.BITMAP_HEIGHT == 480) {
                    bitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, 2300, 2300);
                    isSuccful = FileUtil.bytesToImageBitmap(bitmap, imagePath);
                } else if (Constant.BITMAP_WIDTH == 640 && Constant.BITMAP_HEIGHT == 480) {
                    bitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, 2600, 1950);
                    isSuccful = FileUtil.bytesToImageBitmap(bitmap, imagePath);
                } else {
                    isSuccful = FileUtil.bytesToImageBitmap(bitmap, imagePath);
                }
                // The media database entry is added only when writing the image succeeded.
                if (isSuccful) {
                    OperateLocalMedia.getInstance().updateMediaSqlite(WDApplication.getInstance(), imagePath);
                }
            }
            LogWD.writeMsg(this, 16, "take photo save: " + isSuccful);
        } catch (Exception e) {
            // Any exception during the save makes the result false, and takePhoto sends that
            // result to the handler.
            e.printStackTrace();
            isSuccful = false;
        }
        return isSuccful;
    }

    /**
     * Must be called before initCamera, which uses this view.
     */
    public void setmUVCCameraView(CameraViewInterface mUVCCameraView) {
        this.mUVCCameraView = mUVCCameraView;
    }
}
