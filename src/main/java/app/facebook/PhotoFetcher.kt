/*
 * Fetches one Graph API object at graphPath with the configured photo fields and parses it into a
 * FacebookBean. It returns null when no token is available or when any step throws.
 */
package app.facebook

import android.os.Bundle
import android.util.Log
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import social.facebook.FacebookConfig

internal class PhotoFetcher(
    private val repository:FacebookRepository,
    private val graphPath: String
) {

    suspend fun fetchPhoto(): FacebookBean? {
        return try {
            val params = Bundle().apply {
                putString("fields", FacebookConfig.photoFields)
            }
            val token = repository.getAccessToken()
            // Without a token no request is sent.
            if (token == null) {
                return null
            }
            val request = GraphRequest(token, graphPath).apply {
                this.parameters = params
            }
            val response = request.executeAndWait()
            val string = response.jsonObject.toString()
            repository.gson.fromJson(string, FacebookBean::class.java)

        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers only ever see null.
            Log.w("SelectPhoto", "FacebookRepository:photo:error=$e")
            null
        }
    }
}
