/*
 * Gives the Facebook calls a shared Gson and two token helpers. getAccessToken suspends until the
 * current token is known and refreshes it first when it is inactive. userPermissionCheck reports
 * whether that token carries every configured read permission.
 */
package app.facebook

import android.util.Log
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import social.facebook.FacebookConfig
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Repository class responsible for interacting with the Facebook platform.
 */
internal class FacebookRepository {

    companion object {
        /**
         * Single lazily created instance shared by callers.
         */
        val instance: FacebookRepository by lazy { FacebookRepository() }
    }

    val gson: Gson by lazy { Gson() }

    /**
     * Asynchronously retrieves the access token for the Facebook SDK.
     */
    suspend fun getAccessToken(): AccessToken? {
        // Resolves to the refreshed token, the current active token, or null when refresh fails;
        // the continuation is resumed once on each path.
        return suspendCoroutine { cont ->
            val active = AccessToken.isCurrentAccessTokenActive()
            if (!active) {
                AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                    override fun OnTokenRefreshed(accessToken: AccessToken?) {
                        cont.resume(accessToken)
                    }

                    override fun OnTokenRefreshFailed(exception: FacebookException?) {
                        Log.w("SelectPhoto", "FacebookRepository:getAccessToken:error=$exception")
                        cont.resume(null)
                    }
                })

                // Returning here keeps the lambda from also resuming with the current token, which
                // would resume the continuation a second time.
                return@suspendCoroutine
            }
            cont.resume(AccessToken.getCurrentAccessToken())
        }
    }

    /**
     * Checks on the IO dispatcher whether the user granted the required read permissions.
     */
    suspend fun userPermissionCheck(): Boolean = withContext(Dispatchers.IO) {
        // A missing token or a missing permission set gives false.
        AccessToken.getCurrentAccessToken()?.permissions?.containsAll(FacebookConfig.readPermissions) == true
    }
}
