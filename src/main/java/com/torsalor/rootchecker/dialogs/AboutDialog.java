/*
 * Builds the about dialog from the shared mddialog layout, with a title, a body made of the
 * version line followed by the about message, and two stacked buttons. The confirm button goes to
 * AboutOkListener. The second button goes to AboutTwitterListener when AppUtils.isPackageInstalled
 * finds the checked package, and to AboutWebsiteListener when it does not. Each listener keeps
 * this fragment so it can reach the activity when clicked.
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
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;

public final class AboutDialog extends DialogFragment
{
	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment after a
	 * configuration change.
	 */
	public AboutDialog()
	{
		super();
	}

	@Override
	@TargetApi (14)
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Checked once each time the dialog is created; the result picks the second button's label
		// and listener.
		boolean isTwitterInstalled = AppUtils.isPackageInstalled(getActivity(), "com.twitter.android");
		View dialogView = View.inflate(getActivity(), R.layout.mddialog, null);

		// Below API 11 the layout root is given an explicit white background.
		if (AppUtils.getSdkVersion() < 11)
		{
			dialogView.findViewById(R.id.dialog_linear_layout).setBackgroundColor(getResources().getColor(R.color.white));
		}

		//set the dialog title
		((TextView)dialogView.findViewById(R.id.dialog_md_title)).setText(getString(R.string.menuAboutCredits));

		//set the dialog content
		((TextView) dialogView.findViewById(R.id.dialog_md_content)).setText(getString(R.string.aboutVersionLine, MainActivity.versionName) + System.getProperty("line.separator") + getString(R.string.aboutMsg));
		
		/*set the dialog buttons*/
		dialogView.findViewById(R.id.dialog_md_stacked_buttons).setVisibility(View.VISIBLE);

		//positive button
		Button dialogBtnConfirm = (Button)dialogView.findViewById(R.id.dialog_md_confirm_stacked);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnConfirm.setAllCaps(true);
		}

		dialogBtnConfirm.setTextColor(getResources().getColor(R.color.colorPrimary));
		dialogBtnConfirm.setText(R.string.btnOkay);
		dialogBtnConfirm.setVisibility(View.VISIBLE);
		dialogBtnConfirm.setOnClickListener(new AboutOkListener(this));

		//negative button
		if (isTwitterInstalled)
		{
			// Both branches set up the same cancel button and differ only in its label and
			// listener.
			Button dialogBtnCancel = (Button)dialogView.findViewById(R.id.dialog_md_cancel_stacked);

			if (AppUtils.getSdkVersion() >= 14)
			{
				dialogBtnCancel.setAllCaps(true);
			}

			dialogBtnCancel.setVisibility(View.VISIBLE);
			dialogBtnCancel.setText(R.string.btnFollowTwitter);
			dialogBtnCancel.setTextColor(getResources().getColor(R.color.holo_blue));
			dialogBtnCancel.setOnClickListener(new AboutTwitterListener(this));
		}
		else
		{
			Button dialogBtnCancel = (Button)dialogView.findViewById(R.id.dialog_md_cancel_stacked);

			if (AppUtils.getSdkVersion() >= 14)
			{
				dialogBtnCancel.setAllCaps(true);
			}

			dialogBtnCancel.setVisibility(View.VISIBLE);
			dialogBtnCancel.setText(R.string.btnVisitWebSite);
			dialogBtnCancel.setTextColor(getResources().getColor(R.color.holo_blue));
			dialogBtnCancel.setOnClickListener(new AboutWebsiteListener(this));
		}
		
		//finally, create and return the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The inflated view replaces AlertDialog's own title, message and buttons, so every click
		// is handled by the listeners attached above.
		builder.setView(dialogView);
		return builder.create();
	}
}
