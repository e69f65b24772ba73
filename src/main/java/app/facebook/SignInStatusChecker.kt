/*
 * Reports the user as signed in only when a current access token exists, holds all configured read
 * permissions and is not expired; any exception counts as signed out.
 */
package app.facebook

import com.facebook.AccessToken
import social.facebook.FacebookConfig

class SignInStatusChecker(){

    fun checkSignInStatus(): Boolean {

        return try {
            val token = AccessToken.getCurrentAccessToken()
            val scopeStatus = token?.permissions?.containsAll(FacebookConfig.readPermissions)
            if(scopeStatus == true) {
                token?.isExpired?.not() ?: false
            } else{
                false
            }

        }
        catch (ex: Exception)
        {
            false
        }
    }

}
