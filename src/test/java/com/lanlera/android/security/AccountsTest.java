/*
 * Drives MainActivity under Robolectric through the account panel, unbinding via two
 * SafetyVerificationActivity screens, and account switching from the sliding menu, then checks
 * AccountManager's current-account rules and AccountAdapter's rows directly. Each account is bound
 * at the test server before it is stored, so the server has a binding and an SMS code that the
 * app's unbind flow can use. After each change the tests run the main looper, because provider
 * change notifications and network answers are delivered there before the views update.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlera.android.adapter.AccountAdapter;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.Message;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.MessageManager;
import com.lanlera.android.provider.Uris;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The account manager (AccountFragment, unbind) and account switching (sliding menu). */
public class AccountsTest extends AppTestSupport {

	/**
	 * Used both to seed accounts and to read back what the screens stored.
	 */
	private final AccountManager accounts = new AccountManager();

	/** Binds the account to this install at the stand-in and stores it as the app does after binding. */
	private void bind(String name, String nick) {
		// The account is bound at the server before the local row is written, so a later unbind
		// from the app has a server binding to remove.
		bindAtServer(name, "2", "");
		// insertAndCurrentAccount makes this row the current one, so after two calls the account
		// bound last is current.
		accounts.insertAndCurrentAccount(account(name, nick, true));
	}

