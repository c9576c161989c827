/*
 * Drives the dynamic-token tab of MainActivity, the game-protection label and CheckerTimeActivity
 * under Robolectric against SERVER, whose clock runs SKEW seconds ahead so the saved time distance
 * can be checked. Each UI test calls launch() to set the skew and wait for the first calibration,
 * then bind() to register ACC at SERVER and store() to make it the current local account.
 * stopScreens() destroys the activity, unbinds ACC only if bind() ran, and resets the skew and
 * CheckerTimeActivity.isChangeTime. Expected token text is rebuilt with TokenVCodeUtil from the
 * same settings the app reads. The last test checks the code function directly by steering the
 * time distance.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.TokenVCodeUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kankan.wheel.widget.WheelView;

/** The dynamic token and game protection, clock calibration, and the rules of the token code. */
public class DynamicTokenTest extends AppTestSupport {

	private static final String ACC = "Player01";
	/** How far (s) the stand-in's clock runs ahead of the phone's. */
	private static final int SKEW = 1000;
	/**
	 * Kept so stopScreens() can tear the activity down; it stays null in a test that never
	 * launches one.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Set by bind(), so stopScreens() unbinds at SERVER only when this test bound the account.
	 */
	private boolean bound;

	@After
	public void stopScreens() {
		if (main != null) {
			main.pause().stop().destroy(); // ends the token's update thread
		}
		if (bound) { // unbind, so that other tests find ACC as the accounts file has it
			unbindAtServer(ACC);
		}
		// Both values live beyond this test instance, so they are put back here before the next
		// test starts.
		SERVER.setClockSkew(0);
		CheckerTimeActivity.isChangeTime = false;
	}

	/** A first launch, its clock calibrated against the stand-in. */
	private MainActivity launch() {
		// Set before the activity is built, so the calibration made during its launch already sees
		// the skew.
		SERVER.setClockSkew(SKEW);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// A distance of 0 means no calibration has been saved yet, so the wait ends once the reply
		// is stored.
		waitFor(() -> Settings.getTimeDistance() != 0);
		assertEquals(SKEW, Settings.getTimeDistance(), 15); // server minus local, give or take the round trip
		return main.get();
	}

	/** Binds ACC to this install at the stand-in, as ObtainVerificationCodeFragment sends it. */
	private void bind() {
		// bound is set after the call, so a bindAtServer that throws leaves nothing for
		// stopScreens() to undo.
		bindAtServer(ACC, "2", "");
		bound = true;
	}

