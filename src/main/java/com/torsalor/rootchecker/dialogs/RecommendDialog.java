/*
 * Lets the user choose one of three recommendation modes with radio buttons in the recommend
 * layout. The radio button for the mode currently stored in AppPrefs is checked when the dialog is
 * built. The single OK button goes to RecommendOkListener, which reads the checked radio button
 * back from the shown dialog and records it.
 */
package com.torsalor.rootchecker.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;

public final class RecommendDialog extends DialogFragment
{
	public static String tag = "RCP::RecommendDialog";

	/**
	 * The framework needs this public no-argument constructor to re-create the fragment.
	 */
	public RecommendDialog()
	{
		super();
	}

	@Override
	@TargetApi (14)
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// This layout is the recommend layout, not mddialog. It must still contain the title,
		// button and radio ids looked up below.
		View dialogView = View.inflate(getActivity(), R.layout.recommend, null);

		if (AppUtils.getSdkVersion() < 11)
		{
			dialogView.findViewById(R.id.dialog_linear_layout).setBackgroundColor(getResources().getColor(R.color.white));
		}

		//set the dialog title
		((TextView)dialogView.findViewById(R.id.dialog_md_title)).setText(getString(R.string.recommendDialogTitle));
		
		/*set the dialog buttons*/
		dialogView.findViewById(R.id.dialog_md_alongside_buttons).setVisibility(View.VISIBLE);

		//positive button
		Button dialogBtnConfirm = (Button)dialogView.findViewById(R.id.dialog_md_confirm);

		if (AppUtils.getSdkVersion() >= 14)
		{
			dialogBtnConfirm.setAllCaps(true);
		}

		dialogBtnConfirm.setTextColor(getResources().getColor(R.color.colorPrimary));
		dialogBtnConfirm.setText(R.string.btnOkay);
		dialogBtnConfirm.setVisibility(View.VISIBLE);
		dialogBtnConfirm.setOnClickListener(new RecommendOkListener(this));

		// The mode checks run in order and the first match wins. If none of the three modes is
		// stored, no radio button is checked.
		if (AppPrefs.isRecommendModeOne())
		{
			((RadioButton)dialogView.findViewById(R.id.dialog_radio_btn_install)).setChecked(true);
		}
		else if(AppPrefs.isRecommendModeTwo())
		{
			((RadioButton)dialogView.findViewById(R.id.dialog_radio_btn_uninstall)).setChecked(true);
		}
		else if(AppPrefs.isRecommendModeThree())
		{
			((RadioButton)dialogView.findViewById(R.id.dialog_radio_btn_disable)).setChecked(true);
		}
		
		//finally, create and return the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The custom view holds the radio group, and RecommendOkListener later finds it through
		// getDialog().
		builder.setView(dialogView);
		return builder.create();
	}
}
