/*
 * Maps recommend menu picks to actions. The install, uninstall and disable items record
 * recommendation codes 1, 2 and 3 through RecommendationTracker, and the useful and not-useful
 * items go to AnalyticsTracker.trackFeedback with recommendCardIndex.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.RecommendationTracker;

final class RecommendMenuListener implements PopupMenu.OnMenuItemClickListener {

    final Activity activity;

    RecommendMenuListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {

        // These are independent checks, not else-if. An id matching none of the five items does
        // nothing but is still reported as handled.
        if (item.getItemId() == R.id.menu_item_recommend_install) {
            RecommendationTracker.recordRecommendation(activity, 1);
        }

        if (item.getItemId() == R.id.menu_item_recommend_uninstall) {
            RecommendationTracker.recordRecommendation(activity, 2);
        }

        if (item.getItemId() == R.id.menu_item_recommend_disable) {
            RecommendationTracker.recordRecommendation(activity, 3);
        }

        if (item.getItemId() == R.id.menu_item_useful || item.getItemId() == R.id.menu_item_not_useful) {
            AnalyticsTracker.trackFeedback(activity, ResultCards.recommendCardIndex, item);
        }

        return true;
    }
}
