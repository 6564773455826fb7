/*
 * Checks the More root tools tab: each promo card opens its store page, the FIG card shows only
 * when Build.DEVICE matches a listed device, and a tap on the credits link is tracked. Card taps
 * are judged by the next started intent, which must be ACTION_VIEW, and its data address.
 * FigSupportChecker keeps its answer in static checked and supported fields, so both are cleared
 * before a new start with another device forces a fresh detection. touchLink sends a real
 * down-and-up touch at a link's position, so the text view's own link handling opens the page.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.MainTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The More root tools tab: promo cards open their store pages, the FIG card (and the FIG line of
 * the classic credits page) only on a listed device, and the credits link is tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreToolsTest extends AppTestBase {

	/**
	 * Each expected store address is this prefix followed by the package name.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=";

	@Before
	public void noStartDialogs() {
		acceptDisclaimerAndSeeWhatsNew();
	}

	@Test
	public void promoCardsOpenTheirStorePagesAndTheCreditsLinkIsTracked() {
		MainActivity activity = openMoreRootTools();
		// The default test device is not listed, so the FIG card is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.cardViewPromoFIG).getVisibility());
		assertEquals(STORE + "com.galaxy.strikeforce", clickAndGetLink(activity, R.id.cardViewPromoAAR));
		assertEquals(STORE + "net.detectphone.claptofind", clickAndGetLink(activity, R.id.cardViewPromoBPE));
		assertEquals(STORE + "sigapp.musictool.sleeptimer", clickAndGetLink(activity, R.id.cardViewPromoRQL));

		touchLink((TextView) activity.findViewById(R.id.creditsDetails));
		assertEquals("https://website.example/", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(tracked("&ec=CardViewPressed, &ea=Credits-Contributors"));
	}

	@Test
	public void figShowsOnlyOnAListedDevice() {
		ShadowBuild.setDevice("m7");
		MainActivity activity = openMoreRootTools();
		// With the device set to "m7" the FIG card shows and opens its store page.
		assertEquals(STORE + "com.rartool.superextract", clickAndGetLink(activity, R.id.cardViewPromoFIG));
		// A supported device is not also reported as not supported.
		assertEquals(Arrays.asList("m7"), actions("FIGSupport"));

		// A new process with the classic view: its credits page runs the detection itself.
		FigSupportChecker.checked = false;
		FigSupportChecker.supported = false;
		MainActivity.newView = false;
		// The classic credits page shows the FIG line for "m7".
		assertEquals(View.VISIBLE, start().findViewById(R.id.txtSupportFIG).getVisibility());

		// Build.DEVICE must equal a listed name, not merely start with one.
		ShadowBuild.setDevice("m7ulx");
		FigSupportChecker.checked = false;
		FigSupportChecker.supported = false;
		// "m7ulx" starts with a listed name but does not equal one, so the line stays hidden.
		assertEquals(View.GONE, start().findViewById(R.id.txtSupportFIG).getVisibility());
	}

	/** Starts the app and taps the fourth tab. */
	private static MainActivity openMoreRootTools() {
		MainActivity activity = start();
		// Index 3 is the fourth tab, which must be the one moreToolsTabIndex names.
		openTab(activity, 3);
		ShadowLooper.idleMainLooper();
		assertEquals(MainTabs.moreToolsTabIndex, MainTabs.viewPager.getCurrentItem());
		return activity;
	}

	private static String clickAndGetLink(MainActivity activity, int cardId) {
		View card = activity.findViewById(cardId);
		assertEquals(View.VISIBLE, card.getVisibility());
		card.performClick();
		// Taking the started intent off the queue means the next card's check sees only its own
		// intent.
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Taps the middle of the view's first link. */
	private static void touchLink(TextView view) {
		Spanned text = (Spanned) view.getText();
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		// The offset is the middle of the link's span, e.g. a span from 10 to 20 gives 15.
		int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		// Layout positions are measured inside the text area, so the total left and top padding is
		// added to reach view coordinates; y is the midpoint of that line.
		float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Idling lets the click handling posted by the touch run before the test checks the
		// started activity.
		ShadowLooper.idleMainLooper();
	}
}
