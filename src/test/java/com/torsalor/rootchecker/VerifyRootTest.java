/*
 * Runs the real root check against this machine, in both the tabbed card view and the classic
 * view. Expected texts branch on machineHasRoot, so each test passes on a rooted or an unrooted
 * host. HangingActivity makes the task's background getPackageManager call block, so tests can
 * force timeouts, retries and user cancels. Static settings such as Build.MODEL and the
 * VerifyRootTask timeouts are written before start, and Build.MODEL is restored after each test.
 * awaitRootCheck polls for the end and records each distinct card text on the way.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.parser.HistoryEntry;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Verify Root in the tabbed and the classic view, started by a click, with this machine's own
 * answers; and the timeout, retry and cancel paths of VerifyRootTask.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyRootTest extends AppTestBase {

	/**
	 * Saved at construction, so restoreModel can undo tests that overwrite Build.MODEL.
	 */
	private final String model = Build.MODEL;
	/**
	 * Filled by awaitRootCheck with each change of the root result text, in order.
	 */
	private final List<String> cardTexts = new ArrayList<String>();

	/** A device whose package manager hangs for the root task until the task is interrupted. */
	public static class HangingActivity extends MainActivity {
		/**
		 * Static and counted down when a background call starts hanging, so tests that wait on it
		 * assign a fresh latch first.
		 */
		static CountDownLatch hanging = new CountDownLatch(1);

		@Override
		public PackageManager getPackageManager() {
			// Only calls off the main looper hang, so the UI thread's own calls return at once; an
			// interrupted thread skips the hang.
			if (Looper.myLooper() != Looper.getMainLooper() && !Thread.currentThread().isInterrupted()) {
				try {
					hanging.countDown();
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					// The interrupt flag is set again, so later calls on the same thread return
					// without sleeping.
					Thread.currentThread().interrupt();
				}
			}
			return super.getPackageManager();
		}
	}

	@Before
	public void noNetwork() {
		// Offline, so that no update check shares the AsyncTask queue with the root check.
		disconnectNetwork();
	}

	@After
	public void restoreModel() {
		// Build.MODEL is static, so leaving a test's model in place would change the
		// device-specific guide text in later tests.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
	}

	@Test
	public void verifyRootCardFillsTheResultCards() throws Exception {
		PackageInfo superSu = new PackageInfo();
		superSu.packageName = "eu.chainfire.supersu";
		superSu.versionName = "2.82";
		// Installed before start, so the SU app card reports "SuperSU by Chainfire - version
		// 2.82".
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superSu);
		MainActivity activity = start();
		// Asked once here, so the expected texts below follow this host.
		boolean root = machineHasRoot();

		ResultCards.verifyRootCard.performClick();
		assertTrue(ResultCards.spinner.isSpinning());
		assertFalse(ResultCards.verifyRootCard.isClickable());
		// While running, the spinner turns, the card can't be clicked again, the countdown starts
		// at 16 seconds and the icon is gray.
		assertEquals("Verifying root, 16 seconds left", ResultCards.rootResultsText.getText().toString());
		assertEquals(R.drawable.root_status_gray, shadowOf(ResultCards.resultIcon.getDrawable()).getCreatedFromResId());
		awaitRootCheck();

		assertFalse(ResultCards.spinner.isSpinning());
		assertTrue(ResultCards.verifyRootCard.isClickable());
		assertEquals(activity.getString(root ? R.string.rootSuccessMsgv2 : R.string.rootFailMsgNotPropInstalled),
				ResultCards.rootResultsText.getText().toString());
		assertEquals(root ? R.drawable.root_status_yes : R.drawable.root_status_no,
				shadowOf(ResultCards.resultIcon.getDrawable()).getCreatedFromResId());
		// Each card must be visible; a null title skips the title check, and an empty prefix only
		// checks visibility.
		assertCard(ResultCards.suAppStatusCard, ResultCards.suAppStatusTitle, activity.getString(R.string.SUAppTitleSuccess),
				ResultCards.suAppStatusDetails, "Installed: SuperSU by Chainfire - version 2.82");
		assertCard(ResultCards.idStatusCard, ResultCards.idStatusTitle,
				activity.getString(root ? R.string.idStatusTitleSuccess : R.string.idStatusTitleError),
				ResultCards.idStatusDetails, root ? "Root user id: uid=0" : "Error: ");
		assertCard(ResultCards.systemFilesStatusCard, null, null, ResultCards.systemFilesStatusDetails, "");
		String systemFiles = ResultCards.systemFilesStatusDetails.getText().toString();
		assertTrue(systemFiles, systemFiles.contains(activity.getString(R.string.sysFileSLoc) + NL + "Command: ls -l /system/bin/su" + NL));
		assertTrue(systemFiles, systemFiles.contains(activity.getString(R.string.sysFileALoc) + NL + "Command: ls -l /system/xbin/sudo" + NL));
		assertCard(ResultCards.adbShellUserStatusCard, null, null, ResultCards.adbShellUserStatusDetails, "");
		assertTrue(ResultCards.adbShellUserStatusDetails.getText().toString().contains("/default.prop"));
		assertCard(ResultCards.seLinuxStatusCard, null, null, ResultCards.seLinuxStatusDetails, "");
		assertTrue(ResultCards.seLinuxStatusDetails.getText().toString().contains("/sys/fs/selinux/enforce"));
		// PATH entries are shown joined by spaces, so "/a:/b" becomes "/a /b".
		assertCard(ResultCards.sysEnvPathStatusCard, null, null, ResultCards.sysEnvPathStatusDetails,
				"System Environment PATH: " + String.join(" ", System.getenv("PATH").split(":")));

		// The SU app card is collapsed on success; each click turns its details over.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, ResultCards.suAppStatusDetailsLayout.getVisibility());
		ResultCards.suAppStatusCard.performClick();
		assertEquals(View.VISIBLE, ResultCards.suAppStatusDetailsLayout.getVisibility());
		assertEquals("Hide details", ResultCards.suAppStatusNavigationText.getText().toString());
		ResultCards.suAppStatusCard.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, ResultCards.suAppStatusDetailsLayout.getVisibility());
		assertEquals("Show details", ResultCards.suAppStatusNavigationText.getText().toString());

		// Install mode (the default): no advice once root works.
		assertEquals(root ? View.GONE : View.VISIBLE, ResultCards.recommendCard.getVisibility());
		if (!root) {
			assertEquals(activity.getString(R.string.recommendTitleInstall), ResultCards.recommendTitle.getText().toString());
			assertTrue(ResultCards.recommendDetails.getText().toString().contains(activity.getString(R.string.recommendDetailsInstallIssue1)));
		}
		// Mode 2 is uninstall, which shows unroot advice after the next check whether or not root
		// worked.
		AppPrefs.setRecommendMode(2);
		ResultCards.verifyRootCard.performClick();
		awaitRootCheck();
		assertEquals(View.VISIBLE, ResultCards.recommendCard.getVisibility());
		assertEquals(activity.getString(R.string.recommendTitleUninstall), ResultCards.recommendTitle.getText().toString());
		assertTrue(ResultCards.recommendDetails.getText().toString().contains(activity.getString(R.string.recommendDetailsUninstallIssue1)));

		List<HistoryEntry> history = AppPrefs.getRootResults();
		// Both checks in this test were saved to the history.
		assertEquals(2, history.size());
		assertEquals(root, history.get(0).rooted);
	}

	@Test
	public void classicViewRootButtonShowsTheLineAndStyledDetails() throws Exception {
		// Set before start; with this model a failed check adds the Nexus One root guide to the
		// result line.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Nexus One");
		MainActivity activity = start();
		boolean root = machineHasRoot();
		selectMenuItem(activity, R.id.menuToggleView);

		activity.findViewById(R.id.btnRootCheck).performClick();
		// The classic view shows a progress dialog while the check runs, and closes it when the
		// check ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		awaitRootCheck();

		assertFalse(progress.isShowing());
		TextView line = (TextView) activity.findViewById(R.id.rootResults);
		assertEquals(root ? activity.getString(R.string.rootSuccessMsg)
				: activity.getString(R.string.arcError) + NL + NL + activity.getString(R.string.rootFailLinkNexusOne),
				line.getText().toString());
		// Green is 0xFF00C900 on success; failure uses Color.RED.
		assertEquals(root ? 0xFF00C900 : Color.RED, line.getCurrentTextColor());
		TextView details = (TextView) activity.findViewById(R.id.detailedRootResults);
		assertEquals(View.VISIBLE, details.getVisibility());
		Spanned text = (Spanned) details.getText();
		assertTrue(text.toString().contains("Command: ls -l /sbin/su"));
		// Section headings must start a StyleSpan, and the per-command labels must start an
		// UnderlineSpan, at every place they occur.
		assertStyled(text, StyleSpan.class, activity.getString(R.string.superUserAppStatus),
				activity.getString(R.string.sysFileProperties), activity.getString(R.string.rootUIDGIDStatus),
				"System Environment PATH:", activity.getString(R.string.adbShellDefault));
		assertStyled(text, UnderlineSpan.class, activity.getString(R.string.sysFileSLoc),
				activity.getString(R.string.sysFileALoc), "Command:", "Result:", "Analysis:");
	}

	@Test
	public void rootCheckTimesOutRetriesOnceThenReportsTheTimeout() throws Exception {
		// Both attempts are shortened to 2 s so the hang times out twice within the poll window.
		VerifyRootTask.timeoutSeconds = 2;
		VerifyRootTask.retryTimeoutSeconds = 2;
		Activity activity = start(HangingActivity.class);
		ResultCards.verifyRootCard.performClick();
		// Kept so the test can show the retry runs as a new task object.
		VerifyRootTask first = MainActivity.rootTask;
		awaitRootCheck();

		assertNotSame(first, MainActivity.rootTask);
		// The deduplicated card texts must run through the first countdown, then the retry
		// countdown, and end on the not-installed message.
		assertEquals(Arrays.asList("Verifying root, 2 seconds left", "Verifying root, 1 second left.",
				"No answer yet, trying again. Verifying root, 3 seconds left",
				"No answer yet, trying again. Verifying root, 1 second left...",
				activity.getString(R.string.rootFailMsgNotInstalled)), cardTexts);
		assertEquals("Error: Timeout of 3 seconds on 2 attempts", ResultCards.idStatusDetails.getText().toString());
		assertEquals(activity.getString(R.string.idStatusTitleError), ResultCards.idStatusTitle.getText().toString());
		assertEquals(R.drawable.root_status_no, shadowOf(ResultCards.resultIcon.getDrawable()).getCreatedFromResId());
		HistoryEntry saved = (HistoryEntry) AppPrefs.getRootResults().get(0);
		assertFalse(saved.rooted);
		// The saved entry is not rooted and has a duration of 3 seconds.
		assertEquals(3, saved.duration);
	}

	@Test
	public void cancelledCheckOnAKnownDeviceShowsItsRootGuide() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Nexus One");
		// Fresh latch, because an earlier test may already have counted the static one down.
		HangingActivity.hanging = new CountDownLatch(1);
		Activity activity = start(HangingActivity.class);
		selectMenuItem(activity, R.id.menuToggleView);
		activity.findViewById(R.id.btnRootCheck).performClick();
		// Waiting until the task is inside the hang makes the cancel land on a running check.
		assertTrue(HangingActivity.hanging.await(5, TimeUnit.SECONDS));
		ShadowDialog.getLatestDialog().cancel();
		awaitRootCheck();

		TextView line = (TextView) activity.findViewById(R.id.rootResults);
		assertEquals(activity.getString(R.string.arcError) + NL + NL + activity.getString(R.string.rootFailLinkNexusOne), line.getText().toString());
		assertEquals(Color.RED, line.getCurrentTextColor());
		// A cancel replaces the whole result with this single error line.
		assertEquals("Error: Cancelled by user" + NL, ResultParser.rootResults);
		assertTrue(((TextView) activity.findViewById(R.id.detailedRootResults)).getText().toString().contains("Error: Cancelled by user"));
	}

	@Test
	public void cancellingTheRetryEndsTheCheckAndALateModelGetsItsRootGuide() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-I9505");
		VerifyRootTask.timeoutSeconds = 1;
		// The first attempt gives up after 1 s, while the retry has 30 s, so the cancel below
		// lands during the retry.
		VerifyRootTask.retryTimeoutSeconds = 30;
		HangingActivity.hanging = new CountDownLatch(1);
		Activity activity = start(HangingActivity.class);
		selectMenuItem(activity, R.id.menuToggleView);
		activity.findViewById(R.id.btnRootCheck).performClick();
		assertTrue(HangingActivity.hanging.await(5, TimeUnit.SECONDS));
		// A new latch that the retry's own call to getPackageManager counts down, so the poll
		// shows the retry has started hanging.
		HangingActivity.hanging = new CountDownLatch(1);
		pollUntil(() -> HangingActivity.hanging.getCount() == 0, 10000);
		ShadowDialog.getLatestDialog().cancel();
		awaitRootCheck();

		assertEquals("Error: Cancelled by user" + NL, ResultParser.rootResults);
		assertEquals(activity.getString(R.string.arcError) + NL + NL + activity.getString(R.string.rootFailLinkGTI9505),
				((TextView) activity.findViewById(R.id.rootResults)).getText().toString());
	}

	@Test(timeout = 10000)
	public void shellCommandWithMoreOutputThanAPipeHoldsFinishes() throws Exception {
		// seq 30000 writes 168,894 bytes, more than a 64 KiB Linux pipe buffer, so the command
		// only finishes within the 10 s limit if its output is read while it runs.
		assertTrue(RootShell.runCommand("sh", "stdout", "seq 30000").endsWith("\n30000"));
	}

	/** Whether `id` in a su shell answers uid=0 here, asked the way the app asks. */
	static boolean machineHasRoot() {
		try {
			// stderr is merged into stdout, and closing stdin after "exec id" lets the su shell
			// end once id has printed.
			Process su = new ProcessBuilder("su").redirectErrorStream(true).start();
			su.getOutputStream().write("exec id\n".getBytes());
			su.getOutputStream().close();
			String out = new String(su.getInputStream().readAllBytes());
			su.waitFor();
			return out.contains("uid=0");
		} catch (Exception e) {
			return false;
		}
	}

	/** Polls until the root check (and its retry, if any) has finished, noting each card text. */
	private void awaitRootCheck() throws InterruptedException {
		pollUntil(() -> {
			// Only the tabbed view has the card text; in the classic view nothing is recorded.
			if (MainActivity.newView) {
				String text = ResultCards.rootResultsText.getText().toString();
				// A text is added only when it differs from the last one, so each countdown step
				// appears once however often it is polled.
				if (cardTexts.isEmpty() || !cardTexts.get(cardTexts.size() - 1).equals(text)) {
					cardTexts.add(text);
				}
			}
			return rootCheckFinished();
		}, 15000);
	}

	private static void assertCard(View card, TextView title, String titleText, TextView details, String detailsStart) {
		assertEquals(View.VISIBLE, card.getVisibility());
		if (title != null) {
			assertEquals(titleText, title.getText().toString());
		}
		// The full details text is the failure message, so a mismatch shows what the card said.
		assertTrue(details.getText().toString(), details.getText().toString().startsWith(detailsStart));
	}

	/** Each occurrence of each label starts a span of the given kind. */
	private static void assertStyled(Spanned text, Class<?> kind, String... labels) {
		for (String label : labels) {
			// Searching again from at + 1 finds every occurrence, overlapping ones included.
			for (int at = text.toString().indexOf(label); at != -1; at = text.toString().indexOf(label, at + 1)) {
				boolean styled = false;
				for (Object span : text.getSpans(at, at + 1, kind)) {
					// Only a span that starts exactly at the label counts; a span covering it from
					// an earlier offset does not.
					styled |= text.getSpanStart(span) == at;
				}
				assertTrue(label + " at " + at, styled);
			}
		}
	}
}
