/*
 * Handles the update dialog's negative button. It sends the answer "N" labelled with the locale
 * and dismisses the dialog by its tag. No preference is written.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;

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
		// Any analytics failure is logged to Crashlytics, so the dismissal below still happens.
		try
		{
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("UpdatesDialog")
					.setAction(UpdatesDialog.answerNo)
					.setLabel(AppUtils.getLocale(dialog.getActivity()))
					.build());

			GoogleAnalytics.getInstance(dialog.getActivity()).dispatchLocalHits();
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		// Uses the same "UpdatesDialog" tag that showUpdatesDialog gives the fragment.
		AppUtils.dismissDialogByTag(dialog.getActivity(), "UpdatesDialog");
	}
}
