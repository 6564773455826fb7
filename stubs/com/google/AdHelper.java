// Stand-in for the ad helper: ads are not rebuilt, so it shows none.
package com.google;

import android.app.Activity;

public final class AdHelper {

	private AdHelper() {
	}

	public static void showAdMob(Activity activity) {
	}
}
