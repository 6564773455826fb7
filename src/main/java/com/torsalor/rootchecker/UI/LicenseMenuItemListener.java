/*
 * Handles a choice from the license card's popup menu. It marks the license as incorrect, shares
 * results, sends an analytics event and hides two views; any exception along the way is only
 * logged.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.parser.ResultSharer;

final class LicenseMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final Activity activity;

	LicenseMenuItemListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem menuItem) {
		try {
			LicenseInfo.licenseIncorrect = true;
			// The flag is already true when results are shared and when the event is built.
			ResultSharer.shareResults(activity, true);

			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedIncorrect")
					.setAction(LicenseInfo.licenseStatus)
					.setLabel(activity != null ? AppUtils.getLocale(activity) : "")
					.build());
			// Sends queued analytics hits now instead of waiting for the next scheduled dispatch.
			GoogleAnalytics.getInstance(activity).dispatchLocalHits();

			if (activity != null) {
				// If either view is missing, findViewById returns null and the resulting exception
				// is caught and logged.
				activity.findViewById(101).setVisibility(View.GONE);
				activity.findViewById(102).setVisibility(View.GONE);
			}
		} catch (final Exception e) {
			Crashlytics.logException(e);
		}

		// Returns true even after a logged failure, so the menu item always counts as handled.
		return true;
	}
}
