/*
 * Tests the QR flow end to end. ScanCodeActivity decodes a synthetic camera frame, then opens
 * AfterSanActivity for a login token or NormalResultActivity for other text, and the account
 * picker logs a web page in through the server. scan() feeds frames through Robolectric's camera
 * and surface shadows, frame() draws the code into an NV21 buffer, and pick() taps the first
 * listed account and waits for its toast. Camera info added by scan() is cleared after each test
 * so the next scanner starts without a camera.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.provider.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Scanning a QR code, routing its text, and logging a web page in with a bound account. */
public class QrLoginTest extends AppTestSupport {

	@After
	public void noCamera() {
		// Without this, the back camera added by scan() would stay registered and the next test's
		// first scanner would not report a missing camera.
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void scannedLoginCodeLogsInWithTappedAccountOnce() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// lisi is bound at the server and stored as the current account, so the picker lists it.
		bindAtServer("lisi", "2", "");
		Account lisi = new Account();
		lisi.setUserAccount("lisi");
		new AccountManager().insertAndCurrentAccount(lisi);

		main.findViewById(R.id.scan_icon).performClick();
		Intent scanner = shadowOf(main).getNextStartedActivity();
		// A fresh login token from the server; scanning the same text twice shows it can be used
		// only once.
		String text = SERVER.issueQrToken();
		// The first scan logs in, and the picker closes.
		AfterSanActivity picker = pick(scan(scanner, text), "登录成功");
		assertTrue(picker.isFinishing());

		// the same code scanned again is refused: back to the scanner
		picker = pick(scan(scanner, text), "二维码已失效，请重新扫描");
		// A refused code sends the user back to the scanner.
		assertEquals(ScanCodeActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		assertTrue(picker.isFinishing());

		unbindAtServer("lisi"); // leave lisi unbound for the other tests
	}

	@Test
	public void scannerRoutesPlainTextAndUrlsAndReportsMissingCamera() throws Exception {
		ScanCodeActivity noCamera = Robolectric.setupActivity(ScanCodeActivity.class);
		// No camera info has been added yet, so the scanner shows its camera error.
		assertEquals(View.VISIBLE, noCamera.findViewById(R.id.camera_error_text).getVisibility());

		// Text that is not a login code goes to NormalResultActivity.
		Intent plain = scan(new Intent(), "token=abc");
		assertEquals(NormalResultActivity.class.getName(), plain.getComponent().getClassName());
		NormalResultActivity result = Robolectric.buildActivity(NormalResultActivity.class, plain).setup().get();
		// Plain text gets no browser button, while the url below does.
		assertEquals(View.GONE, result.findViewById(R.id.open_with_browser).getVisibility());
		result.findViewById(R.id.copy_scan_result).performClick();
		ClipboardManager clip = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("token=abc", clip.getPrimaryClip().getItemAt(0).getText().toString());

		String url = "https://example.com/page?id=7";
		result = Robolectric.buildActivity(NormalResultActivity.class, scan(new Intent(), url)).setup().get();
		assertEquals(View.VISIBLE, result.findViewById(R.id.open_with_browser).getVisibility());
		result.findViewById(R.id.open_with_browser).performClick();
		Intent view = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void accountNotBoundHereGetsUnbindDialogAndDontLoginCloses() {
		Robolectric.setupActivity(MainActivity.class);
		Account zhangsan = new Account();
		zhangsan.setUserAccount("zhangsan");
		// zhangsan is stored locally but never bound at the server.
		new AccountManager().insertAndCurrentAccount(zhangsan);
		// The token goes straight into the extra, without passing through the scanner.
		Intent intent = new Intent().putExtra("token", SERVER.issueQrToken());

		AfterSanActivity picker = Robolectric.buildActivity(AfterSanActivity.class, intent).setup().get();
		// Choosing not to log in closes the picker.
		picker.findViewById(R.id.donLogin).performClick();
		assertTrue(picker.isFinishing());

		picker = Robolectric.buildActivity(AfterSanActivity.class, intent).setup().get();
		tapFirstAccount(picker);
		// Tapping an account the server has not bound brings up a dialog instead of a login.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextConfirmDialog);
		assertFalse(picker.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// Confirming it removes the account from the local store and closes the picker.
		assertNull(new AccountManager().queryByAccountName("zhangsan"));
		assertTrue(picker.isFinishing());
	}

	/** Opens the scanner, shows it a camera frame holding text as a QR code, returns what it opened. */
	private static Intent scan(Intent intent, String text) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back-facing camera at id 0 lets the scanner open a camera, so no error text shows.
		ShadowCamera.addCameraInfo(0, back);
		ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
		assertEquals(View.GONE, scanner.findViewById(R.id.camera_error_text).getVisibility());
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
				scanner.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
		// Robolectric creates no real surface, so each surfaceCreated callback is called by hand
		// to start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Field f = ScanCodeActivity.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		// mCamera is private, so reflection reaches the camera the scanner opened and frames can
		// be pushed to its preview callback.
		ShadowCamera camera = shadowOf((Camera) f.get(scanner));
		camera.invokePreviewCallback(frame(null));
		// A blank frame decodes to nothing, so nothing starts.
		assertNull(shadowOf(scanner).getNextStartedActivity());
		camera.invokePreviewCallback(frame(text));
		// The frame holding the code is decoded, the scanner finishes, and the intent it started
		// is returned.
		assertTrue(scanner.isFinishing());
		return shadowOf(scanner).getNextStartedActivity();
	}

	/** A 640x480 NV21 preview frame: white, with the QR code of text (if any) in the middle. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size Y plane and a half-size interleaved chroma plane: 640 × 480 =
		// 307200 luma bytes plus 153600 chroma bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma, so the image has no colour; the loop below overwrites only the Y
		// plane.
		java.util.Arrays.fill(nv21, (byte) 128);
		// A 400x400 code fits the 480-row frame with 40 rows to spare above and below.
		BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The code sits in x 120..519 and y 40..439, centred because (640 - 400) / 2 = 120
				// and (480 - 400) / 2 = 40; each set module is drawn black.
				boolean black = qr != null && x >= 120 && x < 520 && y >= 40 && y < 440 && qr.get(x - 120, y - 40);
				nv21[y * 640 + x] = (byte) (black ? 0 : 255);
			}
		}
		return nv21;
	}

	/** Opens the account picker the scanner asked for and taps the first account; waits for the toast. */
	private static AfterSanActivity pick(Intent intent, String toast) {
		assertEquals(AfterSanActivity.class.getName(), intent.getComponent().getClassName());
		AfterSanActivity picker = Robolectric.buildActivity(AfterSanActivity.class, intent).setup().get();
		// Clears earlier toasts so that only a toast from this tap can end the wait.
		ShadowToast.reset();
		tapFirstAccount(picker);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return picker;
	}

	private static void tapFirstAccount(Activity picker) {
		ListView list = picker.findViewById(R.id.account_list);
		// Builds the view for position 0 from the adapter and clicks it with id 0, so the list
		// must hold at least one account.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}
}
