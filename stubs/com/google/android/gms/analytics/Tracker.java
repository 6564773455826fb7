// Stand-in for the analytics library's Tracker: adds its tracking id and the current screen name to
// each hit and queues it in GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
	private final GoogleAnalytics analytics;
	private final String trackingId;
	private volatile String screenName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		hit.put("&tid", trackingId);
		String screen = screenName;
		if (screen != null) {
			hit.put("&cd", screen);
		}
		analytics.queueHit(hit);
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
