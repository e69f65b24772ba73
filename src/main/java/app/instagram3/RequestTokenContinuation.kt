package app.instagram3

import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount

/**
 * Continuation-style helper for [InstagramManager.requestToken].
 *
 * Three sequential steps where null is a meaningful signal at each stage:
 *   step 1 – POST the authorization `code` to the Instagram token endpoint
 *   step 2 – exchange the returned short-lived token for a long-lived one
 *   step 3 – persist the account and return it to the caller
 *
 * Each step is wrapped in its own try-catch so a failure at any point returns
 * null to the caller.
 *
 * @param code The OAuth authorization code from the redirect URI.
 * @param appId The Instagram app ID.
 * @param appSecret The Instagram app secret.
 * @param redirectUri The OAuth redirect URI registered with Instagram.
 * @return The long-lived [InstagramAccount], or null if any step fails.
 */
internal suspend fun InstagramManager.requestToken(
    code: String,
    appId: String,
    appSecret: String,
    redirectUri: String,
): InstagramAccount? {
    // Step 1: exchange authorization code for a short-lived token
    val tokenResult: InstagramAccount?
    try {
        val paramsMap: MutableMap<String, String> = mutableMapOf()
        paramsMap["code"] = code
        paramsMap["client_id"] = appId
        paramsMap["client_secret"] = appSecret
        paramsMap["grant_type"] = "authorization_code"
        paramsMap["redirect_uri"] = redirectUri
        // Step 1 uses getInstagramTokenRetrofit, a different Retrofit from the getRetrofit used by
        // the exchange in step 2.
        val service = getInstagramTokenRetrofit().create(InstagramApiService::class.java)
        val tokenJson = service.token(paramsMap)
        tokenResult = gson.fromJson(tokenJson, InstagramAccount::class.java)
    } catch (e: Throwable) {
        val msg = e.localizedMessage
        return null
    }

    // Step 2: verify the short-lived token is usable, then exchange for a long-lived one
    val account: InstagramAccount?
    try {
        // A code response without an access_token ends the flow here, before exchangeToken is
        // called.
        if (tokenResult?.access_token.isNullOrEmpty()) {
            return null
        }
        // Only the short-lived access_token is carried forward from step 1. appSecret is reused as
        // client_secret.
        account = exchangeToken(tokenResult!!.access_token, appSecret)
    } catch (e: Throwable) {
        val msg = e.localizedMessage
        return null
    }

    // Step 3: verify the long-lived token is valid, then persist it
    try {
        if (account?.access_token.isNullOrEmpty()) {
            return null
        }
        // Convert 'expires_in' (seconds) to an absolute expiry time in milliseconds
        val expiration = System.currentTimeMillis() + account!!.expires_in * 1000L
        account.expiration_time = expiration
        // The account is saved only after expiration_time is set, because getAccessToken compares
        // against it to decide when to refresh.
        saveAccount(account)
        return account
    } catch (e: Throwable) {
        val msg = e.localizedMessage
        return null
    }
}
