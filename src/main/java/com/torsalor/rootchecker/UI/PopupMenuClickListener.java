/*
 * Shows the popup menu it was given whenever the view it is attached to is clicked.
 */
package com.torsalor.rootchecker.UI;

import android.support.v7.widget.PopupMenu;
import android.view.View;

final class PopupMenuClickListener implements View.OnClickListener {

	final PopupMenu popupMenu;
	
	PopupMenuClickListener(final PopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	@Override
	public final void onClick(final View view) {
		popupMenu.show();
	}
}
