/*
 * Fetches the current user's Graph API permissions and reports whether the photos permission is
 * granted. Any exception yields false, so a failed lookup reads the same as a missing permission.
 */
package app.facebook

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.gson.reflect.TypeToken
import com.zalrolix.gallerylib.facebook.bean.Permission
import social.facebook.FacebookConfig
import org.json.JSONArray

internal class UserPermissionCheck(private val repository: FacebookRepository) {
    suspend fun check(): Boolean =
        try {
            val token = AccessToken.getCurrentAccessToken()
            val request = GraphRequest(token, "${token?.userId}/permissions")
            val response = request.executeAndWait()
            // A missing data array gives an empty list, so find returns null and the result is
            // false.
            val data = response.jsonObject?.getJSONArray("data") ?: JSONArray()
            val permissions =
                repository.gson.fromJson<List<Permission>>(
                    data.toString(),
                    PermissionListType().type
                )
            // Both name and status must match, so a photos entry with another status counts as not
            // granted.
            permissions.find {
                it.permission == FacebookConfig.photosPermission &&
                        it.status == FacebookConfig.statusGranted
            } != null
        } catch (e: Exception) {
            false
        }

    private class PermissionListType : TypeToken<List<Permission>>()
}
