/*
 * Refreshes Google URLs by calling the Drive and Photos APIs directly with the token held by
 * GoogleAPIProvider. Drive metadata is read through the Drive service; Photos data comes from an
 * HTTP JSON request.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider
import net.welroto.HttpJsonClient
import org.json.JSONObject

object GoogleUrlExpiredHandlerImplV1 : GoogleUrlExpiredHandler {
    @WorkerThread
    override fun refreshGoogleDriveUrl(fileId: String): GoogleUrls? {
        // Without a Drive service, no request is made and null is returned.
        val googleDriveService = GoogleAPIProvider.getInstance().googleDriveService
            ?: return null
        try {
            val result = googleDriveService.mService
                .Files()
                .get(fileId)
                .setFields("kind,id,name,mimeType,parents,webContentLink,thumbnailLink,createdTime,md5Checksum,size,imageMediaMetadata(width,height)")
                .execute()

            if (result != null) {
                val thumbnailUri = result.thumbnailLink
                var previewUri = thumbnailUri
                // Worked example: "...=s220" is cut just before "s220" and gets "s640", giving
                // "...=s640"; any other link is used as the preview unchanged.
                if (thumbnailUri != null && thumbnailUri.endsWith("=s220")) {
                    previewUri = thumbnailUri.substring(0, thumbnailUri.lastIndexOf("s220"))
                    previewUri += "s640"
                }
                // The current access token goes into the query string, so this media URL depends
                // on that token.
                val uri = String.format(
                    "%s/%s?alt=media&access_token=%s",
                    "https://www.googleapis.com/drive/v3/files",
                    result.id,
                    GoogleAPIProvider.getInstance().userToken
                )
                return GoogleUrls(uri, thumbnailUri, previewUri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @WorkerThread
    override fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls? {
        // One refresh attempt is made; if the token is still invalid afterwards, the method gives
        // up.
        if (!GoogleAPIProvider.getInstance().isTokenValid) {
            GoogleAPIProvider.getInstance().generateNewAccessToken()
        }
        if (GoogleAPIProvider.getInstance().isTokenValid == false)
            return null

        val url = TextUtils.concat("https://photoslibrary.googleapis.com/v1/mediaItems/", mediaItemId)
        val response: JSONObject = HttpJsonClient.get_clouddrive(
            url.toString(),
            GoogleAPIProvider.getInstance().userToken,
            null
        ) ?: return null

        // Missing baseUrl or mediaMetadata fields throw JSONException, which is not caught here
        // and reaches the caller.
        val baseUrl = response.getString("baseUrl")
        val imageMetaData = response.getJSONObject("mediaMetadata")
        // Example: width 4000 and height 3000 give baseUrl plus "=w4000-h3000".
        val uri = TextUtils.concat(baseUrl, "=w", imageMetaData.getString("width"), "-", "h", imageMetaData.getString("height")).toString()
        return if (TextUtils.isEmpty(uri)) null else
            GoogleUrls(
                uri = uri,
                thumbnail = TextUtils.concat(baseUrl, "=w256-h256").toString(),
                preview = TextUtils.concat(baseUrl, "=w800-h800").toString()
            )

    }

}
