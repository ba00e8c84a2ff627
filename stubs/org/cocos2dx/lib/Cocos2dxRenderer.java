// Stand-in for the Cocos2d-x engine's Java side (customised): the renderer, whose native init waits
// until the game allows it. With no native engine, allowing init marks it done.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	private static Cocos2dxRenderer sRenderer = null;
	private boolean mInit = false;

	Cocos2dxRenderer() {
		sRenderer = this;
	}

	public static void setCanInit() {
		if (sRenderer != null) {
			sRenderer.mInit = true;
		}
	}

	public static boolean isInit() {
		return sRenderer != null && sRenderer.mInit;
	}
}
