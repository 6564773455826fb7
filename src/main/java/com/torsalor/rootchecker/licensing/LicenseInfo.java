/*
 * Static licence state for the whole app, plus init, which starts the licence check once an
 * activity exists. The fields stay at their defaults until the callback fills them in, and the
 * tests reset them between runs.
 */
package com.torsalor.rootchecker.licensing;

import android.app.Activity;

import com.google.android.vending.licensing.LicenseChecker;
import com.torsalor.rootchecker.UI.SlidingTabLayout;
import com.torsalor.rootchecker.dialogs.WhatsNewDialog;
import com.torsalor.rootchecker.parser.ResultSharer;

/**
 * Licence state shared by the callback, the purchase cards and the shared results. The status and
 * the response code stay empty until the checker answers.
 */
public final class LicenseInfo {

	/**
	 * Kept in a static field so the checker outlives init while its answer is pending.
	 */
	public static LicenseChecker helper = null;

	public static String licenseStatus = "";
	public static String responseCode = "";

	public static boolean licenseIncorrect = false;
	public static boolean suppressPurchaseCards = false;

	/**
	 * Runs the key assembly, hands its value to the checker and checks the licence. The answer
	 * arrives later through a LicenseCallback bound to this activity.
	 */
	public static void init(final Activity activity) {
		// Runs before the checker is built, and the next line reads ResultSharer.storedValue to
		// build it.
		SlidingTabLayout.buildConfigString(ResultSharer.crumb5(WhatsNewDialog.buildEncodedString()));
		helper = new LicenseChecker(activity, ResultSharer.storedValue);
		helper.checkAccess(new LicenseCallback(activity));
	}
}
