/*
 * Requests one runtime permission through the activity-result API and reports it as a Boolean.
 * createIntent wraps the single permission in the array extra of the request-permissions action.
 * getSynchronousResult is consulted before launching, and parseResult reads the returned grant
 * array.
 */
package app.activity.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat

class RequestPermissionContract : ActivityResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String) =
        Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", arrayOf(input))

    override fun getSynchronousResult(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? {
        return if (ContextCompat.checkSelfPermission(context, input) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            SynchronousResult(true)
        } else {
            // Null tells the caller to launch the intent from createIntent instead of answering at
            // once.
            null
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        // Any granted entry gives true, and a missing grant array gives false.
        return intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
            ?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }
}