	/** Stores ACC as the current account with protection on, as a finished binding does. */
	private static void store(String nickname) {
		Account a = account(ACC, nickname, true);
		a.setUserAvatar("fg-a-ava-4");
		new AccountManager().insertAndCurrentAccount(a);
		// Idling the main looper runs the UI updates queued by the account change before the test
		// reads any view.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "abc  def" from TokenVCodeUtil for ACC, this install, its SMS code and the corrected clock. */
	private static String expectedCode() {
		String appid = Settings.getUUID();
		// The app key comes from account, install UUID and stored SMS code, and the code from that
		// key and the UUID. A six-digit code such as 393263 is shown as "393  263".
		String c = TokenVCodeUtil.makeTokenVCode(ACC, TokenVCodeUtil.makeAppKey(ACC, appid, Settings.getSMSCode(ACC)), appid);
		return c.substring(0, 3) + "  " + c.substring(3);
	}

	private static long corrected() {
		// The local Unix time plus the saved offset: with local 1700000000 and offset 1000 this
		// gives 1700001000.
		return DateUtil.getUnixTime() + Settings.getTimeDistance();
	}

	private static String hhmm(long unixTime) {
		// Multiplied by 1000 because Date takes milliseconds; formatted in the default time zone.
		return new SimpleDateFormat("HH:mm").format(new Date(unixTime * 1000));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// Reads views inside the fragment tagged "dynamic"; this fails if that fragment has no
		// view yet.
		return (T) main.get().getSupportFragmentManager().findFragmentByTag("dynamic").getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void tokenShowsBoundAccountsCodeAndRenewsItEachSlot() {
		MainActivity activity = launch();
		// With no account stored, the default panel shows and tapping it starts LoginActivity.
		view(R.id.default_panel).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The offset set below first adds 600 s, which is twenty whole 30-s slots, so the phase
		// within the slot is unchanged. It then moves the clock to second 26 of its slot: if
		// corrected() % 30 is 20, floorMod(26 - corrected(), 30) is 6.
		bind();
		// 600 s off the stand-in's clock, four seconds before a 30-s boundary
		Settings.saveTimeDistance(Settings.getTimeDistance() + 600 + Math.floorMod(26 - corrected(), 30));
		store("玩家一号");
		assertEquals(View.GONE, view(R.id.default_panel).getVisibility());
		assertEquals("玩家一号(Pl****01)", text(R.id.user_account));
		assertEquals(R.drawable.user_avatar_4, shadowOf(((ImageView) view(R.id.user_head_img)).getDrawable()).getCreatedFromResId());
		// The code read right after storing must already match. The wait then lasts about four
		// seconds, until the slot rolls over.
		String first = text(R.id.token_text);
		assertEquals(expectedCode(), first);
		waitFor(() -> !first.equals(text(R.id.token_text)));
		assertEquals(expectedCode(), text(R.id.token_text));
		ProgressBar bar = view(R.id.token_valid_progress);
		// Progress is the second within the slot plus one, so it runs 1 to 30: at second 29 the
		// bar shows 30.
		waitFor(() -> bar.getProgress() == corrected() % 30 + 1);
		// a tick that lands past second 0 of the next slot still renews the code
		Settings.saveTimeDistance(Settings.getTimeDistance() + Math.floorMod(10 - corrected(), 30));
		// The offset has just moved the clock to second 10 of its slot. Progress above 10 shows
		// that a tick has run at the new time.
		waitFor(() -> bar.getProgress() > 10);
		String stale = text(R.id.token_text);
		// Jumping 25 s from about second 11 lands near second 6 of the next slot. The renewal
		// therefore cannot depend on a tick at second 0.
		Settings.saveTimeDistance(Settings.getTimeDistance() + 25);
		waitFor(() -> !stale.equals(text(R.id.token_text)));
		assertEquals(expectedCode(), text(R.id.token_text));

		view(R.id.scan_icon).performClick();
		assertEquals(ScanCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		String beforeRefresh = text(R.id.token_text);
		// While the new calibration runs, the refresh button hides and R.id.juahua shows; both
		// swap back when the calibration ends.
		view(R.id.refresh_dy_num).performClick();
		assertEquals(View.GONE, view(R.id.refresh_dy_num).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.juahua).getVisibility());
		waitFor(() -> view(R.id.refresh_dy_num).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.juahua).getVisibility());
		// The refresh recalibrates against SERVER, dropping the hand-made offsets back to SKEW, so
		// the code changes.
		assertEquals(SKEW, Settings.getTimeDistance(), 1);
		assertEquals(expectedCode(), text(R.id.token_text));
		assertNotEquals(beforeRefresh, text(R.id.token_text));
	}

	@Test
	public void protectLabelFollowsTheServersAnswer() {
		launch();
		store(null); // an account the stand-in doesn't know as bound here: -12
		assertEquals("未设置昵称(Pl****01)", text(R.id.user_account));
		// Tapping the protection label leads to a confirm dialog. Confirming deletes the account
		// locally and brings back the default panel.
		view(R.id.protect_icon).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextConfirmDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(new AccountManager().queryByAccountName(ACC));
		assertEquals(View.VISIBLE, view(R.id.default_panel).getVisibility());

		bind();
		store("玩家一号");
		TextView label = view(R.id.protect_icon);
		String on = main.get().getString(R.string.protect_on);
		String off = main.get().getString(R.string.protect_off);
		assertEquals(on, label.getText().toString());
		label.performClick(); // ret 0: switched off and stored
		waitFor(() -> off.equals(label.getText().toString()));
		assertEquals(main.get().getString(R.string.protect_off_explain), ShadowToast.getTextOfLatestToast());
		assertFalse(new AccountManager().queryByAccountName(ACC).isGameGuard());

		// The flag is changed only on the phone, so the next tap asks SERVER to switch off
		// something it already has off.
		Account current = UserInfo.getInstance().getCurrentAccount();
		current.setGameGuard(true); // the phone thinks it is on, the stand-in has it off
		new AccountManager().update(current);
		shadowOf(Looper.getMainLooper()).idle();
		// update() alone is enough to refresh the label, once the looper has idled.
		assertEquals(on, label.getText().toString());
		label.performClick(); // ret -1: flipped in memory only
		waitFor(() -> off.equals(label.getText().toString()));
		assertEquals("游戏保护已是关闭状态", ShadowToast.getTextOfLatestToast());
		// On ret -1 the stored flag stays true; only the label and the toast change.
		assertTrue(new AccountManager().queryByAccountName(ACC).isGameGuard());
	}

	@Test
	public void checkerTimeCalibratesByHandAndAgainstTheServer() {
		MainActivity activity = launch();
		bind();
		store("玩家一号");
		// The More tab must be opened first for R.id.check_datetime to be found in the activity.
		activity.findViewById(R.id.home_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.check_datetime).performClick();
		// The checker is built from the intent that MainActivity started.
		CheckerTimeActivity checker = Robolectric.buildActivity(CheckerTimeActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView clock = checker.findViewById(R.id.manual_checker);
		// The manual clock shows the corrected time, not the phone's own time.
		assertEquals(hhmm(corrected()), clock.getText().toString());

		clock.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(12);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(34);
		picker.findViewById(R.id.dialog_confirm).performClick();
		// This is today's 12:34 in the default zone. The saved offset must become that time minus
		// local time, within 1 s.
		long picked = LocalDate.now().atTime(12, 34).atZone(ZoneId.systemDefault()).toEpochSecond();
		assertEquals(picked - DateUtil.getUnixTime(), Settings.getTimeDistance(), 1);
		assertEquals("12:34", clock.getText().toString());

		// Moving SERVER's clock a further hour lets the automatic check prove that it replaced the
		// hand-set offset.
		SERVER.setClockSkew(SKEW + 3600);
		checker.findViewById(R.id.auto_checker).performClick();
		waitFor(() -> main.get().getString(R.string.auto_check_finish).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SKEW + 3600, Settings.getTimeDistance(), 1);
		assertEquals(hhmm(corrected()), clock.getText().toString());

		checker.findViewById(R.id.left_menu).performClick();
		assertTrue(checker.isFinishing());
		String before = text(R.id.token_text);
		// Pausing and resuming the main activity, then reopening the token tab, makes it show the
		// code for the new offset.
		main.pause().resume();
		activity.findViewById(R.id.dynamic_token).performClick();
		assertEquals(expectedCode(), text(R.id.token_text));
		assertNotEquals(before, text(R.id.token_text));
	}

	/**
	 * Saves an offset so that the corrected clock reads at, then builds the code for the given
	 * account, install and SMS code. ACC's stored SMS code is not touched.
	 */
	private static String code(String account, String appid, String sms, long at) {
		Settings.saveTimeDistance((int) (at - DateUtil.getUnixTime()));
		return TokenVCodeUtil.makeTokenVCode(account, TokenVCodeUtil.makeAppKey(account, appid, sms), appid);
	}

	@Test
	public void codeIsStableAndChangesWithAccountInstallSmsCodeAndSlot() {
		long noon = 1700049600L; // 2023-11-15 12:00 UTC, a slot's start
		String code = code("Player01", "uuid-1", "123456", noon);
		assertEquals("393263", code);
		assertEquals(code, code("Player01", "uuid-1", "123456", noon + 20));
		// Only the letter case differs here, and the code stays the same, so case is ignored for
		// the account name.
		assertEquals(code, code("PLAYER01", "uuid-1", "123456", noon));
		assertNotEquals(code, code("Player02", "uuid-1", "123456", noon));
		assertNotEquals(code, code("Player01", "uuid-2", "123456", noon));
		assertNotEquals(code, code("Player01", "uuid-1", "123457", noon));
		// Thirty seconds later falls in the next slot.
		assertNotEquals(code, code("Player01", "uuid-1", "123456", noon + 30));
		assertNotEquals(code, code("Player01", "uuid-1", "123456", noon + 86400)); // same slot, next day
	}
}
