package com.torsalor.rootchecker.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Each start request refreshes the status of the widget id it carries, then the service stops.
 */
public class Service extends android.app.Service {

	@Override
	public void onStart(final Intent intent, int startId) {
        Toast.makeText(this, this.getString(R.string.rcpWidgetUpdating), Toast.LENGTH_SHORT).show();

        // The checks run on their own thread: su may wait for the user to grant access, and the
        // main thread must not wait with it.
        new Thread() {
            @Override
            public void run() {
		        // Each check starts a shell process and waits for it, so both finish before the widget is
		        // updated.
		        boolean rootStatus 		= isRooted(),
						busyboxStatus 	= isBusyBoxInstalled();
		        // updateWidget applies the success colour only to the exact string "Installed!".
		        String rootStatusStr 	= "Not Installed!",
						busyboxStatusStr= "Not Installed!";

		        if (rootStatus) {
		        		rootStatusStr		= "Installed!";
			    }
	    
			    if (busyboxStatus) {
			    		busyboxStatusStr 	= "Installed!";
			    }
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
				/*
				 * Get the widget id from the intent. Since more than one widget can be set, we need to get
				 * an updates sent to all of them
				 */
				int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		        if (AppPrefs.debugLogging)
		            Log.d("RCP::Service", "Service onStart appWidgetId: " + appWidgetId);

				updateWidget(Service.this, appWidgetManager, appWidgetId, rootStatusStr, busyboxStatusStr);

				/*
				* Stop the service
				*/
				stopSelf();
            }
        }.start();
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    /**
	* Fill the widget layout with the root and BusyBox status and bind its click actions
	*/
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int selectedAppWidgetId, String rootStatus, String busyboxStatus) {
		/*
		 * Construct the RemoteViews object. It takes the package name (in our case, it's our
		 * package, but it needs this because on the other side it's the widget host inflating
		 * the layout from our package).
		 */
        if (AppPrefs.debugLogging)
            Log.d("RCP::Service", "Service bindAndDisplay appWidgetId: " + selectedAppWidgetId);

        // The whole layout is rebuilt each time, so the click bindings are reapplied together with
        // the text.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidgetlayout);
		remoteViews.setTextViewText(R.id.rootStatusResults, "Root: " + rootStatus);
		remoteViews.setTextViewText(R.id.busyboxStatusResults, "BusyBox: " + busyboxStatus);

		// Any other value, including the empty strings OkClickListener passes, gets the fail
		// colour.
		if ("Installed!".equals(rootStatus)) {
			remoteViews.setTextColor(R.id.rootStatusResults, context.getResources().getColor(R.color.success_text));
		} else {
			remoteViews.setTextColor(R.id.rootStatusResults, context.getResources().getColor(R.color.fail_text));
		}

		if ("Installed!".equals(busyboxStatus)) {
			remoteViews.setTextColor(R.id.busyboxStatusResults, context.getResources().getColor(R.color.success_text));
		} else {
			remoteViews.setTextColor(R.id.busyboxStatusResults, context.getResources().getColor(R.color.fail_text));
		}

		// Create an Intent to launch MainActivity
		Intent launchMainIntent = new Intent(context, MainActivity.class);
		PendingIntent launchAppPendingIntent = PendingIntent.getActivity(context, 0, launchMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widImgLogo, launchAppPendingIntent);

		/**
		 * Explicit PendingIntent that starts this service again
		 */
		Intent intent = new Intent(context, Service.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, selectedAppWidgetId);
		// Uses the same unique data URI as Provider, so each id keeps its own PendingIntent.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))); //set unique data for PendingIntent
		remoteViews.setOnClickPendingIntent(R.id.widTextViewLayout, PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		/*
		 * Instruct the widget manager to update the widget.
		 */
		appWidgetManager.updateAppWidget(selectedAppWidgetId, remoteViews);
	}

	/**
	 * Check if the phone is rooted.
	 */
	 private static boolean isRooted() {
		// Stays -1 if starting su throws, which reads as not rooted.
		int returnCode = -1;
	    	try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// exec replaces the su shell with id, so the exit code is that of id. 0 means su
			// granted a shell and the command ran.
			os.writeBytes("exec id\n");
			os.flush();
			// Blocks until the process exits.
			returnCode = process.waitFor();
			// Closes the process's streams.
			process.destroy();
		} catch (Exception e) {
			// su not available: treated as not rooted
		}
		return (returnCode == 0);
	}
	
	/**
	 * Check if BusyBox is installed.
	 */
	private static boolean isBusyBoxInstalled() {
		int returnCode = -1;
		try {
			Process process = Runtime.getRuntime().exec("sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// exec replaces sh with busybox, which prints to stdout when present.
			os.writeBytes("exec busybox\n");
			os.flush();

			StringBuffer bufferedOutput = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String output;
				// Reads until the process closes stdout. stderr is never read.
				while ((output = reader.readLine()) != null) {  
					bufferedOutput
					.append(output + "\n");
				}
			} catch (java.lang.Exception e) {
				Log.e("RCP::Service", e.getMessage());
			}
			// Closes the process's streams.
			process.destroy();
					
			String output = bufferedOutput.toString();
			// Not installed when stdout is empty, as when sh cannot find busybox and reports it on
			// stderr, or when it holds the permission-denied text.
			if (output.equalsIgnoreCase("") || output.contains("exec: busybox: permission denied")) {
				returnCode = -1;
			} else {
				returnCode = 0;
			}
		} catch (Exception e) {
			// shell not available: treated as not installed
		}
		return returnCode == 0;
	}
}
