/*
 * Shows the camera preview with a top bar, a lock button, a burn-license prompt, capture controls
 * and six zoom presets, in a portrait or landscape layout. The constructor makes the Activity
 * window full screen and runs init. That inflates the layout, reapplies the shared lock state, and
 * registers this view for clicks and with the CameraManager singleton for hardware-key, battery
 * and long-time-prompt callbacks. Battery and prompt callbacks become messages for mHandler, so
 * views change on the thread that built this view, while key callbacks go on to the parent
 * handler. Lock and mirror state live in static flags of Constant, and onDestroy drops the
 * CameraManager registrations.
 */
package com.talrilia.ypc.uirelated.functionview.camera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraEventObserver;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.animation.Rotate3dAnimation;
import com.talrilia.ypc.uirelated.otherabout.dialog.LowBatteryDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.view.TransformativeImageView2;
import com.jni.UStorageDeviceModule;

import java.util.Timer;
import java.util.TimerTask;

public class BlackInstrumentView extends BaseCameraView implements View.OnClickListener, CameraEventObserver.OnKeyPhotoOrRecoderListener, CameraEventObserver.OnBatteryAndChargingListener, CameraEventObserver.LongTimePromptListener {

    /**
     * Toggles Constant.CAMERASHOW_IS_SCREEN; the lock logic never disables it, so it can always
     * undo the lock.
     */
    protected ImageView mLockBtn;
    /**
     * 左右控制
     **/
    private ImageView mleftRight;
    /**
     * 照相
     **/
    private LinearLayout mTakePhotoLl;
    /**
     * 录像
     **/
    private LinearLayout mTakeRecordLl;

    /**
     * 左右控制
     **/
    private LinearLayout mleftRightLl;
    private TextView mLongTimePrompt;

    /**
     * Only the three hardware-key callbacks use it, each forwarding with sendEmptyMessage and no
     * payload.
     */
    private Handler mParentHandler;

    /**
     * Starts false, so the constructor always inflates the portrait layout; changeLandOrPortrait
     * switches it.
     */
    private boolean mIsLand = false;

    /**
     * 缩放倍数
     */
    private float SCALE_TIMES = 1.0F;
    /**
     * The six buttons set the static zoom factor shared by TransformativeImageView2: btn_1 to
     * btn_5 give 1.1 to 1.5, and btn_6 restores 1.0.
     */
    private TextView mBtn1;
    private TextView mBtn2;
    private TextView mBtn3;
    private TextView mBtn4;
    private TextView mBtn5;
    private TextView mBtn6;

    /**
     * The context must be an Activity, because it is cast for the window flags, the dialogs and
     * showDialog. parentHandler receives `what` 250 and 251.
     */
    public BlackInstrumentView(Context context, Handler parentHandler) {
        // Field initializers, mHandler among them, run after this call and before the body, so
        // mHandler binds to the Looper of the constructing thread.
        super(context);
        // mContext must be set before init, because inflation, resources and the Activity casts
        // all go through it, and the base constructor leaves it null.
        mContext = context;
        mParentHandler = parentHandler;
        ((Activity) mContext).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        init();
    }

