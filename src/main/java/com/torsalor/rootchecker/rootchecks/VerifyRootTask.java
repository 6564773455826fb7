/*
 * Runs the root checks in the background with a timeout and a single retry, then shows the
 * results. onPreExecute shows either the spinner card or a cancelable dialog and starts a
 * VerifyTimeoutThread. That thread reports elapsed seconds through publishElapsed and cancels the
 * task when time runs out. On completion onPostExecute parses and shows the results; on
 * cancellation finishOrRetry shows them or, after a first timeout, starts a fresh task.
 * attemptCount and elapsedSeconds are static, so they carry over from a timed-out task to its
 * retry.
 */
package com.torsalor.rootchecker.rootchecks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.CommandResult;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.RootShell;
import com.torsalor.rootchecker.ShellPair;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.parser.ResultsDisplay;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;

public final class VerifyRootTask extends AsyncTask {
	/**
	 * Seconds the first attempt may run; the retry is limited by retryTimeoutSeconds instead.
	 */
	public static int timeoutSeconds = 16;
	public static int retryTimeoutSeconds = 12;
	/**
	 * Raised only in runChecks' timeout branch and not reset here, so it persists across tasks.
	 */
	public static int attemptCount = 0;
	/**
	 * Seconds since the first attempt began; during the retry it includes the first attempt's
	 * timeoutSeconds.
	 */
	public static int elapsedSeconds = 0;
	public Activity activity;
	/**
	 * 0 means none, 1 user cancel from the dialog, 2 timeout set by VerifyTimeoutThread; runChecks
	 * and finishOrRetry branch on it.
	 */
	int cancelReason = 0;
	ProgressDialog progressDialog;
	/**
	 * Kept so the argument-less onCancelled can still show what runChecks gathered.
	 */
	private String[] results;

	public VerifyRootTask(Activity activity) {
		this.activity = activity;
	}

