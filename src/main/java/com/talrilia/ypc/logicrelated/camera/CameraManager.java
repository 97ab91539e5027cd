/*
 * Tracks which of two camera programmes, a Wi-Fi one and a USB one, has found a camera; app
 * requests go to that programme, and its results come back to screens. Programmes report through
 * the ICameraDelegate methods. cameraOnlineOrOffline records the programme type and starts its
 * licence check, and the licence result moves the status to 2 or 3 and is sent out as an app
 * broadcast. Listener calls are posted to the main-thread handler, except the offline listener,
 * which gets its own thread. Frames and what=0 messages go to the camera screen's handler while
 * one is set. initCamera must run before the USB and camera-screen calls, because it creates both
 * programmes and the context the USB checks read.
 */
package com.talrilia.ypc.logicrelated.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.talrilia.ypc.logicrelated.camera.baishiwei.BaishiweiCamera;
import com.talrilia.ypc.logicrelated.camera.otg.OtgCamera;
import com.talrilia.ypc.uirelated.WDApplication;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;

import java.util.List;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Holds the camera programmes and the state of the found camera. Status: 0 offline, 1 found,
 * 2 registered (licence passed), 3 refused. Listener calls run on the main thread.
 */
public class CameraManager implements ICameraDelegate {

    /** Message to the camera screen's handler: obj is the newest frame (Bitmap). */
    public static final int SHOW_BITMAP = 300;

    /** Programme of the found camera (ICameraDelegate constants), NONE_PROGRAMME until one is found. */
    public static volatile int mProgrammeType = NONE_PROGRAMME;

    /**
     * One manager for the whole app, so the found camera's state is shared by every screen.
     */
    private static final CameraManager INSTANCE = new CameraManager();

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /**
     * Goes from 0 to 1 when a camera comes online, then to 2 or 3 on the licence result, and back
     * to 0 when the found camera goes offline. Photo, recording and key events need 2.
     */
    private volatile int mStatus = 0;
    /**
     * Set true only by a passed licence check, and false on refusal, on offline and in initCamera.
     */
    private volatile boolean mOnline = false;
    /**
     * The phone's SSID when the last camera came online. Going offline does not clear it.
     */
    private String mWifiSsid = "";
    /**
     * Set by a successful acceptFwInfoFinish and cleared on offline and in initCamera, so
     * acceptFwInfo can answer from it without asking the programme again.
     */
    private AOADeviceFirmInfo mFirmInfo;

    /**
     * Both programmes are made anew by each initCamera call and post to mHandler with this manager
     * as their delegate.
     */
    private BaishiweiCamera mBaishiweiCamera;
    private OtgCamera mOtgCamera;
    /**
     * The application context the USB receiver is registered on. It is null before initCamera and
     * after destoryCamera, which is how both methods tell whether the receiver is registered.
     */
    private Context mContext;
    private Handler mShowHandler;

    /**
     * One slot per kind. A setter replaces the earlier listener, and removeEventObserverListenser
     * clears a slot only if it still holds the listener passed.
     */
    private CameraEventObserver.OnAcceptFwInfoListener mFwInfoListener;
    private CameraEventObserver.OfflineListener mOfflineListener;
    private CameraEventObserver.OnThresholdListener mThresholdListener;
    private CameraEventObserver.OnResolutionListListener mResolutionListener;
    private CameraEventObserver.OnGyroscopeAngleListener mGyroscopeListener;
    private CameraEventObserver.OnBatteryAndChargingListener mBatteryListener;
    private CameraEventObserver.OnKeyPhotoOrRecoderListener mKeyListener;
    private CameraEventObserver.LongTimePromptListener mLongTimePromptListener;

