/*
 * Declares the callback interface through which camera code reports several kinds of results and
 * events. These include license checks, resolution lists and settings, firmware info, frames,
 * thresholds, gyroscope angles, key presses, online state and low battery. Integer constants give
 * error codes, programme kinds and key types.
 */
package com.talrilia.ypc.logicrelated.camera;

import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import java.util.List;

/**
 * Callbacks from a camera programme to CameraManager, and the constants they pass.
 */
public interface ICameraDelegate {

    /**
     * These codes share values with the programme constants below (0 is both LICENSE_CHECK_ERROR
     * and NONE_PROGRAMME), so a value's meaning depends on the parameter carrying it.
     */
    public static final int LICENSE_CHECK_ERROR = 0;
    public static final int DEVICE_ILLEGAL = 1;
    public static final int DEVICE_MATCH_ERROR = 2;

    // 记录设备程序，属于哪种程序
    /**未知*/
    public static final int NONE_PROGRAMME = 0;
    public static final int I4SEASON_PROGRAMME = 1;
    public static final int LEXIN_PROGRAMME = 2;
    public static final int BAISHIWEI_PROGRAMME = 3;
    /**OTG程序*/
    public static final int OTG_PROGRAMME = 4;

    // 按键回调定义
    // 拍照
    int KEY_TYPE_TAKEPHOTO = 20;
    // 开始录像
    int KEY_TYPE_RECODE_BEGIN = 21;
    // 结束录像
    int KEY_TYPE_RECODER_END = 22;
    // 放大
    int KEY_TYPE_ZOOM_MAGNIFY = 23;
    // 缩小
    int KEY_TYPE_ZOOM_SMALL = 24;

    /**
     * errorCode comes with result; the interface does not fix its meaning when result is true.
     */
    void licenseCheck(boolean result, int errorCode);

    void acceptResolutionList(List<AOADeviceCameraResolution> list);

    void resolutionSet(boolean result);

    void acceptFwInfoFinish(boolean finish, AOADeviceFirmInfo info, int cameraType);

    void showBitmap(Bitmap bitmap, int cameraType);

    void acceptThreshold(int threshold, int cameraType);

    void acceptCurrentResolution(AOADeviceCameraConfig config);

    void gyroscopeChangeAngle(float angle, float changeAngle, int cameraType);

    /**
     * The KEY_TYPE constants declared above take the values 20 to 24.
     */
    void acceptKeyPressStatus(int key, int cameraType);

    // 相机上线或者下线
    void cameraOnlineOrOffline(boolean online, int cameraType);

    void sendLowerBattery(int level);
}
