/*
 * Holds static references to the result screen's views and menus so that listeners and other
 * classes can reach them. setUpView looks up every view, attaches the card, overflow and feedback
 * listeners, and re-shows the last root result. It must run before toggleDetails or any listener
 * that reads these fields, and each call replaces the references. setVerifyingState switches the
 * verify card between a disabled countdown state and its idle state, and toggleDetails animates a
 * status card's details open or shut once the check and details have loaded.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.parser.ResultsDisplay;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;

/**
 *
 * Manages the result cards.
 *
 */

public final class ResultCards {

    /**
     * Card indices passed to toggleDetails and AnalyticsTracker.trackFeedback. Only indices 1 to 3
     * have detail sections that toggleDetails handles.
     */
    public static int suAppCardIndex = 1;
    public static int systemFilesCardIndex = 2;
    public static int idCardIndex = 3;
    public static int recommendCardIndex = 4;

    /**
     * Initial heights passed to ExpandAnimation when a section expands. They start at 0 and are
     * not set in this class.
     */
    public static int suAppStatusDetailsHeight = 0;
    public static int systemFilesStatusDetailsHeight = 0;
    public static int idStatusDetailsHeight = 0;

    /**
     * These references are null until setUpView runs, which is why setVerifyingState checks each
     * one before use.
     */
    public static TextView rootResultsText = null;
    public static TextView currentDeviceText = null;
    public static ProgressWheelv2 spinner = null;
    public static ImageView resultIcon;
    public static TextView verifyRootText;
    public static CardView verifyRootCard;

    public static TextView suAppStatusTitle;
    public static TextView suAppStatusDetails;
    public static CardView suAppStatusCard;
    public static CardView seLinuxStatusCard;
    public static LinearLayout suAppStatusDetailsLayout;
    public static ImageView suAppStatusNavigationImage;
    public static TextView suAppStatusNavigationText;
    public static TextView seLinuxStatusDetails;

    public static CardView systemFilesStatusCard;
    public static TextView systemFilesStatusTitle;
    public static TextView systemFilesStatusDetails;
    public static LinearLayout systemFilesStatusDetailsLayout;
    public static ImageView systemFilesStatusNavigationImage;
    public static TextView systemFilesStatusNavigationText;

    public static TextView sysEnvPathStatusTitle;
    public static TextView sysEnvPathStatusDetails;
    public static CardView sysEnvPathStatusCard;

    public static CardView idStatusCard;
    public static TextView idStatusTitle;
    public static TextView idStatusDetails;
    public static LinearLayout idStatusDetailsLayout;
    public static ImageView idStatusNavigationImage;
    public static TextView idStatusNavigationText;

    public static TextView adbShellUserStatusTitle;
    public static TextView adbShellUserStatusDetails;
    public static CardView adbShellUserStatusCard;

    public static CardView recommendCard;
    public static TextView recommendTitle;
    public static TextView recommendDetails;
    /**
     * Built in setUpView and shown by RecommendOverflowClickListener. It stays null, or keeps the
     * previous menu, if menu setup throws.
     */
    public static PopupMenu recommendOverflowMenu;

