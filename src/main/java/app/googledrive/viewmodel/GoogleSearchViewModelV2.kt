/*
 * Builds Google Drive search queries for the subfolders or the supported photos of one folder, or
 * of the shared-with-me view, and merges both results into one list for browsing. searchFolder and
 * searchPhoto each build a query string and pass it, with page size and page token, to the
 * repository's searchFilesSuspend. searchPhotoAndFolder runs the two searches one after the other
 * with the same page token. When a folder has both, it returns the folder response with extra
 * entries placed in front. Otherwise it returns the response that has folders, or else the photo
 * response.
 */
package app.googledrive.viewmodel

import androidx.lifecycle.ViewModel
import app.drive.gallery.DriveGalleryItem
import app.drive.gallery.AlviZaResponse
import app.gallery7.UiResources
import com.google.api.services.drive.model.File
import com.zalrolix.fpuk.R
import config.FeatureFlags
import data.drive.DriveConstants
import gallery.googledrive.GoogleDriveRepository
import gallery.googledrive.searchFilesSuspend

class GoogleSearchViewModelV2 : ViewModel() {
    // Entry listed before the subfolders that stands for the photos of the current folder
    class InThisFolderItem(file: File) : DriveGalleryItem(file) {
        /**
         * Resolved once, when the item is constructed.
         */
        private val folderName: String = UiResources.resToString(R.string.g_in_this_folder)
        override val galleryName: String
            get() {
            return folderName
        }

        /**
         * Read once from the wrapped photo file at construction, so the entry shows that photo's
         * large thumbnail.
         */
        private val thumbnailPath = getLargeThumbnailUrl()
        override val iconThumbnailPath: String
            get() {
            return thumbnailPath
        }

        /**
         * Always reports not an image, although it is built from a photo file.
         */
        override fun isImageType(): Boolean {
            return false
        }
    }

    /**
     * For folderId "abc" the query is: trashed=false and (mimeType contains
     * 'application/vnd.google-apps.folder') and 'abc' in parents.
     */
    suspend fun searchFolder(
        folderId: String,
        pageToken: String?,
        pageSize: Int = 50
    ): AlviZaResponse {
        val repo = GoogleDriveRepository.instance
        val query = StringBuffer("trashed=false and (mimeType contains 'application/vnd.google-apps.folder'")
        query.append(")")
        // The share id is not a real parent, so it is replaced by the sharedWithMe filter.
        if (folderId == DriveConstants.SHARE_ID) {
            query.append(" and sharedWithMe")
        } else {
            query.append(" and '$folderId' in parents")
        }
        return repo.searchFilesSuspend(query.toString(), pageSize, pageToken)
    }

    suspend fun searchPhoto(
        folderId: String,
        pageToken: String?,
        pageSize: Int = 50
    ): AlviZaResponse {
        val repo = GoogleDriveRepository.instance
        // JPEG and HEIF types are always searched; PNG and WebP are added only when their feature
        // flags do not exclude them.
        val types = mutableListOf<String>()
        types += "image/jpeg"
        types += "image/jpg"
        types += "image/heif"
        types += "image/heic"
        if (!FeatureFlags.noPng) {
            types += "image/png"
        }
        if (!FeatureFlags.noWebp) {
            types += "image/webp"
        }
        val query = StringBuffer("trashed=false and (")
        // Only the first type omits the "or", so with no flags set the clause reads (mimeType
        // contains 'image/jpeg' or ... or mimeType contains 'image/webp').
        types.forEachIndexed { index, type ->
            if (index == 0) {
                query.append("mimeType contains '$type'")
            } else {
                query.append(" or mimeType contains '$type'")
            }
        }
        query.append(")")
        if (folderId == DriveConstants.SHARE_ID) {
            query.append(" and sharedWithMe")
        } else {
            query.append(" and '$folderId' in parents")
        }
        return repo.searchFilesSuspend(query.toString(), pageSize, pageToken)
    }

    suspend fun searchPhotoAndFolder(folderId: String, pageToken: String?): AlviZaResponse {
        val photoResponse = searchPhoto(folderId, pageToken)
        val folderResponse = searchFolder(folderId, pageToken)
        val photoList = photoResponse.items
        val folderList = folderResponse.items
        // The first page of the root folder also offers the "shared with me" folder
        if (folderId == DriveConstants.ROOT_ID && pageToken.isNullOrEmpty() && folderList.isNotEmpty()) {
            // The insert goes to index 0; the in-this-folder entry added below also goes to index
            // 0 and so ends up ahead of it.
            folderResponse.items.add(
                0, DriveGalleryItem(
                    File().apply {
                        this.id = DriveConstants.SHARE_ID
                        this.mimeType = DriveConstants.MINE_TYPE_FOLDER
                        name = UiResources.resToString(R.string.g_shared_with_me)
                    }
                )
            )
        }
        // Only the first photo is kept, as the in-this-folder entry, and the other photos are left
        // out of the result.
        return if (photoList.isNotEmpty() && folderList.isNotEmpty()) {
            val firstPhoto = photoList.first().file
            folderResponse.items.add(0, InThisFolderItem(firstPhoto).apply {
                flagged = true
            })
            folderResponse
        } else {
            // Folders without photos return the folder response; with no folders the photo
            // response is returned, even if it is empty.
            folderResponse.takeIf { folderList.isNotEmpty() } ?: photoResponse
        }
    }
}
