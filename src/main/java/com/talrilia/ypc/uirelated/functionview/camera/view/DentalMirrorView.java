/*
 * Drives the dental-mirror camera screen: it inflates a portrait or landscape layout, sizes the
 * preview and circular overlay from the screen width, and wires the flip, lock, gyroscope and
 * licence controls. The threshold, battery and gyroscope callbacks from the CameraManager
 * singleton post Messages to mHandler, whose dispatchMessage then updates the views on its looper;
 * hardware key callbacks go to the parent handler instead. State that outlives an instance lives
 * in static flags (Constant.BITMAP_IS_SCALE, Constant.CAMERASHOW_IS_SCREEN,
 * CameraConstant.GYROSCOPE_SWITCH), which init reads so a rebuilt view restores them. onDestroy
 * cancels the timer and removes the listeners.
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
import com.talrilia.ypc.uirelated.otherabout.view.TransformativeImageView2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener and as four CameraEventObserver listeners; initData and
 * initListener register them and onDestroy removes them.
 */
public class DentalMirrorView extends BaseCameraView implements View.OnClickListener, CameraEventObserver.OnGyroscopeAngleListener, CameraEventObserver.OnThresholdListener, CameraEventObserver.OnBatteryAndChargingListener, CameraEventObserver.OnKeyPhotoOrRecoderListener {

    /**
     * Chooses the landscape layout and landscape sizing in initView and initData; stays false
     * until changeLandOrPortrait sets it.
     */
    private boolean mIsLand = false;
    /**
     * Message codes handled by mHandler: SHOW_CURRENT_BITMAP redraws mBitmap, and
     * SHOW_CURRENT_AGAIN arrives one second after each initData and clears mIsAgin.
     */
    public static final int SHOW_CURRENT_BITMAP = 240;
    public static final int SHOW_CURRENT_AGAIN = 241;
    /**
     * Set true by init and by SHOW_CURRENT_AGAIN, and cleared by the first gyroscope callback;
     * setmIsFirst lets callers set it directly.
     */
    private boolean mIsFirst = true;
    /**
     * Starts true and, while true, makes GYROSCOPE_INITIAL_ANGLE messages hide the preview; once
     * SHOW_CURRENT_AGAIN clears it, nothing in this class sets it back.
     */
    private boolean mIsAgin = true;
    /**
     * Latest frame; setmBitmap stores it and the handler draws it, skipping the draw while it is
     * null.
     */
    public Bitmap mBitmap;
    protected ImageView mLockBtn;
    private ImageView mWarinningIcon;
    private ImageView mleftRight;
    private TextView mWarinningText;
    private LinearLayout mWarinningLl;
    private ScaleView mScaleView;
    private RelativeLayout mCameraShowRl;
    private RelativeLayout mCircleZhezhaoRl;
    /**
     * When false, the gyroscope angle listener is not registered and the gyroscope switch is kept
     * hidden.
     */
    private boolean mSupportGyroscope = true;
    /**
     * Fraction of screen width used for the preview while the gyroscope is on and as the base of
     * the overlay size; a 1080 px width gives a 972 px preview.
     */
    private float SCALE_TIMES = 0.9f;

    /**
     * Band edges for thresholdHandler; THRESOLD5 works out to 18296 + 7000 = 25296.
     */
    private int THRESOLD1 = 5000;
    private int THRESOLD2 = 11991;
    private int THRESOLD3 = 14004;
    private int THRESOLD4 = 18296;
    private int THRESOLD5 = THRESOLD4 + 7000;

