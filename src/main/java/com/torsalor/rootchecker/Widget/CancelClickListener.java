package com.torsalor.rootchecker.Widget;

import android.view.View;

/**
 * OnClickListener for the Cancel button of the widget configuration activity.
 */                     
final class CancelClickListener implements View.OnClickListener {
    final Config config;

    CancelClickListener(Config config) {
        this.config = config;
    }


    /**
     * Keeps the RESULT_CANCELED set in Config.onCreate, so the host drops the new widget.
     */
    @Override
    public final void onClick(View v) {
        // Destroy this task
        config.finish();
    }
}
