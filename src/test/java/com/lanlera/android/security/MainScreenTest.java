/*
 * Exercises MainActivity with SERVER answering its launch requests. Covered are clock calibration,
 * the activation statistic, tab switching, the message icon and sliding menu, back-key handling,
 * update dialogs chosen by SERVER's version and type, and removal of local accounts that SERVER
 * does not bind to this install. Static helpers bind or store accounts and relaunch the activity.
 * settle() then runs the looper until the Volley queue in RequestManager has no request in flight,
 * so assertions see every reply. defaultVersion() sets SERVER back to version 1.0 after each test.
 */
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
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.StatisticsDAO;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.Set;

/** The main screen and its launch requests to the stand-in; removal of an account unbound elsewhere. */
public class MainScreenTest extends AppTestSupport {

	@After
	public void defaultVersion() {
		SERVER.setVersion("1.0", 0, "", "", "");
	}

	/** Binds an account with a phone on record to this install, as the bind screens do. */
	static void bind(String name) {
		bindAtServer(name, "2", "");
		addLocal(name);
	}

	/** Stores the account as the current one, as the bind screens do once bound. */
	static void addLocal(String name) {
		// Stores locally without contacting SERVER, so an account added only this way is unknown
		// to SERVER as bound here. Later tests rely on that.
		new AccountManager().insertAndCurrentAccount(account(name, "old", false));
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until every request the app queued has been answered. */
	static void settle() {
		try {
			// Reads Volley's private mCurrentRequests set by reflection. The RequestManager field
			// is static, so it is fetched with get(null).
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			queue.setAccessible(true);
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(queue.get(null));
			waitFor(() -> {
				// Volley adds to and removes from this set while holding its lock, so the
				// emptiness check locks it too.
				synchronized (requests) {
					return requests.isEmpty();
				}
			});
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field fails the test instead of letting it pass.
			throw new AssertionError(e);
		}
	}

	static boolean menuOpens(MainActivity main) {
		main.showMenu();
		// One second of looper time lets the menu animation finish. A positive X translation of
		// the sliding menu's child 1 counts as open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main.getSlidingMenu().getChildAt(1).getTranslationX() > 0;
	}

	static int icon(ImageView view) {
		// Gives the resource id the drawable was created from, so icons are compared by id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
	}

	@Test
	public void mainScreenTabsMenusAndLaunchRequests() {
		long start = Instant.now().getEpochSecond();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// first launch: clock offset saved from checktime, activation statistic accepted and deleted
		waitFor(() -> main.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("server_time_distance")
				&& new StatisticsDAO().selectAll().isEmpty());
		long now = Instant.now().getEpochSecond(); // the stand-in's clock
		// The corrected clock must lie within the elapsed time plus 1 s of SERVER's clock. If
		// setup took 2 s, the allowed gap is 3 s.
		assertTrue(Math.abs(DateUtil.getUnixTime() + Settings.getTimeDistance() - now) <= now - start + 1);
		assertEquals(1, new AccountManager().getSize()); // the "add account" row
		ImageView left = main.findViewById(R.id.left_menu);
		ImageView right = main.findViewById(R.id.right_menu);
		// With no real account stored, the right menu icon is hidden.
		assertEquals(View.GONE, right.getVisibility());

		int[] tabs = { R.id.account_manager, R.id.home_more, R.id.dynamic_token };
		int[] titles = { R.string.account_manager_txt, R.string.more_txt, R.string.dynamic_token_txt };
		Class<?>[] fragments = { AccountFragment.class, MoreFragment.class, DynamicTokenFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.head_title)).getText().toString());
			assertTrue(main.findViewById(tabs[i]).isSelected());
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				// Only fragments in R.id.content_view are tested: each must be visible exactly
				// when it is of this tab's class. Fragments elsewhere give false on both sides.
				assertEquals(f.getId() == R.id.content_view && f.getClass() == fragments[i], f.getId() == R.id.content_view && f.isVisible());
			}
		}

		// Binding makes both menu icons visible. The message icon starts as the plain one and
		// changes only after a resume rechecks.
		bind("zhangsan");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(R.drawable.message_icon, icon(right));
		controller.pause().resume(); // the bind left an unread message
		waitFor(() -> icon(right) == R.drawable.have_message_icon);
		assertTrue(menuOpens(main));

		// The first back press only shows the double-back toast and keeps the activity open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.double_back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system

		// a later launch refreshes the bound account's name; with a wrong stored SMS code the
		// token-signed unread check is refused (ret -3, its message shown)
		Settings.setSMSCode("zhangsan", "000000");
		// A fresh launch, not a resume, sends the name refresh and the unread check.
		launch();
		settle();
		assertEquals("张三", new AccountManager().queryByAccountName("zhangsan").getUserName());
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
	}

	/** Launches again; the update dialog that launch showed, or null. */
	static Dialog updateDialog(String ver, int type) {
		// Each call sets the version and type SERVER offers; the link and title are built from
		// ver.
		SERVER.setVersion(ver, type, "http://127.0.0.1/" + ver + ".apk", "新版本" + ver, "说明");
		int before = ShadowDialog.getShownDialogs().size();
		launch();
		settle();
		// Comparing counts of shown dialogs keeps a dialog left from an earlier launch from being
		// taken as new.
		return ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getLatestDialog() : null;
	}

	@Test
	public void updateDialogByVersionAndType() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNull(updateDialog("1.0", 0)); // this version
		Dialog normal = updateDialog("1.1", 0);
		assertEquals("新版本1.1", title(normal));
		normal.findViewById(R.id.dialog_cancel).performClick();
		assertNull(updateDialog("1.1", 0)); // cancelled: not offered again
		// 1.2 is cancelled as type 0, then offered again as type 2. It is still shown, and it can
		// still be cancelled.
		updateDialog("1.2", 0).findViewById(R.id.dialog_cancel).performClick();
		assertEquals(View.VISIBLE, updateDialog("1.2", 2).findViewById(R.id.dialog_cancel).getVisibility()); // suggest
		// Type 1 hides cancel and cannot be dismissed. Confirming queues exactly one
		// DownloadManager request for the given link.
		Dialog force = updateDialog("2.0", 1);
		assertEquals(View.GONE, force.findViewById(R.id.dialog_cancel).getVisibility());
		assertFalse(shadowOf(force).isCancelable());
		force.findViewById(R.id.dialog_confirm).performClick();
		DownloadManager dm = (DownloadManager) force.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://127.0.0.1/2.0.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	@Test
	public void accountUnboundElsewhereIsRemovedAfterForcedDialog() {
		launch();
		bind("zhangsan");
		addLocal("ghost"); // current here, bound nowhere: the unread check answers -12
		MainActivity main = launch();
		settle();
		// The forced dialog has no cancel button and is not cancelable. Confirming deletes ghost
		// and makes zhangsan, the one still bound, current.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.unbind_dialog_tip), title(dialog));
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		AccountManager accounts = new AccountManager();
		assertNull(accounts.queryByAccountName("ghost"));
		assertEquals("zhangsan", UserInfo.getInstance().getCurrentAccountName());
		assertTrue(accounts.queryByAccountName("zhangsan").isCurrentAccount());
		assertTrue(menuOpens(main));
	}

	@Test
	public void unboundOtherAccountGoesSilentlyCurrentOneAfterDialog() {
		launch();
		addLocal("other");
		addLocal("ghost");
		// SERVER knows neither account. The non-current one is deleted without a dialog; the
		// current one stays until its single dialog is confirmed.
		MainActivity main = launch();
		settle();
		AccountManager accounts = new AccountManager();
		assertNull(accounts.queryByAccountName("other"));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		assertTrue(accounts.queryByAccountName("ghost").isCurrentAccount()); // kept until confirmed
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After confirming, only the add-account row is left and there is no current account. The
		// left menu icon hides and the sliding menu no longer opens.
		assertEquals(1, accounts.getSize());
		assertNull(UserInfo.getInstance().getCurrentAccount());
		assertEquals(View.GONE, main.findViewById(R.id.left_menu).getVisibility());
		assertFalse(menuOpens(main));
	}
}
