/*
 * When the progress dialog is cancelled, records the user as the cancel reason (1) and cancels the
 * verify task with interruption.
 */
package com.torsalor.rootchecker.rootchecks;

import android.content.DialogInterface;

final class VerifyCancelListener implements DialogInterface.OnCancelListener {
	final VerifyRootTask task;

	VerifyCancelListener(VerifyRootTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancelReason = 1;
		task.cancel(true);
	}
}
