/*
 * Checks what MainActivity does with each licence answer. A refusal puts purchase cards at the
 * head of the root and BusyBox lists; they open the store page, and through their menu share a
 * wrong-licence report. A later application error changes nothing, while a retry answer hides the
 * cards. The network is disconnected before every test so the update check that follows an answer
 * fails without leaving the machine, and its UpdatesError events show how often it ran. A new
 * LicenseCallback on the running activity stands for a later licence answer arriving.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torsalor.rootchecker.licensing.LicenseCallback;
import com.torsalor.rootchecker.licensing.LicenseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends AppTestBase {

	@Before
	public void noNetwork() {
		// Keeps the update check that follows the licence answer off the network.
		disconnectNetwork();
	}

	@Test
	public void refusedLicenceShowsPurchaseCardsThatOpenTheStoreAndReportAWrongLicence() throws Exception {
		MainActivity activity = startAndAwaitLicence();
		// The answer at start is a refusal, recorded as "N".
		assertEquals(Arrays.asList("N"), actions("Licensed"));
		ViewGroup rootCard = firstCard(activity, R.id.verifyRootlinLayout);
		ViewGroup busyBoxCard = firstCard(activity, R.id.verifyBusyBoxlinLayout);
		// The purchase cards take ids 101 and 102, which the second test uses to find them.
		assertEquals(101, rootCard.getId());
		assertEquals(102, busyBoxCard.getId());

		rootCard.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		// The store page is opened for this app's own package id.
		assertEquals("com.torsalor.rootchecker", store.getData().getQueryParameter("id"));

		// The wrong-licence report shares the root results, so a check has to have run.
		activity.findViewById(R.id.cardViewVerifyRoot).performClick();
		waitForRootCheck(30000);
		chooseLicenceMenuItem(rootCard);

		Intent share = sharedIntent(activity);
		// The shared report carries the licence status and, under "License Incorrect?", the stored
		// response code.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("License: N" + NL + "License Incorrect? 561"));
		assertEquals(Arrays.asList("N"), actions("LicensedIncorrect"));
		// After the report both purchase cards are hidden.
		assertEquals(View.GONE, rootCard.getVisibility());
		assertEquals(View.GONE, busyBoxCard.getVisibility());
	}

	@Test
	public void applicationErrorChangesNothingAndRetryHidesTheCards() {
		MainActivity activity = startAndAwaitLicence();
		View rootCard = activity.findViewById(101);
		View busyBoxCard = activity.findViewById(102);
		LicenseCallback callback = new LicenseCallback(activity);

		// An application error keeps status "N" and both cards visible.
		callback.applicationError(6);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("6"), actions("LicensedError"));
		assertEquals("N", LicenseInfo.licenseStatus);
		assertEquals(View.VISIBLE, rootCard.getVisibility());
		assertEquals(View.VISIBLE, busyBoxCard.getVisibility());
		// No second update check follows an error.
		assertEquals(1, actions("UpdatesError").size());

		// dontAllow(515) sets status "R" and hides the cards, but responseCode keeps the earlier
		// "561".
		callback.dontAllow(515);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("515"), actions("LicensedRetry"));
		assertEquals("R", LicenseInfo.licenseStatus);
		assertEquals("561", LicenseInfo.responseCode);
		assertEquals(View.GONE, rootCard.getVisibility());
		assertEquals(View.GONE, busyBoxCard.getVisibility());
		// The card events are recorded in order: both cards shown at the refusal, both removed at
		// the retry.
		assertEquals(Arrays.asList("showedVerifyRoot", "showedVerifyBusyBox", "removedVerifyRoot", "removedVerifyBusyBox"),
				actions("LicensePurchaseCard"));
		// LicensedDetails logs each answer's code in order: the refusal, the error, the retry.
		assertEquals(Arrays.asList("561", "6", "515"), actions("LicensedDetails"));
		// A retry is followed by the update check, as a refusal is.
		assertEquals(2, actions("UpdatesError").size());
	}

	private static ViewGroup firstCard(MainActivity activity, int layoutId) {
		// The purchase card is expected as the first child of the list layout.
		return (ViewGroup) ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0);
	}

	/** Opens the card's overflow menu and picks its one item, "licence is wrong". */
	private static void chooseLicenceMenuItem(ViewGroup card) {
		// The overflow button is found by position: the card's first child, that view's first
		// child as the header, then the header's first child. A change in the card's nesting
		// breaks this lookup.
		ViewGroup header = (ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
		header.getChildAt(0).performClick();
		ListView items = latestPopupList();
		items.performItemClick(items.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
	}
}
