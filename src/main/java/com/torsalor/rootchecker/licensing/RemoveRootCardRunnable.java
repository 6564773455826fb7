/*
 * LicenseCallback posts this to the UI thread to hide the root purchase card, sending a
 * removedVerifyRoot analytics event first.
 */
package com.torsalor.rootchecker.licensing;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;

final class RemoveRootCardRunnable implements Runnable {
	final LicenseCallback callback;
	final LinearLayout rootLayout;
	
	RemoveRootCardRunnable(final LicenseCallback license, final LinearLayout rootLayout) {
		this.callback = license;
		this.rootLayout = rootLayout;
	}
	
	@Override
	public final void run() {
		// The static activity is read again here because it may have changed between posting and
		// running.
		if (LicenseCallback.activity != null && rootLayout != null) {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensePurchaseCard").setAction("removedVerifyRoot").setLabel(LicenseCallback.activity != null ? AppUtils.getLocale(LicenseCallback.activity) : "").build());
			// Id 101 is searched across the whole activity, not just inside rootLayout.
			View cardView = LicenseCallback.activity.findViewById(101);
			cardView.setVisibility(View.GONE);
		}
	}
}
