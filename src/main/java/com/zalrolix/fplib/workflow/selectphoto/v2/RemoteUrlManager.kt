/*
 * Turns gallery items from social and cloud sources into URLs that can be downloaded now.
 * remoteUrl chooses a strategy by source type. For Instagram, Facebook and Google Photos it first
 * probes the stored URL with checkUrl and asks the service for a fresh download path only when
 * that probe fails. Google Drive, Dropbox and OneDrive always build or fetch a new link. Every
 * remote call runs inside runBlocking or a blocking get, so the caller's thread waits for the
 * network, and most failures fall back to the url passed in.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.app.Activity
import android.net.Uri
import android.util.Log
import app.activity.tracker.GalleryManager
import app.core3.AppState
import app.drive.gallery.DriveGalleryItem
import app.facebook.FacebookRepository
import app.facebook.PhotoFetcher
import app.instagram3.mediainfo
import app.gallery6.GallerySourceType
import app.googlephoto.GoogleRepository
import app.instagram3.InstagramManager
import com.bumptech.glide.Glide
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import dropbox.DropboxRepositoryV2
import files.json.downloadUrl
import gallery.googledrive.GoogleDriveRepository
import gallery.googledrive.getFileSuspend
import kotlinx.coroutines.runBlocking
import onedrive.SharedOneDriveRepository
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object RemoteUrlManager {
    /**
     * getGoogleDriveUrl joins this prefix with the file id, alt=media and the current access
     * token.
     */
    const val PREFIX_GOOGLE_DRIVE = "https://www.googleapis.com/drive/v3/files/"
    /**
     * Dropbox short links lose this prefix, and what remains is used as the Dropbox file path.
     */
    const val PREFIX_DROPBOX = "https://db.tt"

    fun remoteUrl(
        source: GallerySourceType,
        id: String,
        url: String,
    ): String {
        when (source) {
            GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> {
                // Only an HTTP 200 from the stored URL skips the lookup; any other status or an
                // exception leads to a fresh request.
                if (checkUrl(url)) return url
                runBlocking {
                    val res = InstagramManager.instance.mediainfo(id)
                    // A null result drops through to returning the original url.
                    return@runBlocking res?.downloadPath
                }?.let {
                    return it
                }
                return url
            }
            GallerySourceType.GALLERY_SOURCE_FACEBOOK -> {
                if (checkUrl(url)) return url
                runBlocking {
                    val res = PhotoFetcher(FacebookRepository.instance, id).fetchPhoto()
                    return@runBlocking res?.downloadPath
                }?.let {
                    return it
                }
                return url
            }
            GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS -> {
                if (checkUrl(url)) return url
                runBlocking {
                    val res = GoogleRepository.instance.batchGet(listOf(id))
                    var mediaItem: GooglePhotoBean? = null
                    // batchGet may return several results, so only the entry whose id matches is
                    // used; if none matches, the original url is returned.
                    res?.mediaItemResults?.find {
                        it.mediaItem?.id == id
                    }?.let {
                        mediaItem = it.mediaItem
                    }
                    return@runBlocking mediaItem?.downloadPath
                }?.let {
                    return it
                }
                return url
            }
            GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> {
                // Drive never probes the stored URL; it rebuilds a token URL on each call and
                // falls back only when no access token is available.
                getGoogleDriveUrl(id)?.let {
                    return it
                }
                return url
            }
            GallerySourceType.GALLERY_SOURCE_DROPBOX -> {
                // Unlike the other sources, a URL of any other shape throws instead of falling
                // back.
                if (!url.startsWith("https://www.debug-gallery.example/dropbox_content") &&
                    !url.startsWith(PREFIX_DROPBOX)) {
                    throw IllegalArgumentException("dropbox link format error: $url")
                }
                val path = try {
                    if (url.startsWith("https://www.debug-gallery.example/dropbox_content")) {
                        val uri = Uri.parse(url)
                        uri.getQueryParameter("path")
                    } else if (url.startsWith(PREFIX_DROPBOX)) {
                        url.replace(PREFIX_DROPBOX, "")
                    } else null
                } catch (e: Exception) { null } ?: return url
                try {
                    // A null link returns url, but an exception is only logged and control moves
                    // on to the second client below.
                    return DropboxRepositoryV2.instance.createClient()
                        .files().getTemporaryLink(path).link ?: url
                } catch (e: Exception) {
                    Log.w("SelectPhoto", "RemoteUrlManager:remoteUrl:Dropbox getTemporaryLink error=$e")
                }
                // Retry with the gallery provider's client when the repository client fails
                return DropboxGalleryProvider.DropboxClientFactory.getClient()
                    ?.files()?.getTemporaryLink(path)?.link
                    ?: return url
            }
            GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> {
                // A client is rebuilt only when the user is signed in but has no client yet, and
                // signIn uses the current activity from AppState.
                if (SharedOneDriveRepository.instance.client == null
                    && SharedOneDriveRepository.instance.isSignedIn) {
                    runBlocking {
                        SharedOneDriveRepository.instance.signIn(AppState.getThisActivity())
                    }
                }
                try {
                    SharedOneDriveRepository.instance.client?.let { oneDriveClient ->
                        oneDriveClient.drive?.let {
                            // Any exception while fetching the item is logged, and the original
                            // url is returned.
                            it.getItems(id).buildRequest().get()?.downloadUrl()?.let { downloadUrl ->
                                return downloadUrl
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.w("SelectPhoto", "RemoteUrlManager:remoteUrl:OneDrive downloadUrl error=$e")
                }
                return url
            }
            else -> {}
        }
        return url
    }

    private fun getGoogleDriveUrl(id: String): String? {
        runBlocking {
            GoogleRepository.instance.getAccessToken()?.let {
                "$PREFIX_GOOGLE_DRIVE$id?alt=media&access_token=$it"
            }
        }?.let {
            return it
        }
        return null
    }

    fun googleDriveLocalUrl(url: String, id: String, cache: String): String? {
        // The id is cut at its first slash, so "abc/thumb" becomes "abc" before it is sent as the
        // fileid parameter.
        val downloadUrl = "https://www.debug-gallery.example/googledrive_content?fileid=" +
                    if (id.contains("/")) id.substringBefore("/")
                    else id
        try {
            // Glide downloads to a file, skipping the memory cache, and get() blocks until it
            // finishes; the file is then moved to the cache path. A failed rename or any exception
            // returns null.
            val renamed = Glide.with(GalleryManager.context)
                .asFile()
                .skipMemoryCache(true)
                .load(downloadUrl).submit()
                .get().renameTo(File(cache))
            if (!renamed) return null
        } catch (e: java.lang.Exception) {
            return null
        }
        return cache
    }

    /**
     * The id is read from the id query parameter. If it can't be read, url itself is returned, but
     * any failure during the lookup returns null.
     */
    fun oneDriveRemoteUrl(activity: Activity, url: String): String? {
        if (!url.startsWith("https://www.cloud-media.example/onedrive_content")) {
            throw IllegalArgumentException(
                "onedrive link format error: $url"
            )
        }

        val itemId = try {
            val uri = Uri.parse(url)
            uri.getQueryParameter("id")
        } catch (e: java.lang.Exception) {
            null
        } ?: return url
        try {
            // Signs in again with the given activity when the user is signed in but has no client,
            // as remoteUrl does.
            if (SharedOneDriveRepository.instance.client == null
                && SharedOneDriveRepository.instance.isSignedIn) {
                runBlocking {
                    SharedOneDriveRepository.instance.signIn(activity)
                }
            }
            SharedOneDriveRepository.instance.client?.let { oneDriveClient ->
                oneDriveClient.drive?.let {
                    it.getItems(itemId).buildRequest().get()?.let { item ->
                        return item.downloadUrl()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
        return null
    }

    /**
     * Gives the download, icon thumbnail and low-resolution gallery paths in that order, or logs a
     * warning and returns null when no result matches the id.
     */
    fun refreshGooglePhotoUrl(mediaItemId: String): Triple<String, String, String>? {
        runBlocking {
            GoogleRepository.instance.batchGet(listOf(mediaItemId))?.let {
                it.mediaItemResults?.find { result ->
                    result.mediaItem?.id == mediaItemId
                }?.mediaItem
            }
        }?.let {
            return Triple(it.downloadPath, it.iconThumbnailPath, it.galleryLowResPath)
        } ?: kotlin.run { Log.w("SelectPhoto", "RemoteUrlManager:refreshGooglePhotoUrl:batchGet null")};
        return null
    }

    fun refreshGoogleDiveUrl(fileId: String): Triple<String, String, String>? {
        runBlocking {
            GoogleDriveRepository.instance.getFileSuspend(fileId)
        }?.let {
            // The Drive file is wrapped in DriveGalleryItem, which yields the download, icon
            // thumbnail and large thumbnail URLs; if the fetch returns null, the method returns
            // null.
            DriveGalleryItem(it).also {
                return Triple(it.downloadPath, it.iconThumbnailPath, it.getLargeThumbnailUrl())
            }
        }
        return null;
    }

    /**
     * Makes a real network request, so each probe costs a round trip on the calling thread.
     */
    fun checkUrl(url: String): Boolean {
        var responseOK = false
        try {
            val site = URL(url)
            // A malformed URL or a failed connection is caught below and reported as false.
            val connection = site.openConnection() as HttpURLConnection
            try {
                connection.connect()
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    responseOK = true
                }
            } finally {
                // Runs whatever the status, so the connection is released both after a non-200
                // response and after an exception.
                connection.disconnect()
            }
        } catch (e: java.lang.Exception) { responseOK = false;}
        return responseOK
    }
}
