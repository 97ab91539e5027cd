/*
 * Guides the user through fetching a device license and writing it to the connected camera, as a
 * non-cancelable dialog whose confirm button tag holds the current step. Fetching runs on a
 * private HandlerThread that asks the native storage module for the license, stores license and
 * serial in shared preferences and reports back to the main Handler. Writing runs on a plain
 * worker thread, either synchronously through the storage module or through the wifination module,
 * whose result arrives later as a WriteData2FlashResult EventBus event. Background work posts to
 * mHandler, which calls updateUi, and updateUi sets the tag that decides what the next confirm
 * click does.
 */
package com.talrilia.ypc.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.ypc.R;
import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.license.LicBean;
import com.talrilia.ypc.logicrelated.license.LicenseCheckInstance;
import com.talrilia.ypc.logicrelated.license.SystemUtils;
import com.talrilia.ypc.logicrelated.permissionmanage.PermissionInstans;
import com.talrilia.ypc.uirelated.maininitframe.MainFrameHandleInstance;
import com.talrilia.ypc.uirelated.otherabout.FunctionSwitch;
import com.talrilia.ypc.uirelated.otherabout.Language.Strings;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.SpUtils;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jni.UStorageDeviceModule;
import com.joyhonest.wifination.wifination;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LicFindDownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes for the background threadHandler (102) and for mHandler (103); they stay apart
     * from the burn codes 1 to 3 that mHandler also reads.
     */
    private static final int START_REQUEST_LIC_FORSDK = 102;
    private static final int REQUEST_LIC_END = 103;
    private TextView mFindNewLicTitle;
    private TextView mFindNewLicPrompt;
    private TextView mConfirm;
    private ImageView mFindAndDownload;
    private RequestQueue queue;
    private SpUtils spUtils;
    private RelativeLayout mLicBurnResultRl;
    private ImageView mLicBurnResultImg;
    private TextView mLicBurnResultTv;
    private RelativeLayout mLicFindDownloadRl;

    private Handler threadHandler;
    private HandlerThread thread1;
    private ProgressBar mLicProgressBar;
    /**
     * Built without a Looper argument, so it runs on the thread that constructs the dialog; the
     * download thread, the write thread and the wait thread all post here so that only this thread
     * touches views. dispatchMessage is overridden, so no callback or handleMessage is consulted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Posted by burnEnd after a zero result: show the success step and notify the main
                // frame.
                case BURN_SUSS:
                    updateUi(TAG_UPDATE_SUSS);
                    MainFrameHandleInstance.getInstance().sendOnlineBurnSussBoradcastNotify();
                    break;
                case BURN_ERROR:
                     updateUi(TAG_UPDATE_ERROR);
                    break;
                // Posted by waitOnline once the device is online, which resumes the write that
                // startBurnClick deferred.
                case WAIT_SUSS:
                    startBurn();
                    break;
                case REQUEST_LIC_END:
                    // 请求lic完成
                    boolean b = (boolean) msg.obj;
                    if (b) {
                        updateUi(TAG_UPDATE);
                    } else {
                        updateUi(TAG_INTENER_ERROR);
                    }
                    break;
            }
        }
    };
    /**
     * Initial step from the caller; null, empty or TAG_NEXT starts at the download step, and any
     * other tag is shown directly by initData.
     */
    private String tag;
    /**
     * Step tags stored on mConfirm; onClick reads them to choose an action and getTag exposes the
     * current one.
     */
    public static final String TAG_NEXT = "TAG_NEXT";
    public static final String TAG_INTENER_ERROR = "TAG_INTENER_ERROR";
    public static final String TAG_UPDATE = "TAG_UPDATE";
    public static final String TAG_UPDATE_SUSS = "TAG_UPDATE_SUSS";
    public static final String TAG_UPDATE_ERROR = "TAG_UPDATE_ERROR";
    public static final String TAG_LOADING = "TAG_LOADING";

    private static final int BURN_SUSS = 1;
    private static final int BURN_ERROR = 2;
    private static final int WAIT_SUSS = 3;
    private ImageView mBack;
    /**
     * Keeps the waitOnline polling loop alive; cleared by the timeout, by the device coming
     * online, or by dismiss.
     */
    private boolean whileSwitch = true;
    private long waitStartTime;
    /**
     * Online wait limit in milliseconds: 2 * 2500 = 5000, which is about 100 polls at the 50 ms
     * sleep in waitOnline.
     */
    private long waitMaxTime = 2 * 2500;

    public LicFindDownloadDialog(Context context, String tag) {
        super(context, R.style.wdDialog);
        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lic_find_download);
        initView();
        initData();
        initListener();
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Registering after super.show lets WriteData2FlashResult receive write results only while
        // the dialog is shown; dismiss undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Ends a waitOnline loop, so no write starts after the dialog is closed.
        whileSwitch = false;
        EventBus.getDefault().unregister(this);
        // The request queue is created lazily, so it may still be null here.
        if (queue != null) {
            queue.stop();
            queue.cancelAll();
        }
        // Dropping queued messages keeps late download or write results from updating a closed
        // dialog; threadHandler and thread1 exist only after onCreate has run.
        mHandler.removeCallbacksAndMessages(null);
        threadHandler.removeCallbacksAndMessages(null);
        thread1.quit();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.lic_back);
        mFindAndDownload = (ImageView) findViewById(R.id.lic_download_img);
        mFindNewLicTitle = (TextView) findViewById(R.id.lic_find_lic_tv);
        mFindNewLicPrompt = (TextView) findViewById(R.id.lic_find_state_tv);
        mConfirm = (TextView) findViewById(R.id.lic_confirm_tv);
        mLicBurnResultRl = (RelativeLayout) findViewById(R.id.lic_burn_result_rl);
        mLicBurnResultImg = (ImageView) findViewById(R.id.lic_state_img);
        mLicBurnResultTv = (TextView) findViewById(R.id.lic_state_tv);
        mLicFindDownloadRl = (RelativeLayout) findViewById(R.id.lic_find_rl);
        mLicProgressBar = (ProgressBar) findViewById(R.id.progress_loading);
    }

    private void initData() {
        // Global flag marking the dialog as shown; the back image clears it again.
        FunctionSwitch.Lic_Pop_Show = true;
        // Dedicated looper thread so the blocking native request in requestLoginCommand2 runs off
        // the UI thread, one message at a time.
        thread1 = new HandlerThread("LicDialogHandlerThread");
        thread1.start();
        threadHandler = new Handler(thread1.getLooper(), threadHandlerCallback);
        spUtils = new SpUtils(getContext());
        if (!TextUtils.isEmpty(tag) && !TAG_NEXT.equals(tag)) {
            updateUi(tag);
        } else {
            // A license and serial kept from an earlier download skip the fetch and go straight to
            // the write step.
            if (getLocalLic()) {
                updateUi(TAG_UPDATE);
            } else {
                // First-time step: the prompt is filled with the device SSID but stays hidden, and
                // the button is tagged TAG_NEXT.
                mFindAndDownload.setImageResource(R.drawable.ic_lic_download_icon);
                mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Find_New, getContext()));
                mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Find_New_State, getContext()), FunctionSwitch.deveceWifiSsid));
                mFindNewLicPrompt.setVisibility(View.INVISIBLE);
                mConfirm.setText(Strings.getString(R.string.PDF_Guide_Next, getContext()));
                mConfirm.setTag(TAG_NEXT);
            }
        }
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lic_back:
                dismiss();
                FunctionSwitch.Lic_Pop_Show = false;
                break;
            case R.id.lic_confirm_tv:
                String tag = (String) mConfirm.getTag();
                String text = mConfirm.getText().toString();
                // TAG_NEXT and TAG_INTENER_ERROR fetch the license again, TAG_UPDATE and
                // TAG_UPDATE_ERROR try the write again, TAG_UPDATE_SUSS closes; in TAG_LOADING the
                // button is hidden, so no branch is needed.
                if (TAG_NEXT.equals(tag)) {
                    nextClick(true);
                } else if (TAG_UPDATE.equals(tag)) {
                startBurnClick();
                } else if (TAG_UPDATE_SUSS.equals(tag)) {
                    dismiss();
                } else if (TAG_INTENER_ERROR.equals(tag)) {
                    nextClick(false);
                } else if (TAG_UPDATE_ERROR.equals(tag)) {
                    startBurnClick();
                }
                break;
        }
    }
    /**
     * Guards startBurn against a second concurrent write; only burnEnd resets it.
     */
    private boolean isBurnLic=false;
    private void startBurnClick(){
        String s = UtilTools.acceptCurrentWifiId(getContext());
        Log.d("LicDialog", "漏烧 ssid:" + s + "  FunctionSwitch.deveceWifiSsid:" + FunctionSwitch.deveceWifiSsid);
        // The write goes ahead only when a device SSID is known and either the current SSID equals
        // it, the current SSID cannot be read ("CANNOT_GET_SSID" or "<unknown ssid>"), or the
        // device SSID is the one fixed value listed. For example, device SSID "A" with current
        // SSID "B" fails every test and shows TAG_UPDATE_ERROR.
        if (!TextUtils.isEmpty(FunctionSwitch.deveceWifiSsid)
                && (FunctionSwitch.deveceWifiSsid.equals(s) ||
                "CANNOT_GET_SSID".equals(s) ||
                "<unknown ssid>".equals(s) ||
                "Timesiso_inskam_Inskam".equals(FunctionSwitch.deveceWifiSsid))//SSID 有可能测试没有
        ) {
            // An offline device is polled for up to 5000 ms by waitOnline, which then posts
            // WAIT_SUSS to start the write, or BURN_ERROR.
            if (!CameraManager.getInstance().getDeviceOnlineStatus()) {//判断设备是否上线
                LogWD.writeMsg(this, 8, "设备不在线  loading等待");
                waitOnline();
            }else {
                LogWD.writeMsg(this, 8, "设备在线  开始烧录");
                startBurn();
            }
        } else {//不是设备wifi
            LogWD.writeMsg(this, 8, "不是设备wifi  提示用户连接设备wifi ");
            updateUi(TAG_UPDATE_ERROR);

        }
    }
    private void nextClick(boolean isFirst) {
        // With a stored license the fetch is skipped entirely; otherwise the loading state is
        // shown before the request is queued.
        if (getLocalLic()) {
            updateUi(TAG_UPDATE);
        } else {
            Log.d("LicDialog", "开始连接");
            updateUi(TAG_LOADING);
            if (isFirst) {
                mFindNewLicPrompt.setVisibility(View.INVISIBLE);
            }
            // isFirst travels as msg.obj and is unboxed by threadHandlerCallback on thread1.
            threadHandler.sendMessage(threadHandler.obtainMessage(START_REQUEST_LIC_FORSDK, isFirst));

        }
    }

    /**
     * Runs on thread1; gathers the request parameters and hands them to requestLoginCommand2.
     */
    Handler.Callback threadHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START_REQUEST_LIC_FORSDK:
                    String uuid = "";
                    String androidVersion = "";
                    String ssid = "";
                    String modeName = "";

                    // Without storage permission a fixed placeholder text is sent as uuid; with
                    // it, a stored uuid is reused, or a new 20-character random code is generated
                    // and saved so later requests send the same value.
                    if (PermissionInstans.getInstance().isHavaStoragePermission(LicFindDownloadDialog.this.getContext())) {
                        uuid = SystemUtils.getUuid(LicFindDownloadDialog.this.getContext());
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = SystemUtils.getRandomCode(20);
                            SystemUtils.saveUuid(LicFindDownloadDialog.this.getContext(), uuid);
                        }
                    } else {//没有存储权限
                        uuid = "没有存储权限";
                    }
                    //android version
                    androidVersion = "android" + SystemUtils.getSystemVersion();
                    //ssid
                    ssid= FunctionSwitch.deveceWifiSsid;
                    //getmodeName
                    modeName = FunctionSwitch.deviceModleName;
                    //appName
                    String appName = "Time siso";
                    Log.d("LicDialog", "uuid:" + uuid + "  androidVersion:" + androidVersion + "  ssid:" + ssid + "  modeName:" + modeName + " appName:" + appName);
                    // Blocks this looper thread until the native request returns; the outcome
                    // reaches mHandler as REQUEST_LIC_END.
                    requestLoginCommand2(uuid, androidVersion, ssid, modeName, appName,(boolean) msg.obj);
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for this plain Handler.
            return false;
        }
    };

    /**
     * 请求lic
     *
     * @param uuid
     * @param androidVersion
     * @param ssid
     * @param modeName
     * @param appName
     */
    private void requestLoginCommand(String uuid, String androidVersion, String ssid, String modeName, String appName, final boolean isFirst) {
        UtilTools.unBindWifi(getContext());
        String url = "https://license.example/api/nto/miss?uuid=" + uuid + "&platform=" + androidVersion + "&ssid=" + ssid + "&mode=" + modeName + "&appname=" + appName;
        LogWD.writeMsg(this,8,"请求url  url: " + url);
        if (queue == null) {
            queue = NoHttp.newRequestQueue();
        }
        com.yanzhenjie.nohttp.rest.Request request = NoHttp.createStringRequest(url, RequestMethod.GET);
        queue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                Log.d("LicDialog", "开始连接");
                updateUi(TAG_LOADING);
                if (isFirst) {
                    mFindNewLicPrompt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSucceed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
                Log.d("LicDialog", "请求成功  json:");
                LogWD.writeMsg(this,8,"请求成功  json: " + response.toString());
                // 请求成功
                try {
                    //如果返回的数据是json格式
                    String s = response.get();
                    LicBean licBean = new Gson().fromJson(s, LicBean.class);
                    spUtils.putString("lic", licBean.getLicense().toLowerCase());
                    spUtils.putString("sn", licBean.getSn());
                    updateUi(TAG_UPDATE);
                    UtilTools.bindWifi(getContext());
                } catch (JsonSyntaxException | NullPointerException jse) {
                    LogWD.writeMsg(this,8,"json转换异常: " + jse.toString());
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response<String> response) {
                Log.d("LicDialog", "请检查网络连接:");
                LogWD.writeMsg(this,8,"请检查网络连接：" + response.getException().toString());
                updateUi(TAG_INTENER_ERROR);
            }

            @Override
            public void onFinish(int what) {

            }
        });

    }


    //从sdk命令中获取lic
    private void requestLoginCommand2(String uuid, String androidVersion, String ssid, String modeName, String appName, final boolean isFirst) {
        Log.d("LicDialog", "requestLoginCommand2  开始下载lic");
        LogWD.writeMsg(this,2,"requestLoginCommand2  开始下载lic");
        int i = SystemUtils.getNetWorkStatus(getContext());
        Log.d("LicDialog", "requestLoginCommand2 network type: " + i);
        LogWD.writeMsg(this,2,"requestLoginCommand2 network type: " + i);
        //1:wifi; 2:4g
        boolean isUse4g=false;
        // Status 2 always sets the flag; status 1 sets it only when the camera reports itself
        // online; any other status sends 0.
        if (i == 2) {
            isUse4g = true;
        } else if (i == 1) {
            isUse4g = CameraManager.getInstance().getDeviceOnlineStatus();
        }
        Log.d("LicDialog", "开始请求");
        LogWD.writeMsg(this,2,"requestLoginCommand2 开始请求  isUse4g: " + (isUse4g?1:0));
        // Synchronous native call; an empty result is handled like a failed request.
        String jsonResult = UStorageDeviceModule.getInstance().gStorageCommandHandle.caGetMissLic(uuid, androidVersion, ssid, appName, modeName, isUse4g?1:0);
        Log.d("LicDialog", "jsonResult empty:" + TextUtils.isEmpty(jsonResult));
        LogWD.writeMsg(this,2,"requestLoginCommand2 jsonResult empty:" + TextUtils.isEmpty(jsonResult));
        if(!TextUtils.isEmpty(jsonResult)) {
            try {
                //如果返回的数据是json格式
                LicBean licBean = new Gson().fromJson(jsonResult, LicBean.class);
                // Stored lower-cased; a missing license field throws NullPointerException here,
                // which the catch below reports as failure.
                spUtils.putString("lic", licBean.getLicense().toLowerCase());
                spUtils.putString("sn", licBean.getSn());
                LogWD.writeMsg(this,8,"json转换完成");
                Log.d("LicDialog", "json转换完成");
                // true makes mHandler show TAG_UPDATE, so the next click starts the write.
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LIC_END, true));
            } catch (JsonSyntaxException | NullPointerException jse) {
                LogWD.writeMsg(this,8,"json转换异常: " + jse.toString());
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LIC_END, false));
            }
        }else{
            LogWD.writeMsg(this,8,"获取到的lic为空  通常是SDK发送请求命令超时了 提示用户检查网络环境");
            // false makes mHandler show TAG_INTENER_ERROR, whose retry click runs
            // nextClick(false).
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LIC_END, false));
        }
    }


    /**
     * Builds the write payload in this order: the 4 bytes of "v1.0", the checksum from getNewSum
     * over the lower-cased serial and license, the license, magicByte, one "0" byte, then the
     * serial. Each arraycopy offset is the sum of the lengths before it, and the +1 in the size is
     * the single "0" byte. For a 32-character license and a 16-character serial with checksum
     * length S and magic length M, the array holds 4 + S + 32 + M + 1 + 16 = 53 + S + M bytes.
     */
    private byte[] getLicenseByte(String licStr, String snStr) {
        licStr = licStr.toLowerCase();
        snStr = snStr.toLowerCase();
        String sum = LicenseCheckInstance.getInstance().getNewSum("", snStr, licStr);
        byte[] mversion = "v1.0".getBytes();
        byte[] mlicense = licStr.getBytes();
        byte[] msn = snStr.getBytes();
        byte[] msum = sum.getBytes();
        byte[] mmagic = LicenseCheckInstance.getInstance().magicByte;
        byte[] mblank = "0".getBytes();
        byte[] licBytes = new byte[mversion.length + msum.length + mlicense.length + mmagic.length + 1 + msn.length];
        System.arraycopy(mversion, 0, licBytes, 0, mversion.length);
        System.arraycopy(msum, 0, licBytes, mversion.length, msum.length);
        System.arraycopy(mlicense, 0, licBytes, mversion.length + msum.length, mlicense.length);
        System.arraycopy(mmagic, 0, licBytes, mversion.length + msum.length + mlicense.length, mmagic.length);
        System.arraycopy(mblank, 0, licBytes, mversion.length + msum.length + mlicense.length + mmagic.length, mblank.length);
        System.arraycopy(msn, 0, licBytes, mversion.length + msum.length + mlicense.length + mmagic.length + mblank.length, msn.length);
        return licBytes;
    }


    /**
     * 开始烧录
     */

    private void startBurn() {
        // Runs on the UI thread, from startBurnClick or from WAIT_SUSS; a second call while a
        // write is in progress returns at once.
        if (isBurnLic) {
            return;
        }
        isBurnLic = true;
        updateUi(TAG_LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lic = spUtils.getString("lic", "");
                String sn = spUtils.getString("sn", "");

                Log.d("LicDialog", "准备烧录：license empty:" + TextUtils.isEmpty(lic) + "  sn:" + sn);
                LogWD.writeMsg(this, 2, "准备烧录：license empty:" + TextUtils.isEmpty(lic) + "   sn:" + sn);
                // Without both values there is nothing to write, so -1 goes to burnEnd, which
                // shows the error step and clears the guard.
                if (TextUtils.isEmpty(lic) || TextUtils.isEmpty(sn)) {
                    LogWD.writeMsg(this, 2, "烧录字节有误");
                    burnEnd(-1);
                    return;
                } else {
                    byte[] licsn = getLicenseByte(lic, sn);

                    // Type 1 returns the result code synchronously, 0 meaning success; type 2
                    // completes later through WriteData2FlashResult, which also ends in burnEnd.
                    if (CameraManager.mProgrammeType == 1) {
                        int i = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetLic(sn, licsn, licsn.length);
                        burnEnd(i);
                    } else if (CameraManager.mProgrammeType == 2) {
                        // 结果通过 WriteData2FlashResult 事件返回
                        wifination.naWriteData2Flash(licsn, licsn.length);
                    }
                }

            }
        }).start();


    }

    @Subscriber(tag = "WriteData2FlashResult")
    private void WriteData2FlashResult(int result) {
        Log.e("LicDialog", "乐信烧录结果 result:" + result);
        int errcode = -1;
        if (result != 0) {
            errcode = 0;
            LogWD.writeMsg(this, 2, "烧入完成");
        } else {
            errcode = -1;
            LogWD.writeMsg(this, 2, "烧入失败");
        }
        burnEnd(errcode);

    }

    /**
     * 上面任何一端烧录完成后 调用此方法
     *
     * @param i
     */
    private void burnEnd(int i) {

        // Common end of both write paths, called from a worker or event thread, so it only posts
        // to mHandler. On 0 it removes the stored license and serial, so getLocalLic reports none
        // and a later dialog downloads again; any other code posts BURN_ERROR, whose retry click
        // reuses the stored pair.
        if (i == 0) {
            LogWD.writeMsg(this, 2, "烧入完成");
            FunctionSwitch.Lic_Need_Online_Burning = false;
            spUtils.remove("lic");
            spUtils.remove("sn");
            mHandler.sendEmptyMessage(BURN_SUSS);
        } else {
            LogWD.writeMsg(this, 2, "烧入失败: " + i);
            Log.d("LicDialog", "烧录失败 errcode:" + i);
            mHandler.sendEmptyMessage(BURN_ERROR);
        }
        // Clearing the guard last allows the retry from TAG_UPDATE_ERROR to start a new write.
        isBurnLic = false;
    }

    /**
     * Must run on the thread that owns the views. Each branch sets visibility, texts and the
     * button tag for one step; TAG_LOADING only shows the progress bar and hides the button,
     * leaving the previous step's texts on screen. Any other tag only makes the prompt visible.
     */
    private void updateUi(String tag) {
        mFindNewLicPrompt.setVisibility(View.VISIBLE);
        if (tag.equals(TAG_UPDATE)) {//更新
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.VISIBLE);
            mLicBurnResultRl.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            // The download panel is the visible one in this step, so the button is anchored below
            // it.
            layoutParams.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(layoutParams);

            mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Download_Suss, getContext()));
            mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Download_Suss_State, getContext()), FunctionSwitch.deveceWifiSsid));
            mConfirm.setText(Strings.getString(R.string.App_Lic_Update, getContext()));
            mConfirm.setBackgroundResource(R.drawable.shape_green_corner20);
            mConfirm.setTag(TAG_UPDATE);
        } else if (tag.equals(TAG_UPDATE_SUSS)) {//成功
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.INVISIBLE);
            mLicBurnResultRl.setVisibility(View.VISIBLE);
            mLicBurnResultImg.setImageResource(R.drawable.ic_lic_suss_icon);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLicBurnResultTv.getLayoutParams();
            // The result panel replaces the download panel here, with a 15 dp top margin on the
            // success text.
            layoutParams.setMargins(0, UtilTools.dp2px(getContext(), 15), 0, 0);
            mLicBurnResultTv.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(layoutParams1);
            mLicBurnResultTv.setTextColor(getContext().getResources().getColor(R.color.apptakeaction));
            mLicBurnResultTv.setTextSize(22);
            mConfirm.setBackgroundResource(R.drawable.shape_green_corner20);
            mConfirm.setText(Strings.getString(R.string.App_Button_OK, getContext()));
            mLicBurnResultTv.setText(Strings.getString(R.string.App_Lic_Update_Suss, getContext()));
            mConfirm.setTag(TAG_UPDATE_SUSS);
        } else if (tag.equals(TAG_UPDATE_ERROR)) {//失败
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.VISIBLE);
            mLicBurnResultRl.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(layoutParams);
            mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Download_Suss, getContext()));
            mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Burn_Err_Again, getContext()), FunctionSwitch.deveceWifiSsid));
            mConfirm.setText(Strings.getString(R.string.App_Lic_Retry, getContext()));
            mConfirm.setBackgroundResource(R.drawable.shape_red_corner20);
            mConfirm.setTag(TAG_UPDATE_ERROR);
        } else if (tag.equals(TAG_INTENER_ERROR)) {//失败
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.INVISIBLE);
            mLicBurnResultRl.setVisibility(View.VISIBLE);
            mLicBurnResultImg.setImageResource(R.drawable.ic_lic_err_icon);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLicBurnResultTv.getLayoutParams();
            layoutParams.setMargins(0, UtilTools.dp2px(getContext(), 30), 0, 0);
            mLicBurnResultTv.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            // Here the download panel is hidden, so the button is anchored below the result panel,
            // and the message gets a 30 dp top margin.
            layoutParams1.addRule(RelativeLayout.BELOW, mLicBurnResultRl.getId());
            mConfirm.setLayoutParams(layoutParams1);
            mLicBurnResultTv.setTextColor(getContext().getResources().getColor(R.color.appblack));
            mLicBurnResultTv.setTextSize(14);
            mConfirm.setBackgroundResource(R.drawable.shape_red_corner20);
            mLicBurnResultTv.setText(Strings.getString(R.string.App_Lic_Internet_Err, getContext()));
            mConfirm.setText(Strings.getString(R.string.App_Lic_Retry, getContext()));
            mConfirm.setTag(TAG_INTENER_ERROR);
        } else if (tag.equals(TAG_LOADING)) {
            mLicProgressBar.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the current step, such as TAG_UPDATE_SUSS after a successful write; it stays null
     * until some step sets a tag.
     */
    public String getTag() {
        return (String) mConfirm.getTag();
    }

    public void waitOnline() {
        // Each call restarts the 5000 ms timer and starts a new polling thread. The thread checks
        // the device every 50 ms, posts BURN_ERROR once the time runs out or WAIT_SUSS once the
        // device is online, and clears whileSwitch in both cases to end the loop.
        whileSwitch = true;
        waitStartTime = System.currentTimeMillis();
        updateUi(TAG_LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (whileSwitch) {
                    LogWD.writeMsg(this,8,"等待设备上线 ");
                    if (System.currentTimeMillis() - waitStartTime >= waitMaxTime) {
                        LogWD.writeMsg(this,8,"等待超时 ");
                        whileSwitch = false;
                        mHandler.sendEmptyMessage(BURN_ERROR);

                    }
                    if (CameraManager.getInstance().getDeviceOnlineStatus()) {
                        LogWD.writeMsg(this,8,"设备上线 ");
                        whileSwitch = false;
                        mHandler.sendEmptyMessage(WAIT_SUSS);
                    }
                    SystemClock.sleep(50);
                }

            }
        }).start();
    }

    private boolean getLocalLic() {
        // True only when both license and serial are non-empty; startBurn checks the same pair,
        // and burnEnd removes it after a successful write.
        String lic = spUtils.getString("lic", "");
        String sn = spUtils.getString("sn", "");
        if (!TextUtils.isEmpty(lic) && !TextUtils.isEmpty(sn)) {
            return true;
        }
        return false;
    }
}
