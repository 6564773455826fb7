/*
 * Drives MainActivity through its share menu item, the results history tab, the per-card feedback
 * popups and the recommendation dialog. Each test then checks the sent intent text, the history
 * rows, the tracked event strings or the toasts. setUp stores a fresh activity from startOffline,
 * and the private helpers read that field to open popup menus by anchor id, pick an item by title,
 * drive the RecommendDialog and lay out every history row. Some tests wait for a real root or
 * BusyBox check first. Others write static fields of ResultParser, MainActivity or VerifyRootTask
 * directly to set up a case before the menu is used.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Share, results history, feedback and recommendation, started from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppTestBase {

	// VerifyRootTask gives up after its own timeout (16 s) and one retry (12 s).
	private static final long ROOT_CHECK_MILLIS = 35000;

	/**
	 * Set anew before each test; the non-static helpers below all act on this instance.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = startOffline();
	}

	/** The shared intent of a results share, with its subject checked. */
	private static Intent sharedResults(Activity activity) {
		Intent send = sharedIntent(activity);
		// The subject is built from the static versionName, so if versionName is x it must read
		// "Root Checker v x Results".
		assertEquals("Root Checker v " + MainActivity.versionName + " Results", send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	private static String tagLine(Activity activity) {
		// The arguments go into emailTagLineRCP in the order model, Android release, app version;
		// every share text in these tests must end with this line.
		return activity.getString(R.string.emailTagLineRCP, Build.MODEL, Build.VERSION.RELEASE, MainActivity.versionName);
	}

	/** Clicks the anchor of a popup menu and returns the list it shows. */
	private ListView openPopup(int anchorId) {
		activity.findViewById(anchorId).performClick();
		// The popup is shown through the main looper, so it has to idle before latestPopupList can
		// find it.
		ShadowLooper.idleMainLooper();
		return latestPopupList();
	}

	private List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item of the popup list is cast to a MenuItem, and titles come back in
			// menu order, so tests can compare the whole list as one string.
			titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	private void choose(int anchorId, String title) {
		ListView list = openPopup(anchorId);
		// The title must be in the menu, since indexOf gives -1 for a missing one.
		list.performItemClick(null, titles(list).indexOf(title), 0);
		// Idling lets the click's posted work run (tracking, toasts, card changes) before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private void chooseInRecommendDialog(int radioId) {
		selectMenuItem(activity, R.id.menuRecommend);
		DialogFragment dialog = dialogFragment(activity, "RecommendDialog");
		// The radio is clicked before confirm, so the confirm sees the new choice.
		dialog.getDialog().findViewById(radioId).performClick();
		dialog.getDialog().findViewById(R.id.dialog_md_confirm).performClick();
		ShadowLooper.idleMainLooper();
	}

	private boolean checkedInRecommendDialog(int radioId) {
		selectMenuItem(activity, R.id.menuRecommend);
		DialogFragment dialog = dialogFragment(activity, "RecommendDialog");
		boolean checked = ((RadioButton) dialog.getDialog().findViewById(radioId)).isChecked();
		// The dialog is dismissed and the looper idled, so the next helper call opens a new
		// RecommendDialog instead of finding this one.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		return checked;
	}

	/** Lays the list out tall enough to hold every row. */
	private static void layOut(RecyclerView list) {
		ShadowLooper.idleMainLooper();
		// Measuring at the list's own width and an exact 10000 px height makes RecyclerView build
		// a child for every row, so getChildAt(n) matches adapter row n.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getWidth(), 10000);
	}

	private List<String> historyRow(RecyclerView list, int row) {
		View item = list.getChildAt(row);
		List<String> texts = new ArrayList<String>();
		// The four fields are read in a fixed order, and any field that is not VISIBLE (GONE or
		// INVISIBLE) becomes "GONE", giving rows like "[Rooted: No, Duration: 1 sec, Android
		// version: x, GONE]".
		for (int id : new int[] { R.id.resultStatus, R.id.resultDuration, R.id.resultAndroidVersion, R.id.resultDetails }) {
			View view = item.findViewById(id);
			texts.add(view.getVisibility() == View.VISIBLE ? text(view) : "GONE");
		}
		return texts;
	}

	// Share on the Verify Root tab, while the check runs and after it ends.
	@Test
	public void shareSendsTheRootCardsWithTheDeviceTagLine() throws Exception {
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		selectMenuItem(activity, R.id.menu_item_share);
		// While the check is still running, share gives the waiting toast and sends nothing.
		assertEquals(activity.getString(R.string.shareRootWaitingPrompt), ShadowToast.getTextOfLatestToast());
		// 35000 ms covers the 16 s timeout plus the 12 s retry, with margin.
		waitForRootCheck(ROOT_CHECK_MILLIS);

		selectMenuItem(activity, R.id.menu_item_share);
		Intent send = sharedResults(activity);
		assertEquals("text/plain", send.getType());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text must open with the overall status line and then a blank line; the card details
		// follow in any order.
		assertTrue(shared.startsWith("Overall Status: " + text(ResultCards.rootResultsText) + NL + NL));
		for (TextView card : new TextView[] { ResultCards.suAppStatusDetails, ResultCards.systemFilesStatusDetails,
				ResultCards.idStatusDetails, ResultCards.adbShellUserStatusDetails, ResultCards.sysEnvPathStatusDetails }) {
			assertTrue(shared.contains(text(card)));
		}
		assertTrue(shared.contains("License: " + LicenseInfo.licenseStatus));
		// The licence line is somewhere in the text, and the device tag line always comes last
		// after a blank line.
		assertTrue(shared.endsWith(NL + NL + tagLine(activity)));
	}

	@Test
	public void shareBeforeAnyCheckToastsAndBusyBoxShareFollowsTheResult() throws Exception {
		selectMenuItem(activity, R.id.menu_item_share);
		// With no check done, each tab gives its own warning toast and no share activity is
		// started.
		assertEquals(activity.getString(R.string.shareRootWarningPrompt), ShadowToast.getTextOfLatestToast());
		openTab(activity, MainTabs.busyBoxTabIndex);
		selectMenuItem(activity, R.id.menu_item_share);
		assertEquals(activity.getString(R.string.shareBusyBoxWarningPrompt), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.cardViewVerifyBusyBox).performClick();
		waitForBusyBoxCheck();

		// Found: the long form with location, file information, version and applets.
		ResultParser.busyBoxFound = false;
		ResultParser.parseBusyBox(activity, BusyBoxCheckTest.output(activity, BusyBoxCheckTest.FOUND));
		selectMenuItem(activity, R.id.menu_item_share);
		String shared = sharedResults(activity).getStringExtra(Intent.EXTRA_TEXT);
		// The long form joins its blocks with blank lines: success message, PATH, binary location,
		// file info, installed version (1.22.1 from the FOUND output), applets and tag line.
		assertEquals(activity.getString(R.string.busyboxSuccessMsg) + NL + NL + "System PATH" + NL
				+ ResultParser.busyBoxEnvPath + NL + NL + ResultParser.busyBoxBinaryLoc + NL + NL
				+ ResultParser.busyBoxFileInfo + NL + NL + activity.getString(R.string.bbInstalledVer) + NL + "1.22.1"
				+ NL + NL + activity.getString(R.string.bbSupportsApp) + NL + ResultParser.busyBoxApplets
				+ NL + NL + tagLine(activity), shared);

		// Not found: the short form, with the licence status, so the licence answer has to have arrived.
		awaitLicenceAnswer();
		ResultParser.busyBoxFound = false;
		ResultParser.parseBusyBox(activity, BusyBoxCheckTest.output(activity, BusyBoxCheckTest.NOT_FOUND));
		selectMenuItem(activity, R.id.menu_item_share);
		shared = sharedResults(activity).getStringExtra(Intent.EXTRA_TEXT);
		// The NOT_FOUND output gives only the error, the PATH and the licence before the tag line.
		assertEquals(activity.getString(R.string.abbcError) + NL + NL + "System PATH" + NL
				+ ResultParser.busyBoxEnvPath + NL + NL + "License: " + LicenseInfo.licenseStatus
				+ NL + NL + tagLine(activity), shared);
	}

	@Test
	public void shareInClassicViewSendsTheResultLineAndDetails() throws Exception {
		// The classic-view share is exactly its results line, its details and the tag line, each
		// pair separated by a blank line.
		checkBusyBoxInClassicView(activity);

		selectMenuItem(activity, R.id.menu_item_share);
		String shared = sharedResults(activity).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(text(HomeScreen.busyBoxResultsView) + NL + NL + text(HomeScreen.busyBoxDetailsView)
				+ NL + NL + tagLine(activity), shared);
	}

	// With nothing saved the tab shows the hint; a check that ends while it is open appears.
	@Test
	public void historyTabShowsACheckThatEndsWhileItIsOpen() throws Exception {
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		// The check cannot end before the main looper runs again.
		openTab(activity, MainTabs.resultsTabIndex);
		// Opening the results tab with nothing saved gives the root share warning toast, and the
		// list has no rows yet.
		assertEquals(activity.getString(R.string.shareRootWarningPrompt), ShadowToast.getTextOfLatestToast());
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		assertEquals(0, list.getChildCount());

		waitForRootCheck(ROOT_CHECK_MILLIS);
		layOut(list);
		// After one finished check and a full layout, there is exactly one row.
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		// The date is dd/dd/dddd, and the time has a 12-hour clock with AM or PM written straight
		// after the minutes.
		assertTrue(text(row.findViewById(R.id.resultDate)).matches("Date: \\d\\d/\\d\\d/\\d{4}"));
		assertTrue(text(row.findViewById(R.id.resultTime)).matches("Time: \\d\\d:\\d\\d[AP]M"));
		assertEquals("Rooted: " + (ResultParser.rootFound ? "Yes" : "No"), text(row.findViewById(R.id.resultStatus)));
		assertTrue(text(row.findViewById(R.id.resultDuration)).startsWith("Duration: "));
		assertEquals("Android version: " + Build.VERSION.RELEASE, text(row.findViewById(R.id.resultAndroidVersion)));
		// Blank-line separators in rootResults become ", ", so "a\n\nb" shows as "Details: a, b".
		assertEquals("Details: " + ResultParser.rootResults.replace(NL + NL, ", "), text(row.findViewById(R.id.resultDetails)));
	}

	@Test
	public void historyListsNewestFirstWithDurationUnitsAndHidesEmptyDetails() throws Exception {
		openTab(activity, MainTabs.resultsTabIndex);
		String[] details = { "uid=0" + NL + NL + "gid=0", "", "Error: denied" };
		int[] seconds = { 0, 1, 5 };
		for (int i = 0; i < 3; i++) {
			long before = System.currentTimeMillis();
			// Waiting for the clock to pass before gives each saved result a later timestamp, so
			// the newest-first order is well defined.
			pollUntil(() -> System.currentTimeMillis() > before, 1000);
			// Set before addRootResult, because the saved duration in the rows follows this value:
			// 0, 1 and 5 seconds here.
			VerifyRootTask.elapsedSeconds = seconds[i];
			// Only the first entry, with uid/gid details, is saved as rooted.
			AppPrefs.addRootResult(i == 0, details[i]);
		}
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		layOut(list);
		assertEquals(3, list.getChildCount());
		String version = "Android version: " + Build.VERSION.RELEASE;
		// The newest entry (5 s) comes first with plural "secs", 1 s shows "1 sec", 0 s shows "<1
		// sec", and the empty details field is hidden.
		assertEquals("[Rooted: No, Duration: 5 secs, " + version + ", Details: Error: denied]", historyRow(list, 0).toString());
		assertEquals("[Rooted: No, Duration: 1 sec, " + version + ", GONE]", historyRow(list, 1).toString());
		assertEquals("[Rooted: Yes, Duration: <1 sec, " + version + ", Details: uid=0, gid=0]", historyRow(list, 2).toString());
	}

	// A result card's feedback item, and the recommendation card's overflow menu.
	@Test
	public void feedbackIsTrackedAndTheOverflowMenuSwitchesTheRecommendation() throws Exception {
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		waitForRootCheck(ROOT_CHECK_MILLIS);

		choose(R.id.feedbackSUAppStatus, "Useful");
		// The feedback event uses category FeedbackVRSUAppStatus, action Useful and the card's
		// details text as label.
		assertTrue(tracked("&ec=FeedbackVRSUAppStatus, &ea=Useful, &el=" + text(ResultCards.suAppStatusDetails) + ","));
		assertEquals(activity.getString(R.string.feedbackSubmitted), ShadowToast.getTextOfLatestToast());

		// A device with a superuser app and an su binary that did not grant root.
		MainActivity.suAppInstalled = true;
		MainActivity.suBinaryInstalled = true;
		MainActivity.rootAccessGranted = false;
		// With su app and binary present but no root granted, the overflow offers unrooting first.
		assertEquals("[Recommend how to unroot, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());
		choose(R.id.overflowRecommend, "Recommend how to unroot");
		assertEquals(View.VISIBLE, ResultCards.recommendCard.getVisibility());
		// Choosing it shows the recommendation card with the uninstall title and the
		// issue/feedback 12 texts.
		assertEquals(activity.getString(R.string.recommendTitleUninstall), text(ResultCards.recommendTitle));
		assertEquals(activity.getString(R.string.recommendDetailsIssue) + " " + activity.getString(R.string.recommendDetailsUninstallIssue12)
				+ NL + NL + activity.getString(R.string.recommendDetailsFeedback) + " "
				+ activity.getString(R.string.recommendDetailsUninstallFeedback12), text(ResultCards.recommendDetails));
		// Once switched, the menu offers the other mode.
		assertEquals("[Recommend how to root, Turn off recommendations, Useful, Not useful]",
				titles(openPopup(R.id.overflowRecommend)).toString());
		// Mode 2 is uninstall, the same value setRecommendMode(2) selects in VerifyRootTest.
		assertTrue(tracked("&ec=RecommendationMode, &ea=2,"));
	}

	@Test
	public void recommendDialogKeepsTheChosenModeAndRebuildsTheOverflowMenu() {
		// A fresh install starts with the install radio checked.
		assertTrue(checkedInRecommendDialog(R.id.dialog_radio_btn_install));

		chooseInRecommendDialog(R.id.dialog_radio_btn_uninstall);
		// Confirming closes the dialog fragment.
		assertEquals(null, dialogFragment(activity, "RecommendDialog"));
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
		// Choosing uninstall, disable and install was tracked as 2, 3 and 1, so install is 1,
		// uninstall 2 and disable 3.
		assertTrue(tracked("&ec=RecommendationMode, &ea=2,"));
		assertTrue(tracked("&ec=RecommendationMode, &ea=3,"));
		assertTrue(tracked("&ec=RecommendationMode, &ea=1,"));
	}

	@Test
	public void feedbackEventsNameTheirCardAndAnswer() {
		choose(R.id.feedbackSystemFilesStatus, "Not useful");
		choose(R.id.feedbackIDStatus, "Useful");
		// "Not useful" on the recommendation before the switch is tracked under the install
		// category; after switching to unroot, "Useful" is tracked under the uninstall category.
		choose(R.id.overflowRecommend, "Not useful");
		choose(R.id.overflowRecommend, "Recommend how to unroot");
		choose(R.id.overflowRecommend, "Useful");
		// The menu title "Not useful" is tracked as the action NotUseful, without the space.
		assertTrue(tracked("&ec=FeedbackVRSystemFilesStatus, &ea=NotUseful,"));
		assertTrue(tracked("&ec=FeedbackVRIDStatus, &ea=Useful,"));
		assertTrue(tracked("&ec=FeedbackRecommendInstall, &ea=NotUseful,"));
		assertTrue(tracked("&ec=FeedbackRecommendUninstall, &ea=Useful,"));
	}
}
