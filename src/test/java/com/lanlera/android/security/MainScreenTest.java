package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseCallBackData;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.StatisticsDAO;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.uuid.UUIDManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** J2 main screen against the stand-in, J18 forced removal of an account unbound elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

	@After
	public void defaultVersion() {
		SERVER.setVersion("1.0", 0, "", "", "");
	}

	/** A stand-in request made with the app's request classes, as the bind screens make it. */
	static String post(String path, Map<String, String> params) {
		AtomicReference<String> ret = new AtomicReference<>();
		RequestManager.addRequest(new GsonRequest<BaseCallBackData>(Constant.BASE_URL + path,
				new TypeToken<BaseCallBackData>() {}, params, r -> ret.set(r.getRet()), null), null);
		waitFor(() -> ret.get() != null);
		return ret.get();
	}

	/** Binds the account to this install the way ObtainVerificationCodeFragment does (phone on record). */
	static void bind(String name) {
		new UUIDManager().init();
		Map<String, String> p = new HashMap<>(Map.of("is_bind_phone", "2", "phone", "", "type", "1"));
		new BaseData(name, p, true).addToMap(p);
		assertEquals("0", post(Constant.SEND_CODE_URL, p));
		String code = SERVER.lastSmsCode(name);
		p = new HashMap<>(Map.of("code", code, "ltype", "12", "is_bind_phone", "2", "phone", "", "type", "1"));
		new BaseData(name, p, true).addToMap(p);
		assertEquals("0", post(Constant.BIND_URL, p));
		Settings.setSMSCode(name, code);
		addLocal(name, true);
	}

	static void addLocal(String name, boolean current) {
		Account a = new Account();
		a.setUserAccount(name);
		a.setUserName("old");
		a.setCurrentAccount(current);
		if (current) {
			new AccountManager().insertAndCurrentAccount(a);
		} else {
			new AccountManager().insert(a);
		}
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static int iconOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static boolean menuOpens(MainActivity main) {
		main.getSlidingMenu().showMenu();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		boolean open = main.getSlidingMenu().getChildAt(1).getTranslationX() > 0;
		main.getSlidingMenu().showContent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return open;
	}

	@Test
	public void mainScreenTabsMenusAndLaunchRequests() {
		long start = java.time.Instant.now().getEpochSecond();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// first launch: placeholder row, clock calibrated (offset = server - local), activation posted
		waitFor(() -> main.getSharedPreferences("settings", 0).contains("server_time_distance")
				&& new StatisticsDAO().selectAll().isEmpty());
		long now = java.time.Instant.now().getEpochSecond(); // the stand-in's clock
		assertTrue(Math.abs(DateUtil.getUnixTime() + Settings.getTimeDistance() - now) <= now - start + 1);
		assertEquals(1, new AccountManager().getSize());
		ImageView left = main.findViewById(R.id.left_menu);
		ImageView right = main.findViewById(R.id.right_menu);
		TextView title = main.findViewById(R.id.head_title);
		assertEquals(View.GONE, right.getVisibility());

		int[][] tabs = { { R.id.account_manager, R.string.account_manager_txt }, { R.id.home_more, R.string.more_txt },
				{ R.id.dynamic_token, R.string.dynamic_token_txt } };
		Class<?>[] fragments = { AccountFragment.class, MoreFragment.class, DynamicTokenFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i][0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(main.getString(tabs[i][1]), title.getText().toString());
			assertTrue(main.findViewById(tabs[i][0]).isSelected());
			assertEquals(fragments[i], visibleFragment(main).getClass());
		}

		bind("zhangsan");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(R.drawable.message_icon, iconOf(right));
		controller.pause().resume(); // the bind left an unread message
		waitFor(() -> iconOf(right) == R.drawable.have_message_icon);
		assertTrue(menuOpens(main));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.double_back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// a later launch refreshes the bound account's name; with a wrong stored SMS code the
		// token-signed unread check is refused (ret -3, its message shown)
		Settings.setSMSCode("zhangsan", "000000");
		launch();
		settle();
		assertEquals("张三", new AccountManager().queryByAccountName("zhangsan").getUserName());
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionDialogByTypeAndSkippedNormalVersion() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launch();
		settle();
		assertNull(ShadowDialog.getLatestDialog()); // the stand-in offers 1.0, this version
		SERVER.setVersion("1.1", 0, "http://127.0.0.1/s.apk", "新版本", "说明");
		Dialog normal = versionDialog();
		assertEquals("新版本", ((TextView) normal.findViewById(R.id.dialog_title)).getText().toString());
		normal.findViewById(R.id.dialog_cancel).performClick();
		assertEquals(1, versionDialogsAfterLaunch()); // 1.1 was cancelled: not offered again
		SERVER.setVersion("1.2", 0, "http://127.0.0.1/s.apk", "新版本", "说明");
		versionDialog().findViewById(R.id.dialog_cancel).performClick();
		SERVER.setVersion("1.2", 2, "http://127.0.0.1/s.apk", "建议", "说明");
		versionDialog().findViewById(R.id.dialog_cancel).performClick(); // suggest: cancel not remembered
		SERVER.setVersion("1.2", 2, "http://127.0.0.1/s.apk", "建议", "说明");
		Dialog suggest = versionDialog();
		assertEquals(View.VISIBLE, suggest.findViewById(R.id.dialog_cancel).getVisibility());
		SERVER.setVersion("2.0", 1, "http://127.0.0.1/f.apk", "强制", "说明");
		Dialog force = versionDialog();
		assertEquals(View.GONE, force.findViewById(R.id.dialog_cancel).getVisibility());
		assertFalse(shadowOf(force).isCancelable());
		force.findViewById(R.id.dialog_confirm).performClick();
		DownloadManager dm = (DownloadManager) force.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://127.0.0.1/f.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	/** Launches again and returns the update dialog that launch showed. */
	private static Dialog versionDialog() {
		int before = ShadowDialog.getShownDialogs().size();
		assertEquals(before + 1, versionDialogsAfterLaunch());
		return ShadowDialog.getLatestDialog();
	}

	private static int versionDialogsAfterLaunch() {
		launch();
		settle();
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void accountUnboundElsewhereIsRemovedAfterForcedDialog() {
		launch();
		bind("zhangsan");
		addLocal("h4-ghost", true); // current here, bound nowhere: the unread check answers -12
		MainActivity main = launch();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.unbind_dialog_tip), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		AccountManager accounts = new AccountManager();
		assertNull(accounts.queryByAccountName("h4-ghost"));
		assertEquals("zhangsan", UserInfo.getInstance().getCurrentAccountName());
		assertTrue(accounts.queryByAccountName("zhangsan").isCurrentAccount());
		assertTrue(menuOpens(main));
	}

	@Test
	public void unboundOtherAccountGoesSilentlyCurrentOneAfterDialog() {
		launch();
		addLocal("h4-other", false);
		addLocal("h4-ghost", true);
		MainActivity main = launch();
		settle();
		AccountManager accounts = new AccountManager();
		assertNull(accounts.queryByAccountName("h4-other"));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertTrue(accounts.queryByAccountName("h4-ghost").isCurrentAccount()); // kept until confirmed
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, accounts.getSize());
		assertNull(UserInfo.getInstance().getCurrentAccount());
		assertEquals(View.GONE, main.findViewById(R.id.left_menu).getVisibility());
		assertFalse(menuOpens(main));
	}

	/** Runs the main looper until every request the app queued has been answered. */
	static void settle() {
		try {
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(queue.get(null));
			waitFor(() -> {
				synchronized (requests) {
					return requests.isEmpty();
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static android.support.v4.app.Fragment visibleFragment(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.content_view && f.isVisible()) {
				return f;
			}
		}
		return null;
	}
}
