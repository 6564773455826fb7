package com.torsalor.rootchecker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;

import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the licence, update and analytics tests: resets the app's static state, starts
 * MainActivity as a user does and reads the analytics and crash report logs.
 */
abstract class AppTestBase {
	private final UpdateServer server = new UpdateServer();
	private String proxyHost;
	private String proxyPort;

	@Before
	public void resetState() {
		MainActivity.newView = true;
		MainActivity.rootChecked = false;
		MainActivity.rootTask = null;
		LicenseInfo.licenseStatus = "";
		LicenseInfo.responseCode = "";
		LicenseInfo.licenseIncorrect = false;
		LicenseInfo.suppressPurchaseCards = false;
		UpdateChecker.httpResponseCode = -1;
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void restoreProxy() {
		server.stop();
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** Starts MainActivity and lets the licence stand-in's answer (a server round trip later) arrive. */
	static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return activity;
	}

	static void disconnectNetwork() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Routes the app's HTTP through a loopback port, as the JVM's proxy settings do. */
	static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** Runs the update stand-in on a free loopback port answering the given version. */
	void serveVersion(long version) throws IOException {
		useProxyPort(server.start((int) version, 0));
	}

	static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static long manifestVersionCode() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** The actions of the dispatched analytics events of one category, in order. */
	static List<String> actions(String category) {
		List<String> actions = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			String prefix = "&ec=" + category + ", &ea=";
			int at = item.msg.indexOf(prefix);
			if (at >= 0) {
				int from = at + prefix.length();
				actions.add(item.msg.substring(from, item.msg.indexOf(", &", from)));
			}
		}
		return actions;
	}

	/** The exception of the latest crash report, or null when there is none. */
	static Throwable lastCrashReport() {
		List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
		return reports.isEmpty() ? null : reports.get(reports.size() - 1).throwable;
	}

	static DialogFragment updatesDialog(MainActivity activity) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdatesDialog");
	}

	/** For work on background threads: idles the main looper until the condition holds. */
	static void pollUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + timeoutMillis + " ms");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
