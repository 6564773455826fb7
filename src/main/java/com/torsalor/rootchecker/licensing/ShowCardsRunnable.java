/*
 * Runs on the UI thread after a not-licensed result. It adds a purchase card to the top of each of
 * the two layouts and logs one analytics event per card. The two halves are independent, so a null
 * layout skips only its own card.
 */
package com.torsalor.rootchecker.licensing;

import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.UI.RecommendationViews;
import com.torsalor.rootchecker.UI.ResultCards;

final class ShowCardsRunnable implements Runnable {
	final LicenseCallback callback;
	final LinearLayout rootLayout;
	final LinearLayout busyBoxLayout;
	
	ShowCardsRunnable(final LicenseCallback license, final LinearLayout rootLayout, final LinearLayout busyBoxLayout) {
		this.callback = license;
		this.rootLayout = rootLayout;
		this.busyBoxLayout = busyBoxLayout;
	}
	
	@Override
	public final void run() {
		// Both halves read the static activity when the runnable runs, not when it was posted.
		if (LicenseCallback.activity != null && rootLayout != null) {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensePurchaseCard").setAction("showedVerifyRoot").setLabel(LicenseCallback.activity != null ? AppUtils.getLocale(LicenseCallback.activity) : "").build());
			// Index 0 places the card above the layout's existing children; id 101 is what
			// refreshCardVisibility and RemoveRootCardRunnable later look up.
			rootLayout.addView(MainTabs.createPurchaseCard(LicenseCallback.activity, 101), 0);
			// On SDK 21 and up, the existing result card goes through MainTabs.setCardMargin, and
			// this is skipped if that card was never created.
			if (AppUtils.getSdkVersion() >= 21 && ResultCards.verifyRootCard != null) {
				MainTabs.setCardMargin(LicenseCallback.activity.getApplicationContext(), ResultCards.verifyRootCard);
			}
		}
		if (LicenseCallback.activity != null && busyBoxLayout != null) {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("LicensePurchaseCard").setAction("showedVerifyBusyBox").setLabel(LicenseCallback.activity != null ? AppUtils.getLocale(LicenseCallback.activity) : "").build());
			// Id 102 pairs with the BusyBox lookup in refreshCardVisibility and
			// RemoveBusyBoxCardRunnable.
			busyBoxLayout.addView(MainTabs.createPurchaseCard(LicenseCallback.activity, 102), 0);
			if (AppUtils.getSdkVersion() >= 21 && RecommendationViews.card1View != null) {
				MainTabs.setCardMargin(LicenseCallback.activity.getApplicationContext(), RecommendationViews.card1View);
			}
		}
	}
}
