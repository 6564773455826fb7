/*
 * Fills the result screens of a root and BusyBox checker from values computed elsewhere. Its
 * inputs are static result strings and flags on ResultParser and MainActivity, and its targets are
 * static view references held by ResultCards, HomeScreen and RecommendationViews. showRootStatus
 * and showBusyBoxStatus drive the card layouts: each sets card text, picks a success or failure
 * color by searching that text for fixed markers or resource strings, then makes the card visible.
 * showSuperUserStatus and showBusyBoxResult drive the home-screen views and copy the resulting
 * text and colors back into HomeScreen fields. The parser fields and view references must be
 * populated before any of these methods run. Styling is added afterwards as spans by boldSections
 * and underlineKeywords, which need the view text to be Spannable.
 */
package com.torsalor.rootchecker.parser;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.RootFailLinks;
import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.UI.RecommendationViews;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.rootchecks.RootAppChecker;

/**
 * Holder of static display routines with no state of its own besides the log tag; data arrives
 * only through other classes' static fields and the Activity passed in, which supplies strings,
 * colors, drawables and views.
 */
public final class ResultsDisplay {

    /**
     * Tag for the debug line written by underlineKeywords; it is public and not final, so other
     * code can reassign it.
     */
    public static String logTag = "RCP::DisplayResults";

