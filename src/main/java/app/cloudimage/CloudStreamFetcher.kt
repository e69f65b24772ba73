/*
 * Turns a cloud-prefixed URL string into an InputStream for Glide. loadData picks a branch by
 * prefix, reads an identifier from a query parameter and fetches bytes through the Dropbox,
 * Facebook Graph, Google Drive or OneDrive client. Each branch reports through a wrapping callback
 * that stores any delivered stream in a field, so that cleanup, which Glide calls once the data is
 * used, can close it. The client calls block until they return, and Glide calls loadData on a
 * background thread.
 */
package app.cloudimage

import android.net.Uri
import android.os.Bundle
import app.image.mediumSource
import app.onedrive.account.DownloadRequest
import app.onedrive.account.OneDriveAccount
import app.onedrive.account.RequestSpec
import app.onedrive.request.RequestExecutor
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.dropbox.core.v2.files.ThumbnailSize
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.gson.Gson
import com.zalrolix.gallerylib.facebook.bean.CoverInfo
import dropbox.DropboxRepositoryV2
import gallery.googledrive.GoogleDriveRepository
import java.io.InputStream
import java.net.URL
import java.util.Collections
import onedrive.SharedOneDriveRepository
import social.facebook.FacebookConfig

class CloudStreamFetcher(model: String) : DataFetcher<InputStream> {
    private val url = model
    private val gson by lazy { Gson() }
    /**
     * Last stream given to onDataReady, possibly null; only cleanup closes and clears it.
     */
    private var stream: InputStream? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        val target = callback
        @Suppress("NAME_SHADOWING")
        val callback = object : DataFetcher.DataCallback<InputStream> {
            override fun onDataReady(data: InputStream?) {
                stream = data
                target.onDataReady(data)
            }

            override fun onLoadFailed(e: Exception) = target.onLoadFailed(e)
        }
        when {
            // Prefixes match ignoring case, and none of them is a prefix of another, so branch
            // order does not decide which one runs. Each branch reports any Exception as a load
            // failure, such as one raised over a missing path parameter.
            url.startsWith(DROPBOX_THUMBNAILS, true) -> {
                try {
                    val path = Uri.parse(url).getQueryParameter("path")

                    // Fetches a 1024x768 thumbnail, not the full file.
                    val inputStream = DropboxRepositoryV2.instance.client.files()
                        .getThumbnailBuilder(path).withSize(ThumbnailSize.W1024H768)
                        .start()
                        .inputStream
                    callback.onDataReady(inputStream)
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
            url.startsWith(DROPBOX_PREVIEW, true) -> {
                try {
                    val path = Uri.parse(url).getQueryParameter("path")

                    // Only a URL ending in lowercase png downloads the whole file:
                    // ...?path=/a/b.png fetches b.png, while a path ending in .jpg or .PNG gets
                    // the 1024x768 thumbnail.
                    val inputStream = if (url.endsWith("png")) {
                        DropboxRepositoryV2.instance.client.files().download(path)
                            .inputStream
                    } else {
                        DropboxRepositoryV2.instance.client.files().getThumbnailBuilder(path)
                            .withSize(ThumbnailSize.W1024H768).start()
                            .inputStream
                    }
                    callback.onDataReady(inputStream)
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
            url.startsWith(DROPBOX_CONTENT, true) -> {
                try {
                    val path = Uri.parse(url).getQueryParameter("path")
                    val inputStream =
                        DropboxRepositoryV2.instance.client.files().downloadBuilder(path).start()
                            .inputStream
                    callback.onDataReady(inputStream)
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
            url.startsWith(FACEBOOK_ALBUM_THUMBNAILS, true) -> {
                try {
                    // A missing cover_photo_id becomes the Graph path "null" through the string
                    // template.
                    val coverPhotoId = Uri.parse(url).getQueryParameter("cover_photo_id")

                    val bundle = Bundle()
                    bundle.putString(
                        "fields",
                        FacebookConfig.photoSourceFields
                    )
                    val request = GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "$coverPhotoId"
                    )
                    request.parameters = bundle
                    val response: GraphResponse = request.executeAndWait()
                    // With no JSON body, Gson gets null and returns null, so the property access
                    // below throws and the catch reports the failure.
                    val info = gson.fromJson(response.jsonObject?.toString(), CoverInfo::class.java)
                    // Prefers the image that mediumSource picks from images, and falls back to
                    // picture when the list is missing or nothing is picked.
                    var source = info.images?.let { mediumSource(it) }
                    if (source == null) {
                        source = info.picture
                    }

                    if (source.isNullOrEmpty()) {
                        callback.onLoadFailed(IllegalArgumentException("$coverPhotoId has no preview image!!!"))
                        return
                    }

                    // The bytes come through URL.openStream rather than the OkHttp client
                    // registered in OkHttpGlideModule, so that client's timeouts do not apply
                    // here.
                    callback.onDataReady(URL(source).openStream())
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
            url.startsWith(FACEBOOK_ALBUM_OF_ME_THUMBNAILS, true) -> {
                try {
                    val bundle = Bundle()
                    val fields = "url"
                    bundle.putString("fields", fields)
                    val type = "large"
                    bundle.putString("type", type)
                    val openGraph = false
                    // With redirect set to false, the Graph API returns JSON holding data.url
                    // instead of redirecting to the image, hence the lookup below.
                    bundle.putString("redirect", openGraph.toString())
                    val request = GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/picture"
                    )
                    request.parameters = bundle
                    val response: GraphResponse = request.executeAndWait()
                    // A missing data or url key throws and is reported by the catch; only a null
                    // JSON body reaches the check below as null.
                    val source = response.jsonObject?.getJSONObject("data")?.getString("url")
                    if (source.isNullOrEmpty()) {
                        callback.onLoadFailed(IllegalArgumentException("me/picture has no preview image!!!"))
                        return
                    }

                    callback.onDataReady(URL(source).openStream())
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
            url.startsWith(GOOGLEDRIVE_CONTENT, true) -> {
                try {
                    // With no Drive client the ?. chain yields null, and null is passed to
                    // onDataReady rather than a failure.
                    val fileId = Uri.parse(url).getQueryParameter("fileid")

                    val driveService = GoogleDriveRepository.instance.client
                    @Suppress("NAME_SHADOWING")
                    val inputStream = driveService?.Files()?.get(fileId)
                    @Suppress("NAME_SHADOWING")
                    callback.onDataReady(inputStream?.executeMediaAsInputStream())
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
            url.startsWith(ONEDRIVE_CONTENT, true) -> {
                try {
                    val id = Uri.parse(url).getQueryParameter("id")

                    val factory = SharedOneDriveRepository.instance.client?.drive()
                    var inputStream: InputStream? = null
                    // Without a drive client, inputStream stays null and null is delivered, as in
                    // the Drive branch.
                    if (factory != null) {
                        // Build a request for the item's "content" stream and send it as a GET.
                        val itemBuilder = factory.items(id)
                        val contentBuilder = RequestSpec(
                            itemBuilder.urlWithSegment("content"),
                            itemBuilder.client as OneDriveAccount
                        )
                        val options = Collections.unmodifiableList(contentBuilder.options)
                        val request = DownloadRequest(
                            contentBuilder.url as String,
                            contentBuilder.client as OneDriveAccount,
                            options
                        )
                        val baseRequest = request.baseRequest
                        baseRequest.httpMethod = 1
                        // A null or non-stream result makes the cast throw, which the catch
                        // reports.
                        inputStream = (baseRequest.client.httpProvider() as RequestExecutor)
                            .send(request, InputStream::class.java) as InputStream
                    }
                    callback.onDataReady(inputStream)
                } catch (e: Exception) {
                    callback.onLoadFailed(e)
                }
            }
        }
    }

    /**
     * Closing errors are swallowed, and clearing the field makes a repeated call do nothing.
     */
    override fun cleanup() {
        // Close the stream handed to the loader, if any.
        try {
            stream?.close()
        } catch (ignored: Exception) {
        }
        stream = null
    }

    /**
     * Blocking calls already running are not interrupted by cancel.
     */
    override fun cancel() {
        // Nothing to do.
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    /**
     * REMOTE tells Glide the bytes came over the network; under its automatic disk strategy, such
     * source data is written to the disk cache.
     */
    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }
}
