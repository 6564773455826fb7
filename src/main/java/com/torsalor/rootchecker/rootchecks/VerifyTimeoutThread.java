/*
 * Busy-waits until the deadline: retryTimeoutSeconds when attemptCount is 1, else timeoutSeconds.
 * About once a second it publishes a tick count, stopping early if the task is cancelled or
 * finished. If the deadline passes with the task still running, it sets cancelReason 2 and cancels
 * with interruption.
 */
package com.torsalor.rootchecker.rootchecks;

import android.os.AsyncTask;

final class VerifyTimeoutThread extends Thread {
	final VerifyRootTask task;

	VerifyTimeoutThread(VerifyRootTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		long timerNow = System.currentTimeMillis();
		long timer = timerNow + (VerifyRootTask.attemptCount == 1 ? 1000 * VerifyRootTask.retryTimeoutSeconds : 1000 * VerifyRootTask.timeoutSeconds);
		int loopCount = 0;
		while (System.currentTimeMillis() < timer) {
			if ((this.task.isCancelled()) || (this.task.getStatus() == AsyncTask.Status.FINISHED)) {
				break;
			}
			// Ticks count from this thread's start, so the first published value is 1.
			if (System.currentTimeMillis() > timerNow + 1000L) {
				timerNow = System.currentTimeMillis();
				this.task.publishElapsed(new Integer[]{Integer.valueOf(++loopCount)});
			}
		}
		if ((System.currentTimeMillis() >= timer) && (!this.task.isCancelled()) && (this.task.getStatus() != AsyncTask.Status.FINISHED)) {
			task.cancelReason = 2;
			this.task.cancel(true);
		}
	}
}
