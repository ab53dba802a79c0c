/*
 * Runs every test under Robolectric. Before each test it uses reflection to null the static
 * instance fields of PreferenceStore and AppDatabaseHelper and App's styleConfig, and clears App's
 * user cache, so each is rebuilt on the test's own application. After each test it stops the
 * TrackerServer if signIn started one. waitFor is the shared way to wait for replies that other
 * threads post to the main looper.
 */
package com.yw.lkgps2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.utils.App;
import com.app.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.database.AppDatabaseHelper;
import server.TrackerServer;

/**
 * Base of the tests: the app's singletons outlive a test in Robolectric's sandbox, so each test
 * starts them anew on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set only by signIn; it stays null when a test never signs in, which stopServer checks.
	 */
	protected TrackerServer server;

	@Before
	public void resetSingletons() throws Exception {
		setStatic(PreferenceStore.class, "instance", null);
		setStatic(AppDatabaseHelper.class, "instance", null);
		setStatic(App.class, "styleConfig", null);
		App.clearUserCache();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Starts the stand-in web service on a free loopback port and signs the app in to it as the
	 * given login (LoginMode 2 user, 1 IMEI, 3 car plate), as a finished login leaves the prefs.
	 */
	protected void signIn(String loginName, String password, int loginMode) throws Exception {
		// Port 0 picks a free port, which getPort reads back to build ServerPath.
		server = TrackerServer.start(0);
		PreferenceStore prefs = PreferenceStore.getInstance();
		prefs.putString("ServerPath", "http://127.0.0.1:" + server.getPort());
		prefs.putString("LoginName", loginName);
		prefs.putString("LoginPwd", password);
		prefs.putInt("LoginMode", loginMode);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class itself; the null target works
		// because these fields are static.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds: replies arrive from worker threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds in all: each pass sleeps 20 ms, then idles the main looper so that posted
		// callbacks run before the condition is checked again.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
