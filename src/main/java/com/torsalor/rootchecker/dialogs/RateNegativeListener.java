package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.logging.errors.ErrorLogger;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

/**
 * Sends the N analytics events, stores a negative answer, and dismisses without opening anything.
 */
final class RateNegativeListener implements View.OnClickListener
{
	final RateDialog dialog;
	
	RateNegativeListener(RateDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Analytics failures are logged only, so the answer is still saved and the dialog still
		// closes.
		try
		{
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
					.a("RateDialogv1")
					.b(RateDialog.answerNo)
					.c(AppUtils.getLocale(dialog.k()))
					.a());

			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
					.a("RateDialogNegativeTrigger")
					.b(dialog.j() != null? dialog.j().getString("DialogTrigger") : "")
					.c(AppUtils.getLocale(dialog.k()))
					.a());

			com.google.android.gms.analytics.f.a(dialog.k()).f();
		}
		catch (Exception ignored)
		{
			ErrorLogger.log(ignored);
		}

		AppPrefs.saveRateDialogResponse(false);

		AppUtils.dismissDialogByTag(dialog.k(), "RateDialog");
	}
}
