package com.torsalor.rootchecker.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.logging.errors.ErrorLogger;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;

/**
 * Reports Y, dismisses the dialog, and opens the store listing tagged with the update-dialog
 * referrer.
 */
final class UpdatesPositiveListener implements View.OnClickListener
{
	final UpdatesDialog dialog;
	
	UpdatesPositiveListener(UpdatesDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		try
		{
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
					.a("UpdatesDialog")
					.b(UpdatesDialog.answerYes)
					.c(AppUtils.getLocale(dialog.k()))
					.a());

			com.google.android.gms.analytics.f.a(dialog.k()).f();
		}
		catch (Exception ignored)
		{
			ErrorLogger.log(ignored);
		}

		// Dismissed before the store launch, so the dialog closes even if no app can open the
		// link.
		AppUtils.dismissDialogByTag(dialog.k(), "UpdatesDialog");

		// Uses the Amazon link when that store is installed, otherwise Google Play.
		String rateUrl = AppUtils.isAmazonStoreInstalled(dialog.k())? "http://www.amazon.com/gp/mas/dl/android?p=com.torsalor.rootchecker&amp;referrer=utm_source%3Drootcheckp%26utm_content%3Dupdate-dialog"
				: "https://play.google.com/store/apps/details?id=com.torsalor.rootchecker&amp;referrer=utm_source%3Drootcheckp%26utm_content%3Dupdate-dialog";
		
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
