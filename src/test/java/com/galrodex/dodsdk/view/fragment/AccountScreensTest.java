/*
 * Robolectric tests of the account screens that follow login: activation, agreement, help, real
 * name, phone binding, the account center, the new-account code screen and the no-bind tip. The
 * game side is driven through PlatformInterface, and login results are read back as the message
 * string sent to Unity. Server flags askActivation, askRealName and askBindMobile choose which
 * screen comes after registration. The helpers chain: login() inits and opens the account login
 * screen, toRegister() and register() build on it, and center() logs in first and then opens the
 * account center. add() puts a fragment straight into a container for screens no button here
 * reaches. The last test checks the input validators at the edges of their ranges.
 */
package com.galrodex.dodsdk.view.fragment;

import static com.galrodex.dodsdk.util.DodSdkUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrodex.DodTestBase;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.platform.PlatformInterface;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class AccountScreensTest extends DodTestBase {
	/**
	 * An 11-digit number starting with 1. The account center masks it as "138****5678".
	 */
	private static final String PHONE = "13812345678";

	private Activity login() {
		initGame();
		PlatformInterface.doSdkLogin();
		Activity a = openStarted(DodLoginActivity.class);
		click(a, "main_login_account_btn");
		return a;
	}

	private Activity toRegister() {
		Activity a = login();
		click(a, "CheckBoxxieyi");
		click(a, "login_create_account");
		return a;
	}

	private Activity register(String name) {
		Activity a = toRegister();
		type(a, "edt_login_acc", name);
		type(a, "edt_login_pwd", "secret1");
		type(a, "edt_login_pwd_again", "secret1");
		click(a, "register_button");
		return a;
	}

	private Activity center(String name) throws Exception {
		initGame();
		loggedIn(name);
		DodSDKApi.showAccountCenter(game);
		// The static getter tracks the open account center: null before it starts, this activity
		// afterwards.
		assertNull(DodAccountActivity.getDodAccountActivity());
		Activity c = openStarted(DodAccountActivity.class);
		assertSame(c, DodAccountActivity.getDodAccountActivity());
		return c;
	}

	private void realName(Activity a, String name, String id) {
		type(a, "edt_login_acc", name);
		type(a, "edt_login_pwd", id);
		click(a, "commit_button");
	}

	private String smsCode(Activity a, String codeField, String phone) {
		// Taps "get code", expects the sent toast, then types the code the stub server recorded
		// for that phone.
		click(a, "mobile_get_verify_code_btn");
		assertEquals(string("dod_error_sms_sent"), lastToast());
		String code = server.lastSmsCode(phone);
		type(a, codeField, code);
		return code;
	}

	private String text(Activity a, String id) {
		return this.<TextView>view(a, id).getText().toString();
	}

	private void add(Activity a, Fragment f, String root) {
		// Adds the fragment into the container named by its resource id. settle() runs the commit
		// before the caller reads views.
		a.getFragmentManager().beginTransaction().add(ResourceUtils.getId(a, root), f).commit();
		settle();
	}

	private String loginSuccess(String account) {
		return "LoginSuccess {\"token\":\"" + server.account(account).token + "\"}";
	}

	@Test
	public void activationCodeWhenServerAsks() {
		server.askActivation = true;
		Activity a = register("player18");
		assertTrue(screen(a) instanceof DodLoginActiveFragment);
		// A wrong code shows the server's message and keeps the screen open.
		type(a, "edt_login_code", "wrong");
		click(a, "commit_button");
		assertEquals("invalid activation code", lastToast());
		assertFalse(a.isFinishing());
		type(a, "edt_login_code", server.newActivationCode());
		click(a, "commit_button");
		// A valid code activates the account, sends LoginSuccess with its token and finishes the
		// screen.
		assertTrue(server.account("player18").activated);
		assertEquals(loginSuccess("player18"), unity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void agreementPageAgreeChecksTheBox() {
		Activity a = login();
		click(a, "CheckBoxxieyi");
		// The box starts unticked here and is then ticked by the agreement page's agree button.
		click(a, "CheckBoxxieyi");
		assertFalse(DodUserManager.getInstance().getagreeValue());
		click(a, "textXieyi");
		assertTrue(screen(a) instanceof DodXieyiFragment);
		assertEquals(DodCoreConfig.XieyiUrl, shadowOf(this.<WebView>view(a, "webcontent")).getLastLoadedUrl());
		click(a, "tongyi_button");
		assertTrue(screen(a) instanceof DodAccountLoginFragment);
		assertTrue(this.<CheckBox>view(a, "CheckBoxxieyi").isChecked());
	}

	@Test
	public void helpPageFromRegisterAndBack() {
		Activity a = toRegister();
		click(a, "help_btn");
		assertTrue(screen(a) instanceof DodLoginHelpFragment);
		assertEquals(DodCoreConfig.HelpUrl, shadowOf(this.<WebView>view(a, "help_web_view")).getLastLoadedUrl());
		// close_rl returns to the register screen the help page came from.
		click(a, "close_rl");
		assertTrue(screen(a) instanceof DodAccountRegisterFragment);
	}

	@Test
	public void realNameAfterLoginThenBeforePay() {
		server.askRealName = true;
		Activity a = register("player21");
		assertTrue(screen(a) instanceof DodAccountRealNameFragment);
		// A Latin name is refused. Then 17 digits (one short of 18) is refused as an ID.
		realName(a, "Zhang", "110101199001011234");
		assertEquals(string("dod_account_center_realname_nameerror"), lastToast());
		realName(a, "张三", "11010119900101123");
		assertEquals(string("dod_account_center_realname_iderror"), lastToast());
		// Closing the real-name screen asks for confirmation. tips_cancel then finishes login
		// without a real name.
		click(a, "close_closebtn");
		click(a, "tips_cancel");
		assertTrue(a.isFinishing());
		assertEquals(loginSuccess("player21"), unity());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		// Three seconds later a pay call opens the login activity again, showing the pay tip on
		// the real-name screen.
		PlatformInterface.doSdkPay("7", "gems", "", 1, 6f, "order7");
		settle();
		Activity p = openStarted(DodLoginActivity.class);
		assertEquals(string("dodsdk_pay_relname_tips"), text(p, "textdesc"));
		// A name with a middle dot and an ID ending in X pass the checks. Commit only reveals a
		// confirmation panel, and tv_confirm is what sends the data.
		realName(p, "欧阳·娜娜", "11010119900101123X");
		assertEquals(View.VISIBLE, view(p, "submit_info_new").getVisibility());
		click(p, "tv_confirm");
		assertEquals(string("dod_error_real_name_done"), lastToast());
		assertEquals("欧阳·娜娜", server.account("player21").realName);
		assertEquals("11010119900101123X", server.account("player21").idCard);
		assertTrue(p.isFinishing());
	}

	@Test
	public void bindPhoneAfterLogin() {
		server.askBindMobile = true;
		Activity a = register("player22");
		assertTrue(screen(a) instanceof DodMobileBindFragment);
		type(a, "edt_login_mobile", PHONE);
		String code = smsCode(a, "edt_login_code", PHONE);
		// Picks a six-digit code that differs from the real one, whatever the real code is.
		type(a, "edt_login_code", code.equals("000000") ? "111111" : "000000");
		click(a, "get_button");
		assertEquals("wrong verify code", lastToast());
		// The failed attempt leaves the account without a phone.
		assertNull(server.account("player22").mobile);
		type(a, "edt_login_code", code);
		click(a, "get_button");
		assertEquals(string("dod_error_mobile_bound"), lastToast());
		assertEquals(PHONE, server.account("player22").mobile);
		assertTrue(a.isFinishing());
	}

	@Test
	public void accountCenterBindsAndMasksPhoneAndName() throws Exception {
		Activity c = center("player23");
		assertEquals("Hi，player23", text(c, "hiname"));
		click(c, "bing_mobile_button");
		assertTrue(screen(c) instanceof DodMobileBindFragment);
		type(c, "edt_login_mobile", PHONE);
		smsCode(c, "edt_login_code", PHONE);
		click(c, "get_button");
		click(c, "id_renzheng_button");
		assertTrue(screen(c) instanceof DodAccountRealNameFragment);
		realName(c, "张三", "110101199001011234");
		click(c, "tv_confirm");
		assertTrue(screen(c) instanceof DodAccountCenterFragment);
		assertEquals(PHONE, server.account("player23").mobile);
		assertEquals("张三", server.account("player23").realName);
		// The phone keeps its first 3 and last 4 digits, and the name keeps only its first
		// character. Both buttons are then disabled and the center stays open.
		assertEquals(string("dod_bing_phone_ok", "138****5678"), text(c, "bing_mobile_tex"));
		assertEquals(string("dod_bing_id_ok", "张**"), text(c, "bang_name_tex"));
		assertFalse(view(c, "bing_mobile_button").isEnabled());
		assertFalse(view(c, "id_renzheng_button").isEnabled());
		assertFalse(c.isFinishing());
	}

	@Test
	public void newAccountCodeScreenAndNoBindTip() throws Exception {
		Activity a = login();
		DodUserManager.getInstance().setLoginPhoneNum(PHONE);
		add(a, DodMobileNewAccountFragment.newInstanec(), "rl_login_root");
		// The screen shows the phone number set on DodUserManager.
		assertEquals(PHONE, text(a, "mobile_desc_text"));
		smsCode(a, "edit_login_verify_code", PHONE);
		View getCode = view(a, "mobile_get_verify_code_btn");
		assertFalse(getCode.isEnabled());
		// After 10 s of idle time the button counts down from the cooldown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// the count starts from the cooldown the SDK reckons in real time: 60 or, a second later, 59
		assertTrue(text(a, "mobile_get_verify_code_btn").matches("49|50"));
		click(a, "login_button");
		// The phone number is the account name the server logged in.
		assertEquals(loginSuccess(PHONE), unity());

		Activity c = center("player24");
		add(c, new DodAccountNoBindTipsFragment(), "rl_login_root");
		assertEquals(string("dod_login_success_frist_desc", "player24"), text(c, "dod_payment_productName"));
		// One tip button returns to the center and the other finishes the activity, so the
		// fragment is added again before the second button.
		click(c, "dod_payment_bt_zfb");
		assertTrue(screen(c) instanceof DodAccountCenterFragment);
		add(c, new DodAccountNoBindTipsFragment(), "rl_login_root");
		click(c, "dod_payment_bt_wx");
		assertTrue(c.isFinishing());
	}

	@Test
	public void inputRulesAtTheirEdges() {
		// Account names are 5 to 16 characters. They need both a letter and a digit, and may
		// contain underscores but not hyphens.
		assertTrue(isDMValid("abc12") && isDMValid("a_3456789012345p"));
		assertFalse(isDMValid("ab12") || isDMValid("a_3456789012345pq") || isDMValid("abcde") || isDMValid("12345") || isDMValid("abc-12"));
		// Phones are 11 digits starting with 1. A "+86" or "86" prefix is allowed; other country
		// codes are not.
		assertTrue(isPhoneNumberValid(PHONE) && isPhoneNumberValid("+86" + PHONE) && isPhoneNumberValid("86" + PHONE));
		assertFalse(isPhoneNumberValid("1381234567") || isPhoneNumberValid(PHONE + "9") || isPhoneNumberValid("23812345678") || isPhoneNumberValid("+1" + PHONE));
		// Names are Chinese characters. They may contain one middle dot (· or •) anywhere except
		// the ends, never two.
		assertTrue(isLegalName("张") && isLegalName("张三") && isLegalName("欧阳·娜娜") && isLegalName("欧阳•娜娜"));
		assertFalse(isLegalName("") || isLegalName("Zhang") || isLegalName("张三a") || isLegalName("·张三") || isLegalName("张三·") || isLegalName("阿·张·三"));
		// IDs are 15 digits or 18 characters. In the 18-character form the last one may be a
		// digit, X or x; an X on a 15-character ID fails.
		assertTrue(isLegalId("110101900101123") && isLegalId("110101199001011234") && isLegalId("11010119900101123X") && isLegalId("11010119900101123x"));
		assertFalse(isLegalId("11010119900101") || isLegalId("1101011990010112") || isLegalId("11010119900101123") || isLegalId("1101011990010112345") || isLegalId("11010190010112X") || isLegalId("1101011990010112XX"));
	}
}
