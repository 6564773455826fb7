/*
 * Closes the about dialog by its tag. It then hands AppUtils.showAppropriateDialog a bundle built
 * from the tag "AboutDialog", so that call can choose what to show next.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.torsalor.rootchecker.AppUtils;

final class AboutOkListener implements View.OnClickListener
{
	final AboutDialog dialog;

	AboutOkListener(AboutDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		AppUtils.dismissDialogByTag(dialog.getActivity(), "AboutDialog");
		AppUtils.showAppropriateDialog(dialog.getActivity(), AppUtils.createDialogBundle("AboutDialog"));
	}
}