	/** Two accounts bound after the first launch (which inserts the "add account" row), Player01 current. */
	private void bindTwo(ActivityController<MainActivity> main) {
		bind("lisi", "李四");
		bind("Player01", "玩家一号");
		// Mimics the return from the bind flow, so MainActivity's pause and resume handling runs
		// with both accounts already stored.
		main.pause().resume(); // back from the bind flow
		shadowOf(Looper.getMainLooper()).idle(); // the provider's change notifications
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View fragmentView(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static Intent nextStarted(Activity a) {
		// The next screen starts only after a server answer arrives. The intent is peeked so that
		// waiting does not consume it, then taken.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Joins the user_account of every row flagged current_account=1. One current account reads as
	 * its name, none as "", and two would run together.
	 */
	private String currentRows() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uris.ACCOUNT_URI, null,
				"current_account=1", null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndex("user_account")));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void accountManagerTogglesProtectionAndUnbinds() {
		// setup() runs the first launch, which inserts the "add account" row that bindTwo relies
		// on.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.account_manager).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes this LoginActivity intent, so the later nextStarted calls
		// see only the unbind screens.
		main.findViewById(R.id.bind_account).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// One message per account, so the test can show that unbinding deletes only the unbound
		// account's messages.
		MessageManager messages = new MessageManager();
		messages.insert(new Message("Player01", "1", "t", "c", "100", 1));
		messages.insert(new Message("lisi", "2", "t", "c", "100", 1));
		bindTwo(c);
		View panel = fragmentView(main, "account");
		assertEquals("玩家一号", text(panel, R.id.user_name));
		// The account is shown masked: the eight-character name keeps two characters at each end
		// with four stars between, and the four-letter name later reads l**i.
		assertEquals("Pl****01", text(panel, R.id.user_account));
		View toggle = panel.findViewById(R.id.protect_toggle);
		// Accounts are stored with gameGuard true (see account()), so protection starts on and the
		// toggle is selected.
		assertTrue(toggle.isSelected());

		toggle.performClick();
		// The toggle changes asynchronously, so wait for it before checking the stored flag.
		waitFor(() -> !toggle.isSelected());
		assertFalse(accounts.queryByAccountName("Player01").isGameGuard());

		panel.findViewById(R.id.unbind_account).performClick();
		// Confirming the unbind dialog starts the first SafetyVerificationActivity, which shows
		// the phone the server has for this account.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// Confirming this screen requests a code and starts a second SafetyVerificationActivity,
		// where the code is entered.
		Activity confirm = Robolectric.buildActivity(SafetyVerificationActivity.class, nextStarted(main)).setup().get();
		assertTrue(text(confirm.getWindow().getDecorView(), R.id.confirm_tip).contains("15000001111"));
		confirm.findViewById(R.id.confirm).performClick();
		Activity obtain = Robolectric.buildActivity(SafetyVerificationActivity.class, nextStarted(confirm)).setup().get();
		((EditText) obtain.findViewById(R.id.verification_code)).setText(SERVER.lastSmsCode("Player01"));
		// Submits the code the server last issued for this account. Success finishes the screen.
		obtain.findViewById(R.id.confirm).performClick();
		waitFor(obtain::isFinishing);
		// Runs the looper once more so the toast and the provider notifications reach the
		// still-open main screen.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.unbind_account_success), ShadowToast.getTextOfLatestToast());
		// The unbound account and its messages are gone, and the remaining account is current in
		// both the provider and UserInfo. Both fragments already show it without MainActivity
		// being re-created.
		assertEquals(Arrays.asList("lisi"), accounts.getAllUserAccount());
		assertEquals(0, messages.getMessageList("Player01").size());
		assertEquals(1, messages.getMessageList("lisi").size());
		assertEquals("lisi", currentRows());
		assertEquals("lisi", UserInfo.getInstance().getCurrentAccountName());
		assertEquals("l**i", text(panel, R.id.user_account));
		assertEquals("李四(l**i)", text(fragmentView(main, "dynamic"), R.id.user_account));
	}

	@Test
	public void slidingMenuSwitchesAccount() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// After setup and bindTwo the list has three rows: the current account, the other account,
		// then the add row.
		bindTwo(c);
		MainActivity main = c.get();
		main.findViewById(R.id.account_manager).performClick();
		ListView list = main.findViewById(R.id.account_list);
		View token = fragmentView(main, "dynamic");
		String codeBefore = text(token, R.id.token_text);
		main.findViewById(R.id.left_menu).performClick();
		// Opening the menu animates, so the clock is moved 500 ms ahead for the animation to
		// finish before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(list.isShown());
		// Three children: the current account first with its selection mark, the other account
		// unmarked, and the add row, which has no user_account view.
		assertEquals(3, list.getChildCount());
		assertEquals("Pl****01", text(list.getChildAt(0), R.id.user_account));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_selected).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_selected).getVisibility());
		assertNull(list.getChildAt(2).findViewById(R.id.user_account));

		// Clicking row 1 switches accounts: a toast, the menu closes, the current flag moves, and
		// the dynamic fragment shows a new token code.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(main.getString(R.string.switch_success), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isShown());
		assertEquals("lisi", currentRows());
		assertEquals("lisi", UserInfo.getInstance().getCurrentAccountName());
		assertEquals("李四(l**i)", text(token, R.id.user_account));
		assertNotEquals(codeBefore, text(token, R.id.token_text));
		assertEquals("l**i", text(fragmentView(main, "account"), R.id.user_account));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_selected).getVisibility());

		// a drag opens the menu too; tapping the current account keeps it open; the last row adds one
		View root = main.getSlidingMenu();
		// A synthetic drag at y=200 goes down at x=10, moves in 20 px steps, then lifts at x=250,
		// with event times offset from t.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// x runs 30, 50, ..., 250: twelve MOVE events, each timed t + x.
		for (int x = 30; x <= 250; x += 20) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 250, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Counted so the next tap can be shown to raise no toast. Tapping the account that is now
		// current, row 1, does not switch and leaves the menu open.
		int toasts = ShadowToast.shownToastCount();
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(list.isShown());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The last row is the add row, which starts LoginActivity.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Has a user name but no account name and is not marked current, so currentRows never lists
	 * it.
	 */
	private void insertPlaceholder() {
		Account row = new Account();
		row.setUserName("添加账号");
		accounts.insert(row);
	}

	@Test
	public void currentAccountRules() {
		// Seeds the add row a first launch would insert, without launching MainActivity. It still
		// counts in getSize, which is 1 at the end.
		insertPlaceholder();
		Account a = account("a", "A", true);
		accounts.insertAndCurrentAccount(a);
		Account b = account("b", "B", true);
		accounts.insertAndCurrentAccount(b);
		assertEquals("b", currentRows());
		// The ID of the stored row matches the one on the passed object, and UserInfo holds an
		// equal Account.
		assertEquals(accounts.queryByAccountName("b").getID(), b.getID());
		assertEquals(b, UserInfo.getInstance().getCurrentAccount());

		accounts.insertAndCurrentAccount(account("a", "A", true)); // bound again: one row, newest, current
		assertEquals(Arrays.asList("a", "b"), accounts.getAllUserAccount());
		assertEquals("a", currentRows());

		// setCurrentAccount moves the flag in the provider and updates UserInfo in the same call.
		accounts.setCurrentAccount(accounts.queryByAccountName("b"));
		assertEquals("b", currentRows());
		assertEquals("b", UserInfo.getInstance().getCurrentAccountName());

		accounts.deleteByAccountName("b");
		// After the current account is deleted, resetCurrentAccount makes a remaining account
		// current. Here only "a" remains.
		accounts.resetCurrentAccount();
		assertEquals("a", currentRows());
		assertEquals("a", UserInfo.getInstance().getCurrentAccountName());

		accounts.deleteByAccountName("a");
		accounts.resetCurrentAccount(); // only the "add account" row is left: not an account
		assertNull(UserInfo.getInstance().getCurrentAccount());
		assertEquals("", currentRows());
		assertEquals(1, accounts.getSize());
	}

	@Test
	public void adapterRowKindsAndCountCap() {
		// A plain Activity is enough to inflate rows. The FrameLayout only serves as getView's
		// parent.
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout parent = new FrameLayout(activity);
		insertPlaceholder();
		AccountAdapter adapter = new AccountAdapter(activity, accounts.query());
		assertEquals(1, adapter.getCount());
		// Position 0 is the placeholder, inflated as the add row without a user_account view.
		View add = adapter.getView(0, null, parent);
		assertNull(add.findViewById(R.id.user_account));
		assertTrue(add.findViewById(R.id.item_bg).isSelected()); // no account yet: the add row is lit

		for (String name : new String[] { "a", "b" }) {
			// A null nickname, so the row shows the no_nickname text.
			accounts.insertAndCurrentAccount(account(name, null, true));
		}
		shadowOf(Looper.getMainLooper()).idle(); // the adapter requeries on the provider's change
		// Two accounts plus the add row: the newest, "b", is first and current, and the add row is
		// last and no longer lit.
		assertEquals(3, adapter.getCount());
		View first = adapter.getView(0, null, parent);
		assertEquals("b", text(first, R.id.user_account));
		assertEquals(activity.getString(R.string.no_nickname), text(first, R.id.user_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_selected).getVisibility());
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.item_selected).getVisibility());
		assertNull(adapter.getView(2, null, parent).findViewById(R.id.user_account));
		assertFalse(adapter.getView(2, null, parent).findViewById(R.id.item_bg).isSelected());

		for (String name : new String[] { "c", "d", "e" }) { // 6 rows: five accounts, no add row
			accounts.insertAndCurrentAccount(account(name, "N", true));
		}
		shadowOf(Looper.getMainLooper()).idle();
		// With the table full, the adapter shows only accounts, COUNT_TOTAL_ACCOUNT - 1 of them.
		// The newest is first, so position 4 is "a", inserted first.
		assertEquals(Constant.COUNT_TOTAL_ACCOUNT - 1, adapter.getCount());
		assertEquals("a", text(adapter.getView(4, null, parent), R.id.user_account));
	}
}
