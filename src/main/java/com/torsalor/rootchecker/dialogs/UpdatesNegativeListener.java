package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.logging.errors.ErrorLogger;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

/**
 * Reports N and dismisses. No preference is written, so declining is recorded only in analytics.
 */
final class UpdatesNegativeListener implements View.OnClickListener
{
	final UpdatesDialog dialog;
	
	UpdatesNegativeListener(UpdatesDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Analytics failures are logged so the dismissal below always runs.
		try
		{
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
					.a("UpdatesDialog")
					.b(UpdatesDialog.answerNo)
					.c(AppUtils.getLocale(dialog.k()))
					.a());

			com.google.android.gms.analytics.f.a(dialog.k()).f();
		}
		catch (Exception ignored)
		{
			ErrorLogger.log(ignored);
		}

		AppUtils.dismissDialogByTag(dialog.k(), "UpdatesDialog");
	}
}
