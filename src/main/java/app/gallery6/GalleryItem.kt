package app.gallery6

import java.io.Serializable

abstract class GalleryItem : Serializable {

    abstract val galleryId: String

    open val galleryName: String = ""

    abstract val sourceType: GallerySourceType

    abstract val downloadPath: String

    abstract val iconThumbnailPath: String

    abstract fun isImageType(): Boolean

    var state: SelectionState = SelectionState.STATE_NONE

    var tag: Any? = null

    open val gallerySize: Long = 0

    open val galleryTimestamp: Long = 0

    open val galleryModifyTimestamp: Long = 0

    open val galleryMimeType: String? = null

    open val galleryLowResPath: String? = null

    open val galleryOrientation: Int = 0

    /**
     * Marks the "in this folder" entry that a cloud folder listing puts first: it stands for the
     * photos of the folder itself, not for a subfolder.
     */
    open var flagged: Boolean = false

    /**
     * Marks items that have no real id. Equality then falls back to the name.
     */
    val defaultId = "None"

    /**
     * Not serialized, so this reads back as 0 after deserialization.
     */
    @Transient
    open var galleryWidth: Int = 0

    @Transient
    open var galleryHeight: Int = 0

    /**
     * Two items without a real id are equal when source and name match. Otherwise source and id
     * must match.
     */
    override fun equals(other: Any?): Boolean {
        val otherItem = other as? GalleryItem
        // Items without a real id are told apart by their name
        if (galleryId == defaultId && otherItem?.galleryId == defaultId) {
            return sourceType == otherItem.sourceType && galleryName == otherItem.galleryName
        }
        return otherItem != null && sourceType == otherItem.sourceType && galleryId == otherItem.galleryId
    }

    /**
     * Items without a real id share a hash per source, which is consistent with equals.
     */
    override fun hashCode(): Int {
        var result = sourceType.hashCode()
        result = 31 * result + galleryId.hashCode()
        return result
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}(sourceType=$sourceType, galleryName=$galleryName, galleryId='$galleryId')"
    }
}
