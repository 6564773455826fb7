package com.torsalor.rootchecker.UI;

import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Calls show() on the menu passed at creation whenever the anchor is clicked.
 */
final class SystemFilesFeedbackClickListener implements View.OnClickListener {

    final PopupMenu menu;
    SystemFilesFeedbackClickListener(PopupMenu menu) { this.menu = menu; }

    @Override
    public final void onClick(View v) {
        menu.show();
    }
}
