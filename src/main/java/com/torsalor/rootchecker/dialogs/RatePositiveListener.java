/*
 * Handles the rate dialog's positive button. It sends the answer "Y" and the trigger to the
 * "RateDialogPositiveTrigger" category, stores a positive rate response, dismisses the dialog and
 * opens the app's store page. The Amazon store page is used when AppUtils.isAmazonStoreInstalled
 * reports that store; otherwise the Google Play page is used.
 */
package com.torsalor.rootchecker.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;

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
		// Analytics failures are logged to Crashlytics and do not stop the response from being
		// stored or the store page from opening.
		try
		{
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RateDialogv1")
					.setAction(RateDialog.answerYes)
					.setLabel(AppUtils.getLocale(dialog.getActivity()))
					.build());

			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RateDialogPositiveTrigger")
					.setAction(dialog.getArguments() != null? dialog.getArguments().getString("DialogTrigger") : "")
					.setLabel(AppUtils.getLocale(dialog.getActivity()))
					.build());

			GoogleAnalytics.getInstance(dialog.getActivity()).dispatchLocalHits();
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		// The response is stored and the dialog dismissed before the store page opens, so both
		// happen even if the launch fails.
		AppPrefs.saveRateDialogResponse(true);
		AppUtils.dismissDialogByTag(dialog.getActivity(), "RateDialog");
		
		// For example, on a device where AppUtils.isAmazonStoreInstalled returns false, the Google
		// Play details page is used. Both addresses carry a referrer that marks the rate dialog as
		// the source.
		String rateUrl = AppUtils.isAmazonStoreInstalled(dialog.getActivity())? "http://www.amazon.com/gp/mas/dl/android?p=com.torsalor.rootchecker&referrer=utm_source%3Drootcheckp%26utm_content%3Drate-dialog"
				: "https://play.google.com/store/apps/details?id=com.torsalor.rootchecker&referrer=utm_source%3Drootcheckp%26utm_content%3Drate-dialog";
		
		// If no activity can view the address, a long toast reports that no browser was found.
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
