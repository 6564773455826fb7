/*
 * Tells the user about an update, with side-by-side buttons built from the shared mddialog layout.
 * showUpdatesDialog adds the dialog under the tag "UpdatesDialog". UpdatesPositiveListener and
 * UpdatesNegativeListener dismiss the dialog by that tag. Each answer path sends one analytics
 * event labelled with the locale. The positive button opens the store page, the negative button
 * only closes the dialog, and a cancel is reported as "C".
 */
package com.torsalor.rootchecker.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;

public final class UpdatesDialog extends DialogFragment
{
	public static String tag = "RCP::UpdatesDialog";
	/**
	 * Single-letter action values for the "UpdatesDialog" analytics events. The listeners use
	 * answerYes and answerNo, and onCancel uses answerCancel.
	 */
	public static String answerYes = "Y";
	public static String answerNo = "N";
	public static String answerCancel = "C";

	/**
	 * The framework needs this public no-argument constructor to re-create the fragment.
	 */
	public UpdatesDialog()
	{
		super();
	}

	/**
	 * The activity must be a FragmentActivity. Otherwise the cast throws, and that exception is
	 * logged to Crashlytics together with any failure from show.
	 */
	public static void showUpdatesDialog(Activity activity)
	{
		try
		{
			// The tag given here must match the one the listeners pass to
			// AppUtils.dismissDialogByTag.
			new UpdatesDialog().show(((FragmentActivity)activity).getSupportFragmentManager(), "UpdatesDialog");
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}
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
		((TextView)dialogView.findViewById(R.id.dialog_md_title)).setText(getString(R.string.updateDialogTitle));

		//set the dialog content
		((TextView)dialogView.findViewById(R.id.dialog_md_content)).setText(R.string.updateDialogDetails);

		//positive button
		Button dialogBtnConfirm = (Button)dialogView.findViewById(R.id.dialog_md_confirm);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnConfirm.setAllCaps(true);
		}

		dialogBtnConfirm.setTextColor(getResources().getColor(R.color.colorPrimary));
		dialogBtnConfirm.setText(R.string.updateBtnPositive);
		dialogBtnConfirm.setVisibility(View.VISIBLE);
		// The confirm button's click opens the store page through UpdatesPositiveListener.
		dialogBtnConfirm.setOnClickListener(new UpdatesPositiveListener(this));

		//negative button
		Button dialogBtnCancel = (Button)dialogView.findViewById(R.id.dialog_md_cancel);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnCancel.setAllCaps(true);
		}

		dialogBtnCancel.setVisibility(View.VISIBLE);
		dialogBtnCancel.setText(R.string.updateBtnNegative);
		dialogBtnCancel.setTextColor(getResources().getColor(R.color.gray400));
		dialogBtnCancel.setOnClickListener(new UpdatesNegativeListener(this));
		// The button row is made visible only after both buttons are set up.
		dialogView.findViewById(R.id.dialog_md_alongside_buttons).setVisibility(View.VISIBLE);

		//finally, create and return the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogView);
		return builder.create();
	}

	/**
	 * Called when the dialog is cancelled instead of closed by a button. It sends only the "C"
	 * answer, with no trigger event.
	 */
	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// Analytics errors are logged and do not stop super.onCancel from running.
		try
		{
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("UpdatesDialog")
					.setAction(answerCancel)
					.setLabel(AppUtils.getLocale(getActivity()))
					.build());

			GoogleAnalytics.getInstance(getActivity()).dispatchLocalHits();
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
		}

		super.onCancel(dialogInterface);
	}
}
