/*
 * Holds a single photo picked for upload, plus the state gathered around its upload. The
 * constructor properties identify the photo. The mutable fields carry orientation, size, MIME and
 * server reply data. ImageUploader reads these fields, rewrites filePath and originalPath, and
 * turns them into form fields. Equality and hashing use only the constructor properties.
 */
package app.upload

import apiclient.ApiClient
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * filePath is a var yet takes part in equals and hashCode. Change it only while the object is not
 * a key in a hash-based set or map, or lookups will miss it.
 */
class SelectedPhoto(
    var category: String,
    val cartId: String,
    val itemId: String,
    val photoId: String,
    var filePath: String,       // for local image, it's the file path of local device; for remote image, it's the URL.
    val fileSize: String?,      // local image file size
    val hash: String?,          // remote image hash value
    val remoteName: String?,    // remote image name
    val source: Source,         // from which the image is selected.
    val createdTimestamp: Long,
    val sourceType: ApiClient.ServerType
) {
    var uploadResponse: JSONObject? = null

    @JvmField var remoteId: String? = null

    @JvmField var uploadComplete: Boolean = false

    @JvmField var preview: Boolean = false

    @JvmField var samplePhoto: Boolean = false

    var exifOrientation: Int = 0

    var mediaStoreOrientation: Int = 0

    var sku: String? = null

    var uploadedTime: String = ""

    @JvmField var guid: String = ""

    @JvmField var serverTimestamp: Long? = null

    /**
     * -1 stands for an unknown orientation. ImageUploader sends the value as client_ori without
     * checking it.
     */
    @JvmField var clientOrientation: Int = -1

    /**
     * All six width and height fields use -1 for unknown. ImageUploader sends them as debug fields
     * only when an EXIF dimension is 0 or more.
     */
    var mediaStoreWidth: Int = -1

    var mediaStoreHeight: Int = -1

    var exifWidth: Int = -1

    var exifHeight: Int = -1

    var fileWidth: Int = -1

    var fileHeight: Int = -1

    val cartItemKey
        get() = cartId + itemId

    /**
     * createdTimestamp is read as milliseconds since the epoch and printed in UTC. For example, 0
     * gives "1970-01-01 00:00:00+0000". ImageUploader sends this string as photoCreateTime.
     */
    fun formatCreatedTime(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(createdTimestamp))
    }

    /**
     * Combines the same eleven constructor properties that equals compares, with the usual 31
     * multiplier. Null optional values add 0.
     */
    override fun hashCode(): Int {
        var result = category.hashCode()
        result = 31 * result + cartId.hashCode()
        result = 31 * result + itemId.hashCode()
        result = 31 * result + photoId.hashCode()
        result = 31 * result + filePath.hashCode()
        result = 31 * result + (fileSize?.hashCode() ?: 0)
        result = 31 * result + (hash?.hashCode() ?: 0)
        result = 31 * result + (remoteName?.hashCode() ?: 0)
        result = 31 * result + source.hashCode()
        result = 31 * result + createdTimestamp.hashCode()
        result = 31 * result + sourceType.hashCode()
        return result
    }

    /**
     * Covers only the category, item and upload-status fields, for logging. Paths, hashes and the
     * session data are left out.
     */
    override fun toString(): String {
        val gmsg = StringBuilder("category : ")
        gmsg.append(category)
        gmsg.append(", itemID : ")
        gmsg.append(itemId)
        gmsg.append(", isUploadComplete : ")
        gmsg.append(uploadComplete)
        gmsg.append(", guid : ")
        gmsg.append(guid)
        gmsg.append(", uploadedCompleteTime : ")
        gmsg.append(uploadedTime)
        return gmsg.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedPhoto) return false

        if (category != other.category) return false
        if (cartId != other.cartId) return false
        if (itemId != other.itemId) return false
        if (photoId != other.photoId) return false
        if (filePath != other.filePath) return false
        if (fileSize != other.fileSize) return false
        if (hash != other.hash) return false
        if (remoteName != other.remoteName) return false
        if (source != other.source) return false
        if (createdTimestamp != other.createdTimestamp) return false
        if (sourceType != other.sourceType) return false

        return true
    }

    var thumbnailUrl: String? = null

    var originalPath: String? = null

    @JvmField var mimeType: String? = null

    /**
     * Set once from itemId when the object is built. ImageUploader uses it as both the multipart
     * file name and the fileName field.
     */
    var fileName: String = itemId + ".jpg"

    var retryCount: Int = 0

    /**
     * The backup copy's URL from the upload response; empty until the upload succeeded.
     */
    var backupUrl: String = ""

    /**
     * When true, ImageUploader sends crop=0 with a local upload.
     */
    var cropPhoto: Boolean = false
}
