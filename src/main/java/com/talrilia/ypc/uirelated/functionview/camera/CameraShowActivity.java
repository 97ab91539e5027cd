/*
 * Builds one camera view chosen by the programme type CameraManager reports, adds it to the
 * layout, wires its buttons to Click and hands mHandler to CameraManager, so frames and results
 * arrive on the main thread. Each frame goes through showFrame, which keeps it in mBitmap and
 * draws it. The photo button and hardware key 250 both save that last frame. Recording state lives
 * in mIsRecording and mRecordSeconds; the record button or key 251 toggles it, and a
 * self-repeating RECORD_TICK message moves the time row on. onDestroy stops any running recording,
 * detaches the handler and clears pending messages.
 */
package com.talrilia.ypc.uirelated.functionview.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.camera.ICameraDelegate;
import com.talrilia.ypc.uirelated.BaseActivity;
import com.talrilia.ypc.uirelated.functionview.camera.view.BaseCameraView;
import com.talrilia.ypc.uirelated.functionview.camera.view.BlackInstrumentView;
import com.talrilia.ypc.uirelated.functionview.camera.view.DentalMirrorView;
import com.talrilia.ypc.uirelated.functionview.camera.view.GyroscopeView;
import com.talrilia.ypc.uirelated.functionview.camera.view.LexinDentalMirrorView;
import com.talrilia.ypc.uirelated.functionview.camera.view.OTGCameraView;
import com.talrilia.ypc.uirelated.otherabout.dialog.LicFindDownloadDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;

import java.util.Locale;

/**
 * Camera screen. It hosts the camera view that fits the found camera, shows every frame
 * CameraManager hands it, and takes photos and videos through CameraManager (which refuses a
 * camera that is not registered).
 */
public class CameraShowActivity extends BaseActivity {
    /** Sent to mHandler once a second while recording, to count the recording time. */
    private static final int RECORD_TICK = 252;

    private BaseCameraView mCameraView;
    /** The last frame; a photo is taken of it. */
    private Bitmap mBitmap;
    /**
     * False until the screen button first flips it; true asks for landscape, false for portrait.
     */
    private boolean mIsLand = false;
    /**
     * True between a start and a stop of the recorder; onDestroy reads it to stop a recording
     * still running.
     */
    private boolean mIsRecording = false;
    /**
     * Set on the first frame shown by the OTG view, so acceptResolutionList is called once per
     * screen.
     */
    private boolean mResolutionAsked = false;
    /**
     * Seconds since the current recording started; reset to 0 on each start.
     */
    private int mRecordSeconds;

