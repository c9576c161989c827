/*
 * Drives the login and bind screens end to end against the test server. The helpers follow each
 * started intent into a new Robolectric activity, kept in at, and tap waits out any LoadingDialog
 * the tap showed, so each step sees the server's answer before the next. Results are read back
 * from AccountManager, Settings, toasts and dialogs, covering the phone-confirm and phone-bind
 * paths, the captcha pane and its check, and the local refusals before login.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.constant.Constant;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Binding an account (phone to confirm, phone to bind, captcha pane) and the captcha check. */
public class BindAccountTest extends AppTestSupport {

	/**
	 * The screen that type and tap act on. next() moves it to each newly started screen.
	 */
	private Activity at;
	/**
	 * MainActivity's controller, kept so backToMain can deliver the finishing intent to the same
	 * instance.
	 */
	private ActivityController<MainActivity> main;

	private static Intent started(Class<?> cls) {
		Intent[] i = new Intent[1];
		// Polls the application's started-activity queue, since screens start the next one only
		// after a server answer. The intent is taken, so the next call sees the one after it.
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** Waits for the next started screen and brings it up. */
	private <T extends Activity> T next(Class<T> cls) {
		T a = Robolectric.buildActivity(cls, started(cls)).setup().get();
		at = a;
		return a;
	}

	/** The main screen (singleTask) gets the intent that ends the binding. */
	private MainActivity backToMain() {
		// restart, then newIntent, mirrors a singleTask activity being brought back through
		// onNewIntent rather than re-created.
		return main.restart().newIntent(started(MainActivity.class)).resume().get();
	}

	private void type(int id, String text) {
		((EditText) at.findViewById(id)).setText(text);
	}

	/** Taps and waits until the loading dialog the tap showed (if any) is gone. */
	private void tap(int id) {
		at.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// A latest dialog that is not a LoadingDialog, or no dialog, ends the wait at once.
		// Otherwise the wait lasts until the request behind it has answered and dismissed it.
		waitFor(() -> !(d instanceof LoadingDialog) || !d.isShowing());
	}

	private static void toast(int id) {
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** The text of the dialog on top, which is then confirmed. */
	private static String confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		String t = text(d.findViewById(R.id.text_content));
		d.findViewById(R.id.dialog_confirm).performClick();
		return t;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The drawable resource an ImageView shows or a view's background came from. */
	private static int res(View v) {
		// Resource ids let tests compare states such as the login button's enabled and disabled
		// backgrounds.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private LoginActivity login(String account, String password) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		at = main.get();
		tap(R.id.default_panel);
		LoginActivity login = next(LoginActivity.class);
		// MainActivity is stopped, as it would be when the login screen covers it.
		main.pause().stop();
		type(R.id.user_account, account);
		type(R.id.password, password);
		tap(R.id.login);
		return login;
	}

	@Test
	public void bindsAccountWithItsBoundPhone() {
		login("LiSi", "123456");
		Intent confirmPhone = started(SafetyVerificationActivity.class);
		ActivityController<SafetyVerificationActivity> left = Robolectric.buildActivity(SafetyVerificationActivity.class, confirmPhone).setup();
		left.get().findViewById(R.id.confirm).performClick();
		left.pause().stop().destroy(); // left before the code request answered: the answer opens nothing
		// A fresh screen from the same intent repeats the step and shows the account's bound
		// phone.
		at = Robolectric.buildActivity(SafetyVerificationActivity.class, confirmPhone).setup().get();
		assertTrue(text(at.findViewById(R.id.confirm_tip)).contains("13912345678"));
		Settings.saveBoundAccount("LiSi!#!"); // bound here once before
		tap(R.id.confirm);
		next(SafetyVerificationActivity.class);
		type(R.id.verification_code, "12345"); // too short: nothing is sent
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(R.id.confirm);
		// No dialog appears, because the code length is checked before any request.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		String code = SERVER.lastSmsCode("lisi");
		type(R.id.verification_code, code);
		tap(R.id.confirm);
		toast(R.string.bind_success);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(code))); // signed values stay out of the log
		MainActivity home = backToMain();
		Account a = new AccountManager().queryByAccountName("LiSi");
		// The bound account is stored as current, with protection on.
		assertTrue(a.isCurrentAccount() && a.isGameGuard());
		assertEquals(code, Settings.getSMSCode("LiSi"));
		// The account was already in the list, so the list is not extended. In the other test a
		// new name is appended.
		assertEquals("LiSi!#!", Settings.getBoundAccount());
		// The token shows as two groups of three digits separated by two spaces.
		waitFor(() -> text(home.findViewById(R.id.token_text)).matches("\\d{3}  \\d{3}"));
		// the unread-message check is signed with the account's token key
		waitFor(() -> res(home.findViewById(R.id.right_menu)) == R.drawable.have_message_icon);
	}

