/*
 * Joins the phone to a device Wi-Fi network, meaning one whose name contains CONNECT_WIFI_KEY1 or
 * CONNECT_WIFI_KEY2, through one shared instance. startAutoConnect(Context) stores the context
 * and, on a new thread, checks the Android version, location permission, GPS, camera status and
 * current SSID. If every check passes, it registers this object as the Wi-Fi change listener. Scan
 * lists then reach onWifiChanged, which starts a second thread to connect the first matching
 * network and unregister. The static iWifiManager and the isFirst and isConnect flags are shared
 * by these threads.
 */
package com.talrilia.ypc.logicrelated.automaticwifi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talrilia.ypc.logicrelated.camera.CameraManager;
import com.talrilia.ypc.logicrelated.permissionmanage.PermissionInstans;
import com.talrilia.ypc.logicrelated.wifimanager.IWifi;
import com.talrilia.ypc.logicrelated.wifimanager.IWifiManager;
import com.talrilia.ypc.logicrelated.wifimanager.OnWifiChangeListener;
import com.talrilia.ypc.logicrelated.wifimanager.WifiManager;
import com.talrilia.ypc.uirelated.maininitframe.MainFrameHandleInstance;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.Constant;
import com.talrilia.ypc.uirelated.otherabout.i4seasonUtil.UtilTools;
import com.talrilia.ypc.uirelated.otherabout.logmanage.LogWD;

import java.util.Iterator;
import java.util.List;

public class AutomaticConnectionWifiUtils implements OnWifiChangeListener {

    /**
     * Holder class: the single instance is built when InitInstans is first initialized, normally
     * by the first getInstance call.
     */
    public static class InitInstans{
        public static AutomaticConnectionWifiUtils instans = new AutomaticConnectionWifiUtils();
    }

    private AutomaticConnectionWifiUtils() {
    }

    public static AutomaticConnectionWifiUtils getInstance() {
        return InitInstans.instans;
    }

    /**
     * Set to true once the listener is registered, and changed after that only through setConnect.
     */
    private boolean isConnect = false;
    private boolean isFirst = true;//防止wifi列表多次获取导致多次连接

    /**
     * Read on both worker threads, so the public startAutoConnect must run before any scan
     * callback arrives.
     */
    private Context context;

    public void startAutoConnect(Context context){
        this.context = context;
        startAutoConnect();
    }

    /**
     * Each failed check logs and returns before the listener or the flags are touched, so a
     * refused request leaves the earlier state unchanged.
     */
    private void startAutoConnect(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                    //android 10及以上 自动连接废弃掉   或者 android 6以上 无权限  或者 无gps 或者 wifi开关未开启 或者已经在线了 或者在连接 但是又不是设备的wifi
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        LogWD.writeMsg(context,8,"android 10自动连接不好用  先不自动连接");
                        Log.d("startAutoConnect","android 10自动连接不好用  先不自动连接");
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(!PermissionInstans.getInstance().isHavaLocalPermission(context)){
                            LogWD.writeMsg(context,8,"android6以上 无位置权限  不满足自动连接条件");
                            Log.d("startAutoConnect","android6以上 无位置权限  不满足自动连接条件");
                            return;
                        }
                    }
                    if(!UtilTools.isGpsOpen(context)){
                        LogWD.writeMsg(context,8,"Gps未打开  不满足自动连接条件");

                        Log.d("startAutoConnect","Gps未打开  不满足自动连接条件");
                        return;
                    }

