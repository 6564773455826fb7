package com.google.android.gms.common.stats;

/**
 * Log levels for the connection statistics settings.
 */
public final class LogLevels {
	// Default of the gms:common:stats:connections:level setting: 0 logs no connection events.
	public static final int DEFAULT_LEVEL = 0;
}
