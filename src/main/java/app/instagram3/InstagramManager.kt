/*
 * Keeps one Instagram account in secure preferences and renews its access token over HTTP. A
 * refresh goes through fetchAccount, which either calls the Graph API refresh endpoint or posts
 * the long token to a configurable service, then parses the JSON reply into an InstagramAccount.
 * saveAccount stores accounts as JSON and loadAccount reads them back. Saving a non-empty token
 * also notifies the registered account listeners. Every Retrofit client here shares one HTTP
 * client and uses RxJava2 call adapters and Gson converters.
 */
package app.instagram3

import app.activity.tracker.GalleryManager
import app.events.AccountChangeHub
import app.events.HttpClientHolder
import app.prefs.SecurePreferencesStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalrolix.gallerylib.bean.zalrolix.ZalroLixServiceBean
import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import kotlinx.coroutines.newSingleThreadContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class InstagramManager {
    companion object {
        val instance: InstagramManager by lazy {
            InstagramManager()
        }
    }

    /**
     * Coroutine context backed by one dedicated thread, created when the singleton is built.
     */
    val tokenDispatcher = newSingleThreadContext("ins_token_reresh")

    val gson by lazy { Gson() }
    val prefs : SecurePreferencesStore by lazy { SecurePreferencesStore("sp_zalrolix_instagram")}
    /**
     * Cached client for the configurable service; getRetrofit replaces it when the configured URL
     * changes.
     */
    private var retrofit: Retrofit? = null

    private val instagramRetrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://api.instagram.com")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientHolder.client)
            .build()
    }

    private val graphRetrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://graph.instagram.com")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientHolder.client)
            .build()
    }

    // Both branches refresh directly through the Graph API
    internal fun refreshToken(instagramAccessToken: String): InstagramAccount? {
        // Throws IllegalArgumentException when the gallery config has no Instagram config. This
        // error propagates to the caller, unlike the errors inside fetchAccount.
        val instagramConfig = GalleryManager.galleryConfig.instagramConfig
            ?: throw IllegalArgumentException("Add instagramConfig param in GalleryLib.init()")
        val clientId = instagramConfig.clientId
        val clientSecret = instagramConfig.clientSecret
        return if (!clientId.isNullOrEmpty() && !clientSecret.isNullOrEmpty()) {
            fetchAccount(instagramAccessToken, false)
        } else {
            fetchAccount(instagramAccessToken, false)
        }
    }

    fun fetchAccount(instagramAccessToken: String, newFetchMethod: Boolean): InstagramAccount? {
        try {
            // The lazy local defers building the call until its first use below. The true branch
            // signs a timestamped query and posts the token as long_token; the false branch posts
            // it with grant_type ig_refresh_token.
            val instagramService by lazy {
                if (newFetchMethod) {
                    val timestamp = System.currentTimeMillis()
                    val queryParams = GalleryManager.buildQueryParams(timestamp).apply {
                        put("_method", "service.refresh_instagram_access_token")
                    }
                    val signedParams = GalleryManager.buildSignedParams(timestamp)
                    val postBody = mutableMapOf("long_token" to instagramAccessToken)
                    getRetrofit().create(InstagramApiService::class.java)
                        .getServiceSync(queryParams, signedParams, postBody)
                } else {

                    val postBody = mutableMapOf("access_token" to instagramAccessToken, "grant_type" to "ig_refresh_token")
                    graphRetrofit.create(InstagramApiService::class.java).refreshTokenSync(postBody)
                }
            }
            var instagramAccount: InstagramAccount
            if (newFetchMethod) {
                // execute() blocks the calling thread. A null body fails the cast and lands in the
                // catch, which yields null. The service reply wraps the account JSON inside
                // jsonObj.
                val json = instagramService.execute().body() as JsonObject
                val bean = gson.fromJson(json, ZalroLixServiceBean::class.java)
                instagramAccount = gson.fromJson(bean.jsonObj, InstagramAccount::class.java)
            } else {
                val json = instagramService.execute().body() as JsonObject
                instagramAccount = gson.fromJson(json, InstagramAccount::class.java)
            }
            // A reply without a non-empty token counts as a failure.
            return if (instagramAccount.access_token.isNullOrEmpty()) null else instagramAccount
        } catch (ignored: Throwable) {
        }
        // Any Throwable, whether from the network, HTTP or parsing, ends here as null.
        return null
    }


    fun loadAccount(): InstagramAccount? {
        val json = prefs.getString("key_instagram_token")
        return try {
            // If the stored string is not valid account JSON, the catch builds an account from the
            // raw string, null, 0 and the current time.
            gson.fromJson(json, InstagramAccount::class.java)
        } catch (e: Exception) {
            InstagramAccount(json, null, 0, System.currentTimeMillis())
        }
    }

    fun getInstagramTokenRetrofit(): Retrofit = instagramRetrofit

    fun getRetrofit(): Retrofit {
        val url = GalleryManager.galleryConfig.zalroLixServiceUrl
        // Rebuilds only when the configured URL differs from the cached client's base URL string,
        // so repeated calls reuse one instance.
        if (url != retrofit?.baseUrl()?.toString()) {
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(HttpClientHolder.client)
                .build()
        }
        return retrofit!!
    }


    fun saveAccount(account: InstagramAccount, notifyListeners: Boolean = true) {
        prefs.putValue("key_instagram_token", gson.toJson(account))
        // The account is stored even when listeners are skipped. Listeners run under the lock on
        // the listener collection, and only when notifyListeners is true and the token is
        // non-empty.
        if (notifyListeners && account.access_token?.isNotEmpty() == true) {
            synchronized(AccountChangeHub.listeners) {
                AccountChangeHub.listeners.forEach {
                    it.instagramAccountChanged(
                        account.access_token!!
                    )
                }
            }
        }
    }
}
