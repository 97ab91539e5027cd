// Stand-in for the Lexin camera SDK's com.joyhonest.wifination.wifination (native SDK, not available here).
// No Lexin camera is present.
package com.joyhonest.wifination;

import org.simple.eventbus.EventBus;

public class wifination {

    public static boolean mirror;
    public static boolean flip;

    public static void naSetMirror(boolean on) {
        mirror = on;
    }

    public static void naSetFlip(boolean on) {
        flip = on;
    }

    /** With no camera to write to, the result event reports failure (0). */
    public static void naWriteData2Flash(byte[] data, int length) {
        EventBus.getDefault().post(0, "WriteData2FlashResult");
    }
}
