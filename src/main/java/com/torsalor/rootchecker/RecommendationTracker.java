/*
 * Records the user's chosen recommendation mode, refreshes the result view and overflow menu to
 * match, and reports the choice to analytics, labelled with the default locale string. Modes 1 and
 * 2 each swap in their own overflow menu, while mode 3 only stores, refreshes and reports. Queued
 * analytics hits are dispatched at the end of every call, whatever the mode.
 */
package com.torsalor.rootchecker;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.parser.ResultsDisplay;

public final class RecommendationTracker {

    /**
     * Only modes 1, 2 and 3 are acted on; any other value changes nothing but still dispatches
     * queued hits.
     */
    public static void recordRecommendation(Activity activity, int mode) {

        if (mode == 1) { // recommend installing
            AppPrefs.setRecommendMode(1);

            // rebuild the overflow menu
            ResultCards.recommendOverflowMenu.getMenu().clear();
            // Clearing first keeps the install items from being added on top of the menu's
            // previous items.
            ResultCards.recommendOverflowMenu.inflate(R.menu.overflow_recommend_install);

            ResultsDisplay.showRecommendation(activity); // update the result view

            // track the recommendation mode
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("RecommendationMode")
                    .setAction(Integer.toString(1))
                    .setLabel(AppUtils.getLocale(activity))
                    .build()
            );
        } else if (mode == 2) { // recommend uninstalling
            AppPrefs.setRecommendMode(2);

            // rebuild the overflow menu
            ResultCards.recommendOverflowMenu.getMenu().clear();
            ResultCards.recommendOverflowMenu.inflate(R.menu.overflow_recommend_uninstall);

            ResultsDisplay.showRecommendation(activity); // update the recommend view

            // track the recommendation mode
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("RecommendationMode")
                    .setAction(Integer.toString(2))
                    .setLabel(AppUtils.getLocale(activity))
                    .build()
            );
        } else if (mode == 3) {
            // Mode 3 leaves the overflow menu as it was.
            AppPrefs.setRecommendMode(3);
            ResultsDisplay.showRecommendation(activity); // update the recommend view

            // track the recommendation mode
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("RecommendationMode")
                    .setAction(Integer.toString(3))
                    .setLabel(AppUtils.getLocale(activity))
                    .build()
            );
        }

        GoogleAnalytics.getInstance(activity).dispatchLocalHits(); // dispatch the queued tracking info

    }
}
