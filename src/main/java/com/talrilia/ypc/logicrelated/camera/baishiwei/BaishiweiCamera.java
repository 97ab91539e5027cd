/*
 * Drives a Wi-Fi camera that streams over RTSP into an IjkVideoView and reports everything it
 * learns to an ICameraDelegate, tagging each event with the BAISHIWEI programme id. Player
 * listeners turn each received JPEG frame into a bitmap, an angle change and a load value, and
 * they decode RTCP sender-report bytes into hardware button presses. A separate request-reply
 * channel over the shared BWSocket reads firmware info and flash contents. The action field
 * records which request is outstanding, so the socket callback can route its reply, for instance
 * flash data into the licence check. Photo and recording work runs on short-lived threads that
 * report back through the supplied Handler.
 */
package com.talrilia.ypc.logicrelated.camera.baishiwei;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talrilia.ypc.R;
import com.talrilia.ypc.librelated.bwsocket.BWSocket;
import com.talrilia.ypc.logicrelated.camera.ICameraDelegate;
import com.talrilia.ypc.logicrelated.camera.ICameraProgramme;
import com.talrilia.ypc.logicrelated.license.LicenseCheckInstance;
import com.talrilia.ypc.uirelated.WDApplication;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppPathInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.FileUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.ImgUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.media.OperateLocalMedia;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class BaishiweiCamera implements ICameraProgramme {

    /**
     * Receives photo and recording results as messages with what 0, a Boolean obj for success and
     * arg1 telling the source apart: 1 for photos, the render constant's value 2 for recordings.
     */
    private Handler mHandler;
    /**
     * Every event this class produces ends up here, usually with
     * ICameraDelegate.BAISHIWEI_PROGRAMME as the source tag.
     */
    private ICameraDelegate iCameraDelegate;

    public BaishiweiCamera(IjkVideoView videoView, Handler mHandler, ICameraDelegate iCameraDelegate) {
        this.mVideoView = videoView;
        this.mHandler = mHandler;
        this.iCameraDelegate = iCameraDelegate;
        // The socket is a process-wide singleton, and this instance registers its own callback on
        // it, so replies to getInfo and readFlash reach bwSocketCallback below.
        asyncSocket = BWSocket.getInstance();
        asyncSocket.setCallback(bwSocketCallback);
        // Runs last because it reads mVideoView and registers the listener fields, which are all
        // initialised before the constructor body starts.
        initCameraData();
    }

    private IjkVideoView mVideoView;
    /**
     * Holds the bytes of the raw cif resource; it stays null when initVideoView fails, because
     * initCameraData returns before the resource is read.
     */
    private byte[] cifVideoData;
    /**
     * Stream address shared by initCamera and stopAndRestartPlayback, so both (re)connect to the
     * same source.
     */
    private String mVideoPath;
    private BWSocket asyncSocket;

    /**
     * 初始化数据
     */
    private void initCameraData() {
        // The player's native libraries must be loaded before any IjkMediaPlayer or view setup
        // below; destoryCamera later ends the profiling started on the next line.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoPath = "rtsp://192.168.1.1:7070/webcam";
        // A null view or path makes initVideoView return false, and then the raw resource is never
        // read.
        if (!initVideoView(mVideoView, mVideoPath)) {
            return;
        }
        Resources res = WDApplication.getInstance().getApplicationContext().getResources();
        InputStream is = res.openRawResource(R.raw.cif);
        try {
            // The array is sized from available() and filled by a single read, so its length
            // matches what the stream reported at that moment.
            cifVideoData = new byte[is.available()];
            is.read(cifVideoData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing sits in finally so the resource stream is released even when sizing or
                // reading throws.
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean initVideoView(IjkVideoView mVideoView, String videoPath) {
        if (mVideoView == null) {
            return false;
        }
        // Render and aspect settings use the same class constants that initCamera and the restart
        // path reapply before each new setVideoPath.
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        // Each listener registered here is one of the field objects declared further down, so all
        // player events arrive in this instance.
        mVideoView.setOnPreparedListener(mPlayerPreparedListener);
        mVideoView.setOnErrorListener(mPlayerErrorListener);
        mVideoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        mVideoView.setOnReceivedDataListener(mReceivedDataListener);
        mVideoView.setOnTookPictureListener(mTookPictureListener);
        mVideoView.setOnRecordVideoListener(mRecordVideoListener);
        mVideoView.setOnInsertVideoListener(mInsertVideoListener);
        mVideoView.setOnReceivedFrameListener(mReceivedFrameListener);
        mVideoView.setOnReceivedOriginalDataListener(mReceivedOriginalDataListener);
        mVideoView.setOnCompletionListener(mPlayerCompletionListener);
        // Options are applied before setVideoPath, so the player created for this path picks them
        // up.
        applyOptionsToVideoView(mVideoView);

        if (videoPath != null) {
            mVideoView.setVideoPath(videoPath);
            return true;
        } else {
            return false;
        }
    }

    private void applyOptionsToVideoView(IjkVideoView mVideoView) {
        // Starts from the library defaults and overrides player options for the MJPEG-over-RTP
        // stream and its transcoding for recording, then format options for low latency.
        IjkMpOptions options = IjkMpOptions.defaultOptions();

        // A value of 0 leaves hardware MediaCodec decoding off, so frames are decoded in software.
        options.setPlayerOption("mediacodec", 0L);
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1L);
        // The product 5000 * 1000 is 5,000,000, passed as a long.
        options.setPlayerOption("readtimeout", 5000 * 1000L);
        options.setPlayerOption("preferred-image-type", 0L);
        options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);
        options.setPlayerOption("preferred-video-type", 2L);
        options.setPlayerOption("video-need-transcoding", 1L);
        options.setPlayerOption("mjpeg-pix-fmt", 1L);
        options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);
        options.setPlayerOption("x264-option-preset", 0L);
        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);
        options.setPlayerOption("x264-params", "crf=20");
        options.setPlayerOption("start-on-prepared", 1L);

        // nobuffer, flush_packets 1 and max_delay 0 are standard FFmpeg format options that cut
        // input buffering and queueing delay for a live source.
        options.setFormatOption("fflags", "nobuffer");
        options.setFormatOption("flush_packets", 1L);
        options.setFormatOption("max_delay", 0L);

        mVideoView.setOptions(options);
    }

    /******************************************摄像头初始化/退出***************************************************/
    public void destoryCamera() {
        // Ends the native profiling begun in initCameraData; playback itself is not stopped here.
        IjkMediaPlayer.native_profileEnd();
    }

    /******************************************陀螺仪、载重信息***************************************************/
    private float mLastAngle = 0;

    private void gyrocopeAngleHandler(int angle) {
        float degree = angle;
        LogWD.writeMsg(this, 2, "gyroscopeChangeAngle angle: " + degree);
        // Example: the first frame at 90 gives a change of 90 from the initial 0; a following
        // frame at 80 gives -10.
        float changeAngle = degree - mLastAngle;
        mLastAngle = degree;
        gyroscopeChangeAngle(degree, changeAngle);
    }

    /**********************************按键***********************************************************************/
    private static final byte HW_ACTION_CLASS_TAKE_PHOTO = (byte) 0x00;
    /**
     * Photo and record/zoom buttons are told apart by the class byte, taken from offset 4 of an
     * RTCP sender report; the command byte comes from offset 6.
     */
    private static final byte HW_ACTION_CLASS_RECORD_VIDEO_SCALE = (byte) 0x01;

    private static final byte HW_ACTION_COMMAND_TAKE_PHOTO = (byte) 0x01;
    private static final byte HW_ACTION_COMMAND_RECORD_VIDEO = (byte) 0x01;
    private static final byte HW_ACTION_COMMAND_ZOOM_BIG = (byte) 0x03;
    private static final byte HW_ACTION_COMMAND_ZOOM_SMALL = (byte) 0x04;

    private static final byte HW_ACTION_SIGNATURE_BYTE_1 = (byte) 0x0F;
    private static final byte HW_ACTION_SIGNATURE_BYTE_2 = (byte) 0x5A;
    private static final byte HW_ACTION_SIGNATURE_BYTE_3 = (byte) 0x1E;
    private static final byte HW_ACTION_SIGNATURE_BYTE_4 = (byte) 0x69;

    /**
     * True from the start of a recording until stopVideoRecoder's thread has stopped it;
     * doHwAction reads it to decide between begin and end.
     */
    private boolean mIsRecording = false;

    /**
     * Maps a (class, command) pair to a key type for the delegate: class 0 with command 1 is a
     * photo, and class 1 with command 1, 3 or 4 is record, zoom in or zoom out. Any other pair is
     * ignored without a log entry.
     */
    private void doHwAction(byte actionClass, byte actionCommand) {
        switch (actionClass) {
            case HW_ACTION_CLASS_TAKE_PHOTO:
                if (actionCommand == HW_ACTION_COMMAND_TAKE_PHOTO) {
                    LogWD.writeMsg(this, 2, "物理拍摄按键");
                    acceptKeyPressStatus(ICameraDelegate.KEY_TYPE_TAKEPHOTO);
                }
                break;
            case HW_ACTION_CLASS_RECORD_VIDEO_SCALE:
                if (actionCommand == HW_ACTION_COMMAND_RECORD_VIDEO) {
                    // The same button starts or saves a recording depending on mIsRecording. That
                    // flag is set by the recording worker threads, so a press made before the
                    // thread runs sees the old state.
                    if (mIsRecording) {
                        LogWD.writeMsg(this, 2, "物理录制按键 保存");
                        acceptKeyPressStatus(ICameraDelegate.KEY_TYPE_RECODER_END);
                    } else {
                        LogWD.writeMsg(this, 2, "物理录制按键");
                        acceptKeyPressStatus(ICameraDelegate.KEY_TYPE_RECODE_BEGIN);
                    }
                } else if (actionCommand == HW_ACTION_COMMAND_ZOOM_SMALL) {
                    LogWD.writeMsg(this, 2, "物理 缩小 按键");
                    acceptKeyPressStatus(ICameraDelegate.KEY_TYPE_ZOOM_SMALL);
                } else if (actionCommand == HW_ACTION_COMMAND_ZOOM_BIG) {
                    LogWD.writeMsg(this, 2, "物理 放大 按键");
                    acceptKeyPressStatus(ICameraDelegate.KEY_TYPE_ZOOM_MAGNIFY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used after a player error: teardown is posted to the view's thread at once, and a second
     * task reconnects RECONNECT_INTERVAL (15 s) later.
     */
    private void stopAndRestartPlayback() {
        // Stopping, releasing and stopping background play run as one posted task, so they happen
        // in this order on the view's thread.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });
        // The delay gives the camera time before the stream is opened again; the render and aspect
        // are reapplied because release(true) has torn the player down.
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }


    /*********************************************License处理********************************************/
    public AOADeviceFirmInfo mAoaDeviceFirmInfo = new AOADeviceFirmInfo();

    /**
     * @param isSuccessful 读取是否成功
     */
    public void readFlashFinish(boolean isSuccessful, String flashData) {
        LogWD.writeMsg(this, 2, "readFlashFinish isSuccessful: " + isSuccessful);
            // Reached from a 200 flash reply with data, or with false and an empty string when the
            // socket drops during a flash read; both paths end in exactly one delegate
            // licenseCheck call with source 3.
            if (isSuccessful && !TextUtils.isEmpty(flashData)) {
                // The reply arrives as a hex string; each pair of characters becomes one byte, so
                // a 194-character string gives 97 bytes.
                byte[] dataBytes = UtilTools.hexString2Bytes(flashData);
                LogWD.writeMsg(this, 2, "dataString: " + dataBytes.length);
                // The licence block is the first 97 bytes; if fewer were read, Arrays.copyOfRange
                // pads the copy with zeros up to 97.
                byte[] licenseData = Arrays.copyOfRange(dataBytes, 0, 97);
                byte[] identityData = new byte[85];
                String licenseID = "";
                String identityID = "";
                // Layout within the 97 bytes: bytes 0–3 form licenseID, bytes 4–88 fill the
                // 85-byte identityData, and bytes 89–96 form the 8-character identityID. The loop
                // stops at 97 or at the end of shorter data.
                for (int i = 0; i < dataBytes.length; i++) {
                    if (i <= 3) {
                        licenseID += (char) (dataBytes[i]);
                    } else if (i <= 88) {
                        identityData[i - 4] = dataBytes[i];
                    } else if (i <= 96) {
                        identityID += (char) (dataBytes[i]);
                    } else {
                        break;
                    }
                }
                // The outcome is cached in mIslicenseSuccful, so a later licenseCheck() answers
                // without reading flash again. The delegate receives the licence result.
                mIslicenseSuccful = LicenseCheckInstance.getInstance().startLicenseCheck2(licenseData, identityID);
                LogWD.writeMsg(this, 2, "license验证：" + " = " + mIslicenseSuccful);
                iCameraDelegate.licenseCheck(mIslicenseSuccful, 3);
            } else {
                iCameraDelegate.licenseCheck(false, 3);
            }

    }

    /*********************************************BWSocket处理********************************************/
    private BWSocket.BWSocketCallback bwSocketCallback = new BWSocket.BWSocketCallback() {
        // Time of the last reply, used by didDisconnectFromHost; it starts at 0, so a disconnect
        // before any reply is never filtered out.
        private long mLastTime;

        @Override
        public void didGetInformation(HashMap<String, String> result) {
            mLastTime = System.currentTimeMillis();
            // Switches on the outer class's action, which the request method set just before
            // asking the socket, so each reply is read according to the request that caused it.
            switch (action) {
                case WIRELESS_ACTION_SET_SSID:
                    break;
                case WIRELESS_ACTION_READ_FLASH:
                    // Only a "200" status passes flash data on; other statuses fall through with
                    // no callback from here.
                    if ("200".equals(result.get("statusCode"))) {
                        String flashData = result.get("DATA");
                        readFlashFinish(true, flashData);
                        LogWD.writeMsg(this, 2, "flashData: " + flashData);
                    }
                    break;
                case WIRELESS_ACTION_GET_INFO:
                    // Any non-empty map counts as success and its VERSION and SSID entries are
                    // stored, even when one of them is absent.
                    if (result.size() > 0) {
                        LogWD.writeMsg(this, 2, "WIRELESS_ACTION_GET_INFO");
                        String fwVersion = result.get("VERSION");
                        String modelName = result.get("SSID");
                        mAoaDeviceFirmInfo.SetfwVersion(fwVersion);
                        mAoaDeviceFirmInfo.SetmodelName(modelName);
                        iCameraDelegate.acceptFwInfoFinish(true, mAoaDeviceFirmInfo, ICameraDelegate.BAISHIWEI_PROGRAMME);
                    } else {
                        LogWD.writeMsg(this, 2, "WIRELESS_ACTION_GET_INFO   0");
                        mAoaDeviceFirmInfo.SetfwVersion("");
                        mAoaDeviceFirmInfo.SetmodelName("");
                        iCameraDelegate.acceptFwInfoFinish(false, mAoaDeviceFirmInfo, ICameraDelegate.BAISHIWEI_PROGRAMME);
                    }
                    break;
                case WIRELESS_ACTION_NONE:
                case WIRELESS_ACTION_IDLE:
                case WIRELESS_ACTION_PROCESSING:
                case WIRELESS_ACTION_RESET_NET:
                case WIRELESS_ACTION_ERITE_FLASH:
                    break;
            }
        }

        @Override
        public void didDisconnectFromHost() {
            // A drop within 1000 ms of the last reply is ignored, so the socket closing just after
            // a good answer does not also report a failure for the same request.
            long sinceLastReply = System.currentTimeMillis() - mLastTime;
            if (sinceLastReply < 1000) {
                return;
            }
            switch (action) {
                case WIRELESS_ACTION_READ_FLASH:
                    LogWD.writeMsg(this, 2, "readFlash: false");
                    readFlashFinish(false, "");
                    break;
                // After reporting failure, control falls into the following cases and stops at
                // their shared break.
                case WIRELESS_ACTION_GET_INFO:
                    mAoaDeviceFirmInfo.SetfwVersion("");
                    mAoaDeviceFirmInfo.SetmodelName("");
                    iCameraDelegate.acceptFwInfoFinish(false, mAoaDeviceFirmInfo, ICameraDelegate.BAISHIWEI_PROGRAMME);
                case WIRELESS_ACTION_NONE:
                case WIRELESS_ACTION_IDLE:
                case WIRELESS_ACTION_PROCESSING:
                case WIRELESS_ACTION_SET_SSID:
                case WIRELESS_ACTION_RESET_NET:
                case WIRELESS_ACTION_ERITE_FLASH:
                    break;
            }
        }

        @Override
        public void didConnectToHost(final String url, final int port) {
        }
    };

    /***********************************IjkVideoView监听*********************************************************/
    private static final int RECONNECT_INTERVAL = 15 * 1000;
    private static final int VIDEO_VIEW_ASPECT = 0;
    private static final int VIDEO_VIEW_RENDER = 2;

    // 播放准备监听
    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {

        @Override
        public void onPrepared(IjkVideoView ijkVideoView) {
            LogWD.writeMsg(this, 2, "onPrepared");
            // 设置ijkPlayer回调原始数据
            mVideoView.setOutputOriginalVideo(true);
            // Reporting online here means the delegate hears of the camera only once the stream is
            // prepared, not when the path is set.
            cameraOnlineOrOffline(true);
        }
    };

    // 错误回调，来自Ijkplayer
    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView ijkVideoView, int what, int extra) {
            LogWD.writeMsg(this, 2, "onError");
            // The stream is torn down and rescheduled before offline is reported; returning true
            // marks the error as handled by this listener.
            stopAndRestartPlayback();
            cameraOnlineOrOffline(false);
            return true;
        }
    };

    // RTSP中的RTCP数据回调
    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView ijkVideoView, byte[] bytes) {
            // Offsets 4 and 6 are read, so at least 7 bytes are needed; shorter or null reports
            // are dropped.
            if (bytes == null || bytes.length < 7) {
                return;
            }
            byte actionClass = bytes[4];
            byte actionCommand = bytes[6];
            doHwAction(actionClass, actionCommand);
        }
    };

    // 用户自定义数据接口
    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView ijkVideoView, byte[] bytes) {
        }
    };

    // 拍照完成
    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView ijkVideoView, int errCode, String savePath) {
        }
    };

    private String mVideoSavePath = "";

    // 录制视频完成
    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView ijkVideoView, int err, String savePath) {
            // Stored before the result is checked, so sendFinishRecoder later registers whichever
            // path the most recent callback reported.
            mVideoSavePath = savePath;
            // A negative code is reported as failure; zero and positive codes are both reported as
            // success.
            if (err < 0) {
                Message message = Message.obtain();
                message.obj = false;
                message.arg1 = BaishiweiCamera.VIDEO_VIEW_RENDER;
                message.what = 0;
                mHandler.sendMessage(message);
            } else if (err == 0) {
                Message message = Message.obtain();
                message.obj = true;
                message.arg1 = BaishiweiCamera.VIDEO_VIEW_RENDER;
                message.what = 0;
                mHandler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.obj = true;
                message.arg1 = BaishiweiCamera.VIDEO_VIEW_RENDER;
                message.what = 0;
                mHandler.sendMessage(message);
            }
        }
    };

    // 插入视频数据
    private IjkVideoView.IVideoView.OnInsertVideoListener mInsertVideoListener = new IjkVideoView.IVideoView.OnInsertVideoListener() {
        @Override
        public void onInsertVideo(IjkVideoView ijkVideoView, int insertType) {
        }
    };

    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView ijkVideoView, byte[] bytes, int width, int height, int pixelFormat) {
            // Log level 1<<4 (16) is used for per-frame and media-save messages, while level 2
            // marks control events.
            LogWD.writeMsg(this, 1<<4, "OnReceivedFrameListener: " + "len = " + bytes.length + ", w = " + width + ", h = " + height + ", pf = " + pixelFormat);
        }
    };

    // 接收jpeg原始数据
    private IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener = new IjkVideoView.IVideoView.OnReceivedOriginalDataListener() {
        @Override
        public void onReceivedOriginalData(IjkVideoView ijkVideoView, byte[] bytes, int width, int height, int pixelFormat, int v2, int degree) {

            LogWD.writeMsg(this, 1<<4, "OnReceivedOriginalDataListener: " + "len = " + bytes.length + ", w = " + width + ", h = " + height
                    + ", pf = " + pixelFormat + ", v = " + v2 + ", degree = " + degree);
            // Each frame flows through four steps in order: it is decoded to a bitmap, its size
            // goes into Constant, the bitmap goes to the delegate, and then the angle and load are
            // passed on.
            Bitmap bitmap = ImgUtil.byteToBitmap(bytes);
            // The frame size is written to shared static fields, so other code reading Constant
            // sees the size of the latest frame.
            Constant.BITMAP_WIDTH = bitmap.getWidth();
            Constant.BITMAP_HEIGHT = bitmap.getHeight();
            showBitmap(bitmap);
            // 陀螺仪角度获取
            LogWD.writeMsg(this, 2, "陀螺仪角度");
            // The degree that arrives with the frame is the absolute angle; gyrocopeAngleHandler
            // derives the change from the last frame.
            gyrocopeAngleHandler(degree);

            // 阈值获取
            LogWD.writeMsg(this, 2, "阈值");
            // The load value handed on is the JPEG byte length of this frame, not a decoded
            // measurement.
            acceptThreshold(bytes.length);
        }
    };

    // 播放完成
    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView ijkVideoView) {
            // The same teardown as the first half of stopAndRestartPlayback, but nothing is
            // scheduled afterwards, so playback stays stopped after completion.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    /**********************************************重写ICameraProgramme***************************************************/

    @Override
    public void initCamera(Context context) {
        // Render and aspect are set again before the path so a start after teardown uses the same
        // view settings as the first start.
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        iCameraDelegate.cameraOnlineOrOffline(isOnline, ICameraDelegate.BAISHIWEI_PROGRAMME);
    }

    /**
     * Cached result of the last flash licence check; licenseCheck answers from it while true, and
     * a false value forces another flash read.
     */
    private boolean mIslicenseSuccful = false;

    @Override
    public void licenseCheck() {
        // When cached, the delegate is answered at once; otherwise the answer comes later, once
        // readFlash gets a reply or a disconnect, through readFlashFinish.
        if (mIslicenseSuccful) {
            iCameraDelegate.licenseCheck(true, 3);
        } else {
            readFlash();
        }
    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig resolution) {

    }

    @Override
    public void showBitmap(Bitmap curBitmap) {
        iCameraDelegate.showBitmap(curBitmap, ICameraDelegate.BAISHIWEI_PROGRAMME);
    }

    @Override
    public void gyroscopeChangeAngle(float angle, float changeAngle) {
        LogWD.writeMsg(this, 2, "gyroscopeChangeAngle angle: " + angle + " changAngle: " + changeAngle);
        iCameraDelegate.gyroscopeChangeAngle(angle, changeAngle, ICameraDelegate.BAISHIWEI_PROGRAMME);
    }

    @Override
    public void acceptKeyPressStatus(int keyType) {
        LogWD.writeMsg(this, 2, "acceptKeyPressStatus keyType: " + keyType);
        iCameraDelegate.acceptKeyPressStatus(keyType, ICameraDelegate.BAISHIWEI_PROGRAMME);
    }

    /**
     * Toggles on every frame so only every other load value is forwarded.
     */
    private boolean mIsThreshold = true;

    @Override
    public void acceptThreshold(int loadWeight) {
        LogWD.writeMsg(this, 2, "acceptThreshold threshold: " + loadWeight);
        // Example: with three frames in a row, the first and third are forwarded and the second is
        // skipped, because the flag starts true and flips after each call.
        if (mIsThreshold) {
            iCameraDelegate.acceptThreshold(loadWeight, ICameraDelegate.BAISHIWEI_PROGRAMME);
        }
        mIsThreshold = !mIsThreshold;
    }

    @Override
    public void acceptResolutionList() {
    }

    @Override
    public void acceptCurrentResolution() {
    }

    @Override
    public void sendLowerBattery(int level) {
        LogWD.writeMsg(this, 2, "sendLowerBattery");
        iCameraDelegate.sendLowerBattery(level);
    }

    @Override
    public void acceptFwInfo() {
        // The action is set before the request is sent, because the socket callback reads it to
        // route the reply; a later request overwrites it.
        action = WirelessAction.WIRELESS_ACTION_GET_INFO;
        asyncSocket.getInfo();
    }


    /***************************************************WIFI 操作类型*****************************************************************/
    private enum WirelessAction {
        WIRELESS_ACTION_NONE,
        WIRELESS_ACTION_IDLE,
        WIRELESS_ACTION_PROCESSING,
        WIRELESS_ACTION_GET_INFO,
        WIRELESS_ACTION_SET_SSID,
        WIRELESS_ACTION_RESET_NET,
        WIRELESS_ACTION_ERITE_FLASH,
        WIRELESS_ACTION_READ_FLASH
    }

    /**
     * Only one wireless request is tracked at a time; it starts idle and is changed only by
     * acceptFwInfo, readFlash and writeFlash.
     */
    private WirelessAction action = WirelessAction.WIRELESS_ACTION_IDLE;

    @Override
    public void takePhoto(final Bitmap curBitmap) {
        LogWD.writeMsg(this, 1<<4, "take photo");
        UtilTools.playTakePhotoAudio(WDApplication.getInstance());//play take photo sound
        // Saving runs off the caller's thread, and the result goes back through mHandler, so the
        // caller never waits on file IO.
        new Thread() {
            @Override
            public void run() {
                boolean isSavePhotoSuccful = false;
                // A null bitmap is not saved and is reported as a failed photo.
                if (curBitmap != null) {
                    isSavePhotoSuccful = isSavePhotoSuccful(curBitmap);
                }
                Message message = Message.obtain();
                message.what = 0;
                message.obj = isSavePhotoSuccful;
                // arg1 1 marks this message as a photo result, as against the value 2 used for
                // recording results.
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

    /**************************************************************************************************************************************/
    private boolean isSavePhotoSuccful(Bitmap curBitmap) {
        try {
            String msecTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
            // Colons from the time string are replaced with underscores, so the timestamp can be
            // used in a file name.
            msecTime = msecTime.replace(":", "_");
            String folderPath = AppPathInfo.getSaveCameraDataPath();
            // The save folder is created on demand before the empty file is made.
            if (!new File(folderPath).exists()) {
                UtilTools.createFolderInSdcard(folderPath);
            }
            String savePath = folderPath + File.separator + "Photo_" + msecTime + Constant.SAVE_PHOTO_SUFFIX;
            LogWD.writeMsg(this, 1<<4, "take photo savePath: " + savePath);
            boolean isGreateSuccful = UtilTools.createFileInfSdcard(savePath);
            LogWD.writeMsg(this, 1<<4, "take photo creat savePath: " + isGreateSuccful);
            // The media database is updated only when the bitmap was written into the created file.
            // Any exception returns false.
            if (isGreateSuccful) {
                isGreateSuccful = FileUtil.bytesToImageBitmap(curBitmap, savePath);
                if (isGreateSuccful) {
                    OperateLocalMedia.getInstance().updateMediaSqlite(WDApplication.getInstance(), savePath);
                }
            }
            LogWD.writeMsg(this, 1<<4, "take photo save: " + isGreateSuccful);
            return isGreateSuccful;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Recording is started on a new thread, so the caller returns before the player begins
     * writing.
     */
    private void startSendRecoder() {
        // 开始录制视频
        new Thread() {
            @Override
            public void run() {
                String msecTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
                msecTime = msecTime.replace(":", "_");
                String folderPath = AppPathInfo.getSaveCameraDataPath();
                // The full path is built only for the log line; the player receives the folder and
                // the bare file name separately.
                String savePath = folderPath + File.separator + "Video_" + msecTime;
                String fileName = "Video_" + msecTime;
                LogWD.writeMsg(this, 1<<4, "take photo savePath: " + savePath);
                // The flag is set before the player call, so it reads true even when
                // startRecordVideo throws.
                mIsRecording = true;
                try {
                    mVideoView.startRecordVideo(AppPathInfo.getSaveCameraDataPath(), fileName, -1, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void sendFinishRecoder() {
        new Thread() {
            @Override
            public void run() {
                int errCode = 0;
                // The player stops first; the flag is then cleared, and the path stored by
                // onRecordVideo is registered with the media database.
                mVideoView.stopRecordVideo();
                mIsRecording = false;
                // Uses the path from the last onRecordVideo callback; before any such callback it
                // is the empty string.
                OperateLocalMedia.getInstance().updateMediaSqlite(WDApplication.getInstance(), mVideoSavePath);
                LogWD.writeMsg(this, 1<<4, "jpeg2videoEnd errCode: " + errCode);
            }
        }.start();
    }

    /***************************************************WIFI 环节************************************************/
     public void writeFlash(String rfParam) {
         LogWD.writeMsg(this, 2, "writeFlash: " );
         // The write-flash reply reaches the callback under this action, and there it is accepted
         // without further handling.
         action = WirelessAction.WIRELESS_ACTION_ERITE_FLASH;
         asyncSocket.writeFlash(rfParam);
     }

     public void readFlash() {
         LogWD.writeMsg(this, 2, "readFlash: " );
         // The reply is handled in the socket callback, which passes the flash data to
         // readFlashFinish, or passes false if the link drops.
         action = WirelessAction.WIRELESS_ACTION_READ_FLASH;
         asyncSocket.readFlash();
     }

    /*********************************************Set方法********************************************************/
    public void setmIslicenseSuccful(boolean mIslicenseSuccful) {
        // Setting false forces the next licenseCheck to read flash again; setting true makes it
        // answer success without a read.
        this.mIslicenseSuccful = mIslicenseSuccful;
    }
}
