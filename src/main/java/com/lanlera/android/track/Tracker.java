/*
 * Collects analytics events by turning model objects into JSON with Gson and storing each record,
 * with an analysis URI from UriBuilder, through AnalysisManager. A single background HandlerThread
 * runs a TrackSender task. start reposts that task or creates the thread, stop quits the thread,
 * and saving a record makes sure the thread exists. All thread setup and teardown happens under
 * the Tracker class lock, so these calls can come from any thread.
 */
package com.lanlera.android.track;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanlera.android.model.Activate;
import com.lanlera.android.model.AnalysisInfo;
import com.lanlera.android.model.Launch;
import com.lanlera.android.provider.AnalysisManager;
import com.lanlera.android.webservice.UriBuilder;

/**
 * <p>
 * 收集用户的日志
 * </p>
 */
public class Tracker {

	/*单例模式*/
	private static Tracker sInstance;
	
	/*数据采集，实体类<->json转换器*/
	private Gson mGson = new Gson();
	/*数据库管理类，用来缓存数据*/
	private AnalysisManager mAnalysisManager = new AnalysisManager();
	
	/*URI构建器*/
	private UriBuilder mUriBuilder = UriBuilder.getInstance();
	
	/*分析服务专用线程*/
	private HandlerThread mHandlerThread;
	private Handler mHandler;

	/*日志上报任务*/
	private TrackSender mTrackSender;

	private Tracker() {
	}

	/**
	 * Lazy creation with a second null check inside the class lock, so only the first caller to
	 * get the lock builds the instance.
	 */
	public static Tracker getInstance() {
		if (sInstance == null) {
			synchronized (Tracker.class) {
				if (sInstance == null) {
					sInstance = new Tracker();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 启动日志上报
	 */
	public void start() {
		synchronized (Tracker.class) {
			// Removing before posting keeps at most one pending TrackSender in the queue when
			// start is called repeatedly.
			if (mHandlerThread != null) {
				/* 如果线程已建立，就直接重新投递上报任务**/
				mHandler.removeCallbacks(mTrackSender);
				mHandler.post(mTrackSender);
			} else { 
				/*如果线程未建立，就建立线程**/
				ensureHandlerThread();
			}
		}
	}

	/**
	 * 停止日志上报线程
	 */
	public void stop() {
		synchronized (Tracker.class) {
			if (mHandlerThread != null) {
				// Quitting ends the looper, and nulling the field makes the next
				// ensureHandlerThread build a new thread, handler and sender.
				mHandlerThread.quit();
				mHandlerThread = null;
			}
		}
	}

	/**
	 * 确认线程（先建立，然后开始执行任务）
	 */
	private void ensureHandlerThread() {
		synchronized (Tracker.class) {
			if (mHandlerThread == null) {
				mHandlerThread = new HandlerThread("service");
				mHandlerThread.start();
				// getLooper is called after start because the looper is created on the new thread;
				// the handler then runs posted tasks on that thread.
				mHandler = new Handler(mHandlerThread.getLooper());

				mTrackSender = new TrackSender(mHandler);
				mHandler.post(mTrackSender);
			}
		}
	}

	/**
	 * 保存日志到数据库
	 * 
	 * @param json 日志数据
	 */
	private void saveAnalysisJson(String json) {
		// Null or empty JSON is neither stored nor used to start the thread.
		if (!TextUtils.isEmpty(json)) {
			AnalysisInfo info = new AnalysisInfo();
			info.setData(json);
			info.setUri(mUriBuilder.buildUriForAnalysis());
			mAnalysisManager.insert(info);
			// When the thread already exists this does nothing, so a save alone does not repost
			// the sender.
			ensureHandlerThread();
		}
	}

	/**
	 * <p>
	 * 激活应用数据采集
	 * </p>
	 */
	public void trackAppActivated() {
		// Gson serializes a newly built Activate; its fields come from that class.
		Activate model = new Activate();
		String json = mGson.toJson(model);
		saveAnalysisJson(json);
	}

	/**
	 * <p>
	 * 开启应用数据采集
	 * </p>
	 */
	public void trackLaunchApp() {
		Launch model = new Launch();
		String json = mGson.toJson(model);
		saveAnalysisJson(json);
	}
	
	
}
