/*
 * Feeds answers built by answer and ls to ResultParser.parseResults and checks the static fields
 * it fills: systemFileResults, rootResults, rootFound, adbSecureStatus and selinuxStatus. Those
 * fields are shared between calls and tests, and systemFileResults keeps adding groups. A test
 * that checks a single group therefore first sets that field to the empty string, as
 * assertAnalysis does. Some analyses depend on Build.VERSION.SDK_INT, which the ls test lowers to
 * 17 by reflection and restoreSdk puts back after every test.
 */
package com.torsalor.rootchecker.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppTestBase;
import com.torsalor.rootchecker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules that turn the root check's shell answers into results, fed with answers in the form
 * VerifyRootTask hands them over: the command, ": ", a line break, then the output.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest extends AppTestBase {

	/**
	 * The level in force when the test instance is made, kept so restoreSdk can put it back.
	 */
	private final int sdk = Build.VERSION.SDK_INT;
	private Activity activity;

	@Before
	public void setUp() {
		// The activity, AppPrefs and AnalyticsTracker are all set up before any answer is parsed.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppPrefs.init(activity);
		AnalyticsTracker.initTracker(activity);
	}

	@After
	public void restoreSdk() {
		// Undoes the lowered SDK_INT before the next test runs.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	@Test
	public void lsListingIsRankedByOwnerAndSetuidBit() {
		// A full group is the location heading (sysFileSLoc here, sysFileALoc for /sbin/su), the
		// command, the listed line, the analysis and a blank line that ends the group.
		assertEquals(activity.getString(R.string.sysFileSLoc) + NL
				+ "Command: ls -l /system/xbin/su" + NL
				+ "Result:  -rwsr-sr-x root root 118672 2008-02-29 02:33 su" + NL
				+ "Analysis: " + activity.getString(R.string.rcrSetuidYRootY) + NL + NL,
				ls("/system/xbin/su", "-rwsr-sr-x root root 118672 2008-02-29 02:33 su"));
		// GNU ls puts a link count before the owner.
		assertAnalysis(R.string.rcrSetuidYRootY, "/sbin/su", "-rwsr-xr-x 1 root root 63568 Feb 6 2023 /sbin/su");
		// A root-owned su without the setuid bit gets rcrSetuidNRootYCY at the running level, but
		// rcrSetuidNRootY once SDK_INT is 17.
		assertAnalysis(R.string.rcrSetuidNRootYCY, "/system/bin/su", "-rwxr-xr-x root root 118672 2008-02-29 02:33 su");
		// The owner column decides the root part and the s in the permissions decides the setuid
		// part. A shell-owned, non-setuid file gives rcrRootN here but rcrSetuidNRootN at level
		// 17.
		assertAnalysis(R.string.rcrSetuidYRootN, "/system/bin/su", "-rwsr-xr-x shell shell 118672 2008-02-29 02:33 su");
		assertAnalysis(R.string.rcrRootN, "/system/bin/su", "-rwxr-xr-x shell shell 118672 2008-02-29 02:33 su");
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
		assertAnalysis(R.string.rcrSetuidNRootY, "/system/bin/su", "-rwxr-xr-x root root 118672 2008-02-29 02:33 su");
		assertAnalysis(R.string.rcrSetuidNRootN, "/system/bin/su", "-rwxr-xr-x shell shell 118672 2008-02-29 02:33 su");
	}

	@Test
	public void lsErrorsAndLinksAreNamedAndGetNoVersionCheck() {
		// The bare error and the one prefixed with "ls: " both name the missing file.
		assertAnalysis("/system/bin/su does not exist.", "/system/bin/su", "/system/bin/su: No such file or directory");
		assertAnalysis("/system/bin/su does not exist.", "/system/bin/su", "ls: /system/bin/su: No such file or directory");
		// Cleared so that the startsWith check below sees only this group.
		ResultParser.systemFileResults = "";
		String denied = ls("/sbin/su", "/sbin/su: Permission denied");
		// A permission error keeps the location heading and gets rcrFileRestricted as its
		// analysis.
		assertTrue(denied, denied.startsWith(activity.getString(R.string.sysFileALoc) + NL));
		assertTrue(denied, denied.endsWith("Analysis: " + activity.getString(R.string.rcrFileRestricted) + NL + NL));
		// A link is named as ls printed it: the short name from the older listing, the full path
		// from GNU ls.
		assertAnalysis("su is a symbolic link to /sbin/su.", "/system/xbin/su", "lrwxrwxrwx root root 2015-01-01 12:00 su -> /sbin/su");
		assertAnalysis("/system/xbin/su is a symbolic link to /sbin/su.", "/system/xbin/su",
				"lrwxrwxrwx 1 root root 8 Jan 1 12:00 /system/xbin/su -> /sbin/su");
		// An error from the shell rather than from ls means the ls binary is not usable.
		assertAnalysis("Unable to analyze as the ls binary is not properly operating", "/system/bin/su", "sh: ls: not found");

		// Only a listed file is asked for its --version.
		assertEquals("/system/xbin/su", ResultParser.parseSuLocation(answer("ls -l /system/xbin/su", "-rwsr-sr-x root root 118672 2008-02-29 02:33 su")));
		// A link, or a missing file in either wording, gives "", so no --version is asked for.
		assertEquals("", ResultParser.parseSuLocation(answer("ls -l /system/xbin/su", "lrwxrwxrwx root root 2015-01-01 12:00 su -> /sbin/su")));
		assertEquals("", ResultParser.parseSuLocation(answer("ls -l /system/bin/su", "/system/bin/su: No such file or directory")));
		assertEquals("", ResultParser.parseSuLocation(answer("ls -l /sbin/su", "ls: cannot access '/sbin/su': No such file or directory")));
	}

	@Test
	public void versionLineGoesIntoItsOwnGroup() {
		ls("/system/xbin/su", "-rwsr-sr-x root root 118672 2008-02-29 02:33 su");
		// A --version answer adds a Version line to the group for the same file, between the
		// listing and the analysis. An answer that is not a version, such as a permission error,
		// gives "Version: Not provided".
		ResultParser.parseResults(activity, answer("/system/xbin/su --version", "2.82:SUPERSU"));
		ls("/sbin/su", "-rwsr-xr-x root root 118672 2008-02-29 02:33 su");
		ResultParser.parseResults(activity, answer("/sbin/su --version", "su: Permission denied"));

		// Groups are separated by blank lines, so two ls answers make two groups whatever the
		// version answers add.
		String[] groups = ResultParser.systemFileResults.split(NL + NL);
		assertEquals(2, groups.length);
		assertTrue(groups[0], groups[0].contains("02:33 su" + NL + "Version: 2.82:SUPERSU" + NL + "Analysis: "));
		assertTrue(groups[1], groups[1].contains("Command: ls -l /sbin/su" + NL));
		assertTrue(groups[1], groups[1].contains("02:33 su" + NL + "Version: Not provided" + NL + "Analysis: "));
	}

	@Test
	public void fourSystemFileGroupsAreOrderedStrongestFirst() {
		ls("/system/bin/su", "/system/bin/su: No such file or directory");
		ls("/system/xbin/su", "lrwxrwxrwx root root 2015-01-01 12:00 su -> /sbin/su");
		ls("/sbin/su", "-rwsr-xr-x shell shell 118672 2015-01-01 12:00 su");
		String before = ResultParser.systemFileResults;
		// With three groups the order is still the order of arrival: the missing /system/bin/su
		// comes before the setuid /sbin/su.
		assertTrue(before.indexOf("ls -l /system/bin/su") < before.indexOf("ls -l /sbin/su"));

		// The fourth group reorders all of them strongest first: the setuid root sudo, then the
		// setuid shell su, the link, and last the missing file.
		String after = ls("/system/xbin/sudo", "-rwsr-sr-x root root 118672 2015-01-01 12:00 sudo");
		String[] groups = after.split(NL + NL);
		assertEquals(4, groups.length);
		assertTrue(groups[0], groups[0].contains("Command: ls -l /system/xbin/sudo" + NL));
		assertTrue(groups[1], groups[1].contains("Command: ls -l /sbin/su" + NL));
		assertTrue(groups[2], groups[2].contains("Command: ls -l /system/xbin/su" + NL));
		assertTrue(groups[3], groups[3].contains("Command: ls -l /system/bin/su" + NL));
	}

	@Test
	public void idAnswerGivesUidGidAndContext() {
		// canSUtrue marks a working su, and the id output is split into its uid and gid parts.
		ResultParser.parseResults(activity, "canSUtrue id: " + NL + "uid=0 gid=0");
		assertTrue(ResultParser.rootFound);
		assertEquals("Root user id: uid=0" + NL + NL + "Root group id: gid=0", ResultParser.rootResults);

		// Output without uid= and gid= gives the not-returning messages and appends the whole
		// answer as Details.
		ResultParser.parseResults(activity, "canSUtrue id: " + NL + "root");
		assertEquals("Root user id: Root not properly returning its user id" + NL + NL
				+ "Root group id: Root not properly returning its group id" + NL + NL
				+ "Details: canSUtrue id: " + NL + "root", ResultParser.rootResults);

		// groups= stays with the group id, and a context= part gets its own SELinux line.
		ResultParser.parseResults(activity, "canSUtrue id: " + NL + "uid=0(root) gid=0(root) groups=0(root),1004(input) context=u:r:su:s0");
		assertEquals("Root user id: uid=0(root)" + NL + NL
				+ "Root group id: gid=0(root) groups=0(root),1004(input)" + NL + NL
				+ "Root SELinux context: context=u:r:su:s0", ResultParser.rootResults);

		// canSUfalse clears rootFound, and the error text after the line break becomes rootResults
		// unchanged.
		ResultParser.parseResults(activity, "canSUfalse: " + NL + "Error: stderr: su: not found, stdout: null, exit_value: 127");
		assertFalse(ResultParser.rootFound);
		assertEquals("Error: stderr: su: not found, stdout: null, exit_value: 127", ResultParser.rootResults);
	}

	@Test
	public void roSecureGivesTheAdbShellUser() {
		// ro.secure=0 means the adb shell runs as root and 1 means a normal shell user. The
		// setting itself is quoted after the heading.
		ResultParser.parseResults(activity, "checkADBSecure: ro.secure=0");
		assertEquals("Root User" + NL + "Setting stored in /default.prop and configured as: ro.secure=0", ResultParser.adbSecureStatus);
		ResultParser.parseResults(activity, "checkADBSecure: ro.secure=1");
		assertEquals("Non-Root Shell User" + NL + "Setting stored in /default.prop and configured as: ro.secure=1", ResultParser.adbSecureStatus);
		// Any other answer is quoted after "Checked /default.prop for ro.secure setting: ", which
		// leaves two spaces before it.
		ResultParser.parseResults(activity, "checkADBSecure: No world/other read access to /default.prop");
		assertEquals("Checked /default.prop for ro.secure setting:  No world/other read access to /default.prop", ResultParser.adbSecureStatus);
	}

	@Test
	public void enforceFileAnswerGivesTheSelinuxMode() {
		// true and false from the enforce file map to Enforcing and NOT enforcing. A missing file
		// means SELinux is not installed, and an unreadable one means the mode cannot be
		// determined.
		ResultParser.parseResults(activity, "checkSELinuxEnforcing: true");
		assertEquals("Enforcing" + NL + "Status stored in /sys/fs/selinux/enforce", ResultParser.selinuxStatus);
		ResultParser.parseResults(activity, "checkSELinuxEnforcing: false");
		assertEquals("NOT enforcing" + NL + "Status stored in /sys/fs/selinux/enforce", ResultParser.selinuxStatus);
		ResultParser.parseResults(activity, "checkSELinuxEnforcing: Does not exist");
		assertTrue(ResultParser.selinuxStatus.startsWith("SELinux is not installed" + NL));
		ResultParser.parseResults(activity, "checkSELinuxEnforcing: No world/other read access to /sys/fs/selinux/enforce");
		assertTrue(ResultParser.selinuxStatus.startsWith("Unable to determine due to lack of permission"));
	}

	private static String answer(String command, String output) {
		// For example, answer("ls -l /sbin/su", "x") gives "ls -l /sbin/su: " + NL + "x".
		return command + ": " + NL + output;
	}

	/** Parses one ls -l answer into the system-file results and returns them. */
	private String ls(String file, String output) {
		ResultParser.parseResults(activity, answer("ls -l " + file, output));
		return ResultParser.systemFileResults;
	}

	private void assertAnalysis(int expected, String file, String output) {
		// Turns the resource id into its text and defers to the String overload.
		assertAnalysis(activity.getString(expected), file, output);
	}

	private void assertAnalysis(String expected, String file, String output) {
		// Clears earlier groups so the result is this answer's group alone. endsWith then checks
		// its analysis line and the blank line that closes it.
		ResultParser.systemFileResults = "";
		String group = ls(file, output);
		assertTrue(group, group.endsWith(NL + "Analysis: " + expected + NL + NL));
	}
}
