/*
 * Closes the dialog tagged WhatsNewDialog through the activity of the dialog it was built with,
 * then opens the Twitter profile from that same activity.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.torsalor.rootchecker.AppUtils;

final class TwitterFollowListener implements View.OnClickListener {
	final WhatsNewDialog dialog;
	
	TwitterFollowListener(WhatsNewDialog whatsNewDialog) {
		this.dialog = whatsNewDialog;
	}
	
	@Override
	public final void onClick(View view) {
		// Close dialog and open twitter.
		AppUtils.dismissDialogByTag(this.dialog.getActivity(), "WhatsNewDialog");
		AppUtils.openTwitterProfile(this.dialog.getActivity());
	}
}