    /**
     * Main-thread handler: the programmes post their what=0 results here (passed on to the camera
     * screen) and listener calls are posted through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied to a local so that the null check and the send use the same handler, even if
            // setCameraShowHandler runs meanwhile.
            Handler showHandler = mShowHandler;
            if (msg.what == 0 && showHandler != null) {
                // The message is copied because msg is recycled once handleMessage returns.
                // Messages with any other what value are dropped here.
                showHandler.sendMessage(Message.obtain(msg));
            }
        }
    };

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The only other action in the filter is USB detach.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                checkUsbCamera();
            } else {
                // A detach reports the USB programme offline; cameraOnlineOrOffline ignores this
                // unless USB is the found programme.
                cameraOnlineOrOffline(false, OTG_PROGRAMME);
            }
        }
    };

    private CameraManager() {
    }

    /**
     * Home hands its video view: the Wi-Fi camera plays on it (its player retries while no camera
     * answers) and USB cameras are watched from now on.
     */
    public void initCamera(IjkVideoView videoView) {
        // The application context is used so the USB receiver does not depend on any single
        // activity.
        Context app = WDApplication.getInstance();
        // Reset together so that no status, programme or firmware info outlives the programmes
        // being replaced below.
        mStatus = 0;
        mOnline = false;
        mProgrammeType = NONE_PROGRAMME;
        mFirmInfo = null;
        mBaishiweiCamera = new BaishiweiCamera(videoView, mHandler, this);
        mBaishiweiCamera.initCamera(app);
        mOtgCamera = new OtgCamera(mHandler, this);
        // Registered once per application context.
        if (mContext != app) {
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            app.registerReceiver(mUsbReceiver, filter);
            mContext = app;
        }
        // A USB camera already plugged in before registration sends no attach broadcast, so the
        // devices are checked once now.
        checkUsbCamera();
    }

    private void checkUsbCamera() {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // A non-null device info from the USB programme marks USB online. A null result changes
        // nothing.
        if (mOtgCamera.acceptOTGDeviceInfo(usbManager) != null) {
            cameraOnlineOrOffline(true, OTG_PROGRAMME);
        }
    }

    /** The programme of the found camera, null while none is found. */
    private ICameraProgramme programme() {
        // Follows mProgrammeType, so requests reach only the programme that reported the camera
        // online.
        switch (mProgrammeType) {
            case BAISHIWEI_PROGRAMME:
                return mBaishiweiCamera;
            case OTG_PROGRAMME:
                return mOtgCamera;
            default:
                return null;
        }
    }

    private void broadcast(Intent intent) {
        WDApplication.getInstance().sendBroadcast(intent);
    }

    /** App exit: both programmes are destroyed and USB is no longer watched. */
    public void destoryCamera() {
        // Without initCamera, or after an earlier destoryCamera, there is nothing to tear down,
        // and unregistering a receiver that is not registered would throw.
        if (mContext == null) {
            return;
        }
        mBaishiweiCamera.destoryCamera();
        mOtgCamera.destoryCamera();
        mContext.unregisterReceiver(mUsbReceiver);
        // Clearing mContext lets the next initCamera register the receiver again.
        mContext = null;
    }

    /** The camera screen gives the USB camera its view and starts it. */
    public void initOtgCamera(Activity activity, CameraViewInterface view) {
        // The view is set before initCamera so the USB programme has it when it starts.
        mOtgCamera.setmUVCCameraView(view);
        mOtgCamera.initCamera(activity);
    }

    /** Leaving the camera screen. */
    public void exitOtgCamera() {
        mOtgCamera.destoryCamera();
    }

    /** Photo results (what=0) and frames (SHOW_BITMAP) go to this handler; null detaches. */
    public void setCameraShowHandler(Handler handler) {
        mShowHandler = handler;
    }

    /******************************************State*********************************************/
    public int getSDKCallbackOnlineStatus() {
        return mStatus;
    }

    public boolean getDeviceOnlineStatus() {
        return mOnline;
    }

    public String getCurrentDeviceWifiSsid() {
        return mWifiSsid;
    }

    public AOADeviceFirmInfo getmAoaDeviceFirmInfo() {
        return mFirmInfo;
    }

    /******************************************Requests******************************************/
    public void acceptFwInfo(CameraEventObserver.OnAcceptFwInfoListener listener) {
        // Stored first so that the programme's later acceptFwInfoFinish reaches this listener.
        mFwInfoListener = listener;
        ICameraProgramme programme = programme();
        // After one successful read, a second call answers at once with the cached info; that
        // answer is still posted to the main thread, like a programme result.
        if (mFirmInfo != null) {
            acceptFwInfoFinish(true, mFirmInfo, mProgrammeType);
        } else if (programme != null) {
            programme.acceptFwInfo();
        } else {
            // With no found camera, the listener gets false and null.
            acceptFwInfoFinish(false, null, NONE_PROGRAMME);
        }
    }

