/*
 * Shows the shared ResultCards.recommendOverflowMenu on click, so ResultCards.setUpView must have
 * built that menu first.
 */
package com.torsalor.rootchecker.UI;

import android.view.View;

final class RecommendOverflowClickListener implements View.OnClickListener {

    RecommendOverflowClickListener() {
    }

    @Override
    public final void onClick(View v) {
        ResultCards.recommendOverflowMenu.show();
    }
}
