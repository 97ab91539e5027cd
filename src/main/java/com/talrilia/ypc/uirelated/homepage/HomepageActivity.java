/*
 * Drives the home screen: it shows whether the phone is on a device Wi‑Fi network and whether the
 * camera device is connecting or connected, and sends taps to the camera, album, tutorial and
 * settings screens. Device status comes from CameraManager's SDK callback status read in
 * checkDeviceStatus, from broadcasts handled by mWifiChangeReceiver, and from the offline,
 * IP-change and firmware-info callbacks. Each of these ends in deviceIsConnection,
 * deviceConnectSuss or deviceNotConnected, which set the icons, the spinning status view and the
 * Wi‑Fi prompt. An auto-connect timeout posted on mHandler re-runs checkDeviceStatus five seconds
 * later. Album access is gated by a storage-permission flow that comes back through
 * onActivityResult.
 */
package com.talrilia.ypc.uirelated.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.automaticwifi.AutomaticConnectionWifiUtils;
import com.talrilia.ypc.logicrelated.camera.CameraEventObserver;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.camera.ICameraDelegate;
import com.talrilia.ypc.logicrelated.ipchange.IpChangManager;
import com.talrilia.ypc.logicrelated.ipchange.IpListenerDelagate;
import com.talrilia.ypc.logicrelated.permissionmanage.PermissionInstans;
import com.talrilia.ypc.uirelated.BaseActivity;
import com.talrilia.ypc.uirelated.maininitframe.GuidePermissionForStorageActivity;
import com.talrilia.ypc.uirelated.maininitframe.MainFrameHandleInstance;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.dialog.AppExitDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.CameraDeviceInitializationErrorDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.ConnectWiFiDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.GeneralDialog;
import com.talrilia.ypc.uirelated.otherabout.dialog.LicFindDownloadDialog;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.AppSrceenInfo;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SystemUtil;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.talrilia.ypc.uirelated.otherabout.view.Image3DSwitchView;
import com.talrilia.ypc.uirelated.otherabout.view.Image3DView;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class HomepageActivity extends BaseActivity
        implements CameraEventObserver.OnAcceptFwInfoListener, CameraEventObserver.OfflineListener, IpListenerDelagate {
    public static final int SHOW_CONNECT_WIFI_DIALOG = 123;

    private static final int AUTO_CONNECT_WIFI_TIMEOUT = 124; // 自动连接设备超时，5秒后再次检测
    private LinearLayout mStartBtn;
    private ImageView mAlbumBtn, mTutorialBtn, mSettingBtn;
    private LinearLayout mAlbumll, mTutoriall, mSettingll;
    /**
     * Created lazily in showWifiSettingDialog and reused after that. It is set to null on a
     * language-change broadcast, so the next call builds a new instance.
     */
    private ConnectWiFiDialog mConnectWiFiDialog;

    private Image3DSwitchView mImage3DSwitchView;
    private Image3DView mImage3DView1;

    // Camera
    private ImageView mWifiStatus, mCameraStatus;

    /**
     * deviceNotConnected shows the Wi‑Fi prompt only while this is false. onOfflineListener sets
     * it back to false.
     */
    private boolean isShowWifiDialog = false;

    // 跳转设置界面及自动连接超时处理
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message 200 opens the app settings page. mHandler is handed to the dialogs built in
            // showGoSettingPermissionDialog and showErrorDialog.
            switch (msg.what) {
                case 200: // 跳转设置界面
                    goSettingPermission();
                    break;
                case SHOW_CONNECT_WIFI_DIALOG:
                    break;
                case AUTO_CONNECT_WIFI_TIMEOUT: //自动连接设备超时
                    LogWD.writeMsg(this, 2, "mHandler AUTO_CONNECT_WIFI_TIMEOUT 再次检测设备状态");
                    // The timeout clears the auto-connect flag and checks the status again, which
                    // then sees the flag off and does not arm another timeout.
                    AutomaticConnectionWifiUtils.getInstance().setConnect(false);
                    checkDeviceStatus();
                    break;
            }
        }
    };
    private boolean isStartAnimation = false;
    /**
     * Built only in onResume, and only when the three FunctionSwitch flags are set. While it is
     * showing, showWifiSettingDialog does nothing and onPause saves its tag.
     */
    private LicFindDownloadDialog licFindDownloadDialog;
    /**
     * Created once in showErrorDialog. Later errors refresh its text through reflashCode instead
     * of building a new dialog.
     */
    private CameraDeviceInitializationErrorDialog mCameraDeviceInitializationErrorDialog;
    private IjkVideoView mVideoView;

    /**
     * Order matters here. initView must run before initData, because initData calls
     * checkDeviceStatus, which uses the status views and the carousel. Auto-connect starts last,
     * after the listeners and the receiver are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置点击效果
        UtilTools.setClickEffect(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hompage);

        // 设置状态栏颜色
        SystemUtil.setStatusBarColor2(this);

        // 初始化Ui
        initView();

        // 初始化数据
        initData();

        // 初始化Listener
        initListener();

        // 注册广播
        registerReceiver();
        AutomaticConnectionWifiUtils.getInstance().startAutoConnect(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogWD.writeMsg(this, 2, "modelName: " + Build.MANUFACTURER);
        Log.d("liusheng", "homepage onResume ");
        // The license dialog appears only when all three flags are true. isOffline is cleared at
        // once, so a later resume does not show the dialog again unless the flag is set again. The
        // Wi‑Fi prompt and any old license dialog are dismissed first, so only the new dialog is
        // on screen. The new dialog gets the tag saved in onPause, with TAG_UPDATE_SUSS turned
        // into an empty tag.
        if (FunctionSwitch.Lic_Need_Online_Burning && FunctionSwitch.isOffline && FunctionSwitch.Lic_Pop_Show) {
            Log.d("liusheng", "弹窗显示");
            FunctionSwitch.isOffline = false;
            if (mConnectWiFiDialog != null && mConnectWiFiDialog.isShowing()) {
                mConnectWiFiDialog.dismiss();
            }
            if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.dismiss();
                licFindDownloadDialog = null;
            }
            licFindDownloadDialog = new LicFindDownloadDialog(this, "TAG_UPDATE_SUSS".equals(
                    FunctionSwitch.dialogTag) ? "" : FunctionSwitch.dialogTag);
            if (!licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the tag of a showing license dialog so onResume can rebuild the dialog in the same
        // state. TAG_UPDATE_SUSS is stored as empty, the same mapping onResume applies.
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
            if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {//更新取消按钮恢复
                FunctionSwitch.dialogTag = "";
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in registerReceiver and initListener. unregisterReceiver
        // throws if the receiver was never registered, so this relies on onCreate having reached
        // registerReceiver.
        super.onDestroy();
        // 取消广播
        unregisterReceiver(mWifiChangeReceiver);
        // 取消WIFI标注接口监听
        IpChangManager.getInstance().removerWifiChangeListener(this);

        // 移除硬件回调
        CameraManager.getInstance().removeEventObserverListenser(1, this);
        CameraManager.getInstance().removeEventObserverListenser(12, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back never leaves the screen directly: it opens the exit dialog and returns true, so
            // the default back handling does not run. Every other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK: //监控返回键
                AppExitDialog mExitDialog = new AppExitDialog(this, R.style.wdDialog);
                mExitDialog.setCanceledOnTouchOutside(false);
                mExitDialog.show();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /*** 初始化数据 ***/
    private void initData() {
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // Stores the display size in pixels in static fields shared across the app, before
        // AppSrceenInfo reads the screen values.
        Constant.SCREEN_WIDTH = dm2.widthPixels;
        Constant.SCREEN_HEIGHT = dm2.heightPixels;

        AppSrceenInfo.getInstance().initScreenPixValue(this);

        // 根据当前状态显示显示UI
        checkDeviceStatus();
    }

    /***
     * 根据设备连接状态显示UI
     ***/
    private void checkDeviceStatus() {
        // 检测设备连接属性
        LogWD.writeMsg(this, 2, "HomepageActivity checkDeviceStatus 开始检测设备状态");

        // setWifiIcon runs before the switch, so the Wi‑Fi icon reflects the current SSID. Each
        // branch below may then change the status view it set.
        String wifiSsid = UtilTools.acceptCurrentWifiId(this);
        setWifiIcon();
        LogWD.writeMsg(this, 8, "HomepageActivity checkDeviceStatus 当前ssid：" + wifiSsid);
        int status = CameraManager.getInstance().getSDKCallbackOnlineStatus();
        LogWD.writeMsg(this, 8, "HomepageActivity checkDeviceStatus 当前sdk status：" + status);
        // Every status listed here except 0 first cancels a pending auto-connect timeout and
        // clears the auto-connect flag. Then status 1 shows the connecting spinner, 2 the
        // connected state, 3 the not-connected state without the Wi‑Fi prompt, and 4 the same
        // state with the prompt. A status outside 0 to 4 changes nothing beyond what setWifiIcon
        // already did.
        switch (status) {
            // 设备离线
            case 0:
                Log.d("liusheng", "设备离线");
                LogWD.writeMsg(this, 8, "设备离线");
                LogWD.writeMsg(this, 8, "状态为 设备离线");
                // 设备不在线。直接显示弹窗
                deviceNotConnected(true);

                //正在自动连接 做连接中处理
                if (AutomaticConnectionWifiUtils.getInstance().isConnect()) {
                    LogWD.writeMsg(this, 8, "正在自动连接 做连接中处理 5s后再次检测 若还为连接则做未连接处理");
                    // Removing the message before sending it keeps at most one timeout pending, so
                    // repeated checks push the recheck back instead of stacking it. Example:
                    // checks at 0 s and 3 s leave a single recheck at 8 s.
                    mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(AUTO_CONNECT_WIFI_TIMEOUT,5000);
                }

                break;
            case 1:
                mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                AutomaticConnectionWifiUtils.getInstance().setConnect(false);
                deviceIsConnection();
                break;
            case 2:
                mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                AutomaticConnectionWifiUtils.getInstance().setConnect(false);
                deviceConnectSuss();
                break;
            case 3:
                mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                AutomaticConnectionWifiUtils.getInstance().setConnect(false);
                deviceNotConnected(false);
                break;
            case 4:
                mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                AutomaticConnectionWifiUtils.getInstance().setConnect(false);
                deviceNotConnected(true);
                break;
        }
    }

    /***
     * 设备正在连接
     ***/
    private void deviceIsConnection() {
        LogWD.writeMsg(this, 2, "设备连接中");
        Log.d("liusheng", "设备连接中");
        // Closes the Wi‑Fi prompt because a device has been found, then shows the wait ring
        // spinning on mCameraStatus.
        if (mConnectWiFiDialog != null && mConnectWiFiDialog.isShowing()) {
            mConnectWiFiDialog.dismiss();
        }
        mCameraStatus.setVisibility(View.VISIBLE);
        mCameraStatus.setImageResource(R.drawable.ic_circle_wait);
        startAnimation(mCameraStatus);
    }

    /***
     * 设备已连接
     ***/
    private void deviceConnectSuss() {
        LogWD.writeMsg(this, 2, "设备已连接");
        Log.d("liusheng", "设备已连接");
        if (mConnectWiFiDialog != null && mConnectWiFiDialog.isShowing()) {
            mConnectWiFiDialog.dismiss();
        }
        // 设置UI
        clearAnimation(mCameraStatus);
        mCameraStatus.setVisibility(View.VISIBLE);
        mCameraStatus.setImageResource(R.drawable.ic_circle_full);
        mWifiStatus.setImageResource(R.drawable.ic_wifi_online);
        // Turns off touch on the poster carousel while the device is connected; deviceNotConnected
        // turns it back on. showConnectImage then moves the carousel to the image picked for the
        // connected model.
        mImage3DSwitchView.setmTouchAble(false);
        showConnectImage();
    }

    /***
     * 设备未连接
     ***/
    private void deviceNotConnected(boolean isShowDialog) {
        LogWD.writeMsg(this, 2, "设备未连接/掉线");
        Log.d("liusheng", "设备未连接/掉线");
        // 设置UI
        clearAnimation(mCameraStatus);
        mCameraStatus.setVisibility(View.GONE);
        // The status view is hidden first, but setWifiIcon shows the spinning wait ring again if
        // the phone is still on a device network. The spinner therefore disappears only once the
        // SSID no longer matches either key.
        setWifiIcon();
        mImage3DSwitchView.setmTouchAble(true);
        // With isShowDialog false (status 3, error code 3, or the offline callback), only the
        // icons change.
        if (isShowDialog) {
            Log.d("liusheng", "需要弹窗");
            if (!isShowWifiDialog) {
                Log.d("liusheng", "未记录弹窗状态");
                showWifiSettingDialog();
            }
        }
    }

    /***
     * 弹出连接wifi
     ***/

    private void showWifiSettingDialog() {
        // No Wi‑Fi prompt is shown over a showing license dialog, and none when CameraManager
        // already reports the device online.
        if ((licFindDownloadDialog != null && licFindDownloadDialog.isShowing())
                || CameraManager.getInstance().getDeviceOnlineStatus()) {
            return;
        }

        String wifiId = UtilTools.acceptCurrentWifiId(this);
        LogWD.writeMsg(this, 2, "showWifiSettingDialog  wifiId:" + wifiId);

        // 当前未连接设备wifi时提示连接
        if (!wifiId.equals("CANNOT_GET_SSID") && !wifiId.contains(Constant.CONNECT_WIFI_KEY1) && !wifiId.contains(
                Constant.CONNECT_WIFI_KEY2)) {
            if (mConnectWiFiDialog == null) {
                mConnectWiFiDialog = new ConnectWiFiDialog(this);
                mConnectWiFiDialog.setCanceledOnTouchOutside(false);
            }
            // The dialog is reused, so the isShowing check keeps it from being shown twice. The
            // lifecycle checks keep it from being shown on an activity that is closing.
            if (!isFinishing() && !isDestroyed() && !mConnectWiFiDialog.isShowing()) {
                mConnectWiFiDialog.show();
            }
        }
    }

    /*** 初始化View ***/
    private void initView() {
        // initCamera receives the video view here, before the status check in initData calls into
        // CameraManager.
        mVideoView = findViewById(R.id.video_view);
        CameraManager.getInstance().initCamera(mVideoView);

        mImage3DSwitchView = findViewById(R.id.homepage_haibao_scl);
        mImage3DView1 = findViewById(R.id.homepage_haibao1);

        mWifiStatus = findViewById(R.id.homepage_wifi_status);
        mStartBtn = findViewById(R.id.homepage_start_ll);
        mAlbumll = findViewById(R.id.homepage_album_ll);
        mAlbumBtn = findViewById(R.id.homepage_album_btn);
        mTutoriall = findViewById(R.id.homepage_tutorial_ll);
        mTutorialBtn = findViewById(R.id.homepage_tutorial_btn);
        mSettingll = findViewById(R.id.homepage_setting_ll);
        mSettingBtn = findViewById(R.id.homepage_setting_btn);
        mCameraStatus = findViewById(R.id.homepage_camera_status);
    }

    /*** 初始化Listener ***/
    private void initListener() {
        // Each button and its surrounding row get the same listener setup, so both go through
        // Click.
        setOnclickListener(mStartBtn);
        setOnclickListener(mAlbumBtn);
        setOnclickListener(mAlbumll);
        setOnclickListener(mTutorialBtn);
        setOnclickListener(mTutoriall);
        setOnclickListener(mSettingBtn);
        setOnclickListener(mSettingll);
        setOnclickListener(mImage3DView1);

        // Whatever image the carousel switches to, the first poster view is reset to its fixed
        // drawable.
        mImage3DSwitchView.setOnImageSwitchListener(new Image3DSwitchView.OnImageSwitchListener() {
            @Override
            public void onImageSwitch(int position) {
                mImage3DView1.setImageResource(R.drawable.ic_homepae_haibao1);
            }
        });

        // 监听wifi变换
        IpChangManager.getInstance().addWifiChangeListener(this);
        // Registers this activity for the offline callback, which arrives in onOfflineListener.
        CameraManager.getInstance().setOfflineListener(this);

    }

    /*** 点击监听 ***/
    @Override
    protected void Click(View v) {
        super.Click(v);
        // Button ids and row ids fall through to the same action, so tapping the icon or the row
        // behaves the same.
        switch (v.getId()) {
            case R.id.homepage_start_ll:    /**click camera**/
                homeBtnClick();
                break;
            case R.id.homepage_album_btn:   /**click album**/
            case R.id.homepage_album_ll:
                checkPermission();
                break;
            case R.id.homepage_tutorial_btn: /**click tutorial**/
            case R.id.homepage_tutorial_ll:
                MainFrameHandleInstance.getInstance().showTutorialActivity(this, false);
                break;
            case R.id.homepage_setting_btn: /**click setting**/
            case R.id.homepage_setting_ll:
                MainFrameHandleInstance.getInstance().showSettingActivity(this, false);
                break;

            default:
        }
    }

    // 检测
    private void checkPermission() {
        // There are three outcomes. A granted permission opens the album. Otherwise the stored
        // STORAGE_PERMISSION_TAG picks the go-to-settings dialog when true, or the guide screen
        // when false, which is also the default when the key was never written.
        if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
            MainFrameHandleInstance.getInstance().showAlbumListActivity(this, false);
        } else {
            SpUtils mSpUtils = new SpUtils(this);
            boolean isNoticeSetting = mSpUtils.getBoolean("STORAGE_PERMISSION_TAG", false);

            // 已经通知用户去设置界面打开
            if (isNoticeSetting) {
                showGoSettingPermissionDialog();
            } else {
                // 显示引导界面
                showGuidePermission();
            }
        }
    }

    /***
     * 跳转到应用设置界面
     ***/
    private void goSettingPermission() {
        // Opens the system details page for this package. Request code 12345 is the code
        // onActivityResult matches when the user comes back.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivityForResult(localIntent, 12345);
    }

    /*** 显示引导界面 ***/
    private void showGuidePermission() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, GuidePermissionForStorageActivity.class);
        // The guide's answer is read in onActivityResult, which checks result code 114 without
        // looking at the request code.
        mIntent.putExtra("isFirst", false);
        startActivityForResult(mIntent, 0);
    }

    /*** 显示去设置界面 ***/
    private void showGoSettingPermissionDialog() {
        // The dialog gets mHandler, whose message 200 opens the settings page through
        // goSettingPermission.
        GeneralDialog mGo2Setting = new GeneralDialog(this, mHandler, R.string.App_Permission_Title);
        mGo2Setting.show();
        mGo2Setting.setButtonText(R.string.App_Go_Setting, R.string.App_Button_Cancel);
    }


    /**
     * 只处理权限的逻辑
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 114 is handled for any request code. It rechecks the permission rather than
        // trusting the result: granted opens the album, otherwise a long toast reports the
        // refusal.
        if (resultCode == 114) {
            if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                MainFrameHandleInstance.getInstance().showAlbumListActivity(this, false);
            } else {
                Toast.makeText(this, "权限被拒绝", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // 从 设置界面 返回 requestCode为 跳转的请求码
        if (resultCode == 0 && requestCode == 12345) {
            if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                SpUtils mSpUtils = new SpUtils(this);
                mSpUtils.putBoolean("STORAGE_PERMISSION_TAG", false);
                MainFrameHandleInstance.getInstance().showAlbumListActivity(this, false);
            } else {
                showGoSettingPermissionDialog();
            }
        }
    }

    /*** 首页相机按钮点击 ***/
    private void homeBtnClick() {
        Log.d("liusheng", "homeBtnClick 当前设备类型:" + CameraManager.mProgrammeType + "  当前是否在线:" + CameraManager.getInstance()
                .getDeviceOnlineStatus());
        LogWD.writeMsg(this, 2, "homeBtnClick 当前设备类型:" + CameraManager.mProgrammeType + "  当前是否在线:" + CameraManager.getInstance()
                .getDeviceOnlineStatus());

        // When a programme type is set, the firmware model picks the screen. The two model names
        // tested below open the use-points screen; any other model, or missing firmware info,
        // opens the camera screen.
        if (CameraManager.mProgrammeType != ICameraDelegate.NONE_PROGRAMME) {

            AOADeviceFirmInfo aoaDeviceFirmInfo = CameraManager.getInstance().getmAoaDeviceFirmInfo();
            if (aoaDeviceFirmInfo != null) {
                Log.d("liusheng", "型号名:" + aoaDeviceFirmInfo.getModelName());
                if ("YPC-BK7231U-T5".equals(aoaDeviceFirmInfo.getModelName())
                        || "YPCT5".equals(aoaDeviceFirmInfo.getModelName())) {
                    // 打开对应页面
                    MainFrameHandleInstance.getInstance().showUsePointsActivity(this, false);
                } else {
                    MainFrameHandleInstance.getInstance().showCameraShowActivity(this, false);
                }
            } else {
                MainFrameHandleInstance.getInstance().showCameraShowActivity(this, false);
            }
        } else {
            int status = CameraManager.getInstance().getSDKCallbackOnlineStatus();
            Log.d("liusheng", "homeBtnClick  status:" + status);
            LogWD.writeMsg(this, 2, "homeBtnClick  status:" + status);

            // Without a programme type, only statuses 0, 3 and 4 bring up the Wi‑Fi prompt.
            // Statuses 1 and 2, and any other value, do nothing here.
            if (status == 0 ||
                    status == 3 ||
                    status == 4
            ) {
                showWifiSettingDialog();
            }
        }
    }

    /** 开启旋转动画 **/
    public void startAnimation(final View view) {
        isStartAnimation = true;

        // A full turn about the view's centre every 1500 ms at constant speed, repeated until
        // clearAnimation.
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1500);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        // 开启动画
        if (view != null) {
            Log.d("liusheng", "连接中 开启旋转动画");
            // View.startAnimation replaces any animation already on the view, so repeated calls
            // from setWifiIcon restart the spin rather than stacking it.
            view.startAnimation(mRotateAnimation);
            view.bringToFront();
        }
    }

    /**
     * Stops the spin started by startAnimation. With a null view, only the flag is reset.
     */
    public void clearAnimation(final View view) {
        Log.d("liusheng", "关闭旋转动画");
        isStartAnimation = false;
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * 注册
     **/
    public void registerReceiver() {

        // Custom action strings plus the USB detach action. The receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
        intentFilter.addAction("DEVICE_REGIST_ERROR_NOTIFY");
        intentFilter.addAction("DEVICE_LOWER_BATTERY_NOTIFY");
        intentFilter.addAction("LANGUAGE_CHANGE_NOTIFY");
        intentFilter.addAction("DEVICE_FIND");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("OPEN_WIFI_END_START_CONNECT_DEVICE");
        registerReceiver(mWifiChangeReceiver, intentFilter);
    }

    /***
     * 广播接收者
     ***/
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A receiver registered without a handler runs onReceive on the main thread, so the UI
            // calls below are made directly.
            String action = intent.getAction();
            LogWD.writeMsg(this, 2, "WifiChangeReceiver onReceive() action = " + action);
            switch (action) {
                // A device has registered: the timeout is cancelled and the device is shown as
                // connected. If the device SSID contains a device key and differs from
                // FunctionSwitch.deveceWifiSsid, isOffline is cleared so onResume will not show
                // the license dialog, and an existing license dialog is dismissed. The same SSID
                // leaves both as they were.
                case "DEVICE_REGIST_SUCCFUL_NOTIFY":
                    mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                    deviceConnectSuss();
                    String ssid1 = CameraManager.getInstance().getCurrentDeviceWifiSsid();
                    if (licFindDownloadDialog != null) {
                        LogWD.writeMsg(this, 2, "上线： " + ssid1);
                        if (!TextUtils.isEmpty(ssid1) && (ssid1.contains(Constant.CONNECT_WIFI_KEY1) || ssid1.contains(
                                Constant.CONNECT_WIFI_KEY2))) {
                            LogWD.writeMsg(this, 2, "上次漏烧设备ssid： " + FunctionSwitch.deveceWifiSsid);
                            if (!ssid1.equals(FunctionSwitch.deveceWifiSsid)) {
                                FunctionSwitch.isOffline = false;
                                licFindDownloadDialog.dismiss();
                            }
                        }
                    } else {
                        LogWD.writeMsg(this, 2, "上线： " + ssid1);
                        if (!TextUtils.isEmpty(ssid1) && (ssid1.contains(Constant.CONNECT_WIFI_KEY1) || ssid1.contains(
                                Constant.CONNECT_WIFI_KEY2))) {
                            LogWD.writeMsg(this, 2, "上次漏烧设备ssid： " + FunctionSwitch.deveceWifiSsid);
                            if (!ssid1.equals(FunctionSwitch.deveceWifiSsid)) {
                                FunctionSwitch.isOffline = false;
                            }
                        }
                    }
                    break;
                case "DEVICE_REGIST_ERROR_NOTIFY":
                    // A missing extra reads as -1. Error 3 shows the not-connected state and error
                    // 4 is ignored. Every other code, -1 included, goes to the error dialog.
                    int errorCode = intent.getIntExtra("DEVICE_REGIST_ERROR_INFO", -1);
                    if (errorCode == 3) {
                        deviceNotConnected(false);
                    } else if (errorCode == 4) {
                        return;
                    } else {
                        showErrorDialog(errorCode);
                    }
                    break;
                case "DEVICE_LOWER_BATTERY_NOTIFY":
                    break;
                case "DEVICE_FIND": // 设备上线
                    // The device is found but not yet registered: the timeout is cancelled and the
                    // spinner is shown. The registration broadcasts above then move the screen to
                    // connected or to an error.
                    mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                    deviceIsConnection(); // 就先显示连接中
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED: // USB设备断开
                    break;
                case "LANGUAGE_CHANGE_NOTIFY":
                    // Drops the cached Wi‑Fi dialog so that showWifiSettingDialog builds a new
                    // one.
                    mConnectWiFiDialog = null;
                    break;
                case "OPEN_WIFI_END_START_CONNECT_DEVICE": // 开启wifi结束 开始连接设备
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogWD.writeMsg(this, 2, "接收到广播  OPEN_WIFI_END_START_CONNECT_DEVICE");
                            Log.d("liusheng", "接收到广播  OPEN_WIFI_END_START_CONNECT_DEVICE");
                            int status = CameraManager.getInstance().getSDKCallbackOnlineStatus();
                            // Only when CameraManager reports the device offline and the status is
                            // 0: the spinner is shown and the five-second recheck is armed. A
                            // registration or a status change inside that window cancels the
                            // recheck.
                            if (!CameraManager.getInstance().getDeviceOnlineStatus() && status == 0) {
                                deviceIsConnection();
                                mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                                mHandler.sendEmptyMessageDelayed(AUTO_CONNECT_WIFI_TIMEOUT,5000);
                            }
                        }
                    });
                    break;
            }
        }
    };

    private void showErrorDialog(int errorCode) {
        // Codes 0 to 2 get the localized illegal-device text followed by the code. For example,
        // code 1 gives that text, two blank lines, then "errCode: 1". Any other code leaves the
        // text empty.
        String errorStr = "";
        switch (errorCode) {
            case 0:
            case 1:
            case 2:
                errorStr =
                        Strings.getString(R.string.License_Device_Illegal, this) + "\r\n\r\nerrCode: " + errorCode;
                break;
            default:
                break;
        }

        if (mCameraDeviceInitializationErrorDialog == null) {
            mCameraDeviceInitializationErrorDialog = new CameraDeviceInitializationErrorDialog(this, R.style.wdDialog,
                    errorStr, mHandler);
        } else
            mCameraDeviceInitializationErrorDialog.reflashCode(errorStr);
        mCameraDeviceInitializationErrorDialog.setCanceledOnTouchOutside(false);
        mCameraDeviceInitializationErrorDialog.show();
    }

    // 展示连接图片
    private void showConnectImage() {
        // 已有固件信息则直接显示对应图片，否则先获取固件信息
        AOADeviceFirmInfo aoaDeviceFirmInfo =
                CameraManager.getInstance().getmAoaDeviceFirmInfo();
        // Cached firmware info is applied at once. Otherwise acceptFwInfo is asked for it with
        // this activity as listener, and the answer comes back through onOnAcceptFwInfoListener.
        if (aoaDeviceFirmInfo != null) {
            LogWD.writeMsg(this, 8, "aoaDeviceFirmInfo.getFwVersion(): " + aoaDeviceFirmInfo.getModelName());
            setCurrentPage(aoaDeviceFirmInfo);
        } else {
            CameraManager.getInstance().acceptFwInfo(this);
        }
    }

    @Override
    public void onOnAcceptFwInfoListener(final boolean isSuccessful, final AOADeviceFirmInfo aoaDeviceFirmInfo) {

        LogWD.writeMsg(this, 8, "onOnAcceptFwInfoListener .isSuccessful(): " + isSuccessful);
        // The carousel change is posted through runOnUiThread. A failed request changes nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful) {
                    setCurrentPage(aoaDeviceFirmInfo);
                }
            }
        });
    }

    private void setCurrentPage(AOADeviceFirmInfo aoaDeviceFirmInfo) {
        // Records the SSID in use at the moment the device's image is chosen.
        Constant.mWIFISSID = UtilTools.acceptCurrentWifiId(this);
        LogWD.writeMsg(this, 32768, "mWIFISSID : " + Constant.mWIFISSID);
        String modelName = aoaDeviceFirmInfo.getModelName();
        LogWD.writeMsg(this, 8, "modelName: " + modelName);
        // Model names map to carousel image indexes: pairs of names share indexes 6, 5 and 4, and
        // any unlisted model gets 7.
        switch (modelName) {
            case "YPC-BK7231U-T5":
                mImage3DSwitchView.setCurrentImage(6);
                break;
            case "YPCT5":
                mImage3DSwitchView.setCurrentImage(6);
                break;
            case "YPC-BK7231U-H100L":
                mImage3DSwitchView.setCurrentImage(5);
                break;
            case "JL-WiFi-Camera":
                mImage3DSwitchView.setCurrentImage(5);
                break;
            case "WiFi-Camera-c-ear":
                mImage3DSwitchView.setCurrentImage(4);
                break;
            case "YPC-BK7231U-H2":
                mImage3DSwitchView.setCurrentImage(4);
                break;
            default:
                mImage3DSwitchView.setCurrentImage(7);
                break;
        }

        initDoubleIntenert();
    }

    @Override
    public void onOfflineListener() {
        // 先刷新wifi图标，1秒后按未连接处理
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWifiIcon();
            }
        });
        // The one-second sleep runs on the calling thread between the two posts, so the
        // not-connected handling is queued only after the sleep ends.
        SystemClock.sleep(1000);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels any pending recheck and resets isShowWifiDialog, then shows the
                // not-connected state without the Wi‑Fi prompt.
                mHandler.removeMessages(AUTO_CONNECT_WIFI_TIMEOUT);
                isShowWifiDialog = false;
                deviceNotConnected(false);
            }
        });

    }

    @Override
    public void onIpChangeListener(String previousWifisSsid, String currentWifisSsid) {
        LogWD.writeMsg(this, 8, "onWifiChangeListener wifisSsid ：" + previousWifisSsid);
        Log.d("liusheng", "ip发生变化");
        // A network change updates only the Wi‑Fi icon and the status view. Device status is left
        // to the other callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWifiIcon();
            }
        });
    }

    private void setWifiIcon() {
        String wifisSsid = UtilTools.acceptCurrentWifiId(this);
        // Either device key in the SSID means the phone is on a device network: the online Wi‑Fi
        // icon is shown with a spinning wait ring. Any other SSID, empty included, gives the
        // offline icon with the status view hidden and still.
        if (!TextUtils.isEmpty(wifisSsid) && (wifisSsid.contains(Constant.CONNECT_WIFI_KEY1) || wifisSsid.contains(
                Constant.CONNECT_WIFI_KEY2))) {
            Log.d("liusheng", "已连上设备wifi 底层还未回调发现设备");
            mWifiStatus.setImageResource(R.drawable.ic_wifi_online);
            mCameraStatus.setVisibility(View.VISIBLE);
            mCameraStatus.setImageResource(R.drawable.ic_circle_wait);
            startAnimation(mCameraStatus);
        } else {
            mWifiStatus.setImageResource(R.drawable.ic_wifi_unline);
            mCameraStatus.setVisibility(View.GONE);
            clearAnimation(mCameraStatus);
        }
    }

    @Override
    public void onEmptyIpListener() {
        // Refreshes only while the status view is showing, so an empty IP can hide a visible
        // spinner. A hidden status view stays as it is.
        if (mCameraStatus.getVisibility() != View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWifiIcon();
                }
            });
        }
    }

    private void initDoubleIntenert() {
    }
}
