/*
 * Chooses a root-guide text for the current device after a failed root check and shows it in
 * HomeScreen.rootResultsView. showRootFailLink first treats every knownDevices entry as a path at
 * the filesystem root. If no such file exists, it compares Build.MODEL with a fixed list of model
 * names. Each match goes to showRootFailLinkFor, which maps the name to a string resource by its
 * position in knownDevices and appends that text to HomeScreen.rootResultsText. When nothing
 * matches, the view is reset to the plain result text. Analytics events through
 * AnalyticsTracker.tracker are sent and dispatched only when the disclaimer was accepted.
 */
package com.torsalor.rootchecker;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.UI.HomeScreen;

import java.io.File;

public final class RootFailLinks {

    /**
     * Order matters: showRootFailLinkFor refers to entries by index, so inserting or moving a name
     * changes which guide each device gets. Entries 0 to 8, 17 and 18 are init file names. The
     * other 41 entries are model names that the fallback condition in showRootFailLink repeats one
     * by one, so a new model must be added in both places.
     */
    private static String[] knownDevices = { "init.SCH-R880.rc", "init.SPH-M900.rc", "init.SPH-M910.rc", "init.SPH-M920.rc", "init.supersonic.rc", "init.speedy.rc", "init.smdkc110.rc", "init.mecha.rc", "init.heroc.rc",
            "GT-I9100", "HTC Wildfire", "HTC Desire", "Desire HD", "DROIDX", "DROID X2", "Nexus S", "Nexus S 4G", "init.shooter.rc", "init.pyramid.rc", "A500", "X10i", "MB860", "LG-P999", "E15i", "GT-S5830",
            "GT-S5570", "MB525", "LG-P500", "U20i", "MB855", "SPH-M820-BST", "DROID BIONIC", "HTC Sensation Z710e", "Z710", "SCH-I500", "GT540", "LS670", "LG-P500h", "HTC Glacier", "Nexus One",
            "Transformer TF101", "Kindle Fire", "LG-MS910", "A100", "GT-I9000", "DROID RAZR", "GT-N7000", "LT18i", "GT-I9300", "GT-N7100", "GT-I9505", "GT-I9500"};

    /**
     * When the disclaimer has been accepted, AnalyticsTracker.tracker must already exist.
     * HomeScreen.rootResultsView is written on every path, so it must be set before this runs.
     */
    public static void showRootFailLink(Activity currentActivity) {
        // looks the device up by its init files first, then by its model name

        boolean isShown = false;

        // The loop has no break, so every existing file sends its own event and calls
        // showRootFailLinkFor. Each call replaces the view text, so the last match in array order
        // is what stays visible. Model-name entries are tested as root paths too.
        for (int count = 0; count < knownDevices.length; count++) {
            File checkSuFile = new File("/" + knownDevices[count]);
            if (checkSuFile.exists()) {
                if (AppPrefs.disclaimerAccepted) {
                    com.torsalor.rootchecker.AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("RootFailLinkProvided")
                            .setAction(knownDevices[count])
                            .build());
                }
                // Passes the array entry itself, so the lookup in showRootFailLinkFor always finds
                // it by its own index group.
                showRootFailLinkFor(currentActivity, knownDevices[count]);
                isShown = true;
            }
        }

