package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.errors.logging.ErrorLogger;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.h;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.parser.ResultSharer;

/**
 * Every item in the license menu does the same thing: it marks the license incorrect, shares
 * results, sends an analytics event and hides views 101 and 102.
 */
final class LicenseMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final Activity activity;

	LicenseMenuItemListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem menuItem) {
		try {
			LicenseInfo.licenseIncorrect = true;
			ResultSharer.shareResults(activity, true);

			AnalyticsTracker.tracker.a(new h().a("LicensedIncorrect")
					.b(LicenseInfo.label)
					.c(activity != null ? AppUtils.getLocale(activity) : "")
					.a());
			f.a(activity).f();

			// A missing view throws here, and the catch logs it.
			if (activity != null) {
				activity.findViewById(101).setVisibility(View.GONE);
				activity.findViewById(102).setVisibility(View.GONE);
			}
		} catch (final Exception e) {
			ErrorLogger.logException(e);
		}

		// The click always counts as handled, even if a step above threw.
		return true;
	}
}
