/*
 * Checks three reporting paths against the test server by capturing System.out, where the server
 * prints what it receives. The paths are: CrashHandler posting a crash log before handing the
 * exception on, the tracked launch and activation events, and launch statistics that StatisticsDAO
 * keeps while the network is unreachable. release puts the real stream back after each test.
 */
package com.lanlera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AnalysisManager;
import com.lanlera.android.provider.StatisticsDAO;
import com.lanlera.android.track.Tracker;
import com.lanlera.android.util.CrashHandler;
import com.lanlera.android.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Crash reports and tracked events, and the launch statistics kept until the server takes them. */
public class BackgroundReportsTest extends AppTestSupport {

	/**
	 * Kept so release can restore the real stream after capture has replaced it.
	 */
	private static final PrintStream STDOUT = System.out;
	/** What the stand-in prints of the reports it receives. */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	private void capture() {
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void release() {
		System.setOut(STDOUT);
	}

	@Test
	public void crashIsPostedBeforeHandedOn() throws Exception {
		Field next = CrashHandler.class.getDeclaredField("mDefaultHandler");
		next.setAccessible(true);
		// init records the then-default handler as the one to hand crashes on to. So the recording
		// lambda is installed first, and this field and the default handler are put back in
		// finally.
		Object original = next.get(CrashHandler.getInstance());
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertEquals(CrashHandler.getInstance(), installed); // by MyApplication
		AtomicReference<String> seen = new AtomicReference<>();
		// The lambda snapshots the printed output when the crash is handed on, so the asserts
		// prove the report had already reached the server by then.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.set(printed.toString()));
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			capture();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("test crash");
			});
			crashing.start();
			// Bounded wait for the crash handling on that thread to finish.
			crashing.join(20000);
		} finally {
			next.set(CrashHandler.getInstance(), original);
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
		assertTrue(seen.get().contains("crash log from appid " + Settings.getUUID()));
		assertTrue(seen.get().contains("IllegalStateException: test crash"));
	}

	@Test
	public void launchAndActivationAreUploadedAndDeleted() {
		Tracker.getInstance().stop();
		capture();
		// The Tracker already running is stopped first, then onCreate runs again as a fresh
		// process start would.
		RuntimeEnvironment.getApplication().onCreate(); // a process start
		MainScreenTest.launch(); // the first launch
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the sender's next round
			// Done only when the local analysis table is empty and the activation has been
			// printed, meaning the events were both sent and deleted.
			return new AnalysisManager().queryAll().isEmpty() && printed.toString().contains("{\"action\":\"activate\"}");
		});
		assertTrue(printed.toString().contains("analysis event: {\"action\":\"launch_app\"}"));
	}

	@Test
	public void statisticsKeptUntilTheServerTakesThem() {
		ProxySelector direct = ProxySelector.getDefault();
		// Every connection is routed to a proxy on port 1 of localhost, so requests fail as if
		// offline. The default selector is restored in finally.
		ProxySelector.setDefault(new ProxySelector() { // the network is down
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			MainScreenTest.launch();
			MainScreenTest.settle();
		} finally {
			ProxySelector.setDefault(direct);
		}
		StatisticsDAO statistics = new StatisticsDAO();
		assertEquals("activate", statistics.selectAll().get(0).getType());
		long activated = Long.parseLong(statistics.selectAll().get(0).getTime());
		waitFor(() -> DateUtil.getUnixTime() > activated); // rows are keyed by the second
		capture();
		MainScreenTest.launch();
		// The second launch, with the network back, sends the stored rows, and the table empties
		// once the server has them.
		waitFor(() -> statistics.selectAll().isEmpty());
		// One printed statistics line contains both the activate and launch_app rows, in that
		// order. (?s) lets .* span lines, while [^\n]* keeps the two on one line.
		assertTrue(printed.toString().matches("(?s).*statistics: \\[[^\\n]*\"activate\"[^\\n]*\"launch_app\".*"));
	}
}