        // The model fallback runs only when no file matched. Matching here is case-sensitive,
        // while showRootFailLinkFor ignores case.
        if (!isShown) {

            // show manual links
            if (Build.MODEL != null
                    && ("GT-I9100".equals(Build.MODEL)
                    || "HTC Wildfire".equals(Build.MODEL)
                    || "HTC Desire".equals(Build.MODEL)
                    || "Desire HD".equals(Build.MODEL)
                    || "DROIDX".equals(Build.MODEL)
                    || "DROID X2".equals(Build.MODEL)
                    || "Nexus S".equals(Build.MODEL)
                    || "Nexus S 4G".equals(Build.MODEL)
                    || "A500".equals(Build.MODEL)
                    || "X10i".equals(Build.MODEL)
                    || "MB860".equals(Build.MODEL)
                    || "LG-P999".equals(Build.MODEL)
                    || "E15i".equals(Build.MODEL)
                    || "GT-S5830".equals(Build.MODEL)
                    || "GT-S5570".equals(Build.MODEL)
                    || "MB525".equals(Build.MODEL)
                    || "LG-P500".equals(Build.MODEL)
                    || "U20i".equals(Build.MODEL)
                    || "MB855".equals(Build.MODEL)
                    || "SPH-M820-BST".equals(Build.MODEL)
                    || "DROID BIONIC".equals(Build.MODEL)
                    || "HTC Sensation Z710e".equals(Build.MODEL)
                    || "Z710".equals(Build.MODEL)
                    || "SCH-I500".equals(Build.MODEL)
                    || "GT540".equals(Build.MODEL)
                    || "LS670".equals(Build.MODEL)
                    || "LG-P500h".equals(Build.MODEL)
                    || "HTC Glacier".equals(Build.MODEL)
                    || "Nexus One".equals(Build.MODEL)
                    || "Transformer TF101".equals(Build.MODEL)
                    || "Kindle Fire".equals(Build.MODEL)
                    || "LG-MS910".equals(Build.MODEL)
                    || "A100".equals(Build.MODEL)
                    || "GT-I9000".equals(Build.MODEL)
                    || "DROID RAZR".equals(Build.MODEL)
                    || "GT-N7000".equals(Build.MODEL)
                    || "LT18i".equals(Build.MODEL)
                    || "GT-I9300".equals(Build.MODEL)
                    || "GT-N7100".equals(Build.MODEL)
                    || "GT-I9505".equals(Build.MODEL)
                    || "GT-I9500".equals(Build.MODEL))) {

                // Only exact list names reach this point, so Build.MODEL is non-null here and
                // equal to one of the knownDevices model entries.
                if (AppPrefs.disclaimerAccepted) {
                    com.torsalor.rootchecker.AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("RootFailLinkProvided")
                            .setAction(Build.MODEL)
                            .build());
                }
                // Setting isShown before the call makes the not-recognized block below skip,
                // whatever the call writes.
                isShown = true;
                showRootFailLinkFor(currentActivity, Build.MODEL);
            }
        }

        // Reached when neither a file nor the model matched. The NotProvided event carries the
        // model, or a fixed text when Build.MODEL is null, and the view falls back to
        // rootResultsText with no guide appended.
        if (!isShown) {
            if (AppPrefs.disclaimerAccepted) {
                if (Build.MODEL != null) {
                    com.torsalor.rootchecker.AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("RootFailLinkNotProvided")
                            .setAction(Build.MODEL)
                            .build());
                } else {
                    com.torsalor.rootchecker.AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("RootFailLinkNotProvided")
                            .setAction("No Build.MODEL")
                            .build());
                }
            }
            // device not recognized
            HomeScreen.rootResultsView.setText(HomeScreen.rootResultsText);
        }

        // A single dispatch sends every event queued above in one go.
        if (AppPrefs.disclaimerAccepted) {
            GoogleAnalytics.getInstance(currentActivity).dispatchLocalHits();
        }
    }

    /**
     * Maps a knownDevices name, compared ignoring case, to a guide string and writes it to the
     * view; the first matching branch wins. Several names share one guide: entries 0 to 3 and 6
     * share S3C6410, entries 8, 10 and 11 share Unrevoked, and entries 4, 17, 18, 32 and 33 share
     * Revolutionary.
     */
    private static void showRootFailLinkFor(Activity currentActivity, String modelNumber) {
        String link = null;

        // Example: a file at /init.speedy.rc is entry 5. It matches none of the first three
        // groups, so the next branch selects rootFailLinkShift.
        if (knownDevices[0].equalsIgnoreCase(modelNumber) || knownDevices[1].equalsIgnoreCase(modelNumber) || knownDevices[2].equalsIgnoreCase(modelNumber) || knownDevices[3].equalsIgnoreCase(modelNumber) || knownDevices[6].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkS3C6410);
        } else if (knownDevices[8].equalsIgnoreCase(modelNumber) || knownDevices[10].equalsIgnoreCase(modelNumber) || knownDevices[11].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkUnrevoked);
        } else if (knownDevices[4].equalsIgnoreCase(modelNumber) || knownDevices[17].equalsIgnoreCase(modelNumber) || knownDevices[18].equalsIgnoreCase(modelNumber) || knownDevices[32].equalsIgnoreCase(modelNumber) || knownDevices[33].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkRevolutionary);
        } else if (knownDevices[5].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkShift);
        } else if (knownDevices[7].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkTB);
        } else if (knownDevices[9].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinki9100);
        } else if (knownDevices[10].equalsIgnoreCase(modelNumber) || knownDevices[11].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkUnrevoked);
        } else if (knownDevices[12].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkDesireHD);
        } else if (knownDevices[13].equalsIgnoreCase(modelNumber) || knownDevices[14].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkDroidX2);
        } else if (knownDevices[15].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkNexusS);
        } else if (knownDevices[16].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkNexusS4G);
        } else if (knownDevices[19].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkA500);
        } else if (knownDevices[20].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkX10i);
        } else if (knownDevices[21].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkMB860);
        } else if (knownDevices[22].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLGP999);
        } else if (knownDevices[23].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkE15i);
        } else if (knownDevices[24].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTS5830);
        } else if (knownDevices[25].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTS5570);
        } else if (knownDevices[26].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLGP999);
        } else if (knownDevices[27].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLGP500);
        } else if (knownDevices[28].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkU20i);
        } else if (knownDevices[29].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkMB855);
        } else if (knownDevices[30].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkSPHM820BST);
        } else if (knownDevices[31].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkDroidBionic);
        } else if (knownDevices[34].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkFascinate);
        } else if (knownDevices[35].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGT540);
        } else if (knownDevices[36].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLS670);
        } else if (knownDevices[37].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLGP500h);
        } else if (knownDevices[38].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkHTCGlacier);
        } else if (knownDevices[39].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkNexusOne);
        } else if (knownDevices[40].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkTF101);
        } else if (knownDevices[41].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkKindleFire);
        } else if (knownDevices[42].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLGMS910);
        } else if (knownDevices[43].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkA100);
        } else if (knownDevices[44].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTI9000);
        } else if (knownDevices[45].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkDROIDRAZR);
        } else if (knownDevices[46].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTN7000);
        } else if (knownDevices[47].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkLT18i);
        } else if (knownDevices[48].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTI9300);
        } else if (knownDevices[49].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTN7100);
        } else if (knownDevices[50].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTI9505);
        }else if (knownDevices[51].equalsIgnoreCase(modelNumber)) {
            link = currentActivity.getString(R.string.rootFailLinkGTI9500);
        }
        else {
            // device not recognized
            HomeScreen.rootResultsView.setText(
                    currentActivity.getString(R.string.arcError)
                            + System.getProperty("line.separator")
                            + System.getProperty("line.separator")
                            + currentActivity.getString(R.string.rootFailWarning)
                            + System.getProperty("line.separator")
                            + (String) null
            );
        }
        // A known device gets its root-guide text below the result line.
        if (link != null) {
            // The guide follows the result text after a blank line: rootResultsText, then two line
            // separators, then the link text.
            HomeScreen.rootResultsView.setText(HomeScreen.rootResultsText
                    + System.getProperty("line.separator")
                    + System.getProperty("line.separator") + link);
        }

    }


}
