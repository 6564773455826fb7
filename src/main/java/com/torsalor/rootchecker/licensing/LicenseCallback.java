/*
 * Handles the three licensing outcomes. Each sends a category event plus a LicensedDetails event
 * holding the raw code, then flushes local analytics hits when an activity is known. allow and the
 * 515 branch of dontAllow store a status and hide visible purchase cards, other dontAllow codes
 * store N and post a runnable that adds the cards, and applicationError only logs. The activity is
 * a static field that the card runnables read again when they run, and exceptions go to
 * Crashlytics instead of propagating.
 */
package com.torsalor.rootchecker.licensing;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.UpdateChecker;
import com.crashlytics.android.Crashlytics;

/**
 * Receives licensing results through allow, dontAllow and applicationError. Each logs analytics, and the first two also update
 * LicenseInfo and the purchase cards.
 */
public final class LicenseCallback implements LicenseCheckerCallback {

	/**
	 * Assigning through this writes the static field, so the newest callback decides which screen
	 * later callbacks and runnables act on.
	 */
	public LicenseCallback(Activity activity) { 
		this.activity = activity;
	}
	
	/**
	 * A null activity is tolerated: events get an empty label, dispatching is skipped and no views
	 * are touched.
	 */
	static Activity activity = null;
	
	@Override
	public final void allow(int i) { 
		// Work is skipped only when a known activity is finishing; a null activity still passes
		// this guard.
		if (activity == null || !activity.isFinishing()) {
			try { 
				// Tracks normal licensed and log on analytics.
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("Licensed").setAction("Y").setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedDetails").setAction(Integer.toString(i)).setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
				if (activity != null) {
					GoogleAnalytics.getInstance(activity).dispatchLocalHits();
				}
				// The status is recorded whether or not any purchase card exists to hide.
				LicenseInfo.licenseStatus = "Y";
				refreshCardVisibility();
			} catch (Exception e1) {
				Crashlytics.logException(e1);
			}
		}
	}
	@Override
	public final void dontAllow(int i) {
		if (activity == null || !activity.isFinishing()) {
			// 515 is the only code sent to this branch; every other code counts as not licensed.
			if (i == 515) {
				// Retry response.
				try {
					AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedRetry").setAction(Integer.toString(i)).setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
					AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedDetails").setAction(Integer.toString(i)).setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
					if (activity != null) {
						GoogleAnalytics.getInstance(activity).dispatchLocalHits();
					}
					LicenseInfo.licenseStatus = "R";
					refreshCardVisibility();
				} catch (Exception e1) {
					Crashlytics.logException(e1);
				}
			} else {
				try {
					// The app did not get licensed, show the purchase cards.
					AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("Licensed").setAction("N").setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
					AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedDetails").setAction(Integer.toString(i)).setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
					if (activity != null) {
						GoogleAnalytics.getInstance(activity).dispatchLocalHits();
					}
					LicenseInfo.licenseStatus = "N";
					// Only this branch stores the response code, so allow and the 515 branch leave
					// the previous value in place.
					LicenseInfo.responseCode = Integer.toString(i);
					// The layouts may be null here; ShowCardsRunnable checks each one separately.
					if (activity != null && !LicenseInfo.suppressPurchaseCards) {
						final LinearLayout rootLayout = (LinearLayout) activity.findViewById(R.id.verifyRootlinLayout);
						final LinearLayout busyBoxLayout = (LinearLayout) activity.findViewById(R.id.verifyBusyBoxlinLayout);
						// The views are changed through runOnUiThread because view changes must
						// happen on the UI thread.
						activity.runOnUiThread(new ShowCardsRunnable(this, rootLayout, busyBoxLayout));
					}
				} catch (Exception e1) {
					Crashlytics.logException(e1);
				}
			}
			// The update check follows every dontAllow result, retry or not, but never allow or applicationError.
			try {
				if (activity != null) {
					UpdateChecker.checkForUpdates(activity);
				}
			} catch (Exception e1) {
				Crashlytics.logException(e1);
			}
		}
	}
	@Override
	public final void applicationError(int i) {
		if (activity == null || !activity.isFinishing()) {
			try {
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedError").setAction(Integer.toString(i)).setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensedDetails").setAction(Integer.toString(i)).setLabel(activity != null ? AppUtils.getLocale(activity) : "").build());
				if (activity != null) {
					GoogleAnalytics.getInstance(activity).dispatchLocalHits();
				}
			} catch (Exception e1) {
				Crashlytics.logException(e1);
			}
		}
	}
	/**
	 * Hides the root card (id 101) and the BusyBox card (id 102) that ShowCardsRunnable creates,
	 * but only cards that are currently visible. Each hide is posted to the UI thread.
	 */
	private void refreshCardVisibility() {
		try {
			if (activity != null) {
				final LinearLayout rootLayout = (LinearLayout) activity.findViewById(R.id.verifyRootlinLayout);
				final LinearLayout busyBoxLayout = (LinearLayout) activity.findViewById(R.id.verifyBusyBoxlinLayout);
				if (rootLayout != null) {
					// If ShowCardsRunnable never ran, no child has id 101 and nothing is posted.
					CardView cardView = (CardView) rootLayout.findViewById(101);
					if (cardView != null && cardView.getVisibility() == View.VISIBLE) {
						activity.runOnUiThread(new RemoveRootCardRunnable(this, rootLayout));
					}
				}
				if (busyBoxLayout != null) {
					CardView cardView = (CardView) busyBoxLayout.findViewById(102);
					if (cardView != null && cardView.getVisibility() == View.VISIBLE) {
						activity.runOnUiThread(new RemoveBusyBoxCardRunnable(this, busyBoxLayout));
					}
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
}
