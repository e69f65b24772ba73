/*
 * Handles Google Photos sign-in tokens and media searches. Authorization codes and refresh tokens
 * go to Google's token endpoint when `config.rev` is set, or otherwise to the service whose URL
 * comes from `galleryConfig`. Accepted accounts are serialized into a preferences store and
 * announced to `AccountChangeHub` listeners. `getAccessToken` runs `AccessTokenCoroutine` on one
 * dedicated thread, and `search` sends that token as a bearer header, drops unsupported items and
 * skips pages the filters left empty. The other search methods hand this repository to helper
 * classes that do the paging.
 */
package app.googlephoto

import android.util.Log
import app.activity.tracker.GalleryManager
import config.FeatureFlags
import app.events.AccountChangeHub
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.events.HttpClientHolder
import app.gallery6.GallerySourceType
import app.gallery7.GalleryLayouts
import app.gallery7.GoogleScopes
import app.garlevel.DriveHelper
import app.prefs.SecurePreferencesStore
import com.google.gson.Gson
import com.zalrolix.gallerylib.bean.zalrolix.ZalroLixServiceBean
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.api.GoogleTokenService
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import util.date.FileEntry
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class GoogleRepository {
    /**
     * Built on first use and shared by every `search` call, including album pages, with the same
     * HTTP client and converters as the other Retrofit instances.
     */
    val photoRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://photoslibrary.googleapis.com/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientHolder.client)
            .build()
    }

    val keywordSearchRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://photospartner.googleapis.com/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientHolder.client)
            .build()
    }

    /**
     * Used only for `GoogleTokenService` calls, which run when `config.rev` is set.
     */
    val googleRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://www.googleapis.com/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientHolder.client)
            .build()
    }

    val gson: Gson by lazy {
        Gson()
    }

    /**
     * Holds the account JSON under "key_google_account". `saveAccount` writes it;
     * `getSavedAccount` and `hasUsableAccount` read it back.
     */
    val prefs:SecurePreferencesStore  by lazy {
        SecurePreferencesStore("sp_zalrolix_google")
    }

    /**
     * Cache for `getRetrofit`, replaced whenever the configured service URL changes.
     */
    private var retrofit: Retrofit? = null

    /**
     * A single thread, so the work inside `getAccessToken` never runs on two threads at once.
     */
    val tokenDispatcher =
        newSingleThreadContext("google_token_refresh")

    /**
     * Returns null when the stored text can't be parsed. Gson also yields null for a missing
     * string.
     */
    fun getSavedAccount(): GoogleAccount? {
        val content: String? = prefs.getString("key_google_account")
        return try {
            gson.fromJson(content, GoogleAccount::class.java)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * The cache is reused only while the configured URL string equals the cached Retrofit's base
     * URL text. Any difference builds a new instance and drops the old one.
     */
    fun getRetrofit(): Retrofit {
        val baseUrl =  GalleryManager.galleryConfig.zalroLixServiceUrl
        val old = retrofit?.baseUrl()?.toString()
        if (retrofit != null && baseUrl == old) {
            return retrofit!!
        }
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientHolder.client)
            .build()
        return retrofit!!
    }

    /**
     * Returns an account with a non-empty access token, or null. Network, parsing and null-body
     * failures are logged and turn into null. Only a missing `googleConfig` escapes as an
     * exception.
     */
    fun refreshTokenSync(forceRefresh: Boolean, refreshToken: String): GoogleAccount? {
        // Sits outside the try, so a missing config reaches the caller rather than becoming null.
        val config = GalleryManager.galleryConfig.googleConfig ?: throw IllegalArgumentException("Add googleConfig param in GalleryLib.init()")
        try {
            val rev = config.rev
            // Direct Google token call when `rev` is set, otherwise via the ZalroLix service.
            val account: GoogleAccount? = if (!rev.isNullOrEmpty()) {
                val service =
                    googleRetrofit.create(GoogleTokenService::class.java)
                service.refreshTokenSync(
                    config.serverClientId,
                    rev,
                    refreshToken
                ).execute().body()
            } else {
                // One timestamp feeds both builders, so the query and signed parameters describe
                // the same moment.
                val timeStampMs = System.currentTimeMillis()
                val zalroLixQueryParams =
                    GalleryManager.buildQueryParams(timeStampMs).apply {
                        put("_method", "service.get_google_access_token")
                    }
                val zalroLixSignedParams =
                    GalleryManager.buildSignedParams(timeStampMs)
                val tokenParams = mutableMapOf(
                    "refresh_token" to refreshToken,
                    "grant_type" to "refresh_token"
                )
                val json = getRetrofit().create(GooglePhotoApiService::class.java)
                    .getServiceSync(zalroLixQueryParams, zalroLixSignedParams, tokenParams)
                    .execute().body()
                // The service wraps its answer in an envelope. The payload is parsed before
                // `result` is checked, but any `result` other than true discards it.
                val serviceBean = gson.fromJson(json, ZalroLixServiceBean::class.java)
                val token: GoogleAccount? = gson.fromJson(serviceBean.jsonObj, GoogleAccount::class.java)
                if (serviceBean.result != true) {
                    null
                } else {
                    token
                }
            }
            Log.i(
                "SelectPhoto",
                "GoogleRepository:refreshToken:$forceRefresh ${account?.access_token.isNullOrEmpty()} ${account?.let {
                    GoogleScopes.checkScopes(
                        it
                    )
                }}"
            )
            if (forceRefresh && account != null && !account.access_token.isNullOrEmpty()
                && GoogleScopes.checkScopes(account)
            ) {
                return account
            }
            // Any account with an access token is returned here, whether or not the scope check
            // passes.
            if (account != null && !account.access_token.isNullOrEmpty()) {
                return account
            }
            // An account with neither a token nor error fields returns null quietly. Only a null
            // account, or one carrying an error, reaches `AuthErrorHub`.
            if (account != null && account.error.isNullOrEmpty() && account.error_description.isNullOrEmpty()) {
                return null
            }
            Log.w(
                "SelectPhoto",
                "GoogleRepository:refreshToken:${account?.error} ${account?.error_description}"
            )
            // When `account` is null, the description passed on is null too.
            AuthErrorHub.notifyAuthError(
                GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS,
                AuthErrorCode.GOOGLEPHOTO_AUTH_ERROR,
                account?.error_description
            )
            return null
        } catch (tr: Throwable) {
            Log.w("SelectPhoto", "GoogleRepository:refreshToken:error=${tr}")
        }
        return null
    }

    /**
     * Exchanges an authorization code for tokens. The result is stored, and listeners are told,
     * only when it passes every check at the end.
     */
    suspend fun requestToken(code: String): GoogleAccount? {
        val config = GalleryManager.galleryConfig.googleConfig ?: throw IllegalArgumentException("Add googleConfig param in GalleryLib.init()")
        // The config check above runs on the caller's context, so its exception is not swallowed
        // by the catch below.
        return withContext(Dispatchers.IO) {
            try {
                val rev = config.rev
                val account: GoogleAccount? = if (rev.isNullOrEmpty()) {
                    val timeStampMs = System.currentTimeMillis()
                    val zalroLixQueryParams =
                        GalleryManager.buildQueryParams(timeStampMs).apply {
                            put("_method", "service.get_google_access_token")
                        }
                    val zalroLixSignedParams =
                        GalleryManager.buildSignedParams(timeStampMs)
                    val tokenParams = mutableMapOf(
                        "redirect_uri" to config.redirectUri,
                        "grant_type" to "authorization_code",
                        "code" to code
                    )
                    val service = getRetrofit().create(GooglePhotoApiService::class.java)
                    val json = service.getService(
                        zalroLixQueryParams,
                        zalroLixSignedParams,
                        tokenParams
                    )
                    val serviceBean = gson.fromJson(json, ZalroLixServiceBean::class.java)
                    val token: GoogleAccount? = gson.fromJson(serviceBean.jsonObj, GoogleAccount::class.java)
                    if (serviceBean.result != true) {
                        null
                    } else {
                        token
                    }
                } else {
                    val service =
                        googleRetrofit.create(GoogleTokenService::class.java)
                    service.requestToken(
                        code,
                        config.serverClientId,
                        rev
                    )
                }
                Log.i(
                    "SelectPhoto",
                    "GoogleRepository:requestToken: ${account?.access_token.isNullOrEmpty()} ${account?.let {
                        GoogleScopes.checkScopes(
                            it
                        )
                    }}"
                )


                // Requires a refresh token as well, unlike `refreshTokenSync`, because the saved
                // account must be refreshable later.
                if (account != null && !account.refresh_token.isNullOrEmpty() && !account.access_token.isNullOrEmpty()
                    && GoogleScopes.checkScopes(account)
                ) {
                    // Converts the lifetime in seconds to an absolute time in milliseconds. For
                    // example, `expires_in` 3599 at now = 1,000,000 ms gives 3,599,000 + 1,000,000
                    // = 4,599,000. A missing `expires_in` makes it equal to now.
                    account.expire_time =
                        (account.expires_in ?: 0L) * 1000L + System.currentTimeMillis()
                    // Uses the default `needRefresh = true`, so listeners hear about the new
                    // account.
                    saveAccount(account)
                    account
                } else {
                    null
                }

            } catch (tr: Throwable) {
                Log.w("SelectPhoto", "GoogleRepository:requestToken:error=${tr}")
                null
            }
        }
    }

    /**
     * Defaults to a forced refresh. The flag is handed to `AccessTokenCoroutine`, which is invoked
     * as a function on `tokenDispatcher`.
     */
    suspend fun getAccessToken(forceRefresh:Boolean=true) : String? {
        return withContext(tokenDispatcher) { AccessTokenCoroutine(this@GoogleRepository, forceRefresh)() }
    }

    /**
     * With `needRefresh = false` the account is only stored. Otherwise each listener is called on
     * the caller's thread while the listener list's monitor is held, so code locking the same list
     * can't change it mid-loop.
     */
    fun saveAccount(account: GoogleAccount,needRefresh: Boolean=true) {
        prefs.putValue("key_google_account", gson.toJson(account))
        if (needRefresh) {
            synchronized(AccountChangeHub.listeners) {
                for (l in AccountChangeHub.listeners) {
                    l.googleAccountChanged(account)
                }
            }
        }

    }

    /**
     * Failures are returned inside `SearchResponseBody` as its third value, not thrown. A missing
     * token becomes a `RuntimeException` before any request is sent.
     */
    suspend fun search(request: SearchRequestBody): SearchResponseBody<GooglePhotoBean, String> {
        return withContext(Dispatchers.IO) {
            val token = getAccessToken()
            if (token == null) {
                return@withContext SearchResponseBody(
                    null,
                    null,
                    RuntimeException("google token error")
                )
            }
            try {
                // The token from `getAccessToken` goes into the bearer header for the Photos
                // Library request.
                val headers = mutableMapOf(
                    "X-Goog-AuthUser" to "0",
                    "Authorization" to "Bearer $token"
                )
                val apiService =
                    photoRetrofit.create(GooglePhotoApiService::class.java)
                val response = apiService.search(headers, request)
                (response.mediaItems as? MutableList)?.removeIf {
                    // JPEG, JPG, HEIF and HEIC are always kept; PNG and WebP are kept unless their
                    // flags are set. So "image/gif" is always removed, and "image/png" is removed
                    // when `FeatureFlags.noPng` is true.
                    val supportedMimeTypes = mutableListOf("image/jpeg", "image/jpg", "image/heif", "image/heic")
                    if (!FeatureFlags.noPng) {
                        supportedMimeTypes.add("image/png")
                    }
                    if (!FeatureFlags.noWebp) {
                        supportedMimeTypes.add("image/webp")
                    }
                    return@removeIf !supportedMimeTypes.toTypedArray().contains(it.mimeType)
                }
                // When `DriveHelper.driveReady` is true, items for which `GalleryLayouts.isSquare`
                // returns true are dropped as well.
                if (DriveHelper.driveReady) {
                    (response.mediaItems as? MutableList)?.removeIf {
                        GalleryLayouts.isSquare(it)
                    }
                }

                val mediaItems = response.mediaItems
                // A page the filters emptied still has a next token, so the search moves on by
                // rewriting the caller's request and recursing. This repeats until a page keeps
                // items or no token remains. For example, pages A(all GIF) → B(2 JPEG) return B.
                if (mediaItems.isNullOrEmpty() && !response.nextPageToken.isNullOrEmpty()) {
                    request.pageToken = response.nextPageToken
                    search(request)
                } else {
                    response
                }

            } catch (tr: Exception) {
                SearchResponseBody(null, null, tr)
            }

        }
    }

    /**
     * Checks only that the stored tokens and scopes are present; `expire_time` is not consulted.
     */
    fun hasUsableAccount(): Boolean {
        val account = getSavedAccount()
        return account != null
                && !account.access_token.isNullOrEmpty()
                && !account.refresh_token.isNullOrEmpty()
                && GoogleScopes.checkScopes(account)
    }

    /**
     * Milliseconds of an ISO creation time such as "2021-05-03T10:15:30Z"; 0 when it is missing
     * or can't be read.
     */
    fun creationTimeToMillSeconds(creationTime: String?): Long {
        return try {
            FileEntry.isoDateFormat.parse(creationTime).time
        } catch (e: Exception) {
            0L
        }
    }

    suspend fun batchGet(ids: List<String>) = batchGetCoroutine(this, ids)

    /**
     * `sort` travels inside a `PageCursor` with the page token.
     */
    suspend fun searchMonthPhotos(year: Int, month: Int, sort: Int, pageSize: Int, pageToken: String?) =
        MonthSearchCoroutine(this, year, month, PageCursor(pageToken, sort), pageSize, "").run()

    suspend fun searchMonthAlbums(years: List<Int>, year: Int) = YearGroupPageLoader(years, year, this).load()

    suspend fun searchFavoritePhotos(pageToken: String?) = FavoritesPhotosSearch(this, pageToken).search()

    suspend fun searchAllPhotos(pageToken: String?) = PagedPhotoSearchCoroutine(this, pageToken).run()

    suspend fun searchByCategory(category: ContentCategory, pageSize: Int, pageToken: String?) =
        ContentCategorySearchCoroutine(this, category, pageSize, pageToken).run()

    /**
     * Album pages use a fixed size of 50. They go through `search`, so the same filtering and
     * empty-page skipping apply.
     */
    suspend fun getAlbumPhotos(albumId: String, pageToken: String?) = search(SearchRequestBody(albumId, 50, pageToken))

    suspend fun getMyAlbums() = MyAlbumsAllPages(this).fetch()

    /**
     * `coroutineScope` returns only after any coroutines started inside it finish. The loader runs
     * with that scope as its receiver.
     */
    suspend fun loadYearsAlbums() = coroutineScope { with(YearAlbumsLoader(this@GoogleRepository)) { load() } }

    suspend fun collectYearTags() = YearTagsCollector(this).collect()

    suspend fun getMonthsOfYear(year: Int) = MonthsTagsFetch(this, year).fetch()

    /**
     * Where a month search starts: the page token of the page to load, and the sort order.
     */
    class PageCursor(val pageToken: String?, val sort: Int = SORT_BY_ASCENDING) {
        companion object {
            const val SORT_BY_ASCENDING = 1
        }
    }

    companion object {
        /**
         * Created on first access and shared. The constructor stays public, though, and each extra
         * instance keeps its own Retrofit cache and token thread.
         */
        val instance: GoogleRepository by lazy { GoogleRepository() }
    }
}
