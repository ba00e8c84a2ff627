// Stand-in for the native game in libgame.so: the calls Java makes into it are logged with
// android.util.Log, tag "RelayNative", with their arguments; DecryptFile and doExit do their small part.
package com.alvelor.impt;

import android.app.Activity;
import android.util.Log;

import com.alvelor.base.LocationUtils;
import com.alvelor.game.ActivityMain;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RelayNative {
	private static final String TAG = "RelayNative";

	private static void log(String strMethod, Object... args) {
		StringBuilder sb = new StringBuilder(strMethod).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? ", " : "").append(args[i]);
		}
		Log.i(TAG, sb.append(')').toString());
	}

	public static void setActivityMain(ActivityMain activity) {
		log("setActivityMain", activity.getClass().getName());
	}

	public static void SetDefaultAlphaPixelFormat(int nTotalMem, int nAvailMem) {
		log("SetDefaultAlphaPixelFormat", nTotalMem, nAvailMem);
	}

	public static void InitUninstallMonitor(String strPackageName, String strUrl, String strUserSerial) {
		log("InitUninstallMonitor", strPackageName, strUrl, strUserSerial);
	}

	/** Ends the game: its activity finishes. */
	public static void doExit() {
		log("doExit");
		Activity activity = ActivityMain.GetInstance();
		if (activity != null) {
			activity.finish();
		}
	}

	public static void LogMsg(String strMsg) {
		log("LogMsg", strMsg);
	}

	/**
	 * The file's text as is: this stand-in decodes nothing. A relative path is looked up as the game's
	 * resources are: in the extracted assets first, then in the APK's assets. "" when there is no such file.
	 */
	public static String DecryptFile(String strPath) {
		log("DecryptFile", strPath);
		File file = new File(strPath);
		String strText = LocationUtils.getStringFromFile(file.isAbsolute() ? strPath : new File(Cocos2dxHelper.getExternalAssetPath(), strPath).getPath());
		if (strText == null && !file.isAbsolute() && ActivityMain.GetInstance() != null) {
			strText = LocationUtils.getStringFromAssetFile(strPath, ActivityMain.GetInstance());
		}
		return strText == null ? "" : strText;
	}

	public static void OnLogin(int nResult, String strInfo) {
		log("OnLogin", nResult, strInfo);
	}

	public static void OnPay(String strResult) {
		log("OnPay", strResult);
	}

	public static void OnInputString(String strText) {
		log("OnInputString", strText);
	}

	public static void OnKeyboardShow(boolean bShow, int nHeight) {
		log("OnKeyboardShow", bShow, nHeight);
	}

	public static void CloseCallboard() {
		log("CloseCallboard");
	}

	public static void ClosWebPage() {
		log("ClosWebPage");
	}

	public static void StopIndicatorView() {
		log("StopIndicatorView");
	}

	public static void OnMemoryLow() {
		log("OnMemoryLow");
	}

	public static void OnProcUpdateMemroyInfo(int nAvailMemory, int nUsedMemory, float fCpuUsage) {
		log("OnProcUpdateMemroyInfo", nAvailMemory, nUsedMemory, fCpuUsage);
	}

	public static void OnNetworkStatusChanged(int nCurType, int nLastType) {
		log("OnNetworkStatusChanged", nCurType, nLastType);
	}

	public static void OnAvaliableStorageSize(int nSizeMB) {
		log("OnAvaliableStorageSize", nSizeMB);
	}
}
