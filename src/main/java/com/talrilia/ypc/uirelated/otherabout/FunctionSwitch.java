package com.talrilia.ypc.uirelated.otherabout;

/** App-wide switches and texts shared by the screens, the dialogs and the camera manager. */
public class FunctionSwitch {
    /** The camera in use lacks a licence, so one must be fetched and burned online. */
    public static boolean Lic_Need_Online_Burning;
    /** The licence dialog has been opened and not closed with its back button. */
    public static boolean Lic_Pop_Show;
    /** The unlicensed camera went offline; Home reopens the licence dialog on resume. */
    public static boolean isOffline;
    /** Wi-Fi name and model of the unlicensed camera. */
    public static String deveceWifiSsid = "";
    public static String deviceModleName = "";
    /** State of the licence dialog when Home was paused. */
    public static String dialogTag = "";
}
