/*
 * Sends usage data to Google Analytics through one static Tracker that every method shares.
 * initTracker must run first: it creates the tracker, sends the launch screen view, and sends a
 * batch of device and install facts. The other methods send feedback votes, screen views and
 * verify timings through the same object. trackFeedback and trackScreen use the tracker without a
 * null check, while trackVerifyDuration skips sending when it is null. Each method then asks
 * GoogleAnalytics to dispatch local hits, in two of them only when MainTabs.currentActivity is
 * set.
 */
package com.torsalor.rootchecker;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsalor.rootchecker.UI.HomePagerAdapter;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.UI.ResultCards;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AnalyticsTracker {

    public static String tag = "RCP::GA";
    /**
     * Used by every method here and read directly by RootFailLinks; it stays null until
     * initTracker assigns it.
     */
    public static Tracker tracker = null;

    /**
     * Needs AppPrefs.init to have run, because the RunCounter and InstallDate events read the
     * shared preferences that init opens. Calling it again replaces the tracker and sends the
     * whole batch again.
     */
    public static void initTracker(Activity currentActivity){

        tracker = GoogleAnalytics.getInstance(currentActivity).newTracker("UA-XXXXXXXX-X");
        // The intent's data URI decides the first screen view: a plain one when there is no URI, a
        // campaign one when the URI has utm_source, and none at all when a URI is present without
        // utm_source.
        Uri analyticsReferalUri = currentActivity.getIntent().getData();
        if (analyticsReferalUri == null)
        {
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            // Only URIs carrying utm_source go to setCampaignParamsFromUrl, which reads the utm_
            // campaign fields from the URL string into the hit.
            if (analyticsReferalUri.getQueryParameter("utm_source")!=null) {
                tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(analyticsReferalUri.toString()).build());
            }
        }

        // Each fact goes out as its own event, with the value in the action field; Build fields
        // that are null are sent as "Unknown".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("LocalAppVersion")
                .setAction(MainActivity.versionName)
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("BuildDevice")
                .setAction(Build.DEVICE != null ? Build.DEVICE : "Unknown")
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("BuildModel")
                .setAction(Build.MODEL != null ? Build.MODEL : "Unknown")
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("BuildVersionRelease")
                .setAction(Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "Unknown")
                .build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("BuildVersionSDK")
                .setAction(String.valueOf(AppUtils.getSdkVersion()))
                .build());
        // AppPrefs.init increments the stored counter, so when it has run earlier in this launch
        // the first launch reports 1.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("RunCounter")
                .setAction(String.valueOf(AppPrefs.getRunCounter()))
                .build());
        // The long install time is boxed and formatted as epoch milliseconds in month/day/year
        // order with US digits.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("InstallDate")
                .setAction(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(AppPrefs.getInstallTime()))
                .build());
        // Pushes the queued screen view and events right away instead of leaving them in the local
        // queue.
        GoogleAnalytics.getInstance(currentActivity).dispatchLocalHits();
    }

    /**
     * Reports a useful or not-useful vote on one result card: cardIndex picks the category and the
     * menu item id picks the action. An index or id that matches no branch sends nothing, but the
     * method still dispatches and shows the submitted toast.
     */
    public static void trackFeedback(Activity currentActivity, int cardIndex, MenuItem item){

        if (cardIndex == ResultCards.suAppCardIndex) {

            if (item.getItemId() == R.id.menu_item_useful) {
                // The label is the card's details text when that view exists and is non-empty;
                // otherwise it is the string from AppUtils.getLocale, so an empty card still gets
                // a label.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FeedbackVRSUAppStatus")
                        .setAction("Useful")
                        .setLabel(ResultCards.suAppStatusDetails!=null && !ResultCards.suAppStatusDetails.getText().toString().isEmpty() ? ResultCards.suAppStatusDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            } else if (item.getItemId() == R.id.menu_item_not_useful) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FeedbackVRSUAppStatus")
                        .setAction("NotUseful")
                        .setLabel(ResultCards.suAppStatusDetails!=null && !ResultCards.suAppStatusDetails.getText().toString().isEmpty() ? ResultCards.suAppStatusDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            }

        } else if (cardIndex == ResultCards.systemFilesCardIndex) {

            if (item.getItemId() == R.id.menu_item_useful) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FeedbackVRSystemFilesStatus")
                        .setAction("Useful")
                        .setLabel(ResultCards.systemFilesStatusDetails!=null && !ResultCards.systemFilesStatusDetails.getText().toString().isEmpty() ? ResultCards.systemFilesStatusDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            } else if (item.getItemId() == R.id.menu_item_not_useful) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FeedbackVRSystemFilesStatus")
                        .setAction("NotUseful")
                        .setLabel(ResultCards.systemFilesStatusDetails!=null && !ResultCards.systemFilesStatusDetails.getText().toString().isEmpty() ? ResultCards.systemFilesStatusDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            }

        } else if (cardIndex == ResultCards.idCardIndex) {

            if (item.getItemId() == R.id.menu_item_useful) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FeedbackVRIDStatus")
                        .setAction("Useful")
                        .setLabel(ResultCards.idStatusDetails!=null && !ResultCards.idStatusDetails.getText().toString().isEmpty() ? ResultCards.idStatusDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            } else if (item.getItemId() == R.id.menu_item_not_useful) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FeedbackVRIDStatus")
                        .setAction("NotUseful")
                        .setLabel(ResultCards.idStatusDetails!=null && !ResultCards.idStatusDetails.getText().toString().isEmpty() ? ResultCards.idStatusDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            }

        } else if (cardIndex == ResultCards.recommendCardIndex) {

            if (item.getItemId() == R.id.menu_item_useful) {
                // The recommend card's category follows the stored mode. Mode 1, which is also the
                // default, gives FeedbackRecommendInstall; modes 2, 3 or any other value give
                // FeedbackRecommendUninstall.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(AppPrefs.isRecommendModeOne() ? "FeedbackRecommendInstall" : "FeedbackRecommendUninstall")
                        .setAction("Useful")
                        .setLabel(ResultCards.recommendDetails!=null && !ResultCards.recommendDetails.getText().toString().isEmpty() ? ResultCards.recommendDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            } else if (item.getItemId() == R.id.menu_item_not_useful) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(AppPrefs.isRecommendModeOne() ? "FeedbackRecommendInstall" : "FeedbackRecommendUninstall")
                        .setAction("NotUseful")
                        .setLabel(ResultCards.recommendDetails!=null && !ResultCards.recommendDetails.getText().toString().isEmpty() ? ResultCards.recommendDetails.getText().toString() : AppUtils.getLocale(currentActivity))
                        .build());
            }

        }

        GoogleAnalytics.getInstance(currentActivity).dispatchLocalHits();
        AppUtils.showToast(currentActivity, currentActivity.getString(R.string.feedbackSubmitted));
    }

    /**
     * Sets the tracker's screen name for a tab or page position and sends a screen view. In the
     * new view only the three known tab indexes change the name, so another position resends
     * whatever name was set last. In the old view the position indexes HomePagerAdapter.titles
     * directly and must be in range.
     */
    public static void trackScreen(int position){
        if (MainActivity.newView)
        {
            if (position == MainTabs.rootTabIndex ) {
                tracker.setScreenName(MainTabs.rootTabTitle);
            }
            if (position == MainTabs.busyBoxTabIndex ) {
                tracker.setScreenName(MainTabs.busyBoxTabTitle);
            }
            if (position == MainTabs.resultsTabIndex) {
                tracker.setScreenName(MainTabs.resultsTabTitle);
            }
        } else {
            tracker.setScreenName(HomePagerAdapter.titles[position]);
        }

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Without an activity the hit stays in the local queue until a later dispatch sends it.
        if (MainTabs.currentActivity != null) {

            GoogleAnalytics.getInstance(MainTabs.currentActivity).dispatchLocalHits();
        }
    }

    /**
     * Records how long root verification took, both as a timing hit and as an event whose action
     * is the seconds count and whose label is the device model.
     */
    public static void trackVerifyDuration(int elapsedSeconds) {
        try {
            // The null check lets this run before initTracker without throwing. The timing value
            // is computed in long arithmetic, so 90 seconds is sent as "90000" and large counts
            // cannot overflow int.
            if (tracker != null) {
                // timing category and timing value in milliseconds
                tracker.send(new HitBuilders.TimingBuilder()
                        .set("&utc", "VerifyRootDuration")
                        .set("&utt", Long.toString(elapsedSeconds*1000L))
                        .build());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("VerifyRootDuration")
                        .setAction(Integer.toString(elapsedSeconds))
                        .setLabel(Build.MODEL != null ? Build.MODEL : "")
                        .build());
                if (MainTabs.currentActivity!=null){
                    GoogleAnalytics.getInstance(MainTabs.currentActivity).dispatchLocalHits();
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending is logged to Crashlytics instead of reaching
            // the caller.
            Crashlytics.logException(e);
        }
    }

}
