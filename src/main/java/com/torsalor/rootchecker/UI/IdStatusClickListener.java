/*
 * On click, expands the id details through ResultCards.toggleDetails when idStatusDetailsLayout is
 * GONE, and collapses them otherwise.
 */
package com.torsalor.rootchecker.UI;

import android.view.View;

final class IdStatusClickListener implements View.OnClickListener {

    IdStatusClickListener() {
    }

    @Override
    public final void onClick(View v) {
        ResultCards.toggleDetails(ResultCards.idCardIndex, ResultCards.idStatusDetailsLayout.getVisibility() == View.GONE);
    }
}
