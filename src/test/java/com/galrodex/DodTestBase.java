package com.galrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.platform.PlatformInterface;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.DodServerStub;

/**
 * Common frame of the tests: a fresh SDK state (its static fields back at their first values), the
 * server stand-in on loopback, the game's activity, and waits on the engine thread and main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DodTestBase {
	protected static final String LISTENER = "GameListener";
	private static Map<Field, Object> firstValues;
	protected DodServerStub server;
	protected Activity game;
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@Before
	public void setUpDod() throws Exception {
		restoreStatics();
		UnityPlayer.messages.clear();
		server = DodServerStub.start();
		// the SDK's 2 s double-click guard compares with 0 at first: start the clock past it
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDownDod() {
		DodSdkEngine.getInstance().destory();
		server.stop();
	}

	/** Every static field of the project's own classes goes back to the value it had when first loaded. */
	private static void restoreStatics() throws Exception {
		if (firstValues == null) {
			firstValues = new HashMap<>();
			Path root = Paths.get("target/classes");
			List<String> names;
			try (Stream<Path> s = Files.walk(root.resolve("com/galrodex"))) {
				names = s.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
						.map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.')).collect(Collectors.toList());
			}
			for (String name : names) {
				for (Field f : Class.forName(name, true, DodTestBase.class.getClassLoader()).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						firstValues.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : firstValues.entrySet()) e.getKey().set(null, e.getValue());
		Field user = Class.forName("com.galrodex.dodsdk.api.DodUserManager").getDeclaredField("mDodUser");
		user.setAccessible(true);
		((com.galrodex.dodsdk.api.DodSDKUser) user.get(null)).initDodSDKUser();
	}

	/** The game's part of init through the Unity bridge, then the SDK pointed at the server stand-in. */
	protected void initGame() {
		PlatformInterface.init(game, "", null);
		PlatformInterface.SetListener(LISTENER);
		DodCoreConfig.URL = server.url();
		settle();
	}

	/** A logged-in player: registers and logs in as the account-register screen does, then forgets Unity's messages. */
	protected void loggedIn(String name) {
		DodUserManager.getInstance().accountRegister(name, "secret1", true);
		settle();
		UnityPlayer.messages.clear();
	}

	/** Waits until the engine thread has run what is queued on it and the main looper is idle. */
	protected void settle() {
		for (int i = 0; i < 4; i++) {
			Handler engine = DodSdkEngine.getDodApiHandler();
			if (engine != null) {
				CountDownLatch done = new CountDownLatch(1);
				engine.post(done::countDown);
				try {
					assertTrue("engine thread busy for 30 s", done.await(30, TimeUnit.SECONDS));
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			// as the system would, a finished activity is destroyed
			for (ActivityController<? extends Activity> c : opened) {
				if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
			}
		}
	}

	/** Opens the activity the SDK last started, as the system would. */
	protected <T extends Activity> T openStarted(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		settle();
		return controller.get();
	}

	/** The screen that shows: the last added, visible fragment of the activity. */
	protected Fragment screen(Activity activity) {
		Fragment shown = null;
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden() && f.getView() != null) shown = f;
		}
		return shown;
	}

	protected <T extends View> T view(Activity activity, String idName) {
		T v = screen(activity).getView().findViewById(ResourceUtils.getId(activity, idName));
		assertNotNull(idName, v);
		return v;
	}

	protected void type(Activity activity, String idName, String text) {
		this.<TextView>view(activity, idName).setText(text);
	}

	protected void click(Activity activity, String idName) {
		view(activity, idName).performClick();
		settle();
	}

	protected String string(String name, Object... args) {
		return RuntimeEnvironment.getApplication().getString(ResourceUtils.getStringId(RuntimeEnvironment.getApplication(), name), args);
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The messages Unity received, as "method json". */
	protected String unity() {
		return UnityPlayer.messages.stream().map(m -> m[1] + " " + m[2]).collect(Collectors.joining("\n"));
	}
}
