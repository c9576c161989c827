/*
 * Each run is one upload pass: it reads every cached AnalysisInfo, POSTs each one's data as UTF-8
 * JSON to that record's own URI, and deletes only the records answered with HTTP 200. It then
 * schedules itself again on the handler it was given. Records that fail stay stored and are tried
 * again on a later pass.
 */
package com.lanlera.android.track;

import android.os.Handler;
import android.util.Log;

import com.lanlera.android.model.AnalysisInfo;
import com.lanlera.android.provider.AnalysisManager;
import com.lanlera.android.util.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * <p>
 * 日志上报任务：在Tracker的分析线程上运行，把数据库中缓存的日志逐条POST到其URI，
 * 服务器接收（HTTP 200）的就从数据库删除，然后隔一段时间再次上报
 * </p>
 */
public class TrackSender implements Runnable {

	private static final String TAG = "TrackSender";

	/*两次上报之间的间隔（毫秒）*/
	private static final long SEND_INTERVAL = 60 * 1000;

	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/*分析服务专用线程的Handler*/
	private Handler mHandler;

	private AnalysisManager mAnalysisManager = new AnalysisManager();

	public TrackSender(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		List<AnalysisInfo> infos = mAnalysisManager.queryAll();
		// Each record is sent on its own, so one failure doesn't stop the rest of the pass.
		for (AnalysisInfo info : infos) {
			if (send(info)) {
				mAnalysisManager.delete(info);
			}
		}
		/*之后存入的日志由下一次上报发送*/
		mHandler.postDelayed(this, SEND_INTERVAL);
	}

	/**
	 * 上报一条日志
	 * 
	 * @return 服务器是否已接收
	 */
	private boolean send(AnalysisInfo info) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUri()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] body = info.getData().getBytes("UTF-8");
			// Sets the length from the encoded bytes rather than the string's characters, so
			// multi-byte text gets the right Content-Length.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = null;
			try {
				out = conn.getOutputStream();
				out.write(body);
			} finally {
				IOUtil.closeStream(out);
			}
			// Any other status, even another 2xx, counts as not received, and the record is kept.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.d(TAG, "上报失败: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
