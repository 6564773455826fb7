/*
 * Reads /default.prop line by line and returns the first line mentioning ro.secure, prefixed with
 * "checkADBSecure: ", or a fixed message when the file is unreadable or lacks it. Exceptions are
 * logged and end in the not-found message.
 */
package com.torsalor.rootchecker.rootchecks;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import com.crashlytics.android.Crashlytics;

public final class AdbSecureCheck {
	public static String checkAdbSecure() {
		try {
			File adbFile = new File("/default.prop");
			if (adbFile.canRead()) {
				BufferedReader adbReader = new BufferedReader(new InputStreamReader(new FileInputStream(adbFile)));
				for (String line = adbReader.readLine(); line != null; line = adbReader.readLine()) {
					// contains matches anywhere in the line, so the whole property line, such as
					// "ro.secure=1", is returned.
					if (line.contains("ro.secure")) {
						adbReader.close();
						return "checkADBSecure: " + line;
					}
				}
				adbReader.close();
				return "checkADBSecure: ro.secure has not been found in /default.prop";
			}
			return "checkADBSecure: No world/other read access to /default.prop";
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			Log.d("RCP::adbRoSecureCheck", "Exception when opening file default.prop: " + ex);
		}
		return "checkADBSecure: ro.secure has not been found in /default.prop";
	}
}
