/*
 * Drives the message box screen end to end. Each test binds the account at the server and switches
 * game protection so that the server holds messages. It then opens MessageBoxActivity and checks
 * what its AutoListView shows against the server and the local MessageManager store. The static
 * helpers do the UI work: listOf waits for the adapter, shown reads the rows, loadMore and press
 * fake scrolling and touches on the main looper, and confirm answers the latest dialog. The last
 * test checks DateUtil.compareTimeToNow's labels directly.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.model.Message;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.MessageManager;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.view.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The message box against the stand-in (paging, detail, delete one / all, the stored first page). */
public class MessageBoxTest extends AppTestSupport {

	/**
	 * Account name that every test here binds at the server and stores locally; message lookups in
	 * the store are keyed by it.
	 */
	private static final String ACC = "zhaoliu";

	/** Binds ACC to this install as the bind screen does, then switches protection: 1 + switches messages. */
	private static void bindWithMessages(int switches) {
		bindAtServer(ACC, "1", "13700000007");
		new AccountManager().insertAndCurrentAccount(account(ACC, null, true));
		for (int i = 0; i < switches; i++) {
			// Each switch must be answered with "0". Even i posts "2" and odd i posts "1", so 11
			// switches post 2, 1, …, 2, and the last one, which is the newest message, is a "2".
			assertEquals("0", post(ACC, false, Constant.PROTECT_URL, "key", "enter_game", "value", i % 2 == 0 ? "2" : "1"));
		}
	}

	private static AutoListView listOf(MessageBoxActivity box) {
		AutoListView list = box.findViewById(R.id.message_list);
		// The adapter is set only once the first load finishes, so callers must wait here before
		// reading rows.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static List<Message> shown(AutoListView list) {
		List<Message> items = new ArrayList<>();
		// Stops one short of getCount(), because the last position is the footer row that shows
		// the loading or fully loaded text. With ten messages getCount() is 11 and ten are
		// returned.
		for (int i = 0; i < list.getCount() - 1; i++) {
			items.add((Message) list.getItemAtPosition(i));
		}
		return items;
	}

	private static List<String> ids(List<Message> messages) {
		List<String> ids = new ArrayList<>();
		messages.forEach(m -> ids.add(m.getId()));
		return ids;
	}

	private static String footer(AutoListView list) {
		return ((TextView) list.findViewById(R.id.footer_text)).getText().toString();
	}

	/** Scrolls to the end of the list and lets it come to rest. */
	private static void loadMore(AutoListView list) {
		// getCount() - 2 is the last message row, the one just above the footer.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Robolectric does not scroll by itself, so the idle scroll state the list reacts to is
		// delivered by hand once the 100 ms idle has let layout settle.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		String loading = list.getContext().getString(R.string.loading);
		// Returns once the footer leaves the loading text, which the list shows while the next
		// page is fetched.
		waitFor(() -> !footer(list).equals(loading));
	}

	/** A finger down on the middle of row `position` of the list, held for `ms`, then lifted. */
	private static void press(AutoListView list, int position, long ms) {
		list.setSelection(position);
		View row = row(list, position);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Both events share down time t, so the pair forms one gesture. A hold of 0 ms gives a
		// tap, while 1000 ms passes the platform long-press timeout and gives a long press.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms idle lets the click or long-click handler run and any dialog or started
		// activity appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static View row(AutoListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Turns an adapter position into a child index; the row must be on screen, or this returns
		// null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void confirm() {
		// Clicks the confirm button of whichever dialog was shown last, so callers must have just
		// opened one.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
	}

	@Test
	public void messageBoxFromTheMainScreen() {
		Robolectric.setupActivity(MainActivity.class); // the first launch adds the "add account" row
		// Eleven switches plus the bind give twelve messages: one full page of ten, and two more
		// for loadMore.
		bindWithMessages(11);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View icon = main.findViewById(R.id.right_menu);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		// The icon only starts an intent, which is read back so the box is built from exactly what
		// MainActivity sent.
		Intent open = shadowOf(main).getNextStartedActivity();
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, open).setup().get();
		AutoListView list = listOf(box);
		assertEquals(10, shown(list).size());
		assertEquals("游戏保护已关闭", shown(list).get(0).getTitle());
		loadMore(list);
		assertTrue(shown(list).size() > 10);

