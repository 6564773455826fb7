/*
 * Handles the Ok press on the widget setup screen. It reads the hour count typed into Config,
 * saves it through Config's preferences editor and sets a repeating broadcast of
 * Provider.updateAction at that interval. The alarm is passed to Provider, which cancels it in
 * onDisabled. It then draws the widget, returns RESULT_OK with the widget id and finishes Config.
 * Config.onCreate must run first, because prefsEditor and widgetId are set there.
 */
package com.torsalor.rootchecker.Widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.R;

/**
 * OnClickListener for the Ok button of the widget configuration activity.
 */
final class OkClickListener implements View.OnClickListener {
    final EditText intervalInput;
    final Config config;

    OkClickListener(Config config, EditText intervalInput) {
        this.config = config;
        this.intervalInput = intervalInput;
    }

    @Override
    public final void onClick (View v) {
        // Get the entered time interval
        String param = intervalInput.getText().toString();
        // An empty field falls back to 24 hours, the same value Config shows when nothing was
        // saved.
        if (param == null || param.equals("")) {
            config.refreshIntervalHours = 24;
        } else {
            config.refreshIntervalHours = Integer.parseInt(param);
        }

        // Save the preference with time interval
        config.prefsEditor.putInt(config.getString(R.string.sharedPrefNameDefRefIntHrs), config.refreshIntervalHours);
        config.prefsEditor.commit();

        // Get milliseconds from time interval
		long updateFrequency = config.refreshIntervalHours * 60 * 60 * 1000L;

		// The interval is a long: 24 hours gives 86,400,000 ms.
		Intent pendingIntent = new Intent(Provider.updateAction);
		pendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetId); // Provider.onReceive refreshes only a broadcast with extras
		PendingIntent pendingintent = PendingIntent.getBroadcast(config, 
		0, pendingIntent, 0);
		AlarmManager timer = (AlarmManager)config.getSystemService(Context.ALARM_SERVICE);
		timer.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 
		updateFrequency, pendingintent);
		// Provider keeps these in static fields so onDisabled can cancel the alarm.
		Provider.storeAlarm(timer, pendingintent);

		// Update the widget using the Service
        if (AppPrefs.debugLogging)
		    Log.d("RootCheckProConfig", "Config onOkClick appWidgetId: " + config.widgetId);

		AppWidgetManager app_widget_manager = AppWidgetManager.getInstance(config);
		// Empty strings draw "Root: " and "BusyBox: " in the fail colour until the alarm broadcast
		// reaches Provider and it starts Service.
		Service.updateWidget(config, app_widget_manager, config.widgetId, "", "");

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetId);
		// Replaces the RESULT_CANCELED that onCreate set, so the host keeps the widget.
		config.setResult(Activity.RESULT_OK, resultValue);
		String slash = "hours";
		// For example, 1 gives "hour" and 6 gives "6 hours". The starting value "hours" is always
		// overwritten.
		if(config.refreshIntervalHours == 1){
			slash = "hour";
		}else{
			slash = config.refreshIntervalHours + " hours";
		}

		Toast.makeText(config, config.getString(R.string.rcpWidgetStart, slash), Toast.LENGTH_LONG).show();

		// Destroy this task
		config.finish();
    }
}
