// Stand-in for the Cocos2d-x engine's Java side (customised): the activity hosting the game view,
// here a plain view with the splash tip (mTipText) and the engine's edit text, without GL or native code.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
	protected TextView mTipText;
	private FrameLayout mFrameLayout;
	private FrameLayout mSplashLayout;
	private Cocos2dxEditText mEditText;
	private Cocos2dxRenderer mRenderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRenderer = new Cocos2dxRenderer();
		mFrameLayout = new FrameLayout(this);
		mEditText = new Cocos2dxEditText(this);
		mEditText.setVisibility(View.INVISIBLE);
		mFrameLayout.addView(mEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View gameView = new View(this);
		gameView.setBackgroundColor(Color.BLACK);
		gameView.setContentDescription("game view");
		mFrameLayout.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSplashLayout = new FrameLayout(this);
		mTipText = new TextView(this);
		mSplashLayout.addView(mTipText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mFrameLayout.addView(mSplashLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return mEditText;
	}

	/** Removes the splash once the game may draw; callable from any thread. */
	public void ClearBackground() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFrameLayout.removeView(mSplashLayout);
			}
		});
	}
}
