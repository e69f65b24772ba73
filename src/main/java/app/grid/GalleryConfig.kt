package app.grid

/**
 * Settings of the photo gallery, given at start-up: the app's shop-service address and request
 * identity, and the keys of the cloud photo sources (a source without its config can't sign in).
 */
data class GalleryConfig(
    val zalroLixServiceUrl: String = "",
    val signKey: String? = null,
    val versionName: String? = null,
    val language: String? = null,
    val clientId: String? = null,
    val deviceId: String? = null,
    val fullVersion: String? = null,
    val sessionId: String? = null,
    val firstLaunch: String? = null,
    var googleConfig: GoogleConfig? = null,
    val googlePhotoConfig: GooglePhotoConfig? = null,
    var instagramConfig: InstagramConfig? = null,
    /** The Dropbox client identifier and app key. */
    var dropboxConfig: Pair<String, String>? = null,
    var oneDriveConfig: OneDriveConfig? = null,
    val cacheFlags: CacheFlags? = null
) {
    /**
     * serverClientId: the OAuth client id of the app's server; rev: set to exchange tokens with Google directly;
     * redirectUri: sent with an auth code that the shop service exchanges.
     */
    data class GoogleConfig(val serverClientId: String, val rev: String? = null, val redirectUri: String = "")

    data class GooglePhotoConfig(val enableSearch: Boolean = false)

    data class InstagramConfig(
        val appId: String? = null,
        val clientId: String? = null,
        val clientSecret: String? = null,
        val redirectUri: String? = null,
        val useCustomTabs: Boolean = true
    )

    data class OneDriveConfig(val clientId: String)

    /** enabled: whether sizes missing from the media store are read from the files. */
    data class CacheFlags(val enabled: Boolean = true)
}
