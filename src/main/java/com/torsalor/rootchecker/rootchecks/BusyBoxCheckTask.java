/*
 * Gathers BusyBox details off the UI thread. onPreExecute shows a cancelable progress dialog,
 * doInBackground builds one report string, and onPostExecute dismisses the dialog, passes the
 * report to ResultParser.parseBusyBox and clears MainActivity.busyboxTask. The report holds the
 * PATH entries, each busybox binary found on PATH with its ls -l listing, and the output of
 * running busybox. When the task was cancelled, onPostExecute does nothing, so that field is left
 * set.
 */
package com.torsalor.rootchecker.rootchecks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.RootShell;
import com.torsalor.rootchecker.parser.ResultParser;

import com.crashlytics.android.Crashlytics;

import java.io.File;

public final class BusyBoxCheckTask extends AsyncTask {
	/**
	 * Created in onPreExecute, but stays null if creating it threw, hence the null check before
	 * dismissing.
	 */
	ProgressDialog progressDialog;
	private Activity activity;

	public BusyBoxCheckTask(Activity ac) {
		activity = ac;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runBusyBoxCheck();
	}

	@Override
	protected void onPostExecute(Object result) {
		String str = (String) result;
		if (!isCancelled()) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
				Crashlytics.logException(ex);
			}
			ResultParser.parseBusyBox(activity, str);
			MainActivity.busyboxTask = null;
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.progessDialogMsg, new Object[] { "BusyBox Check" }));
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	private String runBusyBoxCheck() {
		String pathDesc = "";
		String binaryDesc = "";
		String binaryInfoDesc = "";
		String binaryExecDesc = "";
		try {
			String pathStr = System.getenv("PATH");
			// PATH entries are colon-separated and each is probed for a file named busybox; for
			// example "/sbin:/system/bin" probes /sbin/busybox and /system/bin/busybox.
			String[] paths = pathStr.split(":");

			pathDesc = "System Environment PATH:";
			for (String path : paths) {
				pathDesc += " " + path;
			}
			binaryDesc = activity.getString(R.string.bbBinaryLoc) + System.getProperty("line.separator");
			binaryInfoDesc = activity.getString(R.string.bbBinaryFileInfo) + System.getProperty("line.separator");
			for (String path : paths) {
				File binaryCheck = new File(path + "/busybox");
				if (binaryCheck.exists()) {
					binaryDesc += " " + binaryCheck.getAbsolutePath();
					binaryInfoDesc += " " + RootShell.runCommand("sh", "stdout", "ls -l " + binaryCheck.getAbsolutePath());
				}
			}
			// Runs busybox by bare name through sh, so the shell's own PATH lookup picks which
			// binary answers.
			binaryExecDesc = RootShell.runCommand("sh", "stdout", "busybox");
			if (AppPrefs.debugLogging) {
				Log.d("RCP::busyBoxCheck", pathDesc + System.getProperty("line.separator") + binaryDesc + System.getProperty("line.separator") + binaryInfoDesc + System.getProperty("line.separator") + "Exec: " + binaryExecDesc);
			}
		} catch (Exception ex) {
		}

		// If anything threw, the parts built before it are returned and later parts stay empty;
		// the parts are joined with no separator between them.
		return pathDesc + binaryDesc + binaryInfoDesc + "Exec: " + binaryExecDesc;
	}
}
