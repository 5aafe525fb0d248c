package com.galrodex.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.DodServerStub;

/**
 * The README's start: does the Unity game's part and no more. Robolectric is the Android host; the
 * server stand-in answers the SDK; every UnitySendMessage is printed by the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DodStartExample {
	@Test
	public void start() throws Exception {
		DodServerStub server = DodServerStub.start();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformInterface.init(game, "", null);
		PlatformInterface.SetListener("GameListener");
		DodCoreConfig.URL = server.url();
		System.out.println("app: " + PlatformInterface.getAppName() + ", channel: " + PlatformInterface.getChannelName()
				+ ", DodAppId: " + PlatformInterface.GetDodSdkCfg("DodAppId"));
		PlatformInterface.doSdkLogin();
		// Robolectric does not open started activities by itself: open the one the SDK started
		Intent started = shadowOf(game).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(DodLoginActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : login.getFragmentManager().getFragments()) {
			if (f.isVisible()) System.out.println("screen: " + f.getClass().getSimpleName());
		}
		server.stop();
	}
}