    /**
     * Precondition: view must contain every id looked up below, because the cards are used
     * unchecked right after lookup. The activity must also be an ActionBarActivity for the menus
     * to be built.
     */
    public static View setUpView(final Activity activity, View view) {

        // Every field is reassigned on each call, so after a new view is inflated, the views from
        // the previous call stop receiving updates.
        resultIcon = (ImageView) view.findViewById(R.id.imgViewResultIcon);

        rootResultsText = (TextView) view.findViewById(R.id.txtRootResults);
        currentDeviceText = (TextView) view.findViewById(R.id.txtCurrentDevice);

        verifyRootText = (TextView) view.findViewById(R.id.txtVerifyRoot);
        verifyRootCard = (CardView) view.findViewById(R.id.cardViewVerifyRoot);
        verifyRootCard.setForeground(MainTabs.getSelectableBackground(activity));
        spinner = (ProgressWheelv2) view.findViewById(R.id.pwSpinnerv2);

        verifyRootCard.setOnClickListener(new VerifyRootClickListener(activity));

        recommendCard = (CardView) view.findViewById(R.id.cardViewRecommend);
        recommendTitle = (TextView) view.findViewById(R.id.recommendTitle);
        recommendDetails = (TextView) view.findViewById(R.id.recommendDetails);

        suAppStatusCard = (CardView) view.findViewById(R.id.cardViewSUAppStatus);
        suAppStatusTitle = (TextView) view.findViewById(R.id.SUAppStatusTitle);
        suAppStatusDetailsLayout = (LinearLayout) view.findViewById(R.id.SUAppStatusDetailsLinLayout);
        suAppStatusDetails = (TextView) view.findViewById(R.id.SUAppStatusDetails);
        suAppStatusNavigationImage = (ImageView) view.findViewById(R.id.SUAppStatusNavigationImg);
        suAppStatusNavigationText = (TextView) view.findViewById(R.id.SUAppStatusNavigationText);
        suAppStatusCard.setOnClickListener(new SuAppStatusClickListener());

        systemFilesStatusCard = (CardView) view.findViewById(R.id.cardViewSystemFilesStatus);
        systemFilesStatusTitle = (TextView) view.findViewById(R.id.systemFilesStatusTitle);
        systemFilesStatusDetailsLayout = (LinearLayout) view.findViewById(R.id.systemFilesStatusDetailsLinLayout);
        systemFilesStatusDetails = (TextView) view.findViewById(R.id.systemFilesStatusDetails);
        systemFilesStatusNavigationImage = (ImageView) view.findViewById(R.id.systemFileStatusNavigationImg);
        systemFilesStatusNavigationText = (TextView) view.findViewById(R.id.systemFileStatusNavigationText);
        systemFilesStatusCard.setOnClickListener(new SystemFilesStatusClickListener());

        idStatusCard = (CardView) view.findViewById(R.id.cardViewIDStatus);
        idStatusTitle = (TextView) view.findViewById(R.id.idStatusTitle);
        idStatusDetailsLayout = (LinearLayout) view.findViewById(R.id.idStatusDetailsLinLayout);
        idStatusDetails = (TextView) view.findViewById(R.id.idStatusDetails);
        idStatusNavigationImage = (ImageView) view.findViewById(R.id.idStatusNavigationImg);
        idStatusNavigationText = (TextView) view.findViewById(R.id.idStatusNavigationText);
        idStatusCard.setOnClickListener(new IdStatusClickListener());

        // The ADB shell user, SELinux and system path cards are only looked up; no listener is
        // attached to them.
        adbShellUserStatusTitle = (TextView) view.findViewById(R.id.ADBShellUserStatusTitle);
        adbShellUserStatusDetails = (TextView) view.findViewById(R.id.ADBShellUserStatusDetails);
        adbShellUserStatusCard = (CardView) view.findViewById(R.id.cardViewADBShellUserStatus);

        seLinuxStatusDetails = (TextView) view.findViewById(R.id.SELinuxStatusDetails);
        seLinuxStatusCard = (CardView) view.findViewById(R.id.cardViewSELinuxStatus);

        sysEnvPathStatusTitle = (TextView) view.findViewById(R.id.sysEnvPathStatusTitle);
        sysEnvPathStatusDetails = (TextView) view.findViewById(R.id.sysEnvPathStatusDetails);
        sysEnvPathStatusCard = (CardView) view.findViewById(R.id.cardViewSysEnvPathStatus);

        try {
            // Builds two lines, the device model and then the Android release, joined by the
            // system line separator; a null value is shown as Unknown.
            currentDeviceText.setText(activity.getString(R.string.deviceModelv2,
                    (android.os.Build.MODEL != null ? android.os.Build.MODEL  : "Unknown"))
                    + System.getProperty("line.separator")
                    + activity.getString(R.string.txtAndroidVersion,
                    (android.os.Build.VERSION.RELEASE != null ?
                            android.os.Build.VERSION.RELEASE : "Unknown"))
            );

            // The text is made visible only when it was set without error.
            currentDeviceText.setVisibility(View.VISIBLE);
        }
        catch (StringIndexOutOfBoundsException sie) {
            // Only StringIndexOutOfBoundsException is caught here; any other exception from this
            // block propagates to the caller.
            Crashlytics.logException(sie);
        }

        // The rest of this try is skipped after the first failure. A ClassCastException from an
        // activity that is not an ActionBarActivity, for example, leaves every overflow and
        // feedback anchor unwired and at its layout visibility.
        try {
            // Uses the action bar's themed context when there is an action bar, otherwise the base context.
            Context menuContext = (((ActionBarActivity) activity).getSupportActionBar() != null ?
                    ((ActionBarActivity) activity).getSupportActionBar().getThemedContext() : activity.getBaseContext());

            // Overflow menu for recommend card
            View overflowRecommend = view.findViewById(R.id.overflowRecommend);
            recommendOverflowMenu = new PopupMenu(menuContext, overflowRecommend);

            // The menu resource depends on the recommend mode in AppPrefs. If neither mode is set,
            // the menu stays empty but is still wired and shown.
            if (AppPrefs.isRecommendModeOne())
                recommendOverflowMenu.inflate(R.menu.overflow_recommend_install);
            else if (AppPrefs.isRecommendModeTwo()) {
                recommendOverflowMenu.inflate(R.menu.overflow_recommend_uninstall);
            }

            // The listener reads the static recommendOverflowMenu at click time, so it shows
            // whatever menu the latest setUpView built.
            overflowRecommend.setOnClickListener(new RecommendOverflowClickListener());

            recommendOverflowMenu.setOnMenuItemClickListener(new RecommendMenuListener(activity));
            // The anchor is made visible only after both listeners are attached.
            overflowRecommend.setVisibility(View.VISIBLE);

            // Feedback menus for the status cards
            View feedbackSUApp = view.findViewById(R.id.feedbackSUAppStatus);
            // Each status card gets its own PopupMenu inflated from the same feedback resource.
            // Its click listener shows the menu, and its item listener reports the pick with that
            // card's index.
            PopupMenu feedbackSUAppMenu = new PopupMenu(menuContext, feedbackSUApp);
            feedbackSUAppMenu.inflate(R.menu.feedback);

            feedbackSUApp.setOnClickListener(new SuAppFeedbackClickListener(feedbackSUAppMenu));
            feedbackSUAppMenu.setOnMenuItemClickListener(new SuAppFeedbackMenuListener(activity));
            feedbackSUApp.setVisibility(View.VISIBLE);

            View feedbackSystemFiles = view.findViewById(R.id.feedbackSystemFilesStatus);
            PopupMenu feedbackSystemFilesMenu = new PopupMenu(menuContext, feedbackSystemFiles);
            feedbackSystemFilesMenu.inflate(R.menu.feedback);

            feedbackSystemFiles.setOnClickListener(new SystemFilesFeedbackClickListener(feedbackSystemFilesMenu));
            feedbackSystemFilesMenu.setOnMenuItemClickListener(new SystemFilesFeedbackMenuListener(activity));
            feedbackSystemFiles.setVisibility(View.VISIBLE);

            View feedbackId = view.findViewById(R.id.feedbackIDStatus);
            PopupMenu feedbackIdMenu = new PopupMenu(menuContext, feedbackId);
            feedbackIdMenu.inflate(R.menu.feedback);

            feedbackId.setOnClickListener(new IdFeedbackClickListener(feedbackIdMenu));
            feedbackIdMenu.setOnMenuItemClickListener(new IdFeedbackMenuListener(activity));
            feedbackId.setVisibility(View.VISIBLE);

        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
        //Show the results from the last ROOT check again
        if (MainActivity.newView && MainActivity.rootChecked) {
            // Re-displays the stored result when a new view is built after a check has already
            // completed.
            ResultsDisplay.showRootStatus(activity);
        }

        return view;
    }

    /**
     * When callingVerifyTask is true, the verify card becomes busy: it is not clickable, the
     * prompt is hidden, and a countdown message and gray icon are shown. When it is false, the
     * card is clickable again and the prompt and device text return. Fields are null-checked
     * because this may run before setUpView; any exception is logged and swallowed.
     */
    public static void setVerifyingState( Activity activity,
                                          boolean callingVerifyTask
    ) {
        try {
            if (callingVerifyTask) {
                if (verifyRootCard != null)
                    verifyRootCard.setClickable(false);

                if (verifyRootText != null)
                    verifyRootText.setVisibility(View.GONE);

                if (rootResultsText != null && activity != null
                        && activity.getResources() != null) {
                        // The countdown appears in the secondary text color and takes the place of
                        // the device text.
                        rootResultsText.setTextColor(activity.getResources().getColor(R.color.textColorSecondary));

                        // When attemptCount is 1, the remaining time counts both timeouts. With
                        // timeoutSeconds 10, retryTimeoutSeconds 10 and elapsedSeconds 12, it
                        // shows the retry prefix, then 8 followed by unitSuffix(8). Any other
                        // attemptCount uses timeoutSeconds minus elapsedSeconds, so 10 and 3 give
                        // 7. The number and suffix are concatenated into one format argument.
                        if (VerifyRootTask.attemptCount == 1)  //If retry attempt has started
                            rootResultsText.setText(
                                    activity.getResources().getString(R.string.progressCardMsg_AttemptAgain)
                                            + " " +
                                    activity.getResources().getString(R.string.progressCardMsg,
                                        (VerifyRootTask.retryTimeoutSeconds + VerifyRootTask.timeoutSeconds - VerifyRootTask.elapsedSeconds) +
                                VerifyRootTask.unitSuffix(
                                        VerifyRootTask.retryTimeoutSeconds + VerifyRootTask.timeoutSeconds - VerifyRootTask.elapsedSeconds)
                                            )
                            );
                        else
                            rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg,
                                    (VerifyRootTask.timeoutSeconds - VerifyRootTask.elapsedSeconds) +
                            VerifyRootTask.unitSuffix(VerifyRootTask.timeoutSeconds - VerifyRootTask.elapsedSeconds)
                                    )
                            );

                        rootResultsText.setVisibility(View.VISIBLE);

                        if (currentDeviceText != null)
                            currentDeviceText.setVisibility(View.GONE);

                }

                // While verifying, the icon switches to the gray status drawable.
                if (resultIcon != null && activity.getResources() != null) {
                    resultIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.root_status_gray));
                }
            } else {
                if (verifyRootCard != null)
                    verifyRootCard.setClickable(true);

                if (verifyRootText != null)
                    verifyRootText.setVisibility(View.VISIBLE);

                // The root results text keeps whatever it last showed; only the device text is
                // brought back.
                if (rootResultsText != null && activity != null) {

                        if (currentDeviceText != null)
                            currentDeviceText.setVisibility(View.VISIBLE);

                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Does nothing until both MainActivity.rootChecked and detailsLoaded are true. When ifExpand
     * is true, it shows the collapse icon and hide-details text and runs ExpandAnimation with 0
     * from the stored initial height. When ifExpand is false, it shows the expand icon and
     * show-details text and runs it with 1. Icons and text change only when
     * MainTabs.currentActivity is non-null, but the animation runs either way. Indices other than
     * 1, 2 and 3 do nothing.
     */
    public static void toggleDetails(int index, boolean ifExpand) { //Expand or collapse details section
        if (!MainActivity.rootChecked || !MainActivity.detailsLoaded)   //Wait till ROOT check and card loading finishes
            return;

        if (ifExpand) {
            if (index == suAppCardIndex) {
                if (MainTabs.currentActivity != null) {
                    suAppStatusNavigationImage.setImageDrawable(MainTabs.currentActivity.getResources().getDrawable(R.drawable.ic_action_collapse_2));
                    suAppStatusNavigationText.setText(MainTabs.currentActivity.getResources().getString(R.string.navigationHideDetails));
                }

                // Expansion starts from this card's stored height, which stays 0 unless it is set
                // elsewhere.
                ExpandAnimation exAnim = new ExpandAnimation(suAppStatusDetailsLayout, 0);
                exAnim.setInitialHeight(suAppStatusDetailsHeight);
                suAppStatusDetailsLayout.startAnimation(exAnim);

            } else if (index == systemFilesCardIndex) {
                if (MainTabs.currentActivity != null) {
                    systemFilesStatusNavigationImage.setImageDrawable(MainTabs.currentActivity.getResources().getDrawable(R.drawable.ic_action_collapse_2));
                    systemFilesStatusNavigationText.setText(MainTabs.currentActivity.getResources().getString(R.string.navigationHideDetails));
                }

                ExpandAnimation exAnim = new ExpandAnimation(systemFilesStatusDetailsLayout, 0);
                exAnim.setInitialHeight(systemFilesStatusDetailsHeight);
                systemFilesStatusDetailsLayout.startAnimation(exAnim);


            } else if (index == idCardIndex) {
                if (MainTabs.currentActivity != null) {
                    idStatusNavigationImage.setImageDrawable(MainTabs.currentActivity.getResources().getDrawable(R.drawable.ic_action_collapse_2));
                    idStatusNavigationText.setText(MainTabs.currentActivity.getResources().getString(R.string.navigationHideDetails));
                }

                ExpandAnimation exAnim = new ExpandAnimation(idStatusDetailsLayout, 0);
                exAnim.setInitialHeight(idStatusDetailsHeight);
                idStatusDetailsLayout.startAnimation(exAnim);

            }

        } else { //Collapse

            if (index == suAppCardIndex) {
                if (MainTabs.currentActivity != null) {
                    suAppStatusNavigationImage.setImageDrawable(MainTabs.currentActivity.getResources().getDrawable(R.drawable.ic_action_expand_2));
                    suAppStatusNavigationText.setText(MainTabs.currentActivity.getResources().getString(R.string.navigationShowDetails));
                }

                // Collapsing passes 1 and sets no initial height.
                ExpandAnimation exAnim = new ExpandAnimation(suAppStatusDetailsLayout, 1);
                suAppStatusDetailsLayout.startAnimation(exAnim);

            } else if (index == systemFilesCardIndex) {
                if (MainTabs.currentActivity != null) {
                    systemFilesStatusNavigationImage.setImageDrawable(MainTabs.currentActivity.getResources().getDrawable(R.drawable.ic_action_expand_2));
                    systemFilesStatusNavigationText.setText(MainTabs.currentActivity.getResources().getString(R.string.navigationShowDetails));
                }

                ExpandAnimation exAnim = new ExpandAnimation(systemFilesStatusDetailsLayout, 1);
                systemFilesStatusDetailsLayout.startAnimation(exAnim);

            } else if (index == idCardIndex) {
                if (MainTabs.currentActivity != null) {
                    idStatusNavigationImage.setImageDrawable(MainTabs.currentActivity.getResources().getDrawable(R.drawable.ic_action_expand_2));
                    idStatusNavigationText.setText(MainTabs.currentActivity.getResources().getString(R.string.navigationShowDetails));
                }


                ExpandAnimation exAnim = new ExpandAnimation(idStatusDetailsLayout, 1);
                idStatusDetailsLayout.startAnimation(exAnim);

            }

        }

    }
}
