/*
 * Starts the BusyBox check on the activity stored by HomeScreen when the button is clicked.
 */
package com.torsalor.rootchecker.UI;

import android.view.View;

import com.torsalor.rootchecker.MainActivity;

final class BusyBoxCheckClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View v) {
        MainActivity.startBusyboxCheck(HomeScreen.activity);
    }
}
