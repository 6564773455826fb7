package com.torsalor.rootchecker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.dialogs.UpdatesDialog;
import com.torsalor.rootchecker.rootchecks.UpdateCheckTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UpdateChecker {

	/**
	 * Shared static value that holds the status of the last response fetchUrl received. It stays
	 * -1 until a response arrives.
	 */
	public static int httpResponseCode = -1;

	// check for an available update
	public static void checkForUpdates(Activity activity) {


		// check for internet connection before even trying to check for updates
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		// Without a connected network the request is skipped and only an analytics event is sent.
		if (isConnected) { // try to check for updates
			final UpdateCheckTask checkTask = new UpdateCheckTask(activity);
			checkTask.execute((Object[]) new String[]{"http://updates.example/api/v1/rcp/version"}); // check for new version
		} else { // track if the user isn't connected to internet
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("UpdatesError")
					.setAction("Device network connection unavailable")
					.build()
			);
			GoogleAnalytics.getInstance(activity).dispatchLocalHits(); // dispatch the queued tracking info
		}
	}


	// checks the available version provided by the server and triggers the `update available` dialog
	// if the value provided is higher than the app version
	public static void showUpdateIfNewer(Activity activity, String webPage) {

		// Only the first line is used, and it must be a whole number: "42\nabc" gives 42. An empty
		// or non-numeric first line is logged and no dialog appears.
		String[] hunk = webPage.split("\n");

		try {
			long webVersion = Long.valueOf(hunk[0]);

			// Equal versions show nothing. Only a strictly higher server version prompts.
			if (MainActivity.versionCode < webVersion) { // if the app version is lower than the site version, prompt for update
				UpdatesDialog.showUpdatesDialog(activity);
			}

		} catch (NumberFormatException e) {
			Crashlytics.logException(e);
		}
	}

	public static String fetchUrl(String urlString) throws IOException {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection siteConnection = (HttpURLConnection) url.openConnection();
			siteConnection.setReadTimeout(10000); // milliseconds
			siteConnection.setConnectTimeout(15000); // milliseconds
			siteConnection.setRequestMethod("GET");
			siteConnection.setDoInput(true);
			siteConnection.connect(); // start the query
			// This is recorded before getInputStream, so the status is kept even when
			// getInputStream throws for an error response.
			httpResponseCode = siteConnection.getResponseCode();
			inputStream = siteConnection.getInputStream();

			return readResponse(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

	}

	// read the body of the http response
	private static String readResponse(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			// The length is checked before appending, so the result can pass 1000 characters by
			// one line. Every line, including the last, ends with "\n".
			if (stringBuilder.length() < 1000) { // limit the response to about 1000 characters
				stringBuilder.append(line).append("\n");
			} else {
				break;
			}
		}

		return stringBuilder.toString();
	}

}
