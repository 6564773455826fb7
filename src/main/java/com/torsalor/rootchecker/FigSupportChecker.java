/*
 * Decides whether the device is on a fixed support list and records the result in the static
 * supported and checked flags. It first looks for any listed init file at the filesystem root,
 * then compares Build.DEVICE against a list of device names; the second check runs even when the
 * first one matched. Each match, or the lack of any, is sent as a FIGSupport event through the
 * given tracker, but only when the disclaimer has been accepted. After a normal return, checked is
 * true.
 */
package com.torsalor.rootchecker;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.crashlytics.android.Crashlytics;

import java.io.File;

public final class FigSupportChecker {

    public static String tag = "RCP::FIG";
    /**
     * This is only ever set to true here and never reset, so a later call cannot clear an earlier
     * positive result.
     */
    public static boolean supported = false;
    public static boolean checked = false;

    public static void detectFigSupport(Activity currentActivity, Tracker tracker){

        int count;

        //find out if FIG is supported (only applies to few devices)
        final String[] supportedFileNames = { "init.SCH-R880.rc","init.SPH-M900.rc","init.SPH-M910.rc","init.SPH-M920.rc",
                "init.supersonic.rc", "init.speedy.rc", "init.smdkc110.rc",
                "init.thunderg.rc", "init.thunderc.rc", "init.herring.rc",
                "init.shooter.rc", "init.shooteru.rc", "init.holiday.rc", "init.ruby.rc",
                "init.tuna.rc", "init.jet.rc", "init.grouper.rc", "init.endeavoru.rc",
                "init.p500.rc", "init.ville.rc", "init.elite.rc", "init.mako.rc",
                "init.manta.rc", "init.gelato.rc", "init.bravoc.rc", "init.hammerhead.rc",
                "init.mmi.rc"};

        final String[] supportedFileDevNames = { "jewel", "ville", "evita", "dlx", "d2spr", "m7wls", "m7", "m7ul", "jfltespr", "m7spr", "htc_m8", "A0001"};

        for (count = 0; count < supportedFileNames.length; count++) {
            // The first existing file wins, and the break stops any further file checks.
            File checkSuFile = new File("/" + supportedFileNames[count]);
            if (checkSuFile.exists()) {
                // The tracker must be non-null whenever the disclaimer has been accepted.
                if (AppPrefs.disclaimerAccepted) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("FIGSupport")
                            .setAction(supportedFileNames[count])
                            .build());
                    GoogleAnalytics.getInstance(currentActivity).dispatchLocalHits();
                }
                supported = true;
                checked = true;
                break;
            }
        }

        // A device that matches both lists sends two FIGSupport events.
        try {
            if (Build.DEVICE != null) {
                for (count = 0; count < supportedFileDevNames.length; count++) {
                    if (Build.DEVICE.equals(supportedFileDevNames[count])) {
                        if (AppPrefs.disclaimerAccepted) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("FIGSupport")
                                    .setAction(supportedFileDevNames[count])
                                    .build());
                            GoogleAnalytics.getInstance(currentActivity).dispatchLocalHits();
                        }
                        supported = true;
                        checked = true;
                        break;
                    }
                }
            }

        } catch (NoSuchFieldError e) {
            // NoSuchFieldError means the Build.DEVICE field is absent at runtime; the name check
            // is skipped and the result still counts as checked.
            Crashlytics.logException(e);
            checked = true;
        }
        // Not Supported is sent only when neither check matched.
        if (AppPrefs.disclaimerAccepted && !supported) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FIGSupport")
                    .setAction("Not Supported")
                    .build());
            GoogleAnalytics.getInstance(currentActivity).dispatchLocalHits();
        }
        // Covers the path where nothing matched, so checked ends up true on every normal return.
        if (!checked) {
            checked = true;
        }
    }
}