    /**
     * Populates the cards of the root results view in a fixed order: overall status, SU app,
     * system files, UID/GID, ADB properties, SELinux, PATH, then the recommendation card. Any
     * Exception or OutOfMemoryError is logged to Crashlytics and ends the method, so every card
     * after the failing step keeps its earlier text and visibility.
     */
    public static void showRootStatus(Activity activity) {

        try {
            // Retrieve all information on root status
            if (ResultParser.rootFound) {
                // rootFound from the parser takes precedence; the three MainActivity flags are
                // read only in the else branch below, when it is false.
                ResultCards.rootResultsText.setText(activity.getString(R.string.rootSuccessMsgv2));
                ResultCards.rootResultsText.setTextColor(activity.getResources().getColor(R.color.resultSuccessv2));
                ResultCards.rootResultsText.setVisibility(View.VISIBLE);
                ResultCards.resultIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.root_status_yes));
            } else {
                // When root is missing, the message depends on three flags. Root access granted
                // gives the generic message. Otherwise, SU app and binary both unset means not
                // installed, exactly one set means not properly installed, and both set means not
                // properly operating.
                if ((MainActivity.suAppInstalled == false && MainActivity.suBinaryInstalled == false && MainActivity.rootAccessGranted == false)) {
                    // Example: app false, binary false and access false select this not-installed
                    // message; any other mix falls through to the tests below.
                    ResultCards.rootResultsText.setText(activity.getString(R.string.rootFailMsgNotInstalled));
                } else if ((MainActivity.suAppInstalled == true && MainActivity.suBinaryInstalled == false && MainActivity.rootAccessGranted == false) ||
                        (MainActivity.suAppInstalled == false && MainActivity.suBinaryInstalled == true && MainActivity.rootAccessGranted == false)) {
                    ResultCards.rootResultsText.setText(activity.getString(R.string.rootFailMsgNotPropInstalled));
                } else if (MainActivity.suAppInstalled == true && MainActivity.suBinaryInstalled == true && MainActivity.rootAccessGranted == false) {
                    ResultCards.rootResultsText.setText(activity.getString(R.string.rootFailMsgNotPropOperating));
                } else {
                    ResultCards.rootResultsText.setText(activity.getString(R.string.rootFailMsgv3));
                }
                ResultCards.rootResultsText.setTextColor(activity.getResources().getColor(R.color.resultFailv2));
                ResultCards.rootResultsText.setVisibility(View.VISIBLE);
                ResultCards.resultIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.root_status_no));
            }

            //
            // Results: SU app status
            //

            TextView tv = ResultCards.suAppStatusTitle;
            // The details text is set before the layout is measured below, so the stored height
            // reflects the new results rather than whatever the view held before.
            TextView tv2 = ResultCards.suAppStatusDetails;
            tv2.setText(ResultParser.suManagerResults);
            CardView cv = ResultCards.suAppStatusCard;

            // Get expected height for hidden information text
            ResultCards.suAppStatusDetailsLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measuring with UNSPECIFIED on both axes gives the height the details layout wants
            // with no parent limit. The value is stored on ResultCards before toggleDetails is
            // called for this card.
            ResultCards.suAppStatusDetailsHeight = ResultCards.suAppStatusDetailsLayout.getMeasuredHeight();

            // Determine title based on error
            if (tv2.getText().toString().contains("NOT") || RootAppChecker.lookupFailed) {
                // The case-sensitive "NOT" test runs first, so a text such as "NOT Installed",
                // which holds both markers, is treated as an error. A failed app lookup is also an
                // error even when the text reads "Installed".
                tv.setTextColor(activity.getResources().getColor(R.color.resultFailv2));
                tv.setText(activity.getString(R.string.SUAppTitleError));
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                // toggleDetails receives this card's index with true on the error path and false
                // on the success path below. If the text has neither marker and the lookup did not
                // fail, neither branch runs: the title, its color and the details state are left
                // as they were.
                ResultCards.toggleDetails(ResultCards.suAppCardIndex, true);
            } else if (tv2.getText().toString().contains("Installed")) {
                tv.setTextColor(activity.getResources().getColor(R.color.resultSuccessv2));
                tv.setText(activity.getString(R.string.SUAppTitleSuccess));
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                ResultCards.toggleDetails(ResultCards.suAppCardIndex, false);
            }
            // Card margins are set through MainTabs only on API 21 and above; on older releases
            // each card keeps the margins from its layout. The same check precedes every card
            // shown in this file.
            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), cv);
            }
            cv.setVisibility(View.VISIBLE);

            //
            // Results: System file properties
            //

            ResultCards.systemFilesStatusDetails.setText(ResultParser.systemFileResults);
            // Styling runs before the classification below. Spans change only formatting, not
            // characters, so the contains tests still see the same string.
            underlineKeywords(activity, ResultCards.systemFilesStatusDetails);

            // Get expected height for hidden information text
            ResultCards.systemFilesStatusDetailsLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Same measurement as for the SU app card, taken after the text and spans are in
            // place.
            ResultCards.systemFilesStatusDetailsHeight = ResultCards.systemFilesStatusDetailsLayout.getMeasuredHeight();

            // Determine text from details
            if (ResultCards.systemFilesStatusDetails.getText().toString().contains(activity.getString(R.string.rcrSetuidNRootYCY)) ||
                    ResultCards.systemFilesStatusDetails.getText().toString().contains(activity.getString(R.string.rcrSetuidYRootY))) {
                // Success needs one of the two setuid/root result strings. The config-error group
                // is tested only when neither appears, so text that contains both a success string
                // and an error string counts as success.
                ResultCards.systemFilesStatusTitle.setTextColor(activity.getResources().getColor(R.color.resultSuccessv2));
                ResultCards.systemFilesStatusTitle.setText(activity.getString(R.string.systemFilesTitleSuccess));
                ResultCards.toggleDetails(ResultCards.systemFilesCardIndex, false);
            } else if (ResultCards.systemFilesStatusDetails.getText().toString().contains(activity.getString(R.string.rcrSetuidYRootN)) ||
                    ResultCards.systemFilesStatusDetails.getText().toString().contains(activity.getString(R.string.rcrSetuidNRootY)) ||
                    ResultCards.systemFilesStatusDetails.getText().toString().contains(activity.getString(R.string.rcrSetuidNRootN)) ||
                    ResultCards.systemFilesStatusDetails.getText().toString().contains(activity.getString(R.string.rcrRootN))) {
                ResultCards.systemFilesStatusTitle.setTextColor(activity.getResources().getColor(R.color.resultFailv2));
                ResultCards.systemFilesStatusTitle.setText(activity.getString(R.string.systemFilesTitleErrorConfig));
                ResultCards.toggleDetails(ResultCards.systemFilesCardIndex, true);
            } else {
                // Text that matches none of the six result strings, including an empty result, is
                // reported as an install error.
                ResultCards.systemFilesStatusTitle.setTextColor(activity.getResources().getColor(R.color.resultFailv2));
                ResultCards.systemFilesStatusTitle.setText(activity.getString(R.string.systemFilesTitleErrorInstall));
                ResultCards.toggleDetails(ResultCards.systemFilesCardIndex, true);
            }
            // Bold is applied after the branch, so the title is bold in all three outcomes.
            ResultCards.systemFilesStatusTitle.setTypeface(ResultCards.systemFilesStatusTitle.getTypeface(), Typeface.BOLD);
            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), ResultCards.systemFilesStatusCard);
            }
            ResultCards.systemFilesStatusCard.setVisibility(View.VISIBLE);

            //
            // Results: UID/GID info
            //

            TextView idTitle = ResultCards.idStatusTitle;
            TextView idDetails = ResultCards.idStatusDetails;
            // The id results are shown as given by the parser and then measured, as for the cards
            // above.
            idDetails.setText(ResultParser.rootResults);
            CardView idCard = ResultCards.idStatusCard;

            // Get expected height for hidden information text
            ResultCards.idStatusDetailsLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ResultCards.idStatusDetailsHeight = ResultCards.idStatusDetailsLayout.getMeasuredHeight();

            // Determine status
            if (idDetails.getText().toString().contains("Error")) {
                // Any case-sensitive "Error" in the id results marks the whole card as failed;
                // every other text, including an empty one, is shown as success.
                idTitle.setTextColor(activity.getResources().getColor(R.color.resultFailv2));
                idTitle.setText(activity.getString(R.string.idStatusTitleError));
                ResultCards.toggleDetails(ResultCards.idCardIndex, true);
            } else {
                idTitle.setTextColor(activity.getResources().getColor(R.color.resultSuccessv2));
                idTitle.setText(activity.getString(R.string.idStatusTitleSuccess));
                ResultCards.toggleDetails(ResultCards.idCardIndex, false);
            }
            idTitle.setTypeface(idTitle.getTypeface(), Typeface.BOLD);

            // Underline UID, GID and SELinux context labels
            if (idDetails.getText().toString().contains("Root user id:") || idDetails.getText().toString().contains("Root group id:")
                    || idDetails.getText().toString().contains("Root SELinux context:")) {
                // Only the first occurrence of each label is found. Each span ends at start plus
                // label length minus one, leaving the trailing colon out. For example, "Root user
                // id:" has 13 characters; found at 0, its span covers 0 to 12 exclusive, which is
                // "Root user id".
                int uidIndex = idDetails.getText().toString().indexOf("Root user id:");
                int gidIndex = idDetails.getText().toString().indexOf("Root group id:");
                int selinuxIndex = idDetails.getText().toString().indexOf("Root SELinux context:");
                // The cast needs the view to hold Spannable text. If it does not, the
                // ClassCastException reaches the catch at the end of this method, and the
                // remaining cards are not shown.
                Spannable spanDetails = (Spannable) idDetails.getText();
                if (uidIndex != -1) {
                    spanDetails.setSpan(new UnderlineSpan(), uidIndex, uidIndex + 13 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (gidIndex != -1) {
                    // 14 is the length of "Root group id:", so this span also stops before the
                    // colon.
                    spanDetails.setSpan(new UnderlineSpan(), gidIndex, gidIndex + 14 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selinuxIndex != -1) {
                    // 21 is the length of "Root SELinux context:", again leaving the colon out of
                    // the span.
                    spanDetails.setSpan(new UnderlineSpan(), selinuxIndex, selinuxIndex + 21 - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), idCard);
            }
            idCard.setVisibility(View.VISIBLE);

            //
            // Results: Boot/ADB Properties
            //

            ResultCards.adbShellUserStatusDetails.setText(ResultParser.adbSecureStatus);

            // The title keeps the normal text color when the overall message is the success one or
            // when "ro.secure=0" is absent. Only a failed root result together with ro.secure=0
            // makes it green and bold. The test reads the message set at the top of this method,
            // so that step must run first.
            if(ResultCards.rootResultsText.getText().equals(activity.getString(R.string.rootSuccessMsgv2)) ||
                    !ResultCards.adbShellUserStatusDetails.getText().toString().contains("ro.secure=0")) {
                ResultCards.adbShellUserStatusTitle.setTextColor(activity.getResources().getColor(R.color.textColor));
            } else {
                ResultCards.adbShellUserStatusTitle.setTextColor(activity.getResources().getColor(R.color.resultSuccessv2));
                // Bold is set only in this branch; the other branch changes the color but leaves
                // the typeface as it was.
                ResultCards.adbShellUserStatusTitle.setTypeface(ResultCards.adbShellUserStatusTitle.getTypeface(), Typeface.BOLD);
            }
            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), ResultCards.adbShellUserStatusCard);
            }
            ResultCards.adbShellUserStatusCard.setVisibility(View.VISIBLE);

            //
            //Show SElinux status card
            //
            ResultCards.seLinuxStatusDetails.setText(ResultParser.selinuxStatus);
            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), ResultCards.seLinuxStatusCard);
            }
            ResultCards.seLinuxStatusCard.setVisibility(View.VISIBLE);

            // Passing true selects the PATH card of this results view rather than the BusyBox
            // view's card.
            updateInfoCard(activity, true);

            // Runs last, so the recommendation card is handled after all result cards; it checks
            // the MainActivity flags itself and may hide the card.
            showRecommendation(activity);

        } catch (NullPointerException e) {
            // Each catch only logs to Crashlytics. None rethrows or tells the user, and the views
            // keep whatever state they had reached.
            Crashlytics.logException(e);
        } catch (Resources.NotFoundException e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // logged instead of propagating.
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows one PATH card. With andRoot true, the results card gets ResultParser.pathResults; with
     * false, the BusyBox view's second card gets ResultParser.busyBoxEnvPath. It is called by
     * showRootStatus with true and by showBusyBoxStatus with false, and has no catch of its own,
     * so exceptions go to the caller's handlers.
     */
    private static void updateInfoCard(Activity activity, boolean andRoot) {
        if(andRoot) {
            ResultCards.sysEnvPathStatusDetails.setText(ResultParser.pathResults);
            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), ResultCards.sysEnvPathStatusCard);
            }
            ResultCards.sysEnvPathStatusCard.setVisibility(View.VISIBLE);
        } else {
            RecommendationViews.card2Text.setText(ResultParser.busyBoxEnvPath);

            if(AppUtils.getSdkVersion() >= 21) {
                MainTabs.setCardMargin(activity.getApplicationContext(), RecommendationViews.card2View);
            }
            RecommendationViews.card2View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show recommendation card depending on the recommendation mode
     */
    public static void showRecommendation(Activity activity) {
        //Do not show recommendation card in old (v1) view mode...
        if (MainActivity.detailsLoaded && MainActivity.rootChecked && ResultCards.recommendCard != null && ResultCards.recommendDetails != null && ResultCards.recommendTitle != null) {
            // Reached only when details are loaded, the root check has run and all three
            // recommendation views exist. Otherwise the method does nothing, so calling it before
            // the views are created leaves the card untouched.
            if (AppPrefs.isOldViewActivated()) {
                ResultCards.recommendCard.setVisibility(View.GONE);
            }
            //...but show it in the new views
            else {
                // In mode one, the combined condition below is true exactly when rootAccessGranted
                // is set. Granted root access therefore hides the card.
                if(AppPrefs.isRecommendModeOne()) {
                    // No recommendation in this mode once root access was granted
                    if((MainActivity.suAppInstalled && MainActivity.suBinaryInstalled && MainActivity.rootAccessGranted) || (MainActivity.suAppInstalled && MainActivity.rootAccessGranted) ||
                            (MainActivity.suBinaryInstalled && MainActivity.rootAccessGranted) || MainActivity.rootAccessGranted) {
                        ResultCards.recommendCard.setVisibility(View.GONE);
                        return;
                    }
                    // SU app and binary together pick the "12" texts. Either flag alone picks "1" or
                    // "2", and neither picks "0".
                    if (MainActivity.suAppInstalled && MainActivity.suBinaryInstalled) {
                        // Example: app true, binary true, access false reaches this branch and
                        // shows the "12" install issue and feedback. The two line separators put a
                        // blank line between the issue part and the feedback part.
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsInstallIssue12) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsInstallFeedback12));
                    } else if (MainActivity.suAppInstalled) {
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsInstallIssue1) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsInstallFeedback1));
                    } else if (MainActivity.suBinaryInstalled) {
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsInstallIssue2) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsInstallFeedback2));
                    } else {
                        // With neither the SU app nor the binary present, the device model is
                        // passed as a format argument to the feedback string, and "Unknown" is
                        // used when Build.MODEL is null.
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsInstallIssue0) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsInstallFeedback0, (Build.MODEL != null ? Build.MODEL : "Unknown")));
                    }
                    // The title is written after the details and only on paths that go on to show
                    // the card; the early returns above skip it.
                    ResultCards.recommendTitle.setText(activity.getString(R.string.recommendTitleInstall));
                }
                else if(AppPrefs.isRecommendModeTwo()) {
                    // In mode two, the card shows uninstall advice only when the SU app or binary is
                    // installed. Root access alone, or none of the three, hides the card and returns
                    // before it is shown.
                    if((MainActivity.suAppInstalled && MainActivity.suBinaryInstalled && MainActivity.rootAccessGranted) || (MainActivity.suAppInstalled && MainActivity.suBinaryInstalled)) {
                        // The first clause implies the second, so this branch is taken whenever
                        // both app and binary are installed, whatever the root access flag holds.
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsUninstallIssue12) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsUninstallFeedback12));
                    } else if(MainActivity.suAppInstalled) {
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsUninstallIssue1) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsUninstallFeedback1));
                    } else if(MainActivity.suBinaryInstalled) {
                        ResultCards.recommendDetails.setText(activity.getString(R.string.recommendDetailsIssue) + " " +
                                activity.getString(R.string.recommendDetailsUninstallIssue2) + System.getProperty("line.separator") + System.getProperty("line.separator") +
                                activity.getString(R.string.recommendDetailsFeedback) + " " +
                                activity.getString(R.string.recommendDetailsUninstallFeedback2));
                    } else if(MainActivity.rootAccessGranted) {
                        ResultCards.recommendCard.setVisibility(View.GONE);
                        return;
                    } else {
                        ResultCards.recommendCard.setVisibility(View.GONE);
                        return;
                    }
                    ResultCards.recommendTitle.setText(activity.getString(R.string.recommendTitleUninstall));
                }
                // If neither recommend mode is active, no text is written in this block. The card
                // is then shown with whatever title and details it already had.
                if(AppUtils.getSdkVersion() >= 21) {
                    MainTabs.setCardMargin(activity.getApplicationContext(), ResultCards.recommendCard);
                }
                ResultCards.recommendCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the outcome of a root check into the home-screen views. rootFoundStr is searched for
     * "canSUtrue", "canSUfalse" and "Error: ". It must not be null, since this method has no
     * catch. If both a success marker and a failure marker appear, the failure branch runs second
     * and its stored text and color are the ones left. If no marker appears, both are left
     * unchanged.
     */
    public static void showSuperUserStatus(Activity activity, String rootFoundStr) {
        if (rootFoundStr.contains("canSUtrue")) {
            HomeScreen.rootResultsText = activity.getString(R.string.rootSuccessMsg);
            HomeScreen.rootResultsView.setText(HomeScreen.rootResultsText);
            HomeScreen.setResultsColor(true);
        }

        if (rootFoundStr.contains("canSUfalse") || rootFoundStr.contains("Error: ")) {
            HomeScreen.rootResultsText = activity.getString(R.string.arcError);
            HomeScreen.setResultsColor(false);
            // The link for failed root checks is shown only on the failure path.
            RootFailLinks.showRootFailLink(activity);
        }

        // The details join the parser results under four section labels from resources. The
        // SPANNABLE buffer type makes getText return a Spannable, which the casts in boldSections
        // and underlineKeywords depend on.
        HomeScreen.rootDetailsView.setText(activity.getString(R.string.superUserAppStatus) + System.getProperty("line.separator") + ResultParser.suManagerResults +
                System.getProperty("line.separator") + System.getProperty("line.separator") + activity.getString(R.string.sysFileProperties) + System.getProperty("line.separator") +
                ResultParser.systemFileResults + activity.getString(R.string.rootUIDGIDStatus) + System.getProperty("line.separator") + ResultParser.rootResults +
                System.getProperty("line.separator") + ResultParser.pathResults + activity.getString(R.string.adbShellDefault) + System.getProperty("line.separator") + ResultParser.adbSecureStatus,
                TextView.BufferType.SPANNABLE);

        // Styling must follow setText, because the spans attach to the text object now held by the
        // view; a later setText would replace that object and drop them.
        boldSections(activity, HomeScreen.rootDetailsView);

        HomeScreen.rootDetailsLabel.setVisibility(View.VISIBLE);
        HomeScreen.rootDetailsView.setVisibility(View.VISIBLE);

        // Plain string copies of the details and the current default colors are saved into
        // HomeScreen fields. toString drops the bold and underline spans, so only the characters
        // are kept.
        HomeScreen.rootDetailsText = HomeScreen.rootDetailsView.getText().toString();
        HomeScreen.rootDetailsColor = HomeScreen.rootDetailsView.getTextColors().getDefaultColor();
        HomeScreen.rootResultsColor = HomeScreen.rootResultsView.getTextColors().getDefaultColor();
        HomeScreen.rootButtonColor = HomeScreen.rootCheckButton.getTextColors().getDefaultColor();
    }

    /**
     * Processes BusyBox availability / version results and updates the BusyBox UI items
     * @param busyBoxVArg BusyBox command output
     */
    public static void showBusyBoxResult(Activity activity, String busyBoxVArg) {
        try {
            // A null result goes to the final else. It shows the error but does not update the
            // stored HomeScreen snapshots.
            if (busyBoxVArg != null) {

                // Either shell error string marks BusyBox as missing. Any other non-null output,
                // including an empty one, is treated as success.
                if (busyBoxVArg.contains("exec: busybox: permission denied") || busyBoxVArg.contains("busybox: not found")) {
                    HomeScreen.busyBoxDetailsView.setVisibility(View.GONE);
                    HomeScreen.busyBoxDetailsLabel.setVisibility(View.GONE);

                    HomeScreen.busyBoxResultsView.setTextColor(Color.RED);
                    Button btn = (Button) activity.findViewById(R.id.btnBusyBoxCheck);
                    btn.setTextColor(Color.RED);

                    HomeScreen.busyBoxResultsView.setText(R.string.abbcError);

                    // Clearing the stored details text and color records that no details are shown
                    // after this failure.
                    HomeScreen.busyBoxDetailsText = null;
                    HomeScreen.busyBoxDetailsColor = 0;
                } else {
                    HomeScreen.busyBoxResultsView.setText(activity.getString(R.string.busyboxSuccessMsg));
                    // Colors here are ARGB literals with full alpha; the button gets a different
                    // value from the result and details text.
                    HomeScreen.busyBoxResultsView.setTextColor(0xFF00C900);
                    Button btn = (Button) activity.findViewById(R.id.btnBusyBoxCheck);
                    btn.setTextColor(0xFF005500);

                    // The details show ResultParser.busyBoxResult, not the busyBoxVArg argument.
                    // The SPANNABLE buffer lets spans be attached to this text afterwards.
                    HomeScreen.busyBoxDetailsView.setText(ResultParser.busyBoxResult, TextView.BufferType.SPANNABLE);
                    HomeScreen.busyBoxDetailsLabel.setVisibility(View.VISIBLE);

                    HomeScreen.busyBoxDetailsView.setTextColor(0xFF00C900);
                    HomeScreen.busyBoxDetailsView.setVisibility(View.VISIBLE);

                    HomeScreen.applyBoldSpans(activity);

                    HomeScreen.busyBoxDetailsText = HomeScreen.busyBoxDetailsView.getText().toString();
                    HomeScreen.busyBoxDetailsColor = HomeScreen.busyBoxDetailsView.getTextColors().getDefaultColor();
                }

                // Reached for both non-null outcomes, so the stored result text, result color and
                // button color are refreshed from the views after every non-null call.
                HomeScreen.busyBoxResultsText = HomeScreen.busyBoxResultsView.getText().toString();
                HomeScreen.busyBoxResultsColor = HomeScreen.busyBoxResultsView.getTextColors().getDefaultColor();
                // The button is found again by id. If the activity has no such view, the null
                // result leads to a NullPointerException, which the catch below logs.
                Button btn = (Button) activity.findViewById(R.id.btnBusyBoxCheck);
                HomeScreen.busyBoxButtonColor = btn.getTextColors().getDefaultColor();
            } else {
                HomeScreen.busyBoxDetailsView.setVisibility(View.GONE);
                HomeScreen.busyBoxDetailsLabel.setVisibility(View.GONE);

                HomeScreen.busyBoxResultsView.setTextColor(Color.RED);
                HomeScreen.busyBoxResultsView.setText(R.string.abbcError);
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        } catch (Resources.NotFoundException e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Show BusyBox status in card format
     */
    public static void showBusyBoxStatus(Activity activity) {

        try {
            // Retrieve all information on BusyBox status
            if (ResultParser.busyBoxFound) {
                // busyBoxFound chooses between filling cards three to six and showing only the
                // error title. Either way, the PATH card is shown afterwards through
                // updateInfoCard with false.
                RecommendationViews.card1Title.setText(activity.getString(R.string.busyboxSuccessMsg));
                RecommendationViews.card1Title.setTextColor(activity.getResources().getColor(R.color.resultSuccessv2));
                RecommendationViews.card1Title.setVisibility(View.VISIBLE);
                RecommendationViews.card1Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.busybox_status_yes));

                String tempStr;
                try {
                    // The value begins after the label: start equals the label's position plus its
                    // length plus two further characters. Example: a 10-character label at
                    // position 5 gives start 17. If the label is missing, indexOf returns -1 and
                    // the start becomes the label length plus one.
                    tempStr = ResultParser.busyBoxBinaryLoc.substring(ResultParser.busyBoxBinaryLoc.indexOf(activity.getString(R.string.bbBinaryLoc)) + activity.getString(R.string.bbBinaryLoc).length() + 2);
                } catch (Exception e) {
                    // On any failure, such as a null field or a start past the end, the raw string
                    // and device model go to an analytics event and local hits are dispatched at
                    // once. The exception is logged to Crashlytics and the card falls back to "Not
                    // provided", so the remaining cards are still filled.
                    AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("BusyBoxParsingLocationError")
                            .setAction(ResultParser.busyBoxBinaryLoc)
                            .setLabel((Build.MODEL != null ? Build.MODEL : ""))
                            .build());
                    GoogleAnalytics.getInstance(activity).dispatchLocalHits();
                    Crashlytics.logException(e);
                    tempStr = "Not provided";
                }
                fillCard(activity, RecommendationViews.card3Text, tempStr, RecommendationViews.card3View);

                try {
                    // Same extraction rule for the file info, with its own label and its own
                    // analytics category on failure.
                    tempStr = ResultParser.busyBoxFileInfo.substring(ResultParser.busyBoxFileInfo.indexOf(activity.getString(R.string.bbBinaryFileInfo)) + activity.getString(R.string.bbBinaryFileInfo).length() + 2);
                } catch (Exception e) {
                    AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("BusyBoxParsingInfoError")
                            .setAction(ResultParser.busyBoxFileInfo)
                            .setLabel((Build.MODEL != null ? Build.MODEL : ""))
                            .build());
                    GoogleAnalytics.getInstance(activity).dispatchLocalHits();
                    Crashlytics.logException(e);
                    tempStr = "Not provided";
                }
                fillCard(activity, RecommendationViews.card4Text, tempStr, RecommendationViews.card4View);

                // Version and applet text are shown as parsed, with no extraction step and no
                // fallback value.
                fillCard(activity, RecommendationViews.card5Text, ResultParser.busyBoxVersion, RecommendationViews.card5View);

                fillCard(activity, RecommendationViews.card6Text, ResultParser.busyBoxApplets, RecommendationViews.card6View);

            } else {
                // When BusyBox is missing, only the title and icon change. Cards three to six are
                // not touched and keep any earlier text and visibility.
                RecommendationViews.card1Title.setText(activity.getString(R.string.abbcError));
                RecommendationViews.card1Title.setTextColor(activity.getResources().getColor(R.color.resultFailv2));
                RecommendationViews.card1Title.setVisibility(View.VISIBLE);
                RecommendationViews.card1Icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.busybox_status_no));
            }

            updateInfoCard(activity, false);

        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        } catch (Resources.NotFoundException e) {
            Crashlytics.logException(e);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Show card with the given text
     * @param tv Target TextView for text
     * @param str String describing details that belong in card
     * @param cv Card view of target card
     */
    private static void fillCard(Activity activity, TextView tv, String str, CardView cv) {
        tv.setText(str);
        if(AppUtils.getSdkVersion() >= 21) {
            MainTabs.setCardMargin(activity.getApplicationContext(), cv);
        }
        cv.setVisibility(View.VISIBLE);
    }

    /**
     * Bolds the section labels in the combined details text, then hands the same view to
     * underlineKeywords. Only the first occurrence of each label is styled, and an absent label is
     * skipped. Each bold span ends one character short of its label, so the last character stays
     * normal. The text must be Spannable, which the SPANNABLE buffer in showSuperUserStatus
     * provides.
     */
    public static void boldSections(Activity activity, TextView tv) {

        Spannable spanDetails = (Spannable)tv.getText();
        int systemFilesIndex = tv.getText().toString().indexOf(activity.getString(R.string.sysFileProperties));
        int suPropertiesIndex = tv.getText().toString().indexOf(activity.getString(R.string.superUserAppStatus));
        int uidGidIndex = tv.getText().toString().indexOf(activity.getString(R.string.rootUIDGIDStatus));
        // This label is a literal rather than a resource. The 24 below is its length, so the two
        // must change together.
        int pathIndex = tv.getText().toString().indexOf("System Environment PATH:");
        int adbShellIndex = tv.getText().toString().indexOf(activity.getString(R.string.adbShellDefault));

        if (systemFilesIndex != -1) {
            spanDetails.setSpan(new StyleSpan(Typeface.BOLD), systemFilesIndex, (systemFilesIndex + activity.getString(R.string.sysFileProperties).length()-1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (suPropertiesIndex != -1) {
            spanDetails.setSpan(new StyleSpan(Typeface.BOLD), suPropertiesIndex, (suPropertiesIndex + activity.getString(R.string.superUserAppStatus).length()-1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (uidGidIndex != -1) {
            spanDetails.setSpan(new StyleSpan(Typeface.BOLD), uidGidIndex, (uidGidIndex + activity.getString(R.string.rootUIDGIDStatus).length()-1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (pathIndex != -1) {
            spanDetails.setSpan(new StyleSpan(Typeface.BOLD), pathIndex, (pathIndex + 24 - 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (adbShellIndex != -1) {
            spanDetails.setSpan(new StyleSpan(Typeface.BOLD), adbShellIndex, (adbShellIndex + activity.getString(R.string.adbShellDefault).length()-1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        underlineKeywords(activity, tv);
    }

    /**
     * Underlines check labels and bolds two result strings, repeating passes until the rcrCommand
     * search finds nothing further. Each pass styles at most one more occurrence of each label.
     * Passes number one more than the rcrCommand matches, and that count limits how many
     * occurrences of every other label get styled.
     */
    private static void underlineKeywords(Activity activity, TextView tv) {
        // Underline the check labels in the details text; each index holds the search position for further occurrences
        int firstIndex = 0;
        int secondIndex = 0;
        int thirdIndex = 0;
        int rcrSetuid = 0;
        int rcrSysFileS = 0;
        int rcrSysFileA = 0;
        int rcrRootY = 0;
        int rcrVersion = 0;
        Spannable spanDetails = (Spannable)tv.getText();
        do {
            // This debug line is written only when AppPrefs.debugLogging is set.
            if (AppPrefs.debugLogging) Log.d(logTag, "indexOf rcrCheckCommand: " + firstIndex);
            rcrSysFileS = tv.getText().toString().indexOf(activity.getString(R.string.sysFileSLoc), rcrSysFileS);
            if (rcrSysFileS != -1) {
                // The sysFileSLoc and sysFileALoc spans cover the whole label, while the rcr label
                // spans below stop one character short.
                spanDetails.setSpan(new UnderlineSpan(), rcrSysFileS, rcrSysFileS + activity.getString(R.string.sysFileSLoc).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A match moves this search past the label, so the next pass finds the next one.
            if (rcrSysFileS != -1) {
                rcrSysFileS += activity.getString(R.string.sysFileSLoc).length();
            }
            rcrSysFileA = tv.getText().toString().indexOf(activity.getString(R.string.sysFileALoc), rcrSysFileA);
            // A match at position 0 is neither styled nor stepped past. Any other match moves its
            // start forward by one, which is enough for the next indexOf to find the following
            // occurrence.
            if (rcrSysFileA != -1 && rcrSysFileA != 0) {
                spanDetails.setSpan(new UnderlineSpan(), rcrSysFileA, rcrSysFileA + activity.getString(R.string.sysFileALoc).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rcrSysFileA += 1;
            }
            // This search alone ends the loop: once no further rcrCommand match exists, firstIndex
            // becomes -1 and the while test stops after this pass.
            firstIndex = tv.getText().toString().indexOf(activity.getString(R.string.rcrCommand), firstIndex);
            if (firstIndex != -1 && firstIndex != 0) {
                spanDetails.setSpan(new UnderlineSpan(), firstIndex, firstIndex + activity.getString(R.string.rcrCommand).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                firstIndex += 1;
            }
            secondIndex = tv.getText().toString().indexOf(activity.getString(R.string.rcrResult), secondIndex);
            if (secondIndex != -1 && secondIndex != 0) {
                spanDetails.setSpan(new UnderlineSpan(), secondIndex, secondIndex + activity.getString(R.string.rcrResult).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondIndex += 1;
            }
            thirdIndex = tv.getText().toString().indexOf(activity.getString(R.string.rcrAnalysis), thirdIndex);
            if (thirdIndex != -1 && thirdIndex != 0) {
                spanDetails.setSpan(new UnderlineSpan(), thirdIndex, thirdIndex + activity.getString(R.string.rcrAnalysis).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                thirdIndex += 1;
            }
            // Underline the version label
            rcrVersion = tv.getText().toString().indexOf(activity.getString(R.string.rcrVersion), rcrVersion);
            if(rcrVersion != -1 && rcrVersion != 0){
                spanDetails.setSpan(new UnderlineSpan(), rcrVersion, rcrVersion + activity.getString(R.string.rcrVersion).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rcrVersion += 1;
            }
            // Bold the setuid/root result labels
            rcrRootY = tv.getText().toString().indexOf(activity.getString(R.string.rcrSetuidYRootY), rcrRootY);
            if(rcrRootY != -1 && rcrRootY != 0) {
                // These two result strings are bolded rather than underlined; they are the same
                // strings showRootStatus treats as system-file success.
                spanDetails.setSpan(new StyleSpan(Typeface.BOLD), rcrRootY, rcrRootY + activity.getString(R.string.rcrSetuidYRootY).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rcrRootY += 1;
            }
            rcrSetuid = tv.getText().toString().indexOf(activity.getString(R.string.rcrSetuidNRootYCY), rcrSetuid);
            if(rcrSetuid != -1 && rcrSetuid != 0) {
                spanDetails.setSpan(new StyleSpan(Typeface.BOLD), rcrSetuid, rcrSetuid + activity.getString(R.string.rcrSetuidNRootYCY).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rcrSetuid += 1;
            }

        }
        while (firstIndex != -1);
    }
}
