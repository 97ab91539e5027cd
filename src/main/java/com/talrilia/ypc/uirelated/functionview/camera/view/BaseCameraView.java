/*
 * Holds the widget references, message codes and overridable hooks that a camera preview screen
 * built on RelativeLayout shares. The base constructor only hands the context to RelativeLayout.
 * Every protected field, mContext included, stays null until a subclass inflates its layout and
 * assigns it, and each getter returns whatever the subclass stored. The screen-lock state is not
 * kept here but read from a static flag in Constant, so every instance shares it.
 */
package com.talrilia.ypc.uirelated.functionview.camera.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.ypc.uirelated.otherabout.dialog.LowBatteryDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;

public class BaseCameraView extends RelativeLayout {

    /**
     * 接受陀螺仪初始化角度信息
     */
    public static final int GYROSCOPE_INITIAL_ANGLE = 140;

    /**
     * 接受陀螺仪角度变化
     */
    public static final int GYROSCOPE_CHANGE_ANGLE = 141;

    /**
     * 接受阀值
     */
    public static final int ACCEPT_THRESHOLD = 142;

    /**
     * 接受电池信息
     */
    public static final int ACCEPT_BATTARY_INFO = 143;

    /***长时间提示***/
    public static final int LONG_TIME_PROMPT = 144;
    /***刷新**/
    public static final int REFLASH_TIME = 145;

    /**
     * The base constructor does not set this; a subclass must assign it before anything uses it.
     */
    protected Context mContext;

    /***图片和视频显示***/
    protected ImageView mCameraShow;
    /***开始停止录像的提示时间管理***/
    protected LinearLayout mTakeVideoTimeRl;
    /***停止和开始录像TextView***/
    protected TextView mTakeVideoTime;
    /**录像的View***/
    protected View mTakeVideoTimeDot;
    /**返回键**/
    protected ImageView mBackBtn;
    /**照相键**/
    protected ImageView mTakePhoto;
    /**录像键*/
    protected ImageView mTakeRecord;
    /***电量图标***/
    protected ImageView mBatteryIcon;
    /**陀螺仪的开关***/
    protected ImageView mGyroscopeSwitch;

    protected ImageView mScreeBtn;

    protected ImageView mCircleZhezhao;

    /**
     * 顶部功能区
     */
    protected LinearLayout mTopBar;

    /**
     * 低电量对话框
     */
    protected LowBatteryDialog mLowBatteryDialog;

    /**
     * 底部功能区
     */
    protected LinearLayout mBottomBar;

    /**
     *找到新的Lic后 烧录按钮
     */
    protected RelativeLayout mFindNewLic;
    protected TextView mFindNewLicTv;

    public BaseCameraView(Context context) {
        super(context);
    }

    /****隐藏底部虚拟按键********/
    protected void hideBottomUIMenu(Context context) {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException. On API levels 12 through 18 only the hide-navigation flag is
            // set. On API 11 and below neither branch matches and nothing changes.
            View v = ((Activity) context).getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = ((Activity) context).getWindow().getDecorView();
            // From KitKat on, the sticky immersive flag is added, so a navigation bar swiped into
            // view hides again by itself.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Reads the global static, so every view sees the same lock state; BlackInstrumentView flips
     * it from its lock button.
     */
    public boolean ismIsLock() {
        return Constant.CAMERASHOW_IS_SCREEN;
    }

    public ImageView getmCameraShow() {
        return mCameraShow;
    }

    public LinearLayout getmTakeVideoTimeRl() {
        return mTakeVideoTimeRl;
    }

    public TextView getmTakeVideoTime() {
        return mTakeVideoTime;
    }

    public View getmTakeVideoTimeDot() {
        return mTakeVideoTimeDot;
    }

    public ImageView getmTakePhoto() {
        return mTakePhoto;
    }

    public ImageView getmTakeRecord() {
        return mTakeRecord;
    }

    public ImageView getmBackBtn() {
        return mBackBtn;
    }

    public ImageView getmScreeBtn() {
        return mScreeBtn;
    }

    public ImageView getmCircleZhezhao() {
        return mCircleZhezhao;
    }


    //供子类重写部分
    public void updateUi(boolean b) {

    }

    /**
     * These hooks do nothing here, so callers can invoke them on any subclass, and each subclass
     * overrides the ones it supports.
     */
    public void onDestroy() {

    }

    public void changeLandOrPortrait(boolean isLand) {

    }

    public void startRecoderUI() {

    }

    public void stopRecoderUI() {

    }

    /**
     * Null until a subclass creates the dialog; BlackInstrumentView creates it on its first
     * low-battery reading.
     */
    public LowBatteryDialog getmLowBatteryDialog() {
        return mLowBatteryDialog;
    }
}
