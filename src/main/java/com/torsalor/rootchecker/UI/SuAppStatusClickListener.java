/*
 * On click, expands the su app details through ResultCards.toggleDetails when
 * suAppStatusDetailsLayout is GONE, and collapses them otherwise.
 */
package com.torsalor.rootchecker.UI;

import android.view.View;

final class SuAppStatusClickListener implements View.OnClickListener {

    SuAppStatusClickListener() {
    }

    @Override
    public final void onClick(View v) {
        ResultCards.toggleDetails(ResultCards.suAppCardIndex, ResultCards.suAppStatusDetailsLayout.getVisibility() == View.GONE);
    }
}
