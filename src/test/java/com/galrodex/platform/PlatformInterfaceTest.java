/*
 * Runs the Unity-facing PlatformInterface calls end to end under Robolectric, with a server stub
 * answering the SDK and UnityPlayer.messages recording what reaches the game. Every test calls
 * initGame. initLoadsConfigAndInitsSdk first checks how the entry points behave before it. The
 * flows covered are configuration loading, login and its cancel, the pay screen and its Alipay and
 * WeChat results, logout through the account center, exit and teardown, and the role data setters.
 * UnityPlayer.messages is cleared between phases, so each unity() check sees only the latest step.
 */
package com.galrodex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galrodex.DodTestBase;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodPayActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMainLoginFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.zallarel.yqxx.dodsdk.WXPayEntryActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.DodServerStub;

public class PlatformInterfaceTest extends DodTestBase {
	/**
	 * What Unity receives for every unpaid outcome here: the default PayTask's 6001 answer,
	 * closing the pay screen, paying while logged out, a refused order and each WeChat error code.
	 */
	private static final String CANCEL = "onPayCancel {\"type\":-1}";

	/** Alipay answering paid; the result names the order it was given. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
			// The order field holds the text before the first &. For order info
			// out_trade_no=<order id>&app_order_id=ext1 it is out_trade_no=<order id>, which
			// payResultsReachUnity matches to the server's order id.
			return Map.of("resultStatus", "9000", "result", "{\"order\":\"" + orderInfo.split("&")[0] + "\"}", "memo", "");
		}
	}

	/**
	 * Before initGame: 0 from doSdkLogin and ExitGame, empty names, and an IllegalStateException
	 * from the account center. Afterwards the same calls answer from the loaded configuration.
	 */
	@Test
	public void initLoadsConfigAndInitsSdk() throws Exception {
		assertEquals(0, PlatformInterface.doSdkLogin());
		assertEquals(0, PlatformInterface.ExitGame());
		assertEquals("", PlatformInterface.getChannelName());
		assertEquals("", PlatformInterface.getAppName());
		assertThrows(IllegalStateException.class, () -> DodSDKApi.showAccountCenter(game));
		initGame();
		assertEquals("10001", PlatformInterface.GetDodSdkCfg("DodAppId"));
		// An unknown key gives an empty string, not null.
		assertEquals("", PlatformInterface.GetDodSdkCfg("NoSuchKey"));
		assertEquals("dodsdk", PlatformInterface.getChannelName());
		assertEquals(string("app_name"), PlatformInterface.getAppName());
		// initGame also fills the SDK's global app id and WeChat id, and showAccountCenter no
		// longer throws.
		assertEquals("10001", DodCoreConfig.AppID);
		assertEquals("wx0000000000000000", Constants.WX_APP_ID);
		DodSDKApi.showAccountCenter(game);
	}

