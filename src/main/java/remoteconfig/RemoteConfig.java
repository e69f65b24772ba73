package remoteconfig;

//All config values are unset; every getter returns null.

public final class RemoteConfig {
	/**
	 * A null result means the value is unset; using it without a null check throws
	 * NullPointerException.
	 */
	public static String getPcu_welcome_btn_color() { return null; }
	public static String getPcu_welcome_btn_text_color() { return null; }
	public static String getPcu_welcome_no_thanks_color() { return null; }
	public static String getPcu_infoImageUrl() { return null; }
	public static String getBannerAUrl() { return null; }
	public static String getBannerBUrl() { return null; }
}
