/*
 * Robolectric tests drive the home-screen widget from outside: widgets are placed through the
 * shadow AppWidgetManager, the Config activity is built and clicked, alarms are fired and
 * broadcasts are sent. The results are read back from the shadow alarm manager, the recorded
 * service starts and stops, the latest toast and the views the widget manager renders. The private
 * helpers at the end wrap those shadows. startedServiceIds drains the recorded starts, so each
 * call reports only what happened since the previous one.
 */
package com.torsalor.rootchecker.Widget;

import static com.torsalor.rootchecker.AppTestBase.logged;
import static com.torsalor.rootchecker.AppTestBase.pollUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * One hour in milliseconds, 3,600,000. The 1000L literal makes the product a long, so 6 *
	 * HOUR_MS is 21,600,000 ms, the interval expected after entering 6.
	 */
	private static final long HOUR_MS = 60 * 60 * 1000L;

	private Application app;
	private AppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = AppWidgetManager.getInstance(app);
		// Provider's alarm state is reached through a static call, and static fields survive from
		// one Robolectric test to the next. It is therefore set to nulls before each test, because
		// several tests expect exactly one scheduled alarm.
		Provider.storeAlarm(null, null);
	}

	@Test
	public void configOkStoresTheIntervalSetsTheAlarmAndUpdatesTheWidget() {
		int id = placeWidget();
		Config config = startConfig(id);
		// A widget that was never configured shows 24 in the hours field.
		assertEquals("24", input(config).getText().toString());

		clickOk(config, "6");

		// A second Config for the same widget id reads back 6, so the entered value is persisted
		// and not only held by the first activity.
		assertEquals("6", input(startConfig(id)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
		// RTC alarms do not wake the device. The repeat interval is the entered hours times
		// HOUR_MS.
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(6 * HOUR_MS, alarm.interval);
		assertTrue(Shadows.shadowOf(alarm.operation).isBroadcast());
		// The PendingIntent must be a broadcast carrying Provider.updateAction, which is what the
		// alarm test below fires at the provider.
		assertEquals(Provider.updateAction, Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());
		// Robolectric records started services without running them, so the widget still shows
		// bare labels in the fail color.
		assertStatus(id, R.id.rootStatusResults, "Root: ", R.color.fail_text);
		assertStatus(id, R.id.busyboxStatusResults, "BusyBox: ", R.color.fail_text);
		// The widget host keeps a newly placed widget only if the configuration activity returns
		// RESULT_OK with the widget id in its result intent.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(config).getResultCode());
		assertEquals(id, Shadows.shadowOf(config).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("The widget will refresh every 6 hours.", ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());
	}

	@Test
	public void configEmptyFieldMeans24HoursAndOneIsSingular() {
		int id = placeWidget();
		clickOk(startConfig(id), "");
		assertEquals(24 * HOUR_MS, onlyAlarm().interval);
		assertEquals("The widget will refresh every 24 hours.", ShadowToast.getTextOfLatestToast());

		// Each OK replaces the earlier alarm instead of adding one. onlyAlarm still finds exactly
		// one, now 3,600,000 ms, and the toast says "hour" without a number.
		clickOk(startConfig(id), "1");
		assertEquals(HOUR_MS, onlyAlarm().interval);
		assertEquals("The widget will refresh every hour.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void configCancelOrInvalidIdLeavesTheWidgetCanceled() {
		Config config = startConfig(placeWidget());
		// Cancel gives RESULT_CANCELED, so the host drops the widget, and no alarm is scheduled.
		config.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// Built with no widget id extra, the activity finishes already during create.
		assertTrue(Robolectric.buildActivity(Config.class).create().get().isFinishing());
	}

	@Test
	public void providerEnablesBindsClicksAndStartsTheService() {
		int id = placeWidget();

		// The GAv4 line is the text that GoogleAnalytics.dispatchLocalHits logs for an
		// EventBuilder hit with category WidgetStarted and action true. Placing the widget
		// therefore both sends and dispatches that hit.
		assertTrue(logged("Fabric", "Crashlytics"));
		assertTrue(logged("GAv4", "&ec=WidgetStarted, &ea=true"));
		// Placing one widget starts the refresh Service exactly once, with that widget's id as
		// extra.
		assertEquals("[" + id + "]", startedServiceIds().toString());

		// The logo opens MainActivity, while the text area starts the Service again for the same
		// id. The earlier start was drained, so only the click's start is seen.
		widgetView(id, R.id.widImgLogo).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowApp().getNextStartedActivity().getComponent().getClassName());
		widgetView(id, R.id.widTextViewLayout).performClick();
		assertEquals("[" + id + "]", startedServiceIds().toString());
	}

	@Test
	public void updateAlarmRefreshesEveryWidgetOfTheProvider() {
		// Two widgets are placed but only the first is configured. The alarm's broadcast still
		// refreshes both, in placement order.
		int first = placeWidget();
		int second = placeWidget();
		clickOk(startConfig(first), "6");
		// Drops the starts from placing and configuring, so that only the alarm's starts are
		// counted.
		shadowApp().clearStartedServices();

		alarms().fireAlarm(onlyAlarm());
		// The broadcast is delivered through the main looper, so the looper must be idled before
		// the starts are read.
		ShadowLooper.idleMainLooper();
		assertEquals("[" + first + ", " + second + "]", startedServiceIds().toString());

		// The update action without extras refreshes nothing.
		app.sendBroadcast(new Intent(Provider.updateAction));
		ShadowLooper.idleMainLooper();
		assertTrue(startedServiceIds().isEmpty());
	}

	@Test
	public void deletedReachesOnDeletedAndDisabledCancelsTheAlarmAndStopsTheService() {
		final List<String> deleted = new ArrayList<String>();
		// The anonymous subclass records what reaches onDeleted in place of Provider's own
		// handling.
		Provider provider = new Provider() {
			@Override
			public void onDeleted(Context context, int[] appWidgetIds) {
				deleted.add(Arrays.toString(appWidgetIds));
			}
		};
		// A delete broadcast with a single EXTRA_APPWIDGET_ID reaches onDeleted as a one-element
		// array, "[7]".
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// Extras without a widget id do not reach onDeleted.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra("other", 1));
		assertEquals("[[7]]", deleted.toString());

		clickOk(startConfig(placeWidget()), "6");
		// Once a configured widget has set the alarm, the disabled broadcast must cancel it and
		// stop the Service.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(Service.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
	}

	/** Holds the refresh at the gate when it runs off the main thread. */
	public static class GatedService extends Service {
		/**
		 * Opened once, by the machine-check test. While it is shut, the background part of the
		 * refresh waits in getApplicationContext.
		 */
		static final CountDownLatch gate = new CountDownLatch(1);

		@Override
		public Context getApplicationContext() {
			// Only calls made off the main thread block, so the service's create and start are not
			// held up. The wait gives up after 10 seconds, so a gate that is never opened cannot
			// hang the run.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag, which catching InterruptedException clears.
					Thread.currentThread().interrupt();
				}
			}
			return super.getApplicationContext();
		}
	}

	@Test
	public void serviceWritesTheMachineCheckIntoTheWidget() throws Exception {
		int id = placeWidget();
		android.app.Service service = Robolectric.buildService(GatedService.class,
				new Intent(app, GatedService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
				.create().startCommand(0, 1).get();

		assertEquals("Updating the widget", ShadowToast.getTextOfLatestToast());
		// The checks run off the main thread, so the start returns before they finish.
		assertFalse(Shadows.shadowOf(service).isStoppedBySelf());
		GatedService.gate.countDown();
		// Waits up to 10,000 ms for the service to stop itself, which marks the end of the
		// refresh.
		pollUntil(() -> Shadows.shadowOf(service).isStoppedBySelf(), 10000);
		// The expected text comes from the test machine itself. If su -c id exits 0 there, the
		// widget must show "Root: Installed!" in the success color, and otherwise "Not Installed!"
		// in the fail color, so the test holds on rooted and unrooted hosts alike.
		assertMachineStatus(id, R.id.rootStatusResults, "Root: ", exitsZero("su", "-c", "id"));
		assertMachineStatus(id, R.id.busyboxStatusResults, "BusyBox: ", exitsZero("sh", "-c", "command -v busybox"));
	}

	private int placeWidget() {
		// The shadow creates a widget with the appwidgetlayout layout, returns its new id and
		// calls the provider's update for it. This is why placing alone already starts the
		// Service.
		return Shadows.shadowOf(widgets).createWidget(Provider.class, R.layout.appwidgetlayout);
	}

	private static Config startConfig(int id) {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		return Robolectric.buildActivity(Config.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	private static EditText input(Config config) {
		return (EditText) config.findViewById(R.id.setTimeInterval);
	}

	private static void clickOk(Config config, String hours) {
		input(config).setText(hours);
		config.findViewById(R.id.btnOk).performClick();
	}

	private ShadowApplication shadowApp() {
		return Shadows.shadowOf(app);
	}

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		// Fails the test unless exactly one alarm is scheduled, then returns that alarm.
		assertEquals(1, alarms().getScheduledAlarms().size());
		return alarms().getScheduledAlarms().get(0);
	}

	/** Widget ids of the Service starts recorded since the last call, in order. */
	private List<Integer> startedServiceIds() {
		List<Integer> ids = new ArrayList<Integer>();
		Intent intent;
		// getNextStartedService removes the intent it returns and gives null once none are left.
		while ((intent = shadowApp().getNextStartedService()) != null) {
			assertEquals(Service.class.getName(), intent.getComponent().getClassName());
			// A start without the id extra shows up as -1.
			ids.add(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
		return ids;
	}

	private View widgetView(int id, int viewId) {
		return Shadows.shadowOf(widgets).getViewFor(id).findViewById(viewId);
	}

	private void assertStatus(int id, int viewId, String text, int color) {
		TextView view = (TextView) widgetView(id, viewId);
		assertEquals(text, view.getText().toString());
		// Compares resolved color values, because getCurrentTextColor returns a color int and not
		// a resource id.
		assertEquals(app.getResources().getColor(color), view.getCurrentTextColor());
	}

	private void assertMachineStatus(int id, int viewId, String label, boolean installed) {
		// For example, label "Root: " with installed true expects "Root: Installed!" in
		// success_text.
		assertStatus(id, viewId, label + (installed ? "Installed!" : "Not Installed!"),
				installed ? R.color.success_text : R.color.fail_text);
	}

	/** The machine's own answer, found apart from the app's check. */
	private static boolean exitsZero(String... command) {
		try {
			// Exit code 0 counts as present. A command that cannot be started throws and counts as
			// absent. For busybox, command -v exits 0 only when it finds busybox on the PATH.
			return new ProcessBuilder(command).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
