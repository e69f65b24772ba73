/*
 * Callback that copies "datetime" and "guid" from an upload response into the cached photo under
 * photoKey. It marks the photo complete only when both are non-empty.
 */
package app.upsell3

import android.text.TextUtils
import org.json.JSONObject

class PhotoMetaUpdater(
    private val photoKey: String,
) : (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        ProductJsonManager.UploadPhotoCache.photos[photoKey]?.apply {
            uploadedTime = jsonObject.optString("datetime")
            guid = jsonObject.optString("guid")
            if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(uploadedTime)) {
                uploadComplete = true
            }
        }
    }
}