		// a tap opens the detail page of the message under the finger and marks it read
		Message tapped = shown(list).get(2);
		press(list, 2, 0);
		AtomicReference<Intent> detail = new AtomicReference<>();
		// getNextStartedActivity removes the intent it returns, so updateAndGet keeps the first
		// non-null one instead of losing it on later polls.
		waitFor(() -> detail.updateAndGet(i -> i != null ? i : shadowOf(box).getNextStartedActivity()) != null);
		assertEquals(WebViewActivity.class.getName(), detail.get().getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, detail.get()).setup().get();
		WebView web = page.findViewById(R.id.my_web_view);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<h3>" + tapped.getTitle() + "</h3>"));
		// Only the tapped row loses its unread marker; its neighbour keeps it.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.msg_read).getVisibility());
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.msg_read).getVisibility());

		// a long press on row 3 deletes message 3, after the confirm dialog
		List<Message> before = shown(list);
		press(list, 3, 1000);
		confirm();
		// before was copied ahead of the delete, so it still has the old size to wait against.
		waitFor(() -> shown(list).size() == before.size() - 1);
		before.remove(3);
		assertEquals(ids(before), ids(shown(list)));

		// Once confirmed, right_menu2 clears every listed message, after which the box shows its
		// loading-state and empty views.
		box.findViewById(R.id.right_menu2).performClick();
		confirm();
		waitFor(() -> shown(list).isEmpty());
		assertEquals(View.VISIBLE, box.findViewById(R.id.loading_state_view).getVisibility());
		assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void pagesOfTenOlderThanTheLastShownUntilNoneLeftAndRefreshReloadsTheFirst() {
		// 24 switches give 25 messages, so pages of ten load as 10, 20 and 25.
		bindWithMessages(24);
		MessageBoxActivity box = Robolectric.setupActivity(MessageBoxActivity.class);
		AutoListView list = listOf(box);
		List<String> firstPage = ids(shown(list));
		assertEquals(10, firstPage.size());
		int before;
		// Keeps loading while each call adds exactly ten. With 25 messages the third call adds
		// five and ends the loop; if the total were a multiple of ten, an extra call adding none
		// would end it.
		do {
			before = shown(list).size();
			loadMore(list);
		} while (shown(list).size() == before + 10);
		List<Message> all = shown(list);
		assertTrue(all.size() >= 25);
		for (int i = 1; i < all.size(); i++) {
			// Times are unix seconds held as strings and must fall strictly from newest to oldest,
			// across page boundaries too.
			assertTrue(Long.parseLong(all.get(i).getTime()) < Long.parseLong(all.get(i - 1).getTime()));
		}
		if (all.size() % 10 != 0) {
			assertEquals(box.getString(R.string.load_full), footer(list));
		}
		// One more load past the end must add nothing.
		loadMore(list);
		assertEquals(all.size(), shown(list).size());

		// A refresh drops the loaded pages and fetches the first page again, and the next load
		// then returns the same second page as before.
		box.onRefresh();
		waitFor(() -> shown(list).size() == 10);
		assertEquals(firstPage, ids(shown(list)));
		loadMore(list);
		assertEquals(ids(all.subList(0, 20)), ids(shown(list)));
	}

	@Test
	public void deleteOneDropsThatMessageClearAllDropsTheAccountsListedMessages() {
		bindWithMessages(11);
		MessageManager store = new MessageManager();
		// A message for another account, which clear-all must leave alone.
		store.insert(new Message("lisi", "lisi-1", "别人的", "", "1", 1));
		// A first box is opened and closed so that leaving stores ACC's first ten messages, which
		// the next box is checked against.
		Robolectric.buildActivity(MessageBoxActivity.class).setup().pause().stop().destroy();
		MessageBoxActivity box = Robolectric.setupActivity(MessageBoxActivity.class);
		AutoListView list = listOf(box);
		List<Message> before = shown(list);
		assertEquals(ids(before), ids(store.getMessageList(ACC)));

		press(list, 0, 1000);
		confirm();
		// Deleting row 0 of ten leaves nine, both on screen and in the store.
		waitFor(() -> shown(list).size() == 9);
		before.remove(0);
		assertEquals(ids(before), ids(shown(list)));
		assertEquals(ids(before), ids(store.getMessageList(ACC)));

		box.findViewById(R.id.right_menu2).performClick();
		confirm();
		waitFor(() -> shown(list).isEmpty());
		assertTrue(store.getMessageList(ACC).isEmpty());
		// Clear-all removes only ACC's messages, so the other account's one remains.
		assertEquals(1, store.getMessageList("lisi").size());
		// the server lost them too: a refresh brings only the older ones left
		box.onRefresh();
		waitFor(() -> !shown(list).isEmpty());
		// before now holds the nine cleared messages, newest first, so before.get(8) is the oldest
		// of them. Of the twelve messages only the two older ones remain on the server, and the
		// newest of those must be older still.
		assertTrue(Long.parseLong(shown(list).get(0).getTime()) < Long.parseLong(before.get(8).getTime()));
	}

	@Test
	public void leavingStoresTheFirstTenAndAFailedFirstLoadShowsThem() throws Exception {
		bindWithMessages(11);
		MessageManager store = new MessageManager();
		// An older message for ACC that leaving must replace: afterwards the store holds exactly
		// the first ten shown.
		store.insert(new Message(ACC, "0", "旧", "旧", "1", 2));
		ActivityController<MessageBoxActivity> first = Robolectric.buildActivity(MessageBoxActivity.class).setup();
		AutoListView list = listOf(first.get());
		loadMore(list);
		assertTrue(shown(list).size() > 10);
		// Only the first ten are stored on leaving, even though a second page was loaded.
		List<String> firstTen = ids(shown(list)).subList(0, 10);
		first.pause().stop().destroy();
		assertEquals(firstTen, ids(store.getMessageList(ACC)));

		// A queue whose network fails every request with NoConnectionError, so the next box's
		// first load fails.
		RequestQueue down = new RequestQueue(new NoCache(), request -> {
			throw new NoConnectionError();
		});
		down.start();
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		// mRequestQueue is a static field of RequestManager, hence the null target; from here on,
		// each request the app sends goes through the failing queue.
		queue.set(null, down);
		try {
			MessageBoxActivity box = Robolectric.setupActivity(MessageBoxActivity.class);
			// On that failure the box falls back to the stored first ten and toasts the network
			// error.
			assertEquals(firstTen, ids(shown(listOf(box))));
			assertEquals(box.getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stops the queue's dispatcher threads whether or not the checks pass.
			down.stop();
		}
	}

	@Test
	public void compareTimeToNowLabels() {
		Calendar c = Calendar.getInstance();
		// Midnight today, which compareTimeToNow labels with the hour and minute.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		assertEquals("00:00", label(c));
		// Twelve hours before midnight is noon yesterday, which gets the one-day-back label;
		// another day back gives the two-days-back label.
		c.add(Calendar.HOUR_OF_DAY, -12);
		assertEquals("昨天", label(c));
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("前天", label(c));
		// a month back, on the same day number: older than three days, so a date
		c.add(Calendar.DAY_OF_MONTH, 2);
		c.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(c.getTime()), label(c));
		// A time 120 seconds in the future gets the invalid-date text.
		assertEquals("输入日期有误", DateUtil.compareTimeToNow(String.valueOf(DateUtil.getUnixTime() + 120)));
	}

	private static String label(Calendar c) {
		// compareTimeToNow takes unix seconds as a decimal string, so the milliseconds are divided
		// by 1000.
		return DateUtil.compareTimeToNow(String.valueOf(c.getTimeInMillis() / 1000));
	}
}
