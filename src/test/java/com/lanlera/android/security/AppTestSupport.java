package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseCallBackData;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.model.Account;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.DatabaseHelper;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.standin.StandInServer;
import com.lanlera.android.track.Tracker;
import com.lanlera.android.uuid.UUIDManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: runs the stand-in server for the whole test JVM and, after each
 * test, drops the app's process-wide singletons, which Robolectric would otherwise carry into the
 * next test's fresh application.
 */
@RunWith(AppTestSupport.Runner.class)
public abstract class AppTestSupport {

	/** Loads the stand-in outside the sandboxes, so that tests of another graphics mode share its one server. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage(StandInServer.class.getPackage().getName()).build();
		}
	}

	protected static final StandInServer SERVER = startServer();

	private static StandInServer startServer() {
		Properties shared = System.getProperties();
		synchronized (shared) {
			try {
				if (!shared.containsKey(StandInServer.class.getName())) {
					shared.put(StandInServer.class.getName(), StandInServer.start(18765));
				}
				return (StandInServer) shared.get(StandInServer.class.getName());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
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

	/**
	 * Posts the form (key, value, ...) to the stand-in as the app signs it (BaseData, with the
	 * account's token key unless noToken) through the app's request queue; the answer's ret, or
	 * "error: ..." when no answer could be read.
	 */
	protected static String post(String account, boolean noToken, String path, String... keyValues) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		new BaseData(account, p, noToken).addToMap(p);
		String[] ret = new String[1];
		RequestManager.addRequest(new GsonRequest<BaseCallBackData>(Constant.BASE_URL + path,
				new TypeToken<BaseCallBackData>() {}, p, r -> ret[0] = String.valueOf(r.getRet()),
				e -> ret[0] = "error: " + e), null);
		waitFor(() -> ret[0] != null);
		return ret[0];
	}

	/** Binds the account to this install at the stand-in as the bind screens do; saves and returns the SMS code. */
	protected static String bindAtServer(String account, String isBindPhone, String phone) {
		new UUIDManager().init();
		String code = sendCodeAndBind(account, "1", isBindPhone, phone);
		Settings.setSMSCode(account, code);
		return code;
	}

	/** Unbinds the account from this install at the stand-in (signed with its token key). */
	protected static void unbindAtServer(String account) {
		sendCodeAndBind(account, "2", "2", "");
	}

	private static String sendCodeAndBind(String account, String type, String isBindPhone, String phone) {
		boolean noToken = type.equals("1");
		assertEquals("0", post(account, noToken, Constant.SEND_CODE_URL, "is_bind_phone", isBindPhone, "phone", phone, "type", type));
		String code = SERVER.lastSmsCode(account);
		assertEquals("0", post(account, noToken, Constant.BIND_URL, "code", code, "ltype", "12",
				"is_bind_phone", isBindPhone, "phone", phone, "type", type));
		return code;
	}

	/** An account as the bind screens store it once bound: current, with this nickname and protection. */
	protected static Account account(String name, String nick, boolean gameGuard) {
		Account a = new Account();
		a.setUserAccount(name);
		a.setUserName(nick);
		a.setGameGuard(gameGuard);
		a.setCurrentAccount(true);
		return a;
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
