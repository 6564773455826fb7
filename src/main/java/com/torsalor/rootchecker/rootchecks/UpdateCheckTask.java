/*
 * Fetches update text from the first URL given to execute and, on the UI thread, reports the
 * result to analytics before handing it to UpdateChecker.showUpdateIfNewer. When the fetch fails,
 * the result is a negative code string for the failure kind: "-1" socket timeout, "-2" file not
 * found, "-3" other I/O, "-4" security exception, "-5" anything else. Each failure is also logged
 * to Crashlytics and sent as an UpdatesError event. When an activity is held, local analytics hits
 * are dispatched at once.
 */
package com.torsalor.rootchecker.rootchecks;

import android.app.Activity;
import android.os.AsyncTask;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.UpdateChecker;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;

public final class UpdateCheckTask extends AsyncTask {
	private Activity activity;

	public UpdateCheckTask(Activity ac) {
		activity = ac;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The varargs array from execute is cast to String[], so callers must pass strings; only
		// the first is used.
		return downloadUpdate((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		String str = (String) result;
		try {
			// The result string itself becomes the event action, and a second event carries
			// UpdateChecker's last HTTP response code.
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("Updates").setAction(str).build());
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UpdatesHttpCode").setAction(String.valueOf(UpdateChecker.httpResponseCode)).build());
			if (activity != null) {
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
		} catch (Exception ex) {
		}
		// Outside the try, so the result is still handed on when sending analytics threw.
		UpdateChecker.showUpdateIfNewer(activity, str);
	}

	private String downloadUpdate(String... urls) {
		try {
			return UpdateChecker.fetchUrl(urls[0]);
		} catch (SocketTimeoutException ex) {
			Crashlytics.logException(ex);
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UpdatesError").setAction("Socket Timeout: " + ex.toString()).build());
			if (activity != null) {
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
			return "-1";
		} catch (FileNotFoundException ex) {
			Crashlytics.logException(ex);
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UpdatesError").setAction("FileNotFoundException: " + ex.toString()).build());
			if (activity != null) {
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
			return "-2";
		} catch (IOException ex) {
			Crashlytics.logException(ex);
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UpdatesError").setAction("IOException: " + ex.toString()).build());
			if (activity != null) {
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
			return "-3";
		} catch (SecurityException ex) {
			Crashlytics.logException(ex);
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UpdatesError").setAction("SecurityException: " + ex.toString()).build());
			if (activity != null) {
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
			return "-4";
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder().setCategory("UpdatesError").setAction("Generic exception: " + ex.toString()).build());
			if (activity != null) {
				GoogleAnalytics.getInstance(activity).dispatchLocalHits();
			}
			return "-5";
		}
	}
}
