package com.cw.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cw.platform.session.CountdownTask;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.LayoutRes;
import com.cw.platform.util.ResourceIds.StringRes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The platform SDK's util and session rules that its screens and handlers rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void prefsReadBackThroughNewInstance() {
		Prefs.getInstance(app).putString("username", "cwplayer");
		Prefs.getInstance(app).putBoolean("isSave", false);
		ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
		Prefs prefs = Prefs.getInstance(app);
		assertEquals("cwplayer", prefs.getString("username", ""));
		assertFalse(prefs.getBoolean("isSave", true));
		assertTrue(prefs.getBoolean("tip_bind_phone", true));
		assertFalse(prefs.getBoolean("tip_bind_phone"));
	}

	@Test
	public void resourceIdsFilledByName() throws Exception {
		ResourceIds.init(app);
		for (Class<?> holder : ResourceIds.class.getClasses()) {
			for (Field f : holder.getFields()) assertNotEquals(holder.getSimpleName() + "." + f.getName(), 0, f.getInt(null));
		}
		Resources res = app.getResources();
		assertEquals("string/cw_code_hint", res.getResourceTypeName(StringRes.codeHint) + "/" + res.getResourceEntryName(StringRes.codeHint));
		assertEquals("layout/cw_pay_my_card", res.getResourceTypeName(LayoutRes.pay_my_card) + "/" + res.getResourceEntryName(LayoutRes.pay_my_card));
		assertEquals("drawable/cw_close_btn_bg", res.getResourceTypeName(DrawableIds.CLOSE_BTN_BG) + "/" + res.getResourceEntryName(DrawableIds.CLOSE_BTN_BG));
	}

	@Test
	public void errorCodesGiveTheirMessages() {
		ResourceIds.init(app);
		Resources res = app.getResources();
		assertEquals("cw_error_wrong_password", res.getResourceEntryName(ErrorCodes.getMessageId(ErrorCodes.WRONG_PASSWORD)));
		assertEquals("cw_error_unknown", res.getResourceEntryName(ErrorCodes.getMessageId(123456)));
		assertTrue(ErrorCodes.getMessage(ErrorCodes.WRONG_PASSWORD).startsWith(app.getString(ErrorCodes.getMessageId(ErrorCodes.WRONG_PASSWORD))));
		assertTrue(ErrorCodes.getMessage(123456).startsWith(app.getString(ErrorCodes.getMessageId(123456))));
	}

	@Test
	public void jsonUtilDefaults() throws Exception {
		JSONObject obj = new JSONObject("{\"name\":null,\"port\":\"9000\"}");
		assertEquals("", JsonUtil.getString(obj, "missing"));
		assertEquals("", JsonUtil.getString(obj, "name"));
		assertEquals(0, JsonUtil.getInt(obj, "missing"));
		assertEquals(0L, JsonUtil.getLong(obj, "missing"));
		assertEquals(9000, JsonUtil.getInt(obj, "port"));
	}

	/** A page recreated mid-countdown gets the rest of the ticks on its new handler. */
	@Test
	public void countdownTicksToZeroOnItsHandler() throws Exception {
		final int what = 0x80;
		final List<Integer> first = new ArrayList<Integer>(), second = new ArrayList<Integer>();
		CountdownTask task = new CountdownTask(recorder(what, first), 2, what);
		new Thread(task).start();
		for (int i = 0; i < 200 && first.isEmpty(); i++) idle();
		task.setHandler(recorder(what, second));
		for (int i = 0; i < 200 && !second.contains(0); i++) idle();
		assertEquals(Arrays.asList(2), first);
		assertEquals(Arrays.asList(1, 0), second);
	}

	private static Handler recorder(final int what, final List<Integer> ticks) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(what, msg.what);
				ticks.add(msg.arg1);
			}
		};
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
