package com.alvelor.game;

import android.content.Context;

/**
 * Looks up the game's resources by type and name, e.g. ("string", "app_name"); 0 when there is none.
 */
public class MResource {
	public static int getIdByName(Context context, String resType, String name) {
		return context.getResources().getIdentifier(name, resType, context.getPackageName());
	}
}
