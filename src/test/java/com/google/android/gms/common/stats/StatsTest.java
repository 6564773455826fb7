/*
 * Robolectric tests of the stats classes. ConnectionTracker is driven through the shadow clock,
 * ConnectionEvent goes through a Parcel, and its creator is fed hand-written field ids. The
 * default values of the flags are also checked.
 */
package com.google.android.gms.common.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void trackerRecordsAndRemovesConnectionKeys() {
		ConnectionTracker tracker = new ConnectionTracker();
		long first = SystemClock.elapsedRealtime();
		// The first record of a key returns null; a repeat returns the time stored the first time.
		assertNull(tracker.recordConnection("a"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		// Five seconds later the result is still the first time, not the later one.
		assertEquals(Long.valueOf(first), tracker.recordConnection("a"));
		assertTrue(tracker.removeConnection("a"));
		// A second removal finds nothing and returns false.
		assertFalse(tracker.removeConnection("a"));
	}

	@Test
	public void fullTrackerEvictsTheOldestHalvingTheAgeUntilThereIsRoom() {
		ConnectionTracker tracker = new ConnectionTracker();
		tracker.recordConnection("k0");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		for (int i = 1; i < 10; i++) {
			tracker.recordConnection("k" + i);
		}
		// k0 is 50 s old, the rest 30 s: none is over 60 s, only k0 is over 30 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		// The eleventh key still fits because k0 was evicted to make room, as the next lines show.
		assertNull(tracker.recordConnection("new"));

		// False here proves k0 is gone, while all ten others remain.
		assertFalse(tracker.removeConnection("k0"));
		for (int i = 1; i < 10; i++) {
			assertTrue("k" + i, tracker.removeConnection("k" + i));
		}
		assertTrue(tracker.removeConnection("new"));
	}

	@Test
	public void eventGoesThroughAParcelAndBack() {
		ConnectionEvent event = new ConnectionEvent(1, 1000L, 2, "callingProcess", "callingService",
				"targetProcess", "targetService", "stack", "key", 3000L, 4000L);
		Parcel parcel = Parcel.obtain();
		event.writeToParcel(parcel, 0);
		// Rewinds so the creator reads from the object header.
		parcel.setDataPosition(0);

		ConnectionEvent back = (ConnectionEvent) ConnectionEvent.CREATOR.createFromParcel(parcel);
		assertEquals(event, back);
		assertEquals("key", back.getEventKey());
		assertEquals(2, back.getEventType());
		parcel.recycle();
	}

	@Test
	public void creatorSkipsUnknownFieldsAndRejectsAnOverread() {
		Parcel parcel = Parcel.obtain();
		int header = SafeParcelWriter.beginObjectHeader(parcel);
		// Fields are out of id order: 99 under id 3 and the string under id 9 land in no field,
		// while 2 and 13 set timeMillis and eventKey.
		SafeParcelWriter.writeInt(parcel, 3, 99);
		SafeParcelWriter.writeString(parcel, 9, "unknown");
		SafeParcelWriter.writeLong(parcel, 2, 1000L);
		SafeParcelWriter.writeString(parcel, 13, "key");
		SafeParcelWriter.finishObjectHeader(parcel, header);
		parcel.setDataPosition(0);
		// Every field without an id in the parcel stays zero or null.
		assertEquals(new ConnectionEvent(0, 1000L, 0, null, null, null, null, null, "key", 0L, 0L),
				ConnectionEvent.CREATOR.createFromParcel(parcel));

		// The object now claims 4 bytes, which ends inside its first field (header and int, 8 bytes).
		parcel.setDataPosition(4);
		// Overwrites the size word that follows the header's first word.
		parcel.writeInt(4);
		parcel.setDataPosition(0);
		try {
			ConnectionEvent.CREATOR.createFromParcel(parcel);
			fail("an overread must raise ParseException");
		} catch (SafeParcelReader.ParseException expected) {
			// 12 is the data start at 8 plus the claimed 4 bytes; reading the first field goes
			// past it.
			assertTrue(expected.getMessage().startsWith("Overread allowed size end=12"));
		}
		parcel.recycle();
	}

	@Test
	public void flagsLoadWithTheirDefaults() {
		// No flag has been overridden, so each get returns the default it was declared with.
		assertEquals(LogLevels.DEFAULT_LEVEL, ConnectionFlags.level.get());
		assertEquals("", ConnectionFlags.ignoredCallingProcesses.get());
		assertEquals("", ConnectionFlags.ignoredCallingServices.get());
		assertEquals("", ConnectionFlags.ignoredTargetProcesses.get());
		assertEquals("com.google.android.gms.auth.GetToken", ConnectionFlags.ignoredTargetServices.get());
		assertEquals(600000L, ConnectionFlags.timeOutDuration.get());
		assertEquals(false, StatsFlags.debugEnabled.get());
		assertEquals(100, StatsFlags.maxNumOfEvents.get());
	}
}
