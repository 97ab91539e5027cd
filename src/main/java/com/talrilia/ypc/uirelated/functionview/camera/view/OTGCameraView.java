/*
 * Shows the OTG camera preview screen: a circular mask, a horizontal scale driven by sensor
 * threshold values, a flip button and a lock button. Construction and each orientation change run
 * init, which inflates the portrait or landscape layout, binds widgets, sizes the mask, registers
 * this view with the CameraManager singleton for threshold callbacks and wires clicks. Threshold
 * and resolution-result callbacks are packed into Messages and handled on mHandler's thread, where
 * the scale, the warning row and the result toast are updated. Lock and flip states live in static
 * Constant flags, so they outlive a rebuild of this view.
 */
package com.talrilia.ypc.uirelated.functionview.camera.view;

import android.content.Context;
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
import com.talrilia.ypc.logicrelated.camera.CameraEventObserver;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.uirelated.functionview.camera.CameraShowActivity;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.animation.Rotate3dAnimation;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppSrceenInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.talrilia.ypc.uirelated.otherabout.view.ScaleView;
import com.talrilia.ypc.uirelated.otherabout.view.TransformativeImageView2;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;

import java.util.List;

public class OTGCameraView extends BaseCameraView implements
        View.OnClickListener, CameraEventObserver.OnThresholdListener, CameraEventObserver.OnResolutionListListener {

    /**
     * Selects the layout in initView and the mask sizing in initData; it changes only through
     * changeLandOrPortrait, which then rebuilds everything.
     */
    private boolean mIsLand = false;
    private ImageView mleftRight;
    private ScaleView mScaleView;
    private LinearLayout mWarinningLl;
    private ImageView mWarinningIcon;
    private TextView mWarinningText;
    private ImageView mCircleZhezhao;
    protected ImageView mLockBtn;
    /**
     * Shared shrink factor: the mask side is this fraction of the available width, and the same
     * factor scales TransformativeImageView2's initial zoom, so image and mask stay matched.
     */
    private float SCALE_TIMES = 0.9F;

    /**
     * Raw threshold bounds of the scale bands: below THRESOLD1 shows 0, three bands follow up to
     * THRESOLD4, and anything at or above THRESOLD4 falls back to 0. They must stay ascending for
     * the else-if chain in thresholdHandler to pick the right band.
     */
    private int THRESOLD1 = 5000;
    private int THRESOLD2 = 11991;
    private int THRESOLD3 = 14004;
    private int THRESOLD4 = 18296;

    /**
     * Created in the constructor, so this handler runs callbacks on the thread that built the
     * view. Sensor and resolution results are routed through it before they touch any widget. The
     * message codes must match those posted by onThreshold (ACCEPT_THRESHOLD) and resolutionSet
     * (1000).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // The obj must be a boxed Float; the cast unboxes it, and any other type throws
                // ClassCastException.
                case GYROSCOPE_CHANGE_ANGLE:
                    float changeAngle = (float) msg.obj;
                    rotateCamera(changeAngle);
                    break;
                // Unlike a plain change, the initial angle also makes the preview visible.
                case GYROSCOPE_INITIAL_ANGLE:
                    float initAngle = (float) msg.obj;
                    rotateCamera(initAngle);
                    mCameraShow.setVisibility(VISIBLE);
                    break;
                // Result of CameraManager.resolutionSet, posted by resolutionSet(boolean); obj is
                // a boxed Boolean.
                case 1000:
                    boolean isSuccess = (boolean) msg.obj;
                    UtilTools.showResultToast(mContext, isSuccess);
                    break;
                case ACCEPT_THRESHOLD:
                    int threshold = (int) msg.obj;
                    thresholdHandler(threshold);
                    break;
                default:
                    break;
            }
        }
    };

    public OTGCameraView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * Order matters: initData and initListener use widgets that initView looks up, and
     * updateUi(false) runs last so its hiding of controls overrides the visibility initData sets.
     */
    private void init() {
        initView();
        initData();
        initListener();
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            updateUi(false);
        }
    }

    private void initView() {
        View view;
        if(mIsLand) {
            view = View.inflate(mContext, R.layout.view_otg_land, null);
        } else {
            view = View.inflate(mContext, R.layout.view_otg, null);
        }
        // Clears the previous layout so a rebuild from changeLandOrPortrait does not stack a
        // second copy; every widget field is then rebound to the new views.
        removeAllViews();
        addView(view);
        mTopBar = findViewById(R.id.camera_top_bar);
        mBackBtn = findViewById(R.id.app_topbar_left_image);
        mScreeBtn = findViewById(R.id.app_topbar_right_image2);
        mLockBtn = findViewById(R.id.app_topbar_right_image);
        mCameraShow = view.findViewById(R.id.app_camera_show);
        mCircleZhezhao = view.findViewById(R.id.camera_circle);
        mTakeVideoTimeRl = view.findViewById(R.id.camera_take_recode_ll);
        mTakeVideoTime = view.findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = view.findViewById(R.id.camera_take_recode_dot);
        mTakePhoto = view.findViewById(R.id.camera_take_photo);
        mTakeRecord = view.findViewById(R.id.camera_take_record);
        mleftRight = view.findViewById(R.id.camera_left_right);
        mWarinningLl = view.findViewById(R.id.camera_warning_rl);
        mWarinningIcon = view.findViewById(R.id.camera_warning);
        mWarinningText = view.findViewById(R.id.camera_warning_text);
        mScaleView = view.findViewById(R.id.horizontal_scale);
        mBottomBar = view.findViewById(R.id.camera_bottom_bar);

        mFindNewLic = view.findViewById(R.id.lic_find_burn);
        mFindNewLicTv = view.findViewById(R.id.lic_find_burn_tv);
    }

    private void initData() {
        // Applies the stored lock state to the freshly bound buttons, so a locked screen stays
        // locked after a rebuild.
        screenLockInit();
        CameraManager.getInstance().seOnThresholdListener(this);
        if(mIsLand) {
            mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            int statusBarHeight = UtilTools.getStatusBarHeight(mContext);
            ViewGroup.LayoutParams layoutParams =  mCircleZhezhao.getLayoutParams();
            // Landscape subtracts the status bar height before scaling: width 1080 and bar 60 give
            // (1080 - 60) * 0.9 = 918 px for both sides of the square mask.
            layoutParams.width = (int) ((Constant.SCREEN_WIDTH - statusBarHeight) * SCALE_TIMES);
            layoutParams.height = layoutParams.width;
            mCircleZhezhao.setLayoutParams(layoutParams);
            // In landscape the initial zoom is just SCALE_TIMES, with no aspect correction.
            TransformativeImageView2.INIT_SCALE_FACTOR = SCALE_TIMES;
        } else {
            mTopBar.setBackgroundColor(getResources().getColor(R.color.app_tuoluoyi));
            ViewGroup.LayoutParams layoutParams =  mCircleZhezhao.getLayoutParams();
            // Portrait: square mask of SCREEN_WIDTH * 0.9, e.g. 1080 gives 972 px.
            layoutParams.height = (int) (Constant.SCREEN_WIDTH * SCALE_TIMES);
            layoutParams.width = (int) (Constant.SCREEN_WIDTH * SCALE_TIMES);
            mCircleZhezhao.setLayoutParams(layoutParams);
            // 按宽度比例算出缩放后的图像高度，再以此求初始缩放系数
            double widthRatio = UtilTools.getRoundDecimal(Constant.SCREEN_WIDTH, Constant.BITMAP_WIDTH,5);
            // The scaled height is truncated to long before the second call, and the result is
            // shrunk by SCALE_TIMES so the image matches the mask.
            TransformativeImageView2.INIT_SCALE_FACTOR =
                    (float) (UtilTools.getRoundDecimal(Constant.SCREEN_WIDTH, (long) (widthRatio * Constant.BITMAP_HEIGHT),5) *
                            SCALE_TIMES);
        }
        mBackBtn.setImageResource(R.drawable.ic_app_back_gray);
        mScreeBtn.setImageResource(R.drawable.ic_screen_change);
        mBackBtn.setVisibility(VISIBLE);
        mScreeBtn.setVisibility(VISIBLE);
        mLockBtn.setVisibility(VISIBLE);
        // The vernier starts at 0 and the warning hidden until the first threshold arrives.
        mScaleView.setVernierScale(0);
        mWarinningLl.setVisibility(View.INVISIBLE);
        mWarinningText.setText(Strings.getString(R.string.App_Talrilia_Nearly,mContext));
        // Model-specific tick spacing; the non-phone branch below runs later and wins if both
        // apply.
        if (Build.MODEL.equals("Redmi 7")) {
            mScaleView.setInterval(8);
        }
        boolean isPhoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (!isPhoneVersion) {
            mScaleView.setPhone(isPhoneVersion);
            mScaleView.setInterval(5);
        }
    }

    private void initListener() {
        mleftRight.setOnClickListener(this);
        mLockBtn.setOnClickListener(this);
        mFindNewLicTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_topbar_right_image:
                screenLock();
                break;
            case R.id.camera_left_right:
                cameraHorizontalFz();
                break;
            case R.id.lic_find_burn_tv:
                ((CameraShowActivity)mContext).showDialog();
                break;
            default:
                break;
        }
    }

    private void rotateCamera(float angle) {

    }

    /**
     * 翻转
     */
    private void cameraHorizontalFz() {
        // Stops a running flip so the new one starts from a settled state.
        mCameraShow.clearAnimation();
        if (!Constant.BITMAP_IS_SCALE) {
            // Not yet flipped: passes 180 to rotate around the preview's centre; fillAfter keeps
            // the flipped pose once the animation ends.
            Animation animation = new Rotate3dAnimation(mCameraShow.getWidth() / 2,
                    mCameraShow.getHeight() / 2, 180, false);
            animation.setFillAfter(true);
            mCameraShow.startAnimation(animation);
        } else {
            // Already flipped: passes 0, returning the preview to its normal pose.
            Animation animation = new Rotate3dAnimation(mCameraShow.getWidth() / 2,
                    mCameraShow.getHeight() / 2, 0, false);
            animation.setFillAfter(true);
            mCameraShow.startAnimation(animation);
        }
        // Static flag, so the flip state is shared across instances and survives a rebuild.
        Constant.BITMAP_IS_SCALE = !Constant.BITMAP_IS_SCALE;
    }

    /**
     * 屏幕锁定初始化
     */
    private void screenLockInit() {
        // Only mirrors the current flag onto the buttons; unlike screenLock it does not toggle the
        // flag.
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
     * 屏幕锁定/解锁
     */
    private void screenLock() {
        // Applies the opposite of the current state, then toggles the static flag at the end;
        // locking disables back, screen, capture and flip while the lock button stays enabled so
        // it can unlock.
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

    @Override
    public void startRecoderUI() {
        // While recording, the flip, screen, lock and back controls are hidden; stopRecoderUI
        // restores all four.
        mleftRight.setVisibility(GONE);
        mScreeBtn.setVisibility(GONE);
        mLockBtn.setVisibility(GONE);
        mBackBtn.setVisibility(GONE);
    }

    @Override
    public void stopRecoderUI() {
        mleftRight.setVisibility(VISIBLE);
        mScreeBtn.setVisibility(VISIBLE);
        mLockBtn.setVisibility(VISIBLE);
        mBackBtn.setVisibility(VISIBLE);
    }

    @Override
    public void changeLandOrPortrait(boolean land) {
        // Stored before init so initView and initData pick the matching layout and sizing; the
        // handler and the static flags carry over unchanged.
        mIsLand = land;
        init();
    }

    @Override
    public void onThreshold(int threshold) {
        //通知ui 值跟新
        LogWD.writeMsg(this, 2, "onThreshold threshold: " + threshold);
        // No widget is touched here; the value is boxed into a Message and handled by
        // thresholdHandler on mHandler's thread.
        Message message = Message.obtain();
        message.what = ACCEPT_THRESHOLD;
        message.obj = threshold;
        mHandler.sendMessage(message);
    }

    /**
     *  阈值分三段映射到刻度（各约33），第三段显示预警
     */
    private void thresholdHandler(int threshold) {
        // Each band maps the fraction of its width, as UtilTools.getRoundDecimal returns it, onto
        // a span of 33: a fraction of 0.5 gives (int)16.5 = 16 in band one and 16 + 33 = 49 in
        // band two.
        int pregress = 0;
        if (threshold < THRESOLD1) {//no.0
            mScaleView.setVernierScale(0);
            mWarinningLl.setVisibility(View.INVISIBLE);
        } else if (threshold < THRESOLD2) {//one
            pregress = (int) (UtilTools.getRoundDecimal(threshold - THRESOLD1, THRESOLD2 - THRESOLD1, 4) * 33.0);
            mScaleView.setVernierScale(pregress);
            mWarinningLl.setVisibility(View.INVISIBLE);
            LogWD.writeMsg(this, 2,"pregress: " + pregress);
        } else if (threshold < THRESOLD3) {//two
            pregress = (int) (UtilTools.getRoundDecimal(threshold - THRESOLD2, THRESOLD3 - THRESOLD2, 4) * 33.0) + 33;
            mScaleView.setVernierScale(pregress);
            mWarinningLl.setVisibility(View.INVISIBLE);
            LogWD.writeMsg(this, 2,"pregress: " + pregress);
        } else if (threshold < THRESOLD4) {//three
            // The last band is stretched by 1.5 so it reaches 100 about two-thirds in: a fraction
            // of 0.8 gives (int)39.6 + 67 = 106, shown as 100, while the log records 106.
            pregress = (int) (UtilTools.getRoundDecimal(threshold - THRESOLD3, THRESOLD4 - THRESOLD3, 4) * 33.0 * 1.5) + 67;
            mScaleView.setVernierScale(pregress < 100 ? pregress : 100);
            // The warning row appears only in this band, and not while an online license burn is
            // required.
            if (!FunctionSwitch.Lic_Need_Online_Burning) {
                mWarinningLl.setVisibility(View.VISIBLE);
            }
            LogWD.writeMsg(this, 2, "pregress: " + pregress);
        } else {//no.T
            mScaleView.setVernierScale(0);
            mWarinningLl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAcceptCurrentResolution(AOADeviceCameraConfig currentConfig) {

    }


    @Override
    public void onAcceptResolutionList(List<AOADeviceCameraResolution> resolutionList) {
        // Expects a non-null, non-empty list; size() and get(0) throw otherwise. The first entry's
        // width and height become the requested config, and the outcome comes back through
        // resolutionSet.
        LogWD.writeMsg(this, 2,"resolutionArray: " + resolutionList.size());
        // 取列表中的第一个分辨率进行设置
        AOADeviceCameraResolution cameraResolution = resolutionList.get(0);
        AOADeviceCameraConfig cameraConfig = new AOADeviceCameraConfig();
        cameraConfig.SetHeight(cameraResolution.wHeight);
        cameraConfig.SetWidth(cameraResolution.wWidth);
        CameraManager.getInstance().resolutionSet(this, cameraConfig);

    }

    @Override
    public void resolutionSet(boolean success) {
        // Boxes the outcome for mHandler's code-1000 branch, which shows the result toast.
        Message message = Message.obtain();
        message.what = 1000;
        message.obj = success;
        mHandler.sendMessage(message);
    }

    @Override
    public void updateUi(boolean updated) {
        // The base class handles its part first; this override then switches between the capture
        // controls and the license prompt.
        super.updateUi(updated);
        if (updated) {
            mFindNewLic.setVisibility(GONE);
            mTakeVideoTimeRl.setVisibility(VISIBLE);
            mBottomBar.setVisibility(VISIBLE);
            // Hidden until a threshold update in the warning band shows it.
            mWarinningLl.setVisibility(INVISIBLE);
            mScaleView.setVisibility(VISIBLE);
            mScreeBtn.setVisibility(VISIBLE);
            mLockBtn.setVisibility(VISIBLE);
        } else {
            mFindNewLic.setVisibility(VISIBLE);
            mTakeVideoTimeRl.setVisibility(GONE);
            mBottomBar.setVisibility(GONE);
            // Here the warning row is GONE rather than INVISIBLE, so it gives up its layout space
            // while the prompt shows.
            mWarinningLl.setVisibility(GONE);
            mScaleView.setVisibility(GONE);
            mScreeBtn.setVisibility(GONE);
            mLockBtn.setVisibility(GONE);
        }
    }
}
