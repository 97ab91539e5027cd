/*
 * Interfaces through which CameraManager reports camera events to screens; it holds one listener
 * of each kind, and each kind is replaced by the next setter call. Most are called on the main
 * thread through CameraManager's handler. OfflineListener is the exception: it runs on a thread of
 * its own.
 */
package com.talrilia.ypc.logicrelated.camera;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import java.util.List;

/**
 * Listeners for camera events. The kinds CameraManager.removeEventObserverListenser takes:
 * 1 fw info, 4 threshold, 5 battery, 8 gyroscope, 9 keys, 11 long-time prompt, 12 offline.
 */
public interface CameraEventObserver {

    interface OnAcceptFwInfoListener {
        void onOnAcceptFwInfoListener(boolean isSuccessful, AOADeviceFirmInfo info);
    }

    /**
     * Runs on a new thread started by CameraManager.cameraOnlineOrOffline, so it may block but
     * must not touch views directly.
     */
    interface OfflineListener {
        void onOfflineListener();
    }

    interface OnThresholdListener {
        void onThreshold(int threshold);
    }

    interface OnResolutionListListener {
        void onAcceptCurrentResolution(AOADeviceCameraConfig currentConfig);

        void onAcceptResolutionList(List<AOADeviceCameraResolution> resolutionList);

        /**
         * Reports whether the programme accepted the configuration passed to
         * CameraManager.resolutionSet.
         */
        void resolutionSet(boolean success);
    }

    interface OnGyroscopeAngleListener {
        void onGyroscopeAngle(float angle, float changAngle);
    }

    interface OnBatteryAndChargingListener {
        /**
         * CameraManager.sendLowerBattery passes its int level here as a float and false for
         * charging.
         */
        void onBatteryAndCharging(float level, boolean charging);
    }

    interface OnKeyPhotoOrRecoderListener {
        void onKeyTakePhoto();

        void onKeyRecoderBegin();

        void onKeyRecoderEnd();
    }

    interface LongTimePromptListener {
        void onShowLongTimePrompt(boolean show);
    }
}