    /**
     * Keeps the flip state the static flag already holds, since, unlike the other constructor, it
     * does not call cameraHorizontalFz.
     */
    public DentalMirrorView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mParentHandler = handler;
        mSupportGyroscope = true;
        init();
    }

    public DentalMirrorView(Context context, Handler handler, boolean supportGyroscope) {
        super(context);
        mContext = context;
        mParentHandler = handler;
        mSupportGyroscope = supportGyroscope;
        init();
        // Calling this after init toggles the global flip flag, so each instance built this way
        // flips relative to the state the previous one left.
        cameraHorizontalFz();
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer ends its background thread, so ReflashNumTask stops printing.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Undoes the registrations made in initData and initListener, using CameraManager's
        // numeric ids for them.
        CameraManager.getInstance().removeEventObserverListenser(9, this);
        CameraManager.getInstance().removeEventObserverListenser(5, this);
        CameraManager.getInstance().removeEventObserverListenser(8, this);
        CameraManager.getInstance().removeEventObserverListenser(4, this);
    }

    private void init() {
        // Reset on every rebuild, including the one in changeLandOrPortrait. initView must run
        // first, because initData and initListener use the views it looks up.
        mIsFirst = true;
        initView();
        initData();
        initListener();
        // With this switch on, the view starts in its disconnected look until updateUi(true) is
        // called.
        if (FunctionSwitch.Lic_Need_Online_Burning)
            updateUi(false);
    }

    private void initView() {
        View view;
        if (mIsLand) {
            view = View.inflate(mContext, R.layout.view_dental_mirror_land, null);
        } else {
            view = View.inflate(mContext, R.layout.view_dental_mirror, null);
        }
        // Clearing first means a rebuild after an orientation change replaces the old layout
        // instead of stacking a second one beside it.
        removeAllViews();
        addView(view);
        // Top-bar views are looked up on this group and the rest on the inflated view; both work
        // because the view has just been added.
        mTopBar = (LinearLayout) findViewById(R.id.camera_top_bar);
        mBackBtn = (ImageView) findViewById(R.id.app_topbar_left_image);
        mBatteryIcon = (ImageView) findViewById(R.id.app_topbar_right_image3);
        mScreeBtn = (ImageView) findViewById(R.id.app_topbar_right_image2);
        mLockBtn = (ImageView) findViewById(R.id.app_topbar_right_image);
        mCameraShow = (ImageView) view.findViewById(R.id.app_camera_show);
        mCircleZhezhao = (ImageView) view.findViewById(R.id.camera_circle);
        mCircleZhezhaoRl = (RelativeLayout)view.findViewById(R.id.camera_zhezhao);

        mTakeVideoTimeRl = (LinearLayout) view.findViewById(R.id.camera_take_recode_ll);
        mTakeVideoTime = (TextView) view.findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = view.findViewById(R.id.camera_take_recode_dot);

        mTakePhoto = (ImageView) view.findViewById(R.id.camera_take_photo);
        mTakeRecord = (ImageView) view.findViewById(R.id.camera_take_record);
        mleftRight = (ImageView) view.findViewById(R.id.camera_left_right);

        mWarinningLl = view.findViewById(R.id.camera_warning_rl);
        mWarinningIcon = view.findViewById(R.id.camera_warning);
        mWarinningText = view.findViewById(R.id.camera_warning_text);

        mScaleView = (ScaleView) view.findViewById(R.id.horizontal_scale);

        mBottomBar = view.findViewById(R.id.camera_bottom_bar);
        mFindNewLic = view.findViewById(R.id.lic_find_burn);
        mFindNewLicTv = view.findViewById(R.id.lic_find_burn_tv);

        mGyroscopeSwitch = view.findViewById(R.id.gy_switch);

        mCameraShowRl = view.findViewById(R.id.camera_show_rl);
    }

    private void initData() {
        //初始化屏幕锁
        screenLockInit();
        // Registered again on every init; this listener feeds onThreshold.
        CameraManager.getInstance().seOnThresholdListener(this);
        if (mIsLand) {
            mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            // In landscape the overlay leaves room for the status bar: width 1080 and a status bar
            // of 80 give (1080 - 80) * 0.9 = 900 px, and the height copies the width so the
            // overlay stays square.
            int statusHeight = UtilTools.getStatusBarHeight(mContext);
            ViewGroup.LayoutParams layoutParams = mCircleZhezhao.getLayoutParams();
            layoutParams.width = (int) ((Constant.SCREEN_WIDTH - statusHeight) * SCALE_TIMES);
            layoutParams.height = layoutParams.width;
            mCircleZhezhao.setLayoutParams(layoutParams);

            // This is a static field, so the value is shared by every TransformativeImageView2,
            // and only the landscape path sets it.
            TransformativeImageView2.INIT_SCALE_FACTOR = SCALE_TIMES;
            ViewGroup.LayoutParams showlayoutParams = mCameraShow.getLayoutParams();
            // Same sizing rule as closeOrOpenGyroscope, so the preview matches the stored
            // gyroscope state after a rebuild.
            showlayoutParams.height = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
            showlayoutParams.width = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
            mCameraShow.setLayoutParams(showlayoutParams);
        } else {
            mTopBar.setBackgroundColor(getResources().getColor(R.color.appwhite));
            ViewGroup.LayoutParams layoutParams = mCircleZhezhao.getLayoutParams();
            // The portrait overlay uses 0.9 - 0.07 = 0.83 of the width: 1080 px gives 896 px.
            layoutParams.height = (int) (Constant.SCREEN_WIDTH * (SCALE_TIMES - 0.07));
            layoutParams.width = (int) (Constant.SCREEN_WIDTH * (SCALE_TIMES - 0.07));
            mCircleZhezhao.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams showlayoutParams = mCameraShow.getLayoutParams();
            showlayoutParams.height = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
            showlayoutParams.width = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
            mCameraShow.setLayoutParams(showlayoutParams);
        }
        mBackBtn.setImageResource(R.drawable.ic_app_back);
        mScreeBtn.setImageResource(R.drawable.ic_screen_change);
        mBackBtn.setVisibility(View.VISIBLE);
        mScreeBtn.setVisibility(View.VISIBLE);
        mLockBtn.setVisibility(View.VISIBLE);
        // The needle starts at zero until the first threshold reading arrives.
        mScaleView.setVernierScale(0);
        mBatteryIcon.setVisibility(View.VISIBLE);
        mWarinningText.setText(Strings.getString(R.string.App_Talrilia_Nearly, mContext));

        // On one device model the scale interval is 8; the non-phone branch below overrides it
        // with 5.
        if (Build.MODEL.equals("Redmi 7")) {
            mScaleView.setInterval(8);
        }

        boolean isPhoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        // When the screen is not a phone layout, the scale switches to its non-phone mode with
        // interval 5, and in landscape the bottom system UI is also hidden.
        if (!isPhoneVersion){
            mScaleView.setPhone(isPhoneVersion);
            mScaleView.setInterval(5);
            if (mIsLand) {
                hideBottomUIMenu(mContext);
            }
        }

        // One second after each init, SHOW_CURRENT_AGAIN clears mIsAgin and resets mIsFirst.
        mHandler.sendEmptyMessageDelayed(SHOW_CURRENT_AGAIN, 1000);
        // A timer left by an earlier init is cancelled first so only one ReflashNumTask runs; the
        // new one first fires after 1 s and then every 1 s.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new ReflashNumTask(), 1000, 1000);

        // The switch icon and the overlay follow the global flag, so a rebuild keeps the gyroscope
        // state chosen earlier.
        if (CameraConstant.GYROSCOPE_SWITCH) {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_open);
            mCircleZhezhaoRl.setVisibility(View.VISIBLE);
        } else {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_close);
            mCircleZhezhaoRl.setVisibility(View.GONE);
        }
        // Without gyroscope support the switch is hidden whatever the flag says; the flag itself
        // is left untouched.
        if (!mSupportGyroscope){
            mGyroscopeSwitch.setVisibility(View.GONE);
        }
    }



    private void initListener() {
        mleftRight.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mFindNewLicTv.setOnClickListener(this);
        mGyroscopeSwitch.setOnClickListener(this);

        LogWD.writeMsg(this, 2, "mSupportGyroscope : "+mSupportGyroscope);
        // The gyroscope angle listener is added only with support, but the battery and key
        // listeners are always added.
        if (mSupportGyroscope){
            CameraManager.getInstance().setOnGyroscopeAngleListener(this);
        }
        CameraManager.getInstance().setOnBatteryAndChargingListener(this);
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_left_right:
                cameraHorizontalFz();
                break;
            case R.id.app_topbar_right_image:
                screenLock();
                break;
            // The cast requires this view to be hosted by a CameraShowActivity.
            case R.id.lic_find_burn_tv:
                ((CameraShowActivity) mContext).showDialog();
                break;
            case R.id.gy_switch:
                closeOrOpenGyroscope();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: clearScale runs while the old flip state is still set, then the flag flips
     * and the preview is resized. With the flag on, a width of 1080 gives a 972 px square; with it
     * off, 1080 px.
     */
    private void closeOrOpenGyroscope() {
        //清空对镜
        clearScale();
        CameraConstant.GYROSCOPE_SWITCH = !CameraConstant.GYROSCOPE_SWITCH;
        if (CameraConstant.GYROSCOPE_SWITCH){
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_open);
            mCircleZhezhaoRl.setVisibility(View.VISIBLE);
        }else {
            mGyroscopeSwitch.setImageResource(R.drawable.ic_gyroscope_close);
            mCircleZhezhaoRl.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams showlayoutParams = mCameraShow.getLayoutParams();
        showlayoutParams.height = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
        showlayoutParams.width = (int) (Constant.SCREEN_WIDTH * (CameraConstant.GYROSCOPE_SWITCH ? SCALE_TIMES : 1.0f));
        mCameraShow.setLayoutParams(showlayoutParams);
    }

    /**
     * This only resets the rotation, the icon and the flag to the unflipped state of the current
     * orientation. The container's negative scale set by cameraHorizontalFz() stays in place.
     */
    private void clearScale() {
        if (Constant.BITMAP_IS_SCALE) {
            mCameraShow.setRotation(mIsLand ? 180 : 0);

            mleftRight.setImageResource(R.drawable.ic_flip_left_icon);
            Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
            mCameraShow.clearAnimation();
            mleftRight.clearAnimation();
        }
    }


    /**
     * Toggles the flip flag and shows the matching icon and rotation. In each orientation the
     * container mirror is identical in both branches (scaleY -1 in landscape, scaleX -1 in
     * portrait), so only the preview rotation, 0 or 180, differs between the flipped and unflipped
     * states.
     */
    private void cameraHorizontalFz() {
        if (!Constant.BITMAP_IS_SCALE) {
            mleftRight.setImageResource(R.drawable.ic_flip_right_icon);

            if (mIsLand) {
                mCameraShow.setRotation(0);
                mCameraShowRl.setScaleX(1);
                mCameraShowRl.setScaleY(-1);
            } else {
                mCameraShow.setRotation(180);
                mCameraShowRl.setScaleY(1);
                mCameraShowRl.setScaleX(-1);
            }

        } else {
            mleftRight.setImageResource(R.drawable.ic_flip_left_icon);
            if (mIsLand) {
                mCameraShow.setRotation(180);
                mCameraShowRl.setScaleX(1);
                mCameraShowRl.setScaleY(-1);
            } else {
                mCameraShow.setRotation(0);
                mCameraShowRl.setScaleY(1);
                mCameraShowRl.setScaleX(-1);
            }

        }
        // Toggled last, so the branch chosen above reflects the state from before this call.
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
    }


    /**
     * Applies the stored lock state without changing it, so a rebuilt view keeps the lock the user
     * set.
     */
    private void screenLockInit() {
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
     * Applies the opposite of the stored state and then toggles the flag. Locking disables the
     * same six controls that unlocking re-enables, while mLockBtn itself stays clickable so the
     * screen can be unlocked.
     */
    private void screenLock() {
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
     * Hides the navigation and mode controls while recording; stopRecoderUI brings them back.
     */
    @Override
    public void startRecoderUI() {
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
        // The gyroscope switch comes back only when supported, matching the rule in initData.
        if (mSupportGyroscope) {
            mGyroscopeSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void changeLandOrPortrait(boolean isLand) {
        // Rebuilding runs init with the new layout. Inverting the flag just before
        // cameraHorizontalFz makes that call invert it back, so the flip state is unchanged while
        // the rotation and container mirror are reapplied for the new orientation.
        mIsLand = isLand;
        init();
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
        cameraHorizontalFz();
    }

    /**
     * The listener may be called off the thread that owns the views. Posting ACCEPT_THRESHOLD
     * makes thresholdHandler run on mHandler's looper. The int is boxed into msg.obj and unboxed
     * in that case.
     */
    @Override
    public void onThreshold(int threshold) {
        LogWD.writeMsg(this,2,"onThreshold threshold: "+threshold);
        Message msg = Message.obtain();
        msg.what = ACCEPT_THRESHOLD;
        msg.obj = threshold;
        mHandler.sendMessage(msg);
    }

    // Maps the threshold reading onto the vernier scale in three bands of about a third each
    private void thresholdHandler(int threshold) {
        // Readings above THRESOLD4 are folded back: between 18296 and 25296 they drop by 7000, so
        // 20000 becomes 13000 and lands in the second band; from 25296 up they wrap modulo 18296,
        // so 30000 becomes 11704 in the first band.
        if (threshold > THRESOLD4 && threshold < THRESOLD5) {
            threshold = threshold - 7000;
        } else if (threshold >= THRESOLD5) {
            threshold = threshold % THRESOLD4;
        }
        // Below 5000 the needle rests at 0. A reading of exactly 18296 is not folded and falls to
        // the final else, which also gives 0.
        if (threshold < THRESOLD1) {
            mScaleView.setVernierScale(0);
        } else if (threshold < THRESOLD2) {
            // Each band adds its base (0, 33 or 67) to 33 times getRoundDecimal's result for the
            // offset into the band and the band width.
            int pregress = (int) (33 * (UtilTools.getRoundDecimal(threshold - THRESOLD1, THRESOLD2 - THRESOLD1, 4)));
            mScaleView.setVernierScale(pregress);
            LogWD.writeMsg(this,2,"pregress: "+pregress);

        } else if (threshold < THRESOLD3) {
            int pregress = (int) (33 * (UtilTools.getRoundDecimal(threshold - THRESOLD2, THRESOLD3 - THRESOLD2, 4))) + 33;
            mScaleView.setVernierScale(pregress);
            LogWD.writeMsg(this,2,"pregress: "+pregress);

        } else if (threshold < THRESOLD4) {
            // The last band is also scaled by 1.5, so it can go past 100: a result of 1 would give
            // 67 + 49 = 116, which the cap turns into 100.
            int pregress = (int) (UtilTools.getRoundDecimal(threshold - THRESOLD3, THRESOLD4 - THRESOLD3, 4) * 33 * 1.5) + 67;
            mScaleView.setVernierScale(pregress < 100 ? pregress : 100);
            boolean open = FunctionSwitch.Lic_Need_Online_Burning;
            LogWD.writeMsg(this,2,"pregress: "+pregress);
        } else {
            mScaleView.setVernierScale(0);
        }
    }

    @Override
    public void onGyroscopeAngle(float angle, float changAngle) {
        LogWD.writeMsg(this, 2, "gyroscopeChangeAngle angle: " + angle + " changAngle: " + changAngle);
        // Holds the monitor of the CameraManager singleton. A non-zero change is only counted in
        // TLY_NUM for the per-second log, and a zero change asks mHandler to redraw mBitmap.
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

    /**
     * Static frame counters shared by all instances; ReflashNumTask prints them and zeroes them
     * each second.
     */
    public static int GET_NUM = 0;
    public static int TLY_NUM = 0;
    public static int SHOW_NUM = 0;

    private Timer timer;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the view; it overrides dispatchMessage and switches on msg.what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GYROSCOPE_INITIAL_ANGLE:
                    Matrix matrix = (Matrix) msg.obj;
                    rotateCamera(matrix);
                    // During the first second after the first init, initial-angle messages hide
                    // the preview; after that they show it.
                    if (mIsAgin){
                        mCameraShow.setVisibility(View.INVISIBLE);
                    }else {
                        mCameraShow.setVisibility(View.VISIBLE);
                    }
                    break;
                case GYROSCOPE_CHANGE_ANGLE:
                    Matrix matrixJust = (Matrix) msg.obj;
                    rotateCamera(matrixJust);
                    break;
                case ACCEPT_THRESHOLD:
                    // obj holds the Integer boxed by onThreshold; battery messages carry the level
                    // in arg1 and a boxed Boolean in obj.
                    int value = (int) msg.obj;
                    thresholdHandler(value);
                    break;
                case ACCEPT_BATTARY_INFO:
                    int battery = msg.arg1;
                    boolean isCharging = (boolean) msg.obj;
                    showElectricity(battery, isCharging);
                    break;
                case SHOW_CURRENT_BITMAP:
                    if (mBitmap != null) {
                        mCameraShow.setImageBitmap(mBitmap);
                    }
                    break;
                case SHOW_CURRENT_AGAIN:
                    mIsAgin = false;
                    mIsFirst = true;
                    break;
                default:
                    break;
            }
        }
    };
    private Handler mParentHandler;

    private void rotateCamera(Matrix matrix) {
        // The matrix is applied before the bitmap is set again, so the redraw uses the new
        // transform.
        mCameraShow.setImageMatrix(matrix);
        if (mBitmap != null) {
            mCameraShow.setImageBitmap(mBitmap);
        }
    }

    @Override
    public void onBatteryAndCharging(float battery, boolean isCharging) {
        Message message = Message.obtain();
        message.obj = isCharging;
        // The float level is truncated, so 20.9 becomes 20 and counts as low battery.
        message.arg1 = (int) battery;
        message.what = ACCEPT_BATTARY_INFO;
        mHandler.sendMessage(message);
    }

    /**
     * Charging always shows the charging icon and closes the dialog. Otherwise 0 hides the icon, 1
     * to 20 shows the low icon and the dialog, and 21 to 100 picks one of three icons; levels
     * outside 0 to 100 change nothing. With Lic_Need_Online_Burning the icon ends up hidden
     * whatever the level.
     */
    private void showElectricity(int battery, boolean isCharging) {
        if (isCharging) {
            mBatteryIcon.setImageResource(R.drawable.ic_charing_dental_mirror);
            lowerBatteryDialoDismiss();
        } else {
            if (battery == 0) {
                mBatteryIcon.setVisibility(View.GONE);
            } else if (0 < battery && battery <= 20) {
                mBatteryIcon.setImageResource(R.drawable.ic_lower_battery_dental_mirror);
                showLowerBatteryDialog();
            } else if (21 <= battery && battery <= 40) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery1_dental_mirror);
                lowerBatteryDialoDismiss();
            } else if (41 <= battery && battery <= 60) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery2_dental_mirror);
                lowerBatteryDialoDismiss();
            } else if (61 <= battery && battery <= 100) {
                mBatteryIcon.setImageResource(R.drawable.ic_battery3_dental_mirror);
                lowerBatteryDialoDismiss();
            }
        }
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            mBatteryIcon.setVisibility(View.GONE);
        }
    }

    private void lowerBatteryDialoDismiss() {
        // mContext must be an Activity, and nothing changes once it is destroyed or finishing.
        // Making the icon visible again undoes the hide done for level 0.
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
            return;
        }
        mBatteryIcon.setVisibility(View.VISIBLE);
        if (mLowBatteryDialog != null && mLowBatteryDialog.isShowing()) {
            mLowBatteryDialog.dismiss();
        }
    }

    private void showLowerBatteryDialog() {
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
            return;
        }
        mBatteryIcon.setVisibility(View.VISIBLE);

        // The dialog is created once and reused, and show() runs again on every low reading.
        if (mLowBatteryDialog == null) {
            mLowBatteryDialog = new LowBatteryDialog(mContext);
            mLowBatteryDialog.setCanceledOnTouchOutside(false);
        }
        mLowBatteryDialog.show();
    }

    @Override
    public void onKeyTakePhoto() {
        // Key events are handed to the parent handler by numeric code; the begin and end of
        // recording send the same code, 251.
        mParentHandler.sendEmptyMessage(250);
    }

    @Override
    public void onKeyRecoderBegin() {
        mParentHandler.sendEmptyMessage(251);
    }

    @Override
    public void onKeyRecoderEnd() {
        mParentHandler.sendEmptyMessage(251);
    }

    /**
     * Runs on the Timer's own thread, not the view's; printing and then zeroing makes each printed
     * line cover about one second.
     */
    private class ReflashNumTask extends TimerTask {
        @Override
        public void run() {
            System.out.println("收到帧：" + GET_NUM + "  显示帧：" + SHOW_NUM + "  陀螺仪处理帧： " + TLY_NUM);
            SHOW_NUM = 0;
            TLY_NUM = 0;
            GET_NUM = 0;
        }
    }

    public void setmIsFirst(boolean mIsFirst) {
        this.mIsFirst = mIsFirst;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    /**
     * Disconnected hides the capture controls and shows the licence prompt. The connected branch
     * leaves the gyroscope switch's visibility as it was.
     */
    @Override
    public void updateUi(boolean connected) {
        super.updateUi(connected);
        if (connected) {
            mFindNewLic.setVisibility(View.GONE);
            mTakeVideoTimeRl.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mScaleView.setVisibility(View.VISIBLE);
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
