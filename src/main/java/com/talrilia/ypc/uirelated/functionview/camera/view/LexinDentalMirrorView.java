/*
 * Builds and drives the dental mirror camera preview: it inflates a portrait or landscape layout,
 * wires its buttons, and registers itself with the CameraManager singleton for gyroscope,
 * threshold, battery and hardware-key events. Each listener callback packs its values into a
 * Message for mHandler, whose dispatchMessage applies them to the views through rotateCamera,
 * thresholdHandler and showElectricity on the handler's thread. Flip, screen-lock and gyroscope
 * states live in static flags on Constant and CameraConstant, so they survive init() rebuilding
 * the layout on an orientation change. A Timer prints and zeroes three static frame counters once
 * per second. The bitmap to show is stored from outside through setmBitmap and drawn when
 * SHOW_CURRENT_BITMAP or an angle message is handled.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraConstant;
import com.talrilia.ypc.logicrelated.camera.CameraEventObserver;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.dialog.LowBatteryDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppSrceenInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.talrilia.ypc.uirelated.otherabout.view.ScaleView;
import com.joyhonest.wifination.wifination;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides its own listeners, this view reports hardware photo and record keys to the parent
 * Activity through the Handler passed to the constructor.
 */
public class LexinDentalMirrorView extends BaseCameraView implements View.OnClickListener, CameraEventObserver.OnGyroscopeAngleListener, CameraEventObserver.OnThresholdListener, CameraEventObserver.OnBatteryAndChargingListener, CameraEventObserver.OnKeyPhotoOrRecoderListener {
    private RelativeLayout mCameraShowRl;
    /**
     * Chooses the layout in initView and the top-bar background and navigation hiding in initData;
     * only changeLandOrPortrait changes it.
     */
    private boolean mIsLand = false;//是否横屏
    protected ImageView mLockBtn; //锁屏按钮
    private Handler mParentHandler;//Activity的Handler
    private ImageView mleftRight;

    private boolean mSupportGyroscope = true;//是否支持陀螺仪
    private LinearLayout mWarinningLl;
    private ImageView mWarinningIcon;
    private TextView mWarinningText;
    /**
     * Set to true by init, by SHOW_CURRENT_AGAIN and by its setter; onGyroscopeAngle clears it on
     * the first angle it receives.
     */
    private boolean mIsFirst = true;
    /**
     * Starts true and is cleared by the SHOW_CURRENT_AGAIN message that initData posts 1000 ms
     * later; while true, GYROSCOPE_INITIAL_ANGLE hides the preview.
     */
    private boolean mIsAgin = true;
    private ScaleView mScaleView;
    /**
     * May be null; both places that draw it skip the call in that case.
     */
    public Bitmap mBitmap;//当前要显示的bitmap
    private RelativeLayout mCircleZhezhaoRl;//圆圈遮罩背景

    public static final int SHOW_CURRENT_BITMAP = 240;//展示当前的mBitmap
    public static final int SHOW_CURRENT_AGAIN = 241;//此消息延迟发出

    /**
     * With the gyroscope on, the preview becomes a square 0.9 times the screen width, e.g. 1080 px
     * gives 972 px.
     */
    private float SCALE_TIMES = 0.9F;//缩放比率

    //各个阈值区更精确的阈值
    private int THRESOLD1 = 5000;
    /**
     * The derived limits come to THRESOLD3 = 14004, THRESOLD4 = 18296 and THRESOLD5 = 25296;
     * thresholdHandler maps each band between them onto the 0–100 vernier scale.
     */
    private int THRESOLD2 = 11991;
    private int THRESOLD3 = THRESOLD2 + 2013;
    private int THRESOLD4 = THRESOLD3 + 4292;
    private int THRESOLD5 = THRESOLD4 + 7000;

    /**
     * These counters are public and static; this class only increments TLY_NUM, and ReflashNumTask
     * zeroes all three each second.
     */
    public static int SHOW_NUM = 0;//显示帧
    private Timer timer;
    public static int GET_NUM = 0;//收到帧
    public static int TLY_NUM = 0;//陀螺仪处理帧

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this view; all listener callbacks reach the views through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // The preview stays invisible for the first second after initData, until
                // SHOW_CURRENT_AGAIN clears mIsAgin.
                case GYROSCOPE_INITIAL_ANGLE:
                    Matrix matrix = (Matrix) msg.obj;
                    rotateCamera(matrix);

