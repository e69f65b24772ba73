/*
 * Runs a Dropbox search for a folder on the IO dispatcher, then rebuilds the result page from its
 * photos and folders. Folders are sorted by galleryName, ignoring case. Photos either stay listed
 * one by one or are replaced by a single FolderItem placed ahead of the folders. The response
 * object from the search is kept and returned, with only its data list replaced.
 */
package app.dropbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.dropbox.core.v2.files.Metadata
import com.zalrolix.fpuk.R
import dropbox.DropboxRepositoryV2
import dropbox.searchPhotoAndFolderSuspend
import gallery.dropbox.DropboxGalleryItem
import gallery.dropbox.SearchResponseBody
import app.gallery7.UiResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxSearchViewModel: ViewModel() {

    init {
        // live data that is created but never kept or observed
        MutableLiveData<Any?>()
    }

    // Entry for the photos lying directly in the searched folder, listed before the subfolders
    class FolderItem(metadata: Metadata): DropboxGalleryItem(metadata) {
        private val thumbnailPath = buildPreviewPath()
        private val folderLabel = UiResources.resToString(R.string.g_in_this_folder)

        override fun isImageType(): Boolean = false

        override val iconThumbnailPath: String
            get() {
            return thumbnailPath
        }

        override val galleryName: String
            get() {
            return folderLabel
        }
    }

    suspend fun search(folderPath: String, cursor: String?): SearchResponseBody {
        val repository = DropboxRepositoryV2.instance
        // Blocking network work is moved off the caller's dispatcher; any exception from the
        // search propagates to the caller of search.
        val res = withContext(Dispatchers.IO) { searchPhotoAndFolderSuspend(cursor, repository, folderPath, 50) }
        val photos = ArrayList<DropboxGalleryItem>()
        val folders = ArrayList<DropboxGalleryItem>()
        for(it in res.data) {
            if(it.isImageType()) photos.add(it) else folders.add(it)
        }
        if(folders.size > 1) {
            folders.sortWith(GalleryNameComparator())
        }
        val data = ArrayList<DropboxGalleryItem>()

        // Photos stay listed one by one only when there is no cursor, no next page token, at least
        // one photo and no folders. For example, 3 photos and 0 folders with no next token return
        // those 3 photos.
        val dataSource = if(cursor == null && res.nextPageToken == null && photos.isNotEmpty() && folders.isEmpty()) {
            data.addAll(photos)
            res.data = data
            res
        } else if(photos.isEmpty() && folders.isNotEmpty()) {
            data.addAll(folders)
            res.data = data
            res
        } else {
            // In every other case the photos collapse into one FolderItem built from the first
            // photo's metadata. For example, 3 photos and 2 folders become the FolderItem followed
            // by the 2 sorted folders. With neither photos nor folders, the data list is empty.
            if(photos.isNotEmpty()) {
                val folderCover = photos.first().metadata
                val folderItem = FolderItem(folderCover)
                folderItem.flagged = true
                data.add(folderItem)
            }
            data.addAll(folders)
            res.data = data
            res
        }
        return dataSource
    }

    class GalleryNameComparator: Comparator<DropboxGalleryItem> {
        override fun compare(o1: DropboxGalleryItem, o2: DropboxGalleryItem): Int {
            // Lowercases both names before comparing, so names that differ only in case compare as
            // 0.
            return compareValues(o1.galleryName.lowercase(), o2.galleryName.lowercase())
        }
    }

}
