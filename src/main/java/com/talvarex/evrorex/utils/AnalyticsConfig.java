/*
 * Supplies analytics settings. The public useTestKey flag, which defaults to false, picks the API
 * key, while the store and platform names are fixed strings.
 */
package com.talvarex.evrorex.utils;

public abstract class AnalyticsConfig
{
	public static boolean useTestKey;
	
	static {
		configure(false);
	}

	public static String getApiKey() {
		return useTestKey ? "YOUR_TEST_API_KEY" : "YOUR_API_KEY";
	}

	public static String getStoreName() {
		return "Google";
	}

	/** The platform this build's store serves. */
	public static String getPlatform() {
		return "Android";
	}

	public static void init() {
		configure(false);
	}

	private static void configure(boolean buildForTesting) {
	}
}
