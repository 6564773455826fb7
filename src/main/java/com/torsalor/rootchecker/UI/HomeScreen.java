/*
 * Sets up the home screen and keeps its state in static fields shared with HomePagerAdapter.
 * initHomeScreen loads the layout, toolbar and ad, stores the activity, then attaches the
 * three-page adapter and title indicator and opens the root page. The pages publish their result
 * views into these fields and read back saved text and colors. applyBoldSpans and setResultsColor
 * later style the BusyBox details and the root results.
 */
package com.torsalor.rootchecker.UI;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import com.google.AdHelper;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;
import com.viewpagerindicator.TitlePageIndicator;

public final class HomeScreen {

    public static TextView rootResultsView;

    public static TextView rootDetailsView;

    public static TextView rootDetailsLabel;

    public static TextView busyBoxResultsView;

    public static TextView busyBoxDetailsView;

    public static TextView busyBoxDetailsLabel;

    public static Button rootCheckButton;

    /**
     * Saved result strings stay null until a check stores one; the pager adapter restores a page
     * only when they are non-null.
     */
    public static String rootDetailsText = null;

    /**
     * Saved colors default to 0, which the pager adapter treats as no color to restore.
     */
    public static int rootDetailsColor;

    public static String rootResultsText = null;

    public static int rootResultsColor;

    public static int rootButtonColor;

    public static String busyBoxDetailsText = null;

    public static int busyBoxDetailsColor;

    public static String busyBoxResultsText = null;

    public static int busyBoxResultsColor;

    public static int busyBoxButtonColor;

    public static ViewPager pager;

    /**
     * Set by initHomeScreen and used by the click listeners, the pager adapter and its static
     * titles.
     */
    static Activity activity;
    private static HomePagerAdapter pagerAdapter;

    private static TitlePageIndicator pageIndicator;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void initHomeScreen(final Activity activity) {

        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }

        AdHelper.showAdMob(activity);

        activity.setContentView(R.layout.ov_home);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.fragment_toolbar);

        if ((toolbar != null) && (activity != null)) {
            ((ActionBarActivity) activity).setSupportActionBar(toolbar);
        }

        // Must come before the adapter is created, because HomePagerAdapter's static titles read
        // this field when the class first loads.
        HomeScreen.activity = activity;

        pagerAdapter = new HomePagerAdapter(activity);

        pager = (ViewPager) activity.findViewById(R.id.myfivepanelpager);

        pageIndicator = (TitlePageIndicator) activity.findViewById(R.id.indicator);

        pager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(pager);
        // Position 1 is the root-check page, and the screen tracked next uses the same index.
        pager.setCurrentItem(1);

        AnalyticsTracker.trackScreen(1);

        // Listeners left on the pager are cleared; page changes are then reported through the
        // indicator's listener instead.
        pager.clearOnPageChangeListeners();

        final TextView authorInfo = (TextView) activity.findViewById(R.id.authorInfo);
        authorInfo.setMovementMethod(new CreditsLinkMovementMethod(activity));

        pageIndicator.setOnPageChangeListener(new PageChangeListener(activity));

        TextView currentDevice = (TextView) activity.findViewById(R.id.arcDeviceModel);

        // Falls back to the model alone, then to Unknown, when Build fields are null.
        if (Build.MODEL != null && Build.VERSION.RELEASE != null) {
            currentDevice.setText(activity.getString(R.string.deviceModel, Build.MODEL + " - Android " + Build.VERSION.RELEASE));
        } else if (Build.MODEL != null) {
            currentDevice.setText(activity.getString(R.string.deviceModel, Build.MODEL));
        } else {
            currentDevice.setText(activity.getString(R.string.deviceModel, "Unknown"));
        }

    }

    public static void applyBoldSpans(Activity activity) {
        // The cast requires the details text to have been set with BufferType.SPANNABLE.
        final Spannable textSpan = (Spannable) busyBoxDetailsView.getText();

        final int pathLine = busyBoxDetailsView.getText().toString().indexOf("System Environment PATH:");
        final int binaryLoc = busyBoxDetailsView.getText().toString().indexOf(activity.getString(R.string.bbBinaryLoc));
        final int binaryFileInfo = busyBoxDetailsView.getText().toString().indexOf(activity.getString(R.string.bbBinaryFileInfo));
        final int binaryVersion = busyBoxDetailsView.getText().toString().indexOf(activity.getString(R.string.bbInstalledVer));
        final int bbSupport = busyBoxDetailsView.getText().toString().indexOf(activity.getString(R.string.bbSupportsApp));

        // Each heading is bolded only if indexOf finds it; a missing one returns -1 and is
        // skipped.
        if (pathLine != -1) {
            // The heading is 24 characters long, so the exclusive end index 23 bolds its first 23
            // characters and leaves the colon plain; the resource headings below are likewise
            // bolded up to, but not including, their last character.
            textSpan.setSpan(new StyleSpan(Typeface.BOLD), pathLine, pathLine + 24 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (binaryLoc != -1) {
            textSpan.setSpan(new StyleSpan(Typeface.BOLD), binaryLoc, binaryLoc + activity.getString(R.string.bbBinaryLoc).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (binaryFileInfo != -1) {
            textSpan.setSpan(new StyleSpan(Typeface.BOLD), binaryFileInfo, binaryFileInfo + activity.getString(R.string.bbBinaryFileInfo).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (binaryVersion != -1) {
            textSpan.setSpan(new StyleSpan(Typeface.BOLD), binaryVersion, binaryVersion + activity.getString(R.string.bbInstalledVer).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (bbSupport != -1) {
            textSpan.setSpan(new StyleSpan(Typeface.BOLD), bbSupport, bbSupport + activity.getString(R.string.bbSupportsApp).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * true applies the hex colors below to the root result, details and button, and false applies
     * Color.RED to all three; the three views must already be bound by the pager's root page.
     */
    public static void setResultsColor(boolean value) {
        if (value) {
            rootResultsView.setTextColor(0xFF00C900);
            rootDetailsView.setTextColor(0xFF00C900);
            rootCheckButton.setTextColor(0xFF005500);
        }
        if (! value) {
            rootResultsView.setTextColor(Color.RED);
            rootDetailsView.setTextColor(Color.RED);
            rootCheckButton.setTextColor(Color.RED);
        }
    }

}
