// Stand-in for the Fabric kit loader: it only logs which kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Unlike the library's with, which takes Kit arguments and returns the Fabric instance, this one
 * accepts any objects and returns nothing.
 */
public final class Fabric {
	private static final String TAG = "Fabric";

	private Fabric() {
	}

	public static void with(Context context, Object... kits) {
		StringBuilder names = new StringBuilder();
		for (Object kit : kits) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(kit == null ? "null" : kit.getClass().getSimpleName());
		}
		Log.i(TAG, "Started with kits: " + names);
	}
}
