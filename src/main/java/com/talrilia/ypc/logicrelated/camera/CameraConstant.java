package com.talrilia.ypc.logicrelated.camera;

public class CameraConstant {
    /** Gyroscope (picture turns with the camera) on or off; the camera views toggle it. */
    public static boolean GYROSCOPE_SWITCH = true;
}
