/*
 * Robolectric tests that drive the public DodSDKApi entry points the way a plain Java game would.
 * The test class registers itself as the init, login and pay callback, so every callback appends
 * one line to got, and each test compares that list exactly. Most tests begin with init(), which
 * points the SDK at the base class's stub server. login() registers a fresh account through the
 * real screens. later() moves the clock past the SDK's two-second guard on repeated calls.
 * answering() swaps in a one-body HTTP server for tests that need malformed replies.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galrodex.DodTestBase;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodPayActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** A Java game that uses DodSDKApi directly, with its own callbacks (this class). */
public class DodSDKApiTest extends DodTestBase implements DodInitCallback, DodLoginCallback, DodPayCallback {
	/**
	 * Callback records in arrival order. Tests assert the whole list with List.of, so both the
	 * order and the exact text of each entry matter.
	 */
	private final List<String> got = new ArrayList<>();

	public void onInitSuccess() { got.add("init"); }
	public void onInitFailure(String s) { got.add("initFailure " + s); }
	/**
	 * extra is whatever the game passed to login. A null extra would be recorded as the text
	 * "null".
	 */
	public void onLoginSuccess(DodSDKUser u, Object extra) { got.add("login " + u.getUin() + " " + extra); }
	public void onLoginCancell(Object extra) { got.add("loginCancel " + extra); }
	public void onLoginFail(Object extra) { got.add("loginFail " + extra); }
	public void onLogout(Object extra) { got.add("logout"); }
	/**
	 * The pay callbacks append their argument after a space. Tests expect "payCancel ", which
	 * shows the SDK cancels with an empty string.
	 */
	public void onPaySuccess(String s) { got.add("paid " + s); }
	public void onPayCancel(String s) { got.add("payCancel " + s); }

	private void init() {
		DodSDKApi.init(game, "1001", false, this, this, this);
		// The URL is assigned only after init returns, so any address init stored there is
		// replaced by the stub server's.
		DodCoreConfig.URL = server.url();
		// Runs queued work so that onInitSuccess has already landed in got when the caller
		// asserts.
		settle();
	}

	/** DodSDKApi.login, then a new account registered on the login screens; the screen is returned. */
	private Activity login(String name) throws Exception {
		// The agreement box must be ticked before "create account" is tapped; without it the SDK
		// only shows a toast, as accountLoginRefusals checks. The password is typed twice because
		// registration compares the two fields.
		DodSDKApi.login(game, "extra");
		Activity login = openStarted(DodLoginActivity.class);
		click(login, "main_login_account_btn");
		click(login, "CheckBoxxieyi");
		click(login, "login_create_account");
		type(login, "edt_login_acc", name);
		type(login, "edt_login_pwd", "secret1");
		type(login, "edt_login_pwd_again", "secret1");
		click(login, "register_button");
		return login;
	}

	/**
	 * The fields a pay order needs. Product name "Gems" and price "6" are read back from the pay
	 * screen in the second test.
	 */
	private static JSONObject order() throws Exception {
		return new JSONObject().put("app_order_id", "G-1").put("price", "6").put("product_name", "Gems")
				.put("product_number", "1").put("product_id", "gem6").put("extra_info", "x");
	}

