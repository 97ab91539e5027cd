package com.talrilia.ypc.uirelated.otherabout.i4seasonUtil;

/** Shared values: screen and frame sizes, view states, camera Wi-Fi names, file suffixes, PDF preference keys. */
public class Constant {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /** Size of the last camera frame; before the first, the USB camera's default preview size. */
    public static int BITMAP_WIDTH = 640;
    public static int BITMAP_HEIGHT = 480;
    /** The camera picture is mirrored. */
    public static boolean BITMAP_IS_SCALE;
    /** The camera screen is locked. */
    public static boolean CAMERASHOW_IS_SCREEN;
    /** A camera's Wi-Fi name contains one of these; its password. */
    public static final String CONNECT_WIFI_KEY1 = "YPC";
    public static final String CONNECT_WIFI_KEY2 = "WiFi-Camera";
    public static final String CONNECT_WIFI_PASSWORD = "12345678";
    public static final String SAVE_PHOTO_SUFFIX = ".jpg";
    public static final String SAVE_PDF_SUFFIX = ".pdf";
    /** SpUtils keys of the PDF report's pictures and texts. */
    public static final String PDF_HEADER = "PDF_HEADER";
    public static final String PDF_FOOTER = "PDF_FOOTER";
    public static final String PDF_LOGO = "PDF_LOGO";
    public static final String PDF_TITLE = "PDF_TITLE";
    public static final String PDF_MOTORCYLE = "PDF_MOTORCYLE";
    public static final String PDF_REMARK = "PDF_REMARK";
    /** Wi-Fi name when Home last picked the camera's poster. */
    public static String mWIFISSID = "";
}
