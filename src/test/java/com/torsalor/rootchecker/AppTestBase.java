/*
 * Test base that runs each test from a fresh static state. @Before and @After reset the app
 * statics and save and restore the proxy properties. The helpers start activities with Robolectric
 * and drive the main looper. pollUntil waits for work on other threads. Analytics and Crashlytics
 * output is read back from ShadowLog. Proxy properties steer the app's HTTP to a loopback
 * UpdateServer or to a closed port.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.HistoryList;
import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.SlidingTabLayout;
import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.rootchecks.RootAppChecker;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: resets the app's static state (it outlives each test in the one
 * JVM), starts MainActivity as a user does, clicks menu items, waits for the background checks and
 * reads the analytics and crash report logs.
 */
public abstract class AppTestBase {
	/**
	 * For subclasses building expected multi-line text.
	 */
	protected static final String NL = System.getProperty("line.separator");
	/**
	 * ShadowLog tag under which dispatched analytics hits appear; tracked and actions read it.
	 */
	private static final String ANALYTICS = "GAv4";

	/**
	 * One server per test instance, stopped in restoreState even when unused.
	 */
	private final UpdateServer server = new UpdateServer();
	private String proxyHost;
	/**
	 * The proxy values found before the test, so restoreState can put them back.
	 */
	private String proxyPort;

