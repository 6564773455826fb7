/*
 * LicenseCallback posts this to the UI thread to hide the BusyBox purchase card, sending a
 * removedVerifyBusyBox analytics event first.
 */
package com.torsalor.rootchecker.licensing;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;

final class RemoveBusyBoxCardRunnable implements Runnable {
	final LicenseCallback callback;
	final LinearLayout busyBoxLayout;
	
	RemoveBusyBoxCardRunnable(final LicenseCallback license, final LinearLayout busyBoxLayout) {
		this.callback = license;
		this.busyBoxLayout = busyBoxLayout;
	}
	
	@Override
	public final void run() {
		// The static activity is read again here because it may have changed between posting and
		// running.
		if (LicenseCallback.activity != null && busyBoxLayout != null) {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensePurchaseCard").setAction("removedVerifyBusyBox").setLabel(LicenseCallback.activity != null ? AppUtils.getLocale(LicenseCallback.activity) : "").build());
			// The card is looked up by id 102 across the whole activity; the stored layout only
			// gates this block through its null check.
			View cardView = LicenseCallback.activity.findViewById(102);
			cardView.setVisibility(View.GONE);
		}
	}
}
