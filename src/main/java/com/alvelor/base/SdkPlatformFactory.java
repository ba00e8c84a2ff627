package com.alvelor.base;

import com.alvelor.game.ChangwanSdkPlatform;

import java.util.Locale;

/**
 * Gives the SDK platform named by the manifest's EY_OPERATOR_TYPE.
 */
public class SdkPlatformFactory {
	private static final SdkPlatformFactory sSingleton = new SdkPlatformFactory();

	public static SdkPlatformFactory getSingleton() {
		return sSingleton;
	}

	/** One case per platform; an unknown or missing name gives the plain ISdkPlatform, never null. */
	public ISdkPlatform createSdkPlatform(String strTypeName) {
		switch (strTypeName == null ? "" : strTypeName.toLowerCase(Locale.US)) {
		case "changwan":
			return new ChangwanSdkPlatform();
		default:
			return new ISdkPlatform();
		}
	}
}
