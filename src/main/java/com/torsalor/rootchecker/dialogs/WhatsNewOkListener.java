/*
 * Handles the okay button by dismissing the fragment tagged WhatsNewDialog, then asking AppUtils
 * to show the next suitable dialog with a bundle built from that tag.
 */
package com.torsalor.rootchecker.dialogs;

import android.view.View;

import com.torsalor.rootchecker.AppUtils;

final class WhatsNewOkListener implements View.OnClickListener {
	final WhatsNewDialog dialog;
	
	WhatsNewOkListener(WhatsNewDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		AppUtils.dismissDialogByTag(this.dialog.getActivity(), "WhatsNewDialog");
		AppUtils.showAppropriateDialog(this.dialog.getActivity(), AppUtils.createDialogBundle("WhatsNewDialog"));
	}
}