	@Test
	public void loginSendsUnityTheTokenOrCancel() {
		initGame();
		assertEquals(1, PlatformInterface.doSdkLogin());
		Activity login = openStarted(DodLoginActivity.class);
		assertTrue(screen(login) instanceof DodMainLoginFragment);
		click(login, "close_btn");
		assertTrue(login.isFinishing());
		assertEquals("LoginCancel {\"code\":-1,\"msg\":\"取消登录\"}", unity());
		// Cleared so the final unity() check holds only the registration's message.
		UnityPlayer.messages.clear();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		PlatformInterface.doSdkLogin();
		login = openStarted(DodLoginActivity.class);
		click(login, "main_login_account_btn");
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		click(login, "CheckBoxxieyi");
		click(login, "login_create_account");
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "secret1");
		type(login, "edt_login_pwd_again", "secret1");
		// Registering on DodServerStub also logs the account in, so Unity gets the token just
		// issued and the activity finishes.
		click(login, "register_button");
		assertTrue(login.isFinishing());
		assertEquals("LoginSuccess {\"token\":\"" + server.account("player01").token + "\"}", unity());
	}

	@Test
	public void payShowsItemAndAnswersUnity() {
		initGame();
		loggedIn("payer1");
		Activity pay = pay();
		assertEquals("Gems", this.<TextView>find(pay, "dod_payment_productName").getText().toString());
		// The unit price 6.0 given to doSdkPay is shown, not 12 for the two items pay() buys.
		assertEquals("6.0", this.<TextView>find(pay, "dod_payment_price").getText().toString());
		// Without WeChat installed the app only toasts: no order is made, Unity gets nothing and
		// the screen stays.
		press(pay, "dod_payment_bt_wx");
		assertEquals(string("dodsdk_pay_weixin_notinstall"), lastToast());
		assertEquals("", unity());
		press(pay, "dod_payment_bt_zfb");
		List<Map<String, String>> orders = server.orders();
		assertEquals(1, orders.size());
		assertEquals(server.account("payer1").uin, orders.get(0).get("uin"));
		// app_order_id carries doSdkPay's ext argument; platform is set by DodServerStub from the
		// Alipay order path.
		assertEquals(Arrays.asList("alipay", "gem1", "ext1", "10001"), Arrays.asList(orders.get(0).get("platform"),
				orders.get(0).get("productid"), orders.get(0).get("app_order_id"), orders.get(0).get("appid")));
		assertTrue(pay.isFinishing());
		// The default PayTask answers 6001, which reaches Unity as the cancel message.
		assertEquals(CANCEL, unity());
		UnityPlayer.messages.clear();
		pay = pay();
		// Closing the second pay screen cancels without a new order, so the count stays at one.
		press(pay, "close_lr");
		assertTrue(pay.isFinishing());
		assertEquals(CANCEL, unity());
		assertEquals(1, server.orders().size());
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void payResultsReachUnity() {
		initGame();
		PlatformInterface.doSdkPay("gem1", "Gems", "", 1, 6f, "ext1");
		settle();
		// Paying while logged out opens no pay screen but still answers Unity with the cancel
		// message.
		assertNull("not logged in: no pay screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(CANCEL, unity());
		loggedIn("payer2");
		press(pay(), "dod_payment_bt_zfb");
		// The success message carries the result PaidPayTask built, so it names the out_trade_no
		// that DodServerStub put first in its order info.
		assertEquals("onPaySuccess {\"order\":\"out_trade_no=" + server.orders().get(0).get("order_id") + "\"}", unity());
		UnityPlayer.messages.clear();
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// ERR_OK gives onPaySuccess with an empty message; user cancel, auth denied and the
		// general error each give the cancel message, as the joined expectation shows.
		for (int code : new int[] {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
				BaseResp.ErrCode.ERR_COMM}) {
			PayResp resp = new PayResp();
			resp.errCode = code;
			wx.onResp(resp);
			settle();
		}
		assertEquals("onPaySuccess \n" + CANCEL + "\n" + CANCEL + "\n" + CANCEL, unity());
		assertTrue(wx.isFinishing());
		UnityPlayer.messages.clear();
		// The fresh server has none of the first one's accounts, so the logged-in uin is unknown
		// there; the order is refused and the pay screen closes with a cancel.
		DodServerStub other = DodServerStub.start();
		try {
			DodCoreConfig.URL = other.url();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
			Activity pay = pay();
			press(pay, "dod_payment_bt_zfb");
			assertTrue(other.orders().isEmpty());
			assertTrue(pay.isFinishing());
			assertEquals(CANCEL, unity());
		} finally {
			other.stop();
		}
	}

	@Test
	public void gameLogoutQuitsThroughAccountCenter() {
		initGame();
		loggedIn("quitter");
		PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetRoleID, "r1");
		PlatformInterface.GameToPlatformLogout();
		settle();
		Activity center = openStarted(DodAccountActivity.class);
		assertTrue(screen(center) instanceof DodAccountCenterFragment);
		// Quitting from the account center is what sends PlatformToGameLogout; it also clears the
		// role id set above and logs the user out.
		click(center, "quit_button");
		assertTrue(center.isFinishing());
		assertEquals("PlatformToGameLogout {\"test\":\"test\"}", unity());
		assertEquals("", PlatformInterface.getRoleID());
		assertFalse(DodUserManager.getInstance().isLogined());
		// getString with a null default returns "", so the token key is kept with an empty value
		// rather than removed.
		assertEquals("", DodCache.getInstance().getDodSharedPreferences().getString("token", null));
	}

	@Test
	public void exitTellsUnityThenFreesSdk() {
		initGame();
		assertEquals(1, PlatformInterface.ExitGame());
		settle();
		assertEquals("OnPlatformExit {\"showGameExit\":1}", unity());
		PlatformInterface.doSdkLogin();
		Activity login = openStarted(DodLoginActivity.class);
		// PDTExitGame tears the SDK down: the API handler is dropped, the open login activity
		// finishes, and SDK calls throw as they do before init.
		PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTExitGame, "");
		settle();
		assertNull(DodSdkEngine.getDodApiHandler());
		assertTrue(login.isFinishing());
		assertThrows(IllegalStateException.class, () -> DodSDKApi.login(game, "test"));
	}

	@Test
	public void roleDataIsStoredAndClearedOnInit() {
		initGame();
		int[] types = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 14, 15, 19};
		// Types 1 to 10, 14, 15 and 19 each store their value, and roleData reads them back in
		// that order.
		for (int t : types) PlatformInterface.DealMessage(t, "v" + t);
		// Sent after the role values, it leaves all thirteen unchanged.
		PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTSetPayUrl, "http://pay");
		List<String> expected = Arrays.asList("v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", "v9", "v10", "v14", "v15", "v19");
		assertEquals(expected, roleData());
		// A second initGame resets every role field to an empty string, not null.
		initGame();
		for (String v : roleData()) assertEquals("", v);
	}

	private List<String> roleData() {
		return Arrays.asList(PlatformInterface.getAreaID(), PlatformInterface.getAreaName(), PlatformInterface.getRoleID(),
				PlatformInterface.getRoleName(), PlatformInterface.getLevel(), PlatformInterface.getRoleJob(),
				PlatformInterface.getGameGoldBalance(), PlatformInterface.getRMBVal(), PlatformInterface.getGameUnionName(),
				PlatformInterface.getFightVal(), PlatformInterface.getVipLv(), PlatformInterface.getRoleCreateTime(),
				PlatformInterface.getGender());
	}

	/** The game buys two "Gems" at 6.0; the pay screen the SDK starts, opened. */
	private Activity pay() {
		// The clock advances 3 seconds before each doSdkPay, so two pay() calls in one test never
		// share a clock time.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		PlatformInterface.doSdkPay("gem1", "Gems", "http://cb", 2, 6f, "ext1");
		settle();
		return openStarted(DodPayActivity.class);
	}

	/**
	 * Finds a view by its resource name through ResourceUtils.getId.
	 */
	private <T extends android.view.View> T find(Activity a, String id) {
		return a.findViewById(ResourceUtils.getId(a, id));
	}

	/**
	 * Clicks the view directly, then calls settle() before returning, as the pay assertions
	 * expect.
	 */
	private void press(Activity a, String id) {
		find(a, id).performClick();
		settle();
	}
}
