/*
 * Click handler that hands the activity given at construction to MainActivity.startBusyboxCheck,
 * so one instance can serve several buttons of that activity.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.view.View;

import com.torsalor.rootchecker.MainActivity;

/**
 * The clicked view is ignored. Every click starts the busybox check for the stored activity.
 */
final class VerifyBusyBoxClickListener implements View.OnClickListener {

	final Activity activity;

	VerifyBusyBoxClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.startBusyboxCheck(activity);
	}

}