    /**
     * Gets the frames (CameraManager.SHOW_BITMAP) and results (what 0) from CameraManager, and the
     * hardware keys (250 photo, 251 record) from the camera view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CameraManager.SHOW_BITMAP:
                    showFrame((Bitmap) msg.obj);
                    break;
                // The Boolean in obj is passed to showResultToast.
                case 0:
                    UtilTools.showResultToast(CameraShowActivity.this, (Boolean) msg.obj);
                    break;
                case 250:
                    // Same as the photo button; mBitmap is still null until the first frame
                    // arrives.
                    CameraManager.getInstance().takePhoto(mBitmap);
                    break;
                case 251:
                    toggleRecord();
                    break;
                case RECORD_TICK:
                    mRecordSeconds++;
                    showRecordTime();
                    // Each tick posts the next one a second later; toggleRecord removes the
                    // pending tick to end the chain.
                    sendEmptyMessageDelayed(RECORD_TICK, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /** A licence burnt on the device: the view leaves its burn prompt. */
    private final BroadcastReceiver mBurnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCameraView.updateUi(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_show);
        // The programme type set in CameraManager picks the view; only the OTG case also has
        // CameraManager start the USB camera into the layout's camera_view.
        switch (CameraManager.mProgrammeType) {
            case ICameraDelegate.OTG_PROGRAMME:
                mCameraView = new OTGCameraView(this);
                CameraManager.getInstance().initOtgCamera(this, (CameraViewInterface) findViewById(R.id.camera_view));
                break;
            case ICameraDelegate.BAISHIWEI_PROGRAMME:
                AOADeviceFirmInfo info = CameraManager.getInstance().getmAoaDeviceFirmInfo();
                String model = info == null ? "" : info.getModelName();
                // Only these two model names get the dental mirror view; any other model, or no
                // firm info (empty model), gets the gyroscope view.
                if ("YPC-BK7231U-H100L".equals(model) || "JL-WiFi-Camera".equals(model)) {
                    mCameraView = new DentalMirrorView(this, mHandler);
                } else {
                    mCameraView = new GyroscopeView(this, mHandler);
                }
                break;
            case ICameraDelegate.LEXIN_PROGRAMME:
                mCameraView = new LexinDentalMirrorView(this, mHandler);
                break;
            default:
                // Any other programme type falls back to the black instrument view.
                mCameraView = new BlackInstrumentView(this, mHandler);
                break;
        }
        ((FrameLayout) findViewById(R.id.camera_container)).addView(mCameraView);
        // Listeners go on only after the view exists, since the buttons belong to it.
        initListener();
        // From here on CameraManager posts frames and results to mHandler.
        CameraManager.getInstance().setCameraShowHandler(mHandler);
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // screen.
        registerReceiver(mBurnReceiver, new IntentFilter("ONLINE_BURN_SUCCESS_NOTIFY"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen closes is stopped first.
        if (mIsRecording) {
            CameraManager.getInstance().stopVideoRecoder();
        }
        mCameraView.onDestroy();
        // With the handler cleared, CameraManager posts nothing more to this screen.
        CameraManager.getInstance().setCameraShowHandler(null);
        if (mCameraView instanceof OTGCameraView) {
            // Only the OTG programme started a camera in onCreate, so only it exits one here.
            CameraManager.getInstance().exitOtgCamera();
        }
        unregisterReceiver(mBurnReceiver);
        // Drops a pending RECORD_TICK and any frame or result not yet handled.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The view makes new buttons on every land/portrait change, so this runs again then. */
    private void initListener() {
        setOnclickListener(mCameraView.getmTakePhoto());
        setOnclickListener(mCameraView.getmTakeRecord());
        setOnclickListener(mCameraView.getmBackBtn());
        setOnclickListener(mCameraView.getmScreeBtn());
    }

    @Override
    protected void Click(View v) {
        super.Click(v);
        // Buttons are matched by identity with the view's current ones, which change after a
        // land/portrait switch.
        if (v == mCameraView.getmTakePhoto()) {
            CameraManager.getInstance().takePhoto(mBitmap);
        } else if (v == mCameraView.getmTakeRecord()) {
            toggleRecord();
        } else if (v == mCameraView.getmBackBtn()) {
            finish();
        } else if (v == mCameraView.getmScreeBtn()) {
            mIsLand = !mIsLand;
            setRequestedOrientation(mIsLand ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCameraView.changeLandOrPortrait(mIsLand);
            // The rebuilt view has new buttons, so they need listeners again.
            initListener();
        }
    }

    /** Opens the licence dialog from the view's burn prompt. */
    public void showDialog() {
        new LicFindDownloadDialog(this, "").show();
    }

    private void showFrame(Bitmap bitmap) {
        // Kept so a photo saves the frame last shown.
        mBitmap = bitmap;
        mCameraView.getmCameraShow().setImageBitmap(bitmap);
        // The gyroscope and both mirror views also get the frame; the OTG view instead asks for
        // its size list on the first frame only.
        if (mCameraView instanceof GyroscopeView) {
            ((GyroscopeView) mCameraView).setmBitmap(bitmap);
        } else if (mCameraView instanceof DentalMirrorView) {
            ((DentalMirrorView) mCameraView).setmBitmap(bitmap);
        } else if (mCameraView instanceof LexinDentalMirrorView) {
            ((LexinDentalMirrorView) mCameraView).setmBitmap(bitmap);
        } else if (mCameraView instanceof OTGCameraView && !mResolutionAsked) {
            // Frames are coming, so the USB camera can list its sizes now.
            mResolutionAsked = true;
            CameraManager.getInstance().acceptResolutionList((OTGCameraView) mCameraView);
        }
    }

    /** Starts or stops a recording, with the view's recording look and the time row counting. */
    private void toggleRecord() {
        // The flag flips first, so the branch taken follows the new state.
        mIsRecording = !mIsRecording;
        if (mIsRecording) {
            CameraManager.getInstance().startVideoRecoder();
            mCameraView.startRecoderUI();
            // The counter restarts at zero and shows 00:00:00 before the time row appears.
            mRecordSeconds = 0;
            showRecordTime();
            mCameraView.getmTakeVideoTimeRl().setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(RECORD_TICK, 1000);
        } else {
            CameraManager.getInstance().stopVideoRecoder();
            mCameraView.stopRecoderUI();
            // Removing the pending tick stops the count at its last value.
            mHandler.removeMessages(RECORD_TICK);
        }
    }

    /** Shows the recording time as hh:mm:ss. */
    private void showRecordTime() {
        // Hours, minutes within the hour, seconds within the minute: 3725 seconds gives 01:02:05.
        mCameraView.getmTakeVideoTime().setText(String.format(Locale.US, "%02d:%02d:%02d",
                mRecordSeconds / 3600, mRecordSeconds / 60 % 60, mRecordSeconds % 60));
    }
}
