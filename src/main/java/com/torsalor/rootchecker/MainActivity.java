/*
 * Main screen of the root checker. On start it sets up ads, crash reporting, preferences,
 * analytics and licensing, then shows a tabbed layout or an older pager layout depending on
 * newView. Most state lives in public static fields shared with the screens and check tasks. A new
 * check therefore first clears the matching ResultParser fields and then starts an AsyncTask. The
 * menu, sharing, back handling and state saving each branch on newView, and the two layouts use
 * different page numbers. Running tasks and the license helper are released in onDestroy.
 */
package com.torsalor.rootchecker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.google.AdHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.UI.MainTabs;
import com.torsalor.rootchecker.dialogs.AboutDialog;
import com.torsalor.rootchecker.dialogs.RecommendDialog;
import com.torsalor.rootchecker.licensing.LicenseInfo;
import com.torsalor.rootchecker.rootchecks.BusyBoxCheckTask;
import com.torsalor.rootchecker.rootchecks.VerifyRootTask;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.parser.ResultSharer;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends ActionBarActivity {
	/**
	 * Set again on every onCreate from AppUtils.
	 */
	public static String versionName;
	public static long versionCode;

	/**
	 * Set true as soon as a check's task has been started, not when it finishes. In the old layout
	 * it is also restored from saved state.
	 */
	public static boolean rootChecked = false;
	public static boolean busyboxChecked = false;

	/**
	 * Created at class load. RootShell declares no fields, and its runCommand is static.
	 */
	public static RootShell shell = new RootShell();
	/**
	 * Kept so onDestroy can cancel a running check. Each call to startRootCheck replaces it.
	 */
	public static VerifyRootTask rootTask = null;
	public static AsyncTask busyboxTask = null;
	public static Menu optionsMenu;
	/**
	 * True selects the tabbed layout and false the older pager layout. This class only ever sets
	 * it to false, when the user switches to the old view.
	 */
	public static boolean newView = true;
	public static boolean suAppInstalled = false;
	public static boolean suBinaryInstalled = false;
	public static boolean rootAccessGranted = false;

	/**
	 * Cleared at the start of every root check.
	 */
	public static boolean detailsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdHelper.showAdMob(this);

		// Log all the exceptions
		Fabric.with(this, new Crashlytics());
		// Make sure AsyncTask is loaded from the main thread
		try {
			// A failure here is only logged, and start-up continues.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable e) {
			Crashlytics.logException(e);
		}
		// Loads preferences such as disclaimerAccepted and isOldViewActivated, which the menu and
		// check methods read later.
		AppPrefs.init(this);
		versionName = AppUtils.getVersionName(this);
		// versionCode decides which menu onCreateOptionsMenu inflates.
		versionCode = AppUtils.getVersionCode(this);
		// Must run before any menu handler or check method, because those send through
		// AnalyticsTracker.tracker without a null check.
		AnalyticsTracker.initTracker(this);

		// A first launch uses the tabbed layout, since newView starts true. After a switch to the
		// old view, later onCreate calls in the same process keep the old layout.
		if (!newView)
			HomeScreen.initHomeScreen(this);
		else
			MainTabs.initMainScreen(this);

		AppUtils.showAppropriateDialog(this, AppUtils.createDialogBundle("onCreate"));

		LicenseInfo.init(this);
	}

	// On Create Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// options_no_old is used when the Amazon store is installed, or when versionCode is at
		// least 45 and the old view was never activated.
		if (!AppUtils.isAmazonStoreInstalled(this)
				&& ((versionCode < 45L) || (AppPrefs.isOldViewActivated()))) {
			// Example: with versionCode 40 and no Amazon store, the tabbed view gets options_new.
			// With versionCode 50 and the old view never activated, options_no_old is used.
			if (newView)
				getMenuInflater().inflate(R.menu.options_new, menu);
			else
				getMenuInflater().inflate(R.menu.options_old, menu);
		} else
			getMenuInflater().inflate(R.menu.options_no_old, menu);
		// Keeps the latest menu in a static field. onPrepareOptionsMenu refreshes it each time the
		// menu is shown.
		optionsMenu = menu;
		updateMenuVisibility(menu);
		return true;
	}

	// On Prepare Options Menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		return true;
	}

	@SuppressWarnings("deprecation")
	public static void updateMenuVisibility(Menu menu) {
		try {
			if ((newView) && MainTabs.viewPager != null) {

				int currentPage = MainTabs.viewPager.getCurrentItem();
				MenuItem shareItem = menu
						.findItem(R.id.menu_item_share);
				if (shareItem != null)
					if ((currentPage == MainTabs.rootTabIndex)
							|| (currentPage == MainTabs.busyBoxTabIndex)) {
						shareItem.setVisible(true);
					} else {
						if ((currentPage == MainTabs.resultsTabIndex) || (currentPage == MainTabs.moreToolsTabIndex)) {
							shareItem.setVisible(false);
						}
					}
				MenuItem recommendItem = menu.findItem(R.id.menuRecommend);
				if (recommendItem != null) {
					if (currentPage == MainTabs.rootTabIndex)
						recommendItem.setVisible(true);
					else
						recommendItem.setVisible(false);
				}
			} else {

				if (HomeScreen.pager.getCurrentItem() == 0)
					menu.getItem(0).setVisible(false);
				else if (HomeScreen.pager.getCurrentItem() == 1)
					menu.getItem(0).setVisible(true);
			}

			// The view toggle is hidden below SDK 11, whichever layout is active.
			if (AppUtils.getSdkVersion() < 11
					&& menu.findItem(R.id.menuToggleView) != null) {
				menu.findItem(R.id.menuToggleView).setVisible(false);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	// On Option Item Selected
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items set this true. Any other item is passed to the superclass.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menuRecommend:
			try {
				new RecommendDialog().show(getSupportFragmentManager(),
						"RecommendDialog");
			} catch (Exception ex) {
				Crashlytics.logException(ex);
			}
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("MenuItemSelected").setAction("RecommendDialog").build());
			// dispatchLocalHits sends queued hits right away instead of waiting for the next
			// scheduled dispatch.
			GoogleAnalytics.getInstance(this).dispatchLocalHits();
			result = true;
			break;
		// Switching to the old view stores that choice in preferences, sets newView false and
		// rebuilds HomeScreen. Switching back is left to MainTabs.openMainScreen, and newView is
		// not changed here.
		case R.id.menuToggleView:
			if (newView) {
				AppPrefs.activateOldView();
				if (AppPrefs.disclaimerAccepted)
					AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
							.setCategory("MenuItemSelected").setAction("OldView").build());
				newView = false;
				HomeScreen.initHomeScreen(this);
			} else {
				if (AppPrefs.disclaimerAccepted)
					AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
							.setCategory("MenuItemSelected").setAction("NewView").build());
				MainTabs.openMainScreen(this);
			}
			result = true;
			break;
		// Page numbers differ by layout. The tabbed view shares root results on page 0 and BusyBox
		// results on page 1, while the old view uses pages 1 and 2. On any other page nothing is
		// shared, but the event is still sent.
		case R.id.menu_item_share:
			if (newView) {
				if (MainTabs.viewPager.getCurrentItem() == 0) {
					ResultSharer.shareResults(this, false);
				} else if (MainTabs.viewPager.getCurrentItem() == 1) {
					ResultSharer.shareBusyBoxResults(this);
				}
			} else {
				if (HomeScreen.pager.getCurrentItem() == 1) {
					ResultSharer.shareResults(this, false);
				} else if (HomeScreen.pager.getCurrentItem() == 2) {
					ResultSharer.shareBusyBoxResults(this);
				}
			}
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("MenuItemSelected").setAction("ShareResults").build());
			result = true;
			break;
		case R.id.menuAbout:
			if (AppPrefs.disclaimerAccepted) {
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MenuItemSelected").setAction("AboutDialog").build());
				GoogleAnalytics.getInstance(this).dispatchLocalHits();
			}
			try {
				new AboutDialog().show(getSupportFragmentManager(), "AboutDialog");
			} catch (Exception ex) {
				Crashlytics.logException(ex);
			}
			result = true;
			break;
		case R.id.menuDisclaimer:
			if (AppPrefs.disclaimerAccepted) {
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MenuItemSelected").setAction("DisclaimerDialog").build());
				GoogleAnalytics.getInstance(this).dispatchLocalHits();
			}
			AppUtils.showDisclaimerDialog(this);
			result = true;
			break;
		case R.id.menuWhatsNew:
			if (AppPrefs.disclaimerAccepted) {
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MenuItemSelected").setAction("WhatsNewDialog").build());
				GoogleAnalytics.getInstance(this).dispatchLocalHits();
			}
			AppUtils.showWhatsNewDialog(this);
			result = true;
			break;
		case R.id.menuExit:
			if (AppPrefs.disclaimerAccepted) {
				AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("MenuItemSelected").setAction("Exit").build());
				GoogleAnalytics.getInstance(this).dispatchLocalHits();
			}
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Clears every root result field in ResultParser and the task's counters first, so the new run
	 * starts with no values from the previous one. The task is kept in rootTask so it can be
	 * cancelled. rootChecked becomes true right after execute, marking that a check was started.
	 */
	public static void startRootCheck(Activity activity) {
		rootChecked = false;
		ResultParser.suManagerResults = "";
		ResultParser.adbSecureStatus = "";
		ResultParser.pathResults = "";
		ResultParser.rootUid = "";
		ResultParser.rootGid = "";
		ResultParser.rootContext = "";
		ResultParser.rootResults = "";
		ResultParser.systemFileResults = "";
		ResultParser.rootFound = false;
		detailsLoaded = false;
		VerifyRootTask.attemptCount = 0;
		VerifyRootTask.elapsedSeconds = 0;
		if (AppPrefs.disclaimerAccepted) {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ButtonClicked").setAction("AdvancedRootCheck").build());
			GoogleAnalytics.getInstance(activity).dispatchLocalHits();
		}
		// execute returns the task itself, which is why it is cast back to VerifyRootTask.
		rootTask = (VerifyRootTask) new VerifyRootTask(activity).execute(new Void[0]);
		rootChecked = true;
	}

	// Do BusyBox check
	public static void startBusyboxCheck(Activity activity) {
		// Follows the same steps as startRootCheck, using the BusyBox result fields. The task is
		// stored as a plain AsyncTask.
		busyboxChecked = false;
		ResultParser.busyBoxEnvPath = "";
		ResultParser.busyBoxBinaryLoc = "";
		ResultParser.busyBoxFileInfo = "";
		ResultParser.busyBoxVersion = "";
		ResultParser.busyBoxApplets = "";
		ResultParser.busyBoxResult = "";
		ResultParser.busyBoxFound = false;

		if (AppPrefs.disclaimerAccepted) {
			AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ButtonClicked").setAction("AdvancedBusyboxCheck").build());
			GoogleAnalytics.getInstance(activity).dispatchLocalHits();
		}
		busyboxTask = (new BusyBoxCheckTask(activity))
				.execute(new Void[0]);
		busyboxChecked = true;
	}

	// On Save Instance State
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the old layout saves state. Booleans are saved only when true, strings only when
		// non-null, non-empty and not a lone newline, and colours only when non-zero.
		// onRestoreInstanceState reads absent keys back as false, null or 0. For example, a
		// details text holding only a newline comes back as null.
		if (!newView) {
			if (rootChecked) {
				outState.putBoolean("rootVerified", rootChecked);
			}
			if (busyboxChecked) {
				outState.putBoolean("busyboxVerified", busyboxChecked);
			}

			if ((HomeScreen.rootDetailsText != null)
					&& (!"".equalsIgnoreCase(HomeScreen.rootDetailsText))
					&& (!"\n".equalsIgnoreCase(HomeScreen.rootDetailsText))) {
				outState.putString("rootDetailedResults",
						HomeScreen.rootDetailsText);
			}
			if (HomeScreen.rootDetailsColor != 0) {
				outState.putInt("rootDetailedResultsTextColor",
						HomeScreen.rootDetailsColor);
			}
			if ((HomeScreen.rootResultsText != null)
					&& (!"".equalsIgnoreCase(HomeScreen.rootResultsText))
					&& (!"\n".equalsIgnoreCase(HomeScreen.rootResultsText))) {
				outState.putString("rootResults",
						HomeScreen.rootResultsText);
			}
			if (HomeScreen.rootResultsColor != 0) {
				outState.putInt("rootResultsTextColor",
						HomeScreen.rootResultsColor);
			}
			if (HomeScreen.rootButtonColor != 0) {
				outState.putInt("btnRootCheckTextColor",
						HomeScreen.rootButtonColor);
			}

			if ((HomeScreen.busyBoxDetailsText != null)
					&& (!"".equalsIgnoreCase(HomeScreen.busyBoxDetailsText))
					&& (!"\n".equalsIgnoreCase(HomeScreen.busyBoxDetailsText))) {
				outState.putString("busyboxDetailedResults",
						HomeScreen.busyBoxDetailsText);
			}
			if (HomeScreen.busyBoxDetailsColor != 0) {
				outState.putInt("busyboxDetailedResultsTextColor",
						HomeScreen.busyBoxDetailsColor);
			}
			if ((HomeScreen.busyBoxResultsText != null)
					&& (!"".equalsIgnoreCase(HomeScreen.busyBoxResultsText))
					&& (!"\n".equalsIgnoreCase(HomeScreen.busyBoxResultsText))) {
				outState.putString("busyboxResults",
						HomeScreen.busyBoxResultsText);
			}
			if (HomeScreen.busyBoxResultsColor != 0) {
				outState.putInt("busyboxResultsTextColor",
						HomeScreen.busyBoxResultsColor);
			}
			if (HomeScreen.busyBoxButtonColor != 0) {
				outState.putInt("btnBusyBoxTextColor",
						HomeScreen.busyBoxButtonColor);
			}
		}
		// Workaround for bug 19917
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	// On Restore Instance Value
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs only when newView is false at restore time. It overwrites every HomeScreen field,
		// including those whose keys were not saved.
		if (!newView) {
			rootChecked = savedInstanceState.getBoolean("rootVerified");
			busyboxChecked = savedInstanceState.getBoolean("busyboxVerified");
			HomeScreen.rootDetailsText = savedInstanceState
					.getString("rootDetailedResults");
			HomeScreen.rootDetailsColor = savedInstanceState
					.getInt("rootDetailedResultsTextColor");
			HomeScreen.rootResultsText = savedInstanceState
					.getString("rootResults");
			HomeScreen.rootResultsColor = savedInstanceState
					.getInt("rootResultsTextColor");
			HomeScreen.rootButtonColor = savedInstanceState
					.getInt("btnRootCheckTextColor");
			HomeScreen.busyBoxDetailsText = savedInstanceState
					.getString("busyboxDetailedResults");
			HomeScreen.busyBoxDetailsColor = savedInstanceState
					.getInt("busyboxDetailedResultsTextColor");
			HomeScreen.busyBoxResultsText = savedInstanceState
					.getString("busyboxResults");
			HomeScreen.busyBoxResultsColor = savedInstanceState
					.getInt("busyboxResultsTextColor");
			HomeScreen.busyBoxButtonColor = savedInstanceState
					.getInt("btnBusyBoxTextColor");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	// On Destroy
	@Override
	public void onDestroy() {
		// cancel(true) allows a running task's thread to be interrupted. Both paths call
		// super.onDestroy exactly once; in the catch case that happens after logging.
		try {
			if (rootTask != null) {
				rootTask.cancel(true);
			}
			if (busyboxTask != null) {
				busyboxTask.cancel(true);
			}

			if (LicenseInfo.helper != null) {
				LicenseInfo.helper.dispose();
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			super.onDestroy();
			return;
		}
		super.onDestroy();
	}

	// On Back Button Clicked
	@TargetApi(5)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below SDK 5 the framework does not call onBackPressed, so a first back press is sent to
		// it here. The key event still goes to the superclass afterwards.
		if (Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The tabbed view closes at once. In the old view, back on page 1 closes the screen, and
		// back on any other page returns to page 1. For example, from page 2 it takes two presses
		// to exit.
		if (newView) {
			finish();
		} else {
			if (HomeScreen.pager.getCurrentItem() == 1) {
				finish();
			} else {
				HomeScreen.pager.setCurrentItem(1);
			}
		}
	}
}