    /**
     * This is the only place the three registrations from initListener are undone, each id removed
     * separately.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeEventObserverListenser(9, this);
        CameraManager.getInstance().removeEventObserverListenser(5, this);
        CameraManager.getInstance().removeEventObserverListenser(11, this);
    }

    /**
     * Runs from the constructor and again on every orientation change, each time re-inflating,
     * re-finding the views and registering every listener again. initView must come first, since
     * initData and initListener use the fields it assigns. With the online burning switch on,
     * updateUi(false) then hides the capture controls and shows the burn prompt.
     */
    private void init() {
        initView();
        initData();
        initListener();
        /*** 在线烧录***/
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            updateUi(false);
        }
    }

    private void initView() {
        View view;
        if (mIsLand) {
            view = View.inflate(mContext, R.layout.view_black_land, null);
        } else {
            view = View.inflate(mContext, R.layout.view_black, null);
        }
        // Clearing first makes a re-init replace the previous layout instead of stacking a second
        // one on top of it.
        removeAllViews();
        addView(view);
        // These lookups search from this view rather than from view; after removeAllViews the tree
        // holds only the new layout, so they find the same widgets.
        mTopBar = (LinearLayout) findViewById(R.id.camera_top_bar);
        mBackBtn = (ImageView) findViewById(R.id.app_topbar_left_image);
        mScreeBtn = (ImageView) findViewById(R.id.app_topbar_right_image2);
        mLockBtn = (ImageView) findViewById(R.id.app_topbar_right_image);
        mBatteryIcon = (ImageView) findViewById(R.id.app_topbar_right_image3);
        // The preview must be a TransformativeImageView2 in both layouts, since initData, the zoom
        // buttons and rotateCamera cast it.
        mCameraShow = (ImageView) view.findViewById(R.id.app_camera_show);
        mTakeVideoTimeRl = (LinearLayout) view.findViewById(R.id.camera_take_recode_ll);
        mTakeVideoTime = (TextView) view.findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = view.findViewById(R.id.camera_take_recode_dot);
        mTakePhoto = (ImageView) view.findViewById(R.id.camera_take_photo);
        mTakeRecord = (ImageView) view.findViewById(R.id.camera_take_record);
        mleftRight = (ImageView) view.findViewById(R.id.camera_left_right);
        mTakePhotoLl = (LinearLayout) view.findViewById(R.id.camera_take_photo_ll);
        mTakeRecordLl = (LinearLayout) view.findViewById(R.id.camera_take_record_ll);
        mleftRightLl = (LinearLayout) view.findViewById(R.id.camera_left_right_ll);
        /***在线烧录***/
        mFindNewLic = (RelativeLayout) view.findViewById(R.id.lic_find_burn);
        mFindNewLicTv = (TextView) view.findViewById(R.id.lic_find_burn_tv);
        mLongTimePrompt = (TextView) view.findViewById(R.id.long_time_prompt);
        mBtn1 = (TextView) view.findViewById(R.id.btn_1);
        mBtn2 = (TextView) view.findViewById(R.id.btn_2);
        mBtn3 = (TextView) view.findViewById(R.id.btn_3);
        mBtn4 = (TextView) view.findViewById(R.id.btn_4);
        mBtn5 = (TextView) view.findViewById(R.id.btn_5);
        mBtn6 = (TextView) view.findViewById(R.id.btn_6);
    }


    /**
     * Reapplies the current lock state first, so a freshly inflated layout shows the same lock as
     * the old one, then turns off dragging and zooming on the preview.
     */
    private void initData() {
        /***屏幕锁定***/
        screenLockInit();
        //设置是否支持图片拖移和缩放
        ((TransformativeImageView2) mCameraShow).setmIsTuoluoyi(false);
        ((TransformativeImageView2) mCameraShow).setmTouchAble(false);
        /***TopBar背景***/
        if (mIsLand)
            mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        else
            mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigJudgingMoved(2,90,0,1);
        mLongTimePrompt.setText(Strings.getString(R.string.App_Long_Time_Prompt, mContext));
        /***图标初始化***/
        /**返回键**/
        mBackBtn.setImageResource(R.drawable.ic_app_back_gray);
        /**全屏箭头键**/
        mScreeBtn.setImageResource(R.drawable.ic_screen_change);
        /**图标状态**/
        mBackBtn.setVisibility(View.VISIBLE);
        // Only the full-screen toggle starts hidden in the top bar; back, lock and battery start
        // visible.
        mScreeBtn.setVisibility(View.GONE);
        mLockBtn.setVisibility(View.VISIBLE);


        /***录像时间***/
        mTakeVideoTimeRl.setVisibility(View.GONE);
        /***电池***/
        mBatteryIcon.setVisibility(View.VISIBLE);

        mleftRightLl.setVisibility(View.GONE);

    }

    /**
     * Clicks on all nine widgets go to onClick, which tells them apart by view id. Through
     * CameraManager this object also becomes the listener for key, battery and prompt events; a
     * re-init passes the same object again.
     */
    private void initListener() {
        mleftRight.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mFindNewLicTv.setOnClickListener(this);

        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        //监听
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
        CameraManager.getInstance().setOnBatteryAndChargingListener(this);
        /**长时间提示**/
        CameraManager.getInstance().setOnLongTimePromptListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the mirror flip, the lock toggle, the burn dialog (which needs
        // mContext to be a CameraShowActivity) and the six zoom presets.
        switch (v.getId()) {
            case R.id.camera_left_right:
                //镜像操作
                cameraHorizontalFz();
                break;
            case R.id.app_topbar_right_image:
                screenLock();
                break;
            case R.id.lic_find_burn_tv:
                ((CameraShowActivity) mContext).showDialog();
                break;
            // Each preset writes the static factor first and only then asks the preview to
            // recompute its position and size with it; for example btn_3 sets 1.3 before the
            // recompute.
            case R.id.btn_1:
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.1f;
                ((TransformativeImageView2)mCameraShow).initImgPositionAndSize2Land();
                break;
            case R.id.btn_2:
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.2f;
                ((TransformativeImageView2)mCameraShow).initImgPositionAndSize2Land();
                break;
            case R.id.btn_3:
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.3f;
                ((TransformativeImageView2)mCameraShow).initImgPositionAndSize2Land();
                break;
            case R.id.btn_4:
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
                ((TransformativeImageView2)mCameraShow).initImgPositionAndSize2Land();
                break;
            case R.id.btn_5:
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.5f;
                ((TransformativeImageView2)mCameraShow).initImgPositionAndSize2Land();
                break;
            case R.id.btn_6:
                TransformativeImageView2.INIT_SCALE_FACTOR = 1.0f;
                ((TransformativeImageView2)mCameraShow).initImgPositionAndSize2Land();
                break;

        }
    }

    /**
     * 镜像操作
     */
    private void cameraHorizontalFz() {
        // Clearing first drops a running rotation and its held end frame before the new one
        // starts.
        mCameraShow.clearAnimation();

        // The static BITMAP_IS_SCALE flag records whether the preview is flipped: when false the
        // rotation is built with 180 and its end frame kept, when true with 0. Starting from
        // false, one tap turns to 180 and sets the flag true, and the next returns to 0 and sets
        // it false.
        if (!Constant.BITMAP_IS_SCALE) {
            Animation animation = new Rotate3dAnimation(mCameraShow.getWidth() / 2, mCameraShow.getHeight() / 2, 180, false);
            animation.setFillAfter(true);
            mCameraShow.startAnimation(animation);
        } else {
            Animation animation = new Rotate3dAnimation(mCameraShow.getWidth() / 2, mCameraShow.getHeight() / 2, 0, false);
            animation.setFillAfter(true);
            mCameraShow.startAnimation(animation);
        }
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
    }

    /**
     * 屏幕锁定初始化
     */
    private void screenLockInit() {
        // Applies the flag as it is without changing it; when locked, back, full-screen, photo,
        // record and mirror are all disabled.
        if (Constant.CAMERASHOW_IS_SCREEN) {
            mLockBtn.setImageResource(R.drawable.ic_screen_lock);
            mBackBtn.setEnabled(false);
            mScreeBtn.setEnabled(false);
            mTakePhoto.setEnabled(false);
            mTakeRecord.setEnabled(false);
            mleftRight.setEnabled(false);
        } else {
            mLockBtn.setImageResource(R.drawable.ic_screen_unlock);
            mBackBtn.setEnabled(true);
            mScreeBtn.setEnabled(true);
            mTakePhoto.setEnabled(true);
            mTakeRecord.setEnabled(true);
            mleftRight.setEnabled(true);
        }
    }

    /**
     * 屏幕锁定
     */
    private void screenLock() {
        // Applies the opposite of the current flag, then flips it. With the flag false, a tap
        // shows the lock icon, disables the five controls and leaves the flag true; the next tap
        // reverses both.
        if (!Constant.CAMERASHOW_IS_SCREEN) {
            mLockBtn.setImageResource(R.drawable.ic_screen_lock);
            mBackBtn.setEnabled(false);
            mScreeBtn.setEnabled(false);
            mTakePhoto.setEnabled(false);
            mTakeRecord.setEnabled(false);
            mleftRight.setEnabled(false);
        } else {
            mLockBtn.setImageResource(R.drawable.ic_screen_unlock);
            mBackBtn.setEnabled(true);
            mScreeBtn.setEnabled(true);
            mTakePhoto.setEnabled(true);
            mTakeRecord.setEnabled(true);
            mleftRight.setEnabled(true);
        }
        Constant.CAMERASHOW_IS_SCREEN = !Constant.CAMERASHOW_IS_SCREEN;
    }

    /**
     * 开始录像
     */
    @Override
    public void startRecoderUI() {
        // Hides the flip, lock and back buttons and shows the recording time row.
        mleftRight.setVisibility(View.GONE);
        mLockBtn.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.GONE);

        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    /**
     * 停止录像
     */
    @Override
    public void stopRecoderUI() {
        // Reverses startRecoderUI: the three buttons return and the time row hides.
        mleftRight.setVisibility(View.VISIBLE);
        mLockBtn.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);

        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    @Override
    public void changeLandOrPortrait(boolean isLand) {
        // mIsLand is stored before init so initView picks the matching layout; the whole init then
        // runs again.
        mIsLand = isLand;
        init();
    }

    //旋转画面
    private void rotateCamera(float angle) {
        // postRotate adds the angle around the centre of the image rectangle, so rotations add up:
        // an initial 30 followed by a change of 10 leaves 40.
        Matrix matrix = ((TransformativeImageView2) mCameraShow).getmMatrix();
        RectF imageRect = ((TransformativeImageView2) mCameraShow).getmImageRect();
        matrix.postRotate(angle, imageRect.centerX(), imageRect.centerY());
        ((TransformativeImageView2) mCameraShow).setImageMatrix(matrix);
    }

    /**
     * Overrides dispatchMessage, so every message arrives here directly rather than through
     * handleMessage. Each case expects a boxed payload of one type in obj: a wrong type throws
     * ClassCastException, and a null throws on unboxing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GYROSCOPE_INITIAL_ANGLE:
                    // The angle must arrive as a Float object.
                    float initAngle = (float) msg.obj;
                    rotateCamera(initAngle);
                    // The preview becomes visible only once the first angle has been applied.
                    mCameraShow.setVisibility(VISIBLE);
                    break;
                case GYROSCOPE_CHANGE_ANGLE:
                    float changeAngle = (float) msg.obj;
                    rotateCamera(changeAngle);
                    break;
                case ACCEPT_BATTARY_INFO:
                    int level = msg.arg1;
                    // The level rides in arg1 as a whole number and the charging flag in obj.
                    boolean isCharging = (boolean) msg.obj;
                    showElectricity(level, isCharging);
                    break;
                case LONG_TIME_PROMPT:
                    // true shows the prompt and starts the countdown that hides it. false first
                    // cancels any running countdown, so no later tick acts on the prompt.
                    boolean isShowInTime = (boolean) msg.obj;
                    // Null when the inflated layout has no long_time_prompt view.
                    if (mLongTimePrompt != null) {
                        if (isShowInTime) {
                            mLongTimePrompt.setVisibility(VISIBLE);
                            startCountDown();
                        } else {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            mLongTimePrompt.setVisibility(GONE);
                        }
                    }
                    break;
                case REFLASH_TIME:
                    // The count comes from CountDownTask. Its first tick carries 1 and is ignored.
                    // The second, about two seconds after start, carries 0, which stops the timer
                    // and hides the prompt if it is showing.
                    int remaining = (int) msg.obj;
                    if (remaining <= 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (mLongTimePrompt.getVisibility() == VISIBLE) {
                            mLongTimePrompt.setVisibility(GONE);
                        }

                    }
                    break;
            }
        }
    };

    @Override
    public void onKeyTakePhoto() {
        // Key callbacks carry no state and only pass a code on to the parent handler.
        mParentHandler.sendEmptyMessage(250);
    }

    @Override
    public void onKeyRecoderBegin() {
        // Begin and end both send 251 with no payload.
        mParentHandler.sendEmptyMessage(251);
    }

    @Override
    public void onKeyRecoderEnd() {
        mParentHandler.sendEmptyMessage(251);
    }

    /**
     * init calls this with false when online burning is on.
     */
    @Override
    public void updateUi(boolean b) {
        super.updateUi(b);
        // true shows the capture controls and lock and hides the burn prompt. The time row stays
        // hidden: only a recording shows it.
        if (b) {
            mFindNewLic.setVisibility(GONE);
            mTakePhotoLl.setVisibility(VISIBLE);
            mTakeRecordLl.setVisibility(VISIBLE);
            mTakeVideoTimeRl.setVisibility(GONE);
            mLockBtn.setVisibility(VISIBLE);
        } else {
            mFindNewLic.setVisibility(VISIBLE);
            mTakePhotoLl.setVisibility(GONE);
            mTakeRecordLl.setVisibility(GONE);
            mTakeVideoTimeRl.setVisibility(GONE);
            mLockBtn.setVisibility(GONE);
        }

    }

    @Override
    public void onBatteryAndCharging(float level, boolean isCharging) {
        // A pooled message carries the level cast to int, which truncates: 20.9 becomes 20 and
        // lands in the low-battery band.
        Message msg = Message.obtain();
        msg.obj = isCharging;
        msg.arg1 = (int) level;
        msg.what = ACCEPT_BATTARY_INFO;
        mHandler.sendMessage(msg);
    }

    /**
     * While charging, the charging icon shows whatever the level. Otherwise 0 hides the icon and 1
     * to 20 shows the low icon and the dialog. 21–40, 41–60 and 61–100 each pick one of three
     * icons and dismiss the dialog, while a level below 0 or above 100 leaves the icon as it was.
     * For example, 15 while not charging shows the low icon and dialog. With the burning switch
     * on, the icon is hidden afterwards in every case.
     */
    private void showElectricity(int level, boolean isCharging) {
        if (isCharging) {
            mBatteryIcon.setImageResource(R.drawable.ic_charing);
            lowerBatteryDialoDismiss();
        } else {
            if (level == 0) {
                mBatteryIcon.setVisibility(GONE);
            } else if (level > 0 && level <= 20) {
                mBatteryIcon.setImageResource(R.drawable.ic_lower_battery);
                showLowerBatteryDialog();
            } else if (21 <= level && level <= 40) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery1);
                lowerBatteryDialoDismiss();
            } else if (41 <= level && level <= 60) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery2);
                lowerBatteryDialoDismiss();
            } else if (61 <= level && level <= 100) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery3);
                lowerBatteryDialoDismiss();
            }
        }
        /*** 支持Lic在线烧录功能***/
        if (FunctionSwitch.Lic_Need_Online_Burning)
            mBatteryIcon.setVisibility(GONE);
    }

    private void lowerBatteryDialoDismiss() {
        // Both dialog helpers return early for a destroyed or finishing Activity, so no dialog is
        // shown or dismissed on it, and the icon's visibility is left as it was.
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
            return;
        }
        // Makes the icon visible again, undoing a hide from a level-0 reading.
        mBatteryIcon.setVisibility(VISIBLE);
        if (mLowBatteryDialog != null) {
            if (mLowBatteryDialog.isShowing()) {
                mLowBatteryDialog.dismiss();
            }
        }
    }

    private void showLowerBatteryDialog() {
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
            return;
        }
        mBatteryIcon.setVisibility(VISIBLE);
        // The dialog is created once, on the first low reading, and reused afterwards; touching
        // outside it does not close it.
        if (mLowBatteryDialog == null) {
            mLowBatteryDialog = new LowBatteryDialog(mContext);
            mLowBatteryDialog.setCanceledOnTouchOutside(false);
        }
        mLowBatteryDialog.show();
    }

    @Override
    public void onShowLongTimePrompt(boolean show) {
        // The boolean is boxed into obj, matching the cast in the LONG_TIME_PROMPT case.
        mHandler.sendMessage(mHandler.obtainMessage(LONG_TIME_PROMPT, show));
    }

    /**
     * At most one timer exists at a time: startCountDown replaces it, and the handler nulls it
     * after cancelling.
     */
    private Timer countDownTimer;

    public void startCountDown() {
        // A repeated prompt cancels the old timer, so the countdown restarts from two instead of
        // two timers running side by side.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new Timer();
        // The first tick runs 1000 ms after scheduling, then one every 1000 ms until cancelled.
        countDownTimer.schedule(new CountDownTask(), 1000, 1000);
    }

    /**
     * Runs on the Timer's own thread, so it touches no view and only posts messages to mHandler.
     */
    private class CountDownTask extends TimerTask {

        /**
         * Each new task starts from 2, so every countdown lasts two ticks.
         */
        private int remaining = 2;

        @Override
        public void run() {
            // Decremented before sending, so the ticks carry 1, then 0.
            remaining = remaining - 1;
            Message msg = Message.obtain();
            msg.obj = remaining;
            msg.what = REFLASH_TIME;
            mHandler.sendMessage(msg);
        }

    }

}
