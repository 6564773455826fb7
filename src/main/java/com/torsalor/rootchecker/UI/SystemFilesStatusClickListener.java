/*
 * On click, expands the system files details through ResultCards.toggleDetails when
 * systemFilesStatusDetailsLayout is GONE, and collapses them otherwise.
 */
package com.torsalor.rootchecker.UI;

import android.view.View;

final class SystemFilesStatusClickListener implements View.OnClickListener {

    SystemFilesStatusClickListener() {
    }

    @Override
    public final void onClick(View v) {
        ResultCards.toggleDetails(ResultCards.systemFilesCardIndex, ResultCards.systemFilesStatusDetailsLayout.getVisibility() == View.GONE);
    }
}
