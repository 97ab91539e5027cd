/*
 * Shows camera frames inside a round mask, with a scale gauge and a warning row that follow
 * threshold values, and keeps the picture, battery icon and controls in step with events from
 * CameraManager. On construction, init() inflates a portrait or landscape layout, sizes the
 * picture and mask, and registers this view for threshold, angle, battery and hardware-key events;
 * it also starts a one-second counter timer, and changeLandOrPortrait repeats the whole init. Most
 * callbacks only post a Message to mHandler, so the view changes run on the thread that owns the
 * handler's looper. Flip, lock and gyroscope-switch state live in static flags in Constant and
 * CameraConstant, so they survive re-inflation and other classes can read them.
 */
package com.talrilia.ypc.uirelated.functionview.camera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraConstant;
import com.talrilia.ypc.logicrelated.camera.CameraEventObserver;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.camera.ICameraDelegate;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.animation.Rotate3dAnimation;
import com.talrilia.ypc.uirelated.otherabout.dialog.LowBatteryDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppSrceenInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.talrilia.ypc.uirelated.otherabout.view.ScaleView;
import com.talrilia.ypc.uirelated.otherabout.view.TransformativeImageView2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 陀螺仪视图
 */
public class GyroscopeView extends BaseCameraView implements View.OnClickListener,
        CameraEventObserver.OnGyroscopeAngleListener,
        CameraEventObserver.OnThresholdListener,
        CameraEventObserver.OnBatteryAndChargingListener,
        CameraEventObserver.OnKeyPhotoOrRecoderListener {
    /** 当前显示的图片 */
    public Bitmap mBitmap;
    /** 水平方向调节图标 */
    private ImageView mleftRight;
    /** 中间圆图 */
    private ImageView mCircleZhezhao;
    /** 反畸变 正常提示 异常提示 */
    private LinearLayout mWarinningLl;
    /** 正常提示icon */
    private ImageView mWarinningIcon;
    /** 解锁按钮 */
    protected ImageView mLockBtn;
    /** 正常提示信息 */
    private TextView mWarinningText;
    /** 刻度尺 */
    private ScaleView mScaleView;
    /** 是否横屏 */
    private boolean mIsLand = false;
    /** 是否第一次 */
    private boolean mIsFirst = true;
    /** 为true时隐藏图片显示 */
    private boolean mIsAgin = true;
    /** 缩放的倍数 */
    private float SCALE_TIMES = 0.9f;
    /** parentRl 父布局 离线方案时是黑色背景 */
    private RelativeLayout mParentRl;
    /** 向上通信handler */
    private Handler mParentHandler;
    /** 陀螺仪开关 是否支持陀螺仪 */
    private boolean mSupportGyroscope = true;
    /** 中圆的父布局 */
    private RelativeLayout mCircleZhezhaoRl;
    /** 阀值1 */
    private int THRESOLD1 = 5000;
    /** 阀值2 */
    private int THRESOLD2 = 11991;
    /** 阀值3 */
    private int THRESOLD3 = 14004;
    /** 阀值4 */
    private int THRESOLD4 = 18296;
    /** 阀值5（逆向） */
    private int THRESOLD5 = THRESOLD4 + 7000;

    /**
     * These are what codes handled by mHandler: 240 redraws mBitmap, and 241 ends the start-up
     * period in which initial-angle frames stay hidden. The same switch also matches inherited
     * codes, so these values must differ from those.
     */
    public static final int SHOW_CURRENT_BITMAP = 240;
    public static final int SHOW_CURRENT_AGAIN = 241;

    /* 用于测试数据 */
    public static int GET_NUM = 0;
    /**
     * These are per-second frame counters that ReflashNumTask prints and then zeroes. In this
     * class only TLY_NUM is incremented, once for each angle callback that has a non-zero change.
     */
    public static int SHOW_NUM = 0;
    public static int TLY_NUM = 0;
    /**
     * Each init() cancels and replaces this timer, and onDestroy cancels it, so one view keeps at
     * most one counter task alive.
     */
    private Timer timer;
    /**
     * Holds the time of the last accepted gyroscope-switch click. It starts at 0, so the first
     * click always passes the 1000 ms guard in onClick.
     */
    private long mLastClickTime;
    private long mMaxClickTime = 1000;

    /**
     * This constructor assumes the device has a gyroscope. mHandler is a field initializer, so it
     * already exists by the time init() posts to it here.
     */
    public GyroscopeView(Context context, Handler parentHandler) {
        super(context);
        this.mContext = context;
        this.mParentHandler = parentHandler;
        mSupportGyroscope = true; // 默认有陀螺仪
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the counter task from repeating; a run already in progress may still
        // finish.
        if (timer != null) {
            timer.cancel();
        }
        // Each call removes this view from one CameraManager listener slot, chosen by the numeric
        // argument.
        CameraManager.getInstance().removeEventObserverListenser(9, this);
        CameraManager.getInstance().removeEventObserverListenser(5, this);
        CameraManager.getInstance().removeEventObserverListenser(8, this);
        CameraManager.getInstance().removeEventObserverListenser(4, this);
    }

    public GyroscopeView(Context context, Handler parentHandler, boolean supportGyroscope) {
        super(context);
        this.mContext = context;
        this.mParentHandler = parentHandler;
        // When false, initListener skips the angle listener and initData hides the gyroscope
        // switch.
        this.mSupportGyroscope = supportGyroscope;
        init();
    }

    private void init() {
        // Order matters here: initView must fill the view fields before initData and initListener
        // use them. updateUi(false) comes last so that its activation layout overrides the
        // visibilities set earlier.
        mIsFirst = true;
        initView();
        initData();
        initListener();
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            updateUi(false);
        }
    }

    /** 初始化控件 */
    private void initView() {
        View rootView;
        // mIsLand chooses the layout; it stays false until changeLandOrPortrait sets it.
        if (mIsLand) {
            rootView = View.inflate(mContext, R.layout.view_gyroscope_land, null);
        } else {
            rootView = View.inflate(mContext, R.layout.view_gyroscope, null);
        }
        // Clearing first means a re-run after rotation replaces the previous layout rather than
        // stacking a second copy on top of it.
        removeAllViews();
        addView(rootView);
        // 顶部
        mTopBar = (LinearLayout) findViewById(R.id.camera_top_bar);
        mBackBtn = (ImageView) findViewById(R.id.app_topbar_left_image);
        mBatteryIcon = (ImageView) findViewById(R.id.app_topbar_right_image3);
        mScreeBtn = (ImageView) findViewById(R.id.app_topbar_right_image2);
        mLockBtn = (ImageView) findViewById(R.id.app_topbar_right_image);

        // 圆视图
        mCameraShow = (ImageView) rootView.findViewById(R.id.app_camera_show);
        mCircleZhezhao = (ImageView) rootView.findViewById(R.id.camera_circle);
        mCircleZhezhaoRl = (RelativeLayout) rootView.findViewById(R.id.camera_zhezhao);
        // 拍摄视频倒计时
        mTakeVideoTimeRl = (LinearLayout) rootView.findViewById(R.id.camera_take_recode_ll);
        mTakeVideoTime = (TextView) rootView.findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = rootView.findViewById(R.id.camera_take_recode_dot);
        // 底部
        mTakePhoto = (ImageView) rootView.findViewById(R.id.camera_take_photo);
        mTakeRecord = (ImageView) rootView.findViewById(R.id.camera_take_record);
        mleftRight = (ImageView) rootView.findViewById(R.id.camera_left_right);
        mWarinningLl = (LinearLayout) rootView.findViewById(R.id.camera_warning_rl);
        mWarinningIcon = (ImageView) rootView.findViewById(R.id.camera_warning);
        mWarinningText = (TextView) rootView.findViewById(R.id.camera_warning_text);
        mScaleView = (ScaleView) rootView.findViewById(R.id.horizontal_scale);
        mBottomBar = (LinearLayout) rootView.findViewById(R.id.camera_bottom_bar);
        // 开启激活按钮
        mFindNewLic = (RelativeLayout) rootView.findViewById(R.id.lic_find_burn);
        mFindNewLicTv = (TextView) rootView.findViewById(R.id.lic_find_burn_tv);
        // 陀螺仪开关
        mGyroscopeSwitch = (ImageView) rootView.findViewById(R.id.gy_switch);
        // parentRl 父布局
        mParentRl = (RelativeLayout) rootView.findViewById(R.id.parent_rl);
        // For the LEXIN_PROGRAMME type, the picture fills its view with CENTER_CROP on a black
        // background, and the round mask layout is hidden.
        if (CameraManager.mProgrammeType == ICameraDelegate.LEXIN_PROGRAMME) { //离线方案——乐鑫
            mParentRl.setBackgroundColor(getResources().getColor(R.color.appblack));
            mCameraShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCircleZhezhaoRl.setVisibility(GONE);
        }
    }

    /** 初始化控件数据 */
    private void initData() {
        // Reads the static lock flag, so a layout re-inflated after rotation keeps the lock state.
        screenLockInit();
        // 设置阀值监听
        CameraManager.getInstance().seOnThresholdListener(this);
        if (mIsLand) {
            mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            // In landscape, the mask is sized from the screen width minus the status bar, at
            // SCALE_TIMES + 0.05. With SCREEN_WIDTH 1080 and a 60 px status bar, that gives (1080
            // - 60) * 0.95 = 969 px square.
            int statusHeight = UtilTools.getStatusBarHeight(mContext);
            int width = Constant.SCREEN_WIDTH - statusHeight;
            ViewGroup.LayoutParams params = mCircleZhezhao.getLayoutParams();
            params.width = (int)(width * (SCALE_TIMES + 0.05f));
            params.height = params.width;
            mCircleZhezhao.setLayoutParams(params);
            // This static scale factor is read by TransformativeImageView2; it is set only on the
            // landscape path.
            TransformativeImageView2.INIT_SCALE_FACTOR = SCALE_TIMES;
            // 圆
            params = mCameraShow.getLayoutParams();
            // The picture is SCREEN_WIDTH × 0.9 square while the gyroscope switch is on, and a
            // full SCREEN_WIDTH square when it is off. With a width of 1080 that is 972 or 1080
            // px; closeOrOpenGyroscope recomputes the size on each toggle.
            params.height = (int)(Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ?
                                        SCALE_TIMES : 1));
            params.width = (int)(Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ?
                    SCALE_TIMES : 1));
            mCameraShow.setLayoutParams(params);
        } else {
            if (CameraManager.mProgrammeType == ICameraDelegate.LEXIN_PROGRAMME) {
                mTopBar.setBackgroundColor(getResources().getColor(R.color.appblack));
            } else {
                mTopBar.setBackgroundColor(getResources().getColor(R.color.app_tuoluoyi));
            }
            // 圆
            ViewGroup.LayoutParams params = mCircleZhezhao.getLayoutParams();
            // In portrait, the mask is always SCREEN_WIDTH × 0.9, for example 972 px when the
            // width is 1080.
            params.height = (int)(Constant.SCREEN_WIDTH * SCALE_TIMES);
            params.width = (int)(Constant.SCREEN_WIDTH * SCALE_TIMES);
            mCircleZhezhao.setLayoutParams(params);
            params = mCameraShow.getLayoutParams();
            params.height = (int)(Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ?
                    SCALE_TIMES : 1));
            params.width = (int)(Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ?
                    SCALE_TIMES : 1));
            mCameraShow.setLayoutParams(params);
        }
        // 顶部
        mBackBtn.setImageResource(R.drawable.ic_app_back_gray);
        mScreeBtn.setImageResource(R.drawable.ic_screen_change);
        mBackBtn.setVisibility(VISIBLE);
        mScreeBtn.setVisibility(VISIBLE);
        mLockBtn.setVisibility(VISIBLE);
        // 底部
        mScaleView.setVernierScale(0);
        mWarinningLl.setVisibility(INVISIBLE);
        mBatteryIcon.setVisibility(VISIBLE);
        mWarinningText.setText(Strings.getString(R.string.App_Talrilia_Nearly, mContext));
        // One device model gets a wider gauge interval. On non-phone screens the later
        // setInterval(5) overrides that value.
        if (Build.MODEL.equals("Redmi 7")) {
            mScaleView.setInterval(8);
        }
        boolean isPhone = AppSrceenInfo.getInstance().isPhoneVersion();
        if (!isPhone) {
            mScaleView.setPhone(isPhone);
            mScaleView.setInterval(5);
            if (mIsLand) {
                hideBottomUIMenu(mContext);
            }
        }
        // 开始计时
        mHandler.sendEmptyMessageDelayed(SHOW_CURRENT_AGAIN, 1000);
        // The counters are zeroed every second, so the printed values are per-second counts.
        // init() runs again on every orientation change: the previous Timer is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new ReflashNumTask(), 1000, 1000);

        // Restores the switch icon and mask from the static flag. LexinGyroscope then passes the
        // state to CameraManager and, for that programme type, hides the mask again.
        if (CameraConstant.GYROSCOPE_SWITCH) {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_open);
            mCircleZhezhaoRl.setVisibility(VISIBLE);
            LexinGyroscope(true);
        } else {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_close);
            mCircleZhezhaoRl.setVisibility(GONE);
            LexinGyroscope(false);
        }
        if (!mSupportGyroscope) {
            // 如果不支持陀螺仪，开关隐藏
            mGyroscopeSwitch.setVisibility(GONE);
        }
    }

    /** 初始化监听器 */
    private void initListener() {
        mleftRight.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mFindNewLicTv.setOnClickListener(this);
        mGyroscopeSwitch.setOnClickListener(this);
        // 监听云台转化角度
        LogWD.writeMsg(this, 2, "mSupportGyroscope : " + mSupportGyroscope);
        // Only setups marked as gyroscope-capable receive angle callbacks.
        if (mSupportGyroscope) {
            CameraManager.getInstance().setOnGyroscopeAngleListener(this);
        }
        // 电池电量
        CameraManager.getInstance().setOnBatteryAndChargingListener(this);
        // 实体按键
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);

    }

    @Override
    public void onClick(View v) {
        // A disabled view does not deliver clicks. So while the screen lock is on, only the lock
        // button and the activation text reach this switch.
        switch (v.getId()) {
            case R.id.camera_left_right:
                cameraHorizontalFz();
                break;
            case R.id.app_topbar_right_image:
                screenLock();
                break;
            case R.id.lic_find_burn_tv:
                ((CameraShowActivity) mContext).showDialog();
                break;
            case R.id.gy_switch:
                // This is a debounce: a toggle within 1000 ms of the last accepted one is dropped.
                // For example, clicks at t and t+600 ms give one toggle, while clicks at t and
                // t+1200 ms give two.
                if (System.currentTimeMillis() - mLastClickTime < mMaxClickTime) {
                    return;
                }
                mLastClickTime = System.currentTimeMillis();
                closeOrOpenGyroscope();
                break;
        }
    }

    /** 关闭或者打开陀螺仪 */
    private void closeOrOpenGyroscope() {
        // Undoes any horizontal flip first, so a toggle always leaves the picture unflipped.
        clearScale();
        // Flips the static switch that initData reads, so the new state survives re-inflation.
        CameraConstant.GYROSCOPE_SWITCH = !CameraConstant.GYROSCOPE_SWITCH;
        if (CameraConstant.GYROSCOPE_SWITCH) {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_open);
            mCircleZhezhaoRl.setVisibility(VISIBLE);
            LexinGyroscope(true);
        } else {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_close);
            mCircleZhezhaoRl.setVisibility(GONE);
            LexinGyroscope(false);
        }
        // 圆
        ViewGroup.LayoutParams params = mCameraShow.getLayoutParams();
        params.height = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES
                                : 1));
        params.width = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES
                                : 1));
        mCameraShow.setLayoutParams(params);
    }

    /** 清除缩放 */
    private void clearScale() {
        // Acts only while the picture is flipped. It starts 0° animations, resets the flag, then
        // clears both animations at once, so both views return to their untransformed state
        // straight away.
        if (Constant.BITMAP_IS_SCALE) { // 如果当前已翻转
            Animation rotate3dAnimation = new Rotate3dAnimation(mCameraShow.getWidth() / 2,
                    mCameraShow.getHeight() / 2, 0f, false);
            rotate3dAnimation.setFillAfter(true);
            mCameraShow.startAnimation(rotate3dAnimation);
            rotate3dAnimation = new Rotate3dAnimation(mleftRight.getWidth() / 2,
                    mleftRight.getHeight() / 2, 0f, false);
            rotate3dAnimation.setFillAfter(true);
            mleftRight.startAnimation(rotate3dAnimation);
            Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
            mCameraShow.clearAnimation();
            mleftRight.clearAnimation();
        }
    }

    /** 水平翻转 */
    private void cameraHorizontalFz() {
        // Clearing first stops any running flip, so the new animation starts from the
        // untransformed view.
        mCameraShow.clearAnimation();
        mleftRight.clearAnimation();
        // setFillAfter keeps the final angle once the animation ends. The picture and the flip
        // icon always turn together.
        if (!Constant.BITMAP_IS_SCALE) { // 如果当前未翻转，旋转180度
            Animation rotate3dAnimation = new Rotate3dAnimation(mCameraShow.getWidth() / 2,
                    mCameraShow.getHeight() / 2, 180f, false);
            rotate3dAnimation.setFillAfter(true);
            mCameraShow.startAnimation(rotate3dAnimation);
            rotate3dAnimation = new Rotate3dAnimation(mleftRight.getWidth() / 2,
                    mleftRight.getHeight() / 2, 180f, false);
            rotate3dAnimation.setFillAfter(true);
            mleftRight.startAnimation(rotate3dAnimation);
        } else {
            // 转回0度
            Animation rotate3dAnimation = new Rotate3dAnimation(mCameraShow.getWidth() / 2,
                    mCameraShow.getHeight() / 2, 0f, false);
            rotate3dAnimation.setFillAfter(true);
            mCameraShow.startAnimation(rotate3dAnimation);
            rotate3dAnimation = new Rotate3dAnimation(mleftRight.getWidth() / 2,
                    mleftRight.getHeight() / 2, 0f, false);
            rotate3dAnimation.setFillAfter(true);
            mleftRight.startAnimation(rotate3dAnimation);
        }
        // Toggled after the animations start; this static flag is what clearScale and the next
        // click check.
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
    }

    /** 初始化锁屏状态 */
    private void screenLockInit() {
        // The lock button itself is never disabled, so it always remains the way out of the locked
        // state.
        if (Constant.CAMERASHOW_IS_SCREEN) {
            mLockBtn.setImageResource(R.drawable.ic_screen_lock);
            mBackBtn.setEnabled(false);
            mScreeBtn.setEnabled(false);
            mTakePhoto.setEnabled(false);
            mTakeRecord.setEnabled(false);
            mleftRight.setEnabled(false);
            mGyroscopeSwitch.setEnabled(false);
        } else {
            mLockBtn.setImageResource(R.drawable.ic_screen_unlock);
            mBackBtn.setEnabled(true);
            mScreeBtn.setEnabled(true);
            mTakePhoto.setEnabled(true);
            mTakeRecord.setEnabled(true);
            mleftRight.setEnabled(true);
            mGyroscopeSwitch.setEnabled(true);
        }
    }

    /** 加锁/解屏 */
    private void screenLock() {
        // Reads the flag to pick the new state, applies it, and only then inverts the flag.
        // Locking disables the back, rotate, capture, flip and gyroscope-switch controls.
        if (!Constant.CAMERASHOW_IS_SCREEN) {
            mLockBtn.setImageResource(R.drawable.ic_screen_lock);
            // 加锁后底部功能按钮不可点击
            mBackBtn.setEnabled(false);
            mScreeBtn.setEnabled(false);
            mTakePhoto.setEnabled(false);
            mTakeRecord.setEnabled(false);
            mleftRight.setEnabled(false);
            mGyroscopeSwitch.setEnabled(false);
        } else {
            mLockBtn.setImageResource(R.drawable.ic_screen_unlock);
            mBackBtn.setEnabled(true);
            mScreeBtn.setEnabled(true);
            mTakePhoto.setEnabled(true);
            mTakeRecord.setEnabled(true);
            mleftRight.setEnabled(true);
            mGyroscopeSwitch.setEnabled(true);
        }
        Constant.CAMERASHOW_IS_SCREEN = !Constant.CAMERASHOW_IS_SCREEN;
    }

    @Override
    public void startRecoderUI() {
        // clearScale first returns the picture to unflipped, because the flip icon stays hidden
        // until stopRecoderUI.
        clearScale();// 拍摄时取消图片翻转
        mleftRight.clearAnimation();
        mleftRight.setVisibility(View.GONE);
        mScreeBtn.setVisibility(View.GONE);
        mLockBtn.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.GONE);
        mGyroscopeSwitch.setVisibility(GONE);
    }

    @Override
    public void stopRecoderUI() {
        mleftRight.setVisibility(View.VISIBLE);
        mScreeBtn.setVisibility(View.VISIBLE);
        mLockBtn.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        // The switch comes back only when the view was built with gyroscope support.
        if (mSupportGyroscope) {
            mGyroscopeSwitch.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeLandOrPortrait(boolean isLand) {
        this.mIsLand = isLand;
        // Re-runs the whole setup. The layout is re-inflated, listeners are registered again, the
        // timer is restarted and another delayed message is sent.
        init();
    }

    /**
     * 阀值监听（图片显示）
     * @see com.talrilia.ypc.logicrelated.camera.CameraEventObserver.OnThresholdListener#onThreshold(int)
     */
    @Override
    public void onThreshold(int threshold) {
        LogWD.writeMsg(this, 2, "onThreshold threshold: " + threshold);
        // Only posts the value; the gauge update happens in thresholdHandler when mHandler
        // dispatches the message. The int is boxed into obj and unboxed there.
        Message msg = Message.obtain();
        msg.what = ACCEPT_THRESHOLD;
        msg.obj = threshold;
        mHandler.sendMessage(msg);
    }

    /**
     * 阀值（对图片处理）
     */
    private void thresholdHandler(int threshold) {
        // First folds the raw value back below THRESOLD4. Values strictly between 18296 and
        // THRESOLD5 (25296) lose 7000, and values of 25296 or more are taken modulo 18296. For
        // example, 20000 becomes 13000 and 30000 becomes 11704, while exactly 18296 is left as it
        // is and falls to the final branch.
        if (threshold > THRESOLD4 && threshold < THRESOLD5) {
            threshold = threshold - 7000;
        } else {
            if (threshold >= THRESOLD5) {
                threshold = threshold % THRESOLD4;
            }
        }
        // Below 5000 the gauge reads 0. The next bands start at 0, 33 and 67, and each adds 33
        // times the value UtilTools.getRoundDecimal returns for the offset into the band and the
        // band's width.
        if (threshold < THRESOLD1) {
            mScaleView.setVernierScale(0);
            mWarinningLl.setVisibility(INVISIBLE);
        } else if (threshold < THRESOLD2) {
            int pregress = (int) (33 * UtilTools.getRoundDecimal(threshold - THRESOLD1,
                    THRESOLD2 - THRESOLD1, 4));
            mScaleView.setVernierScale(pregress);
            mWarinningLl.setVisibility(INVISIBLE);
            LogWD.writeMsg(this, 2, "pregress: " + pregress);

        } else if (threshold < THRESOLD3) {
            int pregress = (int) (33 * UtilTools.getRoundDecimal(threshold - THRESOLD2,
                    THRESOLD3 - THRESOLD2, 4)) + 33;
            mScaleView.setVernierScale(pregress);
            mWarinningLl.setVisibility(INVISIBLE);
            LogWD.writeMsg(this, 2, "pregress: " + pregress);

        } else if (threshold < THRESOLD4) {
            // The top band adds 33 × 1.5 times that value to 67, so it can pass 100. A value of
            // 0.8 gives 67 + (int)39.6 = 106, which is capped at 100. Only this band shows the
            // warning row, and only when online activation is not required.
            int pregress = (int) (UtilTools.getRoundDecimal(threshold - THRESOLD3,
                    THRESOLD4 - THRESOLD3, 4) * 33.0 * 1.5) + 67;
            mScaleView.setVernierScale(pregress > 100 ? 100 : pregress);
            if (!FunctionSwitch.Lic_Need_Online_Burning)
                mWarinningLl.setVisibility(VISIBLE);
            LogWD.writeMsg(this, 2, "pregress: " + pregress);
        } else {// 超出最大阀值
            // A value still at or above 18296 after folding resets the gauge and hides the warning
            // row.
            mScaleView.setVernierScale(0);
            mWarinningLl.setVisibility(INVISIBLE);
        }
    }

    /**
     * 陀螺仪角度转化监听(图片水平方向旋转)
     * @see com.talrilia.ypc.logicrelated.camera.CameraEventObserver.OnGyroscopeAngleListener#onGyroscopeAngle(float, float)
     */
    @Override
    public void onGyroscopeAngle(final float angle, final float changAngle) {
        LogWD.writeMsg(this, 2,
                "gyroscopeChangeAngle angle: " + angle + " changAngle: " + changAngle);
        // Synchronizes on the CameraManager singleton, so it excludes any other code that locks on
        // that object. A non-zero change only counts a frame for the log. A zero change posts
        // SHOW_CURRENT_BITMAP, so mBitmap is redrawn on the handler's thread.
        synchronized (CameraManager.getInstance()) {
            if (mIsFirst) {
                mIsFirst = false;
            }
            if (changAngle != 0) {
                TLY_NUM++;
            } else {
                mHandler.sendEmptyMessage(SHOW_CURRENT_BITMAP);
            }
        }
    }

    private void rotateCamera(Matrix matrix) {// 设置图片Matrix
        // The matrix is applied before the bitmap is set. If mBitmap is null, only the matrix
        // changes and the previous image stays on screen.
        mCameraShow.setImageMatrix(matrix);
        if (mBitmap != null) {
            mCameraShow.setImageBitmap(mBitmap);
        }
    }

    /** 实时显示电池电量状态 */
    @Override
    public void onBatteryAndCharging(float level, boolean charging) {
        // The float level is truncated to an int here, and charging is boxed into obj.
        // showElectricity runs when mHandler dispatches the message.
        Message msg = Message.obtain();
        msg.obj = charging;
        msg.arg1 = (int) level;
        msg.what = ACCEPT_BATTARY_INFO;
        mHandler.sendMessage(msg);
    }

    /** 显示电量 */
    private void showElectricity(int level, boolean charging) {
        // Charging overrides the level: the charging icon is shown and any low-battery dialog is
        // closed.
        if (charging) {// 充电
            mBatteryIcon.setImageResource(R.drawable.ic_charing);
            lowerBatteryDialoDismiss();
        } else {// 电量
            // A level of 0 hides the icon. Levels from 1 to 20 show the low-battery dialog. Values
            // above 100 or below 0 match no branch and leave the icon unchanged. Because the level
            // is truncated, 20.9 counts as 20 and triggers the dialog.
            if (level == 0) {
                mBatteryIcon.setVisibility(View.GONE);
            } else if (0 < level && level <= 20) {
                mBatteryIcon.setImageResource(R.drawable.ic_lower_battery);
                // 低电量弹出框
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
        // This runs after every branch, so when online activation is required the icon is hidden
        // even if a branch above just made it visible.
        if (FunctionSwitch.Lic_Need_Online_Burning) { // 如果需要在线激活，则隐藏电量图标
            mBatteryIcon.setVisibility(View.GONE);
        }
    }

    /** 取消低电量弹出框 */
    private void lowerBatteryDialoDismiss() {
        // Does nothing once the activity is destroyed or finishing, so no dialog work happens for
        // a dead window. mContext must be an Activity for this cast to succeed.
        if (!((Activity) mContext).isDestroyed() && !((Activity) mContext).isFinishing()) {
            mBatteryIcon.setVisibility(View.VISIBLE);
            if (mLowBatteryDialog != null && mLowBatteryDialog.isShowing()) {
                mLowBatteryDialog.dismiss();
            }
        }
    }

    /** 低电量弹出框 */
    private void showLowerBatteryDialog() {
        if (!((Activity) mContext).isDestroyed() && !((Activity) mContext).isFinishing()) {
            mBatteryIcon.setVisibility(View.VISIBLE);
            // The dialog is created once and then reused. show() is called on every report of a
            // level from 1 to 20, not only the first.
            if (mLowBatteryDialog == null) {
                mLowBatteryDialog = new LowBatteryDialog(mContext);
                mLowBatteryDialog.setCanceledOnTouchOutside(false);
            }
            mLowBatteryDialog.show();
        }
    }

    /**
     * 拍照
     * @see com.talrilia.ypc.logicrelated.camera.CameraEventObserver.OnKeyPhotoOrRecoderListener#onKeyTakePhoto()
     */
    @Override
    public void onKeyTakePhoto() {
        // Forwards the hardware key press as what code 250, with no payload, to the parent handler
        // given at construction.
        mParentHandler.sendEmptyMessage(250);// 给父activity拍照
    }

    /**
     * 开始拍摄
     * @see com.talrilia.ypc.logicrelated.camera.CameraEventObserver.OnKeyPhotoOrRecoderListener#onKeyRecoderBegin()
     */
    @Override
    public void onKeyRecoderBegin() {
        // The start and end of recording both send 251 with no payload, so the message itself does
        // not say which of the two key events happened.
        mParentHandler.sendEmptyMessage(251);

    }

    /**
     * 结束拍摄
     * @see com.talrilia.ypc.logicrelated.camera.CameraEventObserver.OnKeyPhotoOrRecoderListener#onKeyRecoderEnd()
     */
    @Override
    public void onKeyRecoderEnd() {
        // Sends the same message as onKeyRecoderBegin.
        mParentHandler.sendEmptyMessage(251);
    }

    /** 测试帧率代码 */
    private class ReflashNumTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread, not the UI thread. Counts made between the print and
            // the reset are lost.
            System.out.println("收到帧：" + GET_NUM + "  显示帧：" + SHOW_NUM + "  陀螺仪处理帧： " + TLY_NUM);

            SHOW_NUM = 0;
            TLY_NUM = 0;
            GET_NUM = 0;
        }

    }

    /**
     * Lets the owner reset the flag. onGyroscopeAngle clears it, and SHOW_CURRENT_AGAIN sets it
     * again.
     */
    public void setmIsFirst(boolean mIsFirst) {
        this.mIsFirst = mIsFirst;
    }

    /**
     * Stores the reference only. The bitmap reaches the screen on the next SHOW_CURRENT_BITMAP or
     * matrix message.
     */
    public void setmBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. Because
     * dispatchMessage is overridden without calling super, any Runnable posted to this handler is
     * never run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ACCEPT_THRESHOLD:// 阀值
                    // obj holds the boxed Integer that onThreshold posted.
                    int threshold = (Integer) msg.obj;
                    thresholdHandler(threshold);
                    break;
                case GYROSCOPE_CHANGE_ANGLE: {// 图片旋转
                    Matrix rotateMatrix = (Matrix) msg.obj;
                    rotateCamera(rotateMatrix);
                    break;
                }
                // While mIsAgin is true, frames delivered with GYROSCOPE_INITIAL_ANGLE are applied
                // but kept invisible. This lasts until SHOW_CURRENT_AGAIN arrives about a second
                // after init.
                case GYROSCOPE_INITIAL_ANGLE:// 图片旋转并切换显示
                    Matrix matrix = (Matrix) msg.obj;
                    rotateCamera(matrix);
                    if (mIsAgin) {
                        mCameraShow.setVisibility(INVISIBLE);
                    } else {
                        mCameraShow.setVisibility(View.VISIBLE);
                    }
                    break;
                case ACCEPT_BATTARY_INFO:// 电池电量
                    int level = msg.arg1;
                    // The level arrives already truncated, in arg1.
                    boolean charging = (Boolean) msg.obj;
                    showElectricity(level, charging);
                    break;
                case SHOW_CURRENT_AGAIN:
                    // mIsAgin is set to true only at construction, so the hidden start-up period
                    // happens once per view. Later inits only re-arm mIsFirst.
                    mIsAgin = false;
                    mIsFirst = true;
                    break;
                case SHOW_CURRENT_BITMAP:
                    // Redraws the stored bitmap without touching the matrix.
                    if (mBitmap != null) {
                        mCameraShow.setImageBitmap(mBitmap);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 更新UI
     * @param force 为true时正常显示，为false时显示在线激活信息
     */
    @Override
    public void updateUi(boolean force) {
        // init() calls this with false when online activation is needed. In that case the
        // activation entry replaces the capture, gauge and top-bar controls.
        super.updateUi(force);
        if (force) {
            // 正常显示更新UI（不需要在线激活）
            mFindNewLic.setVisibility(GONE);
            mTakeVideoTimeRl.setVisibility(VISIBLE);
            mBottomBar.setVisibility(VISIBLE);
            // The warning row stays hidden until a threshold update in the warning band shows it.
            mWarinningLl.setVisibility(INVISIBLE);
            mScaleView.setVisibility(VISIBLE);
            mScreeBtn.setVisibility(VISIBLE);
            mLockBtn.setVisibility(VISIBLE);
            mBatteryIcon.setVisibility(VISIBLE);
            mGyroscopeSwitch.setVisibility(VISIBLE);
            mWarinningText.setVisibility(VISIBLE);
            mWarinningIcon.setVisibility(VISIBLE);
        } else {
            // 隐藏显示激活在线信息，UI（需要在线激活）
            mFindNewLic.setVisibility(VISIBLE);
            mTakeVideoTimeRl.setVisibility(GONE);
            mBottomBar.setVisibility(GONE);
            mWarinningLl.setVisibility(GONE);
            mScaleView.setVisibility(GONE);
            mScreeBtn.setVisibility(GONE);
            mLockBtn.setVisibility(GONE);
            mBatteryIcon.setVisibility(GONE);
            mGyroscopeSwitch.setVisibility(GONE);
            mWarinningText.setVisibility(View.GONE);
            mWarinningIcon.setVisibility(GONE);
        }

    }

    /**
     * 乐鑫方案陀螺仪开关
     * @param open 是否打开陀螺仪
     */
    private void LexinGyroscope(boolean open) {
        // Acts only for the LEXIN_PROGRAMME type. It hides the mask even when opening, overriding
        // the VISIBLE that callers have just set, and passes the new state to CameraManager. For
        // other types it does nothing.
        if (CameraManager.mProgrammeType == ICameraDelegate.LEXIN_PROGRAMME) { //乐鑫方案
            mCircleZhezhaoRl.setVisibility(GONE);
            CameraManager.getInstance().gyroscopeSwitch(open);
        }
    }
}
