package com.lanlera.android.security;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlera.android.provider.DatabaseHelper;
import com.lanlera.android.standin.StandInServer;
import com.lanlera.android.track.Tracker;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: runs the stand-in server for the whole test JVM and, after each
 * test, drops the app's process-wide singletons, which Robolectric would otherwise carry into the
 * next test's fresh application.
 */
public abstract class AppTestSupport {

	protected static final StandInServer SERVER = startServer();

	private static StandInServer startServer() {
		try {
			return StandInServer.start(18765);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@After
	public void resetSingletons() throws Exception {
		Tracker.getInstance().stop();
		DatabaseHelper.getInstance().close();
		clear("com.lanlera.android.provider.DatabaseHelper", "sInstance");
		clear("com.lanlera.android.track.Tracker", "sInstance");
		clear("com.lanlera.android.model.UserInfo", "userInfo");
		clear("com.lanlera.android.request.RequestManager", "mRequestQueue");
		clear("com.lanlera.android.util.DialogUtil", "dialog");
		clear("com.lanlera.android.util.DialogUtil", "dialogAc");
		Field map = Class.forName("com.lanlera.android.provider.Databases").getDeclaredField("sDatabasesMap");
		map.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
