package com.torsalor.rootchecker.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.logging.errors.ErrorLogger;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;

/**
 * Website fallback for the About dialog when no Twitter app is installed.
 */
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
		AppUtils.dismissDialogByTag(dialog.k(), "AboutDialog");

		// Starting the VIEW intent fails when no app handles it; the error is logged and a toast
		// is shown.
		try
		{
			dialog.a(new Intent("android.intent.action.VIEW", Uri.parse("https://website.example/")));
		}
		catch (Exception ignored)
		{
			ErrorLogger.log(ignored);
			AppUtils.showToast(dialog.k(), dialog.k().getString(R.string.notFoundBrowser));
		}
	}
}