                    if (mIsAgin) {
                        mCameraShow.setVisibility(View.INVISIBLE);
                    } else {
                        mCameraShow.setVisibility(View.VISIBLE);
                    }
                    break;
                case GYROSCOPE_CHANGE_ANGLE:
                    rotateCamera((Matrix) msg.obj);
                    break;
                case ACCEPT_THRESHOLD:
                    // onThreshold stores the value as a boxed Integer, so this cast unboxes it.
                    int value = (int) msg.obj;
                    thresholdHandler(value);
                    break;
                case SHOW_CURRENT_AGAIN:
                    mIsAgin = false;
                    mIsFirst = true;
                    break;
                case ACCEPT_BATTARY_INFO:
                    // arg1 holds the battery level already truncated to int, and obj holds the
                    // boxed charging flag.
                    int level = msg.arg1;
                    boolean charging = (boolean) msg.obj;
                    showElectricity(level, charging);
                    break;
                // Posted by onGyroscopeAngle when the angle change is exactly zero.
                case SHOW_CURRENT_BITMAP:
                    if (mBitmap != null) {
                        mCameraShow.setImageBitmap(mBitmap);
                    }
                    break;
            }
        }
    };

    /**
     * Gyroscope support is on and no flip call is made, unlike the three-argument constructor.
     */
    public LexinDentalMirrorView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mParentHandler = handler;
        mSupportGyroscope = true;
        init();
    }

    public LexinDentalMirrorView(Context context, Handler handler, boolean supportGyroscope) {
        super(context);
        mContext = context;
        mParentHandler = handler;
        // cameraHorizontalFz below toggles the static flip flag once, so the flip applied depends
        // on the flag's value when the view is built.
        mSupportGyroscope = supportGyroscope;
        init();
        cameraHorizontalFz();//横向翻转
    }

    /**
     * 移除监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the once-per-second counter task, which would otherwise keep
        // running after the view is gone.
        if (timer != null) {
            timer.cancel();
        }
        // The four numeric keys are passed as given to remove this view from the camera manager.
        CameraManager.getInstance().removeEventObserverListenser(9, this);
        CameraManager.getInstance().removeEventObserverListenser(5, this);
        CameraManager.getInstance().removeEventObserverListenser(8, this);
        CameraManager.getInstance().removeEventObserverListenser(4, this);
    }

    /**
     * 初始化
     */
    private void init() {
        // init also runs on every orientation change; initView must come first because initData
        // and initListener use the views it looks up.
        mIsFirst = true;
        //初始化UI
        initView();
        //初始化数据
        initData();
        //初始化监听
        initListener();
        // With this switch set, the view starts in the firmware-burning state that updateUi(false)
        // produces.
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            //如果是显示需要烧录固件的UI
            updateUi(false);
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        View rootView;
        //横竖屏使用不同布局
        if (mIsLand) {
            rootView = View.inflate(mContext, R.layout.view_lexin_dental_mirror_land, null);
        } else {
            rootView = View.inflate(mContext, R.layout.view_lexin_dental_mirror, null);
        }

        // Clearing first makes a second init replace the old layout instead of stacking a second
        // copy inside this view.
        removeAllViews();
        addView(rootView);

        // The top-bar views are looked up through this view rather than rootView; since rootView
        // is the only child, both find the same views.
        mTopBar = (LinearLayout) findViewById(R.id.camera_top_bar);
        mBackBtn = (ImageView) findViewById(R.id.app_topbar_left_image);
        mBatteryIcon = (ImageView) findViewById(R.id.app_topbar_right_image3);
        mScreeBtn = (ImageView) findViewById(R.id.app_topbar_right_image2);
        mLockBtn = (ImageView) findViewById(R.id.app_topbar_right_image);

        mCameraShow = (ImageView) rootView.findViewById(R.id.app_camera_show);
        mCircleZhezhao = (ImageView) rootView.findViewById(R.id.camera_circle);
        mCircleZhezhaoRl = (RelativeLayout) rootView.findViewById(R.id.camera_zhezhao);

        mTakeVideoTimeRl = (LinearLayout) rootView.findViewById(R.id.camera_take_recode_ll);
        mTakeVideoTime = (TextView) rootView.findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = rootView.findViewById(R.id.camera_take_recode_dot);

        mTakePhoto = (ImageView) rootView.findViewById(R.id.camera_take_photo);
        mTakeRecord = (ImageView) rootView.findViewById(R.id.camera_take_record);
        mleftRight = (ImageView) rootView.findViewById(R.id.camera_left_right);

        mWarinningLl = (LinearLayout) rootView.findViewById(R.id.camera_warning_rl);
        mWarinningIcon = (ImageView) rootView.findViewById(R.id.camera_warning);
        mWarinningText = (TextView) rootView.findViewById(R.id.camera_warning_text);
        mScaleView = (ScaleView) rootView.findViewById(R.id.horizontal_scale);
        mBottomBar = (LinearLayout) rootView.findViewById(R.id.camera_bottom_bar);

        mFindNewLic = (RelativeLayout) rootView.findViewById(R.id.lic_find_burn);
        mFindNewLicTv = (TextView) rootView.findViewById(R.id.lic_find_burn_tv);
        mGyroscopeSwitch = (ImageView) rootView.findViewById(R.id.gy_switch);

        mCameraShowRl = (RelativeLayout) rootView.findViewById(R.id.camera_show_rl);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //初始化遮照
        mCircleZhezhaoRl.setVisibility(View.GONE);

        //锁屏按钮状态
        screenLockInit();

        //设置阈值监听，获取阈值
        CameraManager.getInstance().seOnThresholdListener(this);

        // Landscape uses a transparent top bar over the preview, portrait a white one.
        if (mIsLand) {
            //横屏 背景改变
            mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            //竖屏
            mTopBar.setBackgroundColor(getResources().getColor(R.color.appwhite));
        }

        mBackBtn.setImageResource(R.drawable.ic_app_back);
        mScreeBtn.setImageResource(R.drawable.ic_screen_change);
        mBackBtn.setVisibility(View.VISIBLE);
        mScreeBtn.setVisibility(View.VISIBLE);
        mLockBtn.setVisibility(View.VISIBLE);

        mScaleView.setVisibility(View.GONE);
        mScaleView.setVernierScale(0);

        mBatteryIcon.setVisibility(View.VISIBLE);

        mWarinningText.setText(Strings.getString(R.string.App_Talrilia_Nearly, mContext));

        // On one specific device model the scale uses an interval of 8; the non-phone branch below
        // overrides it with 5.
        if (Build.MODEL.equals("Redmi 7")) {
            mScaleView.setInterval(8);
        }
        boolean isPhoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        // On non-phone screens the scale is told so, and the navigation bar is hidden only in
        // landscape.
        if (!isPhoneVersion) {
            mScaleView.setPhone(isPhoneVersion);
            mScaleView.setInterval(5);
            //隐藏导航栏
            if (mIsLand) {
                hideBottomUIMenu(mContext);
            }
        }

        // Ends the one-second window in which GYROSCOPE_INITIAL_ANGLE keeps the preview hidden.
        mHandler.sendEmptyMessageDelayed(SHOW_CURRENT_AGAIN, 1000);

        // init can run more than once, so any earlier timer is cancelled before a new one is
        // scheduled, leaving a single counter task.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new ReflashNumTask(), 1000, 1000);

        // Without gyroscope support the switch is hidden here, and stopRecoderUI keeps it hidden.
        if (!mSupportGyroscope) {
            mGyroscopeSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mleftRight.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);

        mFindNewLicTv.setOnClickListener(this);
        mGyroscopeSwitch.setOnClickListener(this);

        LogWD.writeMsg(this, 2, "mSupportGyroscope : " + mSupportGyroscope);
        // The gyroscope listener is registered only when supported; battery and key listeners
        // always are.
        if (mSupportGyroscope) {
            CameraManager.getInstance().setOnGyroscopeAngleListener(this);
        }

        CameraManager.getInstance().setOnBatteryAndChargingListener(this);
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; app_topbar_right_image is the lock button.
        switch (v.getId()) {
            case R.id.gy_switch://陀螺仪
                closeOrOpenGyroscope();
                break;
            case R.id.app_topbar_right_image:
                //屏幕锁
                screenLock();
                break;
            case R.id.lic_find_burn_tv:
                //烧录
                ((CameraShowActivity) mContext).showDialog();
                break;
            case R.id.camera_left_right:
                cameraHorizontalFz();
                break;
        }
    }

    /**
     * 陀螺仪开关
     */
    private void closeOrOpenGyroscope() {
        // Any active flip is undone first, so toggling the gyroscope always starts from the
        // unflipped state.
        clearScale();  //清除缩放
        // The switch is a static flag on CameraConstant, so its value outlives this view.
        CameraConstant.GYROSCOPE_SWITCH = !CameraConstant.GYROSCOPE_SWITCH;
        if (CameraConstant.GYROSCOPE_SWITCH) {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_open);
            mCircleZhezhaoRl.setVisibility(View.VISIBLE);
        } else {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_close);
            mCircleZhezhaoRl.setVisibility(View.GONE);
        }
        //根据开关改变高度，长宽一样
        ViewGroup.LayoutParams layoutParams = mCameraShow.getLayoutParams();
        // The preview is kept square: e.g. a screen width of 1080 gives 972 by 972 with the switch
        // on and 1080 by 1080 with it off; the int cast truncates.
        layoutParams.height = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
        layoutParams.width = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
        mCameraShow.setLayoutParams(layoutParams);
    }


    /**
     * 清空缩放状态
     */
    private void clearScale() {
        // Only acts when a flip is active. It clears the rotation, the icon and the flag, and sends
        // wifination the flip that cameraHorizontalFz sends for the unflipped state.
        if (Constant.BITMAP_IS_SCALE) {
            mCameraShow.setRotation(0);
            wifination.naSetFlip(true);
            mleftRight.setImageResource(R.drawable.ic_flip_left_icon);
            // This branch runs only when the flag is true, so the toggle always sets it to false.
            Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
            mCameraShow.clearAnimation();
            mleftRight.clearAnimation();
        }
    }

    /**
     * 摄像头调节（横屏翻转）
     */
    private void cameraHorizontalFz() {
        //判断BITMAP_IS_SCALE的值
        if (!Constant.BITMAP_IS_SCALE) {
            // In this branch the flag is false: the right icon is shown and wifination gets mirror
            // on, flip off. Both orientation branches send the same calls.
            mleftRight.setImageResource(R.drawable.ic_flip_right_icon);
            if (mIsLand) {//横屏
                wifination.naSetMirror(true);
                wifination.naSetFlip(false);
            } else {
                wifination.naSetMirror(true);//设置镜像翻转
                wifination.naSetFlip(false);//设置上下翻转
            }
        } else {
            // With the flag true, the left icon is shown and mirror on, flip on is sent.
            mleftRight.setImageResource(R.drawable.ic_flip_left_icon);
            if (mIsLand) {//横屏
                wifination.naSetMirror(true);
                wifination.naSetFlip(true);
            } else {
                wifination.naSetMirror(true);//设置镜像翻转
                wifination.naSetFlip(true);//设置上下翻转
            }
        }
        // The toggle records the state just sent: e.g. starting false, one call sends flip off and
        // leaves the flag true, and the next call sends flip on and leaves it false.
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
    }

    /**
     * 界面显示为锁定状态
     */
    private void screenLockInit() {
        // Only applies the stored lock state without changing it, so a rebuilt layout keeps the
        // lock the user set.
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

    /**
     * 屏幕锁定和解锁
     */
    private void screenLock() {
        // Applies the opposite of the stored state and then toggles the flag, so both the same six
        // controls and the lock icon switch together.
        if (!Constant.CAMERASHOW_IS_SCREEN) {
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
        Constant.CAMERASHOW_IS_SCREEN = !Constant.CAMERASHOW_IS_SCREEN;
    }

    /**
     * Hides the top-bar and flip/gyroscope controls while recording; stopRecoderUI brings them
     * back.
     */
    @Override
    public void startRecoderUI() {
        //清空动画
        mleftRight.clearAnimation();
        mleftRight.setVisibility(View.GONE);
        mScreeBtn.setVisibility(View.GONE);
        mLockBtn.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.GONE);
        mGyroscopeSwitch.setVisibility(View.GONE);
    }

    @Override
    public void stopRecoderUI() {
        mleftRight.setVisibility(View.VISIBLE);
        mScreeBtn.setVisibility(View.VISIBLE);
        mLockBtn.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        // The gyroscope switch comes back only when supported, matching initData.
        if (mSupportGyroscope) {
            mGyroscopeSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeLandOrPortrait(boolean isLand) {
        // Rebuilds the whole view for the new orientation through init.
        mIsLand = isLand;//横竖屏显示
        init();

        //保持翻转状态不变并重新设置
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
        cameraHorizontalFz();
    }

    @Override
    public void onThreshold(int threshold) {
        LogWD.writeMsg(this, 2, "onThreshold threshold: " + threshold);

        // Message.obtain takes a message from the shared pool; the threshold is boxed into obj and
        // unboxed in dispatchMessage.
        Message message = Message.obtain();
        message.what = ACCEPT_THRESHOLD;
        message.obj = threshold;
        mHandler.sendMessage(message);
    }

    /**
     * 处理阈值
     *
     * @param value
     */
    private void thresholdHandler(int value) {
        // Values above 18296 and below 25296 drop by 7000, e.g. 20000 becomes 13000; values of
        // 25296 or more wrap modulo 18296, e.g. 30000 becomes 11704.
        if (value > THRESOLD4 && value < THRESOLD5) {
            value = value - 7000;
        } else if (value >= THRESOLD5) {
            value = value % THRESOLD4;
        }

        // Anything below 5000, including negative values, puts the vernier at 0.
        if (value < THRESOLD1) {
            mScaleView.setVernierScale(0);
        }
        else if (value < THRESOLD2) {
            // The first band maps onto 0–33: getRoundDecimal's result is multiplied by 33 and
            // truncated, so a result of 0.5 gives 16.
            int pregress = (int) (UtilTools.getRoundDecimal(value - THRESOLD1, THRESOLD2 - THRESOLD1, 4) * 33);
            mScaleView.setVernierScale(pregress);
            LogWD.writeMsg(this, 2, "pregress: " + pregress);
        }
        else if (value < THRESOLD3) {
            // The second band, 11991 up to 14004, adds an offset of 33, giving 33–66.
            int pregress = 33 + (int) (UtilTools.getRoundDecimal(value - THRESOLD2, THRESOLD3 - THRESOLD2, 4) * 33);
            mScaleView.setVernierScale(pregress);
            LogWD.writeMsg(this, 2, "pregress: " + pregress);
        }
        else if (value < THRESOLD4) {
            // The third band adds 67 and stretches by 1.5, so it can exceed 100: a result of 0.67
            // gives 67 + (int)(22.11 × 1.5) = 100; larger results are clamped at 100.
            int pregress = 67 + (int) ((UtilTools.getRoundDecimal(value - THRESOLD3, THRESOLD4 - THRESOLD3, 4) * 33) * 1.5f);
            mScaleView.setVernierScale(pregress < 100 ? pregress : 100);
            boolean lic_need_online_burning = FunctionSwitch.Lic_Need_Online_Burning;
            LogWD.writeMsg(this, 2, "pregress: " + pregress);
        } else {
            mScaleView.setVernierScale(0);
        }
    }

    @Override
    public void onGyroscopeAngle(float angle, float changAngle) {
        LogWD.writeMsg(this, 2, "gyroscopeChangeAngle angle: " + angle + " changAngle: " + changAngle);

        // Locks on the CameraManager singleton, so this block is exclusive with any other code
        // synchronizing on that instance.
        synchronized (CameraManager.getInstance()) {
            //添加首次展示 first 控制显示当前界面
            if (mIsFirst) {
                mIsFirst = false;
            }

            // A non-zero change only counts a gyroscope frame; an exactly zero float change posts
            // a redraw of the current bitmap.
            if (changAngle != 0) {
                TLY_NUM++;
            } else {
                mHandler.sendEmptyMessage(SHOW_CURRENT_BITMAP);
            }
        }

    }

    /**
     * 旋转
     *
     * @param matrix
     */
    private void rotateCamera(Matrix matrix) {
        // The matrix is applied before the bitmap is set; with no bitmap only the matrix changes.
        mCameraShow.setImageMatrix(matrix);

        if (mBitmap != null) {
            mCameraShow.setImageBitmap(mBitmap);
        }
    }

    @Override
    public void onBatteryAndCharging(float battery, boolean charging) {
        Message message = Message.obtain();
        message.obj = charging;
        // The float level is truncated, e.g. 20.9 becomes 20 and falls in the low-battery band.
        message.arg1 = (int) battery;
        message.what = ACCEPT_BATTARY_INFO;
        mHandler.sendMessage(message);
    }

    /**
     * 显示电量
     *
     * @param power
     */
    private void showElectricity(int power, boolean charging) {
        // While charging, the charging icon wins and the low-battery dialog is dismissed whatever
        // the level.
        if (charging) {
            mBatteryIcon.setImageResource(R.drawable.ic_charing_dental_mirror);
            lowerBatteryDialoDismiss();
        } else {
            // Level 0 hides the icon; 1–20 warns; levels below 0 or above 100 match no branch and
            // leave the icon unchanged.
            if (power == 0) {
                mBatteryIcon.setVisibility(View.GONE);
            } else if (power > 0 && power <= 20) {
                mBatteryIcon.setImageResource(R.drawable.ic_lower_battery_dental_mirror);
                showLowerBatteryDialog();
            } else if (21 <= power && power <= 40) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery1_dental_mirror);
                lowerBatteryDialoDismiss();
            } else if (41 <= power && power <= 60) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery2_dental_mirror);
                lowerBatteryDialoDismiss();
            } else if (61 <= power && power <= 100) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery3_dental_mirror);
                lowerBatteryDialoDismiss();
            }
        }
        // Runs last, so in the firmware-burning state the icon stays hidden whatever the level.
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            mBatteryIcon.setVisibility(View.GONE);
        }
    }

    private void lowerBatteryDialoDismiss() {
        // Both dialog methods assume the context is an Activity and do nothing, not even show the
        // icon, once it is finishing or destroyed.
        if (!((Activity) mContext).isDestroyed() && !((Activity) mContext).isFinishing()) {
            mBatteryIcon.setVisibility(View.VISIBLE);
            if (mLowBatteryDialog != null && mLowBatteryDialog.isShowing()) {
                mLowBatteryDialog.dismiss();
            }
        }
    }

    private void showLowerBatteryDialog() {
        if (!((Activity) mContext).isDestroyed() && !((Activity) mContext).isFinishing()) {
            mBatteryIcon.setVisibility(View.VISIBLE);
            // The dialog is built once, made non-cancellable by outside touches, and reused for
            // every low-battery report.
            if (mLowBatteryDialog == null) {
                mLowBatteryDialog = new LowBatteryDialog(mContext);
                mLowBatteryDialog.setCanceledOnTouchOutside(false);
            }
            mLowBatteryDialog.show();
        }
    }

    @Override
    public void onKeyTakePhoto() {
        // Hardware-key events go to the parent Activity's handler as bare message codes.
        mParentHandler.sendEmptyMessage(250);
    }

    @Override
    public void onKeyRecoderBegin() {
        // Record start and record end send the same code, so the parent cannot tell them apart
        // from the code alone.
        mParentHandler.sendEmptyMessage(251);
    }

    @Override
    public void onKeyRecoderEnd() {
        mParentHandler.sendEmptyMessage(251);
    }

    public void setmIsFirst(boolean mIsFirst) {
        this.mIsFirst = mIsFirst;
    }

    /**
     * Only stores the bitmap; it is drawn on the next SHOW_CURRENT_BITMAP or angle message.
     */
    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    /**
     * Runs on the Timer's own thread once per second, so each printed line holds per-second counts
     * before they are zeroed.
     */
    private class ReflashNumTask extends TimerTask {
        public void run() {
            //打印每秒帧数统计并清零
            System.out.println("收到帧：" + GET_NUM + "  显示帧：" + SHOW_NUM + "  陀螺仪处理帧： " + TLY_NUM);
            SHOW_NUM = 0;
            TLY_NUM = 0;
            GET_NUM = 0;
        }
    }

    @Override
    public void updateUi(boolean isConnection) {
        // The base class handles its part first; this override then swaps between the burn prompt
        // and the camera controls.
        super.updateUi(isConnection);
        //未连线时显示找到新的固件需要烧录，并且隐藏其他UI
        if (isConnection) {
            mFindNewLic.setVisibility(View.GONE);
            mTakeVideoTimeRl.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mScreeBtn.setVisibility(View.VISIBLE);
            mLockBtn.setVisibility(View.VISIBLE);
            mBatteryIcon.setVisibility(View.VISIBLE);
        } else {
            mFindNewLic.setVisibility(View.VISIBLE);
            mTakeVideoTimeRl.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mScaleView.setVisibility(View.GONE);
            mScreeBtn.setVisibility(View.GONE);
            mLockBtn.setVisibility(View.GONE);
            mBatteryIcon.setVisibility(View.GONE);
            mGyroscopeSwitch.setVisibility(View.GONE);
        }
    }
}
