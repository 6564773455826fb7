/*
 * Wires the four promo cards and the credits text on a tab view. setUpPromoCards binds each card
 * to its own click listener, shows the FIG card only after FigSupportChecker reports support, and
 * installs CreditsLinkMovementMethod on creditsDetails. getPromoIntent sends one CardViewPressed
 * event for a promo index, flushes hits and returns an ACTION_VIEW intent for that promo's store
 * page, which the caller must start.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.FigSupportChecker;
import com.torsalor.rootchecker.R;

/**
 *
 * Manages the promo cards (AAR, BPE, RQL, FIG).
 *
 */

final class PromoCards {

    /**
     * getPromoIntent compares against these mutable static fields with ==, so reassigning one
     * changes which promo an index selects.
     */
    static int aarPromoIndex = 1;
    static int bpePromoIndex = 2;
    static int rqlPromoIndex = 3;
    static int figPromoIndex = 4;

    // Tracks the promo click and builds the store link intent for the given promo
    static Intent getPromoIntent(Activity activity, int index) {
        String url = "";

        // The branches are exclusive, so exactly one event is sent for a matching index and none
        // otherwise.
        if (index == aarPromoIndex) {
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CardViewPressed")
                    .setAction("MT-AAR")
                    .build());
            // The first link is used when AppUtils reports that store app installed; the Play
            // Store link is used otherwise.
            url = AppUtils.isAmazonStoreInstalled(activity)
                    ? "http://www.amazon.com/gp/mas/dl/android?p=com.galaxy.strikeforce"
                    : "https://play.google.com/store/apps/details?id=com.galaxy.strikeforce";
        } else if (index == bpePromoIndex) {
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CardViewPressed")
                    .setAction("MT-BPE")
                    .build());
            url = "https://play.google.com/store/apps/details?id=net.detectphone.claptofind";
        } else if (index == rqlPromoIndex) {
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CardViewPressed")
                    .setAction("MT-RQL")
                    .build());
            url = "https://play.google.com/store/apps/details?id=sigapp.musictool.sleeptimer";
        } else if (index == figPromoIndex) {
            AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CardViewPressed")
                    .setAction("MT-FIG")
                    .build());
            url = "https://play.google.com/store/apps/details?id=com.rartool.superextract";
        }

        // Dispatches queued hits now, including the event just sent, before the intent is
        // returned.
        GoogleAnalytics.getInstance(activity).dispatchLocalHits();
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Precondition: view must contain all four promo cards and creditsDetails, because each lookup
     * result is cast and used without a null check.
     */
    public static View setUpPromoCards(final Activity activity, View view) {

        final CardView aarCard = (CardView) view.findViewById(R.id.cardViewPromoAAR);
        aarCard.setForeground(MainTabs.getSelectableBackground(activity));
        aarCard.setOnClickListener(new AarPromoClickListener(activity));

        final CardView bpeCard = (CardView) view.findViewById(R.id.cardViewPromoBPE);
        bpeCard.setForeground(MainTabs.getSelectableBackground(activity));
        bpeCard.setOnClickListener(new BpePromoClickListener(activity));

        final CardView rqlCard = (CardView) view.findViewById(R.id.cardViewPromoRQL);
        rqlCard.setForeground(MainTabs.getSelectableBackground(activity));
        rqlCard.setOnClickListener(new RqlPromoClickListener(activity));

        final CardView figCard = (CardView) view.findViewById(R.id.cardViewPromoFIG);
        figCard.setForeground(MainTabs.getSelectableBackground(activity));
        figCard.setOnClickListener(new FigPromoClickListener(activity));

        // Detection runs only while checked is false, and it must come before supported is read
        // below.
        if (!FigSupportChecker.checked) {
            FigSupportChecker.detectFigSupport(activity, AnalyticsTracker.tracker);
        }

        // Nothing here hides the card, so when FIG is unsupported the card keeps the visibility
        // set in the layout.
        if (FigSupportChecker.supported) { // Show the FIG card only if supported
            figCard.setVisibility(View.VISIBLE);
        }

        // Custom movement method to track link clicks
        ((TextView) view.findViewById(R.id.creditsDetails)).setMovementMethod(new CreditsLinkMovementMethod(activity));

        // On Lollipop and newer, each card's margins become 0 except for a top margin of 1 pixel.
        // If a cast or lookup fails, the error is logged and the cards after it keep their
        // margins.
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
            try {
                ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.cardViewPromoAAR).getLayoutParams()).setMargins(0, 1, 0, 0);
                ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.cardViewPromoBPE).getLayoutParams()).setMargins(0, 1, 0, 0);
                ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.cardViewPromoRQL).getLayoutParams()).setMargins(0, 1, 0, 0);
                ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.cardViewPromoFIG).getLayoutParams()).setMargins(0, 1, 0, 0);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        // Returns the same view it was given, now wired.
        return view;
    }
}
