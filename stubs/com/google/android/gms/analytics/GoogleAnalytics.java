// Stand-in for the analytics library's GoogleAnalytics: there is no analytics server, so queued
// hits are written to the log when dispatched.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
	private static final String TAG = "GAv4";

	private static GoogleAnalytics instance;

	private final List<Map<String, String>> queue = new ArrayList<Map<String, String>>();

	private GoogleAnalytics() {
	}

	/** The one shared instance; the context is not needed by the stand-in. */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/** Writes each queued hit to the log, one line per hit, and empties the queue. */
	public void dispatchLocalHits() {
		List<Map<String, String>> hits;
		synchronized (queue) {
			hits = new ArrayList<Map<String, String>>(queue);
			queue.clear();
		}
		for (Map<String, String> hit : hits) {
			Log.i(TAG, "Dispatch hit: " + hit);
		}
	}

	void queueHit(Map<String, String> hit) {
		synchronized (queue) {
			queue.add(hit);
		}
	}
}
