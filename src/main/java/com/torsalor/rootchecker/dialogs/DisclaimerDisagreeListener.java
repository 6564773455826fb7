/*
 * Runs when the disclaimer is declined. It mirrors the agree path, but stores false and reports
 * the action "DisclaimerDisagree" before dismissing the dialog and calling
 * AppUtils.showAppropriateDialog.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

final class DisclaimerDisagreeListener implements View.OnClickListener
{
	final DisclaimerDialog dialog;
	
	DisclaimerDisagreeListener(DisclaimerDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Stores the refusal before the analytics calls, which are not wrapped in a try block
		// here.
		AppPrefs.acceptDisclaimer(false);

		AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("DisclaimerDialog")
				.setAction("DisclaimerDisagree")
				.build());

		// Sends the queued hit at once instead of on the next scheduled dispatch.
		GoogleAnalytics.getInstance(dialog.getActivity()).dispatchLocalHits();
		AppUtils.dismissDialogByTag(dialog.getActivity(), "DisclaimerDialog");
		AppUtils.showAppropriateDialog(dialog.getActivity(), AppUtils.createDialogBundle("DisclaimerDialog"));
	}
}
