package app.activity.tracker

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.webkit.CookieManager
import com.dropbox.core.android.AuthActivity
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.alnoro.wrenda.commonlibrary.data.BaseApplication
import app.grid.GalleryConfig
import app.core3.AppState
import app.garlevel.DriveHelper
import dropbox.DropboxRepositoryV2
import app.events.SourceEventBus
import app.facebook.FacebookRepository
import app.googlephoto.GoogleRepository
import gallery.googledrive.GoogleDriveRepository
import app.instagram3.InstagramManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import onedrive.SharedOneDriveRepository
import social.facebook.FacebookConfig
import app.gallery6.GallerySourceType
import java.lang.ref.WeakReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * A single process-wide instance that is registered as the Application's activity lifecycle
 * callback. It holds the application context and the gallery configuration, and it tracks the
 * foreground Activity that request signing and logout read.
 */
@SuppressLint("StaticFieldLeak")
object GalleryManager : Application.ActivityLifecycleCallbacks {
    /**
     * Set only by init. Reading context or galleryConfig before init throws
     * UninitializedPropertyAccessException. This includes the Google and OneDrive logout paths,
     * which use context.
     */
    lateinit var context: Application
    /**
     * updateConfig replaces this whole object with a copy, so readers always get the latest values
     * on their next access.
     */
    lateinit var galleryConfig: GalleryConfig

    /**
     * Overwritten on every onActivityStopped and never cleared here. The weak reference lets a
     * stopped Activity still be garbage collected.
     */
    var stoppedActivity: WeakReference<Activity>? = null

    /**
     * Starts the gallery at app start: the application, the settings of the photo sources, and
     * the tracking of the resumed Activity. updateConfig then fills in the app's own fields.
     */
    @JvmStatic
    fun init(application: Application, config: GalleryConfig) {
        context = application
        galleryConfig = config
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Builds the request headers. It computes an HMAC-SHA256 over the full version, device id,
     * current screen and ts, using signKey as the key. The result is returned as uppercase hex
     * under _sign, together with a User-Agent built from versionName.
     */
    fun buildSignedParams(ts: Long): Map<String, String> {
        val userAgent = "User-Agent" to "FREEPRINT Android/${galleryConfig.versionName}"
        // Keys and values are appended back to back, without separators
        val data = StringBuilder().apply {
            // Each call appends the key and then its value. A null value, such as
            // currentActivityName before the first resume, is appended as the text "null".
            append("_full_version", galleryConfig.fullVersion)
            append("_device", galleryConfig.deviceId)
            append("_screen", currentActivityName)
            append("_timestamp", "$ts")
        }.toString()
        val key = galleryConfig.signKey
        var signature = ""
        try {
            val mac = Mac.getInstance("HmacSHA256")
            // A null signKey throws here. Like any other exception in this block, it is caught
            // below, and signature keeps its initial value.
            val keyBytes = key!!.toByteArray(Charsets.UTF_8)
            mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))

            val dataBytes = data.toByteArray(Charsets.UTF_8)
            val result = mac.doFinal(dataBytes)

            val stringBuffer = StringBuffer()
            // Each MAC byte becomes two uppercase hex digits, so -1 gives "FF" and 10 gives "0A".
            // The 32-byte SHA-256 MAC therefore yields 64 characters.
            for (b in result) {
                stringBuffer.append(String.format("%02X", b))
            }

            signature = stringBuffer.toString()
        } catch (error: Exception) {
        }

