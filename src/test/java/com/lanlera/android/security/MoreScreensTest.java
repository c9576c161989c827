/*
 * Exercises the screens reached from MainActivity's More tab: the install id, help and protocol
 * pages online and offline, feedback with its captcha and phone line, version checks and
 * downloads, the about page and sharing. more() opens the tab, tap() clicks a view and returns the
 * intent it started, and open() builds the target activity from that intent, so each flow is
 * followed one screen at a time. The test server's version and MoreFragment.isStartDownload are
 * shared between tests and reset after each one.
 */
package com.lanlera.android.security;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlera.android.constant.Constant;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.uuid.UUIDManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens behind the "More" tab, against the stand-in server. */
public class MoreScreensTest extends AppTestSupport {

	@After
	public void resetMore() {
		// Reset after every test so a download started in one test does not make the next see one
		// as already running; version 1.0 with no url means no update is offered.
		MoreFragment.isStartDownload = false;
		SERVER.setVersion("1.0", 0, "", "", "");
	}

	private static MainActivity more() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.home_more).performClick();
		// Idling the main looper lets the tab switch, and any work it posts, finish before the
		// caller looks up views.
		shadowOf(getMainLooper()).idle();
		return main;
	}

	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null if the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails fast when the intent targets another screen, then builds the activity through its
		// whole start-up.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the action, waits for the text dialog it shows and checks its text. */
	private static Dialog dialogAfter(Runnable action, String text) {
		// The dialog shown before the action, kept so that a new dialog can be told from an old
		// one by identity.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		// Waits for a dialog that is both new and a TextConfirmDialog, since other dialogs may
		// appear first.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof TextConfirmDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(text, text(d.getWindow().getDecorView(), R.id.text_content));
		return d;
	}

	/** The More tab while the server offers 9.0; waits for its tip and for MainActivity's own update dialog. */
	private static MainActivity moreWithUpdate() {
		// 9.0 is above the app's version name 1.0, so both the More tab and MainActivity see an
		// update; the last argument is the text the update dialog shows.
		SERVER.setVersion("9.0", 0, Constant.BASE_URL + "app.apk", "发现新版本", "修复问题");
		// The dialog count before launch, so the wait needs one dialog more than that.
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity main = more();
		waitFor(() -> main.findViewById(R.id.update_tip).getVisibility() == View.VISIBLE
				&& ShadowDialog.getShownDialogs().size() > shown);
		return main;
	}

	private static String clipboard() {
		ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
		// Throws if nothing was copied, so callers read it only after a copy.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void uuidShownInFoursAndCopiedByLongPress() {
		// Mounted external storage lets the id also be kept in an external file, which the end of
		// this test relies on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UUIDActivity screen = open(UUIDActivity.class, tap(more(), R.id.query_uuid));
		String uuid = Settings.getUUID();
		TextView view = screen.findViewById(R.id.uuid);
		// The id is shown split after characters 4, 8 and 12, with the rest in one piece.
		assertEquals(uuid.substring(0, 4) + " " + uuid.substring(4, 8) + " " + uuid.substring(8, 12) + " "
				+ uuid.substring(12), view.getText().toString());

		// A long press opens a popup whose copy button puts the raw, unspaced id on the clipboard,
		// closes the popup and toasts.
		view.performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btnCopy).performClick();
		assertFalse(popup.isShowing());
		assertEquals(uuid, clipboard());
		assertEquals(str(R.string.have_copy_text), ShadowToast.getTextOfLatestToast());

		Settings.setUUID(null); // preferences cleared: the next launch takes the id back from the external file
		Robolectric.setupActivity(MainActivity.class);
		// The relaunch must restore the same id rather than make a new one.
		assertEquals(uuid, Settings.getUUID());
	}

	@Test
	public void uuidGroupingForAnyLength() {
		// Ten characters split into groups of 4, 4 and 2, eight end without a trailing space, and
		// three stay as they are.
		String[][] cases = { { "0123456789", "0123 4567 89" }, { "01234567", "0123 4567" }, { "012", "012" } };
		for (String[] c : cases) {
			Settings.setUUID(c[0]);
			assertEquals(c[1], text(Robolectric.setupActivity(UUIDActivity.class).getWindow().getDecorView(), R.id.uuid));
		}
	}

	@Test
	public void helpAndProtocolOnlineOrFromAssets() {
		MainActivity main = more();
		Intent help = tap(main, R.id.help);
		assertEquals(Constant.HELP_URL, help.getDataString());
		WebViewActivity web = open(WebViewActivity.class, help);
		WebView page = web.findViewById(R.id.my_web_view);
		// With a network, help opens the online page in WebViewActivity.
		assertEquals(Constant.HELP_URL, shadowOf(page).getLastLoadedUrl());
		// shouldOverrideUrlLoading must claim an outside link and ask first; confirming then
		// starts a VIEW intent for that link.
		dialogAfter(() -> assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.org/a")),
				str(R.string.open_url_dialog_content)).findViewById(R.id.dialog_confirm).performClick();
		Intent outside = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.org/a", outside.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a link that no installed app opens
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nosuch:a");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// checkActivities(true) makes starting an unresolvable intent throw, so the confirm above
		// passes only if the app copes with that. It is switched off again so that later starts
		// are just recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		AboutUsActivity about = open(AboutUsActivity.class, tap(main, R.id.about));
		// The protocol button on the about page opens the online protocol url.
		assertEquals(Constant.PROTOCAL_URL, tap(about, R.id.protocol).getDataString());

		// With no active network the same buttons open LocalHtmlActivity, which loads the bundled
		// asset pages instead.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		LocalHtmlActivity local = open(LocalHtmlActivity.class, tap(main, R.id.help));
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) local.findViewById(R.id.wvHelp)).getLastLoadedUrl());
		local = open(LocalHtmlActivity.class, tap(about, R.id.protocol));
		assertEquals("file:///android_asset/protocal.html",
				shadowOf((WebView) local.findViewById(R.id.wvHelp)).getLastLoadedUrl());
	}

	/** Opens the leave-message screen and waits for its captcha image. */
	private static LeaveMessageActivity leave(FeedbackActivity feedback) {
		LeaveMessageActivity screen = open(LeaveMessageActivity.class, tap(feedback, R.id.message_item));
		// The screen loads a captcha image on open, and the wait ends once that image is set.
		waitFor(() -> ((ImageView) screen.findViewById(R.id.verification_bitmap)).getDrawable() != null);
		return screen;
	}

	private static void sent(LeaveMessageActivity screen, int button) {
		// A successful send shows the submit-success dialog, and confirming it must close the
		// screen.
		dialogAfter(() -> screen.findViewById(button).performClick(), str(R.string.submit_success))
				.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(screen.isFinishing());
	}

	private static void sent(FeedbackActivity feedback, String content) {
		LeaveMessageActivity screen = leave(feedback);
		((EditText) screen.findViewById(R.id.msg_box)).setText(content);
		sent(screen, R.id.right_menu2);
	}

	@Test
	public void feedbackSentCaptchaFromTheThirdAndDial() {
		FeedbackActivity feedback = open(FeedbackActivity.class, tap(more(), R.id.feedback));
		// The first two messages from this install go through without a captcha.
		sent(feedback, "第一条留言");
		sent(feedback, "第二条留言");
		LeaveMessageActivity third = leave(feedback);
		((EditText) third.findViewById(R.id.msg_box)).setText("第三条留言");
		third.findViewById(R.id.right_menu2).performClick();
		// The third send is held back: the message layout is hidden and the verification-code
		// layout is shown instead.
		waitFor(() -> third.findViewById(R.id.layout_verificationcode).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, third.findViewById(R.id.layout_leaveMessge).getVisibility());
		((EditText) third.findViewById(R.id.verification_code)).setText(SERVER.captchaFor(Settings.getUUID()));
		sent(third, R.id.confirm);

		dialogAfter(() -> feedback.findViewById(R.id.dial_item).performClick(), str(R.string.customer_service_phone))
				.findViewById(R.id.dialog_confirm).performClick();
		// Read from the application's record of started activities.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + str(R.string.customer_service_phone), dial.getDataString());
	}

	@Test
	public void feedbackLengthBounds() {
		// The screen is opened without MainActivity, so the install id is set up here first.
		new UUIDManager().init();
		RuntimeEnvironment.setQualifiers("xhdpi"); // the submit label is sized once, not scaled twice
		LeaveMessageActivity screen = Robolectric.setupActivity(LeaveMessageActivity.class);
		// getDimension returns pixels at xhdpi, so equal sizes mean the label was not scaled a
		// second time.
		assertEquals(screen.getResources().getDimension(R.dimen.submit_size), ((TextView) screen.findViewById(R.id.right_menu2)).getTextSize(), 0.01);
		EditText box = screen.findViewById(R.id.msg_box);
		// Empty and blank text get the enter-a-message toast, and 201 characters get the length
		// toast.
		String[][] refused = { { "", str(R.string.input_feedback_message) }, { "   ", str(R.string.input_feedback_message) },
				{ "长".repeat(201), str(R.string.leave_message_txt) } };
		for (String[] c : refused) {
			box.setText(c[0]);
			screen.findViewById(R.id.right_menu2).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused inputs may reach a dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// 202 characters counting the spaces but 200 after trimming, which is the longest message
		// accepted.
		box.setText(" " + "长".repeat(200) + " ");
		sent(screen, R.id.right_menu2);
	}

	@Test
	public void checkVersionOffersUpdateThenSaysDownloading() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = moreWithUpdate();
		// Tapping the check while an update is offered toasts at once, then shows the update
		// dialog with its notes; confirming it queues exactly one DownloadManager request.
		dialogAfter(() -> {
			main.findViewById(R.id.check_version_panel).performClick();
			assertEquals(str(R.string.checking_version), ShadowToast.getTextOfLatestToast());
		}, "修复问题").findViewById(R.id.dialog_confirm).performClick();
		DownloadManager dm = main.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(dm).getRequestCount());

		// A second check while that download runs only toasts that it is already downloading.
		main.findViewById(R.id.check_version_panel).performClick();
		assertEquals(str(R.string.had_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkVersionWhenLatest() {
		MainActivity latest = more();
		// Waits until the tab's tip reads the plain check-version text, which shows that the
		// version answer has arrived and found no update.
		waitFor(() -> text(latest.getWindow().getDecorView(), R.id.check_version_right_tip).equals(str(R.string.check_version_tip)));
		latest.findViewById(R.id.check_version_panel).performClick();
		assertEquals(str(R.string.versionest), ShadowToast.getTextOfLatestToast());

		// an update offered and put off, then latest again when tapped: the "latest" dialog, downloading nothing
		MainActivity main = moreWithUpdate();
		// Cancelling the offered update downloads nothing.
		dialogAfter(() -> main.findViewById(R.id.check_version_panel).performClick(), "修复问题")
				.findViewById(R.id.dialog_cancel).performClick();
		// The server goes back to the app's own version before the next tap.
		SERVER.setVersion("1.0", 0, "", "", "");
		// Now a dialog rather than a toast says there is no update, titled with the
		// had_bind_token_dialog_title string.
		Dialog d = dialogAfter(() -> main.findViewById(R.id.check_version_panel).performClick(), str(R.string.noupdate_dialog));
		assertEquals(str(R.string.had_bind_token_dialog_title), text(d.getWindow().getDecorView(), R.id.dialog_title));
		d.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(0, shadowOf(main.getSystemService(DownloadManager.class)).getRequestCount());
	}

	@Test
	public void aboutShowsVersionName() {
		AboutUsActivity about = open(AboutUsActivity.class, tap(more(), R.id.about));
		// The version name the app is built with.
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.app_version));
	}

	@Test
	public void shareToWeChatOrToastAndCopyLink() {
		ShareActivity share = open(ShareActivity.class, tap(more(), R.id.share));
		share.findViewById(R.id.share_to_wx).performClick();
		// Without that package installed, the share button only toasts and the screen stays open.
		assertEquals(str(R.string.is_wx_install), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		share.findViewById(R.id.btn_click_copy).performClick();
		// The copy button puts the download link on the clipboard.
		assertEquals(str(R.string.download_url), clipboard());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Once a package named com.tencent.mm is installed, the share buttons send their intents
		// to it.
		shadowOf(share.getPackageManager()).installPackage(wx);
		// Each case pairs a button with its subject text and scene: 0 for a chat and 1 for the
		// timeline, the values of SendMessageToWX.Req.WXSceneSession and WXSceneTimeline.
		int[][] cases = { { R.id.share_to_wx, R.string.share_2_friend_title, 0 },
				{ R.id.share_to_friend, R.string.share_2_friend_cir_title, 1 } };
		for (int[] c : cases) {
			// A fresh screen each time, since each share finishes the screen it came from.
			share = Robolectric.setupActivity(ShareActivity.class);
			Intent sent = tap(share, c[0]);
			assertEquals("com.tencent.mm", sent.getPackage());
			assertEquals(str(R.string.download_url), sent.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(str(c[1]), sent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(str(R.string.share_content), sent.getStringExtra(Intent.EXTRA_TITLE));
			// A thumbnail image must be attached.
			assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
			assertEquals(c[2], sent.getIntExtra("scene", -1));
			assertTrue(share.isFinishing());
		}
	}
}