	@Test
	public void bindsAccountWithoutPhoneToTheTypedOne() {
		login("wangwu", "qwerty");
		ActivityController<SafetyVerificationActivity> bindPhone = Robolectric.buildActivity(SafetyVerificationActivity.class, started(SafetyVerificationActivity.class)).setup();
		at = bindPhone.get();
		Settings.saveBoundAccount("old!#!");
		// With the number still empty, the screen only prompts for one.
		tap(R.id.confirm);
		toast(R.string.bind_phone_txt);
		type(R.id.phone_num, "137000011112");
		tap(R.id.confirm);
		// A twelve-digit number is refused by length before any request.
		toast(R.string.bind_phone_outoflength);
		// a space and a star reach the server's phone check, not its sign check
		type(R.id.phone_num, "137 0001*11");
		tap(R.id.confirm);
		// The server's own error text is shown as the toast.
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		type(R.id.phone_num, "13700001111");
		at = bindPhone.recreate().get(); // turned: the typed number stays
		assertEquals("13700001111", text(at.findViewById(R.id.phone_num)));
		tap(R.id.confirm);
		next(SafetyVerificationActivity.class);
		// The tip masks all but the first three and last two digits.
		assertTrue(text(at.findViewById(R.id.verification_tip)).endsWith("137******11"));
		View resend = at.findViewById(R.id.obtain_verification_code);
		// Resend stays disabled during a countdown, and moving the clock 61 s ahead enables it.
		assertFalse(resend.isEnabled());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		String first = SERVER.lastSmsCode("wangwu");
		// Resending issues a new code, so the server now rejects the first one.
		tap(R.id.obtain_verification_code);
		toast(R.string.obtain_tip);
		type(R.id.verification_code, first);
		tap(R.id.confirm);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(R.id.verification_code, SERVER.lastSmsCode("wangwu"));
		tap(R.id.confirm);
		backToMain();
		assertTrue(new AccountManager().queryByAccountName("wangwu").isCurrentAccount());
		// The new account is appended after the older entry, and each entry ends with the same
		// separator.
		assertEquals("old!#!wangwu!#!", Settings.getBoundAccount());
	}

	/** A raw form post: binding to another install's appid is nothing the app's requests can send. */
	private static void post(String path, String form) throws Exception {
		// The form is sent as written, without the app's signing fields, so the server takes the
		// appid given in it.
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void captchaAfterWrongPasswordsThenMovesTokenHere() throws Exception {
		// Player01's token lives on another phone
		post("sendcode", "login_account=Player01&appid=elsewhere&is_bind_phone=2&type=1");
		post("bind", "login_account=Player01&appid=elsewhere&type=1&code=" + SERVER.lastSmsCode("Player01"));
		// A wrong password gets the server's error text. After more failed logins the screen shows
		// the captcha pane, even with the right password.
		login("Player01", "wrong");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		tap(R.id.login);
		tap(R.id.login);
		type(R.id.password, "hello2024");
		tap(R.id.login);
		assertEquals(View.VISIBLE, at.findViewById(R.id.layout_verificationcode).getVisibility());
		ImageView image = at.findViewById(R.id.verification_bitmap);
		waitFor(() -> image.getDrawable() != null);
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// With native graphics the decoded captcha has real dimensions, 100 by 40.
		assertEquals(100, picture.getWidth());
		assertEquals(40, picture.getHeight());
		// Tapping the image loads a new captcha, so the drawable object changes.
		Object first = image.getDrawable();
		tap(R.id.verification_bitmap);
		waitFor(() -> image.getDrawable() != first);
		// The answer the server holds for this install's UUID.
		type(R.id.verification_code, SERVER.captchaFor(Settings.getUUID()));
		tap(R.id.confirm);
		// The account's token is bound on another install, so the app asks to move it here before
		// going on to confirm the phone.
		assertEquals(at.getString(R.string.bind_new_token_dialog_content), confirmDialog());
		next(SafetyVerificationActivity.class);
		assertTrue(text(at.findViewById(R.id.confirm_tip)).contains("15000001111"));
	}

	@Test
	public void captchaCheckGoesOnToConfirmPhone() {
		// Stores a current account and sets the previous view to "Login" directly, then opens the
		// captcha screen without logging in.
		at = Robolectric.setupActivity(MainActivity.class);
		Account a = new Account();
		a.setUserAccount("zhangsan");
		new AccountManager().insertAndCurrentAccount(a);
		UserInfo.getInstance().setPreView("Login");
		SafetyVerificationActivity.openVerificationCodeActivity(at);
		next(SafetyVerificationActivity.class);
		ImageView image = at.findViewById(R.id.verification_bitmap);
		waitFor(() -> image.getDrawable() != null);
		// A wrong answer is refused with the server's message, and the screen stays.
		type(R.id.verification_code, "x");
		tap(R.id.confirm);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(R.id.verification_code, SERVER.captchaFor(Settings.getUUID()));
		tap(R.id.confirm);
		next(SafetyVerificationActivity.class);
		// A correct answer continues to phone confirmation for the stored account.
		assertTrue(text(at.findViewById(R.id.confirm_tip)).contains("13800138000"));
	}

	@Test
	public void loginRefusesBlankInputLimitsAndAnAccountBoundHere() {
		login(" ", "");
		View login = at.findViewById(R.id.login);
		// The button shows the disabled background while the password is empty. A single space
		// enables it, yet the tap sends nothing because both fields are trimmed.
		assertEquals(R.drawable.nex_tbtn_un, res(login));
		type(R.id.password, " ");
		assertEquals(R.drawable.next_btn_bg, res(login));
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(R.id.login);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // blank after trim

		type(R.id.user_account, "Player01");
		type(R.id.password, "hello2024");
		// Fifteen accounts are already bound on this install, so the bind-limit dialog shows
		// instead of a login.
		Settings.saveBoundAccount("a!#!b!#!c!#!d!#!e!#!f!#!g!#!h!#!i!#!j!#!k!#!l!#!m!#!n!#!o!#!");
		tap(R.id.login);
		assertEquals(at.getString(R.string.bind_limit), confirmDialog());

		Settings.saveBoundAccount("");
		// Once bound here at the server, the app reports that the account already has its token on
		// this install.
		bindAtServer("Player01", "2", "");
		tap(R.id.login);
		assertEquals(at.getString(R.string.had_bind_token_dialog_content), confirmDialog());

		for (int i = 0; i < 5; i++) { // 6 rows with the "add account" one
			Account a = new Account();
			a.setUserAccount("row" + i);
			new AccountManager().insert(a);
		}
		dialogs = ShadowDialog.getShownDialogs().size();
		tap(R.id.login);
		// A full account table stops the login before any request or dialog.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