	/**
	 * Three seconds is more than the two-second window in which repeated API calls are ignored, so
	 * the next call is served.
	 */
	private static void later() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
	}

	private static Intent started() {
		// Returns null when nothing was started, which tests use to prove a call opened no screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void refused(Class<? extends Throwable> type, String text, ThrowingRunnable call) {
		// Checks only that the message contains the text, and the check is case-sensitive: "appId"
		// and "AppId" are different refusals.
		assertTrue(assertThrows(type, call).getMessage().contains(text));
	}

	@Test
	public void initAndItsRefusals() throws Exception {
		// Each missing argument is refused with a message naming it. No case passes a null pay
		// callback.
		refused(RuntimeException.class, "activity", () -> DodSDKApi.init(null, "1001", false, this, this, this));
		refused(RuntimeException.class, "initcallback", () -> DodSDKApi.init(game, "1001", false, null, this, this));
		refused(RuntimeException.class, "dodLoginCallback", () -> DodSDKApi.init(game, "1001", false, this, null, this));
		refused(RuntimeException.class, "appId", () -> DodSDKApi.init(game, "", false, this, this, this));
		// Edits the manifest metadata Robolectric serves, so init sees the app without its WxAppID
		// entry.
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
		meta.remove("WxAppID");
		refused(RuntimeException.class, "AppId", () -> DodSDKApi.init(game, "1001", false, this, this, this));
		// Before a successful init, every other entry point throws IllegalStateException
		// mentioning init.
		for (ThrowingRunnable call : new ThrowingRunnable[] {() -> DodSDKApi.login(game, null),
				() -> DodSDKApi.showAccountCenter(game), () -> DodSDKApi.pay(game, order()), DodSDKApi::logout}) {
			refused(IllegalStateException.class, "init", call);
		}
		// None of the refused inits reached onInitFailure.
		assertTrue(got.isEmpty());
		meta.putString("WxAppID", "wx0000000000000000");
		init();
		assertEquals(List.of("init"), got);
		assertNotNull(DodSdkEngine.getDodApiHandler());
	}

	@Test
	public void javaGameLogsInPaysReportsLogsOutAndFrees() throws Exception {
		init();
		// Before login, the account center is not opened at all.
		DodSDKApi.showAccountCenter(game);
		assertNull(started());
		// Registration logs the player in, reports the server's uin with the login extra, and
		// finishes the login screen.
		assertTrue(login("javagame1").isFinishing());
		String uin = server.account("javagame1").uin;
		assertEquals(List.of("init", "login " + uin + " extra"), got);
		later();
		DodSDKApi.showAccountCenter(game);
		// Closing the account center with close_lr produces no callback.
		click(openStarted(DodAccountActivity.class), "close_lr");
		later();
		DodSDKApi.pay(game, order());
		Activity pay = openStarted(DodPayActivity.class);
		assertEquals("Gems", ((TextView) pay.findViewById(ResourceUtils.getId(pay, "dod_payment_productName"))).getText().toString());
		assertEquals("6", ((TextView) pay.findViewById(ResourceUtils.getId(pay, "dod_payment_price"))).getText().toString());
		// Closing the pay screen reports a cancel with an empty string, giving "payCancel " at
		// 141.
		pay.findViewById(ResourceUtils.getId(pay, "close_lr")).performClick();
		settle();
		DodSDKApi.dataReport();
		// The report is sent after a delay, so the clock is moved 11 s and the work settled before
		// the server's reports are checked.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		settle();
		assertTrue(server.reports().toString(), server.reports().contains(Map.of("dod", "1", "uin", uin)));
		// Logout opens the account center, and onLogout only fires once quit_button is tapped.
		DodSDKApi.logout();
		click(openStarted(DodAccountActivity.class), "quit_button");
		assertEquals(List.of("init", "login " + uin + " extra", "payCancel ", "logout"), got);
		later();
		DodSDKApi.login(game, null);
		Activity open = openStarted(DodLoginActivity.class);
		// freeAll finishes the open login screen and drops the API handler. After that, calls are
		// refused just as they were before init.
		assertTrue(DodSDKApi.freeAll());
		assertTrue(open.isFinishing());
		assertNull(DodSdkEngine.getDodApiHandler());
		assertThrows(IllegalStateException.class, () -> DodSDKApi.login(game, null));
	}

	@Test
	public void payRefusesWithoutLoginOrPayInfoAndAsksForRealName() throws Exception {
		init();
		// Paying before any login opens nothing and reports a cancel right away.
		DodSDKApi.pay(game, order());
		server.askRealName = true;
		Activity login = login("payer01");
		// With real-name asked, registration still reports login success (see 160) but leaves the
		// real-name screen showing.
		assertTrue(screen(login) instanceof DodAccountRealNameFragment);
		// A null order is refused with a cancel and no screen.
		DodSDKApi.pay(game, null);
		assertNull(started());
		assertEquals(List.of("init", "payCancel ", "login " + server.account("payer01").uin + " extra", "payCancel "), got);
		later();
		DodSDKApi.pay(game, order());
		// While real name is missing, a valid order opens the login activity on the real-name
		// screen instead of the pay screen.
		assertTrue(screen(openStarted(DodLoginActivity.class)) instanceof DodAccountRealNameFragment);
		assertNull(started());
	}

	@Test
	public void secondClickWithinTwoSecondsIsIgnored() throws Exception {
		init();
		login("clicker1");
		// All three calls fall within two seconds of the registration's login, so none starts a
		// screen. One guard is therefore shared across entry points.
		DodSDKApi.login(game, null);
		DodSDKApi.showAccountCenter(game);
		DodSDKApi.pay(game, order());
		assertNull(started());
		later();
		DodSDKApi.showAccountCenter(game);
		openStarted(DodAccountActivity.class);
		// Straight after the account center opened, pay is ignored in turn.
		DodSDKApi.pay(game, order());
		assertNull(started());
		later();
		DodSDKApi.pay(game, order());
		openStarted(DodPayActivity.class);
	}

	@Test
	public void verifyCodeCooldownStartsAtSixtyAndARefusalClearsIt() throws Exception {
		init();
		DodSDKApi.login(game, null);
		openStarted(DodLoginActivity.class);
		DodUserManager manager = DodUserManager.getInstance();
		manager.setLoginPhoneNum("13800000001");
		// The cooldown is set when the request is sent, not when the reply arrives. It reads 60,
		// or 59 if a second passes in between.
		manager.mobileSendSms();
		int left = manager.getRequestVerifyCodeTime();
		assertTrue("" + left, left >= 59 && left <= 60);
		settle();
		assertNotNull(server.lastSmsCode("13800000001"));
		assertEquals(string("dod_error_sms_sent"), lastToast());
		// The short number "12" is refused, and the refusal resets the cooldown to 0.
		manager.setLoginPhoneNum("12");
		manager.mobileSendSms();
		settle();
		assertEquals(0, manager.getRequestVerifyCodeTime());
	}

	/** A server that answers every request with this body; DodCoreConfig.URL points at it. */
	private static HttpServer answering(String answer) throws Exception {
		// Port 0 lets the system pick a free loopback port.
		HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fake.createContext("/", ex -> {
			byte[] body = answer.getBytes();
			// A length of -1 tells the server to send no body at all, which is how the empty
			// answer is produced.
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		// The caller must stop the returned server, as the tests do in finally.
		DodCoreConfig.URL = "http://127.0.0.1:" + fake.getAddress().getPort() + "/";
		return fake;
	}

	@Test
	public void quickLoginWithNoAnswerOpensTheLoginScreen() throws Exception {
		init();
		// A stored token makes login try quick login first.
		DodCache.getInstance().getDodSharedPreferences().edit().putString("token", "t").commit();
		HttpServer fake = answering("");
		try {
			DodSDKApi.login(game, null);
			// An empty answer to quick login falls back to the account login screen and reports
			// nothing to the game.
			assertTrue(screen(openStarted(DodLoginActivity.class)) instanceof DodAccountLoginFragment);
			assertEquals(List.of("init"), got);
		} finally {
			fake.stop(0);
		}
	}

	@Test
	public void loginAnswerWithoutUinIsAFailure() throws Exception {
		init();
		// This reply says ret 0 but has no uin.
		HttpServer fake = answering("{\"ret\":0,\"create_time\":1,\"login_time\":1,\"account_type\":2,\"token\":\"t\"}");
		try {
			DodSDKApi.login(game, null);
			Activity login = openStarted(DodLoginActivity.class);
			click(login, "main_login_account_btn");
			click(login, "CheckBoxxieyi");
			type(login, "edt_login_acc", "someone");
			type(login, "edt_login_pwd", "secret1");
			click(login, "login_button");
			// The missing uin is treated as a network error: the screen stays open and no callback
			// fires.
			assertEquals(string("dod_error_network"), lastToast());
			assertFalse(login.isFinishing());
			assertEquals(List.of("init"), got);
		} finally {
			fake.stop(0);
		}
	}
}
