package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.HistoryList;
import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.UI.SlidingTabLayout;
import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Share, results history, feedback and recommendation (JOBS.md 6 to 8), started from MainActivity.
 * The static helpers are shared with BusyBoxCheckTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	// VerifyRootTask gives up after its own timeout (16 s) and one retry (12 s).
	static final int ROOT_CHECK_SECONDS = 35;
	static final String NL = System.getProperty("line.separator");

	private MainActivity activity;

	@Before
	public void setUp() {
		activity = startApp();
	}

	/** Resets the static state a test depends on and starts the app in the tabbed view. */
	static MainActivity startApp() {
		MainActivity.newView = true;
		MainActivity.rootChecked = false;
		MainActivity.busyboxChecked = false;
		MainActivity.rootTask = null;
		MainActivity.busyboxTask = null;
		MainActivity.adsShown = false;
		MainActivity.rootRequested = false;
		MainActivity.busyboxRequested = false;
		MainActivity.detailsLoaded = false;
		ResultParser.busyBoxFound = false;
		HistoryList.historyAdapter = null;
		HomeScreen.busyBoxDetailsText = null;
		HomeScreen.busyBoxResultsText = null;
		HomeScreen.busyBoxDetailsColor = 0;
		HomeScreen.busyBoxResultsColor = 0;
		HomeScreen.busyBoxButtonColor = 0;
		// No network: the update check that follows the licence answer stays off the task queue.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void waitUntil(int seconds, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	static void waitForRootCheck() throws InterruptedException {
		waitUntil(ROOT_CHECK_SECONDS, () -> MainActivity.rootTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	static void waitForBusyBoxCheck() throws InterruptedException {
		waitUntil(10, () -> MainActivity.busyboxTask == null);
	}

	static void clickMenu(Activity activity, int id) {
		Shadows.shadowOf(activity).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	/** The analytics hits dispatched so far, one per line. */
	static String hits() {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The ACTION_SEND intent inside the chooser that the last share started. */
	static Intent sharedIntent(Activity activity) {
		Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Root Checker v " + MainActivity.deviceId + " Results", send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	static String tagLine(Activity activity) {
		return activity.getString(R.string.emailTagLineRCP, Build.MODEL, Build.VERSION.RELEASE, MainActivity.deviceId);
	}

	/** Clicks the tab's title in the tab strip. */
	static void openTab(Activity activity, int index) {
		SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
	}

	/** Clicks the anchor of a popup menu and returns the list it shows. */
	private ListView openPopup(int anchorId) {
		activity.findViewById(anchorId).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
	}

	private List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	private void choose(int anchorId, String title) {
		ListView list = openPopup(anchorId);
		list.performItemClick(null, titles(list).indexOf(title), 0);
		ShadowLooper.idleMainLooper();
	}

	private void chooseInRecommendDialog(int radioId) {
		clickMenu(activity, R.id.menuRecommend);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RecommendDialog");
		dialog.getDialog().findViewById(radioId).performClick();
		dialog.getDialog().findViewById(R.id.dialog_md_confirm).performClick();
		ShadowLooper.idleMainLooper();
	}

	private boolean checkedInRecommendDialog(int radioId) {
		clickMenu(activity, R.id.menuRecommend);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RecommendDialog");
		boolean checked = ((RadioButton) dialog.getDialog().findViewById(radioId)).isChecked();
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		return checked;
	}

	/** Lays the list out tall enough to hold every row. */
	private static void layOut(RecyclerView list) {
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getWidth(), 10000);
	}

	private List<String> historyRow(RecyclerView list, int row) {
		View item = list.getChildAt(row);
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.resultStatus, R.id.resultDuration, R.id.resultAndroidVersion, R.id.resultDetails }) {
			View view = item.findViewById(id);
			texts.add(view.getVisibility() == View.VISIBLE ? text(view) : "GONE");
		}
		return texts;
	}

	// Job 4: share on the Verify Root tab, while the check runs and after it ends.
	@Test
	public void shareSendsTheRootCardsWithTheDeviceTagLine() throws Exception {
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		clickMenu(activity, R.id.menu_item_share);
		assertEquals(activity.getString(R.string.shareRootWaitingPrompt), ShadowToast.getTextOfLatestToast());
		waitForRootCheck();

		clickMenu(activity, R.id.menu_item_share);
		Intent send = sharedIntent(activity);
		assertEquals("text/plain", send.getType());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.startsWith("Overall Status: " + text(ResultCards.rootResultsText) + NL + NL));
		for (TextView card : new TextView[] { ResultCards.suAppStatusDetails, ResultCards.systemFilesStatusDetails,
				ResultCards.idStatusDetails, ResultCards.adbShellUserStatusDetails, ResultCards.sysEnvPathStatusDetails }) {
			assertTrue(shared.contains(text(card)));
		}
		assertTrue(shared.contains("License: " + LicenseInfo.licenseStatus));
		assertTrue(shared.endsWith(NL + NL + tagLine(activity)));
	}

	@Test
	public void shareBeforeAnyCheckToastsAndBusyBoxShareFollowsTheResult() throws Exception {
		clickMenu(activity, R.id.menu_item_share);
		assertEquals(activity.getString(R.string.shareRootWarningPrompt), ShadowToast.getTextOfLatestToast());
		openTab(activity, MainTabs.busyBoxTabIndex);
		clickMenu(activity, R.id.menu_item_share);
		assertEquals(activity.getString(R.string.shareBusyBoxWarningPrompt), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.cardViewVerifyBusyBox).performClick();
		waitForBusyBoxCheck();

		// Found: the long form with location, file information, version and applets.
		ResultParser.busyBoxFound = false;
		ResultParser.parseBusyBox(activity, BusyBoxCheckTest.output(activity, BusyBoxCheckTest.FOUND));
		clickMenu(activity, R.id.menu_item_share);
		String shared = sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(activity.getString(R.string.busyboxSuccessMsg) + NL + NL + "System PATH" + NL
				+ ResultParser.busyBoxEnvPath + NL + NL + ResultParser.busyBoxBinaryLoc + NL + NL
				+ ResultParser.busyBoxFileInfo + NL + NL + activity.getString(R.string.bbInstalledVer) + NL + "1.22.1"
				+ NL + NL + activity.getString(R.string.bbSupportsApp) + NL + ResultParser.busyBoxApplets
				+ NL + NL + tagLine(activity), shared);

		// Not found: the short form, with the licence status.
		ResultParser.busyBoxFound = false;
		ResultParser.parseBusyBox(activity, BusyBoxCheckTest.output(activity, BusyBoxCheckTest.NOT_FOUND));
		clickMenu(activity, R.id.menu_item_share);
		shared = sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(activity.getString(R.string.abbcError) + NL + NL + "System PATH" + NL
				+ ResultParser.busyBoxEnvPath + NL + NL + "License: " + LicenseInfo.licenseStatus
				+ NL + NL + tagLine(activity), shared);
	}

	@Test
	public void shareInClassicViewSendsTheResultLineAndDetails() throws Exception {
		clickMenu(activity, R.id.menuToggleView);
		HomeScreen.pager.setCurrentItem(2);
		activity.findViewById(R.id.btnBusyBoxCheck).performClick();
		waitForBusyBoxCheck();

		clickMenu(activity, R.id.menu_item_share);
		String shared = sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(text(HomeScreen.busyBoxResultsView) + NL + NL + text(HomeScreen.busyBoxDetailsView)
				+ NL + NL + tagLine(activity), shared);
	}

	// Job 5: with nothing saved the tab shows the hint; a check that ends while it is open appears.
	@Test
	public void historyTabShowsACheckThatEndsWhileItIsOpen() throws Exception {
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		// The check cannot end before the main looper runs again.
		openTab(activity, MainTabs.resultsTabIndex);
		assertEquals(activity.getString(R.string.shareRootWarningPrompt), ShadowToast.getTextOfLatestToast());
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		assertEquals(0, list.getChildCount());

		waitForRootCheck();
		layOut(list);
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertTrue(text(row.findViewById(R.id.resultDate)).matches("Date: \\d\\d/\\d\\d/\\d{4}"));
		assertTrue(text(row.findViewById(R.id.resultTime)).matches("Time: \\d\\d:\\d\\d[AP]M"));
		assertEquals("Rooted: " + (ResultParser.rootFound ? "Yes" : "No"), text(row.findViewById(R.id.resultStatus)));
		assertTrue(text(row.findViewById(R.id.resultDuration)).startsWith("Duration: "));
		assertEquals("Android version: " + Build.VERSION.RELEASE, text(row.findViewById(R.id.resultAndroidVersion)));
		assertEquals("Details: " + ResultParser.rootResults.replace(NL + NL, ", "), text(row.findViewById(R.id.resultDetails)));
	}

	@Test
	public void historyListsNewestFirstWithDurationUnitsAndHidesEmptyDetails() throws Exception {
		openTab(activity, MainTabs.resultsTabIndex);
		String[] details = { "uid=0" + NL + NL + "gid=0", "", "Error: denied" };
		int[] seconds = { 0, 1, 5 };
		for (int i = 0; i < 3; i++) {
			long before = System.currentTimeMillis();
			waitUntil(1, () -> System.currentTimeMillis() > before);
			VerifyRootTask.elapsedSeconds = seconds[i];
			AppPrefs.addRootResult(i == 0, details[i]);
		}
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		layOut(list);
		assertEquals(3, list.getChildCount());
		String version = "Android version: " + Build.VERSION.RELEASE;
		assertEquals("[Rooted: No, Duration: 5 secs, " + version + ", Details: Error: denied]", historyRow(list, 0).toString());
		assertEquals("[Rooted: No, Duration: 1 sec, " + version + ", GONE]", historyRow(list, 1).toString());
		assertEquals("[Rooted: Yes, Duration: <1 sec, " + version + ", Details: uid=0, gid=0]", historyRow(list, 2).toString());
	}

	// Job 6: a result card's feedback item, and the recommendation card's overflow menu.
	@Test
	public void feedbackIsTrackedAndTheOverflowMenuSwitchesTheRecommendation() throws Exception {
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		waitForRootCheck();

		choose(R.id.feedbackSUAppStatus, "Useful");
		assertTrue(hits().contains("&ec=FeedbackVRSUAppStatus, &ea=Useful, &el=" + text(ResultCards.suAppStatusDetails) + ","));
		assertEquals(activity.getString(R.string.feedbackSubmitted), ShadowToast.getTextOfLatestToast());

		// A device with a superuser app and an su binary that did not grant root.
		MainActivity.adsShown = true;
		MainActivity.rootRequested = true;
		MainActivity.busyboxRequested = false;
		assertEquals("[Recommend how to unroot, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());
		choose(R.id.overflowRecommend, "Recommend how to unroot");
		assertEquals(View.VISIBLE, ResultCards.recommendCard.getVisibility());
		assertEquals(activity.getString(R.string.recommendTitleUninstall), text(ResultCards.recommendTitle));
		assertEquals(activity.getString(R.string.recommendDetailsIssue) + " " + activity.getString(R.string.recommendDetailsUninstallIssue12)
				+ NL + NL + activity.getString(R.string.recommendDetailsFeedback) + " "
				+ activity.getString(R.string.recommendDetailsUninstallFeedback12), text(ResultCards.recommendDetails));
		assertEquals("[Recommend how to root, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());
		assertTrue(hits().contains("&ec=RecommendationMode, &ea=2,"));
	}

	@Test
	public void recommendDialogKeepsTheChosenModeAndRebuildsTheOverflowMenu() {
		assertTrue(checkedInRecommendDialog(R.id.dialog_radio_btn_install));

		chooseInRecommendDialog(R.id.dialog_radio_btn_uninstall);
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("RecommendDialog"));
		assertTrue(checkedInRecommendDialog(R.id.dialog_radio_btn_uninstall));
		assertEquals("[Recommend how to root, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());

		// Turning recommendations off keeps the menu as it was.
		chooseInRecommendDialog(R.id.dialog_radio_btn_disable);
		assertTrue(checkedInRecommendDialog(R.id.dialog_radio_btn_disable));
		assertEquals("[Recommend how to root, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());

		chooseInRecommendDialog(R.id.dialog_radio_btn_install);
		assertTrue(checkedInRecommendDialog(R.id.dialog_radio_btn_install));
		assertEquals("[Recommend how to unroot, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());
		assertTrue(hits().contains("&ec=RecommendationMode, &ea=2,"));
		assertTrue(hits().contains("&ec=RecommendationMode, &ea=3,"));
		assertTrue(hits().contains("&ec=RecommendationMode, &ea=1,"));
	}

	@Test
	public void feedbackEventsNameTheirCardAndAnswer() {
		choose(R.id.feedbackSystemFilesStatus, "Not useful");
		choose(R.id.feedbackIDStatus, "Useful");
		choose(R.id.overflowRecommend, "Not useful");
		choose(R.id.overflowRecommend, "Recommend how to unroot");
		choose(R.id.overflowRecommend, "Useful");
		String hits = hits();
		assertTrue(hits.contains("&ec=FeedbackVRSystemFilesStatus, &ea=NotUseful,"));
		assertTrue(hits.contains("&ec=FeedbackVRIDStatus, &ea=Useful,"));
		assertTrue(hits.contains("&ec=FeedbackRecommendInstall, &ea=NotUseful,"));
		assertTrue(hits.contains("&ec=FeedbackRecommendUninstall, &ea=Useful,"));
	}
}
