package com.torsalor.rootchecker.UI;

import android.support.v7.widget.bh;
import android.view.View;

/**
 * Calls b() on the menu passed at creation whenever the anchor is clicked.
 */
final class SuAppFeedbackClickListener implements View.OnClickListener {

    final bh menu;
    SuAppFeedbackClickListener(bh menu) { this.menu = menu; }

    @Override
    public final void onClick(View v) {
        menu.b();
    }
}
