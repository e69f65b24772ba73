/*
 * Uploads one SelectedPhoto to the photo server and returns the server's JSON reply, or null.
 * startUpload is the only public entry point. It chooses between a multipart upload of the file
 * bytes (uploadLocalFile) and a form post that gives the server a URL to fetch (uploadRemoteUrl).
 * When the URL upload fails, it retries, refreshes the URL or falls back to a local upload. Both
 * paths pick the server and method from photo.sourceType and, for the "ISM" category, chain a
 * second call through sendIsmPhoto. Every request runs synchronously with execute(), and the paths
 * rewrite photo.filePath, so the caller's photo ends up holding the path last used.
 */
package app.upload

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.activity.tracker.GalleryManager
import requestbody.ProgressRequestBody
import requestbody.UriRequestBody
import app.core3.AppState
import app.display.FileUtils2
import app.log.HashUtils
import apiclient.ApiClient
import apiclient.ApiClient.ServerType
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.fplib.upload.UploadService
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.v2.downloadGoogleDriveFileContent
import com.zalrolix.fplib.workflow.selectphoto.v2.getRemoteUploadUrl
import com.zalrolix.fplib.workflow.selectphoto.v2.refreshGooglePhotoUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Locale

object ImageUploader {

    /**
     * Reports an uploaded ISM photo to the server by its guid and returns the server's response.
     */
    private fun sendIsmPhoto(uploadPhoto: SelectedPhoto, uploadResponse: JSONObject?): JSONObject? {
        // Returns null when there is no upload response, when its guid is empty, or when anything
        // in the call throws, since every exception is caught here; callers treat null as an ISM
        // failure.
        try {
            if (uploadResponse != null) {
                val guid = uploadResponse.optString("guid")
                if (!TextUtils.isEmpty(guid)) {
                    val params = mapOf(
                        "sku" to uploadPhoto.sku,
                        "guid" to uploadResponse.optString("guid")
                    )
                    val api = ApiClient.getService(FPApiStores::class.java)
                    return api.uploadISMPhoto(params).execute().body()
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Sends the photo's bytes as the "Filedata" multipart part, along with text fields built from
     * the photo, AppState and the file itself. It blocks until the server answers and returns the
     * parsed body, or null when the ISM follow-up fails.
     */
    private fun uploadLocalFile(
        uploadPhoto: SelectedPhoto,
        progressListener: ProgressRequestBody.ProgressListener?
    ): JSONObject? {
        // Google Drive photos are first stored in the cache as "source-gd-<itemId>". An existing
        // file with that name is reused without downloading again, so the cached copy must belong
        // to the same item.
        if (uploadPhoto.source == Source.GoogleDrive) {
            val tempFilePath =
                "${FileUtils2.getCachePath(AppState.getApplication())}/source-gd-${uploadPhoto.itemId}"
            if (File(tempFilePath).exists()) {
                uploadPhoto.filePath = tempFilePath
            } else {
                downloadGoogleDriveFileContent(uploadPhoto, tempFilePath)
                uploadPhoto.filePath = tempFilePath
            }
        }

        val file: RequestBody
        val mediaType = "image/*".toMediaType()
        val params = HashMap<String, RequestBody>()
        // Content URIs are streamed through UriRequestBody, with their length read from an asset
        // file descriptor. When no descriptor is returned, the body gets a length of 0.
        if (FileUtils2.isContentPath(uploadPhoto.filePath)) {
            val contentUri = Uri.parse(uploadPhoto.filePath)
            val contentSize =
                AppState.getApplication().contentResolver.openAssetFileDescriptor(contentUri, "r")?.use { afd ->
                    afd.length
                }
            file = UriRequestBody(
                contentUri,
                contentSize ?: 0L,
                mediaType
            )
            params["fileSize"] = contentSize.toString().toRequestBody("text/plain".toMediaType())
        } else {
            val localFile = File(uploadPhoto.filePath)
            file = localFile.asRequestBody(mediaType)
            params["fileSize"] =
                localFile.length().toString().toRequestBody("text/plain".toMediaType())
        }
        uploadPhoto.mimeType?.let {
            params["mimetype"] = it.toRequestBody("text/plain".toMediaType())
        }
        params["client_ori"] =
            uploadPhoto.clientOrientation.toString().toRequestBody("text/plain".toMediaType())
        params["fileName"] = uploadPhoto.fileName.toRequestBody("text/plain".toMediaType())
        params["CartID"] = uploadPhoto.cartId.toRequestBody("text/plain".toMediaType())

        params["_debugField_itemID"] = uploadPhoto.itemId.toRequestBody("text/plain".toMediaType())

        // Stays empty when the stream can't be opened or read, and the empty string is still sent
        // as the "hash" field.
        var hashStr = ""
        var inputStream: InputStream? = null

        try {
            if (uploadPhoto.filePath.startsWith("content://"))
                inputStream = AppState.getApplication().contentResolver.openInputStream(
                    Uri.parse(
                        uploadPhoto.filePath
                    )
                )
            else {
                inputStream = FileInputStream(uploadPhoto.filePath)
            }

            if (inputStream != null) {
                // hash only the last 4 KB of the stream
                var last4K: InputStream? = null
                try {
                    // Uses available() as the stream size. With 10000 bytes available it skips
                    // 5904 and hashes the final 4096. With 4096 bytes or fewer nothing is skipped
                    // and the whole stream is hashed.
                    var skip = inputStream.available() - 4096
                    if (skip > 0) {
                        inputStream.skip(skip.toLong())
                    }
                    last4K = inputStream
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                hashStr = HashUtils.getStreamHash(last4K, "MD5")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hashStr = ""
        } finally {
            // Closed here, after the hash is computed, because last4K is the same stream object
            // and HashUtils reads it first.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        params["hash"] = hashStr.toRequestBody("text/plain".toMediaType())
        // Tells the server the hash covers only the last 4096 bytes, matching the skip above.
        params["hashType"] = "md5_4096".toRequestBody("text/plain".toMediaType())
        params["UniformTypeIdentifier"] =
            uploadPhoto.filePath.toRequestBody("text/plain".toMediaType())
        params["UploadBy"] = "UriStream".toRequestBody("text/plain".toMediaType())

        if (uploadPhoto.source == Source.GoogleDrive) {
            params["is_googledrive"] = "true".toRequestBody("text/plain".toMediaType())
        }
        params["photoCreateTime"] =
            uploadPhoto.formatCreatedTime().toRequestBody("text/plain".toMediaType())

        if (!TextUtils.isEmpty(AppState.getSessionKey())) {
            params["_sessionKey"] =
                AppState.getSessionKey().toRequestBody("text/plain".toMediaType())
        }

        if (uploadPhoto.preview) {
            params["isPreview"] = "1".toRequestBody("text/plain".toMediaType())
        }

        if (uploadPhoto.samplePhoto) {
            params["is_sample_photo"] = "1".toRequestBody("text/plain".toMediaType())
        }

        if (uploadPhoto.cropPhoto) {
            params["crop"] = "0".toRequestBody("text/plain".toMediaType())
        }

        // The flag is "1" only when the file's parent directory is remove_black_bar_temp_v3. For
        // example, "/data/x/remove_black_bar_temp_v3/a.jpg" splits into 5 segments, and the
        // second-to-last one matches.
        val pathSegments =
            uploadPhoto.filePath.split(File.separator)
        val photoRemoveBlackBar =
            (pathSegments.size >= 4) && (pathSegments[pathSegments.size - 2] == "remove_black_bar_temp_v3")
        params["remove_black_bar"] =
            (if (photoRemoveBlackBar) "1" else "0").toRequestBody("text/plain".toMediaType())

        // send source type
        params["source"] =
            uploadPhoto.source.name.lowercase(Locale.getDefault())
                .toRequestBody("text/plain".toMediaType())

        // The format is the MIME subtype: "image/png" gives "png". A MIME type without a slash
        // throws on index 1 and falls back to "jpg", as does a null MIME type.
        if (uploadPhoto.category == "sylenia") {
            uploadPhoto.mimeType?.let { mimeType ->
                try {
                    val type = mimeType.split("/")[1]
                    params["format"] = type.toRequestBody("text/plain".toMediaType())
                } catch (e: Exception) {
                    e.printStackTrace()
                    // failed get image format from mime type, set to default format
                    params["format"] = "jpg".toRequestBody("text/plain".toMediaType())
                }
            } ?: kotlin.run {
                // failed to get mime type, set to default format
                params["format"] = "jpg".toRequestBody("text/plain".toMediaType())
            }

            params["autoOrient"] = "true".toRequestBody("text/plain".toMediaType())
        }

        // The dimensions default to -1, so these debug fields are sent only when at least one EXIF
        // dimension was filled in.
        if (uploadPhoto.exifWidth >= 0 || uploadPhoto.exifHeight >= 0) {
            params["_debugField_widthInMediaStore"] =
                uploadPhoto.mediaStoreWidth.toString().toRequestBody("text/plain".toMediaType())
            params["_debugField_heightInMediaStore"] =
                uploadPhoto.mediaStoreHeight.toString().toRequestBody("text/plain".toMediaType())

            params["_debugField_widthInExif"] =
                uploadPhoto.exifWidth.toString().toRequestBody("text/plain".toMediaType())
            params["_debugField_heightInExif"] =
                uploadPhoto.exifHeight.toString().toRequestBody("text/plain".toMediaType())

            params["_debugField_widthInFile"] =
                uploadPhoto.fileWidth.toString().toRequestBody("text/plain".toMediaType())
            params["_debugField_heightInFile"] =
                uploadPhoto.fileHeight.toString().toRequestBody("text/plain".toMediaType())

            // True when EXIF has a positive dimension that differs from MediaStore. For example,
            // EXIF 4000x3000 against MediaStore 3000x4000 gives true.
            val isExifSizeCorrect = (uploadPhoto.exifWidth > 0 || uploadPhoto.exifHeight > 0)
                    && (uploadPhoto.exifWidth != uploadPhoto.mediaStoreWidth || uploadPhoto.exifHeight != uploadPhoto.mediaStoreHeight)
            params["_debugField_isExifSizeInCorrect"] =
                isExifSizeCorrect.toString().toRequestBody("text/plain".toMediaType())
        }

        val fileData = MultipartBody.Part.createFormData("Filedata", uploadPhoto.fileName, file)
        val queryParams = if (uploadPhoto.sourceType == ServerType.OldAPI_Norriro)
            // Only Norriro uploads carry the file hash in the query map, so hashStr has to be
            // computed before this line.
            ApiClient.getQueryMapWithFileMD5(AppState.getUploadMethod(true, uploadPhoto.sourceType), hashStr)
        else
            ApiClient.getQueryMap(AppState.getUploadMethod(true, uploadPhoto.sourceType))

        // The flag selects the SyleNia upload URL. Every other server type shares the URL returned
        // for false.
        val postUrl =
            AppState.getUploadUrl(uploadPhoto.sourceType == ServerType.OldAPI_SyleNia)

        val service = ApiClient.getService(uploadPhoto.sourceType,
            UploadService::class.java)
        var uploadRes = service.postRequestTypedFileUpload(
            postUrl,
            queryParams,
            params,
            fileData,
            progressListener
        ).execute().body()

        // For ISM, a successful upload only counts if the second call reports result=true. Its
        // reply is then stored as a string under "second_response". Otherwise the whole upload
        // result becomes null.
        if (uploadPhoto.category == "ISM") {
            val ismRes = sendIsmPhoto(uploadPhoto, uploadRes)
            if (ismRes != null && ismRes.optBoolean("result", false)) {
                uploadRes?.put("second_response", ismRes.toString())
            } else {
                uploadRes = null
            }
        }
        return uploadRes
    }

    /**
     * Fills imageParams in place and posts them as a plain form, asking the server to fetch the
     * image from imageUrl. The caller passes the same map to retries, so each call overwrites the
     * keys it sets. Keys set only by an earlier call stay in the map.
     */
    private fun uploadRemoteUrl(
        uploadPhoto: SelectedPhoto,
        imageParams: HashMap<String, String>,
        progressListener: ProgressRequestBody.ProgressListener?
    ): JSONObject? {
        uploadPhoto.hash?.let { hash ->
            if (!TextUtils.isEmpty(hash)) {
                // The hash algorithm label depends on the source: Dropbox sources send sha256,
                // OneDrive sends sha1, and every other source sends md5.
                when (uploadPhoto.source) {
                    Source.Dropbox,
                    Source.DropboxListAll -> {
                        imageParams["hashType"] = "sha256"
                    }

                    Source.OneDrive -> {
                        imageParams["hashType"] = "sha1"
                    }

                    else -> {
                        imageParams["hashType"] = "md5"
                    }
                }
                imageParams["hash"] = hash
            }
        }
        // A Local photo with a remote name is named after that remote name plus ".jpg". Every
        // other photo keeps its own fileName.
        if (!TextUtils.isEmpty(uploadPhoto.remoteName) && uploadPhoto.source == Source.Local) {
            imageParams["fileName"] = uploadPhoto.remoteName + ".jpg"
        } else {
            imageParams["fileName"] = uploadPhoto.fileName
        }
        imageParams["CartID"] = uploadPhoto.cartId

        imageParams["_debugField_itemID"] = uploadPhoto.itemId
        imageParams["_debugField_category"] = uploadPhoto.category
        uploadPhoto.originalPath?.let {
            imageParams["_debugField_originalPath"] = it
        }

        imageParams["photoCreateTime"] = uploadPhoto.formatCreatedTime()

        uploadPhoto.remoteName?.let {
            imageParams["imageFallbackUrl"] = it
        }
        uploadPhoto.fileSize?.let {
            imageParams["file_size"] = it
        }

        // send source type
        imageParams["source"] = uploadPhoto.source.name.lowercase(Locale.getDefault())

        if (uploadPhoto.sourceType == ServerType.OldAPI_Norriro)
            imageParams["norriroPhoto"] = "1"

        if (!TextUtils.isEmpty(AppState.getSessionKey()))
            imageParams["_sessionKey"] = AppState.getSessionKey()

        if (uploadPhoto.category == "sylenia") {
            uploadPhoto.mimeType?.let { mimeType ->
                try {
                    val type = mimeType.split("/")[1]
                    imageParams["format"] = type
                } catch (e: Exception) {
                    e.printStackTrace()
                    // failed get image format from mime type, set to default format
                    imageParams["format"] = "jpg"
                }
            } ?: kotlin.run {
                // failed to get mime type, set to default format
                imageParams["format"] = "jpg"
            }

            imageParams["autoOrient"] = "true"
        }

        // Replaces filePath with the URL the server should fetch, when one is returned. This
        // change stays on the photo, which is why startUpload saves the previous path before
        // calling.
        getRemoteUploadUrl(uploadPhoto)?.let {
            if (it.isNotEmpty()) {
                uploadPhoto.filePath = it
            }
        }

        imageParams["imageUrl"] = uploadPhoto.filePath
        // No bytes are streamed on this path, so progress jumps straight to 99 before the blocking
        // post.
        progressListener?.onProgress(99)

        val postUrl =
            AppState.getUploadUrl(uploadPhoto.sourceType == ServerType.OldAPI_SyleNia)

        val queryParams = ApiClient.getQueryMap(AppState.getUploadMethod(false, uploadPhoto.sourceType))
        val service = ApiClient.getService(uploadPhoto.sourceType,
            UploadService::class.java)

        var uploadRes =
            service.postRequestSync(postUrl, queryParams, imageParams).execute().body()

        // An ISM failure returns null at once, discarding even a successful upload response.
        if (uploadPhoto.category == "ISM") {
            val ismRes = sendIsmPhoto(uploadPhoto, uploadRes)
            if (ismRes == null || !ismRes.optBoolean("result", false)) {
                return null
            }
            uploadRes?.put("second_response", ismRes.toString())
        }
        return uploadRes
    }

    /**
     * The annotations let Java callers invoke this as a static method, with or without the
     * listener. It blocks for the whole upload chain, including a possible Glide download.
     */
    @JvmStatic
    @JvmOverloads
    fun startUpload(
        photo: SelectedPhoto,
        listener: ProgressRequestBody.ProgressListener? = null
    ): JSONObject? {
        var uploadRes: JSONObject? = null
        // Only photos with no remote name from Local or Google Drive upload their bytes directly.
        // Everything else starts with a URL upload.
        val useLocalFile: Boolean =
            TextUtils.isEmpty(photo.remoteName) && (photo.source == Source.Local || photo.source == Source.GoogleDrive)

        if (useLocalFile) {
            uploadRes = uploadLocalFile(photo, listener)
        } else {
            val uploadParams = HashMap<String, String>()
            // Keeps the URL the photo was selected with, before uploadRemoteUrl can rewrite
            // filePath. It is sent as _debugField_originalPath.
            photo.originalPath = photo.filePath
            val prevPathForRefresh = photo.filePath
            uploadRes = uploadRemoteUrl(photo, uploadParams, listener)
            // The URL actually posted in the first attempt. It is used below as the download
            // source if both remote attempts fail.
            val pathForRefresh = photo.filePath
            if (uploadRes != null && uploadRes.optBoolean("result", false)) {
                // upload successfully
            } else if (!TextUtils.isEmpty(photo.remoteName) && photo.source == Source.Local) {
                // fall back to uploading the local file
                Log.w("SelectPhoto", "ImageUploadRepository:remoteUpload:responses=$uploadRes")
                uploadRes = uploadLocalFile(photo, listener)
            } else {
                // Restores the selection-time URL, so the retry starts from it rather than from
                // the rewritten one. For Picasa sources, refreshGooglePhotoUrl is called first.
                photo.filePath = prevPathForRefresh
                if (photo.source == Source.Picasa) {
                    Log.w("SelectPhoto", "ImageUploadRepository:remoteUpload:responses=$uploadRes")
                    refreshGooglePhotoUrl(photo)
                }
                uploadRes = uploadRemoteUrl(photo, uploadParams, listener)
                if (uploadRes == null || !uploadRes.optBoolean("result", false)) {
                    // download the remote image and upload it as a local file
                    val from = GalleryManager.context.let { context ->
                        Glide.with(context)
                            .downloadOnly()
                            .skipMemoryCache(true)
                            .load(pathForRefresh)
                            .submit()
                            .get()
                    }
                    // Moves Glide's downloaded cache file to the same "source-gd-<itemId>" cache
                    // name that uploadLocalFile uses for Google Drive. If the rename fails, the
                    // failed retry response is returned unchanged.
                    val temp =
                        "${FileUtils2.getCachePath(AppState.getApplication())}/source-gd-${photo.itemId}"
                    val to = File(temp)
                    if (from.renameTo(to)) {
                        photo.filePath = temp
                        uploadRes = uploadLocalFile(photo, listener)
                    }
                }
            }
        }

        return uploadRes
    }
}
