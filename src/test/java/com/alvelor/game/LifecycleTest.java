/*
 * Checks that ActivityMain passes its lifecycle steps, activity results and back-key events on to
 * the static sdkPlatform. The test places a RecordingPlatform in that field before the activity is
 * built, drives the activity through setup, a result, a back key-down, pause, stop, state saving
 * and onBackPressed, and then compares the recorded calls in exact order. The field is cleared
 * after each test because static state would otherwise carry into later tests in the same JVM.
 */
package com.alvelor.game;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alvelor.base.ISdkPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	/** Records the calls the game makes on its SDK platform; it shows its own exit prompt. */
	static class RecordingPlatform extends ISdkPlatform {
		/**
		 * Entries are appended in call order, so the final assertion checks both which calls came
		 * and their sequence.
		 */
		final List<String> calls = new ArrayList<String>();
		@Override public void onStart() { calls.add("onStart"); }
		@Override public void onResume() { calls.add("onResume"); }
		@Override public void onPause() { calls.add("onPause"); }
		@Override public void onStop() { calls.add("onStop"); }
		@Override public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }
		@Override public boolean onBackPressed() { calls.add("onBackPressed"); return false; }
		/**
		 * doExit answers true, and with that the back key-down shows no game AlertDialog, as the
		 * assertion below checks.
		 */
		@Override public boolean doExit() { calls.add("doExit"); return true; }
	}

	@After
	public void forgetPlatform() {
		ReflectionHelpers.setStaticField(ActivityMain.class, "sdkPlatform", null);
	}

	@Test
	public void lifecycleReachesSdkPlatform() throws Exception {
		RecordingPlatform platform = new RecordingPlatform();
		// Set before the activity is built, so ActivityMain uses this platform rather than
		// creating its own.
		ReflectionHelpers.setStaticField(ActivityMain.class, "sdkPlatform", platform);
		// setup runs create, start and resume, which give the first two recorded entries.
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		StartGame.finishInit();
		ActivityMain activity = controller.get();
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		// This key-down produces the doExit entry.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the platform's own exit prompt
		controller.pause().stop().saveInstanceState(new Bundle());
		// Comes after stop and state saving, so onBackPressed is the last entry, and it leaves the
		// activity finishing.
		activity.onBackPressed();
		assertEquals(Arrays.asList("onStart", "onResume", "onActivityResult 7", "doExit", "onPause", "onStop",
				"onSaveInstanceState", "onBackPressed"), platform.calls);
		assertTrue(activity.isFinishing());
	}
}
