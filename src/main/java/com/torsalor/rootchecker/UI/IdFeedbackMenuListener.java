/*
 * Reports whatever item is picked in the id status card's feedback menu to
 * AnalyticsTracker.trackFeedback with ResultCards.idCardIndex, returning true so the click counts
 * as handled.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.torsalor.rootchecker.AnalyticsTracker;

final class IdFeedbackMenuListener implements PopupMenu.OnMenuItemClickListener {

    final Activity activity;

    IdFeedbackMenuListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        AnalyticsTracker.trackFeedback(activity, ResultCards.idCardIndex, item);
        return true;
    }
}
