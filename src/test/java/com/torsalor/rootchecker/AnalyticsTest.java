/*
 * Starts the app with HTTP routed to a loopback port where nothing listens. It then waits for the
 * update check's analytics event. Finally it checks the recorded analytics actions, the last crash
 * report and that no updates dialog opened.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTestBase {

	@Test
	public void eventsReachTheAnalyticsLogAndCaughtExceptionsTheCrashLog() throws Exception {
		// Nothing listens on the port, so the update check fails with an exception the code catches.
		useProxyPort(closedPort());
		// startAndAwaitLicence lets the licence answer arrive, which produces the Licensed events
		// checked below.
		MainActivity activity = startAndAwaitLicence();
		// The update check runs off the main thread, so the test polls until its Updates event has
		// been logged.
		pollUntil(() -> !actions("Updates").isEmpty(), 5000);

		assertEquals(Arrays.asList("N"), actions("Licensed"));
		assertEquals(Arrays.asList("561"), actions("LicensedDetails"));
		List<String> errors = actions("UpdatesError");
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("IOException: java.net.ConnectException"));
		assertEquals(Arrays.asList("-3"), actions("Updates"));
		// Matches the -1 that resetAppState puts in UpdateChecker.httpResponseCode, so no HTTP
		// code arrived.
		assertEquals(Arrays.asList("-1"), actions("UpdatesHttpCode"));
		assertTrue(lastCrashReport() instanceof ConnectException);
		// A failed check opens no updates dialog.
		assertNull(updatesDialog(activity));
	}
}
