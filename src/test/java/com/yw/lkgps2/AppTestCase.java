package com.yw.lkgps2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.utils.App;
import com.app.utils.PreferenceStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.database.AppDatabaseHelper;

/**
 * Base of the tests: the app's singletons outlive a test in Robolectric's sandbox, so each test
 * starts them anew on its own application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetSingletons() throws Exception {
		setStatic(PreferenceStore.class, "instance", null);
		setStatic(AppDatabaseHelper.class, "instance", null);
		setStatic(App.class, "styleConfig", null);
		App.clearUserCache();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds: replies arrive from worker threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
