// Stand-in for the UVC camera library's com.serenegiant.usb.encoder.RecordParams (not served here).
package com.serenegiant.usb.encoder;

/** Where to record. The stand-in records no sound and sets no time limit, so those two are taken and unused. */
public class RecordParams {

    private String recordPath;

    /** The file path without its ".mp4". */
    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordDuration(int recordDuration) {
    }

    public void setVoiceClose(boolean voiceClose) {
    }
}
