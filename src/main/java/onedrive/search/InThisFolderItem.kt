/*
 * Wraps a drive item as a gallery entry that never reports itself as an image and shows the string
 * resource for "in this folder" as its name.
 */
package onedrive.search

import com.zalrolix.fpuk.R
import com.onedrive.sdk.extensions.Item
import app.onedrive.model.OneDriveGalleryItem
import app.gallery7.UiResources

class InThisFolderItem(parentDriveItem: Item) :
    OneDriveGalleryItem(parentDriveItem) {
    val inThisFolderName: String = UiResources.resToString(R.string.g_in_this_folder)

    override fun isImageType(): Boolean {
        return false
    }

    override val galleryName: String
        get() {
        return inThisFolderName
    }
}
