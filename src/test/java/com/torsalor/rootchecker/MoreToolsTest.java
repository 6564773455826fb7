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
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.MainTabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The More root tools tab: promo cards open their store pages, the FIG card (and the FIG line of
 * the classic credits page) only on a listed device, and the credits link is tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreToolsTest {

	private static final String STORE = "https://play.google.com/store/apps/details?id=";

	@Before
	@After
	public void resetStatics() {
		MainActivity.newView = true;
		FigSupportChecker.checked = false;
		FigSupportChecker.supported = false;
	}

	@Test
	public void promoCardsOpenTheirStorePagesAndTheCreditsLinkIsTracked() {
		MainActivity activity = openMoreRootTools();
		assertEquals(View.GONE, activity.findViewById(R.id.cardViewPromoFIG).getVisibility());
		assertEquals(STORE + "com.galaxy.strikeforce", clickAndGetLink(activity, R.id.cardViewPromoAAR));
		assertEquals(STORE + "net.detectphone.claptofind", clickAndGetLink(activity, R.id.cardViewPromoBPE));
		assertEquals(STORE + "sigapp.musictool.sleeptimer", clickAndGetLink(activity, R.id.cardViewPromoRQL));

		touchLink((TextView) activity.findViewById(R.id.creditsDetails));
		assertEquals("https://website.example/", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(logged("&ec=CardViewPressed, &ea=Credits-Contributors"));
	}

	@Test
	public void figShowsOnlyOnAListedDevice() {
		ShadowBuild.setDevice("m7");
		MainActivity activity = openMoreRootTools();
		assertEquals(STORE + "com.rartool.superextract", clickAndGetLink(activity, R.id.cardViewPromoFIG));
		assertTrue(logged("&ec=FIGSupport, &ea=m7"));

		// A new process with the classic view: its credits page runs the detection itself.
		FigSupportChecker.checked = false;
		FigSupportChecker.supported = false;
		MainActivity.newView = false;
		assertEquals(View.VISIBLE, start().findViewById(R.id.txtSupportFIG).getVisibility());

		// Build.DEVICE must equal a listed name, not merely start with one.
		ShadowBuild.setDevice("m7ulx");
		FigSupportChecker.checked = false;
		FigSupportChecker.supported = false;
		assertEquals(View.GONE, start().findViewById(R.id.txtSupportFIG).getVisibility());
	}

	private static MainActivity start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", 0).edit()
				.putBoolean("disclaimerDisplayed", true).putBoolean("disclaimerAccepted", true)
				.putLong("whats_new_last_version", 45).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Starts the app and taps the fourth tab. */
	private static MainActivity openMoreRootTools() {
		MainActivity activity = start();
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		strip.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MainTabs.moreToolsTabIndex, MainTabs.viewPager.getCurrentItem());
		return activity;
	}

	private static String clickAndGetLink(MainActivity activity, int cardId) {
		View card = activity.findViewById(cardId);
		assertEquals(View.VISIBLE, card.getVisibility());
		card.performClick();
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Taps the middle of the view's first link. */
	private static void touchLink(TextView view) {
		Spanned text = (Spanned) view.getText();
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private static boolean logged(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			if (item.msg.contains(hit)) {
				return true;
			}
		}
		return false;
	}
}