	@Before
	public void resetState() {
		// Reset before the test too, in case an earlier test that does not use this base left
		// state behind.
		resetAppState();
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void restoreState() {
		// Stopped before the proxy properties change back.
		server.stop();
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		// Reset again so nothing leaks into the next test class.
		resetAppState();
	}

	private static void restore(String key, String value) {
		// null means the property was unset; System.setProperty throws on a null value, so
		// clearing is the way back.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** Puts the app's static state back to what a new process has. */
	static void resetAppState() {
		MainActivity.newView = true;
		MainActivity.optionsMenu = null;
		MainActivity.rootChecked = false;
		MainActivity.busyboxChecked = false;
		MainActivity.rootTask = null;
		MainActivity.busyboxTask = null;
		MainActivity.suAppInstalled = false;
		MainActivity.suBinaryInstalled = false;
		MainActivity.rootAccessGranted = false;
		MainActivity.detailsLoaded = false;
		clearShownResults();
		HistoryList.historyAdapter = null;
		ResultParser.busyBoxFound = false;
		ResultParser.busyBoxResult = "";
		ResultParser.systemFileResults = "";
		ResultParser.rootContext = "";
		// Cleared in place, so the array keeps its instance and length.
		Arrays.fill(RootAppChecker.packageFound, false);
		RootAppChecker.lookupFailed = false;
		VerifyRootTask.timeoutSeconds = 16;
		VerifyRootTask.retryTimeoutSeconds = 12;
		FigSupportChecker.checked = false;
		FigSupportChecker.supported = false;
		LicenseInfo.licenseStatus = "";
		LicenseInfo.responseCode = "";
		LicenseInfo.licenseIncorrect = false;
		LicenseInfo.suppressPurchaseCards = false;
		UpdateChecker.httpResponseCode = -1;
	}

	/** Forgets the results the classic view's root and BusyBox pages show. */
	static void clearShownResults() {
		HomeScreen.rootResultsText = null;
		HomeScreen.rootDetailsText = null;
		HomeScreen.rootResultsColor = 0;
		HomeScreen.rootDetailsColor = 0;
		HomeScreen.rootButtonColor = 0;
		HomeScreen.busyBoxResultsText = null;
		HomeScreen.busyBoxDetailsText = null;
		HomeScreen.busyBoxResultsColor = 0;
		HomeScreen.busyBoxDetailsColor = 0;
		HomeScreen.busyBoxButtonColor = 0;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", 0);
	}

	/** Stores the disclaimer as accepted and What's New as seen, so that no dialog opens at start. */
	static void acceptDisclaimerAndSeeWhatsNew() {
		// commit writes at once, so the values are in place before the activity reads them at
		// start.
		prefs().edit().putBoolean("disclaimerDisplayed", true).putBoolean("disclaimerAccepted", true)
				.putLong("whats_new_last_version", 45).commit();
	}

	static void disconnectNetwork() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees itself as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start, resume and visible; idling then runs
		// tasks it posted to the main looper.
		T activity = Robolectric.buildActivity(type).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static MainActivity start() {
		return start(MainActivity.class);
	}

	/** Starts the app offline, so the update check that follows the licence answer stays off the task queue. */
	static MainActivity startOffline() {
		disconnectNetwork();
		return start();
	}

	/** Lets the licence stand-in's answer (a server round trip after the start) arrive. */
	static void awaitLicenceAnswer() {
		// Moves the main looper clock on by one second and runs what falls due, including delayed
		// posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static MainActivity startAndAwaitLicence() {
		MainActivity activity = start();
		awaitLicenceAnswer();
		return activity;
	}

	/** Picks the item of the app's options menu, as a tap on it does. */
	static void selectMenuItem(Activity activity, int itemId) {
		// MainActivity.optionsMenu, which resetAppState nulls, must have been filled by a started
		// activity, or findItem throws.
		activity.onOptionsItemSelected(MainActivity.optionsMenu.findItem(itemId));
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the tab's title in the tab strip. */
	static void openTab(Activity activity, int index) {
		// Child 0 of the tab layout is the strip that holds one view per tab title, in tab order.
		SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
	}

	/** The list of the popup menu shown last. */
	static ListView latestPopupList() {
		// The shadow keeps the popup window shown last, whichever view opened it.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static DialogFragment dialogFragment(FragmentActivity activity, String tag) {
		// null when no fragment with that tag is attached.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static DialogFragment updatesDialog(MainActivity activity) {
		return dialogFragment(activity, "UpdatesDialog");
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The ACTION_SEND intent inside the chooser that the last share started. */
	static Intent sharedIntent(Activity activity) {
		// Takes the intent off the queue of started activities, so a second call returns the one
		// after it.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser holds the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** For work on background threads: idles the main looper until the condition holds. */
	public static void pollUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// Timed by the wall clock; fail throws, which ends the loop. A 5000 ms timeout allows
		// about 250 rounds of 20 ms sleep plus idling.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + timeoutMillis + " ms");
			}
			ShadowLooper.idleMainLooper();
			// Sleeping gives background threads time to post their results to the main looper.
			Thread.sleep(20);
		}
	}

	static boolean rootCheckFinished() {
		// Fails with a message instead of a NullPointerException when no check has started.
		assertNotNull("no root check started", MainActivity.rootTask);
		// The status turns FINISHED only after onPostExecute has run on the main looper, which
		// pollUntil idles.
		return MainActivity.rootTask.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Polls until the root check (and its retry, if any) has finished. */
	static void waitForRootCheck(long timeoutMillis) throws InterruptedException {
		pollUntil(AppTestBase::rootCheckFinished, timeoutMillis);
	}

	static void waitForBusyBoxCheck() throws InterruptedException {
		// Done when MainActivity.busyboxTask is back to null rather than by task status, with a
		// fixed 10 s limit.
		pollUntil(() -> MainActivity.busyboxTask == null, 10000);
	}

	/** Switches to the classic view and runs the check with the button of its BusyBox page. */
	static void checkBusyBoxInClassicView(MainActivity activity) throws InterruptedException {
		selectMenuItem(activity, R.id.menuToggleView);
		// HomeScreen.pager exists only in the classic view, so the toggle must come first.
		HomeScreen.pager.setCurrentItem(2);
		activity.findViewById(R.id.btnBusyBoxCheck).performClick();
		waitForBusyBoxCheck();
	}

	/** Whether a message of the tag's log contains the part. */
	public static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// A substring test: the part may sit anywhere in the message, and the first match is
			// enough.
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Whether an analytics hit dispatched so far contains the part. */
	static boolean tracked(String part) {
		return logged(ANALYTICS, part);
	}

	/** The actions of the dispatched analytics events of one category, in order. */
	static List<String> actions(String category) {
		List<String> actions = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ANALYTICS)) {
			// Example: a message containing "&ec=Updates, &ea=-3, &" and more yields -3. A
			// matching message needs another ", &" after the action, or indexOf gives -1 and
			// substring throws.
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
		// The throwable of the newest Crashlytics log item; an item logged without one also gives
		// null.
		return reports.isEmpty() ? null : reports.get(reports.size() - 1).throwable;
	}

	/** Routes the app's HTTP through a loopback port, as the JVM's proxy settings do. */
	static void useProxyPort(int port) {
		// The JVM's standard http.proxyHost and http.proxyPort properties send plain HTTP
		// connections through this host and port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	/** Runs the update stand-in on a free loopback port answering the given version. */
	void serveVersion(long version) throws IOException {
		// The server picks a free port and returns it; the version is narrowed to int on the way.
		useProxyPort(server.start((int) version, 0));
	}

	static int closedPort() throws IOException {
		// Port 0 makes the system pick a free port; the socket closes when the block ends, so
		// connections to that port are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static long manifestVersionCode() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The versionCode of the installed package, as the manifest declares it.
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}
}
