// Stand-in for the settings library's SettingValue: a named setting that holds its default value.
package com.google.android.gms.settings;

public final class SettingValue<T> {
	private final String key;
	private final T defaultValue;

	private SettingValue(String key, T defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public static SettingValue<Integer> forInteger(String key, Integer defaultValue) {
		return new SettingValue<Integer>(key, defaultValue);
	}

	public static SettingValue<String> forString(String key, String defaultValue) {
		return new SettingValue<String>(key, defaultValue);
	}

	public static SettingValue<Long> forLong(String key, Long defaultValue) {
		return new SettingValue<Long>(key, defaultValue);
	}

	public static SettingValue<Boolean> forBoolean(String key, Boolean defaultValue) {
		return new SettingValue<Boolean>(key, defaultValue);
	}

	/** The setting's value: nothing overrides settings here, so always the default. */
	public T get() {
		return defaultValue;
	}
}
