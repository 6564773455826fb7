/*
 * Checks how the BusyBox check's result reaches the screen, first against the busybox binaries
 * really on this machine's PATH and then by feeding made-up output straight to
 * ResultParser.parseBusyBox. The live tests work out their expected values by scanning PATH and
 * running busybox themselves. They pass on machines with or without BusyBox; only the branch they
 * take differs. The parse tests build their input with output(), which joins a PATH line, the
 * location and file-info sections under their resource labels, and an optional "Exec:" part.
 * ResultParser keeps its results in static fields, so each parse starts from a reset busyBoxFound.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.UI.RecommendationViews;
import com.torsalor.rootchecker.parser.ResultParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verify BusyBox in both views against this machine, and the parsing rules on made
 * output. The made output has the form BusyBoxCheckTask gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusyBoxCheckTest extends AppTestBase {

	/**
	 * Mirrors busybox's own banner and applet listing. The version follows "BusyBox v" on the
	 * first line, and the applets are tab-indented lines after "Currently defined functions:". The
	 * parse test expects "1.22.1" and the applet lines joined with a leading space each, " \t[,
	 * ash, ls \twhoami".
	 */
	static final String FOUND = "BusyBox v1.22.1 bionic (2014-01-25 17:27 +0100) multi-call binary." + NL
			+ "Usage: busybox [function] [arguments]..." + NL + "Currently defined functions:" + NL + "\t[, ash, ls" + NL + "\twhoami";
	/**
	 * The shell's answer when busybox is not on the path; the not-found test treats it and a
	 * "permission denied" message the same way.
	 */
	static final String NOT_FOUND = "sh: 1: exec: busybox: not found";

	/**
	 * A fresh MainActivity is built by setUp before every test, so no test sees another's views.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = startOffline();
	}

	/**
	 * The bbBinaryLoc and bbBinaryFileInfo labels are read from the activity's resources, so the
	 * section markers always match the parser's strings whatever their text. With exec null the
	 * "Exec: " part is left out entirely; parseWithoutVersionAppletsOrExecLineSaysSo uses this
	 * case.
	 */
	static String output(Activity activity, String exec) {
		return "System Environment PATH: /sbin /system/xbin" + activity.getString(R.string.bbBinaryLoc) + NL
				+ " /system/xbin/busybox" + activity.getString(R.string.bbBinaryFileInfo) + NL
				+ " -rwxr-xr-x root root 1085140 2014-01-25 17:27 busybox" + (exec == null ? "" : "Exec: " + exec);
	}

	/**
	 * The PATH line the check should report here: colons become spaces, so "/usr/bin:/bin" gives
	 * "System Environment PATH: /usr/bin /bin".
	 */
	private static String pathLine() {
		return "System Environment PATH: " + String.join(" ", System.getenv("PATH").split(":"));
	}

	/** Every busybox file in this machine's PATH. */
	private static List<String> busyBoxesInPath() {
		// The list keeps PATH order, and the card test joins it with spaces to predict card3Text,
		// so a directory listed twice in PATH yields its path twice.
		List<String> found = new ArrayList<String>();
		for (String dir : System.getenv("PATH").split(":")) {
			// Only existence is tested; a non-executable file named busybox still counts.
			if (new File(dir + "/busybox").exists()) {
				found.add(dir + "/busybox");
			}
		}
		return found;
	}

	/** The lines busybox itself prints for the given arguments. */
	private static List<String> busyBox(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add("busybox");
		for (String arg : args) {
			command.add(arg);
		}
		// Error output is merged into the same stream, so error text also comes back as lines.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// All output is read to end-of-stream before waitFor, so a full pipe cannot stall the
		// process; the exit code is never checked.
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			lines.add(line);
		}
		process.waitFor();
		return lines;
	}

	private static String installedVersion() throws Exception {
		// With no arguments busybox prints its banner first; the version is the non-space run
		// after "BusyBox v", e.g. "1.22.1" from a line shaped like FOUND's. A banner of another
		// shape fails the assertTrue below.
		Matcher matcher = Pattern.compile("^BusyBox v(\\S+) ").matcher(busyBox().get(0));
		assertTrue(matcher.find());
		return matcher.group(1);
	}

	private void parse(String results) {
		// Cleared before every parse so a true left by an earlier case cannot make a not-found
		// case pass.
		ResultParser.busyBoxFound = false;
		ResultParser.parseBusyBox(activity, results);
	}

	// Tabbed view: the Verify BusyBox card.
	@Test
	public void busyBoxCardShowsThisMachinesBusyBox() throws Exception {
		openTab(activity, MainTabs.busyBoxTabIndex);
		activity.findViewById(R.id.cardViewVerifyBusyBox).performClick();
		// Nothing is read from the cards until the check has finished.
		waitForBusyBoxCheck();

		// The PATH card shows in both outcomes, so it is checked before the branch.
		assertEquals(pathLine(), text(RecommendationViews.card2Text));
		assertEquals(View.VISIBLE, RecommendationViews.card2View.getVisibility());
		List<String> found = busyBoxesInPath();
		// With no busybox on PATH only the error title and the hidden location card are checked,
		// and the test ends.
		if (found.isEmpty()) {
			assertEquals(activity.getString(R.string.abbcError), text(RecommendationViews.card1Title));
			assertEquals(View.GONE, RecommendationViews.card3View.getVisibility());
			return;
		}
		assertEquals(activity.getString(R.string.busyboxSuccessMsg), text(RecommendationViews.card1Title));
		// The location card lists every busybox found, space-joined in PATH order.
		assertEquals(String.join(" ", found), text(RecommendationViews.card3Text));
		for (String path : found) {
			// For the file information only each path, preceded by a space, is required; the rest
			// of each listing is not compared.
			assertTrue(text(RecommendationViews.card4Text).contains(" " + path));
		}
		// The version card must equal what the installed busybox reports about itself.
		assertEquals(installedVersion(), text(RecommendationViews.card5Text));
		// Every applet that "busybox --list" prints must appear in the applet card; the applet
		// name is the failure message.
		for (String applet : busyBox("--list")) {
			assertTrue(applet, text(RecommendationViews.card6Text).contains(applet));
		}
		assertEquals(View.VISIBLE, RecommendationViews.card6View.getVisibility());
	}

	// Classic view: the BusyBox page's button.
	@Test
	public void busyBoxButtonInClassicViewShowsTheResultAndBoldDetails() throws Exception {
		checkBusyBoxInClassicView(activity);

		if (busyBoxesInPath().isEmpty()) {
			assertEquals(activity.getString(R.string.abbcError), text(HomeScreen.busyBoxResultsView));
			assertEquals(View.GONE, HomeScreen.busyBoxDetailsView.getVisibility());
			return;
		}
		assertEquals(activity.getString(R.string.busyboxSuccessMsg), text(HomeScreen.busyBoxResultsView));
		// The success result uses the 0xFF00C900 text colour, the same value ClassicViewTest
		// expects after a recreate.
		assertEquals(0xFF00C900, HomeScreen.busyBoxResultsView.getCurrentTextColor());
		assertEquals(View.VISIBLE, HomeScreen.busyBoxDetailsView.getVisibility());
		String details = text(HomeScreen.busyBoxDetailsView);
		String versionLabel = activity.getString(R.string.bbInstalledVer);
		// The details open with the PATH line, a blank line, then the location label.
		assertTrue(details.startsWith(pathLine() + NL + NL + activity.getString(R.string.bbBinaryLoc)));
		assertTrue(details.contains(versionLabel + NL + installedVersion() + NL));
		Spanned spans = (Spanned) HomeScreen.busyBoxDetailsView.getText();
		// Asking for spans over just the first character of the version label finds those covering
		// it; exactly one StyleSpan must be there, and it must be bold.
		StyleSpan[] bold = spans.getSpans(details.indexOf(versionLabel), details.indexOf(versionLabel) + 1, StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
	}

	@Test
	public void parseFoundReadsLocationVersionAndApplets() {
		parse(output(activity, FOUND));
		assertTrue(ResultParser.busyBoxFound);
		// The environment path is the text before the bbBinaryLoc label in the made output.
		assertEquals("System Environment PATH: /sbin /system/xbin", ResultParser.busyBoxEnvPath);
		assertEquals("1.22.1", ResultParser.busyBoxVersion);
		assertEquals(" \t[, ash, ls \twhoami", ResultParser.busyBoxApplets);
		// The combined result puts the version on its own line under the bbInstalledVer label.
		assertTrue(ResultParser.busyBoxResult.contains(activity.getString(R.string.bbInstalledVer) + NL + "1.22.1" + NL));
		assertEquals(activity.getString(R.string.busyboxSuccessMsg), text(RecommendationViews.card1Title));
		// The location and file-info cards show their lines without the leading space output()
		// puts before them.
		assertEquals("/system/xbin/busybox", text(RecommendationViews.card3Text));
		assertEquals("-rwxr-xr-x root root 1085140 2014-01-25 17:27 busybox", text(RecommendationViews.card4Text));
		assertEquals("1.22.1", text(RecommendationViews.card5Text));
		assertEquals(" \t[, ash, ls \twhoami", text(RecommendationViews.card6Text));
	}

	@Test
	public void parseNotFoundOrDeniedShowsTheNotInstalledResult() {
		// Both the not-found and the permission-denied message must lead to the same not-installed
		// result.
		for (String exec : new String[] { NOT_FOUND, "sh: exec: busybox: permission denied" }) {
			parse(output(activity, exec));
			assertFalse(exec, ResultParser.busyBoxFound);
			// The version and applet fields take the bbNotShare strings, not values from an
			// earlier parse.
			assertEquals(activity.getString(R.string.bbNotShareInfo), ResultParser.busyBoxVersion);
			assertEquals(activity.getString(R.string.bbNotShareApplets), ResultParser.busyBoxApplets);
			assertEquals(activity.getString(R.string.abbcError), text(RecommendationViews.card1Title));
			assertEquals(View.GONE, RecommendationViews.card3View.getVisibility());
		}
	}

	@Test
	public void parseWithoutVersionAppletsOrExecLineSaysSo() {
		// "multi-call binary." alone counts as found, yet gives no version or applet lines, so
		// cards 5 and 6 show the placeholder strings.
		parse(output(activity, "multi-call binary."));
		assertTrue(ResultParser.busyBoxFound);
		assertEquals(activity.getString(R.string.bbNotShareInfo), text(RecommendationViews.card5Text));
		assertEquals(activity.getString(R.string.bbNotShareApplets), text(RecommendationViews.card6Text));

		// Without the "Exec:" line the file information cannot be cut out.
		parse(output(activity, null));
		// The parser stores "Not returned" while the file-info card shows "Not provided".
		assertEquals("Not returned", ResultParser.busyBoxFileInfo);
		assertEquals("Not provided", text(RecommendationViews.card4Text));
		// Both tracked events must be recorded: BusyBoxError1, and BusyBoxParsingInfoError with
		// action "Not returned".
		assertTrue(tracked("&ec=BusyBoxError1,"));
		assertTrue(tracked("&ec=BusyBoxParsingInfoError, &ea=Not returned,"));
	}
}