    public void acceptResolutionList(CameraEventObserver.OnResolutionListListener listener) {
        mResolutionListener = listener;
        ICameraProgramme programme = programme();
        // Without a found camera nothing is asked, so the listener is never called back, but it
        // stays set.
        if (programme != null) {
            programme.acceptResolutionList();
        }
    }

    public void resolutionSet(CameraEventObserver.OnResolutionListListener listener, AOADeviceCameraConfig config) {
        mResolutionListener = listener;
        ICameraProgramme programme = programme();
        if (programme != null) {
            programme.resolutionSet(config);
        }
    }

    public void gyroscopeSwitch(boolean open) {
        // Only the Lexin camera (type 2) takes this switch, and this version has no Lexin programme.
    }

    /** Photo and video only from a registered camera (status 2): the licence check stays in force. */
    public void takePhoto(Bitmap bitmap) {
        if (mStatus == 2) {
            programme().takePhoto(bitmap);
        }
    }

    public void startVideoRecoder() {
        if (mStatus == 2) {
            programme().startVideoRecoder();
        }
    }

    public void stopVideoRecoder() {
        if (mStatus == 2) {
            programme().stopVideoRecoder();
        }
    }

    /******************************************Listeners*****************************************/
    public void seOnThresholdListener(CameraEventObserver.OnThresholdListener listener) {
        mThresholdListener = listener;
    }

    public void setOfflineListener(CameraEventObserver.OfflineListener listener) {
        mOfflineListener = listener;
    }

    public void setOnBatteryAndChargingListener(CameraEventObserver.OnBatteryAndChargingListener listener) {
        mBatteryListener = listener;
    }

    public void setOnGyroscopeAngleListener(CameraEventObserver.OnGyroscopeAngleListener listener) {
        mGyroscopeListener = listener;
    }

    public void setOnLongTimePromptListener(CameraEventObserver.LongTimePromptListener listener) {
        mLongTimePromptListener = listener;
    }

    public void setOnOnKeyPhotoOrRecoderListener(CameraEventObserver.OnKeyPhotoOrRecoderListener listener) {
        mKeyListener = listener;
    }

    /** Clears the listener of that kind (see CameraEventObserver) if it is the one registered. */
    public void removeEventObserverListenser(int kind, Object listener) {
        // Kinds other than the seven listed change nothing. The resolution listener has no kind
        // and is only replaced by the next resolution request. The == comparison means that if
        // screen A sets a listener and screen B then sets its own, A's removal leaves B's listener
        // in place.
        switch (kind) {
            case 1:
                if (mFwInfoListener == listener) mFwInfoListener = null;
                break;
            case 4:
                if (mThresholdListener == listener) mThresholdListener = null;
                break;
            case 5:
                if (mBatteryListener == listener) mBatteryListener = null;
                break;
            case 8:
                if (mGyroscopeListener == listener) mGyroscopeListener = null;
                break;
            case 9:
                if (mKeyListener == listener) mKeyListener = null;
                break;
            case 11:
                if (mLongTimePromptListener == listener) mLongTimePromptListener = null;
                break;
            case 12:
                if (mOfflineListener == listener) mOfflineListener = null;
                break;
        }
    }

