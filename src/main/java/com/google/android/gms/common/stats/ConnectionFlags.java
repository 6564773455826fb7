/*
 * Declares the tunable settings for connection statistics, each created once at class load with a
 * key and a default. The level defaults to LogLevels.DEFAULT_LEVEL, and three ignore lists default
 * to empty strings. The target-service ignore list defaults to one service name, and the time-out
 * defaults to 600000.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.settings.SettingValue;

public final class ConnectionFlags {
	public static SettingValue ignoredCallingProcesses;
	public static SettingValue ignoredCallingServices;
	public static SettingValue ignoredTargetProcesses;
	public static SettingValue ignoredTargetServices;
	public static SettingValue level;
	public static SettingValue timeOutDuration;

	static {
		level = SettingValue.forInteger("gms:common:stats:connections:level",
				Integer.valueOf(LogLevels.DEFAULT_LEVEL));
		ignoredCallingProcesses = SettingValue.forString(
				"gms:common:stats:connections:ignored_calling_processes", "");
		ignoredCallingServices = SettingValue.forString(
				"gms:common:stats:connections:ignored_calling_services", "");
		ignoredTargetProcesses = SettingValue.forString(
				"gms:common:stats:connections:ignored_target_processes", "");
		ignoredTargetServices = SettingValue
				.forString("gms:common:stats:connections:ignored_target_services",
						"com.google.android.gms.auth.GetToken");
		timeOutDuration = SettingValue.forLong(
				"gms:common:stats:connections:time_out_duration",
				Long.valueOf(600000L));
	}
}
