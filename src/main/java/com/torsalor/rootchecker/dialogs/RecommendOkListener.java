/*
 * Stores the mode picked in RecommendDialog and closes the dialog. It reads the radio buttons from
 * the shown dialog and passes 1, 2 or 3 to RecommendationTracker.recordRecommendation.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;
import android.widget.RadioButton;

import com.crashlytics.android.Crashlytics;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.RecommendationTracker;
import com.torsalor.rootchecker.R;

final class RecommendOkListener implements View.OnClickListener
{
	final RecommendDialog dialog;

	RecommendOkListener(RecommendDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view)
	{
		// A failed lookup or cast is logged to Crashlytics and nothing is recorded, but the dialog
		// is still dismissed.
		try
		{
			// Install maps to 1, uninstall to 2 and disable to 3. If no radio button is checked,
			// no recommendation is recorded.
			if (((RadioButton)dialog.getDialog().findViewById(R.id.dialog_radio_btn_install)).isChecked())
			{
				RecommendationTracker.recordRecommendation(dialog.getActivity(), 1);
			}
			else if (((RadioButton)dialog.getDialog().findViewById(R.id.dialog_radio_btn_uninstall)).isChecked())
			{
				RecommendationTracker.recordRecommendation(dialog.getActivity(), 2);
			}
			else if (((RadioButton)dialog.getDialog().findViewById(R.id.dialog_radio_btn_disable)).isChecked())
			{
				RecommendationTracker.recordRecommendation(dialog.getActivity(), 3);
			}
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		// Dismissal uses the tag "RecommendDialog".
		AppUtils.dismissDialogByTag(dialog.getActivity(), "RecommendDialog");
	}
}