	// publishProgress is protected, so the timeout thread reports through here
	void publishElapsed(Integer... values) {
		publishProgress(values);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// Example: on the retry, a published value of 3 gives elapsedSeconds 16 + 3 = 19.
		Integer[] progressValue = (Integer[]) values;
		try {
			if (attemptCount == 1) {
				elapsedSeconds = timeoutSeconds + progressValue[0];
			} else {
				elapsedSeconds = progressValue[0];
			}
			// The text changes only in the spinner layout, while the card exists and the task is still
			// running.
			if (AppUtils.canShowSpinner() && ResultCards.rootResultsText != null && activity != null && !isCancelled() && getStatus() != AsyncTask.Status.FINISHED) {
				// Dots cycle with elapsed seconds: remainder 1 gives one dot, 2 two, 3 three, 0
				// none. Remaining time is timeoutSeconds minus elapsed, or retry plus timeout
				// minus elapsed on the retry. At 19 seconds on the retry this shows 12 + 16 - 19 =
				// 9 seconds with three dots.
				if (elapsedSeconds == 1 || elapsedSeconds % 4 == 1) {
					if (attemptCount == 1) {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg_AttemptAgain) + " " + activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) + unitSuffix(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) }) + ".");
					} else {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(timeoutSeconds - elapsedSeconds) + unitSuffix(timeoutSeconds - elapsedSeconds) }) + ".");
					}
				} else if (elapsedSeconds == 2 || elapsedSeconds % 4 == 2) {
					if (attemptCount == 1) {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg_AttemptAgain) + " " + activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) + unitSuffix(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) }) + "..");
					} else {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(timeoutSeconds - elapsedSeconds) + unitSuffix(timeoutSeconds - elapsedSeconds) }) + "..");
					}
				} else if (elapsedSeconds == 3 || elapsedSeconds % 4 == 3) {
					if (attemptCount == 1) {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg_AttemptAgain) + " " + activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) + unitSuffix(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) }) + "...");
					} else {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(timeoutSeconds - elapsedSeconds) + unitSuffix(timeoutSeconds - elapsedSeconds) }) + "...");
					}
				} else if (elapsedSeconds == 4 || elapsedSeconds % 4 == 0) {
					if (attemptCount == 1) {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg_AttemptAgain) + " " + activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) + unitSuffix(retryTimeoutSeconds + timeoutSeconds - elapsedSeconds) }));
					} else {
						ResultCards.rootResultsText.setText(activity.getResources().getString(R.string.progressCardMsg, new Object[] { Integer.valueOf(timeoutSeconds - elapsedSeconds) + unitSuffix(timeoutSeconds - elapsedSeconds) }));
					}
				}
			}
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			if (AppUtils.canShowSpinner()) {
				// Sizes are given in dp and converted to pixels; onSizeChanged is called directly
				// so the new radius and bar width take effect at once.
				ResultCards.spinner.setCircleRadius((int) AppUtils.dpToPx(88.0F, activity.getApplicationContext()));
				ResultCards.spinner.setBarWidth((int) AppUtils.dpToPx(3.0F, activity.getApplicationContext()));
				ResultCards.spinner.setBarColor(-13854764);
				ResultCards.spinner.onSizeChanged(ResultCards.spinner.getWidth(), ResultCards.spinner.getHeight(), 0, 0);
				AppUtils.toggleSpinner();
				ResultCards.setVerifyingState(activity, true);
			} else {
				// Without the spinner a cancelable dialog is used, and cancelling it marks the task as
				// user-cancelled.
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getString(R.string.progessDialogMsg, new Object[] { "Root Check Pro" }));
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setOnCancelListener(new VerifyCancelListener(this));
			}
			// The timeout thread starts in both display modes, but not if anything before it in
			// this try threw.
			VerifyTimeoutThread timeoutThread = new VerifyTimeoutThread(this);
			timeoutThread.start();
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runChecks();
	}

	private String[] runChecks() {
		ArrayList<String> results1 = new java.util.ArrayList();
		try {
			// Checks run in this fixed order, and results keep that order for the parser.
			results1.add(AdbSecureCheck.checkAdbSecure());
			results1.add(EnvPathCheck.getEnvPath());
			results1.add(RootCheck.runCheck());
			results1.add(RootAppChecker.checkSuperUser(activity));
			addShellCheck(results1, "ls -l /system/bin/su");
			addShellCheck(results1, "ls -l /system/xbin/su");
			addShellCheck(results1, "ls -l /sbin/su");
			addShellCheck(results1, "ls -l /system/xbin/sudo");
			results1.add(runCheck(new String[] { "canSU" }));
		} catch (InterruptedException ex) {
			Crashlytics.logException(ex);
			Log.w("RCP::VerifyRootTask", "Thread interrupted after " + elapsedSeconds + " seconds: " + ex);
			if (cancelReason == 2) {
				// A first timeout makes attemptCount 1, which makes finishOrRetry start a retry; a
				// second makes it 2 and the results are shown. Example text: "Error: Timeout of 16
				// seconds on 1 attempt".
				attemptCount++;
				results1.add("Error: Timeout of " + elapsedSeconds + " seconds on " + attemptCount + (attemptCount == 1 ? " attempt" : " attempts") + "");
			} else if (cancelReason == 1) {
				results1.add("Error: Cancelled by user");
			} else {
				results1.add("Error: Thread interrupted for external unknown reason");
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.w("RCP::VerifyRootTask", "Exception: " + e);
			results1.add("Error: " + e);
		}
		// Stored in the field as well as returned, for the argument-less onCancelled.
		results = results1.toArray(new String[0]);
		return results;
	}

	@Override
	protected void onCancelled() {
		// Uses the field, which is still null if runChecks had not returned.
		finishOrRetry(results);
	}

	@Override
	protected void onCancelled(Object result) {
		finishOrRetry((String[]) result);
	}

	/**
	 * While attemptCount is 1, an activity exists and the user did not cancel, a fresh task
	 * replaces MainActivity.rootTask and runs again. Otherwise the collected results are shown.
	 */
	private void finishOrRetry(String[] data) {
		dismissProgress();
		// A retry needs exactly one timed-out attempt, a live activity and no user cancel.
		if (attemptCount != 1 || activity == null || cancelReason == 1) {
			showResults(data);
		} else {
			// The new task replaces MainActivity's static reference; because attemptCount is
			// already 1, its timeout thread uses retryTimeoutSeconds.
			MainActivity.rootTask = new VerifyRootTask(activity);
			MainActivity.rootTask.execute(new Void[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		String[] checkResults = (String[]) result;
		// Cancelled runs are handled by onCancelled instead.
		if (!isCancelled()) {
			dismissProgress();
			showResults(checkResults);
			super.onPostExecute(checkResults);
		}
	}

	private void dismissProgress() {
		// In spinner mode the spinner is toggled back and the card leaves its verifying state;
		// otherwise the dialog is dismissed if it is showing.
		if (AppUtils.canShowSpinner()) {
			AppUtils.toggleSpinner();
			ResultCards.setVerifyingState(activity, false);
		} else if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
				Crashlytics.logException(ex);
			}
		}
	}

	private void showResults(String[] results) {
		// Tracked before parsing, for both finished and cancelled runs.
		AnalyticsTracker.trackVerifyDuration(elapsedSeconds);
		if (results != null) {
			String[] savedResults = results;
			int count = savedResults.length;
			int i = 0;
			while (i < count) {
				String result = savedResults[i];
				if (AppPrefs.debugLogging) {
					Log.d("RCP::VerifyRootTask", "result: " + result);
				}
				// Each result is parsed on its own, in runChecks order. A null array skips
				// parsing, but stages and status are still reported.
				ResultParser.parseResults(activity, result);
				i++;
			}
		}
		ResultParser.reportStages(activity);
		if (MainActivity.newView) {
			ResultsDisplay.showRootStatus(activity);
		} else {
			ResultsDisplay.showSuperUserStatus(activity, "");
		}
		// Spinner progress is 0.2 once an SU app was found, 0.4 once the su binary was too, and 1.0
		// once root access was granted as well.
		if (AppUtils.canShowSpinner() && ResultCards.spinner != null && MainActivity.detailsLoaded) {
			ResultCards.spinner.setBarColor(-10044566);
			if (MainActivity.suAppInstalled && MainActivity.suBinaryInstalled && MainActivity.rootAccessGranted) {
				ResultCards.spinner.setProgress(1.0F);
			} else if (MainActivity.suAppInstalled && MainActivity.suBinaryInstalled) {
				ResultCards.spinner.setProgress(0.4F);
			} else if (MainActivity.suAppInstalled) {
				ResultCards.spinner.setProgress(0.2F);
			}
		}
	}

	/**
	 * For "canSU", runs id in a su shell and reports true only when stdout contains uid=0.
	 * Otherwise param must hold shell, stream and command, and the output is prefixed by the
	 * command. Example: {"sh","stdout","ls -l /sbin/su"} yields "ls -l /sbin/su: ", a line
	 * separator, then the output.
	 */
	private static String runCheck(String[] param) throws IOException, InterruptedException {
		String check = null;
		if (param[0].equals("canSU")) {
			ShellPair shellCombo = new ShellPair();
			CommandResult cr = shellCombo.suShell.execute("id");
			if (cr.stdout != null && cr.stdout.contains("uid=0")) {
				check = "canSUtrue id: " + System.getProperty("line.separator") + cr.stdout;
			} else {
				// The exit code prints as "null" when the shell reported none.
				check = "canSUfalse: " + System.getProperty("line.separator") + "Error: stderr: " + cr.stderr + ", stdout: " + cr.stdout + ", exit_value: " + ((cr.exitCode != null) ? Integer.toString(cr.exitCode.intValue()) : "null");
			}
		} else if (param[0] != null && param[1] != null && param[2] != null) {
			check = param[2] + ": " + System.getProperty("line.separator") + RootShell.runCommand(param[0], param[1], param[2]);
		} else {
			check = "Error in Parameters passed to AsyncTask";
		}
		return check;
	}

	/**
	 * Adds the ls result, then, when the parser finds an su location in it, that binary's
	 * --version output; a null or empty location adds nothing.
	 */
	private static void addShellCheck(ArrayList<String> results, String suPath) throws IOException, InterruptedException {
		String resultChecked = runCheck(new String[] { "sh", "stdout", suPath });
		results.add(resultChecked);
		String suLocation = ResultParser.parseSuLocation(resultChecked);
		if (suLocation != null && !"".equals(suLocation)) {
			results.add(runCheck(new String[] { "sh", "stdout", suLocation + " --version" }));
		}
	}

	/**
	 * Example: 1 gives " second"; 0 or 9 give " seconds".
	 */
	public static String unitSuffix(int time) {
		String suffix;
		if (time == 1) {
			suffix = " second";
		} else {
			suffix = " seconds";
		}
		return suffix;
	}
}
