/*
 * Holds a map from string keys to string lists, parsed from JSON with Gson, plus pending style
 * lists and one account style.
 */
package app.badge

import app.menu.model.BackgroundStyle
import com.google.gson.reflect.TypeToken
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import org.json.JSONObject

object HeaderCache {
    val headers = LinkedHashMap<String, List<String>>()

    val pendingHeaders = LinkedHashMap<String, List<BackgroundStyle>>()

    var account: BackgroundStyle? = null

    fun loadHeaders(headers: JSONObject?) {
        if (headers != null) {
            val type = object : TypeToken<Map<String, List<String>>>() {}.type
            val data = GSONUtil.getGsonInstance()
                .fromJson<Map<String, List<String>>>(headers.toString(), type)
            // A null JSON or a null parse leaves the old headers in place; a parse that succeeds
            // replaces them all and clears every pending entry.
            if (data != null) {
                HeaderCache.headers.clear()
                HeaderCache.headers.putAll(data)
                pendingHeaders.clear()
            }
        }
    }

}
