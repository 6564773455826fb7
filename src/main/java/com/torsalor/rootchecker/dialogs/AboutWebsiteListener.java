/*
 * Handles the about dialog's second button when the checked package is absent. It dismisses the
 * dialog and then asks the system to view the web address in a browser.
 */
package com.torsalor.rootchecker.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;

final class AboutWebsiteListener implements View.OnClickListener
{
	final AboutDialog dialog;

	AboutWebsiteListener(AboutDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		AppUtils.dismissDialogByTag(dialog.getActivity(), "AboutDialog");

		// The dialog is already dismissed at this point. If no activity can handle the view
		// intent, or starting it fails, the exception goes to Crashlytics and a toast says no
		// browser was found.
		try
		{
			dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example/")));
		}
		catch (Exception ignored)
		{
			Crashlytics.logException(ignored);
			AppUtils.showToast(dialog.getActivity(), dialog.getActivity().getString(R.string.notFoundBrowser));
		}
	}
}
