package com.talrilia.ypc.uirelated.maininitframe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talrilia.ypc.uirelated.WDApplication;
import com.talrilia.ypc.uirelated.functionview.album.AlbumListActivity;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.functionview.setting.SettingActivity;
import com.talrilia.ypc.uirelated.functionview.tutorial.TutorialActivity;
import com.talrilia.ypc.uirelated.functionview.usepoints.UsePointsActivity;

/**
 * Opens the app's screens, shows the centre progress dialog on the activity in front and sends
 * the app's own broadcasts.
 */
public class MainFrameHandleInstance {
    private static MainFrameHandleInstance instance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;

    public static synchronized MainFrameHandleInstance getInstance() {
        if (instance == null) {
            instance = new MainFrameHandleInstance();
        }
        return instance;
    }

    public void showCameraShowActivity(Activity activity, boolean finishCaller) {
        showActivity(activity, CameraShowActivity.class, finishCaller);
    }

    public void showUsePointsActivity(Activity activity, boolean finishCaller) {
        showActivity(activity, UsePointsActivity.class, finishCaller);
    }

    public void showTutorialActivity(Activity activity, boolean finishCaller) {
        showActivity(activity, TutorialActivity.class, finishCaller);
    }

    public void showSettingActivity(Activity activity, boolean finishCaller) {
        showActivity(activity, SettingActivity.class, finishCaller);
    }

    public void showAlbumListActivity(Activity activity, boolean finishCaller) {
        showActivity(activity, AlbumListActivity.class, finishCaller);
    }

    private void showActivity(Activity activity, Class<?> target, boolean finishCaller) {
        activity.startActivity(new Intent(activity, target));
        if (finishCaller) {
            activity.finish();
        }
    }

    /**
     * Shows (true) or hides (false) an indeterminate progress dialog on the activity in front.
     * Callers may be on any thread; the dialog is handled on the main thread.
     */
    public void showCenterProgressDialog(final boolean show) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Activity activity = WDApplication.getInstance().getCurrentActivity();
                if (show && activity != null && !activity.isFinishing()) {
                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    /** The phone's Wi-Fi is on and joined: Home starts looking for the device. */
    public void sendOpenWifiSuccBoradcastNotify() {
        WDApplication.getInstance().sendBroadcast(new Intent("OPEN_WIFI_END_START_CONNECT_DEVICE"));
    }

    /** A licence was burnt: the camera screen shows its normal controls again. */
    public void sendOnlineBurnSussBoradcastNotify() {
        WDApplication.getInstance().sendBroadcast(new Intent("ONLINE_BURN_SUCCESS_NOTIFY"));
    }
}
