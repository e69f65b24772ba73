/*
 * Holds a flag set to false when the class loads, right after calling ApiUrls.serverKind().
 */
package app.common;

import account.ApiUrls;

public final class FeatureFlags {
	public static boolean enabled;

	static {
		ApiUrls.serverKind();
		enabled = false;
	}
}