    /******************************************ICameraDelegate***********************************/
    @Override
    public void cameraOnlineOrOffline(boolean online, int cameraType) {
        LogWD.writeMsg(this, 2, "cameraOnlineOrOffline " + online + " type " + cameraType);
        if (online) {
            // The type is taken over even while another programme is found; a USB camera attached
            // during a live Wi-Fi session switches the type to USB.
            mProgrammeType = cameraType;
            mStatus = 1;
            // Stored before the licence check so that a refusal can report this SSID.
            mWifiSsid = UtilTools.acceptCurrentWifiId(WDApplication.getInstance());
            broadcast(new Intent("DEVICE_FIND"));
            // The result comes back through licenseCheck(boolean, int) below.
            programme().licenseCheck();
        } else if (cameraType == mProgrammeType) {
            mStatus = 0;
            mOnline = false;
            mProgrammeType = NONE_PROGRAMME;
            mFirmInfo = null;
            // Lic_Need_Online_Burning is true after a refused licence (set in licenseCheck), so
            // only then does going offline also set isOffline.
            if (FunctionSwitch.Lic_Need_Online_Burning) {
                FunctionSwitch.isOffline = true;
            }
            // Home's listener sleeps, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Read when the thread runs, so a listener removed in the meantime is not
                    // called.
                    CameraEventObserver.OfflineListener listener = mOfflineListener;
                    if (listener != null) {
                        listener.onOfflineListener();
                    }
                }
            }).start();
        }
    }

    @Override
    public void licenseCheck(boolean result, int errorCode) {
        LogWD.writeMsg(this, 2, "licenseCheck " + result + " type " + errorCode);
        if (result) {
            mStatus = 2;
            mOnline = true;
            // Clears the flag a refusal sets, so a later offline no longer sets isOffline.
            FunctionSwitch.Lic_Need_Online_Burning = false;
            broadcast(new Intent("DEVICE_REGIST_SUCCFUL_NOTIFY"));
        } else {
            // Refused: the camera stays the found one, so the licence dialog can burn it.
            mStatus = 3;
            mOnline = false;
            FunctionSwitch.Lic_Need_Online_Burning = true;
            FunctionSwitch.deveceWifiSsid = mWifiSsid;
            // The Wi-Fi camera's model is its SSID.
            FunctionSwitch.deviceModleName = mFirmInfo != null ? mFirmInfo.getModelName() : mWifiSsid;
            broadcast(new Intent("DEVICE_REGIST_ERROR_NOTIFY").putExtra("DEVICE_REGIST_ERROR_INFO", errorCode));
        }
    }

    @Override
    public void acceptFwInfoFinish(final boolean finish, final AOADeviceFirmInfo info, int cameraType) {
        // A failed read keeps any earlier info; only success replaces it.
        if (finish) {
            mFirmInfo = info;
        }
        // Programmes may call this from their own thread. The post moves the listener call to the
        // main thread, and the listener is read when the post runs, not now.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFwInfoListener != null) mFwInfoListener.onOnAcceptFwInfoListener(finish, info);
            }
        });
    }

    @Override
    public void acceptResolutionList(final List<AOADeviceCameraResolution> list) {
        // The same pattern as acceptFwInfoFinish: posted to the main thread, and the listener is
        // read when it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResolutionListener != null) mResolutionListener.onAcceptResolutionList(list);
            }
        });
    }

    @Override
    public void resolutionSet(final boolean result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResolutionListener != null) mResolutionListener.resolutionSet(result);
            }
        });
    }

    @Override
    public void acceptCurrentResolution(final AOADeviceCameraConfig config) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResolutionListener != null) mResolutionListener.onAcceptCurrentResolution(config);
            }
        });
    }

    @Override
    public void showBitmap(Bitmap bitmap, int cameraType) {
        // Frames skip mHandler and go straight to the screen's handler. They are dropped while no
        // handler is set.
        Handler showHandler = mShowHandler;
        if (showHandler != null) {
            showHandler.obtainMessage(SHOW_BITMAP, bitmap).sendToTarget();
        }
    }

    @Override
    public void acceptThreshold(final int threshold, int cameraType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThresholdListener != null) mThresholdListener.onThreshold(threshold);
            }
        });
    }

    @Override
    public void gyroscopeChangeAngle(final float angle, final float changeAngle, int cameraType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGyroscopeListener != null) mGyroscopeListener.onGyroscopeAngle(angle, changeAngle);
            }
        });
    }

    /** The programmes pass (key, camera type). Keys from an unregistered camera are dropped. */
    @Override
    public void acceptKeyPressStatus(final int key, int cameraType) {
        // Checked on the calling thread when the key arrives, not when the post runs.
        if (mStatus != 2) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraEventObserver.OnKeyPhotoOrRecoderListener listener = mKeyListener;
                if (listener == null) {
                    return;
                }
                // Keys other than the three key types are ignored.
                if (key == KEY_TYPE_TAKEPHOTO) {
                    listener.onKeyTakePhoto();
                } else if (key == KEY_TYPE_RECODE_BEGIN) {
                    listener.onKeyRecoderBegin();
                } else if (key == KEY_TYPE_RECODER_END) {
                    listener.onKeyRecoderEnd();
                }
            }
        });
    }

    /** The programme passes the battery level. */
    @Override
    public void sendLowerBattery(final int level) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBatteryListener != null) mBatteryListener.onBatteryAndCharging(level, false);
            }
        });
        // Sent right away on the calling thread, whether or not a battery listener is set.
        broadcast(new Intent("DEVICE_LOWER_BATTERY_NOTIFY"));
    }
}
