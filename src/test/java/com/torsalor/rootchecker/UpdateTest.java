/*
 * Tests the update check made at start and the updates dialog it opens. serveVersion sets the
 * server's answer before startAndAwaitLicence launches the activity, and actions(category) returns
 * the tracked actions. UpdateChecker.showUpdateIfNewer is also called directly to test how the
 * version text is parsed, and the dialog buttons are tracked as Y, N and C.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.torsalor.rootchecker.dialogs.UpdatesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {

	@Test
	public void newerVersionOnTheServerOpensTheUpdatesDialogAndUpdateOpensTheStore() throws Exception {
		// One above the manifest version code, so the served version is strictly newer.
		long newer = manifestVersionCode() + 1;
		serveVersion(newer);
		MainActivity activity = startAndAwaitLicence();
		pollUntil(() -> updatesDialog(activity) != null, 5000);
		// The tracked action is the raw response body, trailing newline included, and the HTTP
		// code is tracked separately as "200".
		assertEquals(Arrays.asList(newer + "\n"), actions("Updates"));
		assertEquals(Arrays.asList("200"), actions("UpdatesHttpCode"));

		DialogFragment dialog = updatesDialog(activity);
		TextView title = (TextView) dialog.getDialog().findViewById(R.id.dialog_md_title);
		assertEquals(activity.getString(R.string.updateDialogTitle), title.getText().toString());
		dialog.getDialog().findViewById(R.id.dialog_md_confirm).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(updatesDialog(activity));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent names this app's package in its "id" query parameter.
		assertEquals("com.torsalor.rootchecker", store.getData().getQueryParameter("id"));
		assertEquals(Arrays.asList("Y"), actions("UpdatesDialog"));
	}

	@Test
	public void withoutNetworkOnlyTheUpdatesErrorIsSent() {
		disconnectNetwork();
		MainActivity activity = startAndAwaitLicence();
		// Offline, only the error action is tracked, with no version and no dialog.
		assertEquals(Arrays.asList("Device network connection unavailable"), actions("UpdatesError"));
		assertEquals(Collections.emptyList(), actions("Updates"));
		assertNull(updatesDialog(activity));
	}

	@Test
	public void onlyANewerVersionNumberOpensTheUpdatesDialog() {
		disconnectNetwork();
		MainActivity activity = startAndAwaitLicence();
		long version = MainActivity.versionCode;

		// An equal or older number opens nothing; the "v" prefix makes the parse fail, and the
		// NumberFormatException reaches the crash report instead of escaping.
		UpdateChecker.showUpdateIfNewer(activity, version + "\n");
		UpdateChecker.showUpdateIfNewer(activity, (version - 1) + "\n");
		UpdateChecker.showUpdateIfNewer(activity, "v" + (version + 1) + "\n");
		ShadowLooper.idleMainLooper();
		assertNull(updatesDialog(activity));
		assertTrue(lastCrashReport() instanceof NumberFormatException);

		// Only the first line counts.
		UpdateChecker.showUpdateIfNewer(activity, (version + 1) + "\n1\n");
		ShadowLooper.idleMainLooper();
		assertNotNull(updatesDialog(activity));
	}

	@Test
	public void notNowAndCancelCloseTheUpdatesDialogAndAreTracked() {
		disconnectNetwork();
		MainActivity activity = startAndAwaitLicence();

		UpdatesDialog.showUpdatesDialog(activity);
		ShadowLooper.idleMainLooper();
		updatesDialog(activity).getDialog().findViewById(R.id.dialog_md_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(updatesDialog(activity));

		UpdatesDialog.showUpdatesDialog(activity);
		ShadowLooper.idleMainLooper();
		updatesDialog(activity).getDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertNull(updatesDialog(activity));

		// "Not now" is tracked as N and cancelling the dialog as C, and neither starts an
		// activity.
		assertEquals(Arrays.asList("N", "C"), actions("UpdatesDialog"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
