/*
 * Starts a root check through MainActivity.startRootCheck, using the activity given at
 * construction, each time the verify card is clicked.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.view.View;

import com.torsalor.rootchecker.MainActivity;

final class VerifyRootClickListener implements View.OnClickListener {
    final Activity activity;

    VerifyRootClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity.startRootCheck(activity);
    }
}
