/*
 * Calls CameraManager makes on whichever camera programme is found. The programme answers
 * asynchronously through the matching ICameraDelegate method; acceptFwInfo, for example, answers
 * through acceptFwInfoFinish.
 */
package com.talrilia.ypc.logicrelated.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;

/**
 * One camera programme (USB or Wi-Fi). Results go back through its {@link ICameraDelegate}.
 */
public interface ICameraProgramme {

    void initCamera(Context context);

    void cameraOnlineOrOffline(boolean online);

    /**
     * The result comes back as ICameraDelegate.licenseCheck(result, errorCode).
     */
    void licenseCheck();

    void resolutionSet(AOADeviceCameraConfig config);

    void showBitmap(Bitmap bitmap);

    void gyroscopeChangeAngle(float angle, float changeAngle);

    void acceptKeyPressStatus(int keyType);

    void acceptThreshold(int threshold);

    void acceptResolutionList();

    void acceptCurrentResolution();

    void sendLowerBattery(int level);

    void acceptFwInfo();

    void takePhoto(Bitmap bitmap);

    void startVideoRecoder();

    void stopVideoRecoder();

    /**
     * CameraManager calls this on app exit and, for the USB programme, also when leaving the
     * camera screen.
     */
    void destoryCamera();
}
