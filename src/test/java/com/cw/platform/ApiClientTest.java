/*
 * Runs ApiClient's init request against the stub platform server and checks that the answer fills
 * UrlManager's URL table and is cached by AccountCache. Each test sets AppConfig's static fields
 * and the request signature. tearDown clears the cached init info so one test cannot see another's
 * config. The restore check wipes the in-memory config and URL table by reflection, then expects
 * getInitInfo to rebuild both from stored preferences.
 */
package com.cw.platform;

import static org.junit.Assert.*;

import android.content.Context;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseConfig;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.UrlManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** ApiClient against the platform server's stand-in: init info fills the URL table and is kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static final String LOGIN_URL = "http://login.sdk.platform.example/login";
	private Context ctx;
	private String sign;

	/** Waits (bounded) for the one callback that ApiClient makes on its worker thread. */
	static class Result implements ResultCallback {
		/**
		 * Counted down once by either callback, so await returns on success and on error alike; on
		 * error, response stays null.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		BaseResponse response;

		public void onSuccess(BaseResponse result) {
			response = result;
			done.countDown();
		}

		public void onError(int code, String message) {
			done.countDown();
		}

		Result await() throws InterruptedException {
			// Fails the test if no callback arrives within 10 s.
			assertTrue("no callback within 10 s", done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ctx = RuntimeEnvironment.getApplication();
		AppConfig.appId = "1001";
		AppConfig.signKey = "cwsignkey1001";
		AppConfig.packetId = "1";
		AppConfig.serverUrl = "http://sdk.platform.example/weplay";
		// The signature is the MD5 of appId and signKey joined by "|", here of
		// "1001|cwsignkey1001".
		sign = md5(AppConfig.appId + "|" + AppConfig.signKey);
	}

	@After
	public void tearDown() {
		// initInfo is a static cache, so leaving it set would let the next test skip the request.
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
	}

	private static String md5(String s) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads it to 32 lowercase hex digits so
		// leading zeros are kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	private Result init() throws Exception {
		Result r = new Result();
		ApiClient.requestInitInfo(ctx, sign, r);
		return r.await();
	}

	@Test
	public void initFillsUrlTableAndCachesConfigThatIsRestored() throws Exception {
		ResponseConfig config = (ResponseConfig) init().response;
		assertEquals(LOGIN_URL, UrlManager.getUrl(100002));
		assertEquals("http://account.sdk.platform.example/account", UrlManager.getUrl(100014));
		assertEquals("http://pay.sdk.platform.example/pay", UrlManager.getUrl(100011));
		// The answer itself becomes the cached config, the very same instance.
		assertSame(config, AccountCache.getInitInfo(ctx));

		// A new process: the in-memory config and URL table are gone, Prefs still holds the config.
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(UrlManager.class, "urls")).clear();
		// Restoring yields a different object with equal fields, and it also refills the URL
		// table, as the last assert checks.
		ResponseConfig restored = AccountCache.getInitInfo(ctx);
		assertNotSame(config, restored);
		assertEquals(config.getLoginUrl(), restored.getLoginUrl());
		assertEquals(config.getUpdateFlag(), restored.getUpdateFlag());
		assertEquals(config.getLeastCustomBill(), restored.getLeastCustomBill(), 0f);
		assertEquals(config.getCustomAmtFlag(), restored.getCustomAmtFlag());
		assertEquals(config.getPayTypes().size(), restored.getPayTypes().size());
		assertEquals(config.getPayTypes().get(0).getTypeName(), restored.getPayTypes().get(0).getTypeName());
		assertEquals(LOGIN_URL, UrlManager.getUrl(100002));
	}
}
