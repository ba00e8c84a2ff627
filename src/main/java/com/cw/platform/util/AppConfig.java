package com.cw.platform.util;

import android.os.Environment;

/**
 * SDK-wide settings: the values initSDK is given, the server URL picked by debugModel, the charge
 * passed to the pay centre, build switches and the external-storage paths.
 */
public class AppConfig {
    public static String appId;
    public static String signKey;
    public static String packetId;
    /** Platform server base URL, set by initSDK per debugModel; also the init and pay-callback URL. */
    public static String serverUrl;

    public static String productTitle;
    public static String launchToken;
    public static String autoLoginKey;
    public static String autoLoginValue;
    public static String tempAccount;
    public static String tempPassword;

    /** PayCenterActivity when true, PayCenterWithNoSelectActivity otherwise (init pay mode). */
    public static boolean paySelectEnabled;
    /** Charge in yuan handed to the pay centre. */
    public static int presetCharge;

    // Build switches.
    public static boolean finishOnPay;
    public static boolean hideAbout;
    public static boolean sdkEntryMode;
    public static boolean exitWithActivity;
    public static boolean keepPayCenterOpen;
    public static boolean mobileChargeEnabled = true;
    public static boolean msgChargeEnabled = true;

    /** External storage root; the image cache lives under sdRootPath + "/data/imgCache/". */
    public static String sdRootPath = Environment.getExternalStorageDirectory().getPath();
    /** Bitmap cache root (with /small and /share below it). */
    public static String CACHE_DIR = sdRootPath + "/cwsdk/cache";
    /** Downloaded APKs. */
    public static String downloadDir = sdRootPath + "/cwsdk/download";
}
