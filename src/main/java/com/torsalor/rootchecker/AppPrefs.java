/*
 * Keeps the app's persistent settings and root-check history in the private SharedPreferences file
 * "PrefFile", caching a few values in static fields. init must be called first, because every
 * other method uses the prefs and editor it sets up; it also bumps the run counter and stamps the
 * install time once. History is stored as numbered key groups 1 to N, with N held in
 * root_results_count. addRootResult appends group N+1, and getRootResults and countPositiveResults
 * read groups 1 to N. Every write path ends with a synchronous commit.
 */
package com.torsalor.rootchecker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import com.torsalor.rootchecker.UI.HistoryList;
import com.torsalor.rootchecker.parser.HistoryEntry;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class AppPrefs {
    /**
     * Both stay null until init; one editor is reused for every write.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public static boolean disclaimerDisplayed;
    public static boolean disclaimerAccepted;

    /**
     * Holds MainActivity.versionCode as saved by saveWhatsNewVersion, or 0 when it has never been
     * saved.
     */
    public static long whatsNewLastVersion;

    // Turns on the debug log lines.
    public static boolean debugLogging = false;

    // Read by ResultParser: send the result events to analytics.
    public static boolean sendResultEvents = true;

    /**
     * The static fields are loaded from storage only here, so values changed in the file by other
     * means are not picked up until the next init.
     */
    public static void init(Activity context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("PrefFile", 0);
        prefsEditor = prefs.edit();

        disclaimerDisplayed = prefs.getBoolean("disclaimerDisplayed", false);
        disclaimerAccepted = prefs.getBoolean("disclaimerAccepted", false);

        whatsNewLastVersion = prefs.getLong("whats_new_last_version", 0);

        // This runs on every init, so the counter counts launches that reach init; a fresh install
        // goes from 0 to 1.
        prefsEditor.putLong("run_counter", getRunCounter() + 1);
        prefsEditor.commit();

        // install_time is written only while it is still 0, so it keeps the time of the first
        // launch.
        if (getInstallTime() == 0) {
            Date now = new Date();
            prefsEditor.putLong("install_time", now.getTime());
            prefsEditor.commit();
        }
    }

    public static long getRunCounter() {
        return prefs.getLong("run_counter", 0);
    }

    public static long getInstallTime() {
        return prefs.getLong("install_time", 0);
    }

    public static void saveWhatsNewVersion() {
        whatsNewLastVersion = MainActivity.versionCode;
        prefsEditor.putLong("whats_new_last_version", whatsNewLastVersion);
        prefsEditor.commit();
    }


    public static int getRateDialogDisplayedCount() {
        return prefs.getInt("rate_dialog_displayed_count", 0);
    }

    /**
     * One response is kept per display. The key uses the count from before the increment, so the
     * first call writes rate_dialog_response_0 and leaves the count at 1.
     */
    public static void saveRateDialogResponse(boolean rateChoice) {
        prefsEditor.putBoolean("rate_dialog_response_" + getRateDialogDisplayedCount(), rateChoice);
        prefsEditor.putInt("rate_dialog_displayed_count", getRateDialogDisplayedCount() + 1);
        prefsEditor.commit();
    }

    /**
     * Marks the disclaimer as shown whatever the choice; checked becomes the accepted flag both in
     * memory and in storage.
     */
    public static void acceptDisclaimer(boolean checked) {
        disclaimerDisplayed = true;
        prefsEditor.putBoolean("disclaimerDisplayed", true);
        disclaimerAccepted = checked;
        prefsEditor.putBoolean("disclaimerAccepted", checked);

        prefsEditor.commit();
    }

    /**
     * Missing keys fall back to defaults, so a gap in the numbering yields an entry with time 0
     * and empty strings rather than an error.
     */
    public static ArrayList getRootResults() {
        ArrayList<HistoryEntry> response = new ArrayList<HistoryEntry>();
        long count = getRootResultCount();
        for (int i = 1; i <= count; i++) {
            response.add(new HistoryEntry(
                    prefs.getLong("root_results_datetime_" + i, 0),
                    prefs.getBoolean("root_results_value_" + i, false),
                    prefs.getString("root_results_details_" + i, ""),
                    prefs.getInt("root_results_duration_" + i, 0),
                    prefs.getString("root_results_android_version_" + i, "")
            ));
        }
        // reverseOrder inverts HistoryEntry's natural ordering, so HistoryEntry must be Comparable
        // or the sort throws ClassCastException.
        Collections.sort(response, Collections.reverseOrder());
        return response;
    }

    private static long getRootResultCount() {
        return prefs.getLong("root_results_count", 0);
    }

    /**
     * Counts stored results whose value is true by reading the value keys directly; it returns 0
     * when no history exists.
     */
    public static int countPositiveResults() {
        int count = 0;
        ArrayList<Boolean> tempResultsList = new ArrayList<Boolean>();
        // The stored keys are 1-based, hence i + 1.
        for (int i = 0; i < getRootResultCount(); i++) {
            tempResultsList.add(prefs.getBoolean("root_results_value_" + (i + 1), false));
        }
        for (Boolean result : tempResultsList) {
            if (result) {
                count++;
            }
        }
        return count;
    }

    public static void addRootResult(boolean value, String details) {
        // The new entry's number is one past the current count; with 3 stored results it writes
        // the _4 keys and sets the count to 4.
        long count = getRootResultCount() + 1;
        prefsEditor.putLong("root_results_count", count);
        prefsEditor.putLong("root_results_datetime_" + count, new Date().getTime());
        prefsEditor.putBoolean("root_results_value_" + count, value);
        // replaceAll treats the doubled line separator as a regex, so with "\n" as the separator,
        // "A\n\nB" is stored as "A, B". details must not be null.
        prefsEditor.putString("root_results_details_" + count, details.replaceAll(System.getProperty("line.separator") + System.getProperty("line.separator"), ", "));
        // The duration is whatever VerifyRootTask.elapsedSeconds holds at the time of the call.
        prefsEditor.putInt("root_results_duration_" + count, VerifyRootTask.elapsedSeconds);
        prefsEditor.putString("root_results_android_version_" + count, Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "Unknown");
        prefsEditor.commit();
        // Refreshes the history list only if its adapter has been created.
        if (HistoryList.historyAdapter != null) {
            HistoryList.historyAdapter.reload();
        }
    }

    public static boolean isOldViewActivated() {
        return prefs.getBoolean("old_view_activated", false);
    }

    public static void activateOldView() {
        prefsEditor.putBoolean("old_view_activated", true);
        prefsEditor.commit();
    }

    /**
     * recommend_mode defaults to 1, so an unset mode counts as mode one; a stored value outside 1
     * to 3 makes all three checks false.
     */
    public static boolean isRecommendModeOne() {
        return prefs.getInt("recommend_mode", 1) == 1;
    }

    public static boolean isRecommendModeTwo() {
        return prefs.getInt("recommend_mode", 1) == 2;
    }

    public static boolean isRecommendModeThree() {
        return prefs.getInt("recommend_mode", 1) == 3;
    }

    public static void setRecommendMode(int mode) {
        prefsEditor.putInt("recommend_mode",mode);
        prefsEditor.commit();
    }


}
