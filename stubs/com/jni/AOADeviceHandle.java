// Stand-in for the camera SDK's com.jni.AOADeviceHandle data classes (native SDK, not available here).
package com.jni;

public class AOADeviceHandle {

    /** A camera picture size. */
    public static class AOADeviceCameraConfig {
        public int wWidth;
        public int wHeight;

        public void SetWidth(int width) {
            wWidth = width;
        }

        public void SetHeight(int height) {
            wHeight = height;
        }

        @Override
        public String toString() {
            return wWidth + "x" + wHeight;
        }
    }

    /** One size of a camera's size list. */
    public static class AOADeviceCameraResolution extends AOADeviceCameraConfig {
    }

    /** A camera's firmware version and model name. */
    public static class AOADeviceFirmInfo {
        private String fwVersion;
        private String modelName;

        public void SetfwVersion(String fwVersion) {
            this.fwVersion = fwVersion;
        }

        public void SetmodelName(String modelName) {
            this.modelName = modelName;
        }

        public String getFwVersion() {
            return fwVersion;
        }

        public String getModelName() {
            return modelName;
        }
    }
}
