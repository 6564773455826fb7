/*
 * Handles the about dialog's second button when the checked package is installed. It dismisses the
 * dialog by tag and then calls AppUtils.openTwitterProfile with the same activity.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.torsalor.rootchecker.AppUtils;

final class AboutTwitterListener implements View.OnClickListener
{
	final AboutDialog dialog;

	AboutTwitterListener(AboutDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		AppUtils.dismissDialogByTag(dialog.getActivity(), "AboutDialog");
		AppUtils.openTwitterProfile(dialog.getActivity());
	}
}
