/*
 * Holds two stats settings created at class load: a debug switch that defaults to false and an
 * event cap that defaults to 100.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.settings.SettingValue;

public final class StatsFlags {
	public static SettingValue debugEnabled;
	public static SettingValue maxNumOfEvents;


	static {
		debugEnabled = SettingValue
				.forBoolean("gms:common:stats:debug", false);
		maxNumOfEvents = SettingValue.forInteger(
				"gms:common:stats:max_num_of_events", Integer.valueOf(100));
	}
}
