/*
 * Drives the SDK's phone-related login screens through their widgets, from the game's doSdkLogin
 * call to what Unity receives, against the test server reached through the inherited server field.
 * Each test prepares its accounts either through the screens or directly through WebApiImpl, then
 * walks one screen sequence. Along the way it checks toasts, the fragment shown, the saved login
 * type, the saved phone list and whether the login activity finishes. The server read-backs
 * lastSmsCode and account supply the codes the screens should accept and the passwords that should
 * have been stored.
 */
package com.galrodex.dodsdk.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrodex.DodTestBase;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.webapi.WebApiImpl;
import com.galrodex.platform.PlatformInterface;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class PhoneLoginScreensTest extends DodTestBase {
	/**
	 * An eleven-digit number; the ten-digit variant in smsCodeLogin is the one the app refuses.
	 */
	private static final String P = "13800138000";

	/** The game starts login; the player presses the given button of the main chooser. */
	private Activity start(String button) {
		// openStarted must come after doSdkLogin, since it opens the DodLoginActivity that call
		// started; the chooser check fails early if another screen came up.
		PlatformInterface.doSdkLogin();
		Activity login = openStarted(DodLoginActivity.class);
		assertTrue(screen(login) instanceof DodMainLoginFragment);
		click(login, button);
		return login;
	}

	/**
	 * Used on both the phone login screen and the forgotten-password screen, which share the
	 * edt_login_mobile and mobile_get_verify_code_btn ids.
	 */
	private void getCode(Activity login, String phone) {
		type(login, "edt_login_mobile", phone);
		click(login, "mobile_get_verify_code_btn");
	}

	/**
	 * Both fields are filled before committing, so a pair such as secret1 and secret2 reaches the
	 * app's comparison.
	 */
	private void setPwd(Activity login, String pwd, String again) {
		type(login, "edt_login_pwd", pwd);
		type(login, "edt_login_pwd_again", again);
		click(login, "commit_button");
	}

	private SharedPreferences prefs() {
		return DodCache.getInstance().getDodSharedPreferences();
	}

	/** The saved-phone list as the screens read it back. */
	private String phones() {
		// Splitting on commas and joining again drops trailing empty entries, so a stored "a,b,"
		// reads back as "a,b" and an unset key reads back as "".
		return String.join(",", prefs().getString("dod_key_auto_complete_phone", "").split(","));
	}

	private String loginSuccess(String account) {
		// DodServerStub issues a fresh token on every login, so this must be built after the login
		// under test; it then names the token that login produced.
		return "LoginSuccess {\"token\":\"" + server.account(account).token + "\"}";
	}

	/** SMS code, countdown, wrong and right code; a new phone account is then asked for a password. */
	@Test
	public void smsCodeLogin() {
		initGame();
		Activity login = start("main_login_mobile_btn");
		assertTrue(screen(login) instanceof DodMobileLoginFragment);
		// The app refuses these ten digits before sending anything. DodServerStub would accept 5
		// to 15 digits, so the null code shows no request was made.
		getCode(login, "1380013800");
		assertEquals(string("dod_mobile_phone_num_invalid"), lastToast());
		assertNull(server.lastSmsCode("1380013800"));
		getCode(login, P);
		String code = server.lastSmsCode(P);
		assertEquals(string("dod_error_sms_sent"), lastToast());
		TextView get = view(login, "mobile_get_verify_code_btn");
		assertFalse(get.isEnabled());
		// While the countdown runs, the button text is digits only; the text doubles as the assert
		// message so a failure shows it.
		assertTrue(get.getText().toString(), get.getText().toString().matches("[0-9]+"));
		// Five of the six digits keep the submit button disabled.
		type(login, "edt_login_code", code.substring(1));
		assertFalse(view(login, "get_button").isEnabled());
		// Any full-length wrong code enables the button; picking 111111 when the real code is
		// 000000 keeps the guess wrong in every run.
		type(login, "edt_login_code", code.equals("000000") ? "111111" : "000000");
		assertTrue(view(login, "get_button").isEnabled());
		click(login, "get_button");
		// The toast is DodServerStub's info text for WRONG_CODE, passed through unchanged.
		assertEquals("wrong verify code", lastToast());
		assertEquals("", unity());
		// Sixty-one seconds on the main looper run the countdown out, so the button is enabled
		// again with its first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(get.isEnabled());
		assertEquals(string("dod_get_verify_code"), get.getText().toString());
		// The failed attempt did not use up the code, because useCode only removes an open code
		// when it matches.
		type(login, "edt_login_code", code);
		click(login, "get_button");
		assertEquals(loginSuccess(P), unity());
		// SMS login records type 1; phonePasswordLogin expects 2.
		assertEquals(1, prefs().getInt("logintype", 0));
		assertEquals(P + "\u2763", phones());
		// The new phone account has no password, so the login answer carries mobile_need_set_pwd
		// and the activity stays open on the set-password screen.
		assertTrue(screen(login) instanceof DodMobileSetPasswordFragment);
		assertFalse(login.isFinishing());
	}

	/** Phone + password from the phone login's link; missing phone, wrong and right password. */
	@Test
	public void phonePasswordLogin() throws Exception {
		initGame();
		// The phone account and its password are made through WebApiImpl before any screen opens,
		// so the screens only have to log in.
		WebApiImpl api = new WebApiImpl();
		api.mobileSendSms(P);
		JSONObject u = api.mobileVerifyCode(P, server.lastSmsCode(P));
		api.setPassword(u.getString("token"), u.getString("uin"), "secret1");
		Activity login = start("main_login_mobile_btn");
		click(login, "login_create_account");
		assertTrue(screen(login) instanceof DodMobileVerifyPwdFragment);
		type(login, "edt_login_pwd", "secret1");
		// With the phone field still empty, the app refuses with the invalid-number toast.
		click(login, "login_button");
		assertEquals(string("dod_mobile_phone_num_invalid"), lastToast());
		type(login, "edt_login_acc", P);
		type(login, "edt_login_pwd", "wrong12");
		click(login, "login_button");
		assertEquals("wrong password", lastToast());
		assertEquals("", unity());
		type(login, "edt_login_pwd", "secret1");
		assertTrue(view(login, "login_button").isEnabled());
		click(login, "login_button");
		assertEquals(loginSuccess(P), unity());
		assertEquals(2, prefs().getInt("logintype", 0));
		// A password login saves the password beside the phone and finishes the activity, unlike
		// the SMS login of an account without a password.
		assertEquals(P + "\u2763secret1", phones());
		assertTrue(login.isFinishing());
	}

	/** Code to the bound phone, new password, then a later account login with it. */
	@Test
	public void forgottenPassword() throws Exception {
		initGame();
		WebApiImpl api = new WebApiImpl();
		// findPassword on DodServerStub only sends a code when the named account's bound phone
		// equals the one typed, so the phone is bound with the registration token first.
		String token = api.normalRegAccount("player01", "secret1").getString("token");
		api.bindMobileSendSms(P);
		api.bindMobileVerifyCode(P, server.lastSmsCode(P), token);
		Activity login = start("main_login_account_btn");
		click(login, "login_forget_password");
		assertTrue(screen(login) instanceof DodFindAccountPwdFragment);
		type(login, "edt_login_acc", "player01");
		getCode(login, P);
		assertEquals(string("dod_error_sms_sent"), lastToast());
		type(login, "edt_login_code", server.lastSmsCode(P));
		click(login, "get_button");
		assertTrue(screen(login) instanceof DodMobileSetPasswordFragment);
		// Verifying the code only leads on to the set-password screen; Unity gets no login
		// message.
		assertEquals("", unity());
		setPwd(login, "newpass1", "newpass1");
		// The new password lands on the named account.
		assertEquals("newpass1", server.account("player01").password);
		assertEquals(string("dod_sdk_set_pwd_succ_text"), lastToast());
		assertTrue(login.isFinishing());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		login = start("main_login_account_btn");
		// click toggles the box, so it is pressed only when unchecked; the box is checked before
		// the account login either way.
		if (!this.<CheckBox>view(login, "CheckBoxxieyi").isChecked()) click(login, "CheckBoxxieyi");
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "newpass1");
		click(login, "login_button");
		assertEquals(loginSuccess("player01"), unity());
	}

	/** Forgotten password refusals: no account, bad phone, phone not bound (countdown released), short code. */
	@Test
	public void forgottenPasswordRefusals() throws Exception {
		initGame();
		new WebApiImpl().normalRegAccount("player01", "secret1");
		Activity login = start("main_login_account_btn");
		click(login, "login_forget_password");
		getCode(login, P);
		// The phone is valid, yet the empty account name is what gets refused.
		assertEquals(string("invalid_account_empty"), lastToast());
		type(login, "edt_login_acc", "player01");
		// Five digits meet DodServerStub's rule but not the app's, so this toast comes from the
		// app.
		getCode(login, "12345");
		assertEquals(string("dod_mobile_phone_num_invalid"), lastToast());
		getCode(login, P);
		// The account has no bound phone, so DodServerStub answers MOBILE_NOT_BOUND without
		// sending a code, and the code button returns to its idle state.
		assertEquals("mobile not bound to this account", lastToast());
		assertNull(server.lastSmsCode(P));
		TextView get = view(login, "mobile_get_verify_code_btn");
		assertTrue(get.isEnabled());
		assertEquals(string("dod_get_verify_code"), get.getText().toString());
		// A five-digit code is refused by the app and the screen does not change.
		type(login, "edt_login_code", "12345");
		click(login, "get_button");
		assertEquals(string("dod_login_mobile_verify_desc"), lastToast());
		assertTrue(screen(login) instanceof DodFindAccountPwdFragment);
	}

	/** Set password after a new phone's SMS login: empty, short, mismatch, then stored. */
	@Test
	public void setPassword() {
		initGame();
		Activity login = start("main_login_mobile_btn");
		getCode(login, P);
		type(login, "edt_login_code", server.lastSmsCode(P));
		click(login, "get_button");
		assertTrue(screen(login) instanceof DodMobileSetPasswordFragment);
		setPwd(login, "", "");
		assertEquals(string("invalid_pwd_empty"), lastToast());
		// Five characters are refused with the register-failure toast.
		setPwd(login, "abc12", "abc12");
		assertEquals(string("dod_register_account_fail"), lastToast());
		setPwd(login, "secret1", "secret2");
		assertEquals(string("dod_login_set_pwd_check_error"), lastToast());
		// Still null after the empty, short and mismatched attempts, so none of them reached the
		// server.
		assertNull(server.account(P).password);
		setPwd(login, "secret1", "secret1");
		assertEquals("secret1", server.account(P).password);
		assertEquals(string("dod_sdk_set_pwd_succ_text"), lastToast());
		// Once set, the password is saved beside the phone and the activity finishes.
		assertEquals(P + "\u2763secret1", phones());
		assertTrue(login.isFinishing());
	}
}
