/*
 * Adapts a ready-made Google sign-in Intent to the Activity Result API and turns the activity's
 * result into the signed-in account. A non-OK result code, or an ApiException from the sign-in
 * task, yields null.
 */
package app.googlesignin

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException

class GoogleSignInContract: ActivityResultContract<Intent, GoogleSignInAccount?>() {

    override fun createIntent(context: Context, input: Intent): Intent {
        // The caller builds the whole sign-in intent, and it is launched unchanged.
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): GoogleSignInAccount? {
        var result: GoogleSignInAccount? = null
        if (resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try {
                result = task.getResult(ApiException::class.java)
            } catch (e: ApiException) {
                // sign-in failed, no account is returned
            }
        }
        return result
    }
}
