package com.torsalor.rootchecker.rootchecks;

import android.app.Activity;
import android.os.AsyncTask;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.UpdateChecker;

import com.errors.logging.ErrorLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Fetches the update URL off the UI thread and sends the outcome to analytics before handing it to
 * UpdateChecker.
 */
public final class UpdateCheckTask extends AsyncTask {
	private Activity activity;

	public UpdateCheckTask(Activity ac) {
		activity = ac;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String[] paramArray = (String[]) params;
		return downloadUpdate(paramArray);
	}

	@Override
	protected void onPostExecute(Object result) {
		String str = (String) result;
		// Analytics failures are swallowed so the update prompt below still runs.
		try {
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("Updates").b(str).a());
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("UpdatesHttpCode").b(String.valueOf(UpdateChecker.httpResponseCode)).a());
			if (activity != null) {
				com.google.android.gms.analytics.f.a(activity).f();
			}
		} catch (Exception ex) {
		}
		// After a failure, str is one of the codes "-1" to "-5" from downloadUpdate rather than
		// fetched content.
		UpdateChecker.showUpdateIfNewer(activity, str);
	}

	/**
	 * Each failure is logged, sent as an UpdatesError event and mapped to a code: -1 timeout, -2
	 * not found, -3 other I/O, -4 security, -5 anything else. The compiler rejects catching
	 * SocketTimeoutException or FileNotFoundException after IOException, their superclass.
	 */
	private String downloadUpdate(String... urls) {
		try {
			// Only the first argument is used as the URL.
			return UpdateChecker.fetchUrl(urls[0]);
		} catch (SocketTimeoutException ex) {
			ErrorLogger.logException(ex);
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("UpdatesError").b("Socket Timeout: " + ex.toString()).a());
			if (activity != null) {
				com.google.android.gms.analytics.f.a(activity).f();
			}
			return "-1";
		} catch (FileNotFoundException ex) {
			ErrorLogger.logException(ex);
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("UpdatesError").b("FileNotFoundException: " + ex.toString()).a());
			if (activity != null) {
				com.google.android.gms.analytics.f.a(activity).f();
			}
			return "-2";
		} catch (IOException ex) {
			ErrorLogger.logException(ex);
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("UpdatesError").b("IOException: " + ex.toString()).a());
			if (activity != null) {
				com.google.android.gms.analytics.f.a(activity).f();
			}
			return "-3";
		} catch (SecurityException ex) {
			ErrorLogger.logException(ex);
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("UpdatesError").b("SecurityException: " + ex.toString()).a());
			if (activity != null) {
				com.google.android.gms.analytics.f.a(activity).f();
			}
			return "-4";
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
			AnalyticsTracker.tracker.a(new com.google.android.gms.analytics.h().a("UpdatesError").b("Generic exception: " + ex.toString()).a());
			if (activity != null) {
				com.google.android.gms.analytics.f.a(activity).f();
			}
			return "-5";
		}
	}
}
