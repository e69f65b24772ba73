/*
 * Resolves download URLs for photos picked from cloud sources and refreshes expiring Google Photos
 * links. Each public method branches on the photo's source or file path and calls one provider: a
 * OneDrive or Dropbox client, the Google Drive service, or plain HTTP. All HTTP goes through
 * createConnection for escaping and timeouts, and JSON bodies are read whole by fromStream before
 * parsing. Some methods write new URLs back into the SelectedPhoto they receive, so callers see
 * the changed filePath, thumbnailUrl or remoteId afterwards.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.net.Uri
import android.text.TextUtils
import app.log.Logger
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object ImageUploadUrlHandlerImplV1 {

    /**
     * Uri.encode leaves these characters as they are, so the URL's own separators survive while
     * spaces and other characters are percent-encoded; '%' is included so existing escapes are not
     * encoded twice.
     */
    private const val ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%"
    /**
     * Timeouts are in milliseconds: 5 seconds to connect, 20 seconds per read.
     */
    private const val DEFAULT_HTTP_CONNECT_TIMEOUT = 5000
    private const val DEFAULT_HTTP_READ_TIMEOUT = 20000
    private const val MAX_REDIRECT_COUNT = 5

    /**
     * Returns an unconnected connection; the request is sent later, by connect() or by the first
     * read of responseCode or inputStream.
     */
    private fun createConnection(url: String): HttpURLConnection {
        val escapedURL = Uri.encode(url, ALLOWED_URI_CHARS)
        val urlc = FirebasePerfUrlConnection.instrument(URL(escapedURL).openConnection()) as HttpURLConnection
        urlc.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT
        urlc.readTimeout = DEFAULT_HTTP_READ_TIMEOUT
        return urlc
    }

    /**
     * Reads the stream to its end in 1024-character chunks; the use block closes the reader, and
     * with it the stream, even when a read fails.
     */
    private fun fromStream(instream: InputStream): String {
        val bufferedReader = BufferedReader(InputStreamReader(instream))
        val content = StringBuilder("")
        bufferedReader.use {
            val buf = CharArray(1024)
            var length: Int
            while (true) {
                length = bufferedReader.read(buf)
                if (length == -1) break
                content.append(buf, 0, length)
            }
        }
        return content.toString()
    }

    /**
     * Sends an authorized GET and parses the body as JSON, returning null on any failure. When a
     * receiver is given, it is told of 400, 401 and 5xx codes; for example 503 % 500 is 3, so 503
     * is reported, while 404 % 500 is 404, so 404 is only printed.
     */
    private fun getCloudDrive(url: String, token: String, reciever: IHttpErrorReciever?): JSONObject? {
        var conn: HttpURLConnection? = null
        try {
            conn = createConnection(url)
            conn!!.setRequestProperty("Authorization", "Bearer " + token)
            conn!!.requestMethod = "GET"
            conn!!.connect()

            val content = fromStream(conn!!.inputStream)
            val jobj = JSONObject(content)

            return jobj
        } catch (e: Exception) {
            e.printStackTrace()
            if (reciever != null) {
                try {
                    val error_code = conn!!.responseCode
                    if (error_code == 401 || error_code == 400 || error_code % 500 < 100) {
                        Logger.e("get_clouddrive", "error_code = $error_code")
                        reciever.OnHttpError(error_code, conn!!.responseMessage)
                    }
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }

            }
            return null
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Follows HTTP redirects by hand and returns the last URL reached; any exception returns the
     * photo's remoteName instead.
     */
    private fun getRedirectURL(photo: SelectedPhoto): String? {
        var url: String
        try {

            var conn = createConnection(photo.filePath)
            var redirectCount = 0
            // After five hops the loop stops even if the response is still a 3xx, and that URL is
            // returned.
            while (conn.responseCode / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
                val location = conn.getHeaderField("Location")
                conn.disconnect()
                conn = createConnection(location)
                redirectCount++
            }
            url = conn.url.toString()
            conn.disconnect()
        } catch (e: Exception) {
            url = photo.remoteName!!
        }

        return url
    }

    /**
     * Replaces everything from '&access_token' onward with the current token, e.g.
     * 'a?id=1&access_token=old' becomes 'a?id=1&access_token=' plus the new token; at index 0 or
     * when absent the path is left unchanged.
     */
    fun downloadGoogleDriveFileContent(photo: SelectedPhoto, localPath: String): Boolean {
        val tokenIndex = photo.filePath.indexOf("&access_token")
        if (tokenIndex > 0) {
            photo.filePath = photo.filePath.substring(0, tokenIndex) + "&access_token=" + GoogleAPIProvider.getInstance().userToken
        }
        return GoogleAPIProvider.getInstance().googleDriveService.downloadFile(photo.photoId, photo.hash, localPath)
    }

    /**
     * Sources matching none of the branches get null.
     */
    fun getRemoteUploadUrl(photo: SelectedPhoto): String? {
        if (photo.source === Source.OneDrive) {
            val response = OneDriveGalleryProvider.getOneDriveClient().getDrive().getItems(photo.photoId).buildRequest().get()
            val jsonObject = JSONObject(response.rawObject.toString())
            // optString yields an empty string, not null, when the item has no download URL.
            return jsonObject.optString("@content.downloadUrl")
        } else if (photo.source === Source.Instagram && photo.filePath.contains("/media?size=l")) {
            var url: String? = getRedirectURL(photo)
            // An empty result from the redirect lookup falls back to remoteName when that is set.
            if (TextUtils.isEmpty(url)) {
                photo.remoteName?.let { url = it }
            }
            return url
        } else if (photo.filePath.startsWith("https://db.tt")) {
            // The db.tt prefix is removed and the remainder is sent to Dropbox for a temporary
            // direct link.
            return DropboxGalleryProvider.DropboxClientFactory.getClient().files()
                    .getTemporaryLink(photo.filePath.replaceFirst("https://db.tt".toRegex(), "")).link
        }

        return null
    }

    /**
     * Fetches the media item again for a fresh base URL, sizes it to the original dimensions and
     * stores it on the photo; returns null if no valid token can be obtained or the request fails.
     */
    fun refreshGooglePhotoUrl(photo: SelectedPhoto): String? {
        val get_picture_service_uri = "https://photoslibrary.googleapis.com/v1/mediaItems/"
        val uriBuilder = TextUtils.concat(get_picture_service_uri, photo.photoId)
        val url = uriBuilder.toString()
        // Only one token refresh is tried; if the token is still invalid the method gives up.
        if (!GoogleAPIProvider.getInstance().isTokenValid) {
            GoogleAPIProvider.getInstance().generateNewAccessToken()
        }
        if (!GoogleAPIProvider.getInstance().isTokenValid) {
            return null
        }

        val token = GoogleAPIProvider.getInstance().userToken
        // No receiver is passed, so HTTP errors here are only printed.
        val json = getCloudDrive(url, token, null)
        if (json != null) {
            // getString throws JSONException when a key is missing; it is not caught in this
            // method.
            val baseUrl = json.getString("baseUrl")

            val metadataJson = json.getJSONObject("mediaMetadata")
            // For a width of 4032 and a height of 3024 this gives baseUrl followed by
            // '=w4032-h3024'.
            photo.filePath = TextUtils.concat(baseUrl, "=w", metadataJson.getString("width"), "-",
                    "h", metadataJson.getString("height")).toString()
            if (!TextUtils.isEmpty(photo.filePath)) {
                photo.thumbnailUrl = photo.filePath
                // remoteId holds a fixed 800x800 size of the same base URL.
                photo.remoteId = TextUtils.concat(baseUrl, "=w800-h800").toString()
                // Only the exact category "normal" uses the normal listener; every other value
                // goes to the garlevel listener.
                if (photo.category == "normal") {
                    val uploadListener = ImageUploadManager.imageUploadNoramlListener
                    uploadListener?.onUploadStarted(photo)
                } else {
                    val uploadListener = ImageUploadManager.imageUploadGarlevelListener
                    uploadListener?.onUploadStarted(photo)
                }
            }

            return photo.filePath
        }
        return null
    }
}
