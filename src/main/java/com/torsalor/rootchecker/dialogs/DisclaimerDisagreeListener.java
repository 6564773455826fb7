package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

/**
 * Stores refusal, sends an analytics event, then dismisses and hands its tag to
 * showAppropriateDialog.
 */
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
		// Written before showAppropriateDialog runs, so anything it reads already reflects this
		// answer.
		AppPrefs.acceptDisclaimer(false);

		AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
				.a("DisclaimerDialog")
				.b("DisclaimerDisagree")
				.a());

		com.google.android.gms.analytics.f.a(dialog.k()).f();
		AppUtils.dismissDialogByTag(dialog.k(), "DisclaimerDialog");
		AppUtils.showAppropriateDialog(dialog.k(), AppUtils.createDialogBundle("DisclaimerDialog"));
	}
}
