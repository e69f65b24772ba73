/*
 * Converts photos between the app's Photo model and GalleryItem, and maps Source to and from
 * GallerySourceType. toFPPhoto builds on toPhoto, then sets local MediaStore ids and records high
 * quality items in a memory cache and a stored set. toGalleryBean wraps a Photo in a GalleryItem;
 * most of its fields are copied once, but galleryId and downloadPath read the Photo each time they
 * are used. readExif fills size, location and time fields from EXIF for local photos only.
 */
package app.gallery.convert

import app.core3.AppState
import app.events.HighQualityCache
import app.gallery5.LocalMediaItem
import app.gallery6.GalleryExtras
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.gallerylib.jallator.bean.Photo as JallaTorPhoto
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import exif.MediaStoreId
import exif.PhotoExifHelper

suspend fun Photo.readExif(){
    // Only local photos with a uri are read; the other photos are left unchanged.
    if(uri==null||from!= Source.Local)return
    val exif =
        PhotoExifHelper.readImageExif(this)
    exif ?: return
    width = exif.width
    height = exif.height
    // An EXIF field that is null keeps the value the photo already has.
    latLong = exif.gpsLocation?:latLong
    dateTime = exif.dateTime?:dateTime
    timestamp = exif.timeStamp?:timestamp
    // HEIC and HEIF names, matched without regard to case, always get orientation -1 whatever the
    // EXIF says.
    if (name.endsWith("heic",true)||name.endsWith("heif",true)){
        tag_orientation = -1
    }else{
        tag_orientation = exif.orientation
    }
}


fun GalleryItem.toFPPhoto(): Photo {
    // High quality comes from the Google Photos print flag or the JallaTor flag. Any other item
    // is false.
    val isHighQuality = (this as? GooglePhotoBean?)?.mediaMetadata?.photo?.printMetadata?.isHighQuality
            ?: (this as? JallaTorPhoto?)?.highQuality ?: false
    return this.toPhoto().apply {
        // Local items get a MediaStore uri as both id and uri, in place of the raw gallery id.
        if (this@toFPPhoto.sourceType == GallerySourceType.GALLERY_SOURCE_LOCAL){
            id = MediaStoreId(this@toFPPhoto.galleryId).uri
            uri  = id
        }
        lowResPath = this@toFPPhoto.galleryLowResPath
        // Inside apply this reads the Photo's own stamp set by toPhoto.
        lastmodified = latestmodifieditemstamp
        if(isHighQuality){
            // remember the photo as high quality, in memory and in the stored "highQuality" set
            val source = this@toFPPhoto.sourceType
            val photoId = this@toFPPhoto.galleryId
            val item = GalleryExtras(isHighQuality)
            // The key joins the enum name and the id, for example GALLERY_SOURCE_LOCAL with id 42
            // gives GALLERY_SOURCE_LOCAL42.
            val key = source.name + photoId
            val extras = HighQualityCache.highQualityItems
            // A key is stored only the first time. The stored set is copied into a mutable set,
            // the key is added and the set is saved back.
            if (!extras.containsKey(key)) {
                extras[key] = item
                val store = HighQualityCache.sharedPreferences.getStore()
                val set = store.getHighQuality()?.toMutableSet() ?: LinkedHashSet()
                set.add(key)
                store.setHighQuality(set)
            }
        }
    }
}
fun Photo.toGalleryBean() :GalleryItem {
    val bean = this
    return object : GalleryItem() {
        /**
         * This is worked out once when the wrapper is made; a null source becomes UNKNOWN.
         */
        override val sourceType: GallerySourceType =
            bean.from?.toSOURCE()?: GallerySourceType.GALLERY_SOURCE_UNKNOWN

        override val galleryId: String
            get() = if (this.sourceType == GallerySourceType.GALLERY_SOURCE_LOCAL)
                /**
                 * For local photos this turns the MediaStore uri back into its numeric media id,
                 * the reverse of toFPPhoto.
                 */
                MediaStoreId(bean.id).mediaId.toString()
            else bean.id

        override val iconThumbnailPath: String = bean.thumbPath ?: ""

        override val galleryName: String = bean.name ?: ""

        /**
         * A size that cannot be parsed gives 0.
         */
        override val gallerySize: Long = try {
                bean.size.toLong()
            } catch (e: Exception) {
                0
            }

        override var galleryHeight: Int = bean.height

        override var galleryWidth: Int = bean.width

        override val galleryTimestamp: Long = bean.timestamp

        override val galleryModifyTimestamp: Long = bean.latestmodifieditemstamp

        override val galleryLowResPath: String? = bean.lowResPath

        /**
         * Local photos use the uri if it has text. Otherwise, and for every other source, the path
         * is chosen by blackBarFlag.
         */
        override val downloadPath: String
            get() {
                return if (this.sourceType == GallerySourceType.GALLERY_SOURCE_LOCAL){
                    if (bean.uri.isNullOrEmpty()) {
                        if (bean.blackBarFlag) bean.blackBarOriginPath else bean.path
                    } else bean.uri
                } else if (bean.blackBarFlag) bean.blackBarOriginPath else bean.path
            }

        override val galleryMimeType: String? = bean.mimeType

        override val galleryOrientation: Int = bean.orientation

        override fun isImageType(): Boolean = true

    }
}

