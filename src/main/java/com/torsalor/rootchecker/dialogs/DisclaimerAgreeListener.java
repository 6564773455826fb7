package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

/**
 * Stores acceptance, sends an analytics event, then dismisses and hands its tag to
 * showAppropriateDialog.
 */
final class DisclaimerAgreeListener implements View.OnClickListener
{
	final DisclaimerDialog dialog;
	
	DisclaimerAgreeListener(DisclaimerDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Written before showAppropriateDialog runs, so anything it reads already reflects this
		// answer.
		AppPrefs.acceptDisclaimer(true);

		AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
				.a("DisclaimerDialog")
				.b("DisclaimerAgree")
				.a());

		com.google.android.gms.analytics.f.a(dialog.k()).f();
		AppUtils.dismissDialogByTag(dialog.k(), "DisclaimerDialog");
		AppUtils.showAppropriateDialog(dialog.k(), AppUtils.createDialogBundle("DisclaimerDialog"));
	}
}
