package com.cw.platform;

import static org.junit.Assert.*;

import android.content.Context;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseActivation;
import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.account.ResponseBindCodeV2.BindActionV2;
import com.cw.platform.account.ResponseConfig;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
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

import stubserver.PlatformHandler;
import stubserver.StubServer;

/** ApiClient against the platform server's stand-in: sign check, init info, login, verification codes. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static final String LOGIN_URL = "http://login.sdk.platform.example/login";
	private Context ctx;
	private String sign;

	/** Waits (bounded) for the one callback that ApiClient makes on its worker thread. */
	static class Result implements ResultCallback {
		final CountDownLatch done = new CountDownLatch(1);
		BaseResponse response;
		int code;
		String message;

		public void onSuccess(BaseResponse result) {
			response = result;
			done.countDown();
		}

		public void onError(int code, String message) {
			this.code = code;
			this.message = message;
			done.countDown();
		}

		Result await() throws InterruptedException {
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
		sign = md5(AppConfig.appId + "|" + AppConfig.signKey);
	}

	@After
	public void tearDown() {
		PlatformHandler.setSignRefused(false);
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "loginInfo", null);
	}

	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	private Result init() throws Exception {
		Result r = new Result();
		ApiClient.requestInitInfo(ctx, sign, r);
		return r.await();
	}

	@Test
	public void signCheckAcceptsTheRightSignOnly() throws Exception {
		Result ok = new Result();
		ApiClient.verifySign(ctx, sign, ok);
		String key = ((ResponseActivation) ok.await().response).getKey();
		assertFalse(key.isEmpty());
		assertEquals(key, Prefs.getInstance(ctx).getString("activation", ""));

		Result wrong = new Result();
		ApiClient.verifySign(ctx, md5("1001|otherkey"), wrong);
		assertNull(wrong.await().response);
		assertEquals(ErrorCodes.ERROR_AUTH_FAIL, wrong.code);

		PlatformHandler.setSignRefused(true);
		Result refused = init();
		assertNull(refused.response);
		assertEquals(ErrorCodes.ERROR_AUTH_FAIL, refused.code);
	}

	@Test
	public void initFillsUrlTableAndCachesConfigThatIsRestored() throws Exception {
		ResponseConfig config = (ResponseConfig) init().response;
		assertEquals(LOGIN_URL, UrlManager.getUrl(100002));
		assertEquals("http://account.sdk.platform.example/account", UrlManager.getUrl(100014));
		assertEquals("http://pay.sdk.platform.example/pay", UrlManager.getUrl(100011));
		assertSame(config, AccountCache.getInitInfo(ctx));

		// A new process: the in-memory config and URL table are gone, Prefs still holds the config.
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(UrlManager.class, "urls")).clear();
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

	@Test
	public void loginWithRightAndWrongPassword() throws Exception {
		init();
		Result ok = new Result();
		ApiClient.login(ctx, "cwplayer", "123456", "0", 1, ok);
		ResponseLogin login = (ResponseLogin) ok.await().response;
		assertEquals("cwplayer", login.getUsername());
		assertTrue(login.getUserId() > 0);
		assertFalse(login.getSessionId().isEmpty());
		assertTrue(AccountCache.isLoggedIn(ctx));

		Result wrong = new Result();
		ApiClient.login(ctx, "cwplayer", "654321", "0", 1, wrong);
		assertNull(wrong.await().response);
		assertEquals(ErrorCodes.WRONG_PASSWORD, wrong.code);
		assertFalse(wrong.message.isEmpty());
	}

	@Test
	public void verificationCodeRoundTrip() throws Exception {
		init();
		String phone = "13800138000";
		Result sent = new Result();
		ApiClient.requestPhoneCode(ctx, 0L, "", "", phone, BindActionV2.forget, sent);
		String code = ((ResponseBindCodeV2) sent.await().response).getValidateCode();
		assertFalse(code.isEmpty());

		Result wrong = new Result();
		ApiClient.verifyResetCode(ctx, "", phone, "x" + code, wrong);
		assertNull(wrong.await().response);
		assertEquals(ErrorCodes.ERROR_SERVER, wrong.code);

		Result right = new Result();
		ApiClient.verifyResetCode(ctx, "", phone, code, right);
		assertNotNull(right.await().response);
	}
}
