// Stand-in for the analytics library's HitBuilders: each builder makes the hit's parameter map.
package com.google.android.gms.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {

	private HitBuilders() {
	}

	public static class EventBuilder {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public EventBuilder() {
			params.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("&el", label);
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}
	}

	public static class ScreenViewBuilder {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public ScreenViewBuilder() {
			params.put("&t", "screenview");
		}

		/** Copies the URL's utm_* query parameters into the hit's campaign fields. */
		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			if (url == null) {
				return this;
			}
			int query = url.indexOf('?');
			if (query < 0) {
				return this;
			}
			int fragment = url.indexOf('#', query);
			String queryText = fragment < 0 ? url.substring(query + 1) : url.substring(query + 1, fragment);
			for (String pair : queryText.split("&")) {
				int equals = pair.indexOf('=');
				if (equals <= 0) {
					continue;
				}
				String name = decode(pair.substring(0, equals));
				String value = decode(pair.substring(equals + 1));
				String key = campaignKey(name);
				if (key != null) {
					params.put(key, value);
				}
			}
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}

		/**
		 * Only the six utm_* names become campaign fields in this stub, while the analytics
		 * library's builder also copies click ids such as gclid and dclid from the URL.
		 */
		private static String campaignKey(String name) {
			if ("utm_source".equals(name)) {
				return "&cs";
			} else if ("utm_medium".equals(name)) {
				return "&cm";
			} else if ("utm_campaign".equals(name)) {
				return "&cn";
			} else if ("utm_term".equals(name)) {
				return "&ck";
			} else if ("utm_content".equals(name)) {
				return "&cc";
			} else if ("utm_id".equals(name)) {
				return "&ci";
			}
			return null;
		}

		private static String decode(String text) {
			try {
				return URLDecoder.decode(text, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				return text;
			}
		}
	}

	public static class TimingBuilder {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public TimingBuilder() {
			params.put("&t", "timing");
		}

		public TimingBuilder set(String name, String value) {
			params.put(name, value);
			return this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}
	}
}
