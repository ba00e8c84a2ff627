package com.alvelor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current network, as the game reports it to native code.
 */
public class NetworkStatus {
	public enum EYNetType {
		EY_NONE(0), EY_WIFI(1), EY_MOBILE(2);

		private final int mValue;

		EYNetType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}
	}

	private final Context mContext;

	public NetworkStatus(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public EYNetType getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return EYNetType.EY_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? EYNetType.EY_WIFI : EYNetType.EY_MOBILE;
	}
}
