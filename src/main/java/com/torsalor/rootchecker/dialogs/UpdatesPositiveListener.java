/*
 * Handles the update dialog's positive button. It sends the answer "Y" labelled with the locale,
 * dismisses the dialog and opens the app's store page. The Amazon store page is used when
 * AppUtils.isAmazonStoreInstalled reports that store, and the Google Play page is used otherwise.
 */
package com.torsalor.rootchecker.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;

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
		// Analytics failures are logged to Crashlytics and do not block the dismissal or the store
		// launch.
		try
		{
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("UpdatesDialog")
					.setAction(UpdatesDialog.answerYes)
					.setLabel(AppUtils.getLocale(dialog.getActivity()))
					.build());

			GoogleAnalytics.getInstance(dialog.getActivity()).dispatchLocalHits();
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		// The dialog is dismissed before the launch, so it is gone even when no browser is found.
		AppUtils.dismissDialogByTag(dialog.getActivity(), "UpdatesDialog");

		// For example, when AppUtils.isAmazonStoreInstalled returns true, the Amazon page is
		// chosen. Both addresses carry a referrer that marks the update dialog as the source.
		String rateUrl = AppUtils.isAmazonStoreInstalled(dialog.getActivity())? "http://www.amazon.com/gp/mas/dl/android?p=com.torsalor.rootchecker&referrer=utm_source%3Drootcheckp%26utm_content%3Dupdate-dialog"
				: "https://play.google.com/store/apps/details?id=com.torsalor.rootchecker&referrer=utm_source%3Drootcheckp%26utm_content%3Dupdate-dialog";
		
		// If starting the view intent fails, a long toast reports that no browser was found.
		try
		{
			dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)));
		}
		catch (Exception ignored)
		{
			// This failure is not passed to Crashlytics.
			Toast.makeText(dialog.getActivity(), dialog.getString(R.string.notFoundBrowser), Toast.LENGTH_LONG).show();
		}
	}
}
