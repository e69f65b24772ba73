/*
 * Accepts a key only when it is non-empty and the JSONObject holds a non-null value for it.
 */
package journal

import android.text.TextUtils
import org.json.JSONObject

class NonEmptyKeyFilter(private val json: JSONObject) : (String) -> Boolean{
    override fun invoke(key: String): Boolean {
        return !TextUtils.isEmpty(key) && !json.isNull(key)
    }
}
