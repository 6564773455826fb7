package com.torsalor.rootchecker.Widget;

import io.fabric.sdk.android.Fabric;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;

/**
 * Handles widget lifecycle broadcasts plus the custom refresh action. One repeating alarm serves
 * every placed instance.
 */
public class Provider extends AppWidgetProvider {
	/*
	 * Timer to perform periodic background calls to the widget.
	 */
	static AlarmManager alarmManager;

    /**
     * Action to identify blind update of widgets
     */
    public static String updateAction = "ROOT_CHECK_PRO_WIDGET_UPDATE";

    /**
     * Set in onEnabled and stays null until then.
     */
    public static Tracker tracker;

	/**
	 * Pending Intent for blind update of widgets
	 */
	static PendingIntent alarmIntent;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Any exception from this setup goes to Crashlytics.logException and is not rethrown, so enabling the
		// widget still completes.
		try {
			Fabric.with(context, new Crashlytics());
			tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
            tracker.setScreenName("Widget");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

			tracker.send(new HitBuilders.EventBuilder()
								.setCategory("WidgetStarted")
								.setAction("true")
								.build());

			GoogleAnalytics.getInstance(context).dispatchLocalHits();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		/*
		* AppWidget may contain multiple instances of itself. For example, there can multiple instances of the
		* widget on the screen at the same time, if the user enables the widget more than once.
		* AppWidgetHost Id represents one of these instances. We keep one timer for all the widgets so, update
		* each one.
		*/
		try {
			/**
			* At start, update the widget
			*/
            if (AppPrefs.debugLogging)
			    Log.d("RCP::WidgetProvider", "Provider onUpdate appWidgetIds length: " + appWidgetIds.length);

            // An empty array updates nothing. A null array throws inside the try and is only
            // logged below.
            for (int i=0; i < appWidgetIds.length; i++) {
				/*
				 * Create an Intent to launch MainActivity
				 */
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidgetlayout);

				Intent launchMainIntent = new Intent(context, MainActivity.class);
				// Request code 0 and an identical intent give every instance the same
				// PendingIntent.
				PendingIntent launchAppPendingIntent = PendingIntent.getActivity(context, 0, launchMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				/*
				 * On click open the main app
				 */
                views.setOnClickPendingIntent(R.id.widImgLogo, launchAppPendingIntent);

                /**
                 * Explicit PendingIntent that starts the update service
                 */
                Intent intent = new Intent(context, Service.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                // PendingIntents are matched ignoring extras, so the widget id is copied into the
                // data URI. Without it, all instances would share one PendingIntent, and
                // FLAG_UPDATE_CURRENT would leave only the last id in it.
                intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))); //set unique data for PendingIntent
                views.setOnClickPendingIntent(R.id.widTextViewLayout, PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                if (AppPrefs.debugLogging)
                    Log.d("RCP::WidgetProvider", "Provider onUpdate appWidgetIds[i]: " + appWidgetIds[i]);

                // Click bindings are pushed first. The status text is filled when the started
                // service calls updateWidget.
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);

                /** Load initial data */
                context.startService(intent);
			}
		} catch (Exception e) {
			Log.e("RCP::WidgetProvider", "Failed: ", e);
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		/*
		* Stop the refresh tasks when there are no widgets
		*/
        if (alarmManager != null && alarmIntent != null) {
            if (AppPrefs.debugLogging)
                Log.d("RCP::WidgetProvider", "myAlarmManager cancel called");
            // Runs only when the last instance is removed. The cancel matches on the PendingIntent
            // stored by storeAlarm.
            alarmManager.cancel(alarmIntent);
        } else {
            if (AppPrefs.debugLogging)
                Log.d("RCP::WidgetProvider", "myAlarmManager or intent are null");
        }
		/*
		* Stop service when the widget is removed
		*/
		Intent intent = new Intent(context, Service.class);
		// The service already stops itself after each start, so this only affects one still
		// running.
		context.stopService(intent);

        if (AppPrefs.debugLogging)
		    Log.d("RCP::WidgetProvider", "onDisabled called");
	}

	/**
	 * Called only from OkClickListener. In a newly started process both fields stay null, and
	 * onDisabled takes its else branch.
	 */
	static void storeAlarm(AlarmManager timer, PendingIntent intent) {
		alarmManager = timer;
		alarmIntent = intent;
	}

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (AppPrefs.debugLogging)
            Log.d("RCP::WidgetProvider", "onDeleted called");
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		/*
		* Get the widget id passed while creating the intent
		*/
		Bundle extras = intent.getExtras();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Custom action fired by the repeating alarm that OkClickListener schedules.
		if (intent.getAction().equals(updateAction)) {
			/*
			* Only for blind update - Intent to broadcast widget update alarm. When the Timer Expires, the schedule is
			* broadcasted and this method is called with the widget extras
			*/
            if (AppPrefs.debugLogging)
                Log.d("RCP::WidgetProvider", "Root Check Pro Widget UPDATE broadcast");

            if (extras != null) {
				/*
				 * Refresh all widgets at the scheduled interval
				*/
				ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Provider.class.getName());
				// Refreshes every instance of this provider, not just the one that was configured.
				int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
                onUpdate(context, appWidgetManager, allWidgetIds);
			}
        } 
        else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
             /*
             * On Widget is deleted from Android Desktop
             */
            if (AppPrefs.debugLogging)
                Log.d("RCP::WidgetProvider", "Root Check Pro Widget DELETED broadcast");

            // Handled here instead of in super. Only the single id in EXTRA_APPWIDGET_ID reaches
            // onDeleted.
            if (extras != null) {
                /*
                * Get the widget id passed
                */
                int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    onDeleted(context, new int[]{mAppWidgetId});
                }
            }
		} else {
			// AppWidgetProvider dispatches the standard update, enabled and disabled actions to
			// the overrides above.
			super.onReceive(context, intent);
		}
	}
}
