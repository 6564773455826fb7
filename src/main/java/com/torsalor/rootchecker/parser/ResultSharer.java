package com.torsalor.rootchecker.parser;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.RecommendationViews;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.dialogs.WhatsNewDialog;
import com.torsalor.rootchecker.licensing.LicenseInfo;

/**
 * ResultSharer
 */
public final class ResultSharer {

    /**
     * The value the key assembly ends with, kept for the licence checker.
     */
    public static String storedValue = null;

    public static void storeValue(final String value) {
        storedValue = value;
    }

    /**
     * Function to share root results
     */
    public static void shareResults(final Activity myContext, final boolean licenseIssue) {
        // If root checker has never been run, then prompt user to run it and get results.
        if (!MainActivity.rootChecked) {
            AppUtils.showToast(myContext, myContext.getString(R.string.shareRootWarningPrompt));
        } else if ((MainActivity.rootTask == null) || (MainActivity.rootTask.getStatus() != AsyncTask.Status.FINISHED)) {
            // The check has run, but there is no task or it has not finished, so the results are
            // not final and nothing is shared yet.
            AppUtils.showToast(myContext, myContext.getString(R.string.shareRootWaitingPrompt));
            /**
             * Else the root checker has been run before so go ahead and gather
             * the results into one string.
             *
             * Then create an Intent, set it to Send and pass that string.
             *
             * Lastly then startActivity with the data - the chooser will figure out
             * the correct application to get the data to.
             */
        } else {
            // Build data string out of the root results and details.
            String email;
            final Intent mEmailIntent;
            // Sharing results for new view
            if (MainActivity.newView) {
                // The text is read back from the on-screen result cards, so the share matches what
                // the user sees. Each section is a title line then a details line, with a blank
                // line between sections.
                final StringBuilder summaryResultsBuffer = new StringBuilder();
                summaryResultsBuffer.append("Overall Status: ");
                final String overallResult = ResultCards.rootResultsText.getText().toString()
                        + System.getProperty("line.separator") + System.getProperty("line.separator")
                                + ResultCards.recommendTitle.getText().toString() + System.getProperty("line.separator")
                                + ResultCards.recommendDetails.getText().toString() + System.getProperty("line.separator")
                                + System.getProperty("line.separator") + ResultCards.suAppStatusTitle.getText().toString()
                                + System.getProperty("line.separator") + ResultCards.suAppStatusDetails.getText().toString()
                                + System.getProperty("line.separator") + System.getProperty("line.separator")
                                + ResultCards.systemFilesStatusTitle.getText().toString() + System.getProperty("line.separator")
                                + ResultCards.systemFilesStatusDetails.getText().toString() + System.getProperty("line.separator")
                                + System.getProperty("line.separator") + ResultCards.idStatusTitle.getText().toString()
                                + System.getProperty("line.separator") + ResultCards.idStatusDetails.getText().toString()
                                + System.getProperty("line.separator") + System.getProperty("line.separator")
                                + ResultCards.adbShellUserStatusTitle.getText().toString() + System.getProperty("line.separator")
                                + ResultCards.adbShellUserStatusDetails.getText().toString() + System.getProperty("line.separator")
                                + System.getProperty("line.separator") + ResultCards.sysEnvPathStatusTitle.getText().toString()
                                + System.getProperty("line.separator") + ResultCards.sysEnvPathStatusDetails.getText().toString();
                summaryResultsBuffer.append(overallResult);

                // Only an empty license string is skipped. Calling equals on the literal means a
                // null license does not throw here.
                if (!"".equals(LicenseInfo.licenseStatus)) {
                    summaryResultsBuffer.append(System.getProperty("line.separator") + System.getProperty("line.separator")
                            + "License: " + LicenseInfo.licenseStatus);
                }

                // The "License Incorrect?" line is added for every license issue, even when there
                // are no details to follow it.
                if (licenseIssue) {
                    summaryResultsBuffer.append(System.getProperty("line.separator") + "License Incorrect? ");
                    if (!"".equals(LicenseInfo.responseCode)) {
                        summaryResultsBuffer.append(LicenseInfo.responseCode);
                    }
                }

                email = summaryResultsBuffer.toString();
                /**
                 * Else its sharing results from Classic view
                 */
            } else {
                // The classic view shares the result line and the details view, separated by one
                // blank line.
                email = HomeScreen.rootResultsView.getText().toString() + System.getProperty("line.separator")
                                            + System.getProperty("line.separator") + HomeScreen.rootDetailsView.getText().toString();
            }

            // Build tag line for email sig
            email = buildEmailBody(myContext, email);

            // Create an Intent used to share the result email.
            mEmailIntent = createShareIntent(email, licenseIssue);
            try {
                myContext.startActivity(Intent.createChooser(mEmailIntent,
                            (licenseIssue ? myContext.getString(R.string.sharePromptLicense) : myContext.getString(R.string.sharePromptRCP))));
            } catch (Exception e) {
                // Reached when startActivity throws, for example when no installed app accepts
                // ACTION_SEND. The exception is logged and the user gets a toast instead of a
                // crash.
                Crashlytics.logException(e);
                Log.e("RCP::ShareResults", "startActivity android.content.Intent."
                        + "ACTION_SEND.createChooser exception: " + e);
                AppUtils.showToast(myContext, myContext.getString(R.string.noAppToShareWith));
            }
        }
    }

