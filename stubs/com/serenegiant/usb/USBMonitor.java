// Stand-in for the UVC camera library's com.serenegiant.usb.USBMonitor (not served here). The USB watching
// itself is done by the UVCCameraHelper stand-in; this is the handle it gives out.
package com.serenegiant.usb;

public class USBMonitor {
}
