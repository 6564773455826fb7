/*
 * Gives the SELinux mode as one labelled line, judged by the first line of the kernel's enforce
 * file. A missing file, an unreadable file, a read failure and unknown content each end in one of
 * the fixed answers. A read failure is also sent to Crashlytics and to the debug log.
 */
package com.torsalor.rootchecker.rootchecks;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import com.crashlytics.android.Crashlytics;

/**
 * Reads the SELinux mode from /sys/fs/selinux/enforce, where "1" means enforcing and "0" means
 * permissive. ResultParser looks for the label, then for "true", "false" or "Does not exist"
 * anywhere in the line, so the no-access message must contain none of those words.
 */
public final class RootCheck {
	private static final String ENFORCE_FILE = "/sys/fs/selinux/enforce";

	public static String runCheck() {
		File enforceFile = new File(ENFORCE_FILE);
		// Tested first, so a missing file gets its own answer before readability is checked.
		if (!enforceFile.exists()) {
			return "checkSELinuxEnforcing: Does not exist";
		}
		if (enforceFile.canRead()) {
			BufferedReader enforceReader = null;
			try {
				enforceReader = new BufferedReader(new InputStreamReader(new FileInputStream(enforceFile)));
				String line = enforceReader.readLine();
				if (line != null) {
					// Trimmed so trailing spaces or a carriage return still match.
					line = line.trim();
					if (line.equals("1")) {
						return "checkSELinuxEnforcing: true";
					} else if (line.equals("0")) {
						return "checkSELinuxEnforcing: false";
					}
				}
			} catch (Exception ex) {
				// Once the exception is logged, control falls through to the no-access answer
				// after the reader is closed.
				Crashlytics.logException(ex);
				Log.d("RCP::RootCheck", "Exception when reading " + ENFORCE_FILE + ": " + ex);
			} finally {
				if (enforceReader != null) {
					try {
						// A failure to close is ignored, as the answer has already been chosen.
						enforceReader.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		// Also reached when the file reads but holds neither "1" nor "0".
		return "checkSELinuxEnforcing: No world/other read access to " + ENFORCE_FILE;
	}
}
