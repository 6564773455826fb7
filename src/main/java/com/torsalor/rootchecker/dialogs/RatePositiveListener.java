package com.torsalor.rootchecker.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.logging.errors.ErrorLogger;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;

/**
 * Sends the Y analytics events, stores a positive answer, dismisses the dialog, then opens the
 * store listing.
 */
final class RatePositiveListener implements View.OnClickListener
{
	final RateDialog dialog;
	
	RatePositiveListener(RateDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		try
		{
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
					.a("RateDialogv1")
					.b(RateDialog.answerYes)
					.c(AppUtils.getLocale(dialog.k()))
					.a());

			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
					.a("RateDialogPositiveTrigger")
					.b(dialog.j() != null? dialog.j().getString("DialogTrigger") : "")
					.c(AppUtils.getLocale(dialog.k()))
					.a());

			com.google.android.gms.analytics.f.a(dialog.k()).f();
		}
		catch (Exception ignored)
		{
			ErrorLogger.log(ignored);
		}

		// Saved and dismissed before the store launch, so both happen even if no app can open the
		// link.
		AppPrefs.saveRateDialogResponse(true);
		AppUtils.dismissDialogByTag(dialog.k(), "RateDialog");
		
		// Uses the Amazon link when that store is installed, otherwise Google Play. Both carry
		// rate-dialog referrer tags.
		String rateUrl = AppUtils.isAmazonStoreInstalled(dialog.k())? "http://www.amazon.com/gp/mas/dl/android?p=com.torsalor.rootchecker&amp;referrer=utm_source%3Drootcheckp%26utm_content%3Drate-dialog"
				: "https://play.google.com/store/apps/details?id=com.torsalor.rootchecker&amp;referrer=utm_source%3Drootcheckp%26utm_content%3Drate-dialog";
		
		try
		{
			dialog.a(new Intent("android.intent.action.VIEW", Uri.parse(rateUrl)));
		}
		catch (Exception ignored)
		{
			// Duration 1 is Toast.LENGTH_LONG. This failure is not passed to ErrorLogger.
			Toast.makeText(dialog.k(), dialog.a(R.string.notFoundBrowser), 1).show();
		}
	}
}
