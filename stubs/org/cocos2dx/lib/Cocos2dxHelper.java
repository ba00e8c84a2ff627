// Stand-in for the Cocos2d-x engine's Java side (customised): the package name and the resource paths,
// i.e. where the game's assets are extracted (external storage when there is some, else internal).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class Cocos2dxHelper {
	private static String sPackageName = "";
	private static boolean sUseExternalStorage = false;
	private static String sExternalAssetPath = "";
	private static String sExternalOperatorPath = "";

	public static void initResPath(Activity activity) {
		sPackageName = activity.getPackageName();
		sUseExternalStorage = !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
		File root = sUseExternalStorage ? new File(Environment.getExternalStorageDirectory(), "Android/data/" + sPackageName + "/files") : activity.getFilesDir();
		sExternalAssetPath = new File(root, "assets").getPath();
	}

	public static String getCocos2dxPackageName() {
		return sPackageName;
	}

	public static boolean isUseExternalStorage() {
		return sUseExternalStorage;
	}

	public static String getExternalAssetPath() {
		return sExternalAssetPath;
	}

	/** The operator's folder among the resource paths, e.g. "operator/". */
	public static void setExternalOperatorPath(String strPath) {
		sExternalOperatorPath = strPath;
	}
}
