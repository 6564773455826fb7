/*
 * Handles the rate dialog's negative button. It sends the answer "N" and the trigger that opened
 * the dialog, stores a negative rate response and dismisses the dialog by the tag "RateDialog".
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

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
		// Any failure while building or sending the analytics events goes to Crashlytics, so the
		// steps after the catch still run.
		try
		{
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RateDialogv1")
					.setAction(RateDialog.answerNo)
					.setLabel(AppUtils.getLocale(dialog.getActivity()))
					.build());

			// The trigger comes from the "DialogTrigger" argument. When the fragment has no
			// arguments, an empty action is sent.
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RateDialogNegativeTrigger")
					.setAction(dialog.getArguments() != null? dialog.getArguments().getString("DialogTrigger") : "")
					.setLabel(AppUtils.getLocale(dialog.getActivity()))
					.build());

			GoogleAnalytics.getInstance(dialog.getActivity()).dispatchLocalHits();
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		// Same stored value as a cancel, so a cancel and a refusal differ only in analytics.
		AppPrefs.saveRateDialogResponse(false);

		AppUtils.dismissDialogByTag(dialog.getActivity(), "RateDialog");
	}
}
