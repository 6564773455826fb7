/*
 * Asks the user to rate the app, with two side-by-side buttons built from the shared mddialog
 * layout. RatePositiveListener, RateNegativeListener and onCancel each send two analytics events.
 * The first event carries the answer and the second carries the "DialogTrigger" argument, both
 * labelled with the locale. Each path then stores the rate response through AppPrefs. Only the
 * positive path stores true and opens a store page.
 */
package com.torsalor.rootchecker.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;

public final class RateDialog extends DialogFragment
{
	public static String tag = "RCP::RateDialog";
	/**
	 * Single-letter action values for the analytics events. The listeners read answerYes and
	 * answerNo, and onCancel uses answerCancel.
	 */
	public static String answerYes = "Y";
	public static String answerNo = "N";
	public static String answerCancel = "C";

	/**
	 * The framework needs this public no-argument constructor to re-create the fragment.
	 */
	public RateDialog()
	{
		super();
	}

	@Override
	@TargetApi (14)
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View dialogView = View.inflate(getActivity(), R.layout.mddialog, null);

		// Below API 11 the layout root gets an explicit white background.
		if (AppUtils.getSdkVersion() < 11)
		{
			dialogView.findViewById(R.id.dialog_linear_layout).setBackgroundColor(getResources().getColor(R.color.white));
		}

		//set the dialog title
		((TextView)dialogView.findViewById(R.id.dialog_md_title)).setText(getString(R.string.rateDialogTitle));

		//set the dialog content
		((TextView) dialogView.findViewById(R.id.dialog_md_content)).setText(R.string.rateDialogMessagev2);

		/*set the dialog buttons*/
		dialogView.findViewById(R.id.dialog_md_alongside_buttons).setVisibility(View.VISIBLE);

		//positive button
		Button dialogBtnConfirm = (Button)dialogView.findViewById(R.id.dialog_md_confirm);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnConfirm.setAllCaps(true);
		}

		dialogBtnConfirm.setTextColor(getResources().getColor(R.color.colorPrimary));
		dialogBtnConfirm.setText(R.string.rateBtnPositive);
		dialogBtnConfirm.setVisibility(View.VISIBLE);
		// Clicks are handled by listeners instead of AlertDialog buttons, so each listener
		// dismisses the dialog itself.
		dialogBtnConfirm.setOnClickListener(new RatePositiveListener(this));

		//negative button
		Button dialogBtnCancel = (Button)dialogView.findViewById(R.id.dialog_md_cancel);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnCancel.setAllCaps(true);
		}

		dialogBtnCancel.setVisibility(View.VISIBLE);
		dialogBtnCancel.setText(R.string.rateBtnNegative);
		dialogBtnCancel.setTextColor(getResources().getColor(R.color.gray400));
		// The negative path stores the same false response as a cancel, but reports action "N"
		// instead of "C".
		dialogBtnCancel.setOnClickListener(new RateNegativeListener(this));

		//finally, create and return the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogView);
		return builder.create();
	}

	/**
	 * Called when the dialog is cancelled, for example with Back or a touch outside, and not when
	 * a button dismisses it.
	 */
	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// Analytics errors are caught and logged, so the response is still stored and
		// super.onCancel still runs.
		try
		{
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RateDialogv1")
					.setAction(answerCancel)
					.setLabel(AppUtils.getLocale(getActivity()))
					.build());

			// When no arguments were set, the trigger event gets an empty action.
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RateDialogNegativeTrigger")
					.setAction(getArguments() != null? getArguments().getString("DialogTrigger") : "")
					.setLabel(AppUtils.getLocale(getActivity()))
					.build());

			GoogleAnalytics.getInstance(getActivity()).dispatchLocalHits();
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		// Cancelling counts as a negative answer in the stored preference.
		AppPrefs.saveRateDialogResponse(false);
		super.onCancel(dialogInterface);
	}
}
