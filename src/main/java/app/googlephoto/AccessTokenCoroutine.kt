/*
 * Returns the saved Google account's access token, refreshing it through the repository when it is
 * near expiry. A missing account or token returns null. A refreshed account is saved before its
 * token is returned. Any exception also yields null.
 */
package app.googlephoto

import android.text.TextUtils
import android.util.Log
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount

class AccessTokenCoroutine(private val repository: GoogleRepository,private val forceRefresh:Boolean) {
    suspend operator fun invoke(): String? {

        try {

            val account: GoogleAccount? = repository.getSavedAccount()
            if (account == null) { //not login
                return null
            } else if (TextUtils.isEmpty(account.access_token) || TextUtils.isEmpty(account.refresh_token)) { //not login
                return null
            } else if (System.currentTimeMillis() > (account.expire_time?:0) - 300*1000) {
                val newTokenObject: GoogleAccount? = repository.refreshTokenSync(forceRefresh,account.refresh_token!!)
                if (newTokenObject == null) {
                    Log.w("SelectPhoto","GoogleRepository:getAccessToken:refresh token fail");
                    return null
                }

                // Keeps the stored refresh_token, not the one on the refreshed object.
                val account2  =GoogleAccount(newTokenObject.access_token, account.refresh_token, newTokenObject.expires_in, newTokenObject.scope, newTokenObject.token_type, newTokenObject.id_token)

                // expires_in is in seconds, so 3600 becomes now + 3,600,000 ms.
                account2.expire_time = System.currentTimeMillis() + (account2.expires_in?:0) * 1000

                repository.saveAccount(account2)
                Log.i("SelectPhoto","GoogleRepository:getAccessToken:refresh token success ${account2.expires_in}")
                return newTokenObject.access_token

            } else {
                return account.access_token
            }
        } catch (e: Exception) {
        }

        return null
    }
}
