package com.galrodex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrodex.DodTestBase;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMainLoginFragment;

import org.junit.Test;

public class BridgeLoginTest extends DodTestBase {
	@Test
	public void accountLoginSendsUnityTheToken() {
		initGame();
		PlatformInterface.doSdkLogin();
		Activity login = openStarted(DodLoginActivity.class);
		assertTrue(screen(login) instanceof DodMainLoginFragment);
		click(login, "main_login_account_btn");
		assertTrue(screen(login) instanceof DodAccountLoginFragment);
		click(login, "CheckBoxxieyi");
		click(login, "login_create_account");
		type(login, "edt_login_acc", "player01");
		type(login, "edt_login_pwd", "secret1");
		type(login, "edt_login_pwd_again", "secret1");
		click(login, "register_button");
		assertTrue(login.isFinishing());
		assertEquals("LoginSuccess {\"token\":\"" + server.account("player01").token + "\"}", unity());
	}
}
