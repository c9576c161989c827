package com.lanlera.android.util;

import android.content.Context;

import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CrashLogCBData;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.uuid.UUIDManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Default handler for uncaught exceptions: posts the stack trace to the crashlog endpoint and
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String CHARSET = "UTF-8";
	/**
	 * Connect and read timeouts of the report, and the longest wait for it, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init (a new Application in the same process) must not chain to itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		sendCrashLog(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * The post runs on its own thread (the crash may be on the main thread, where network is not
	 * allowed), and this waits for it, since the process ends right after.
	 */
	private void sendCrashLog(Throwable ex) {
		final Map<String, String> params = new HashMap<String, String>();
		try {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			// MainActivity makes the install id: a crash before it (launcher, guide) would post none and fail
			new UUIDManager().init();
			params.put(CrashLogCBData.APPID, Settings.getUUID());
			params.put(CrashLogCBData.LOG, writer.toString());
			params.put(CrashLogCBData.VERSION, String.valueOf(ManifestUtil.getVersion()));
			params.put(CrashLogCBData.MODEL, DeviceUtil.getModel());
			params.put(CrashLogCBData.CH, FileUtil.getInfoMap().get("ch"));
			params.put(CrashLogCBData.OS, DeviceUtil.getOsVersion());
			// Signed with the app key alone, as the statistics request is.
			new BaseData(params).addSignToMap(params);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				post(Constant.BASE_URL + Constant.CRASHLOG_URL, params);
			}
		});
		sender.start();
		try {
			sender.join(TIMEOUT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Form-encoded POST; the answer is read only as its status code.
	 */
	private static void post(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=");
				body.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
			byte[] data = body.toString().getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(data.length);
			out = conn.getOutputStream();
			out.write(data);
			out.flush();
			conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeStream(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
