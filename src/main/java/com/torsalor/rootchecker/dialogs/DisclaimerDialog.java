/*
 * Builds the disclaimer dialog from the shared mddialog layout, with the disclaimer text and two
 * side-by-side buttons. DisclaimerAgreeListener handles the agree button and
 * DisclaimerDisagreeListener handles the disagree button. Each listener stores the answer, reports
 * it, dismisses this dialog by the tag "DisclaimerDialog" and then calls
 * AppUtils.showAppropriateDialog. The agree label uses the primary color and the disagree label
 * uses gray.
 */
package com.torsalor.rootchecker.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;

public final class DisclaimerDialog extends DialogFragment
{

	/**
	 * The framework needs this public no-argument constructor to re-create the fragment.
	 */
	public DisclaimerDialog()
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
		((TextView)dialogView.findViewById(R.id.dialog_md_title)).setText(getString(R.string.menuDisclaimer));

		//set the dialog content
		((TextView)dialogView.findViewById(R.id.dialog_md_content)).setText(R.string.disclaimerMessage);
		
		/*set the dialog buttons*/
		dialogView.findViewById(R.id.dialog_md_alongside_buttons).setVisibility(View.VISIBLE);

		//positive button
		Button dialogBtnConfirm = (Button)dialogView.findViewById(R.id.dialog_md_confirm);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnConfirm.setAllCaps(true);
		}

		dialogBtnConfirm.setTextColor(getResources().getColor(R.color.colorPrimary));
		dialogBtnConfirm.setText(R.string.disclaimerAgree);
		dialogBtnConfirm.setVisibility(View.VISIBLE);
		// The listener gets this fragment so it can reach the host activity at click time.
		dialogBtnConfirm.setOnClickListener(new DisclaimerAgreeListener(this));

		//negative button
		Button dialogBtnCancel = (Button)dialogView.findViewById(R.id.dialog_md_cancel);

		// Same API 14 guard as the confirm button, because setAllCaps does not exist on older
		// releases.
		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnCancel.setAllCaps(true);
		}

		dialogBtnCancel.setVisibility(View.VISIBLE);
		dialogBtnCancel.setText(R.string.disclaimerDisagree);
		dialogBtnCancel.setTextColor(getResources().getColor(R.color.gray400));
		dialogBtnCancel.setOnClickListener(new DisclaimerDisagreeListener(this));

		//finally, create and return the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The custom view supplies every button, so the builder adds no buttons of its own.
		builder.setView(dialogView);
		return builder.create();
	}
}
