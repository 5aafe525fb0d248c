/*
 * Robolectric tests of the login screens reached through PlatformInterface.doSdkLogin. They cover
 * quick login with a stored token, the screen chosen after a refused token, the main chooser,
 * account login with remembered passwords and saved-account deletion, refusals, registration order
 * and guest play. start() first moves the clock 3 s so the SDK's repeat guard does not swallow the
 * call. Results are read from the Unity message and from the SDK's shared preferences, where
 * token, logintype and the saved account and phone lists are kept. onServer() creates an account
 * and then clears the device session, so each test starts logged out.
 */
package com.galrodex.dodsdk.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrodex.DodTestBase;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.dialog.DodProgressDialogFragment;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.platform.PlatformInterface;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.DodServerStub;

public class LoginScreensTest extends DodTestBase {
	private static final String SAVED = "dod_key_auto_complete_account";

	/** The game starts login as it does after init: doSdkLogin, then the login screen opens. */
	private Activity start() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		PlatformInterface.doSdkLogin();
		return openStarted(DodLoginActivity.class);
	}

	private Activity accountScreen() {
		Activity login = start();
		click(login, "main_login_account_btn");
		return login;
	}

	/**
	 * Finishing the screen and settling lets the next start() open a fresh login activity.
	 */
	private void end(Activity login) {
		login.finish();
		settle();
	}

	/** An account on the server and no session left on the device (as after the account center's quit). */
	private void onServer(String name) {
		loggedIn(name);
		// Logout clears the device session, and clearing the Unity messages drops the LoginSuccess
		// loggedIn produced.
		DodUserManager.getInstance().logout();
		UnityPlayer.messages.clear();
	}

	private String toastOf(Activity a, String id) {
		// Resetting first makes the returned toast belong to this click alone.
		ShadowToast.reset();
		click(a, id);
		return lastToast();
	}

	private String text(Activity a, String id) {
		return this.<TextView>view(a, id).getText().toString();
	}

	private SharedPreferences prefs() {
		return DodCache.getInstance().getDodSharedPreferences();
	}

	private String success(String name) {
		return "LoginSuccess {\"token\":\"" + server.account(name).token + "\"}";
	}

	@Test
	public void secondStartQuickLogsInWithStoredToken() {
		initGame();
		loggedIn("player01");
		String first = server.account("player01").token;
		Activity login = start();
		// Quick login finishes the screen without showing it. The server issues a new token, and
		// that new token is the one stored.
		assertTrue(login.isFinishing());
		assertNotEquals(first, server.account("player01").token);
		assertEquals(server.account("player01").token, prefs().getString("token", ""));
		assertEquals(success("player01"), unity());
	}

	@Test
	public void refusedQuickLoginShowsScreenOfStoredLoginType() {
		initGame();
		// Each row is the stored login type, the saved phone entry and the expected screen. Type 1
		// shows phone login unless a phone entry is saved, in which case it shows the password
		// screen, as type 2 always does.
		Object[][] cases = {{0, "", DodAccountLoginFragment.class}, {1, "", DodMobileLoginFragment.class},
				{1, "13800000000\u2763secret1", DodMobileVerifyPwdFragment.class}, {2, "", DodMobileVerifyPwdFragment.class}};
		for (Object[] c : cases) {
			prefs().edit().putString("token", "unknown").putInt("logintype", (int) c[0])
					.putString("dod_key_auto_complete_phone", (String) c[1]).commit();
			Activity login = start();
			assertEquals(c[2], screen(login).getClass());
			end(login);
		}
		// A refused token reports nothing to Unity.
		assertEquals("", unity());
	}

	@Test
	public void mainChooserOpensAccountAndPhoneScreensAndCloseCancels() {
		initGame();
		assertNull(DodLoginActivity.getDodLoginActivity());
		Activity login = start();
		// The static getter follows the open login activity and is null again once it closes.
		assertSame(login, DodLoginActivity.getDodLoginActivity());
		assertTrue(screen(login) instanceof DodMainLoginFragment);
		click(login, "main_login_mobile_btn");
		assertTrue(screen(login) instanceof DodMobileLoginFragment);
		end(login);
		login = accountScreen();
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		end(login);
		login = start();
		assertTrue(screen(login) instanceof DodMainLoginFragment);
		click(login, "close_btn");
		assertTrue(login.isFinishing());
		// Closing the chooser cancels login with code -1.
		assertEquals("LoginCancel {\"code\":-1,\"msg\":\"取消登录\"}", unity());
		assertNull(DodLoginActivity.getDodLoginActivity());
	}

	@Test
	public void accountLoginRemembersPasswordAndSavedAccountCanBeDeleted() {
		initGame();
		onServer("player01");
		Activity login = accountScreen();
		click(login, "CheckBoxxieyi");
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "secret1");
		click(login, "login_button");
		assertTrue(login.isFinishing());
		assertEquals(success("player01"), unity());
		DodUserManager.getInstance().logout();
		// Standard output is captured while the screen prefills, to check the remembered password
		// is never printed.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			login = accountScreen();
		} finally {
			System.setOut(out);
		}
		assertFalse(printed.toString(), printed.toString().contains("secret1"));
		assertEquals("player01", text(login, "edt_login_acc"));
		assertEquals("secret1", text(login, "edt_login_pwd"));
		EditText account = view(login, "edt_login_acc");
		// A touch released at the right edge of the account field opens the saved-account
		// dropdown.
		account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, account.getWidth() - 1, 1, 0));
		settle();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, list.getChildCount());
		((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
		settle();
		assertTrue(screen(login) instanceof DodAccountDeleteFragment);
		assertEquals(ResourceUtils.getId(login, "rl_login_root_tips"), screen(login).getId());
		click(login, "tips_confirm");
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		// Confirming leaves an empty list and clears the account field.
		assertEquals("", prefs().getString(SAVED, null));
		assertEquals("", text(login, "edt_login_acc"));
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "secret1");
		// This click unticks remember-password, so the next prefill fills the account field only.
		click(login, "checkRemberPwd");
		click(login, "CheckBoxxieyi");
		server.askBindMobile = true;
		click(login, "login_button");
		// The bind screen after login does not stop the account from being saved.
		assertTrue(screen(login) instanceof DodMobileBindFragment);
		end(login);
		DodUserManager.getInstance().logout();
		login = accountScreen();
		assertEquals("player01", text(login, "edt_login_acc"));
		assertEquals("", text(login, "edt_login_pwd"));
	}

	@Test
	public void accountLoginRefusals() {
		initGame();
		onServer("player01");
		Activity login = accountScreen();
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "secret1");
		click(login, "textXieyi");
		assertTrue(screen(login) instanceof DodXieyiFragment);
		// Closing the agreement page with close_btnB leaves the box unticked, so every action in
		// the loop is refused with the agreement tip.
		click(login, "close_btnB");
		for (String b : new String[] {"login_button", "login_create_account", "quik_reg", "mobile_login"}) {
			assertEquals(b, string("dod_dameng_xieyi_text_tips"), toastOf(login, b));
		}
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		click(login, "CheckBoxxieyi");
		type(login, "edt_login_pwd", "");
		// An empty password disables the button, yet a click still shows the empty-password toast.
		assertFalse(view(login, "login_button").isEnabled());
		assertEquals(string("invalid_pwd_empty"), toastOf(login, "login_button"));
		type(login, "edt_login_acc", "");
		assertEquals(string("invalid_account_empty"), toastOf(login, "login_button"));
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "wrong12");
		assertEquals("wrong password", toastOf(login, "login_button"));
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		// With the server stopped, the failed login must not leave the progress dialog showing or
		// report anything.
		server.stop();
		click(login, "login_button");
		assertFalse(DodProgressDialogFragment.getInstance().isAdded());
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		assertEquals("", unity());
	}

	@Test
	public void registerChecksInOrderThenLogsIn() {
		initGame();
		onServer("taken01");
		Activity login = accountScreen();
		click(login, "CheckBoxxieyi");
		click(login, "login_create_account");
		assertTrue(screen(login) instanceof DodAccountRegisterFragment);
		String name = string("invalid_account_empty"), short6 = string("dod_register_account_fail");
		// Rows run in the order the checks happen. Name errors come first even with empty
		// passwords. A 5-character password is refused for length before the mismatch check runs,
		// and the last row gets the server's own message.
		String[][] cases = {{"abcde", "secret1", "secret1", name}, {"12345", "secret1", "secret1", name},
				{"ab1_", "secret1", "secret1", name}, {"abc_123456789012x", "secret1", "secret1", name},
				{"abc-12", "secret1", "secret1", name}, {"", "", "", name},
				{"abc12", "", "", string("invalid_pwd_empty")}, {"abc12", "12345", "54321", short6},
				{"abc12", "secret1", "secret2", string("dod_login_set_pwd_check_error")},
				{"taken01", "secret1", "secret1", "account name taken"}};
		for (String[] c : cases) {
			type(login, "edt_login_acc", c[0]);
			type(login, "edt_login_pwd", c[1]);
			type(login, "edt_login_pwd_again", c[2]);
			assertEquals(c[0] + "/" + c[1], c[3], toastOf(login, "register_button"));
		}
		assertEquals("", unity());
		// 16 characters with an underscore is the longest name accepted.
		type(login, "edt_login_acc", "player_123456789");
		type(login, "edt_login_pwd", "abc123");
		type(login, "edt_login_pwd_again", "abc123");
		click(login, "register_button");
		assertTrue(login.isFinishing());
		assertEquals(success("player_123456789"), unity());
		assertEquals("abc123", server.account("player_123456789").password);
	}

	@Test
	public void guestPlayLogsInAndOffersToSaveAccount() throws Exception {
		initGame();
		Activity login = accountScreen();
		click(login, "CheckBoxxieyi");
		click(login, "quik_reg");
		// Guest play logs in at once and then offers a save screen showing the generated name and
		// password. The entry is already in the saved list.
		assertTrue(screen(login) instanceof DodAccountSaveFragment);
		String name = text(login, "edt_login_acc");
		DodServerStub.Account guest = server.account(name);
		assertTrue(guest.guest);
		assertEquals(guest.password, text(login, "edt_login_pwd"));
		assertEquals(success(name), unity());
		assertArrayEquals(new String[] {name + "\u2763" + guest.password}, prefs().getString(SAVED, "").split(","));
		// the gallery folder on a file system that takes no new file: the save fails and the button comes back
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Replacing the pictures folder with a link to /proc makes the image save fail, so the
		// save button stays visible and the screen stays open.
		assertTrue(pictures.delete());
		Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
		assertNotEquals(string("dod_error_account_saved"), toastOf(login, "save_button"));
		assertFalse(login.isFinishing());
		assertEquals(View.VISIBLE, view(login, "save_button").getVisibility());
		// Removing the link lets the save succeed, which finishes the screen.
		assertTrue(pictures.delete());
		assertEquals(string("dod_error_account_saved"), toastOf(login, "save_button"));
		assertTrue(login.isFinishing());
	}
}
