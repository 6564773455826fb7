/*
 * Reports whatever item is picked in the su app status card's feedback menu to
 * AnalyticsTracker.trackFeedback with ResultCards.suAppCardIndex, returning true so the click
 * counts as handled.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.torsalor.rootchecker.AnalyticsTracker;

final class SuAppFeedbackMenuListener implements PopupMenu.OnMenuItemClickListener {

    final Activity activity;

    SuAppFeedbackMenuListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        AnalyticsTracker.trackFeedback(activity, ResultCards.suAppCardIndex, item);
        return true;
    }
}
