package app.instagram3

import app.activity.tracker.GalleryManager
import com.google.gson.JsonObject
import com.zalrolix.gallerylib.bean.zalrolix.ZalroLixServiceBean
import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount

/**
 * Exchanges an Instagram authorization code for an access token through the ZalroLix service.
 * On success the account gets its expiration time and is saved; on any failure or an empty
 * token the result is `null`.
 */
class InstagramTokenExchange(
    private val repository: InstagramManager,
    private val code: String,
    private val redirectUri: String
) {
    suspend operator fun invoke(): InstagramAccount? {
        // Any exception from the request, the JsonObject cast or parsing ends here and yields
        // null.
        return runCatching {
            // One timestamp feeds both the query parameters and the signed parameters.
            val timestamp = System.currentTimeMillis()
            val qp = GalleryManager.buildQueryParams(timestamp).apply {
                put("_method", "service.get_instagram_access_token")
            }
            val params = GalleryManager.buildSignedParams(timestamp)
            val body = mutableMapOf("code" to code, "redirect_uri" to redirectUri)
            val res: ZalroLixServiceBean = repository.getRetrofit().create(InstagramApiService::class.java)
                .getService(qp, params, body).let {
                    // A response that is not a JSON object throws here and the result becomes
                    // null.
                    repository.gson.fromJson(it as JsonObject, ZalroLixServiceBean::class.java)
                }
            val account = repository.gson.fromJson(res.jsonObj, InstagramAccount::class.java)
            // Only an account with a non-empty token gets an expiration and is saved.
            account.takeIf { !it.access_token.isNullOrEmpty() }?.also { a ->
                a.expiration_time = System.currentTimeMillis() + a.expires_in * 1000L
                repository.saveAccount(a)
            }
        }.getOrNull()
    }
}
