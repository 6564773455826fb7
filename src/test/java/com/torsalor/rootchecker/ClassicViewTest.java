/*
 * Exercises the classic paged layout. The tests cover the options-menu toggle between it and the
 * tabbed layout, and the stored choice that keeps the toggle across a change of version code. They
 * also cover the pager's titles and back-key rules, and how results come back after a recreate
 * through the saved-instance bundle. Every test runs with the start dialogs already answered.
 * Layout and results are read from, and preset in, static fields of MainActivity, HomeScreen and
 * ResultParser; setting MainActivity.newView to false before start() selects the classic layout.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torsalor.rootchecker.UI.HomeScreen;
import com.torsalor.rootchecker.parser.ResultParser;
import com.torsalor.rootchecker.parser.ResultsDisplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The classic view: the menu toggle and its stored choice, the pager with its title indicator, the
 * back key, and its results across a recreate.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicViewTest extends AppTestBase {

	@Before
	public void noStartDialogs() {
		acceptDisclaimerAndSeeWhatsNew();
	}

	@Test
	public void menuTogglesToTheClassicViewAndBackAndTheToggleStaysAfterAnUpdate() throws Exception {
		// Changes the package's version code before each start so MainActivity sees that version.
		setVersionCode(45);
		start();
		// At 45 with no stored choice the toggle item is absent from the menu.
		assertNull("version 45 offers a new user no classic view", MainActivity.optionsMenu.findItem(R.id.menuToggleView));

		// Version 44 offers the toggle.
		setVersionCode(44);
		MainActivity activity = start();
		// The toggle flips newView to false and swaps the layouts: the pager appears, the tabs go,
		// and the rebuilt menu lists share first.
		selectMenuItem(activity, R.id.menuToggleView);
		assertFalse(MainActivity.newView);
		assertNotNull(activity.findViewById(R.id.myfivepanelpager));
		assertNull(activity.findViewById(R.id.sliding_tabs));
		assertEquals("the classic menu", R.id.menu_item_share, MainActivity.optionsMenu.getItem(0).getItemId());
		selectMenuItem(activity, R.id.menuToggleView);
		assertTrue(MainActivity.newView);
		assertNotNull(activity.findViewById(R.id.sliding_tabs));
		assertNull(activity.findViewById(R.id.myfivepanelpager));

		// After the update to 45 the stored choice keeps the toggle in the menu.
		setVersionCode(45);
		// The choice made under 44 was stored, so after the move to 45 the toggle is still
		// offered.
		start();
		assertNotNull(MainActivity.optionsMenu.findItem(R.id.menuToggleView));
	}

	@Test
	public void indicatorFollowsThePagerAndBackGoesToTheRootPageThenExits() {
		MainActivity.newView = false;
		MainActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.myfivepanelpager);
		assertEquals("Credits Root BusyBox", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1)
				+ " " + pager.getAdapter().getPageTitle(2));
		// The pager opens on the middle page, index 1, the root page.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shareOffered());

		// The indicator's listener refreshes the menu: no sharing on the credits page.
		pager.setCurrentItem(0);
		// Idling lets the page-change listener's menu refresh run before share is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(shareOffered());
		// Back from the credits page returns to page 1 instead of leaving, and share is offered
		// again.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shareOffered());

		// Back from page 2 also returns to page 1 without finishing; only a second back on page 1
		// finishes the activity.
		pager.setCurrentItem(2);
		activity.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void classicResultsSurviveARecreate() {
		MainActivity.newView = false;
		// The controller is kept so this same activity's state can be saved and the activity
		// destroyed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowLooper.idleMainLooper();
		// Results as the checks' display code shows them on the root and BusyBox pages.
		MainActivity.rootChecked = true;
		// The root details text is captured here so the restored view can be compared with it.
		ResultsDisplay.showSuperUserStatus(activity, "canSUtrue");
		String details = HomeScreen.rootDetailsText;
		MainActivity.busyboxChecked = true;
		// Set before showBusyBoxResult because the restored details view is later compared with
		// this field.
		ResultParser.busyBoxResult = activity.getString(R.string.bbInstalledVer) + " v1.36.1";
		ResultsDisplay.showBusyBoxResult(activity, "BusyBox v1.36.1");

		Bundle state = new Bundle();
		// State is saved before the activity is torn down, as Android does before a recreate.
		controller.saveInstanceState(state).pause().stop().destroy();
		// Only the bundle carries the results into the new activity.
		MainActivity.rootChecked = false;
		MainActivity.busyboxChecked = false;
		clearShownResults();
		// The new activity receives only the saved bundle.
		Robolectric.buildActivity(MainActivity.class).setup(state);
		ShadowLooper.idleMainLooper();

		assertTrue(MainActivity.rootChecked);
		assertEquals(activity.getString(R.string.rootSuccessMsg), HomeScreen.rootResultsView.getText().toString());
		assertEquals(0xFF00C900, HomeScreen.rootResultsView.getCurrentTextColor());
		assertEquals(details, HomeScreen.rootDetailsView.getText().toString());
		assertEquals(View.VISIBLE, HomeScreen.rootDetailsView.getVisibility());
		// After the restore the root check button carries the 0xFF005500 text colour.
		assertEquals(0xFF005500, HomeScreen.rootCheckButton.getCurrentTextColor());
		assertTrue(MainActivity.busyboxChecked);
		assertEquals(activity.getString(R.string.busyboxSuccessMsg), HomeScreen.busyBoxResultsView.getText().toString());
		assertEquals(ResultParser.busyBoxResult, HomeScreen.busyBoxDetailsView.getText().toString());
		assertEquals(View.VISIBLE, HomeScreen.busyBoxDetailsLabel.getVisibility());
		assertEquals(0xFF00C900, HomeScreen.busyBoxDetailsView.getCurrentTextColor());
	}

	private static boolean shareOffered() {
		return MainActivity.optionsMenu.findItem(R.id.menu_item_share).isVisible();
	}

	/**
	 * Reinstalls this app's package info with the new versionCode, replacing the entry the package
	 * manager returns.
	 */
	private static void setVersionCode(int versionCode) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
		info.versionCode = versionCode;
		Shadows.shadowOf(pm).installPackage(info);
	}
}
