package app.gallery.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class CodeResultContract : ActivityResultContract<Any?, Any?>() {
    /**
     * Input must already be an Intent, otherwise this throws ClassCastException.
     */
    override fun createIntent(context: Context, input: Any?): Intent {
        return input as Intent
    }

    /**
     * On success this yields the "code" extra, which is still null if the returned intent lacks
     * it.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getStringExtra("code")
        } else {
            // Return null when the resultCode isn't RESULT_OK or
            // if the intent is null
            null
        }
    }
}