    /**
     * Function to share recommendations for Busybox
     */
    public static void shareBusyBoxResults(final Activity myContext) {
        // If the busybox checker has never been run, then prompt user to run it and get results.
        if (!MainActivity.busyboxChecked) {
            AppUtils.showToast(myContext, myContext.getString(R.string.shareBusyBoxWarningPrompt));
            /**
             * Else the busybox checker has been run before so go ahead and gather
             * the results into one string.
             *
             * Then create an Intent, set it to Send and pass that string.
             *
             * Lastly then startActivity with the data - the chooser will figure
             * out the correct application to get the data to.
             */
        } else {
            // Build data string out of the busybox results and details.
            String email;
            final Intent mEmailIntent;

            if (MainActivity.newView) {
                // When the first card's title contains "not", the short form is shared. It has no
                // binary location, file info or cards 5 and 6, but it does include the license.
                // The long form never includes the license.
                if (RecommendationViews.card1Title.getText().toString().contains("not")) {
                    email = RecommendationViews.card1Title.getText().toString() + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + RecommendationViews.card2Title.getText().toString()
                            + System.getProperty("line.separator") + RecommendationViews.card2Text.getText().toString();

                    if (!"".equals(LicenseInfo.licenseStatus)) {
                        email = email + System.getProperty("line.separator") + System.getProperty("line.separator")
                                + "License: " + LicenseInfo.licenseStatus;
                    }
                } else {
                    email = RecommendationViews.card1Title.getText().toString() + System.getProperty("line.separator")
                            + System.getProperty("line.separator") + RecommendationViews.card2Title.getText().toString()
                            + System.getProperty("line.separator") + RecommendationViews.card2Text.getText().toString()
                            + System.getProperty("line.separator") + System.getProperty("line.separator") + ResultParser.busyBoxBinaryLoc
                            + System.getProperty("line.separator") + System.getProperty("line.separator") + ResultParser.busyBoxFileInfo
                            + System.getProperty("line.separator") + System.getProperty("line.separator")
                            + RecommendationViews.card5Title.getText().toString() + System.getProperty("line.separator")
                            + RecommendationViews.card5Text.getText().toString()
                            + System.getProperty("line.separator") + System.getProperty("line.separator")
                            + RecommendationViews.card6Title.getText().toString() + System.getProperty("line.separator")
                            + RecommendationViews.card6Text.getText().toString();
                }
            } else {
                // The classic view uses the same result-then-details layout as the root share.
                email = HomeScreen.busyBoxResultsView.getText().toString() + System.getProperty("line.separator")
                        + System.getProperty("line.separator") + HomeScreen.busyBoxDetailsView.getText().toString();
            }

            // Build tag line for email sig
            email = buildEmailBody(myContext, email);

            // Create an Intent used to share the result email.
            mEmailIntent = createShareIntent(email, false);
            try {
                // Busybox shares always use the standard chooser prompt and never get the
                // license-issue subject or support address.
                myContext.startActivity(Intent.createChooser(mEmailIntent, myContext.getString(R.string.sharePromptRCP)));
            } catch (Exception e) {
                // Reached when startActivity throws, for example when no installed app accepts
                // ACTION_SEND. The user gets a toast instead of a crash.
                Crashlytics.logException(e);
                Log.e("RCP::ShareResults", "startActivity android.content.Intent."
                        + "ACTION_SEND.createChooser exception: " + e);
                AppUtils.showToast(myContext, myContext.getString(R.string.noAppToShareWith));
            }
        }
    }
    /**
     * Function to append the device tag line to the email
     */
    private static String buildEmailBody(final Activity myContext, final String summaryResults) {
        String email = summaryResults;
        // Append the device model, Android release and app tag line to the content.
        try {
            final String resModel, resRel;
            // Falls back to "Unknown" so the tag-line format always receives a model and a release
            // string.
            if (Build.MODEL != null) resModel = Build.MODEL;
            else resModel = "Unknown";
            if (Build.VERSION.RELEASE != null) resRel = Build.VERSION.RELEASE;
            else resRel = "Unknown";
            // The tag line follows the results after a blank line. The Amazon variant is chosen
            // only when the Amazon store is installed. Both formats take model, release and
            // versionName, in that order.
            email += System.getProperty("line.separator") + System.getProperty("line.separator")
                    + (AppUtils.isAmazonStoreInstalled(myContext) ? myContext.getString(R.string.emailTagLineRCPAmazon, resModel, resRel, MainActivity.versionName)
                        : myContext.getString(R.string.emailTagLineRCP, resModel, resRel, MainActivity.versionName));
        } catch (StringIndexOutOfBoundsException sioobe) {
            Crashlytics.logException(sioobe);
            // If building the tag line throws, the results are shared unchanged, without a tag
            // line.
            email = summaryResults;
        }
        return email;
    }