        return mutableMapOf(
            userAgent,
            "_sign" to "${signature}"
        )
    }

    /**
     * Builds the common query parameters in a fixed insertion order. Each optional field is added
     * only when it is non-null. _timestamp is the one entry that is always present, so an empty
     * config yields just that key.
     */
    fun buildQueryParams(ts: Long): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()

        galleryConfig.language?.let { params["_language"] = it }
        galleryConfig.clientId?.let { params["_app"] = it }
        galleryConfig.deviceId?.let { params["_device"] = it }
        galleryConfig.fullVersion?.let { params["_full_version"] = it }
        currentActivityName?.let { params["_screen"] = it }
        params["_timestamp"] = ts.toString()
        galleryConfig.sessionId?.let { params["_sessionId"] = it }
        galleryConfig.firstLaunch?.let { params["first_launch"] = it }

        return params
    }

    /**
     * Set on resume and cleared on pause, so it is null between an Activity's pause and the next
     * resume. The setter is private, so only these lifecycle callbacks change it.
     */
    var currentActivity: Activity? = null
        private set
    /**
     * Unlike currentActivity, this is not cleared on pause. It keeps the simple class name of the
     * last resumed Activity.
     */
    private var currentActivityName: String? = null

    //=======================================================
    //##### SOURCE 상태 체크
    //=======================================================
    fun isSourceLoggedIn(type: GallerySourceType): Boolean {
        return when (type) {
            GallerySourceType.GALLERY_SOURCE_INSTAGRAM ->
                InstagramManager.instance.loadAccount()?.access_token?.isNotEmpty() == true

            GallerySourceType.GALLERY_SOURCE_FACEBOOK -> {
                // The repository instance is read before the SDK call, and its value is not used.
                FacebookRepository.instance
                try {
                    val token = AccessToken.getCurrentAccessToken()
                    // Counts as logged in only if a token exists, grants every permission in
                    // FacebookConfig.readPermissions, and has not expired. Any exception is
                    // treated as logged out.
                    token != null &&
                            token.permissions.containsAll(FacebookConfig.readPermissions) &&
                            !token.isExpired
                } catch (error: Exception) {
                    false
                }
            }

            GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS,
            GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE ->
                GoogleRepository.instance.hasUsableAccount() || run {
                    GoogleDriveRepository.InstanceHolder.getInstance()
                    DriveHelper.isSignedIn()
                }

            GallerySourceType.GALLERY_SOURCE_DROPBOX ->
                DropboxRepositoryV2.instance.loadCredential() != null

            GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> {
                val oneDrive = SharedOneDriveRepository.instance
                // Either a live client or a saved refresh token counts as logged in.
                oneDrive.client != null || oneDrive.hasRefreshToken()
            }

            else -> false
        }
    }

    //=======================================================
    //##### LOGOUT
    //=======================================================
    @JvmStatic
    fun logoutSource(type: GallerySourceType) {
        // Listeners are notified before any credentials are cleared, while holding the list's
        // lock. Null entries are skipped.
        val listeners = SourceEventBus.listeners
        synchronized(listeners) {
            listeners.forEach {
                it?.onSourceEvent(type)
            }
        }

        when (type) {
            GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> {
                //###인스타 로그아웃
                val instagram = InstagramManager.instance
                try {
                    instagram.prefs.clear2()
                } catch (error: Exception) {
                }
            }
            GallerySourceType.GALLERY_SOURCE_FACEBOOK -> {
                //###페이스북 로그아웃
                FacebookRepository.instance
                try {
                    LoginManager.getInstance().logOut()
                } catch (error: Exception) {
                }

            }

            GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> {
                //###구글 로그아웃
                val google = GoogleRepository.instance
                try {
                    google.prefs.clear2()
                    val config = galleryConfig
                    config.googleConfig?.let {
                        // Sign-out goes through a client built with the configured serverClientId.
                        // When googleConfig is null, only the stored preferences are cleared.
                        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(it.serverClientId)
                            .requestEmail()
                            .build()

                        GoogleSignIn.getClient(context, gso)?.signOut()
                    }

                } catch (error: Exception) {
                }

            }
            GallerySourceType.GALLERY_SOURCE_DROPBOX -> {

                //###드랍박스 로그아웃
                with(DropboxRepositoryV2.instance) {
                    // Clears any pending auth result. revokeToken then runs on an IO coroutine
                    // that is not awaited, so the preferences below are cleared without waiting
                    // for the revoke to finish.
                    AuthActivity.result = null
                    GlobalScope.launch(Dispatchers.IO) {
                        revokeToken()
                    }
                    preferences.clear2()
                }

            }
            GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> {

                //###원드라이브 로그아웃
                val oneDrive = SharedOneDriveRepository.instance
                try {
                    val client = oneDrive.client
                    // With a live client, logout goes through its authenticator asynchronously,
                    // and failures are only printed. Without one, the refresh_token entry is
                    // removed from the "com.microsoft.live" preferences with a synchronous commit.
                    if (client != null) {
                        client.authenticator?.logout(object : com.onedrive.sdk.concurrency.ICallback<Void> {
                            override fun success(result: Void?) {}
                            override fun failure(ex: com.onedrive.sdk.core.ClientException?) {
                                ex?.printStackTrace()
                            }
                        })
                    } else {
                        context.getSharedPreferences("com.microsoft.live", 0).edit()
                            .remove("refresh_token")
                            .commit()
                    }
                    oneDrive.preferences.clear2()
                    // Dropping the client makes the client check in isSourceLoggedIn false.
                    oneDrive.client = null
                } catch (error: Exception) {
                }
            }
            else -> {
            }
        }

        try {
            // Runs for every type, including those with no branch above. It removes all WebView
            // cookies, leaves cookie acceptance on, and flushes the change to storage.
            with(CookieManager.getInstance()) {
                setAcceptCookie(true)
                removeAllCookies(null)
                flush()
            }
        } catch (error: Exception) {
        }
    }

    @JvmStatic
    fun updateConfig() {
        val config = galleryConfig

        this.galleryConfig = config.copy(
            //API_URL
            zalroLixServiceUrl = "${AppState.getServerUrl()}/api/",
            //signKey
            signKey = AppState.getSignKey(),
            //Version
            versionName = AppState.getVersionName(),
            language = AppState.getCountry()?.let { "${it.locale.language}-${it.countryCode}" },
            //Client ID
            clientId = AppState.getClientId(),
            //Device ID
            deviceId = AppState.getInstallId(),
            //Version
            fullVersion = AppState.getAppFullVersion(),
            //Session ID
            sessionId = BaseApplication.getSessionId(),
            //FirstLaunch
            firstLaunch = if (AppState.getApplication().initialized) {
                "1"
            } else {
                "0"
            }
        )
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the Activity reference is dropped, and currentActivityName stays as it was.
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        // The simple class name, without its package, is what _screen reports in both the signed
        // data and the query parameters.
        currentActivityName = activity::class.java.simpleName
    }

    override fun onActivityStopped(activity: Activity) {

        stoppedActivity = WeakReference(activity)
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }
}
