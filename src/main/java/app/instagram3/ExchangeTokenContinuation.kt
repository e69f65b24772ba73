package app.instagram3

import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount

/**
 * Continuation for [InstagramManager.exchangeToken].
 *
 * Exchanges a short-lived token for a long-lived token, using the short-lived
 * token plus the app's [clientSecret].
 *
 * Errors are swallowed and null is returned; the caller ([InstagramManager.requestToken])
 * treats null as a failed token exchange.
 *
 * @param userId The short-lived access token.
 * @param clientSecret The app secret for the Instagram product.
 * @return The long-lived [InstagramAccount] bean, or null on any error.
 */
internal suspend fun InstagramManager.exchangeToken(
    userId: String,
    clientSecret: String,
): InstagramAccount? {
    try {
        val paramsMap: MutableMap<String, String> = mutableMapOf()
        // The userId parameter is sent as access_token, so it must carry the short-lived token.
        paramsMap["access_token"] = userId
        paramsMap["client_secret"] = clientSecret
        paramsMap["grant_type"] = "ig_exchange_token"
        val service = getRetrofit().create(InstagramApiService::class.java)
        val accountJson = service.exchangeToken(paramsMap)
        val account = gson.fromJson(accountJson, InstagramAccount::class.java)
        // A parsed account without a token counts as failure. Callers therefore only ever get null
        // or an account with a non-empty access_token.
        if (account?.access_token.isNullOrEmpty()) return null
        return account
    } catch (e: Throwable) {
        // Errors here are non-fatal; the caller treats a null return as a failed exchange
    }
    return null
}
