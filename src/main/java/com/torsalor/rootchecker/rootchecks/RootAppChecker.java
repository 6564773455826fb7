/*
 * Looks up five superuser packages through the PackageManager and records the outcome in static
 * arrays indexed like superUserPackages. packageFound marks installed packages and packageVersions
 * holds their version names. checkSuperUser resets the flags, probes each index, and sets
 * lookupFailed if a lookup throws a RuntimeException. It returns a fixed marker string, so callers
 * read the static fields afterwards.
 */
package com.torsalor.rootchecker.rootchecks;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;

public final class RootAppChecker {
	public static boolean[] packageFound;
	public static String[] packageVersions;
	public static final String[] superUserPackages = { "com.noshufou.android.su", "eu.chainfire.supersu", "eu.chainfire.supersu.pro", "com.koushikdutta.superuser", "com.kingroot.kinguser" };

	/**
	 * Fixed indices into the parallel arrays, which are all sized 5 to match superUserPackages.
	 */
	public static int indexZero = 0;
	public static int indexOne = 1;
	public static int indexTwo = 2;
	public static int indexThree = 3;
	public static int indexFour = 4;
	public static boolean lookupFailed = false;

	static {
		packageFound = new boolean[5];
		packageVersions = new String[5];
	}

	public static String checkSuperUser(Activity activity) {
		// Each check starts from nothing found, so a package removed since the last check is not
		// still reported.
		java.util.Arrays.fill(packageFound, false);
		// packageVersions is not cleared, so an entry means something only where packageFound is
		// true.
		lookupFailed = false;
		try {
			checkPackage(activity, indexZero);
			checkPackage(activity, indexOne);
			checkPackage(activity, indexTwo);
			checkPackage(activity, indexThree);
			checkPackage(activity, indexFour);
		} catch (RuntimeException e) {
			Crashlytics.logException(e);
			lookupFailed = true;
		}
		return "checkSuperUserPackageStatus";
	}

	private static void checkPackage(Activity activity, int index) {
		String packageVersion = getPackageVersion(activity, superUserPackages[index]);
		// A missing package yields "" from getPackageVersion and is not counted; an installed
		// package whose versionName is null is not counted either.
		if (packageVersion != null && !"".equals(packageVersion)) {
			packageFound[index] = true;
			packageVersions[index] = packageVersion;
		}
	}

	private static String getPackageVersion(Activity activity, String packageName) {
		try {
			return activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
