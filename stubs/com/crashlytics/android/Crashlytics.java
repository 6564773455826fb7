// Stand-in for the crash reporting kit Crashlytics: caught exceptions are written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public Crashlytics() {
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "Caught exception: " + throwable, throwable);
	}
}
