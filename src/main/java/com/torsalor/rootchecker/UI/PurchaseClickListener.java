/*
 * Handles a click on the purchase card. It sends an analytics event, then opens the app's Play
 * Store page with a referrer tag. If anything in that sequence throws, a toast is shown instead.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;

final class PurchaseClickListener implements View.OnClickListener {

	final Activity activity;

	PurchaseClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		try {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("ButtonClicked")
					.setAction("PurchaseLicense")
					.build());
			GoogleAnalytics.getInstance(activity).dispatchLocalHits();

			// The referrer is already percent-encoded (%3D for =, %26 for &), so it stays inside
			// the single referrer parameter.
			final String bpRef = "utm_source%3Drootcheckp%26utm_content%3Dlicense";

			final Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ "com.torsalor.rootchecker" + "&referrer="
							+ bpRef));

			activity.startActivity(i);
		} catch (final Exception e) {
			// The same browser message appears for any exception, including a failure in the
			// analytics calls.
			Toast.makeText(
					activity,
					"Could not load link - Android can't find a web browser",
					Toast.LENGTH_LONG).show();
		}
	}
}
