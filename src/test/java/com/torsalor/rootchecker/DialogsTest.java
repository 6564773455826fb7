/*
 * Drives the dialogs MainActivity shows as DialogFragments under the tags in TAGS, through their
 * buttons and the back key. It checks what each answer writes to the preferences and which dialog
 * comes next. Start-up state is preset by writing preference keys before start(): run_counter for
 * earlier runs, root_results_count with root_results_value_N for stored root results,
 * rate_dialog_displayed_count for earlier answers, and the disclaimer and What's New flags.
 * shown() reports the one dialog showing and fails if two are, so every step also checks that
 * dialogs follow one another rather than stack. click() idles the main looper after each press so
 * the next dialog in the chain exists before it is looked up.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dialogs that follow each other at start (disclaimer, What's New, rate) and those the menu
 * opens (About, Disclaimer, What's New), with the rules of AppUtils.showAppropriateDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppTestBase {

	/**
	 * shown() checks only these tags; a dialog under any other tag would read as "none".
	 */
	private static final String[] TAGS = { "DisclaimerDialog", "WhatsNewDialog", "RateDialog", "AboutDialog" };

	@Test
	public void firstStartChainsDisclaimerWhatsNewAndRate() {
		// Adds a package named com.twitter.android to the package manager so the dialogs offer the
		// follow button.
		installTwitter();
		// Five earlier runs (this start is the sixth) and six rooted results: the rate dialog is due too.
		prefs().edit().putLong("run_counter", 5).commit();
		// Six stored results, none of them without root.
		storeResults(6, 0);
		MainActivity activity = start();

		Dialog disclaimer = dialog(activity, "DisclaimerDialog");
		// The back key does not dismiss the disclaimer; only a button does.
		disclaimer.onBackPressed();
		assertTrue("no answer, no way out", disclaimer.isShowing());
		// Confirming stores both the accepted and the displayed flag and leads straight to What's
		// New.
		click(disclaimer, R.id.dialog_md_confirm);
		assertTrue(prefs().getBoolean("disclaimerAccepted", false));
		assertTrue(prefs().getBoolean("disclaimerDisplayed", false));

		Dialog whatsNew = dialog(activity, "WhatsNewDialog");
		assertEquals("WhatsNewDialog", shown(activity));
		assertEquals("What's New - v6.0", text(whatsNew, R.id.dialog_md_title));
		assertEquals(activity.getString(R.string.btnFollowTwitter), text(whatsNew, R.id.dialog_md_cancel_stacked));
		// Version code 44 is recorded as seen as soon as What's New shows, before any button is
		// pressed.
		assertEquals(44, prefs().getLong("whats_new_last_version", 0));
		click(whatsNew, R.id.dialog_md_confirm_stacked);

		Dialog rate = dialog(activity, "RateDialog");
		assertEquals("RateDialog", shown(activity));
		// Confirming the rate dialog stores true under rate_dialog_response_0, counts one display,
		// and opens a store page for this package whose address ends with the rate-dialog content
		// marker.
		click(rate, R.id.dialog_md_confirm);
		assertEquals("none", shown(activity));
		assertTrue(prefs().getBoolean("rate_dialog_response_0", false));
		assertEquals(1, prefs().getInt("rate_dialog_displayed_count", 0));
		Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().startsWith(
				"https://play.google.com/store/apps/details?id=com.torsalor.rootchecker&"));
		assertTrue(store.getDataString().endsWith("utm_content%3Drate-dialog"));
	}

	@Test
	public void menuOpensAboutDisclaimerWhatsNewAndExit() {
		acceptDisclaimerAndSeeWhatsNew();
		prefs().edit().putLong("run_counter", 5).commit();
		// Five earlier runs plus this start make six, but only five of the six results are rooted,
		// so no rate dialog at start.
		storeResults(5, 1);
		MainActivity activity = start();
		assertEquals("none", shown(activity));

		selectMenuItem(activity, R.id.menuAbout);
		Dialog about = dialog(activity, "AboutDialog");
		// The About content is a "Version 6.0" line followed by aboutMsg.
		assertEquals("Version 6.0" + NL + activity.getString(R.string.aboutMsg),
				text(about, R.id.dialog_md_content));
		assertEquals(activity.getString(R.string.btnVisitWebSite), text(about, R.id.dialog_md_cancel_stacked));
		// Without the follow app the stacked cancel button opens the web site instead.
		click(about, R.id.dialog_md_cancel_stacked);
		assertEquals("none", shown(activity));
		assertEquals("https://website.example/", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

		// A root check finds root a sixth time: OK in About then shows the rate dialog that is now due.
		AppPrefs.addRootResult(true, "rooted");
		selectMenuItem(activity, R.id.menuAbout);
		// OK in About leads on to the rate dialog, now due after the sixth rooted result.
		click(dialog(activity, "AboutDialog"), R.id.dialog_md_confirm_stacked);
		assertEquals("RateDialog", shown(activity));
		click(dialog(activity, "RateDialog"), R.id.dialog_md_cancel);

		// The menu reopens the disclaimer and What's New even though both were answered at start.
		selectMenuItem(activity, R.id.menuDisclaimer);
		assertEquals("DisclaimerDialog", shown(activity));
		click(dialog(activity, "DisclaimerDialog"), R.id.dialog_md_confirm);
		selectMenuItem(activity, R.id.menuWhatsNew);
		assertEquals("WhatsNewDialog", shown(activity));
		click(dialog(activity, "WhatsNewDialog"), R.id.dialog_md_confirm_stacked);
		assertEquals("none", shown(activity));

		selectMenuItem(activity, R.id.menuExit);
		// Exit from the menu finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateNeedsSixRunsAndSixRootedResultsAndNoEarlierAnswer() {
		acceptDisclaimerAndSeeWhatsNew();
		// runs before this start (it counts one more), rooted results, results without root, answers given
		assertEquals("none", shownAtStart(4, 6, 0, 0));
		// Six runs but only five rooted results: not due.
		assertEquals("none", shownAtStart(5, 5, 1, 0));
		// Six runs and six rooted results, but an earlier answer is recorded: not due.
		assertEquals("none", shownAtStart(5, 6, 0, 1));
		// Six runs and six rooted results are enough even with a seventh result without root.
		assertEquals("RateDialog", shownAtStart(5, 6, 1, 0));
	}

	@Test
	public void rateNotNowAndCancelAreStoredAsNo() {
		acceptDisclaimerAndSeeWhatsNew();
		assertEquals("RateDialog", shownAtStart(5, 6, 0, 0));
		MainActivity activity = lastStarted;
		// Not now opens nothing, stores false, and still counts the display.
		click(dialog(activity, "RateDialog"), R.id.dialog_md_cancel);
		assertEquals("none", shown(activity));
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		// The default of true makes the assertion prove that false was actually written.
		assertFalse(prefs().getBoolean("rate_dialog_response_0", true));
		assertEquals(1, prefs().getInt("rate_dialog_displayed_count", 0));

		// Preferences are cleared so the same rate case can be repeated, this time closed with the
		// back key.
		prefs().edit().clear().commit();
		acceptDisclaimerAndSeeWhatsNew();
		assertEquals("RateDialog", shownAtStart(5, 6, 0, 0));
		// Cancelling by back must be stored exactly as Not now.
		dialog(lastStarted, "RateDialog").onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("none", shown(lastStarted));
		assertFalse(prefs().getBoolean("rate_dialog_response_0", true));
		assertEquals(1, prefs().getInt("rate_dialog_displayed_count", 0));
	}

	@Test
	public void aDisagreedDisclaimerIsStoredAndNotShownAgain() {
		MainActivity activity = start();
		// Disagreeing stores displayed true and accepted false, and the chain still goes on to
		// What's New.
		click(dialog(activity, "DisclaimerDialog"), R.id.dialog_md_cancel);
		assertTrue(prefs().getBoolean("disclaimerDisplayed", false));
		assertFalse(prefs().getBoolean("disclaimerAccepted", true));
		assertEquals("WhatsNewDialog", shown(activity));

		// The next start asks nothing: the disclaimer is not repeated after a refusal and What's
		// New was already seen.
		assertEquals("none", shown(start()));
	}

	@Test
	public void whatsNewShowsOncePerVersionCode() {
		// A last-seen version of 43, below the running 44, makes What's New due.
		prefs().edit().putBoolean("disclaimerDisplayed", true).putBoolean("disclaimerAccepted", true)
				.putLong("whats_new_last_version", 43).commit();
		MainActivity activity = start();
		assertEquals("WhatsNewDialog", shown(activity));
		// Without the Twitter app there is no follow button.
		assertEquals(View.GONE, dialog(activity, "WhatsNewDialog").findViewById(R.id.dialog_md_cancel_stacked).getVisibility());
		assertEquals(44, prefs().getLong("whats_new_last_version", 0));

		// Not answered, yet stored as seen: the next start of the same version shows nothing.
		assertEquals("none", shown(start()));
	}

	@Test
	public void withTwitterInstalledAboutAndWhatsNewOpenTwitter() {
		installTwitter();
		acceptDisclaimerAndSeeWhatsNew();
		MainActivity activity = start();

		selectMenuItem(activity, R.id.menuAbout);
		Dialog about = dialog(activity, "AboutDialog");
		assertEquals(activity.getString(R.string.btnFollowTwitter), text(about, R.id.dialog_md_cancel_stacked));
		click(about, R.id.dialog_md_cancel_stacked);
		assertEquals("none", shown(activity));
		// With the follow app installed, About's stacked cancel button opens a twitter: link
		// instead of the web site.
		assertEquals("twitter://user?screen_name=exampleuser", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

		selectMenuItem(activity, R.id.menuWhatsNew);
		// What's New's stacked cancel button opens the same twitter: link.
		click(dialog(activity, "WhatsNewDialog"), R.id.dialog_md_cancel_stacked);
		assertEquals("none", shown(activity));
		assertEquals("twitter://user?screen_name=exampleuser", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Holds the activity of the latest shownAtStart call so a test can go on to press that
	 * activity's buttons.
	 */
	private MainActivity lastStarted;

	private String shownAtStart(long runsBefore, int rooted, int notRooted, int answers) {
		// Any nonzero answers value goes into rate_dialog_displayed_count, which by the rate
		// test's cases keeps the rate dialog from showing.
		prefs().edit().putLong("run_counter", runsBefore).putInt("rate_dialog_displayed_count", answers).commit();
		storeResults(rooted, notRooted);
		lastStarted = start();
		return shown(lastStarted);
	}

	private static void storeResults(int rooted, int notRooted) {
		// Results are numbered from 1; the first notRooted of them are false and the rest true.
		// For example (5, 1) writes a count of 6, key 1 false and keys 2 to 6 true.
		SharedPreferences.Editor editor = prefs().edit().putLong("root_results_count", rooted + notRooted);
		for (int i = 1; i <= rooted + notRooted; i++) {
			editor.putBoolean("root_results_value_" + i, i > notRooted);
		}
		editor.commit();
	}

	private static void installTwitter() {
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
	}

	private static Dialog dialog(MainActivity activity, String tag) {
		DialogFragment fragment = dialogFragment(activity, tag);
		// Null when no fragment has the tag, which shown() reads as not showing.
		return fragment == null ? null : fragment.getDialog();
	}

	/** The tag of the one dialog showing, or "none". */
	private static String shown(MainActivity activity) {
		String shown = "none";
		for (String tag : TAGS) {
			Dialog dialog = dialog(activity, tag);
			if (dialog != null && dialog.isShowing()) {
				assertEquals("one dialog at a time", "none", shown);
				shown = tag;
			}
		}
		return shown;
	}

	private static void click(Dialog dialog, int buttonId) {
		View button = dialog.findViewById(buttonId);
		// A hidden button fails here instead of being clicked unseen.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Dialog dialog, int id) {
		return text(dialog.findViewById(id));
	}
}