/**
 * The time fields depend on the app mode and on the item type.
 */
fun GalleryItem.toPhoto(): Photo {
    val bean = this
    return Photo().also {
        it.from = sourceType.toSource()
        it.id = bean.galleryId
        it.name = bean.galleryName
        it.path = bean.downloadPath
        it.thumbPath = bean.iconThumbnailPath
        // A size of 0 or less is stored as null, not as "0".
        it.size = (if (bean.gallerySize > 0) bean.gallerySize.toString() else null)
        it.width = bean.galleryWidth
        it.height = bean.galleryHeight
        // In SA mode lastmodified and takenTime are not set here.
        if (AppState.isSAApp()) {
            it.timestamp = bean.galleryTimestamp
            it.latestmodifieditemstamp = bean.galleryModifyTimestamp
        } else
            if (bean is LocalMediaItem) {
                it.takenTime = bean.takenTime
                // Local media times are multiplied by 1000, so an addedTime of 5 gives a timestamp
                // of 5000.
                it.timestamp = bean.addedTime * 1000
                it.lastmodified = bean.galleryModifyTimestamp * 1000
                it.latestmodifieditemstamp = bean.galleryModifyTimestamp * 1000
            } else {
                it.timestamp = bean.galleryTimestamp
                it.lastmodified = bean.galleryModifyTimestamp
                it.latestmodifieditemstamp = bean.galleryModifyTimestamp
                // If the modify stamp is 0 or less, takenTime falls back to the timestamp.
                if (bean.galleryModifyTimestamp > 0) {
                    it.takenTime = bean.galleryModifyTimestamp
                } else {
                    it.takenTime = it.timestamp
                }
            }
        // lowResPath starts as the download path; toFPPhoto then replaces it with
        // galleryLowResPath.
        it.lowResPath = bean.downloadPath
        it.mimeType = bean.galleryMimeType
        it.orientation = bean.galleryOrientation

    }
}

/**
 * Picasa maps to GOOGLE_PHOTOS; any source not listed becomes UNKNOWN.
 */
fun Source.toSOURCE(): GallerySourceType {
    return when (this) {
        Source.Facebook -> GallerySourceType.GALLERY_SOURCE_FACEBOOK
        Source.Instagram -> GallerySourceType.GALLERY_SOURCE_INSTAGRAM
        Source.Picasa -> GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
        Source.Dropbox -> GallerySourceType.GALLERY_SOURCE_DROPBOX
        Source.GoogleDrive -> GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE
        Source.Local -> GallerySourceType.GALLERY_SOURCE_LOCAL
        Source.JallaTor -> GallerySourceType.GALLERY_SOURCE_JALLATOR
        Source.OneDrive -> GallerySourceType.GALLERY_SOURCE_ONEDRIVE
        else -> GallerySourceType.GALLERY_SOURCE_UNKNOWN
    }
}

/**
 * This is the reverse of toSOURCE, so the eight listed sources come back unchanged and any other
 * type becomes Unknown.
 */
fun GallerySourceType.toSource(): Source {
    return when (this) {
        GallerySourceType.GALLERY_SOURCE_FACEBOOK -> Source.Facebook
        GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> Source.Instagram
        GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS -> Source.Picasa
        GallerySourceType.GALLERY_SOURCE_DROPBOX -> Source.Dropbox
        GallerySourceType.GALLERY_SOURCE_JALLATOR -> Source.JallaTor
        GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> Source.GoogleDrive
        GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> Source.OneDrive
        GallerySourceType.GALLERY_SOURCE_LOCAL -> Source.Local
        else -> Source.Unknown
    }
}
