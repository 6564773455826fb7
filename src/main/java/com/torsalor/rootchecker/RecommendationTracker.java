package com.torsalor.rootchecker;

import android.app.Activity;

import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.parser.ResultsDisplay;

public final class RecommendationTracker {

    /**
     * Modes 1 and 2 also swap the overflow menu, while mode 3 leaves the current menu in place.
     * Any other mode stores and tracks nothing.
     */
    public static void recordRecommendation(Activity activity, int mode) {

        if (mode == 1) { // recommend installing
            AppPrefs.setRecommendMode(1);

            // rebuild the overflow menu
            ResultCards.recommendOverflowMenu.a().clear();
            ResultCards.recommendOverflowMenu.a(R.menu.overflow_recommend_install);

            ResultsDisplay.showRecommendation(activity); // update the result view

            // track the recommendation mode
            AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
                    .a("RecommendationMode")
                    .b(Integer.toString(1))
                    .c(AppUtils.getLocale(activity))
                    .a()
            );
        } else if (mode == 2) { // recommend uninstalling
            AppPrefs.setRecommendMode(2);

            // rebuild the overflow menu
            ResultCards.recommendOverflowMenu.a().clear();
            ResultCards.recommendOverflowMenu.a(R.menu.overflow_recommend_uninstall);

            ResultsDisplay.showRecommendation(activity); // update the recommend view

            // track the recommendation mode
            AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
                    .a("RecommendationMode")
                    .b(Integer.toString(2))
                    .c(AppUtils.getLocale(activity))
                    .a()
            );
        } else if (mode == 3) {
            AppPrefs.setRecommendMode(3);
            ResultsDisplay.showRecommendation(activity); // update the recommend view

            // track the recommendation mode
            AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h()
                    .a("RecommendationMode")
                    .b(Integer.toString(3))
                    .c(AppUtils.getLocale(activity))
                    .a()
            );
        }

        // This runs for every mode, including unrecognised ones, so it sends whatever is already
        // queued even when nothing was tracked here.
        com.google.android.gms.analytics.f.a(activity).f(); // dispatch the queued tracking info

    }
}