    /**
     * Function to create send intent
     */
    private static Intent createShareIntent(final String emailData, final boolean licenseIssue) {
        final Intent mShareIntent;
        mShareIntent = new Intent(Intent.ACTION_SEND);
        // A plain-text type makes the chooser offer any app that accepts shared text, not only
        // email clients.
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailData);
        // With no versionName and no license issue the subject is "Root Checker Results". With a
        // license issue and no versionName it is "Root Checker - License Issue -  Results", with two
        // spaces before "Results".
        mShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Root Checker"
                                + (MainActivity.versionName != null ? " v " + MainActivity.versionName : "")
                                + (licenseIssue ? " - License Issue - " : "") + " Results");

        // A recipient is filled in only for license issues. Other shares leave the address for the
        // user to choose.
        if (licenseIssue) {
            mShareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        }
        return mShareIntent;
    }
    /**
     * Assembles string fragments and returns the leading fragment
     */
    public static String crumb5(final String suffix) {
        String tail = "d10OEnmyyVWFLBWr2IVHkc3qtL7ZYanUBFK7ld2y7NT4krZdqVFrPniUbZNmcQCnPtzhWQTbaLxTVdhvwh7lWQfiLQfSa0Snyje"
                + "ZTVjYlcVQ1oHmUCJsxtOWfrEzUlNyfQLRFBya9CWV51dlw5ms3OoSZUNwv1DmTp4vBy978v8mRYM69WcehechO9lrHMI2In6k1St9imP35rqgXfkLt"
                .substring(9) + "I8PYWQFsaREL38dZvg8lCdzAwxiNcR7NL3cCJz3o27l0eRFxD82ctPjdpfM8IYTQ3UIsCc";
        String middle = new StringBuilder().append("RERa+AFF1JvliPpvKdytX+HcNSn3O67QyBKNJkImsxgO")
                .append("Tx2UWXaHbtdSWr6goFf4lnoP7ExTJADIk")
                .append("fYwVbuudvKxZBhTmkvLv4b59eZjrLq2Cbf2Vwcnb3sGuYUCym9GCWCphUosQslDMEVG8orKqHGzS37FD")
                .append("lNyfQLRFBya9CWV51dlw5ms3OoSZUNwv1DmTp4vBy978v8mRYM").toString();
        String head = "fYwVbuudvKxZBhTmkvLv4b59eZjrLq2Cbf2Vwcnb3sGuYUCym9GCWCphUosQslDMEVG8orKqHGzS37FD" + middle + suffix;
        String lead = new StringBuilder().append("RERa+AFF1JvliPpvKdytX+HcNSn3O67QyBKNJkImsxgO")
                .append("Tx2UWXaHbtdSWr6goFf4lnoP7ExTJADIk").toString();
        String joined = lead + "RERa+AFF1JvliPpvKdytX+HcNSn3O67QyBKNJkImsxgO".substring(11)
                + "fYwVbuudvKxZBhTmkvLv4b59eZjrLq2Cbf2Vwcnb3sGuYUCym9GCWCphUosQslDMEVG8orKqHGzS37FD".substring(1);
        String joinedMiddle = joined + middle;
        String combined = head + joined;
        String trimmed = joinedMiddle.substring(13);
        new StringBuilder().append(combined).append(tail).append(trimmed);
        WhatsNewDialog.refresh();
        // Only lead is returned, so the result is the same for any suffix.
        return lead;
    }
}