                    //未在连接
                    if(!CameraManager.getInstance().getDeviceOnlineStatus() && CameraManager.getInstance().getSDKCallbackOnlineStatus() != 1 && CameraManager.getInstance().getSDKCallbackOnlineStatus() != 2){
                        String currentWifi = UtilTools.acceptCurrentWifiId(context);
                        LogWD.writeMsg(context,8,"检测是否需要自动连接 当前wifi："+currentWifi);
                        //未连接wifi
                        if(!"CANNOT_GET_SSID".equals(currentWifi) && !(currentWifi.contains(Constant.CONNECT_WIFI_KEY1) || currentWifi.contains(Constant.CONNECT_WIFI_KEY2))){
                            LogWD.writeMsg(context,8,"需要自动连接wifi()");
                            // A new manager is created on each request and replaces the static one
                            // that onWifiChanged and release use.
                            iWifiManager = WifiManager.create(context.getApplicationContext());
                            // 2、判断WiFi是否可用
                            if (iWifiManager.isOpened() || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && isCanConnect())) {
                                // Scan results then arrive in onWifiChanged, where the actual
                                // connect happens; each new request may connect once.
                                isFirst = true;
                                iWifiManager.setOnWifiChangeListener(AutomaticConnectionWifiUtils.this);
                                isConnect = true;
                                MainFrameHandleInstance.getInstance().sendOpenWifiSuccBoradcastNotify();
                            }else{
                                LogWD.writeMsg(context,8,"wifi开关未打开 不满足自动连接条件 不能自动连接");
                                Log.d("startAutoConnect","wifi开关未打开 不满足自动连接条件 不能自动连接");
                            }
                        }

                    }else{
                        LogWD.writeMsg(context,8,"已在线或在连接中  不自动连接");
                        Log.d("startAutoConnect","已在线或在连接中  不自动连接");
                    }
                }
        }).start();

    }



    private static IWifiManager iWifiManager;

    @Override
    public void onWifiChanged(final List<IWifi> wifis) {
        LogWD.writeMsg(this,8,"转换wifi： "+wifis.size());
        // An empty list returns before isFirst is cleared, so a later non-empty list can still
        // start the connect.
        if(wifis.size() == 0)return;
        // isFirst is set back to true by the next startAutoConnect, so one connect is attempted
        // per request.
        if(!isFirst)return;
        // Cleared on the callback thread before the worker starts, so a list that arrives
        // meanwhile returns early.
        isFirst = false;
        new Thread(){
            @Override
            public void run() {
                boolean connected = autoConnectWifi(wifis,context);
                LogWD.writeMsg(this,8,"connectWifi： "+connected);
                // Unregisters whether or not the connect succeeded, so no more scans are handled
                // until the next startAutoConnect.
                iWifiManager.setOnWifiChangeListener(null);
            }
        }.start();

    }

    /**
     * Scan order decides the target: in [home, Dev-KEY1, Dev-KEY2] the loop stops at Dev-KEY1.
     * Returns true without connecting when the live SSID is already a device network.
     */
    private boolean autoConnectWifi(List<IWifi> scanWifis,Context context) {
        IWifi connectWifi = null;
        boolean isScanWifi = false;
        for (IWifi wifi : scanWifis) {
            if (wifi.name().contains(Constant.CONNECT_WIFI_KEY1) || wifi.name().contains(Constant.CONNECT_WIFI_KEY2)) {
                connectWifi = wifi;
                isScanWifi = true;
                break;
            }
        }
        LogWD.writeMsg(this,8,"isScanWifi： "+isScanWifi);
        if(isScanWifi){
            // Non-null whenever isScanWifi is true, because both are set together in the loop.
            if (connectWifi != null) {
                String ssid = UtilTools.acceptCurrentWifiId(context);
                if(!TextUtils.isEmpty(ssid) && (ssid.contains(Constant.CONNECT_WIFI_KEY1) || ssid.contains(Constant.CONNECT_WIFI_KEY2))){
                    return true;
                }

                boolean connected = false;
                // A saved profile is tried first even for encrypted networks. After that an open
                // network connects without a password, and any other network uses the fixed
                // CONNECT_WIFI_PASSWORD.
                if(connectWifi.isSaved()){
                    LogWD.writeMsg(this,8,"isSaved： ");
                    connected = iWifiManager.connectSavedWifi(connectWifi);

                }else if(!connectWifi.isEncrypt()){
                    LogWD.writeMsg(this,8,"!isEncrypt： ");
                    connected = iWifiManager.connectOpenWifi(connectWifi);
                }else{
                    LogWD.writeMsg(this,8,"isEncrypt： ");
                    connected = iWifiManager.connectEncryptWifi(connectWifi, Constant.CONNECT_WIFI_PASSWORD);
                }
                return connected;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public boolean isConnect(){
        return isConnect;
    }

    public void setConnect(boolean value){
        isConnect = value;
    }

    /**
     * Does nothing if no request has ever reached manager creation.
     */
    public void release(){
        if(iWifiManager != null){
            ((WifiManager) iWifiManager).releass();
        }
    }


    /**
     * Returns false in every case, and its result is read only in the Wi-Fi check in
     * startAutoConnect.
     */
    public boolean isCanConnect(){
        return false;
    }

    /**
     * Returns true without consulting isConnect or any other state.
     */
    public boolean isNotConnect(){
        return true;
    }
}
