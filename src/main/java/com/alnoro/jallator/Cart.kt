/*
 * Holds the print cart: a list of CartItem photos, each with per-size counts, finishes and crop
 * metadata, plus cart-wide promo codes, shipping address, address-validation results, upsell
 * choices and reorder state. CartHolder keeps one lazily loaded Cart per CartType, and getInstance
 * returns the one named by CartHolder.cartType, so many methods here act on whichever cart is
 * current rather than on this. State lives in three places that are updated together:
 * PreferenceStore keys for cart-wide fields, serialized files for upsell data and the order list,
 * and one JSON cache file per item in a folder named by the current cart guid. loadCartState
 * restores cart-wide fields when a cart is created, CartItem(JSONObject) and parseItemJson rebuild
 * items from the cache and server formats, and buildCartJson turns the state into the gzipped JSON
 * order payload. resetCart gives the cart a new guid while keeping its items in memory, which
 * finishUpsell relies on when it moves items into a fresh cart.
 */
package com.alnoro.jallator

import address.validation.AddressStore
import app.core3.AppState
import app.analytics4.PageSetup
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import apiclient.ApiClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dispatch2.EnumOrdinalCodec
import app.colors.ColorUtils
import com.jallator.shippingaddress.entity.ShippingAddress
import com.alnoro.jallator.workflow.pages.edit.FillPhotoEditHelper
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.mode.WDFace
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import app.common.AppLog
import app.common.AppUtils
import app.common.MarketCollectTracker
import app.common.PreferenceStore
import account.AccountManager
import account.RemoteConfig
import app.upsell2.GarleVelUpsellController
import app.display.FileUtils2
import app.display.ScreenUtils
import app.facedata.base.FaceDetectionManager
import app.editor.support.FloatPair
import app.identify.PornIdentifyManager
import app.identify.PornIdentifyPhoto
import app.log.HashUtils
import app.log.Logger
import solnovik.McActivityRepository
import app.solnonia.McDealsHelper
import app.garlevel.GarleVelHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.core.PromoOverlayLogger
import app.upsell3.UpsellCartSync
import screen.ScreenIndexes
import app.security.prefs.FileStorage
import app.security.prefs.JsonFileReader
import app.toggle.EventTracker
import app.analytics.tracking.CartItemAdder
import app.analytics.tracking.GcmSourceStore
import app.analytics.tracking.ItemFilter
import app.analytics.tracking.TextAccumulator
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.PrintSizeStreamMapper
import app.analytics.tracking.SizeTypesHelper
import app.upload.SelectedPhoto
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import app.upsell4.UpsellWorkflow
import com.alnoro.jallator.LocalImageWatcher
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Serializable
import java.math.BigDecimal
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import java.util.Vector
import java.util.zip.GZIPOutputStream
import kotlin.math.abs

@SuppressLint("NewApi")
class Cart : Parcelable {
    /**
     * Picks one of the three carts CartHolder keeps. The declared order matters because clearCart
     * maps ordinal 1 to pcuCart and 2 to drawerCart, and the enum name is part of each cart's guid
     * preference key, e.g. "NormalPrintCartGUID", so renaming a constant loses the stored guid for
     * that cart.
     */
    enum class CartType {
        NormalPrint,
        PCUFromDeekLink,
        MyDealFromDrawer
    }

    /**
     * One selected photo in the cart with its per-size print counts and per-photo settings. The
     * same fields travel in three formats that have to stay in step: toJson and the JSON
     * constructor for the local cache file, writeToParcel and the Parcel constructor for parcels,
     * and the server item format read by Cart.parseItemJson and written by Cart.fillItemJson.
     */
    class CartItem : Parcelable {
        /**
         * Set by finishUpsell to the "R<n>" reference name of the cart the item came from; while
         * it is empty, toJson and buildCartJson leave the key out.
         */
        @JvmField var cartIdx: String? = ""
        /**
         * Orientation as taken from the photo, or -1 when unknown. buildCartJson treats 0, 90, 180
         * and 270 as degrees, rewrites them in place to EXIF codes and only sends values below 10,
         * so -1 is never sent.
         */
        @JvmField var orientation = -1
        /**
         * Print count per size name. getSizes lists every key here, including sizes whose count
         * has dropped to 0, so callers that care compare getSizeCount with 0.
         */
        @JvmField var sizeCounts: HashMap<String, Int> = HashMap()
        /**
         * Finish per size: setFinish stores only "MATTE" or "GLOSSY", while setSizeCount and
         * getFinish write the catalog default or the matte upgrade.
         */
        @JvmField var sizeFinishes: HashMap<String, String> = HashMap()
        /**
         * Crop, zoom, rotation and filter metadata per size name; a missing key means initEditInfo
         * may compute one from face detection.
         */
        @JvmField var editInfos: HashMap<String, PhotoEditHelper.ImageMeta?> = HashMap()
        /**
         * Preview photo per size restored from a "preview_guid"; fillItemJson sends its guid for
         * easel sizes.
         */
        @JvmField var previews: HashMap<String, SelectedPhoto> = HashMap()
        /**
         * Latched to TRUE the first time setSizeCount gets at least 40 for a wallet size or 10 for
         * any other size; nothing in this class sets it back.
         */
        @JvmField var sizeFlags: HashMap<String, Boolean> = HashMap()
        /**
         * Count per upsell key. The keys are passed as SKUs to GarleVelHelper.getProductTypeForSku
         * and MDProductFactory.isProductTypeSku, which decide the product type of each.
         */
        @JvmField var upsellCounts: HashMap<String, Int> = HashMap()
        /**
         * Edit metadata per upsell key; putUpsellInfo sends the identity edit for a key that has
         * none.
         */
        @JvmField var upsellEditInfos: HashMap<String, PhotoEditHelper.ImageMeta?> = HashMap()
        /**
         * addItemFromJson does not put such items back into the cart; it hands them to removeItem,
         * which also deletes their cache file.
         */
        @JvmField var isJustForUpsell = false
        /**
         * Face point from the face detection cache; -1 on both axes means the cached result had no
         * point or nothing was loaded.
         */
        @JvmField var faceX = -1.0
        @JvmField var faceY = -1.0
        /**
         * The no-arg constructor overwrites this initializer with 0; addPhoto sets it from the
         * photo.
         */
        @JvmField var lastModified = System.currentTimeMillis()
        @JvmField var sequence = 0
        /**
         * Filtered items are skipped entirely by buildCartJson.
         */
        @JvmField var filtered = false
        /**
         * Chooses between the location text from getLocationText and the typed inputLocation in
         * getCaption, and is sent as location_switch_on for retro sizes.
         */
        @JvmField var showLocation = true
        @JvmField var showDate = true
        @JvmField var applyAllRetro = false
        @JvmField var retroPreview = false
        /**
         * parseItemJson clears this for items whose retro size data came from the server.
         */
        @JvmField var needGeoRequest = true
        /**
         * Pattern for photoCreateTime in the cache JSON; toJson formats and the JSON constructor
         * parses with this same instance, so changing the pattern makes existing cache files lose
         * their creation time.
         */
        @JvmField val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        @JvmField var itemId: String? = null
        @JvmField var uri: String? = null
        @JvmField var uriFallBack: String? = null
        @JvmField var preview: String? = null
        @JvmField var source: Source? = null
        @JvmField var photoId: String? = null
        @JvmField var originalPath: String? = null
        @JvmField var thumbPath: String? = null
        @JvmField var imageWidth = 0
        @JvmField var imageHeight = 0
        @JvmField var fileSize: String? = null
        @JvmField var md5: String? = null
        @JvmField var force4x6Paid = 0
        /**
         * Milliseconds since the epoch; buildCartJson formats it with the same "yyyy-MM-dd
         * HH:mm:ss" pattern in the default locale.
         */
        @JvmField var photoCreateTime = 0L
        @JvmField var dateTime: String? = null
        @JvmField var face: WDFace? = null
        @JvmField var faces: List<WDFace>? = null
        @JvmField var location: String? = null
        @JvmField var latitude = 0.0
        @JvmField var longitude = 0.0
        @JvmField var font: String? = null
        @JvmField var fontName: String? = null
        @JvmField var borderColor: String? = null
        @JvmField var borderName: String? = null
        @JvmField var inputLocation: String? = null
        @JvmField var googleLocation: String? = null
        @JvmField var inputDate: String? = null
        /**
         * Upload state, used with !! on many paths. The JSON constructor, parseItemJson and
         * addPhoto each attach a new UploadInfo and the Parcel constructor reads one back, but the
         * bare no-arg constructor leaves it null.
         */
        @JvmField var uploadInfo: UploadInfo? = null
        @JvmField var extraTag: String? = null
        @JvmField var lastSelectSize: String? = null
        /**
         * 1 when addPhoto counted the item against the account's free prints, else 0;
         * getFreeRemaining subtracts the sum of these from AccountManager.getFreeCount.
         */
        @JvmField var quantityRecord = 0
        @JvmField var retroDate: String? = null
        @JvmField var uniformTypeId: String? = null

        /**
         * Sets each field to its empty default. Most assignments match the initializers, but ids
         * and paths become empty strings instead of null, source becomes Local, photoCreateTime
         * becomes now and lastModified becomes 0.
         */
        constructor() {
            isJustForUpsell = false
            faceX = -1.0
            faceY = -1.0
            lastModified = System.currentTimeMillis()
            sequence = 0
            filtered = false
            showLocation = true
            showDate = true
            applyAllRetro = false
            retroPreview = false
            needGeoRequest = true
            itemId = ""
            uri = ""
            uriFallBack = ""
            preview = ""
            source = Source.Local
            cartIdx = ""
            photoId = ""
            originalPath = ""
            thumbPath = ""
            imageWidth = 0
            imageHeight = 0
            fileSize = null
            md5 = null
            force4x6Paid = 0
            photoCreateTime = System.currentTimeMillis()
            dateTime = null
            lastModified = 0L
            face = null
            faces = null
            location = null
            showLocation = true
            showDate = true
            latitude = 0.0
            longitude = 0.0
            font = null
            fontName = null
            borderColor = null
            borderName = null
            applyAllRetro = false
            retroPreview = false
            needGeoRequest = true
            inputLocation = null
            googleLocation = null
            inputDate = null
        }

        /**
         * Rebuilds an item from the cache file written by toJson. Each key is read only when
         * present and not null, so missing keys keep the no-arg defaults. Any exception ends
         * parsing at that point, keeps what was already set and is reported as
         * "CartItemLoadError".
         */
        constructor(obj: JSONObject) : this() {
            try {
                if (!obj.isNull("uri")) {
                    uri = obj.getString("uri")
                }
                if (!obj.isNull("uriFallBack")) {
                    uriFallBack = obj.getString("uriFallBack")
                }
                if (!obj.isNull("preview")) {
                    preview = obj.getString("preview")
                }
                if (!obj.isNull("photoid")) {
                    photoId = obj.getString("photoid")
                }

                // The UploadInfo is attached before any key is read, so its timestamps start at
                // the current time and are replaced only by stored values.
                val info = UploadInfo()
                uploadInfo = info
                // Each supported size name is looked up as a top-level key. restoreItemFromJson
                // fills count, finish and edit info; a false return is only logged and the
                // remaining sizes still load.
                for (size in getSupportedSizes()) {
                    if (obj.isNull(size)) continue
                    val sizeObj = obj.getJSONObject(size)
                    if (sizeObj == null || restoreItemFromJson(this, size, sizeObj)) continue
                    AppLog.error("Failed to parse size " + size + "to json.")
                }
                if (!obj.isNull("useQuantityRecord")) {
                    quantityRecord = obj.getInt("useQuantityRecord")
                }
                if (!obj.isNull("itemID")) {
                    itemId = obj.getString("itemID")
                }
                if (!obj.isNull("CartIdx")) {
                    cartIdx = obj.getString("CartIdx")
                }
                if (!obj.isNull("itemUploadCartID")) {
                    info.uploadCartId = obj.optString("itemUploadCartID")
                }
                if (!obj.isNull("itemUploadTime")) {
                    info.uploadTime = obj.getString("itemUploadTime")
                }
                if (!obj.isNull("selectPhotoTime")) {
                    info.selectPhotoTime = obj.getString("selectPhotoTime")
                }
                if (!obj.isNull("timestampForDownload")) {
                    // toJson stores timestamps as strings, hence getString followed by toLong; a
                    // non-numeric value throws and stops parsing through the outer catch.
                    info.timestampForDownload = obj.getString("timestampForDownload").toLong()
                }
                if (!obj.isNull("timestampForUpload")) {
                    info.timestampForUpload = obj.getString("timestampForUpload").toLong()
                }
                if (!obj.isNull("timestampSelected")) {
                    info.timestampSelected = obj.getString("timestampSelected").toLong()
                }
                if (!obj.isNull("timestampFetched")) {
                    info.timestampFetched = obj.getString("timestampFetched").toLong()
                }
                if (!obj.isNull("uploadProgress")) {
                    obj.getString("uploadProgress").toFloat()
                }

                // Depends on itemUploadTime having been read above, since the stored completed
                // flag is only trusted for a recent upload time.
                if (!obj.isNull("uploadCompleted")) {
                    // Upload times use the compact "yyyyMMddHHmmss" pattern; a value that does not
                    // parse throws into the outer catch and the remaining keys are not read.
                    val df: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                    val uploadTime = info.uploadTime
                    if (uploadTime == null) {
                        info.uploadCompleted = false
                    } else {
                        // The age is truncated to whole days before the comparison: 14 days and 23
                        // hours gives 14, which is not above 14, so the stored flag is kept; 15
                        // days gives 15 and the item counts as not uploaded.
                        val cacheTime = df.parse(uploadTime)!!
                        // An upload older than 14 days is treated as not uploaded
                        if ((Date().time - cacheTime.time) / 86400000L > 14.0) {
                            info.uploadCompleted = false
                        } else {
                            info.uploadCompleted = obj.getString("uploadCompleted").toBoolean()
                        }
                    }
                }
                if (!obj.isNull("guid")) {
                    info.guid = obj.optString("guid")
                }
                if (!obj.isNull("isIllicit")) {
                    info.isIllicit = obj.optBoolean("isIllicit")
                }
                if (!obj.isNull("kCartPhotoSource")) {
                    // The source may be stored as an ordinal or as a name, and toJson writes the
                    // name. A numeric string like "2" is tried first as Source.values()[2]; a
                    // non-number or out-of-range ordinal throws and falls through to a
                    // case-insensitive name match, and if no name matches, info.source stays null.
                    val sourceStr = obj.getString("kCartPhotoSource")
                    try {
                        info.source = Source.values()[sourceStr.toInt()]
                    } catch (e: Exception) {
                        try {
                            for (s in Source.values()) {
                                if (s.name.compareTo(sourceStr, ignoreCase = true) == 0) {
                                    info.source = s
                                    break
                                }
                            }
                        } catch (e1: Exception) {
                            info.source = Source.Local
                        }
                    }
                    // The item-level source is replaced only when the key is present; otherwise it
                    // keeps Local from the no-arg constructor.
                    source = info.source
                }
                // Both dimensions are needed; false keeps setImageSize from writing the cache file
                // while that same file is being read.
                if (!obj.isNull("imageWidth") && !obj.isNull("imageHeight")) {
                    setImageSize(obj.getInt("imageWidth"), obj.getInt("imageHeight"), false)
                }
                if (!obj.isNull("force4x6Paid")) {
                    force4x6Paid = obj.getInt("force4x6Paid")
                }
                if (!obj.isNull("lastSelectSize")) {
                    lastSelectSize = obj.getString("lastSelectSize")
                }
                if (!obj.isNull("isJustForUpsell")) {
                    isJustForUpsell = obj.optBoolean("isJustForUpsell", false)
                }
                // The key spelling "isFilted" is the one toJson writes, so both sides have to
                // change together or existing cache files lose the flag.
                if (!obj.isNull("isFilted")) {
                    filtered = obj.optBoolean("isFilted", false)
                }
                // A creation time that fails to parse is only printed, and photoCreateTime keeps
                // the time the object was created.
                if (!obj.isNull("photoCreateTime")) {
                    try {
                        val date = dateFormat.parse(obj.optString("photoCreateTime"))
                        if (date != null) {
                            photoCreateTime = date.time
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (!obj.isNull("file_size")) {
                    fileSize = obj.optString("file_size")
                }
                if (!obj.isNull("dateTime")) {
                    dateTime = obj.optString("dateTime")
                }
                if (!obj.isNull("md5")) {
                    md5 = obj.optString("md5")
                }
                // A missing client_ori resets orientation to -1, so buildCartJson does not send
                // one.
                if (!obj.isNull("client_ori")) {
                    orientation = obj.getInt("client_ori")
                } else {
                    orientation = -1
                }
                if (!obj.isNull("uniformTypeIdentifier")) {
                    uniformTypeId = obj.optString("uniformTypeIdentifier")
                }

                LocalImageWatcher.getInstance()
                // itemId has to be set before this lookup, which is why itemID is read earlier; a
                // cached result replaces faceX, faceY, faces and face together, with -1 for a
                // result without a face point.
                val result: WDFaceResult? = FaceDetectionManager.loadCachedResult(itemId)
                if (result != null) {
                    val pointF = result.facePoint
                    val faceList: List<WDFace>? = result.faces
                    val resultFace = result.face
                    if (pointF != null) {
                        faceX = pointF.x.toDouble()
                        faceY = pointF.y.toDouble()
                    } else {
                        faceX = -1.0
                        faceY = -1.0
                    }
                    faces = faceList
                    face = resultFace
                }
                if (!obj.isNull("location")) {
                    location = obj.optString("location")
                }
                if (!obj.isNull("retro_date")) {
                    retroDate = obj.optString("retro_date")
                }
                if (!obj.isNull("show_location")) {
                    showLocation = obj.optBoolean("show_location")
                }
                if (!obj.isNull("show_date")) {
                    showDate = obj.optBoolean("show_date")
                }
                if (!obj.isNull("latitude")) {
                    latitude = obj.optDouble("latitude", 0.0)
                }
                if (!obj.isNull("longitude")) {
                    longitude = obj.optDouble("longitude", 0.0)
                }
                if (!obj.isNull("font")) {
                    font = obj.optString("font")
                }
                if (!obj.isNull("fontName")) {
                    fontName = obj.optString("fontName")
                }
                if (!obj.isNull("border_color")) {
                    borderColor = obj.optString("border_color")
                }
                if (!obj.isNull("border_name")) {
                    borderName = obj.optString("border_name")
                }
                if (!obj.isNull("retroApplyAll")) {
                    applyAllRetro = obj.optBoolean("retroApplyAll")
                }
                if (!obj.isNull("isRetroPreview")) {
                    retroPreview = obj.optBoolean("isRetroPreview")
                }
                if (!obj.isNull("needSendGeoRequest")) {
                    needGeoRequest = obj.optBoolean("needSendGeoRequest")
                }
                if (!obj.isNull("inputLocation")) {
                    inputLocation = obj.optString("inputLocation")
                }
                if (!obj.isNull("google_location")) {
                    googleLocation = obj.optString("google_location")
                }
                if (!obj.isNull("inputDate")) {
                    inputDate = obj.optString("inputDate")
                }
            } catch (ex: Exception) {
                EventTracker.getInstance()
                EventTracker.trackError(ex, "CartItemLoadError")
                ex.printStackTrace()
            }
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
         * one side only shifts every later read. Errors are only printed and the rest keep their
         * initializers. sizeFinishes, sizeFlags, previews, upsellEditInfos and uniformTypeId are
         * not written, so a parcelled item comes back with them empty or null.
         */
        constructor(inParcel: Parcel) {
            try {
                itemId = inParcel.readString()
                uri = inParcel.readString()
                uriFallBack = inParcel.readString()
                preview = inParcel.readString()
                uploadInfo = inParcel.readSerializable() as UploadInfo?
                extraTag = inParcel.readString()
                lastSelectSize = inParcel.readString()
                val readInt = inParcel.readInt()
                // -1 stands for a null source, as written by writeToParcel; any other value is an
                // index into Source.values().
                source = if (readInt == -1) null else Source.values()[readInt]
                cartIdx = inParcel.readString()
                photoId = inParcel.readString()
                originalPath = inParcel.readString()
                thumbPath = inParcel.readString()
                imageWidth = inParcel.readInt()
                imageHeight = inParcel.readInt()
                orientation = inParcel.readInt()
                fileSize = inParcel.readString()
                md5 = inParcel.readString()
                dateTime = inParcel.readString()
                force4x6Paid = inParcel.readInt()
                photoCreateTime = inParcel.readLong()
                // Each map is written as its size followed by that many key and value pairs; a
                // null key would throw on the !! and end the read.
                val sizeCount = inParcel.readInt()
                for (i in 0 until sizeCount) {
                    val key = inParcel.readString()
                    val value = inParcel.readInt()
                    sizeCounts[key!!] = value
                }
                val editCount = inParcel.readInt()
                for (i in 0 until editCount) {
                    val key = inParcel.readString()
                    PhotoEditHelper.ImageMeta()
                    val meta = inParcel.readParcelable<PhotoEditHelper.ImageMeta>(
                        PhotoEditHelper.ImageMeta::class.java.classLoader
                    )
                    editInfos[key!!] = meta
                }
                val upsellCount = inParcel.readInt()
                for (i in 0 until upsellCount) {
                    val key = inParcel.readString()
                    val value = inParcel.readInt()
                    upsellCounts[key!!] = value
                }
                isJustForUpsell = inParcel.readByte().toInt() != 0
                quantityRecord = inParcel.readInt()
                faceX = inParcel.readDouble()
                faceY = inParcel.readDouble()
                lastModified = inParcel.readLong()
                sequence = inParcel.readInt()
                face = inParcel.readParcelable(WDFace::class.java.classLoader)
                // faces always becomes a new list here, which readTypedList then fills.
                val faceList = ArrayList<WDFace>()
                faces = faceList
                inParcel.readTypedList(faceList, WDFace.CREATOR)
                filtered = inParcel.readByte().toInt() != 0
                location = inParcel.readString()
                retroDate = inParcel.readString()
                showLocation = inParcel.readByte().toInt() != 0
                showDate = inParcel.readByte().toInt() != 0
                latitude = inParcel.readDouble()
                longitude = inParcel.readDouble()
                font = inParcel.readString()
                fontName = inParcel.readString()
                borderColor = inParcel.readString()
                borderName = inParcel.readString()
                applyAllRetro = inParcel.readByte().toInt() != 0
                retroPreview = inParcel.readByte().toInt() != 0
                needGeoRequest = inParcel.readByte().toInt() != 0
                inputLocation = inParcel.readString()
                googleLocation = inParcel.readString()
                inputDate = inParcel.readString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes in the order the Parcel constructor reads: booleans as single bytes 1 or 0, a
         * null source as -1, maps as a count followed by pairs.
         */
        override fun writeToParcel(outParcel: Parcel, i: Int) {
            try {
                outParcel.writeString(itemId)
                outParcel.writeString(uri)
                outParcel.writeString(uriFallBack)
                outParcel.writeString(preview)
                outParcel.writeSerializable(uploadInfo)
                outParcel.writeString(extraTag)
                outParcel.writeString(lastSelectSize)
                val currentSource = source
                outParcel.writeInt(if (currentSource == null) -1 else currentSource.ordinal)
                outParcel.writeString(cartIdx)
                outParcel.writeString(photoId)
                outParcel.writeString(originalPath)
                outParcel.writeString(thumbPath)
                outParcel.writeInt(imageWidth)
                outParcel.writeInt(imageHeight)
                outParcel.writeInt(orientation)
                outParcel.writeString(fileSize)
                outParcel.writeString(md5)
                outParcel.writeString(dateTime)
                outParcel.writeInt(force4x6Paid)
                outParcel.writeLong(photoCreateTime)
                outParcel.writeInt(sizeCounts.size)
                for ((key, value) in sizeCounts) {
                    outParcel.writeString(key)
                    outParcel.writeInt(value)
                }
                outParcel.writeInt(editInfos.size)
                for ((key, value) in editInfos) {
                    outParcel.writeString(key)
                    outParcel.writeParcelable(value, i)
                }
                outParcel.writeInt(upsellCounts.size)
                for ((key, value) in upsellCounts) {
                    outParcel.writeString(key)
                    outParcel.writeInt(value)
                }
                outParcel.writeByte((if (isJustForUpsell) 1 else 0).toByte())
                outParcel.writeInt(quantityRecord)
                outParcel.writeDouble(faceX)
                outParcel.writeDouble(faceY)
                outParcel.writeLong(lastModified)
                outParcel.writeInt(sequence)
                outParcel.writeParcelable(face, i)
                outParcel.writeTypedList(faces)
                outParcel.writeByte((if (filtered) 1 else 0).toByte())
                outParcel.writeString(location)
                outParcel.writeString(retroDate)
                outParcel.writeByte((if (showLocation) 1 else 0).toByte())
                outParcel.writeByte((if (showDate) 1 else 0).toByte())
                outParcel.writeDouble(latitude)
                outParcel.writeDouble(longitude)
                outParcel.writeString(font)
                outParcel.writeString(fontName)
                outParcel.writeString(borderColor)
                outParcel.writeString(borderName)
                outParcel.writeByte((if (applyAllRetro) 1 else 0).toByte())
                outParcel.writeByte((if (retroPreview) 1 else 0).toByte())
                outParcel.writeByte((if (needGeoRequest) 1 else 0).toByte())
                outParcel.writeString(inputLocation)
                outParcel.writeString(googleLocation)
                outParcel.writeString(inputDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the text from getLocationText while showLocation is on, otherwise the user's
         * typed inputLocation, which may be null.
         */
        fun getCaption(): String? {
            return if (showLocation) getLocationText() else inputLocation
        }

        fun getUploadInfo(): UploadInfo? {
            return uploadInfo
        }

        // return sizes strings
        fun getSizes(): ArrayList<String> {
            // Copies the keys into a new list, so callers can change the list without touching the
            // item; keys with count 0 are included.
            val sizes = sizeCounts.keys.toTypedArray()
            val out = ArrayList<String>()
            Collections.addAll(out, *sizes)
            return out
        }

        /**
         * @return count for all sizes all together
         */
        fun getTotalCount(): Int {
            // Sums getSizeCount over every key, e.g. counts A: 2, B: 0, C: 3 give 5.
            var count = 0
            for (size in getSizes()) {
                count += getSizeCount(size)
            }
            return count
        }

        /**
         * False both for a missing key and for a count of 0 or less.
         */
        fun hasSize(sizeName: String): Boolean {
            return sizeCounts.containsKey(sizeName) && sizeCounts[sizeName]!! > 0
        }

        /**
         * Computes the default crop for one size from face detection and stores it, unless that
         * size already holds a user edit. It needs a non-empty slot name and both bitmap
         * dimensions non-zero, otherwise it only logs. The new meta goes into editInfos and the
         * cache file is written through the current cart.
         */
        fun initEditInfo(slotName: String?, bitmap: PhotoEditHelper.ImageSize) {
            if (!TextUtils.isEmpty(slotName) && bitmap.width != 0f && bitmap.height != 0f) {
                val info = getEditInfo(slotName)
                if (info != null) {
                    // Zoom is rounded to two decimals before comparing: 1.004 rounds to 1.00 and
                    // counts as untouched, while 1.006 rounds to 1.01 and counts as an edit.
                    val zoom = BigDecimal(info.zoom.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
                    // Rotations smaller than 0.001 either way are treated as 0.
                    val rotation = if (abs(info.rotation).compareTo(0.001f) >= 0) info.rotation else 0.0f
                    // An edit counts as default only with both offsets under 0.001, zoom 1,
                    // rotation 0, no flip and filter 0; any other edit is kept and nothing is
                    // recomputed.
                    val defaultInfo = abs(info.offsetX) < 0.001f && abs(info.offsetY) < 0.001f &&
                            zoom.compareTo(1f) == 0 &&
                            rotation.compareTo(0f) == 0 &&
                            !info.flipped && info.filterEffect == 0
                    if (!defaultInfo) {
                        Logger.error(
                            "Cart",
                            "initEditInfo--->Do face detection! photo.getEditInfo()!=null && !photo.getEditInfo().isDefaultValue()"
                        )
                        return
                    }
                }

                // A default edit is removed first, which also rewrites the cache, and then
                // recomputed below.
                removeEditInfo(slotName)

                Logger.debug("Cart", "initEditInfo--->Do face detection!")
                // d gives the catalog width and height for the slot; the code below swaps them as
                // needed to match the photo's orientation.
                val d = SizeTypesHelper.sharedController().findSizeByName(slotName)
                var widthInch = d.width
                var heightInch = d.height
                // Both view sides start from 400 dp converted to pixels, called p below.
                val anchor = AppUtils.dipToPixels(400)
                val ratio = AppUtils.dipToPixels(400)
                var w: Float
                var h: Float
                // A near-square photo on a non-wallet size whose width is below its height gets a
                // view p wide and p*width/height tall, e.g. p by 0.667p for a 4 by 6 size; the
                // dimensions are not swapped on this path.
                if (!UpsellSizeCatalog.isWalletType(d.sizeName) &&
                    PhotoEditHelper.isAlmostSquareBitmap(bitmap.width, bitmap.height) && widthInch < heightInch
                ) {
                    w = anchor.toFloat()
                    h = w * widthInch / heightInch
                } else {
                    // Otherwise the size is turned to match the photo: a landscape photo on a
                    // portrait size, or a portrait photo on a landscape size, swaps width and
                    // height.
                    if (bitmap.width > bitmap.height && widthInch < heightInch || bitmap.width < bitmap.height && widthInch > heightInch) {
                        val tmp = heightInch
                        heightInch = widthInch
                        widthInch = tmp
                    }
                    // The side that would overflow is shrunk to keep the size's ratio. For a 3000
                    // by 2000 photo on a 4 by 6 size, the swap gives width 6 and height 4, so
                    // scaledW = 6p and scaledH = 4p, h becomes 4p/6 and the view is p by 0.667p.
                    h = ratio.toFloat()
                    val scaledW = widthInch * h
                    w = anchor.toFloat()
                    val scaledH = heightInch * w
                    if (scaledW > scaledH) {
                        h = scaledH / widthInch
                    } else {
                        w = scaledW / heightInch
                    }
                    // Width and height are swapped back here, and contentSize takes them in
                    // (height, width) order, so in the example the content is 6 by 4, landscape
                    // like the view.
                    val tmp = heightInch
                    heightInch = widthInch
                    widthInch = tmp
                }
                val margin = RectF(0f, 0f, 0f, 0f)
                val helper = PhotoEditHelper()
                helper.viewSize = FloatPair(w, h)
                helper.marginRect = margin
                helper.contentSize = FloatPair(heightInch, widthInch)
                helper.sizeName = d.sizeName
                helper.imageSize = bitmap
                // With a stored face the helper first loads the item's face data; detection and
                // position adjustment then run in that order before the relative meta is read
                // back.
                if (face != null) {
                    helper.loadFromCartItem(this)
                }
                helper.applyFaceDetection()
                helper.adjustImagePosition()
                val relativeMeta = helper.getRelativeMeta()
                // slotName is known to be non-empty here from the check at the top.
                editInfos[slotName!!] = relativeMeta
                // Saves through getInstance(), so the file is written under the current cart's
                // guid folder.
                getInstance().saveItemCache(this)
                return
            }
            Logger.error(
                "Cart",
                "initEditInfo--->Do face detection! TextUtils.isEmpty(slotName) || bitmap==null || photo==null"
            )
        }

        /**
         * Builds a FillPhotoEditHelper for a caller-supplied view and size and returns it; nothing
         * is stored in editInfos or the cache. Face detection runs only when both bitmap
         * dimensions are non-zero, otherwise only the position is adjusted.
         */
        fun createEditInfo(
            sizeName: String?,
            viewSize: FloatPair?,
            widthHeight: FloatPair?,
            bitmap: PhotoEditHelper.ImageSize
        ): FillPhotoEditHelper {
            val margin = RectF(0f, 0f, 0f, 0f)
            val helper = FillPhotoEditHelper(sizeName, viewSize, widthHeight, margin, bitmap)
            if (bitmap.width != 0f && bitmap.height != 0f) {
                if (face != null) {
                    helper.loadFromCartItem(this)
                }
                helper.applyFaceDetection()
                helper.adjustImagePosition()
            } else {
                Logger.error(
                    "Cart",
                    "initEditInfo--->Do face detection! TextUtils.isEmpty(slotName) || bitmap==null || photo==null"
                )
                helper.adjustImagePosition()
            }
            return helper
        }

        fun isFiltered(): Boolean {
            return filtered
        }

        /**
         * True when width divided by height lies between 0.9 and 1.1, e.g. 1000 by 1080 gives
         * 0.926; a height of 0 gives false. The result feeds the blocked-size checks and the
         * free-print rule in addPhoto.
         */
        fun isSizeNearSquare(): Boolean {
            val height = imageHeight
            var nearSquare = false
            if (height != 0) {
                val wh = imageWidth.toFloat() / height
                if (wh >= 0.9f && wh <= 1.1f) {
                    nearSquare = true
                }
            }
            return nearSquare
        }

        /**
         * Any value other than "matte" in any letter case becomes "GLOSSY", so unknown finishes
         * read from JSON are stored as glossy.
         */
        fun setFinish(sizeName: String, finishName: String) {
            sizeFinishes[sizeName] = if (!finishName.equals("MATTE", ignoreCase = true)) "GLOSSY" else "MATTE"
        }

        /**
         * Sets the count for one size and resets its finish to the catalog default, replacing a
         * finish set earlier. addPhoto passes false and saves once after all fields are set.
         */
        fun setSizeCount(count: Int, sizeName: String, needSaveCache: Boolean) {
            // The flag threshold is 40 for wallet sizes and 10 for others: setting 12 on a
            // non-wallet size flags it, and lowering it to 2 later leaves the flag set.
            val minValue = if (UpsellSizeCatalog.isWalletType(sizeName)) 40 else 10
            if (!sizeFlags.containsKey(sizeName) && count >= minValue) {
                sizeFlags[sizeName] = java.lang.Boolean.TRUE
            }
            sizeCounts[sizeName] = count
            sizeName.replace('x', '\u00D7')
            val finish = SizeTypesHelper.sharedController().getFinishForSize(sizeName)
            sizeFinishes[sizeName] = finish
            if (needSaveCache) {
                getInstance().saveItemCache(this)
            }
        }

        fun setShowDate(show: Boolean, saveCache: Boolean) {
            showDate = show
            if (saveCache) {
                getInstance().saveItemCache(this)
            }
        }

        fun setShowLocation(show: Boolean, saveCache: Boolean) {
            showLocation = show
            if (saveCache) {
                getInstance().saveItemCache(this)
            }
        }

        /**
         * Saves only when the given itemId is found in the current cart; that id is not checked
         * against this item's own id.
         */
        fun setUri(uri: String?, itemId: String?) {
            this.uri = uri
            if (getInstance().findItemById(itemId) != null) {
                getInstance().saveItemCache(this)
            }
        }

        fun setImageSize(width: Int, height: Int, needSaveCache: Boolean) {
            imageWidth = width
            imageHeight = height
            if (needSaveCache) {
                getInstance().saveItemCache(this)
            }
        }

        /**
         * Builds the PornIdentifyPhoto for this item. The guid is taken from the item with the
         * same itemId in the current cart, so this throws if the item is missing from that cart or
         * has no upload info.
         */
        fun toSelectionInfo(): PornIdentifyPhoto {
            val selectInfo = PornIdentifyPhoto()
            selectInfo.cartId = getInstance().cartGuid
            selectInfo.itemId = itemId
            val citem = getInstance().findItemById(selectInfo.itemId)
            selectInfo.guiId = citem!!.uploadInfo!!.guid
            selectInfo.filePath = FileUtils2.convertLocalPathToUri(uri)
            selectInfo.totalQuantity = getTotalCount()
            return selectInfo
        }

        /**
         * Builds the upload request for this photo. The current cart guid, itemId, photoId, source
         * and uploadInfo all have to be non-null or a !! throws; local paths are turned into URIs
         * and preview is passed on as remoteId.
         */
        fun toUploadPhoto(): SelectedPhoto {
            val account = getInstance().cartGuid
            val item = itemId
            val photo = photoId
            val photoUrl = FileUtils2.convertLocalPathToUri(uri)
            val photoSize = fileSize
            val checkSum = md5
            val photoUrlFallback = FileUtils2.convertLocalPathToUri(uriFallBack)
            val photoSource = source
            val photoTimestamp = photoCreateTime
            val selectedPhoto = SelectedPhoto(
                "normal",
                account!!,
                item!!,
                photo!!,
                photoUrl,
                photoSize,
                checkSum,
                photoUrlFallback,
                photoSource!!,
                photoTimestamp,
                ApiClient.ServerType.OldAPI_Normal
            )
            selectedPhoto.uploadComplete = uploadInfo!!.uploadCompleted
            selectedPhoto.remoteId = preview
            selectedPhoto.mimeType = uniformTypeId
            selectedPhoto.clientOrientation = orientation
            return selectedPhoto
        }

        /**
         * Writes the cache only when a key was actually removed.
         */
        fun removeEditInfo(slotName: String?) {
            if (editInfos.containsKey(slotName)) {
                editInfos.remove(slotName)
                getInstance().saveItemCache(this)
            }
        }

        /**
         * Serializes the item for its cache file using the keys the JSON constructor reads. cart
         * supplies upsell ids for the finish, and a null cart falls back to the catalog default.
         * Errors are reported as "CartItemExportJSONError" and the partly filled object is still
         * returned.
         */
        fun toJson(cart: Cart?): JSONObject {
            val infoJson = JSONObject()
            try {
                // Each size becomes its own object under its size name, holding count, finish
                // except for easel sizes, and the edit meta when one exists.
                for (sizeName in getSizes()) {
                    val sizeData = JSONObject()
                    sizeData.put("count", getSizeCount(sizeName))
                    // only easel size does not need finish
                    if (!UpsellSizeCatalog.isEaselType(sizeName)) {
                        sizeData.put("finish", getFinish(cart, sizeName))
                    }
                    val editMeta = getEditInfo(sizeName)
                    if (editMeta != null) {
                        sizeData.put("relativeZoom", editMeta.zoom.toDouble())
                        sizeData.put("rotate", editMeta.rotation.toDouble())
                        sizeData.put("relativeOffsetX", editMeta.offsetX.toDouble())
                        sizeData.put("relativeOffsetY", editMeta.offsetY.toDouble())
                        sizeData.put("flipped", editMeta.flipped)
                        sizeData.put("filterEffect", editMeta.filterEffect)
                        sizeData.put("bdr", editMeta.frameWidth.toDouble())
                    }
                    infoJson.put(sizeName, sizeData)
                }
                // uploadInfo has to be set; a null throws into the catch and the item-level keys
                // below are missing from the result.
                val info = uploadInfo!!
                infoJson.put("itemID", itemId)
                if (!TextUtils.isEmpty(cartIdx)) {
                    infoJson.put("CartIdx", cartIdx)
                }
                infoJson.put("itemUploadCartID", info.uploadCartId)
                infoJson.put("itemUploadTime", info.uploadTime)
                if (!TextUtils.isEmpty(info.guid)) {
                    infoJson.put("guid", info.guid)
                }
                infoJson.put("isIllicit", info.isIllicit)
                infoJson.put("selectPhotoTime", info.selectPhotoTime)
                // Timestamps are written as strings, which the JSON constructor parses back with
                // toLong.
                infoJson.put("timestampForUpload", info.timestampForUpload.toString())
                infoJson.put("timestampForDownload", info.timestampForDownload.toString())
                infoJson.put("timestampSelected", info.timestampSelected.toString())
                infoJson.put("timestampFetched", info.timestampFetched.toString())
                infoJson.put("uploadCompleted", info.uploadCompleted.toString())
                infoJson.put("photoCreateTime", dateFormat.format(Date(photoCreateTime)))
                infoJson.put("dateTime", dateTime)
                infoJson.put("file_size", fileSize)
                infoJson.put("md5", md5)
                // A null source is written as Local's name, so the key is present in every
                // exported item.
                val curSource = info.source
                if (curSource != null) {
                    infoJson.put("kCartPhotoSource", curSource.name)
                } else {
                    infoJson.put("kCartPhotoSource", Source.Local.name)
                }
                infoJson.put("uri", uri)
                infoJson.put("uriFallBack", uriFallBack)
                infoJson.put("preview", preview)
                infoJson.put("imageWidth", imageWidth)
                infoJson.put("imageHeight", imageHeight)
                infoJson.put("force4x6Paid", force4x6Paid)
                infoJson.put("lastSelectSize", lastSelectSize)
                infoJson.put("photoid", photoId)
                infoJson.put("isJustForUpsell", isJustForUpsell)
                infoJson.put("useQuantityRecord", quantityRecord)
                infoJson.put("client_ori", orientation)
                infoJson.put("uniformTypeIdentifier", uniformTypeId)
                infoJson.put("isFilted", filtered)
                infoJson.put("location", location)
                infoJson.put("retro_date", retroDate)
                infoJson.put("show_location", showLocation)
                infoJson.put("show_date", showDate)
                infoJson.put("latitude", latitude)
                infoJson.put("longitude", longitude)
                infoJson.put("font", font)
                infoJson.put("fontName", fontName)
                infoJson.put("border_color", borderColor)
                infoJson.put("border_name", borderName)
                infoJson.put("retroApplyAll", applyAllRetro)
                infoJson.put("isRetroPreview", retroPreview)
                infoJson.put("needSendGeoRequest", needGeoRequest)
                infoJson.put("google_location", googleLocation)
                infoJson.put("inputLocation", inputLocation)
                infoJson.put("inputDate", inputDate)
            } catch (ex: Exception) {
                EventTracker.getInstance()
                EventTracker.trackError(ex, "CartItemExportJSONError")
                ex.printStackTrace()
            }
            return infoJson
        }

        /**
         * Like getTotalCount but skips empty size names; countItemsWithPhotos counts an item as
         * having photos when this is positive.
         */
        fun getCountInCache(): Int {
            var uploadCount = 0
            for (sz in getSizes()) {
                if (sz.isNotEmpty()) {
                    uploadCount += getSizeCount(sz)
                }
            }
            return uploadCount
        }

        fun getCartIdx(): String? {
            return cartIdx
        }

        /**
         * Returns null both for a size without an entry and for a size mapped to null.
         */
        fun getEditInfo(sizeName: String?): PhotoEditHelper.ImageMeta? {
            return if (!editInfos.containsKey(sizeName)) {
                null
            } else editInfos[sizeName]
        }

        /**
         * Prefers googleLocation; otherwise returns location, unless it starts with the
         * "retroGeocodeFailCount=" marker, which gives null.
         */
        fun getLocationText(): String? {
            val text: String?
            if (!TextUtils.isEmpty(googleLocation)) {
                text = googleLocation
            } else {
                val raw = location
                text = if (raw != null && raw.startsWith("retroGeocodeFailCount=")) null else location
            }
            return text
        }

        /**
         * Returns the finish to send and records it in sizeFinishes. If the cart's upsellIds
         * contain "upgrade_matte_finish" the answer is "MATTE" for every size; otherwise it is the
         * catalog default, not a finish stored earlier by setFinish.
         */
        fun getFinish(cart: Cart?, sizeName: String): String {
            if (cart != null) {
                val ids = cart.upsellIds
                if (ids != null && ids.contains("upgrade_matte_finish")) {
                    // Matte upgrade applies to every size in the cart
                    sizeFinishes[sizeName] = "MATTE"
                    return "MATTE"
                }
            }
            val finish = SizeTypesHelper.sharedController().getFinishForSize(sizeName)
            sizeFinishes[sizeName] = finish
            return finish
        }

        /**
         * Copies every upsell key into a new list, including keys whose count is 0.
         */
        fun getUpsellKeys(): ArrayList<String> {
            val keys = upsellCounts.keys.toTypedArray()
            val out = ArrayList<String>()
            Collections.addAll(out, *keys)
            return out
        }

        /**
         * Returns the upsell keys that GarleVelHelper classifies as the given product type.
         * Ordinals without a matcher below return every key through getUpsellKeys, so reordering
         * ProductType changes which matcher applies to which type.
         */
        fun getUpsellKeysForType(type: ProductType): ArrayList<String> {
            val keys = upsellCounts.keys.toTypedArray()
            val out = ArrayList<String>()
            // Product types are matched by their ordinal
            val matches: (String) -> Boolean = when (type.ordinal) {
                1 -> { key -> GarleVelHelper.isFrameUpsellType(key) }
                2 -> { key -> GarleVelHelper.isEaselUpsellType(key) }
                3 -> { key -> GarleVelHelper.isGiftBoxUpsellType(key) }
                5 -> { key -> GarleVelHelper.isCanvasUpsellType(key) }
                31 -> { key -> GarleVelHelper.isFreeTileUpsellType(key) }
                9 -> { key -> GarleVelHelper.isTShirtUpsellType(key) }
                10 -> { key -> GarleVelHelper.isPlateUpsellType(key) }
                11 -> { key -> GarleVelHelper.isWallFrameUpsellType(key) }
                12 -> { key -> GarleVelHelper.isPosterUpsellType(key) }
                13 -> { key -> GarleVelHelper.isToteUpsellType(key) }
                15 -> { key -> GarleVelHelper.isAcrylicUpsellType(key) }
                16 -> { key -> GarleVelHelper.isOrnamentUpsellType(key) }
                17 -> { key -> GarleVelHelper.isJournalUpsellType(key) }
                18 -> { key -> GarleVelHelper.isGroceryUpsellType(key) }
                19 -> { key -> GarleVelHelper.isPuzzleUpsellType(key) }
                20 -> { key -> GarleVelHelper.isMagnetUpsellType(key) }
                21 -> { key -> GarleVelHelper.isMaskUpsellType(key) }
                22 -> { key -> GarleVelHelper.isNordeVioUpsellType(key) }
                23 -> { key -> GarleVelHelper.isWoodenHeartType(key) }
                24 -> { key -> GarleVelHelper.isDrariNoType(key) }
                else -> return getUpsellKeys()
            }
            for (key in keys) {
                if (matches(key)) {
                    out.add(key)
                }
            }
            return out
        }

        /**
         * A null key or a key without an entry gives 0.
         */
        fun getUpsellCount(upsellKey: String?): Int {
            if (upsellKey == null) {
                return 0
            }
            return upsellCounts[upsellKey] ?: 0
        }

        /**
         * Counts sizes with a positive count whose edit meta has filterEffect 1; a null meta
         * stored for such a size throws on the !!.
         */
        fun countRetroFiltered(): Int {
            var tc = 0
            for ((key, value) in editInfos) {
                if (getSizeCount(key) > 0 && value!!.filterEffect == 1) {
                    tc++
                }
            }
            return tc
        }

        fun getHeight(): Int {
            return imageHeight
        }

        fun getWidth(): Int {
            return imageWidth
        }

        fun getItemId(): String? {
            return itemId
        }

        fun getLatitude(): Double {
            return latitude
        }

        fun getLongitude(): Double {
            return longitude
        }

        /**
         * A missing size, including a null name, gives 0.
         */
        fun getSizeCount(sizeName: String?): Int {
            return sizeCounts[sizeName] ?: 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CartItem?> =
                object : Parcelable.Creator<CartItem?> {
                    override fun createFromParcel(inParcel: Parcel): CartItem {
                        return CartItem(inParcel)
                    }

                    override fun newArray(size: Int): Array<CartItem?> {
                        return arrayOfNulls(size)
                    }
                }

            /**
             * A null photo gives null; other photos get an id as described below.
             */
            @JvmStatic
            fun getItemIDByPhoto(photo: Photo?): String? {
                if (photo == null) {
                    return null
                }
                val id = photo.id
                // Ids starting JALLATOR are used as they are. Other photos get a hash of their
                // path, or of the low-res path for the Dropbox sources, so the same file always
                // maps to the same item id.
                if (id != null && id.startsWith("JALLATOR")) {
                    return photo.id
                }
                val from = photo.from
                return HashUtils.getStringHash(
                    if (from != Source.Dropbox && from != Source.DropboxListAll) photo.path else photo.lowResPath
                )
            }
        }
    }

    /**
     * Upload state of one item, parcelled as a Serializable and written to the cache JSON key by
     * key. isUploaded needs the completed flag plus a non-empty upload time and guid, which
     * applyUploadInfos sets together.
     */
    class UploadInfo : Serializable {
        @JvmField var uploadTime: String? = null
        @JvmField var source: Source? = null
        @JvmField var isIllicit = false
        @JvmField var uploadCompleted = false
        /**
         * The init block sets the selected, upload and download timestamps to the creation time
         * and timestampFetched to 0; addPhoto then copies the photo's fetch time.
         */
        @JvmField var timestampSelected: Long
        @JvmField var timestampForUpload: Long
        @JvmField var timestampForDownload: Long
        @JvmField var timestampFetched: Long
        @JvmField var selectPhotoTime: String?
        @JvmField var uploadCartId: String?
        @JvmField var guid: String?

        init {
            val t = System.currentTimeMillis()
            timestampSelected = t
            timestampForUpload = t
            timestampForDownload = t
            timestampFetched = 0L
            selectPhotoTime = t.toString()
            uploadCartId = ""
            guid = ""
        }

        fun isUploaded(): Boolean {
            return uploadCompleted && !TextUtils.isEmpty(uploadTime) && !TextUtils.isEmpty(guid)
        }

        companion object {
            /**
             * Java serialization compares this value when reading, so changing it makes previously
             * serialized UploadInfo objects unreadable.
             */
            private const val serialVersionUID = 4590611596963273762L
        }
    }

    /**
     * A placed order kept in orderList and saved to the "order_list" file; addOrder identifies
     * entries by summary.orderId.
     */
    class OrderEntry : Serializable {
        @JvmField var summary: CartSummary? = null
        @JvmField var response: String? = null
        @JvmField var paymentType: String? = null
    }

    /**
     * Output of buildCartJson: the gzipped payload, the number of exported items and the results
     * of the upsell payload and merge steps.
     */
    class ExportResult {
        @JvmField var data: ByteArray? = null
        @JvmField var itemCount = 0
        @JvmField var upsellCartBuilt = false
        @JvmField var itemsMerged = false

        /**
         * Needs non-empty bytes and at least one item; the first catch in buildCartJson returns
         * with itemCount 0, so such a result reports no data even if some bytes were written.
         */
        fun hasData(): Boolean {
            val bytes = data
            return bytes != null && bytes.isNotEmpty() && itemCount > 0
        }
    }

    /**
     * Keeps one Cart per CartType for the process and the type that getInstance returns.
     */
    object CartHolder {
        @JvmField var normalCart: Cart? = null
        @JvmField var pcuCart: Cart? = null
        @JvmField var drawerCart: Cart? = null
        @JvmField var cartType: CartType = CartType.NormalPrint

        /**
         * Creates the cart for a type on first use and loads its saved state, under a lock on the
         * Cart class so two threads cannot build the same cart twice. Later calls return the same
         * object until clearCart clears the slot.
         */
        @JvmStatic
        fun getCart(type: CartType): Cart {
            synchronized(Cart::class.java) {
                when (type) {
                    CartType.PCUFromDeekLink -> {
                        if (pcuCart == null) {
                            pcuCart = Cart(PurpleRainApp.getLastInstance(), CartType.PCUFromDeekLink)
                            pcuCart!!.loadCartState()
                        }
                        return pcuCart!!
                    }

                    CartType.MyDealFromDrawer -> {
                        if (drawerCart == null) {
                            drawerCart = Cart(PurpleRainApp.getLastInstance(), CartType.MyDealFromDrawer)
                            drawerCart!!.loadCartState()
                        }
                        return drawerCart!!
                    }

                    else -> {
                        if (normalCart == null) {
                            normalCart = Cart(PurpleRainApp.getLastInstance(), CartType.NormalPrint)
                            normalCart!!.loadCartState()
                        }
                        return normalCart!!
                    }
                }
            }
        }

        /**
         * Compares the id with the normal, drawer and PCU carts in that order; calling it creates
         * and loads any of them not yet created. Returns null when none match.
         */
        @JvmStatic
        fun findCartByCardId(cartId: String?): Cart? {
            val cart = getCart(CartType.NormalPrint)
            if (cart.cartGuid == cartId) {
                return cart
            }
            val drawer = getCart(CartType.MyDealFromDrawer)
            if (drawer.cartGuid == cartId) {
                return drawer
            }
            val pcu = getCart(CartType.PCUFromDeekLink)
            if (pcu.cartGuid == cartId) {
                return pcu
            }
            return null
        }

        /**
         * Switches the cart that getInstance, and every method that goes through it, works on.
         */
        @JvmStatic
        fun setCurrentCartType(type: CartType) {
            cartType = type
        }
    }

    /**
     * Address validation state: set by the setSs* setters, which persist it, restored by
     * loadCartState, cleared by resetCart and sent by putAddressValidation.
     */
    @JvmField var originalAddressJson: JSONObject? = null
    @JvmField var correctedAddressJson: JSONObject? = null
    @JvmField var errorFieldsJson: JSONArray? = null
    @JvmField var footnotes: String? = null
    @JvmField var dpvFootnotes: String? = null
    @JvmField var dpvMatchCode: String? = null
    /**
     * resetCart sets -1, which putAddressValidation treats as not set; values of 0 or more are
     * sent.
     */
    @JvmField var correctionsMode = 0
    @JvmField var additionalLogs: JSONArray? = null
    @JvmField var sssPromoCode: String? = null
    @JvmField var appVersionCreated: String? = null
    @JvmField var itemVector: Vector<CartItem> = Vector()
    /**
     * Item ids excluded for a prison address; fillItemJson drops their blocked sizes. Cleared by a
     * non-prison address, resetCart and clearCart.
     */
    @JvmField val excludedItemIds: ArrayList<String?> = ArrayList()
    /**
     * When set, a prison-address export with identification on keeps only blocked sizes.
     */
    @JvmField var filterBlocked = false
    @JvmField var subtotal = 0.0
    @JvmField var discount = 0.0
    @JvmField var isProcessed = false
    /**
     * -1 means no total; buildCartJson sends only values above -0.001.
     */
    @JvmField var priceTotal = -1.0
    @JvmField var shippingMethod: String? = "stdship"
    @JvmField var clientVersion: String? = "1.0"
    /**
     * Reference name to guid of earlier carts, e.g. "R0" to an old guid; finishUpsell adds one
     * entry each time and putRefCart saves the object under "refCartIDs".
     */
    @JvmField var refCartIds: JSONObject? = JSONObject()
    @JvmField var isUpsellDone = false
    @JvmField var forceFpPhotoFill = false
    @JvmField var cartType: CartType = CartType.NormalPrint
    @JvmField var reorder = false
    @JvmField var isMd = false
    @JvmField var sendToFriend = false
    @JvmField var isSendToCopy = false
    @JvmField var splitCart = false
    @JvmField var printSplit = false
    /**
     * -1 when the reorder JSON has no count; printSplit is true only for a positive value.
     */
    @JvmField var printSplitCount = -1
    @JvmField var printSizeBlock: String? = null
    @JvmField var overlayShown = false
    @JvmField var initialPhotoCount = 0
    @JvmField var isCorrectionAccepted = false
    @JvmField var addressApiRetry = 0
    @JvmField var sssPromoDisabled = false
    @JvmField var sssPromoExpiredTime = 0L
    /**
     * Chosen upsell ids, mirrored into the "photoBoxCheckState" preference set and the
     * "cart_upselling_data" file by addUpsellingId.
     */
    @JvmField var upsellIds: HashSet<String>? = HashSet()
    /**
     * Checkbox state per upsell key, saved to the "cart_upselling_result" file.
     */
    @JvmField var upsellResults: HashMap<String, Boolean>? = HashMap()
    /**
     * For each upsell key, the flags disabled, modified, selectable and selected, saved to the
     * "cart_upselling_final_result" file.
     */
    @JvmField var upsellFinalResults: HashMap<String, HashMap<String, Boolean>>? = HashMap()
    /**
     * Persisted under "split_cart"; resetSplit sets it back to true and splitCount to -1.
     */
    @JvmField var splitCartFlag = true
    @JvmField var splitCount = -1
    @JvmField var backPrintingLandingPo: String? = ""
    @JvmField var appsflyerData: JSONArray? = JSONArray()
    /**
     * 1 is the default; buildCartJson only looks at other values.
     */
    @JvmField var screenIndex = 1
    @JvmField var branchData: JSONArray? = JSONArray()
    @JvmField var cartGuid: String? = null
    /**
     * addItem, removeItem and clearCart change it inside synchronized(itemsList); most readers go
     * through getItems, which copies it.
     */
    @JvmField var itemsList: Vector<CartItem> = Vector()
    @JvmField var promoCode: String? = null
    @JvmField var shippingAddress: ShippingAddress? = null
    @JvmField var promoOverlayCode: String? = null
    @JvmField var deepLinkPromoCode: String? = null
    @JvmField var notificationPromoCode: String? = null
    @JvmField var reorderId: String? = null
    /**
     * Context for cache paths; saveItemCache and deleteItemCache need it non-null, and the Parcel
     * constructor does not set it.
     */
    @JvmField var purpleRainApp: PurpleRainApp? = null

    /**
     * Sets the type, context, client version and screen index. The stored guid is only checked
     * here to record a "Null" cart change when none exists; cartGuid itself is assigned by
     * loadCartState, which CartHolder.getCart calls right after construction.
     */
    constructor(purpleRainApp: PurpleRainApp?, cartType: CartType) {
        val defaultType = CartType.NormalPrint
        this.cartType = cartType
        this.purpleRainApp = purpleRainApp
        itemsList = Vector()
        clientVersion = AppState.getVersionName()
        // For NormalPrint a missing per-type key falls back to the shared "CartGUID" key, the same
        // fallback loadCartState uses.
        val savedGuid = PreferenceStore.instance().getString("${cartType}CartGUID", "-1")
        val guid = if (savedGuid == "-1" && defaultType == cartType) {
            PreferenceStore.instance().getString("CartGUID", "-1")
        } else {
            savedGuid
        }
        if (guid == "-1") {
            MarketCollectTracker.getInstance()
            MarketCollectTracker.saveCartChange("Null", 1)
        }
        // A stored "MarketCollect_ScreenIndex" is parsed; without one the default 1 applies.
        val mcTrackScreenIndex = PreferenceStore.instance().getString("MarketCollect_ScreenIndex", null)
        if (!TextUtils.isEmpty(mcTrackScreenIndex)) {
            screenIndex = ScreenIndexes.parse(mcTrackScreenIndex)
        } else {
            screenIndex = 1
        }
    }

    /**
     * Reads what writeToParcel writes, in the same order: a version int that is skipped, guid,
     * items, promo code, subtotal, discount, three flags, the address JSON, the three other promo
     * codes and reorderId. Bad address JSON is only printed and leaves shippingAddress null; a
     * null string throws from the !!.
     */
    constructor(inParcel: Parcel) {
        inParcel.readInt()
        cartGuid = inParcel.readString()
        @Suppress("UNCHECKED_CAST")
        itemsList = Vector(inParcel.readArrayList(CartItem::class.java.classLoader) as ArrayList<CartItem>)
        promoCode = inParcel.readString()
        subtotal = inParcel.readDouble()
        discount = inParcel.readDouble()
        // The flag order is isProcessed, forceFpPhotoFill, reorder, as in booleanArrayOf in
        // writeToParcel.
        val flags = BooleanArray(3)
        inParcel.readBooleanArray(flags)
        isProcessed = flags[0]
        forceFpPhotoFill = flags[1]
        reorder = flags[2]
        try {
            shippingAddress = ShippingAddress.obtain(AccountManager.getEmail(), JSONObject(inParcel.readString()!!))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        promoOverlayCode = inParcel.readString()
        deepLinkPromoCode = inParcel.readString()
        notificationPromoCode = inParcel.readString()
        reorderId = inParcel.readString()
    }

    fun getInitialCount(): Int {
        return initialPhotoCount
    }

    /**
     * An empty code removes the code, its expiry and its disabled flag from preferences and
     * re-enables it; otherwise the code and expiry are stored. This store's putLong and putInt
     * take the value before the key, and buildCartJson compares the expiry in seconds.
     */
    fun setSssPromoCode(expiredAt: Long, newPromoCode: String?) {
        sssPromoCode = newPromoCode
        sssPromoExpiredTime = expiredAt
        if (TextUtils.isEmpty(newPromoCode)) {
            PreferenceStore.instance().remove("cart_sss_promo_code")
            PreferenceStore.instance().remove("cart__sss_promo_code_expired_time")
            sssPromoDisabled = false
            PreferenceStore.instance().remove("cart_is_sss_promo_code_disabled")
        } else {
            PreferenceStore.instance().putString("cart_sss_promo_code", newPromoCode)
            PreferenceStore.instance().putLong(expiredAt, "cart__sss_promo_code_expired_time")
        }
    }

    /**
     * Linear search over a snapshot of the items; a null id matches nothing, because only non-null
     * item ids are compared.
     */
    fun findItemById(itemId: String?): CartItem? {
        val items = getItems()
        for (j in items.indices) {
            var item: CartItem? = null
            try {
                item = items[j]
            } catch (ex: Exception) {
            }
            if (item != null) {
                val id = item.itemId
                if (id != null && id == itemId) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Builds the order payload for one product type: cart-level keys, one entry per exported item,
     * source counts or the upsell order, address validation, tracking data and upsell merges, then
     * gzips the JSON as UTF-8 into result.data. Several checks read the current cart through
     * getInstance() rather than this. An exception in the body is printed and the method returns
     * whatever bytes were written, with itemCount 0.
     */
    fun buildCartJson(productType: ProductType?): ExportResult {
        val normalPrint = ProductType.NORMAL_PRINT
        val result = ExportResult()
        val out = ByteArrayOutputStream()
        val resultJson = org.json.simple.JSONObject()
        var itemsJson: org.json.simple.JSONArray? = null
        try {
            resultJson["clientVersion"] = clientVersion
            if (!TextUtils.isEmpty(appVersionCreated)) {
                resultJson["app_version_cart_created"] = appVersionCreated
            }
            resultJson["cartVersion"] = "1.3"
            resultJson["os"] = ScreenUtils.getOSInfo()
            resultJson["fpSpaceColor"] = RemoteConfig.getSpaceColor()
            if (reorder && !TextUtils.isEmpty(reorderId)) {
                resultJson["is_reorder"] = reorder
                resultJson["reorder_id"] = reorderId
                resultJson["is_send_to_friend"] = sendToFriend
                resultJson["is_md"] = isMd
            }
            if (isSendToCopy) {
                resultJson["is_send_to_copy"] = java.lang.Boolean.TRUE
            }
            // One counter per Source, indexed by ordinal minus Local's ordinal, incremented for
            // each exported item and reported as countForEachSources for normal prints.
            val counter = IntArray(Source.values().size)
            resultJson["locale"] = LocaleHelper.LocalIdentifier()
            UpsellManager.getInstance()
            val mode = UpsellManager.getLastMode()
            // Promo keys are sent for normal prints and for the drawer, deep link and BC workflows
            // only.
            if (productType == normalPrint || UpsellWorkflow.isFromDrawer(mode) ||
                UpsellWorkflow.isFromDeeplink(mode) || UpsellWorkflow.isFromBC(mode)
            ) {
                // A code counts as the user's only when it is set and is not a pickup code. The
                // user code wins; otherwise later checks overwrite earlier ones, so overlay beats
                // notification beats deep link. E.g. with no user code, a deep link code and an
                // overlay code, promoCode is the overlay code with promoType "overlay".
                val userPromo = !TextUtils.isEmpty(promoCode) && !RemoteConfig.isPickupPromoCode(promoCode)
                if (!userPromo && !TextUtils.isEmpty(deepLinkPromoCode)) {
                    resultJson["promoCode"] = deepLinkPromoCode
                    resultJson["promoType"] = "deeplink"
                }
                if (!userPromo && !TextUtils.isEmpty(notificationPromoCode)) {
                    resultJson["promoCode"] = notificationPromoCode
                    resultJson["promoType"] = "notification_promocode"
                }
                if (!userPromo && !TextUtils.isEmpty(promoOverlayCode)) {
                    resultJson["promoCode"] = promoOverlayCode
                    resultJson["promoType"] = "overlay"
                }
                if (userPromo) {
                    resultJson["promoCode"] = promoCode
                    resultJson["promoType"] = "user"
                }
                // A pickup code goes on its own key, and a deep link, notification or overlay code
                // can still fill promoCode next to it.
                if (RemoteConfig.isPickupPromoCode(promoCode)) {
                    resultJson["pickup_promo_code"] = promoCode
                }

                // select size sale promo code
                val abTest = FPABTestRepository.getABTestModel("select_sizes_sale_experiment")
                // The select-size sale code needs to be set and not disabled, some item must have
                // a positive count for the experiment's tab size, and the user must not be in the
                // baseline variation.
                if (!TextUtils.isEmpty(sssPromoCode) && !sssPromoDisabled && hasSssPromoUsed(abTest) &&
                    !FPABTestRepository.isVariationBaseline("select_sizes_sale_experiment")
                ) {
                    // sssPromoExpiredTime is in seconds: an expiry of T keeps the code while the
                    // current millis divided by 1000 is at most T, and drops it after.
                    if (System.currentTimeMillis() / 1000L <= sssPromoExpiredTime) {
                        resultJson["sssPromoCode"] = sssPromoCode
                    }
                }
                try {
                    val ol = PromoOverlayLogger.getInstance().getLog()
                    if (ol != null) {
                        resultJson["promoOverlayLoggingInfo"] = ol
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                // GcmSourceStore's entry is stored under its campaign type name; a failure or a
                // missing name only skips it.
                val gsl = GcmSourceStore.getInstance().getSourceEntry()
                if (gsl != null) {
                    val tag = GcmSourceStore.getInstance().getCampaignTypeName()
                    if (tag != null) {
                        resultJson[tag] = gsl
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            putSkipAutoSend(resultJson)
            // A shipping method from an MC canvas deep link replaces the cart's own method.
            val mcShippingMethod = getMcShippingMethod(productType, mode)
            if (!TextUtils.isEmpty(mcShippingMethod)) {
                resultJson["shippingMethod"] = mcShippingMethod
            } else {
                resultJson["shippingMethod"] = shippingMethod
            }
            // shippingAddress has to be set before export; a null throws into the outer catch and
            // the result has no item count.
            resultJson["ShippingAddress"] = shippingAddress!!.jsonExport()
            resultJson["force_fp_photo_fill"] = forceFpPhotoFill
            resultJson["cartID"] = getCartGuid()
            // Split keys are sent when identification applies; for a reorder not sent to a friend,
            // the current cart's printSplit decides instead of PornIdentifyManager.
            var doIdentify: Boolean = PornIdentifyManager.isIdentify()
            if (getInstance().isReorder() && !getInstance().isSendToFriend()) {
                doIdentify = getInstance().isPrintSplit()
            }
            if (doIdentify) {
                resultJson["split_cart"] = splitCartFlag
                resultJson["mapped_order"] = java.lang.Boolean.TRUE
                resultJson["print_split_count"] = splitCount
            }
            if (screenIndex != 1) {
                val ex = JSONObject()
                ex.put("screen_index", EnumOrdinalCodec.ordinal(screenIndex))
                ex.put("screen_name", ScreenIndexes.nameOf(screenIndex))
            }
            val refIds = refCartIds
            if (refIds != null && refIds.length() > 0) {
                resultJson["refCartIDs"] = refCartIds
            }
            val itemsArray = org.json.simple.JSONArray()
            resultJson["items"] = itemsArray
            val prisonAddress = isPrisonAddress()
            // A reorder not sent to a friend keeps the size block it was ordered with; other carts
            // send the block from AddressStore.
            if (isReorder() && !isSendToFriend()) {
                val sizeBlock = printSizeBlock
                if (sizeBlock != null) {
                    resultJson["print_size_block"] = sizeBlock
                }
            } else {
                val blockedPrintSize = AddressStore.getBlockedPrintSize()
                if (blockedPrintSize != null) {
                    resultJson["print_size_block"] = blockedPrintSize
                }
            }
            // Filtered items are skipped, and for normal prints so are items with no prints at
            // all.
            for (item in getItems()) {
                if (item.isFiltered() || productType == normalPrint && item.getTotalCount() == 0) {
                    continue
                }
                val sizesJson = org.json.simple.JSONObject()
                fillItemJson(productType, doIdentify, prisonAddress, item, sizesJson)
                // fillItemJson can leave the sizes empty, e.g. when the prison-address rules
                // remove every size; such items are left out of the payload and the item count.
                if (sizesJson.size > 0) {
                    val itemJson = org.json.simple.JSONObject()
                    itemsArray.add(itemJson)
                    itemJson["sizes"] = sizesJson
                    itemJson["itemID"] = item.getItemId()
                    itemJson["width"] = item.getWidth()
                    itemJson["height"] = item.getHeight()
                    val info = item.uploadInfo!!
                    itemJson["itemUploadTime"] = info.uploadTime
                    if (!TextUtils.isEmpty(info.guid)) {
                        itemJson["guid"] = info.guid
                    }
                    // 1 marks items flagged as illicit.
                    itemJson["is_need_remove"] = if (info.isIllicit) 1 else 0
                    itemJson["photoCreateTime"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(Date(item.photoCreateTime))
                    // Map rotation degrees to EXIF orientation values
                    if (item.orientation >= 0) {
                        // The conversion writes back into the item, so a later export sees 1, 6, 3
                        // or 8, which pass through unchanged. E.g. 90 becomes 6 and is sent, while
                        // an unmapped value like 45 stays and, being 10 or more, is not sent.
                        if (item.orientation == 0) {
                            item.orientation = 1
                        } else if (item.orientation == 90) {
                            item.orientation = 6
                        } else if (item.orientation == 180) {
                            item.orientation = 3
                        } else if (item.orientation == 270) {
                            item.orientation = 8
                        }
                        if (item.orientation < 10) {
                            itemJson["client_ori"] = item.orientation
                        }
                    }
                    itemJson["uniformTypeIdentifier"] = item.uniformTypeId
                    if (item.fileSize != null) {
                        itemJson["file_size"] = item.fileSize
                    }
                    if (item.md5 != null) {
                        itemJson["md5"] = item.md5
                    }
                    if (!TextUtils.isEmpty(item.getCartIdx())) {
                        itemJson["cartIdx"] = item.getCartIdx()
                    }
                    // Each exported item needs an upload source, or the !! throws and ends the
                    // export.
                    val itemSource = item.getUploadInfo()!!.source!!
                    counter[itemSource.ordinal - Source.Local.ordinal]++
                    itemJson["itemSource"] = itemSource.name.lowercase(Locale.getDefault())
                }
            }
            // Any value above -0.001, 0 included, is sent, formatted to two decimals in US format,
            // e.g. 19.999 becomes "20.00", then parsed to a float with the text as fallback.
            if (getPriceTotal() > -0.001f) {
                val priceTotalText = String.format(Locale.US, "%.2f", getPriceTotal())
                try {
                    resultJson["priceTotal"] = priceTotalText.toFloat()
                } catch (e: Exception) {
                    resultJson["priceTotal"] = priceTotalText
                }
            }
            // Normal prints report how many exported items came from each source except Unknown,
            // keyed by the lower-case source name; other product types send the upsell product
            // order instead.
            if (productType == normalPrint) {
                val countForEachSources = HashMap<String, Int>()
                for (s in Source.values()) {
                    if (s != Source.Unknown) {
                        countForEachSources[s.name.lowercase(Locale.getDefault())] =
                            counter[s.ordinal - Source.Local.ordinal]
                    }
                }
                resultJson["countForEachSources"] = JSONObject(countForEachSources as Map<*, *>)
            } else {
                val products = app.upsell4.UpsellManager.getInstance().upsellItems
                val pcuOrder = org.json.simple.JSONArray()
                for (product in products) {
                    pcuOrder.add(product.productType.label)
                }
                resultJson["pcu_order"] = pcuOrder
            }
            // The chosen upsell ids go out with two debug strings; the result maps are sent only
            // when non-empty.
            val ids = upsellIds
            if (ids != null && ids.size > 0) {
                resultJson["upsellings"] = ArrayList(ids)
                resultJson["debug_upsellings"] = "upsellings size :" + ids.size
                resultJson["debug_upsellings_log"] = ids.toString()
            } else {
                resultJson["debug_upsellings"] = "upsellings empty"
            }
            val results = upsellResults
            if (results != null && results.size > 0) {
                resultJson["upselling_results"] = results
            }
            val finalResults = upsellFinalResults
            if (finalResults != null && finalResults.size > 0) {
                resultJson["upselling_final_result"] = finalResults
            }
            // putAddressValidation adds its object even when empty, since retry is always present.
            putAddressValidation(resultJson)
            PageSetup.getInstance()
            resultJson["upsellType"] = PageSetup.buildJson()
            val abTestType = org.json.simple.JSONObject()
            val priceV2 = RemoteConfig.getPriceABResult()
            if (!TextUtils.isEmpty(priceV2)) {
                abTestType["print_4x6_price_experiment_v2"] = priceV2
            }
            resultJson["abTestType"] = abTestType
            val appsflyer = appsflyerData
            if (appsflyer != null && appsflyer.length() > 0) {
                resultJson["appsflyer_data"] = appsflyer
            }
            DeepLinkManager.sharedController()
            val utm = DeepLinkManager.getValidUtm()
            if (!TextUtils.isEmpty(utm)) {
                resultJson["utm"] = utm
            }
            DeepLinkManager.sharedController()
            val initiateUtm = DeepLinkManager.getInitiateUtm()
            if (!TextUtils.isEmpty(initiateUtm)) {
                resultJson["initiate_utm"] = initiateUtm
            }
            val branch = branchData
            if (branch != null && branch.length() > 0) {
                resultJson["branch_data"] = branch
            }
            resultJson["is_view_select_photo_overlay"] = isOverlayShown()
            resultJson["aos_before"] = getInitialCount()
            if (app.upsell4.UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_DEALS &&
                app.upsell4.UpsellManager.getInstance().isGarleVelFlagSet()
            ) {
                resultJson["is_prison_ac_garlevel"] = 1
            }
            // Each product type is paired with its McDealsHelper check; any match means the "from"
            // code is needed.
            val mcProduct =
                (productType == ProductType.CANVAS_SHIP || productType == ProductType.DYNAMIC) && McDealsHelper.isMcRibDeluxe() ||
                        productType == ProductType.MASK && McDealsHelper.isMcMask() ||
                        productType == ProductType.NORDEVIO && McDealsHelper.isMcNordeVio() ||
                        productType == ProductType.MAGNET && McDealsHelper.isMcMagnetBday()
            // Otherwise an active MC workflow, or for normal prints the BC workflow, also needs
            // it.
            var fromNeeded = mcProduct
            if (!fromNeeded) {
                val mcRepository = McActivityRepository.getInstance()
                GarleVelHelper.getInstance()
                fromNeeded = mcRepository.isWorkflowActive(GarleVelHelper.getCurrentWorkflow())
                if (!fromNeeded && productType == normalPrint) {
                    GarleVelHelper.getInstance()
                    fromNeeded = UpsellWorkflow.isFromBC(GarleVelHelper.getCurrentWorkflow())
                }
            }
            // The "from" query parameter of the MC activity URL is sent when present.
            if (fromNeeded || MDCart.getInstance().isDeeplinkCart()) {
                val fromCode = WebUtils.urlGetParameters(McActivityRepository.getInstance().getActivityUrl())["from"] as String?
                if (!TextUtils.isEmpty(fromCode)) {
                    resultJson["from"] = fromCode
                }
            }
            if (!TextUtils.isEmpty(backPrintingLandingPo)) {
                resultJson["back_printing_added_from_landing_po"] = backPrintingLandingPo
            }
            // photo_with_gps_count counts items with a non-zero latitude or longitude that list at
            // least one size supporting back printing; each item counts once, and a listed size
            // counts even at count 0.
            val photoCount = countItemsWithPhotos()
            if (photoCount > 0) {
                resultJson["photo_count"] = photoCount
                var gpsCount = 0
                for (item in getItems()) {
                    if (!(abs(item.getLongitude()) > 0.0) && !(abs(item.getLatitude()) > 0.0)) {
                        continue
                    }
                    for (size in item.getSizes()) {
                        if (RemoteConfig.getBackprintingSupportSize().contains(size)) {
                            gpsCount++
                            break
                        }
                    }
                }
                resultJson["photo_with_gps_count"] = gpsCount
            }
            // Non-print exports let the controller add its upsell payload; print exports merge
            // deal items only in the deals checkout or BC flow, and only while a reload or a
            // payment is pending.
            if (productType != normalPrint) {
                GarleVelUpsellController.getInstance()
                result.upsellCartBuilt = GarleVelUpsellController.fillUpsellPayload(resultJson)
            } else {
                GarleVelUpsellController.getInstance()
                // the deals of the deals checkout join the prints order, as does a deal added before checkout
                // outside it (the storage box with its designed lid)
                if (GarleVelUpsellController.isDealsCheckoutFlow || UpsellWorkflow.isFromBC(GarleVelHelper.getCurrentWorkflow())) {
                    val controller = GarleVelUpsellController.getInstance()
                    if (controller.needsReload || controller.pendingPayment) {
                        GarleVelUpsellController.getInstance()
                        result.itemsMerged = GarleVelUpsellController.mergeCartItems(resultJson)
                    }
                }
            }
            // The JSON is streamed through a UTF-8 writer into a GZIP stream over out; closing the
            // writer finishes the GZIP trailer, so out is read only after the finally block.
            var writer: OutputStreamWriter? = null
            try {
                writer = OutputStreamWriter(GZIPOutputStream(out), StandardCharsets.UTF_8)
                resultJson.writeJSONString(writer)
                writer.flush()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                writer?.close()
            }
            // Read back only to count the exported items.
            itemsJson = resultJson["items"] as? org.json.simple.JSONArray
        } catch (ex: Exception) {
            // A failure anywhere above returns the bytes so far with itemCount 0, so hasData is
            // false.
            ex.printStackTrace()
            result.data = out.toByteArray()
            return result
        }
        try {
            result.data = out.toByteArray()
            if (itemsJson != null) {
                result.itemCount = itemsJson.size
            }
            return result
        } catch (ex: Exception) {
            ex.printStackTrace()
            result.data = out.toByteArray()
            if (itemsJson != null) {
                result.itemCount = itemsJson.size
            }
            return result
        }
    }

    /**
     * Same search as findItemById, on photoId; addPhoto and addItemFromJson use it to avoid a
     * second item for one photo.
     */
    fun findItemByPhotoId(photoId: String?): CartItem? {
        val items = getItems()
        for (j in items.indices) {
            var item: CartItem? = null
            try {
                item = items[j]
            } catch (ex: Exception) {
            }
            if (item != null) {
                val id = item.photoId
                if (id != null && id == photoId) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Matches the uri string exactly; a null path gives null.
     */
    fun findItemByPath(photoPath: String?): CartItem? {
        if (photoPath == null) {
            return null
        }
        val items = getItems()
        for (j in items.indices) {
            var item: CartItem? = null
            try {
                item = items[j]
            } catch (ex: Exception) {
            }
            if (item != null) {
                val path = item.uri
                if (path != null && path == photoPath) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Returns a read-only copy: callers can iterate while items are added or removed elsewhere,
     * but they see no later changes and cannot change the list through it.
     */
    fun getItems(): List<CartItem> {
        return Collections.unmodifiableList(ArrayList(itemsList))
    }

    /**
     * Stores the four flags for one key; modified is true when the user already toggled the key
     * through setUpsellingResult. The whole map is saved after each call.
     */
    fun setUpsellingFinalResult(upsellKey: String, selectable: Boolean, selected: Boolean, disabled: Boolean) {
        if (upsellFinalResults == null) {
            upsellFinalResults = HashMap()
        }
        val result = HashMap<String, Boolean>()
        result["disabled"] = disabled
        val results = upsellResults
        result["modified"] = results != null && results.containsKey(upsellKey)
        result["selectable"] = selectable
        result["selected"] = selected
        upsellFinalResults!![upsellKey] = result
        val finalResults = upsellFinalResults
        if (finalResults != null && finalResults.size > 0) {
            FileStorage.saveSerializableObjectToFile(
                PurpleRainApp.getLastInstance(), upsellFinalResults, "cart_upselling_final_result"
            )
        } else {
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_final_result")
        }
    }

    /**
     * Records the checkbox and, when a final-result entry exists for the key, marks it modified
     * with the new selection so both maps agree; the map is then saved.
     */
    fun setUpsellingResult(upsellKey: String, isChecked: Boolean) {
        if (upsellResults == null) {
            upsellResults = HashMap()
        }
        upsellResults!![upsellKey] = isChecked
        val finalResults = upsellFinalResults
        if (finalResults != null) {
            val item = finalResults[upsellKey]
            if (item != null) {
                item["modified"] = java.lang.Boolean.TRUE
                item["selected"] = isChecked
            }
        }
        val results = upsellResults
        if (results != null && results.size > 0) {
            FileStorage.saveSerializableObjectToFile(
                PurpleRainApp.getLastInstance(), upsellResults, "cart_upselling_result"
            )
        } else {
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_result")
        }
    }

    /**
     * Returns the selection info of items which have at least one size that is not allowed.
     */
    fun getUnblockedItemIds(filterExcluded: Boolean): ArrayList<PornIdentifyPhoto> {
        // Reads items from the current cart, skips excluded ids when asked, and adds an item once
        // as soon as one of its sizes has a positive count and isSizeBlocked returns false.
        val allItems = getInstance().getItems()
        val unblockedIds = ArrayList<PornIdentifyPhoto>()
        for (pItem in allItems) {
            if (filterExcluded && excludedItemIds.contains(pItem.itemId)) {
                continue
            }
            for (size in pItem.getSizes()) {
                if (pItem.getSizeCount(size) > 0 && !isSizeBlocked(size, pItem.isSizeNearSquare())) {
                    unblockedIds.add(pItem.toSelectionInfo())
                    break
                }
            }
        }
        return unblockedIds
    }

    /**
     * Counts items whose getCountInCache is positive; buildCartJson sends it as photo_count.
     */
    fun countItemsWithPhotos(): Int {
        var countWithPhotos = 0
        for (item in getItems()) {
            if (item.getCountInCache() > 0) {
                countWithPhotos++
            }
        }
        return countWithPhotos
    }

    /**
     * Never null: a missing code gives an empty string.
     */
    fun getPromoCode(): String {
        if (TextUtils.isEmpty(promoCode)) {
            return ""
        }
        return promoCode!!
    }

    /**
     * Total over all items for one size; an empty cart gives 0.
     */
    fun getCountForSize(sizeName: String?): Int {
        val allItems = getItems()
        var count = 0
        if (allItems.isNotEmpty()) {
            for (i in allItems.indices) {
                count += allItems[i].getSizeCount(sizeName)
            }
        }
        return count
    }

    /**
     * Free prints left: AccountManager.getFreeCount minus the items' quantityRecord sum, e.g. 3
     * free and two counted items give 1. It goes below 0 if the free count drops under the number
     * already counted.
     */
    fun getFreeRemaining(): Int {
        var usedCount = 0
        for (item in getItems()) {
            usedCount += item.quantityRecord
        }
        return AccountManager.getFreeCount() - usedCount
    }

    fun getPriceTotal(): Double {
        return priceTotal
    }

    /**
     * An item is added once for each upsell key with a positive count, so an item with two such
     * keys appears twice.
     */
    fun getItemsWithUpsellCount(): ArrayList<CartItem> {
        val arrItemUpsell = ArrayList<CartItem>()
        val products = getItems()
        for (i in products.indices) {
            val item = products[i]
            val keys = item.getUpsellKeys()
            for (j in keys.indices) {
                if (item.getUpsellCount(keys[j]) > 0) {
                    arrItemUpsell.add(item)
                }
            }
        }
        return arrItemUpsell
    }

    /**
     * Adds items the same way, but only for keys MDProductFactory matches to the type;
     * removeItemsOfType walks the result.
     */
    fun getItemsForType(type: ProductType?): ArrayList<CartItem> {
        val result = ArrayList<CartItem>()
        val products = getItems()
        for (i in products.indices) {
            val item = products[i]
            val keys = item.getUpsellKeys()
            for (j in keys.indices) {
                if (item.getUpsellCount(keys[j]) > 0) {
                    GarleVelHelper.getInstance()
                    val productId = keys[j]
                    if (MDProductFactory.getInstance().isProductTypeSku(type, productId)) {
                        result.add(item)
                    }
                }
            }
        }
        return result
    }

    /**
     * The experiment's tab is used as a size name; true when any item has a positive count for it,
     * false for a null model or an empty cart.
     */
    fun hasSssPromoUsed(abTest: FPABTestRepository.ABTestModel?): Boolean {
        if (abTest != null) {
            val allItems = getItems()
            if (allItems.isNotEmpty()) {
                for (i in allItems.indices) {
                    val tabCount = allItems[i].sizeCounts[abTest.tab]
                    if (tabCount != null && tabCount > 0) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns false as soon as an item with prints is not near square; items without prints are
     * ignored and an empty cart gives true.
     */
    fun allItemsFitSize(): Boolean {
        val items = getItems()
        for (i in items.indices) {
            val item = items[i]
            var itemCount = 0
            for (sz in item.getSizes()) {
                if (sz.isNotEmpty()) {
                    itemCount += item.getSizeCount(sz)
                }
            }
            if (itemCount != 0 && !item.isSizeNearSquare()) {
                return false
            }
        }
        return true
    }

    fun isPrisonAddress(): Boolean {
        val address = shippingAddress
        return address != null && address.isPrisonAddress
    }

    fun isReorder(): Boolean {
        return reorder
    }

    fun isPrintSplit(): Boolean {
        return printSplit
    }

    fun isOverlayShown(): Boolean {
        return overlayShown
    }

    fun isSendToFriend(): Boolean {
        return sendToFriend
    }

    /**
     * True when every item's upload info reports isUploaded and, in the deals checkout flow with a
     * pending reload or payment, every deals item does too. An empty cart counts as complete. An
     * error in the item check gives false, an error in the deals check gives true.
     */
    fun checkUploadComplete(): Boolean {
        try {
            val items = getItems()
            if (items.isEmpty()) {
                return true
            }
            var j = 0
            while (j < items.size) {
                val info = items[j].uploadInfo
                if (info == null || !info.isUploaded()) {
                    break
                }
                j++
            }
            if (j != items.size || j <= 0) {
                return false
            }
        } catch (ex: Exception) {
            AppLog.error(ex.toString())
            return false
        }
        // Deals items must be uploaded as well
        try {
            GarleVelUpsellController.getInstance()
            if (GarleVelUpsellController.isDealsCheckoutFlow) {
                val controller = GarleVelUpsellController.getInstance()
                if (controller.needsReload || controller.pendingPayment) {
                    GarleVelUpsellController.getInstance()
                    for (ddItem in GarleVelUpsellController.buildCartItemsFromJson()) {
                        val info = (ddItem as CartItem).uploadInfo
                        if (info == null || !info.isUploaded()) {
                            return false
                        }
                    }
                }
            }
            return true
        } catch (ex: Exception) {
            AppLog.error(ex.toString())
            return true
        }
    }

    /**
     * apply all the new crop info from server
     */
    fun applyItemEditInfo(editInfos: JSONObject?) {
        // Keys are the item id and the size name joined by the format string's separator. Only the
        // value for frameWidth is taken, and a size without edit meta gets a new default one. The
        // first error stops processing of the remaining items and is reported.
        if (editInfos == null) {
            return
        }
        try {
            for (item in getItems()) {
                val sizeNames = item.getSizes()
                val itemId = item.itemId
                for (sizeName in sizeNames) {
                    // easel type has no edit info
                    if (!UpsellSizeCatalog.isEaselType(sizeName)) {
                        val key = String.format("%s\uff0d%s", itemId, sizeName)
                        if (!editInfos.isNull(key)) {
                            var meta = item.getEditInfo(sizeName)
                            if (meta == null) {
                                meta = PhotoEditHelper.ImageMeta()
                            }
                            meta.frameWidth = editInfos.getDouble(key).toFloat()
                            item.editInfos[sizeName] = meta
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            AppLog.sendExceptionToGA(ex)
        }
    }

    /**
     * Writes item.toJson(this) to <cache dir>/<current cart guid>/<itemId>.psl; returns false for
     * a null item, a null purpleRainApp or a failed write.
     */
    fun saveItemCache(item: CartItem?): Boolean {
        var saved: Boolean
        try {
            val json = item!!.toJson(this)
            saved = JsonFileReader.saveJSONToFile(getCartCachePath(purpleRainApp!!, item.itemId), json)
        } catch (ex: Exception) {
            AppLog.sendExceptionToGA(ex)
            saved = false
        }
        return saved
    }

    /**
     * Ends the current upsell session and, once per Cart object, moves the current cart's items
     * into a fresh cart: the old guid becomes the next "R<n>" reference, items without cartIdx get
     * that name, promo codes are cleared and resetCart issues a new guid. The items stay in the
     * list and are saved again under the new guid's folder.
     */
    fun finishUpsell() {
        // These UpsellManager fields are cleared on every call, even when this cart has already
        // finished its upsell.
        UpsellManager.getInstance().note = ""
        UpsellManager.getInstance().upsellSource = ""
        UpsellManager.getInstance().waiting = false
        UpsellManager.getInstance().pendingOrderId = ""
        UpsellManager.getInstance().extraData.clear()
        if (isUpsellDone) {
            return
        }
        try {
            val refCart = getInstance().cartGuid
            if (refCartIds == null) {
                refCartIds = JSONObject()
            }
            // The name is R followed by the number of references so far, e.g. two existing
            // references give "R2".
            val refName = String.format(Locale.getDefault(), "R%d", refCartIds!!.length())
            putRefCart(refName, refCart)
            val upsellItems = getInstance().getItems()
            for (item in upsellItems) {
                if (TextUtils.isEmpty(item.cartIdx)) {
                    item.cartIdx = refName
                }
            }
            getInstance().clearPromoCodes()
            MarketCollectTracker.getInstance()
            MarketCollectTracker.saveCartChange(getInstance().cartGuid, 5)
            getInstance().resetCart()
            // Has to run after resetCart, because the cache path follows the current cart guid, so
            // the files land in the new folder.
            for (item in upsellItems) {
                saveItemCache(item)
            }
            GarleVelHelper.getInstance()
            GarleVelHelper.saveRefCart(getInstance().cartGuid)
            isUpsellDone = true
        } catch (ex: Exception) {
            AppLog.error(ex.toString())
        }
    }

    /**
     * Stores a clone and persists the address JSON; a null address is ignored. A non-prison
     * address clears the prison filtering, and any change of address, the first one included,
     * resets the split settings.
     */
    fun setShippingAddress(address: ShippingAddress?) {
        if (address != null) {
            val current = shippingAddress
            val addressChanged = !(current != null && current.isAddressEqual(address))
            shippingAddress = address.clone()
            PreferenceStore.instance().putString("last_shipping_address", address.jsonExport().toString())
            if (!address.isPrisonAddress) {
                filterBlocked = false
                excludedItemIds.clear()
            }
            if (addressChanged) {
                resetSplit()
            }
        }
    }

    // Address validation results, kept under the keys that loading the cart reads back.
    fun setSsOriginalAddress(address: ShippingAddress?) {
        originalAddressJson = address?.jsonExport()
        PreferenceStore.instance().putString("cart_orignal_address", originalAddressJson?.toString())
    }

    fun setSsValidatedAddress(address: ShippingAddress?) {
        correctedAddressJson = address?.jsonExport()
        PreferenceStore.instance().putString("cart_corrected_address", correctedAddressJson?.toString())
    }

    fun setSsErrorFields(fields: JSONArray?) {
        errorFieldsJson = fields
        PreferenceStore.instance().putString("cart_error_fields", fields?.toString())
    }

    fun setSsFootnotes(notes: String?) {
        footnotes = notes
        PreferenceStore.instance().putString("cart_footnotes", notes)
    }

    fun setSsDpvFootnotes(notes: String?) {
        dpvFootnotes = notes
        PreferenceStore.instance().putString("cart_dpvfootnotes", notes)
    }

    fun setSsDpvMatchCode(code: String?) {
        dpvMatchCode = code
        PreferenceStore.instance().putString("cart_dev_match_mode", code)
    }

    /**
     * In this store's putInt the value comes before the key.
     */
    fun setSsResultType(mode: Int) {
        correctionsMode = mode
        PreferenceStore.instance().putInt(mode, "cart_corrections_mode")
    }

    fun setSsRetryCount(retry: Int) {
        addressApiRetry = retry
        PreferenceStore.instance().putInt(retry, "cart_address_api_retry")
    }

    fun setAddressVerified(accepted: Boolean) {
        isCorrectionAccepted = accepted
        PreferenceStore.instance().putBoolean("cart_is_corrected_accepted", accepted)
    }

    /** Adds a line to the address screens' log that is sent with the address validation. */
    fun log(message: String?) {
        // Logs accumulate until resetCart clears them, and the whole array is saved after each
        // line.
        val logs = additionalLogs ?: JSONArray()
        logs.put(message)
        additionalLogs = logs
        PreferenceStore.instance().putString("additional_logs", logs.toString())
    }

    /**
     * Adds the id, mirrors the set into the "photoBoxCheckState" preference and saves the set to
     * its file.
     */
    fun addUpsellingId(upsellId: String) {
        if (upsellIds == null) {
            upsellIds = HashSet()
        }
        upsellIds!!.add(upsellId)
        PreferenceStore.instance().store.preferences.putStringSet2("photoBoxCheckState", upsellIds)
        val ids = upsellIds
        if (ids != null && ids.size > 0) {
            FileStorage.saveSerializableObjectToFile(PurpleRainApp.getLastInstance(), upsellIds, "cart_upselling_data")
        } else {
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_data")
        }
    }

    /**
     * Builds "address_validation_result": each part only when present, corrections_accepted only
     * when at least one part was added, then the logs and the retry count, which is always
     * written.
     */
    fun putAddressValidation(json: org.json.simple.JSONObject) {
        val validation = JSONObject()
        try {
            val original = originalAddressJson
            if (original != null) {
                validation.put("original_address", original)
            }
            val mode = correctionsMode
            if (mode >= 0) {
                validation.put("corrections_mode", mode)
            }
            if (!TextUtils.isEmpty(dpvMatchCode)) {
                validation.put("dpv_match_code", dpvMatchCode)
            }
            val corrected = correctedAddressJson
            if (corrected != null) {
                validation.put("corrected_address", corrected)
            }
            if (!TextUtils.isEmpty(footnotes)) {
                validation.put("footnotes", footnotes)
            }
            if (!TextUtils.isEmpty(dpvFootnotes)) {
                validation.put("dpvfootnotes", dpvFootnotes)
            }
            val errorFields = errorFieldsJson
            if (errorFields != null) {
                validation.put("error_fields", errorFields)
            }
            // Checked before the logs and retry are added, so a result holding only logs gets no
            // corrections_accepted.
            if (validation.length() > 0) {
                validation.put("corrections_accepted", if (isCorrectionAccepted) 1 else 0)
            }
            val logs = additionalLogs
            if (logs != null) {
                validation.put("additional_logs", logs)
            }
            validation.put("retry", addressApiRetry)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        json["address_validation_result"] = validation
    }

    /**
     * Rebuilds a cart from a server cart JSON: resets the current cart, copies reorder flags,
     * adopts the JSON's cart id, then parses each item into this cart and saves the raw item JSON
     * to the cache. setCartGuid has to run before the items are saved, since the cache folder is
     * named by the current guid. Upsell state is cleared and rebuilt from the JSON with missing
     * flags defaulting to true. Without an items array the loop throws and the rest is skipped.
     */
    fun loadCartFromJson(json: JSONObject, isSendToFriend: Boolean) {
        try {
            val pCartGuid = json.optString("cartID")
            val jsonArray = json.optJSONArray("items")
            getInstance()
            PreferenceStore.instance().putBoolean("CopyOrder_stored", true)
            getInstance().clearPromoCodes()
            MarketCollectTracker.getInstance()
            MarketCollectTracker.saveCartChange(getInstance().cartGuid, 8)
            getInstance().resetCart()
            getInstance().reorder = AppUtils.optBoolean(json, "is_reorder", true)
            getInstance().reorderId = json.optString("reorder_id")
            getInstance().sendToFriend = isSendToFriend
            getInstance().splitCart = AppUtils.optBoolean(json, "split_cart", false)
            getInstance().printSplitCount = json.optInt("print_split_count", -1)
            // printSplit follows the count: 2 gives true, the default -1 gives false.
            getInstance().printSplit = getInstance().printSplitCount > 0
            if (json.has("print_size_block")) {
                getInstance().printSizeBlock = json.optString("print_size_block")
            }
            getInstance().setCartGuid(pCartGuid)
            for (i in 0 until jsonArray!!.length()) {
                val jsonItem = jsonArray[i] as JSONObject
                parseItemJson(jsonItem)
                try {
                    JsonFileReader.saveJSONToFile(getCartCachePath(purpleRainApp!!, jsonItem.optString("itemID")), jsonItem)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    AppLog.sendExceptionToGA(ex)
                }
            }
            getInstance().clearUpsellingState()
            val upsellings = json.optJSONArray("upsellings")
            if (upsellings != null) {
                for (i in 0 until upsellings.length()) {
                    addUpsellingId(upsellings.getString(i))
                }
            }
            val results = json.optJSONObject("upselling_results")
            if (results != null) {
                for (key: String in results.keys()) {
                    setUpsellingResult(key, AppUtils.optBoolean(results, key, true))
                }
            }
            val finalResults = json.optJSONObject("upselling_final_result")
            if (finalResults != null) {
                for (key: String in finalResults.keys()) {
                    val finalResult = finalResults.optJSONObject(key)
                    if (finalResult != null) {
                        setUpsellingFinalResult(
                            key,
                            AppUtils.optBoolean(finalResult, "selectable", true),
                            AppUtils.optBoolean(finalResult, "selected", true),
                            AppUtils.optBoolean(finalResult, "disabled", true)
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppLog.error(ex.toString())
        }
    }

    /**
     * Restores one item from its cache JSON. Items without a photoId use their uri instead. An
     * item with a uri that is not just for upsell is added unless an item with that photoId
     * exists; any other item is passed to removeItem, which deletes its cache file. Returns true
     * only when the item was added.
     */
    fun addItemFromJson(json: JSONObject?): Boolean {
        var added = false
        if (json == null) {
            return false
        }
        try {
            val item = CartItem(json)
            if (TextUtils.isEmpty(item.photoId)) {
                item.photoId = item.uri
            }
            if (!TextUtils.isEmpty(item.uri) && !item.isJustForUpsell) {
                if (findItemByPhotoId(item.photoId) == null) {
                    added = addItem(item)
                }
            } else {
                removeItem(item)
            }
        } catch (ex: Exception) {
            AppLog.sendExceptionToGA(ex)
        }
        return added
    }

    /**
     * Builds an item from the server's item format, where sizes sit under "sizes", and adds it to
     * this cart. A present itemUploadTime marks the upload complete. An error is reported and the
     * item is not added.
     */
    fun parseItemJson(json: JSONObject?) {
        if (json == null) {
            return
        }
        try {
            val sizes = getSupportedSizes()
            val item = CartItem()
            item.uploadInfo = UploadInfo()
            val sizesJson = json.getJSONObject("sizes")
            for (sizeName in sizes) {
                if (!sizesJson.isNull(sizeName)) {
                    val sizeInfo = sizesJson.getJSONObject(sizeName)
                    if (sizeInfo != null) {
                        if (!restoreItemFromJson(item, sizeName, sizeInfo)) {
                            AppLog.error("Failed to parse size " + sizeName + "to json.")
                        }
                        // Retro sizes carry the caption settings, with both switches defaulting to
                        // true when absent; needGeoRequest is cleared for these items.
                        if (UpsellSizeCatalog.isRetroType(sizeName)) {
                            if (!sizeInfo.isNull("location")) {
                                item.location = sizeInfo.optString("location")
                            }
                            if (!sizeInfo.isNull("date")) {
                                item.retroDate = sizeInfo.optString("date")
                            }
                            item.showLocation = JsonUtil.optBoolean(sizeInfo, "location_switch_on", true)
                            item.showDate = JsonUtil.optBoolean(sizeInfo, "date_switch_on", true)
                            if (!sizeInfo.isNull("font")) {
                                item.font = sizeInfo.optString("font")
                            }
                            if (!sizeInfo.isNull("font_title")) {
                                item.fontName = sizeInfo.optString("font_title")
                            }
                            if (!sizeInfo.isNull("border_color")) {
                                item.borderColor = sizeInfo.optString("border_color")
                            }
                            if (!sizeInfo.isNull("color_title")) {
                                item.borderName = sizeInfo.optString("color_title")
                            }
                            if (!sizeInfo.isNull("input_location")) {
                                item.inputLocation = sizeInfo.optString("input_location")
                            }
                            val coordinate = sizeInfo.optJSONObject("coordinate")
                            if (coordinate != null) {
                                item.latitude = coordinate.optDouble("latitude", 0.0)
                                item.longitude = coordinate.optDouble("longitude", 0.0)
                            }
                            item.needGeoRequest = false
                            item.retroPreview = JsonUtil.optBoolean(sizeInfo, "retro_has_preview", true)
                            if (!sizeInfo.isNull("input_date")) {
                                item.inputDate = sizeInfo.optString("input_date")
                            }
                        }
                    }
                }
            }
            if (!json.isNull("useQuantityRecord")) {
                item.quantityRecord = json.getInt("useQuantityRecord")
            }
            if (!json.isNull("itemID")) {
                item.itemId = json.getString("itemID")
            }
            if (!json.isNull("itemUploadTime")) {
                val info = item.uploadInfo!!
                info.uploadCompleted = true
                info.uploadTime = json.getString("itemUploadTime")
            }
            if (!json.isNull("guid")) {
                item.uploadInfo!!.guid = json.getString("guid")
            }
            if (!json.isNull("isIllicit")) {
                item.uploadInfo!!.isIllicit = json.getBoolean("isIllicit")
            }
            // Parsed like the JSON constructor: ordinal first, then a case-insensitive name; no
            // match leaves the source null.
            if (!json.isNull("itemSource")) {
                val sourceId = json.getString("itemSource")
                try {
                    item.uploadInfo!!.source = Source.values()[sourceId.toInt()]
                } catch (ex: Exception) {
                    try {
                        for (s in Source.values()) {
                            if (s.name.compareTo(sourceId, ignoreCase = true) == 0) {
                                item.uploadInfo!!.source = s
                                break
                            }
                        }
                    } catch (e: Exception) {
                        item.uploadInfo!!.source = Source.Local
                    }
                }
            }
            item.source = item.uploadInfo!!.source
            addItem(item)
        } catch (ex: Exception) {
            AppLog.sendExceptionToGA(ex)
        }
    }

    /**
     * Gives the cart a new identity: a new upper-case UUID saved under this type's guid key, plus
     * cleared address validation, upsell files, split, price, overlay, initial count, screen
     * index, prison filtering and reorder state. The items stay in itemsList and promo codes are
     * untouched, so finishUpsell and loadCartFromJson call clearPromoCodes first.
     */
    fun resetCart() {
        cartGuid = UUID.randomUUID().toString().uppercase(Locale.getDefault())
        appVersionCreated = AppState.getVersionName()
        PreferenceStore.instance().putString("app_version_cart_created", appVersionCreated)
        PreferenceStore.instance().putString("${cartType}CartGUID", cartGuid)
        forceFpPhotoFill = false
        // Only the stored address is removed; the in-memory shippingAddress keeps its value.
        PreferenceStore.instance().remove("last_shipping_address")
        originalAddressJson = null
        correctedAddressJson = null
        errorFieldsJson = null
        isCorrectionAccepted = false
        footnotes = null
        dpvFootnotes = null
        dpvMatchCode = null
        correctionsMode = -1
        additionalLogs = null
        PreferenceStore.instance().remove("cart_orignal_address")
        PreferenceStore.instance().remove("cart_corrected_address")
        PreferenceStore.instance().remove("cart_error_fields")
        PreferenceStore.instance().remove("cart_is_corrected_accepted")
        PreferenceStore.instance().remove("cart_address_api_retry")
        PreferenceStore.instance().remove("cart_footnotes")
        PreferenceStore.instance().remove("cart_dpvfootnotes")
        PreferenceStore.instance().remove("cart_dev_match_mode")
        PreferenceStore.instance().remove("cart_corrections_mode")
        PreferenceStore.instance().remove("additional_logs")
        deleteUpsellingFiles()
        PreferenceStore.instance().remove("cart_shipping_method")
        PreferenceStore.instance().remove("CART_COUNT_DOWN_END_TIME")
        PreferenceStore.instance().remove("appsflyer_data")
        resetSplit()
        priceTotal = -1.0
        overlayShown = false
        PreferenceStore.instance().putBoolean("selectPhoto_OverlayShown", false)
        setInitialPhotoCount(0)
        MarketCollectTracker.getInstance()
        MarketCollectTracker.trackCartIDChangedReason()
        screenIndex = 1
        PreferenceStore.instance().remove("MarketCollect_ScreenIndex")
        excludedItemIds.clear()
        filterBlocked = false
        reorder = false
        reorderId = null
        sendToFriend = false
        isSendToCopy = false
        splitCart = false
        printSplit = false
        printSplitCount = -1
        printSizeBlock = null
    }

    /**
     * Add item to cart
     */
    fun addItem(item: CartItem): Boolean {
        // Returns false only when the same object is already present. CartItem does not override
        // equals, so two objects for one photo are both accepted, which is why addPhoto and
        // addItemFromJson check photoId first.
        if (itemsList.contains(item)) {
            return false
        }
        synchronized(itemsList) {
            return itemsList.add(item)
        }
    }

    /**
     * Clears all five codes through their setters, which also remove the stored preference keys.
     */
    fun clearPromoCodes() {
        setPromoOverlayCode(null)
        setNotificationPromoCode(null)
        setDeepLinkPromoCode(null)
        setPromoCode(null)
        setSssPromoCode(0L, null)
    }

    /**
     * Returns the existing item for this photo id, or creates, adds and caches a new one with
     * count 1 for the first supported size. DropboxListAll is stored as Dropbox for both the item
     * and upload sources, and the photo is then watched by LocalImageWatcher.
     */
    fun addPhoto(uri: String?, uriFallBack: String?, thumbPath: String?, photo: Photo): CartItem {
        var item = findItemByPhotoId(photo.id)
        if (item == null) {
            item = CartItem()
            item.itemId = CartItem.getItemIDByPhoto(photo)
            item.photoId = photo.id
            item.uri = uri
            item.uriFallBack = uriFallBack
            val from = photo.from
            item.source = if (from == Source.DropboxListAll) Source.Dropbox else from
            item.preview = thumbPath
            val info = UploadInfo()
            item.uploadInfo = info
            val uploadSource = photo.from
            info.source = if (uploadSource == Source.DropboxListAll) Source.Dropbox else uploadSource
            info.timestampFetched = photo.timestampFetched
            // false because the item is saved once below after every field is set.
            item.setSizeCount(1, getSupportedSizes()[0], false)
            item.imageWidth = photo.width
            item.imageHeight = photo.height
            item.orientation = photo.tag_orientation
            item.photoCreateTime = photo.timestamp
            item.dateTime = photo.dateTime
            val photoLastModified = photo.lastmodified
            // Falls back to latestmodifieditemstamp when lastmodified is 0 or negative.
            item.lastModified = if (photoLastModified <= 0L) photo.latestmodifieditemstamp else photoLastModified
            item.fileSize = photo.size
            item.md5 = photo.checkSum
            item.uniformTypeId = photo.mimeType
            val latLong = photo.latLong
            if (latLong != null) {
                item.latitude = latLong[0]
                item.longitude = latLong[1]
            }
            addItem(item)
            // Runs after addItem, so getFreeRemaining already includes this item with a record of
            // 0: with 3 free prints and two counted items, 1 is left and a non-square new item is
            // counted too.
            if (getFreeRemaining() > 0 && !item.isSizeNearSquare()) {
                item.quantityRecord = 1
            } else {
                item.quantityRecord = 0
            }
            if (!saveItemCache(item)) {
                AppLog.error("can't create cart item cache file with carititem:" + item.uri)
            }
            LocalImageWatcher.getInstance().watchPhoto(photo)
        }
        return item
    }

    /**
     * Works on a copy of the stored "photoBoxCheckState" set, records the upsell result for the id
     * and writes the set back whether or not it changed.
     */
    fun setUpsellBoxChecked(upsellId: String, isChecked: Boolean) {
        @Suppress("UNCHECKED_CAST") val checks = HashSet(PreferenceStore.instance().getStringSet("photoBoxCheckState", HashSet<String>()) as Set<String>)
        if (isChecked) {
            if (!checks.contains(upsellId)) {
                checks.add(upsellId)
            }
            setUpsellingResult(upsellId, isChecked)
        } else {
            if (checks.contains(upsellId)) {
                checks.remove(upsellId)
            }
            setUpsellingResult(upsellId, isChecked)
        }
        PreferenceStore.instance().store.preferences.putStringSet2("photoBoxCheckState", checks)
    }

    /**
     * Removes the type's upsell keys and their edit infos from each item that has them; item cache
     * files are not rewritten.
     */
    fun removeItemsOfType(type: ProductType) {
        for (item in getItemsForType(type)) {
            for (key in item.getUpsellKeysForType(type)) {
                item.upsellCounts.remove(key)
                item.upsellEditInfos.remove(key)
            }
        }
    }

    /**
     * Releases the current cart holder slot and clears all items.
     */
    fun clearCart() {
        // Clears the slot for CartHolder.cartType, which need not be this cart's type: ordinal 1
        // clears pcuCart, 2 drawerCart, anything else normalCart, following CartType's declared
        // order. The next getInstance for that type builds and loads a new cart; item cache files
        // stay, and removeAllItems is what deletes them.
        when (CartHolder.cartType.ordinal) {
            1 -> CartHolder.pcuCart = null
            2 -> CartHolder.drawerCart = null
            else -> CartHolder.normalCart = null
        }
        val items = itemsList
        synchronized(items) {
            itemsList.clear()
        }
        PreferenceStore.instance().remove("refCartIDs")
        // rememberSwitch is refreshed from the account here.
        rememberSwitch = AccountManager.getRememberSwitchValue()
        BaseGalleryProvider.clearLatestSelectInfo()
        priceTotal = -1.0
        reorder = false
        reorderId = null
        isSendToCopy = false
        PreferenceStore.instance().remove("cart_shipping_method")
        clearPromoCodes()
        deleteUpsellingFiles()
        PreferenceStore.instance().remove("branch_data")
        PreferenceStore.instance().remove("appsflyer_data")
        resetSplit()
        excludedItemIds.clear()
        filterBlocked = false
    }

    fun clearUpsellingIds() {
        upsellIds?.clear()
        FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_data")
    }

    /**
     * Restores cart-wide state from preferences and files. With no stored guid a new cart is
     * started through resetCart; otherwise each saved field is read back under the key its setter
     * writes. Unreadable JSON or files are skipped and leave that field at its default.
     */
    fun loadCartState() {
        var savedCartGuid = PreferenceStore.instance().getString("${cartType}CartGUID", "-1")
        // No cart id stored for this cart type yet: fall back to the shared key
        if (savedCartGuid == "-1" && CartType.NormalPrint == cartType) {
            savedCartGuid = PreferenceStore.instance().getString("CartGUID", "-1")
            if (savedCartGuid != "-1") {
                // The shared value is copied to the per-type key so later loads find it there.
                PreferenceStore.instance().putString("${cartType}CartGUID", savedCartGuid)
            }
        }
        if (savedCartGuid == "-1") {
            resetCart()
        } else {
            cartGuid = savedCartGuid
            appVersionCreated = PreferenceStore.instance().getString("app_version_cart_created", null)
            if (PreferenceStore.instance().hasKey("cart_promo_overlay_code")) {
                promoOverlayCode = PreferenceStore.instance().getString("cart_promo_overlay_code", "")
            }
            if (PreferenceStore.instance().hasKey("cart_deepLink_promo_code")) {
                deepLinkPromoCode = PreferenceStore.instance().getString("cart_deepLink_promo_code", "")
            }
            if (PreferenceStore.instance().hasKey("cart_notification_promo_code")) {
                notificationPromoCode = PreferenceStore.instance().getString("cart_notification_promo_code", "")
            }
            if (PreferenceStore.instance().hasKey("cart_promo_code")) {
                promoCode = PreferenceStore.instance().getString("cart_promo_code", "")
            }
            if (PreferenceStore.instance().hasKey("cart_sss_promo_code")) {
                sssPromoCode = PreferenceStore.instance().getString("cart_sss_promo_code", "")
                if (!TextUtils.isEmpty(sssPromoCode)) {
                    // The disabled flag and expiry are read only for a non-empty code.
                    sssPromoDisabled = PreferenceStore.instance().getBoolean("cart_is_sss_promo_code_disabled", false)
                    sssPromoExpiredTime = PreferenceStore.instance().getLong(0L, "cart__sss_promo_code_expired_time")
                } else {
                    sssPromoDisabled = false
                }
            }
            val savedString = PreferenceStore.instance().getString("last_shipping_address", "")
            if (!savedString.isEmpty()) {
                try {
                    shippingAddress = ShippingAddress.obtain(AccountManager.getEmail(), JSONObject(savedString))
                } catch (ex: JSONException) {
                    AppLog.sendExceptionToGA(ex, "savedString: $savedString")
                }
            }
            // Address validation json
            if (PreferenceStore.instance().hasKey("cart_orignal_address")) {
                try {
                    originalAddressJson = JSONObject(PreferenceStore.instance().getString("cart_orignal_address", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (PreferenceStore.instance().hasKey("cart_corrected_address")) {
                try {
                    correctedAddressJson = JSONObject(PreferenceStore.instance().getString("cart_corrected_address", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (PreferenceStore.instance().hasKey("cart_error_fields")) {
                try {
                    errorFieldsJson = JSONArray(PreferenceStore.instance().getString("cart_error_fields", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            isCorrectionAccepted = PreferenceStore.instance().getBoolean("cart_is_corrected_accepted", false)
            if (PreferenceStore.instance().hasKey("cart_footnotes")) {
                try {
                    footnotes = PreferenceStore.instance().getString("cart_footnotes", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (PreferenceStore.instance().hasKey("cart_dpvfootnotes")) {
                try {
                    dpvFootnotes = PreferenceStore.instance().getString("cart_dpvfootnotes", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (PreferenceStore.instance().hasKey("cart_dev_match_mode")) {
                try {
                    dpvMatchCode = PreferenceStore.instance().getString("cart_dev_match_mode", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (PreferenceStore.instance().hasKey("cart_corrections_mode")) {
                try {
                    correctionsMode = PreferenceStore.instance().getInt("cart_corrections_mode", -1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (PreferenceStore.instance().hasKey("additional_logs")) {
                try {
                    additionalLogs = JSONArray(PreferenceStore.instance().getString("additional_logs", null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            addressApiRetry = PreferenceStore.instance().getInt("cart_address_api_retry", 0)
            overlayShown = PreferenceStore.instance().getBoolean("selectPhoto_OverlayShown", false)
            initialPhotoCount = PreferenceStore.instance().getInt("selectPhoto_InitialCount", 0)

            // upselling data
            try {
                // Upsell state comes from serialized files; a missing or unreadable file keeps the
                // empty default.
                val saved = FileStorage.readSerializableObjectFromFile(PurpleRainApp.getLastInstance(), "cart_upselling_data")
                if (saved != null) {
                    @Suppress("UNCHECKED_CAST")
                    upsellIds = saved as HashSet<String>
                }
            } catch (ex: Exception) {
            }
            try {
                val saved = FileStorage.readSerializableObjectFromFile(PurpleRainApp.getLastInstance(), "cart_upselling_result")
                if (saved != null) {
                    @Suppress("UNCHECKED_CAST")
                    upsellResults = saved as HashMap<String, Boolean>
                }
            } catch (ex: Exception) {
            }
            try {
                val saved = FileStorage.readSerializableObjectFromFile(
                    PurpleRainApp.getLastInstance(), "cart_upselling_final_result"
                )
                if (saved != null) {
                    @Suppress("UNCHECKED_CAST")
                    upsellFinalResults = saved as HashMap<String, HashMap<String, Boolean>>
                }
            } catch (ex: Exception) {
            }
            forceFpPhotoFill = false
            val savedIdsString = PreferenceStore.instance().getString("refCartIDs", null)
            if (!TextUtils.isEmpty(savedIdsString)) {
                try {
                    refCartIds = JSONObject(savedIdsString)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
            shippingMethod = PreferenceStore.instance().getString("cart_shipping_method", "stdship")
            PreferenceStore.instance().getLong(-1L, "CART_COUNT_DOWN_END_TIME")
            // A saved branch object is appended to branchData and stored again.
            val savedBranchData = PreferenceStore.instance().getString("branch_data", "")
            if (!TextUtils.isEmpty(savedBranchData)) {
                try {
                    val bdObj = JSONObject(savedBranchData)
                    if (bdObj.length() > 0) {
                        branchData!!.put(bdObj)
                        PreferenceStore.instance().putString("branch_data", bdObj.toString())
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
            val savedAppData = PreferenceStore.instance().getString("appsflyer_data", "")
            if (!TextUtils.isEmpty(savedAppData)) {
                try {
                    addAppsflyerData(JSONObject(savedAppData))
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
            splitCartFlag = PreferenceStore.instance().getBoolean("split_cart", true)
        }
    }

    fun clearUpsellingFinal() {
        upsellFinalResults?.clear()
        FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_final_result")
    }

    /**
     * Adds or replaces the key and saves the whole object under "refCartIDs".
     */
    fun putRefCart(key: String?, refCartGuid: String?) {
        try {
            if (refCartIds == null) {
                refCartIds = JSONObject()
            }
            refCartIds!!.put(key, refCartGuid)
            PreferenceStore.instance().putString("refCartIDs", refCartIds.toString())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Empties ids, results and final results with their files, and writes the now empty id set to
     * the "photoBoxCheckState" preference.
     */
    fun clearUpsellingState() {
        clearUpsellingIds()
        upsellResults?.clear()
        FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_result")
        clearUpsellingFinal()
        PreferenceStore.instance().store.preferences.putStringSet2("photoBoxCheckState", upsellIds)
        deleteUpsellingFiles()
    }

    /**
     * Appends non-empty objects to appsflyerData but stores only the latest one, so loadCartState
     * restores just that object.
     */
    fun addAppsflyerData(json: JSONObject) {
        if (json.length() > 0) {
            appsflyerData!!.put(json)
            PreferenceStore.instance().putString("appsflyer_data", json.toString())
        }
    }

    fun resetSplit() {
        splitCartFlag = true
        PreferenceStore.instance().remove("split_cart")
        splitCount = -1
    }

    /**
     * Persists the guid under this type's key, where loadCartState looks for it.
     */
    fun setCartGuid(cGuid: String?) {
        cartGuid = cGuid
        PreferenceStore.instance().putString("${cartType}CartGUID", cartGuid)
    }

    /**
     * Deletes each item's cache file under the current guid and removes the item from the list,
     * then sends the local "cart_date_updated" broadcast.
     */
    fun removeAllItems() {
        val iterator = itemsList.iterator()
        while (iterator.hasNext()) {
            deleteItemCache(iterator.next().itemId)
            iterator.remove()
        }
        val intent = Intent()
        intent.action = "cart_date_updated"
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().applicationContext).sendBroadcast(intent)
    }

    fun setDeepLinkPromoCode(deepLinkPromoCode: String?) {
        this.deepLinkPromoCode = deepLinkPromoCode
        if (TextUtils.isEmpty(deepLinkPromoCode)) {
            PreferenceStore.instance().remove("cart_deepLink_promo_code")
        } else {
            PreferenceStore.instance().putString("cart_deepLink_promo_code", deepLinkPromoCode)
        }
    }

    /**
     * The path uses the current cart's guid; a missing file is skipped and errors are only logged.
     */
    fun deleteItemCache(itemId: String?) {
        try {
            val file = File(getCartCachePath(purpleRainApp!!, itemId))
            if (file.exists() && file.isFile) {
                file.delete()
            }
        } catch (ex: Exception) {
            AppLog.error(ex.toString())
        }
    }

    fun setInitialPhotoCount(initialCount: Int) {
        initialPhotoCount = initialCount
        PreferenceStore.instance().putInt(initialCount, "selectPhoto_InitialCount")
    }

    /**
     * remove item and its cache file
     */
    fun removeItem(item: CartItem?) {
        // A null item throws inside the try and is ignored, so nothing is removed or broadcast.
        try {
            synchronized(itemsList) {
                deleteItemCache(item!!.itemId)
                itemsList.remove(item)
                val intent = Intent()
                intent.action = "cart_date_updated"
                LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().applicationContext).sendBroadcast(intent)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Writes the size entries of one item into json. Other product types get only that type's
     * upsell keys. For normal prints each size with a positive count gets count, finish or easel
     * preview guid, retro caption fields and edit info, followed by every upsell key of the item.
     */
    fun fillItemJson(
        productType: ProductType?,
        identify: Boolean,
        prisonAddress: Boolean,
        item: CartItem,
        json: org.json.simple.JSONObject
    ) {
        if (productType != ProductType.NORMAL_PRINT) {
            putUpsellInfo(json, productType, item)
        } else {
            for (sizeName in item.getSizes()) {
                val sizeJson = org.json.simple.JSONObject()
                val count = item.getSizeCount(sizeName)
                // With identification on a prison address, filterBlocked keeps only blocked sizes
                // and items in excludedItemIds lose their blocked sizes. E.g. a blocked size S is
                // skipped for an excluded item but sent for another item; with both rules on, an
                // excluded item loses every size.
                if (count <= 0 ||
                    identify && prisonAddress && filterBlocked && !isSizeBlocked(sizeName, item.isSizeNearSquare()) ||
                    identify && prisonAddress && excludedItemIds.contains(item.itemId) && isSizeBlocked(sizeName, item.isSizeNearSquare())
                ) {
                    continue
                }
                sizeJson["count"] = count
                if (!UpsellSizeCatalog.isEaselType(sizeName)) {
                    sizeJson["finish"] = item.getFinish(this, sizeName)
                } else {
                    if (item.previews[sizeName] != null) {
                        val preview = item.previews[sizeName]
                        if (preview != null && !TextUtils.isEmpty(preview.guid)) {
                            sizeJson["preview_guid"] = preview.guid
                        }
                    }
                }
                if (UpsellSizeCatalog.isRetroType(sizeName)) {
                    var dateSwitchOn = 1
                    var originalLocation: String? = null
                    // The date is the retro date only when showDate is on and it is set; otherwise
                    // inputDate is used and date_switch_on becomes 0.
                    var date: String? = if (item.showDate && !TextUtils.isEmpty(item.retroDate)) item.retroDate else null
                    if (TextUtils.isEmpty(date)) {
                        date = item.inputDate
                        dateSwitchOn = 0
                    }
                    // The location is used only for retro previews. Location L and date D give the
                    // caption L, a newline, D; no location gives just D; L with no date gives just
                    // L.
                    val location: String? = if (item.retroPreview) item.getCaption() else null
                    if (TextUtils.isEmpty(location)) {
                        sizeJson["caption"] = date
                    } else {
                        sizeJson["caption"] = location + (if (TextUtils.isEmpty(date)) "" else "\n" + date)
                    }
                    if (!TextUtils.isEmpty(location)) {
                        sizeJson["location"] = location
                    }
                    sizeJson["date"] = item.retroDate
                    sizeJson["date_switch_on"] = if (dateSwitchOn != 0) "1" else 0
                    sizeJson["location_switch_on"] = if (item.showLocation) "1" else 0
                    sizeJson["font"] = item.font
                    sizeJson["font_title"] = item.fontName
                    sizeJson["border_color"] = item.borderColor
                    sizeJson["color_title"] = item.borderName
                    sizeJson["input_location"] = item.inputLocation
                    val rawLocation = item.location
                    // A location holding the "retroGeocodeFailCount=" marker is not sent as
                    // location_original.
                    if (rawLocation == null || !rawLocation.startsWith("retroGeocodeFailCount=")) {
                        originalLocation = item.location
                    }
                    sizeJson["location_original"] = originalLocation
                    sizeJson["input_date"] = item.inputDate
                    sizeJson["retro_has_preview"] = item.retroPreview
                    // Coordinates are sent only when both are non-zero, so a point with either
                    // coordinate exactly 0 is left out.
                    if (item.latitude != 0.0 && item.longitude != 0.0) {
                        val coordinate = org.json.simple.JSONObject()
                        coordinate["latitude"] = item.latitude
                        coordinate["longitude"] = item.longitude
                        sizeJson["coordinate"] = coordinate
                    }
                    // colorWithHexString returns Int.MIN_VALUE for a border color it cannot read,
                    // and then the fixed "#5a5a5a" is sent; otherwise the text color is derived
                    // from the border color.
                    val bgColor = ColorUtils.colorWithHexString(item.borderColor)
                    if (bgColor == Int.MIN_VALUE) {
                        sizeJson["font_color"] = "#5a5a5a"
                    } else {
                        sizeJson["font_color"] = ColorUtils.hexStringForColor(ColorUtils.getTextColorByBgColor(bgColor))
                    }
                }
                putEditInfo(sizeJson, item.getEditInfo(sizeName))
                json[sizeName.replace('\u00d7', 'x')] = sizeJson
            }
            // Each key's SKU decides a product type and each call writes all of that type's keys,
            // so two keys of one type are both written twice with the same values.
            for (upsellKey in item.getUpsellKeys()) {
                GarleVelHelper.getInstance()
                putUpsellInfo(json, GarleVelHelper.getProductTypeForSku(upsellKey), item)
            }
        }
    }

    fun setNotificationPromoCode(notificationPromoCode: String?) {
        this.notificationPromoCode = notificationPromoCode
        if (TextUtils.isEmpty(notificationPromoCode)) {
            PreferenceStore.instance().remove("cart_notification_promo_code")
        } else {
            PreferenceStore.instance().putString("cart_notification_promo_code", notificationPromoCode)
        }
    }

    /**
     * Drops results whose key is not in upsellKeys, then saves the file if any remain or deletes
     * it otherwise.
     */
    fun retainUpsellingResults(upsellKeys: HashSet<String>) {
        val results = upsellResults
        if (results != null) {
            val upsellIt = results.keys.iterator()
            while (upsellIt.hasNext()) {
                if (!upsellKeys.contains(upsellIt.next())) {
                    upsellIt.remove()
                }
            }
        }
        val remaining = upsellResults
        if (remaining != null && remaining.size > 0) {
            FileStorage.saveSerializableObjectToFile(PurpleRainApp.getLastInstance(), upsellResults, "cart_upselling_result")
        } else {
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_result")
        }
    }

    fun setPromoCode(promoCode: String?) {
        this.promoCode = promoCode
        if (TextUtils.isEmpty(promoCode)) {
            PreferenceStore.instance().remove("cart_promo_code")
        } else {
            PreferenceStore.instance().putString("cart_promo_code", promoCode)
        }
    }

    fun getShippingAddress(): ShippingAddress? {
        return shippingAddress
    }

    fun setPromoOverlayCode(promoOverlayCode: String?) {
        this.promoOverlayCode = promoOverlayCode
        if (TextUtils.isEmpty(promoOverlayCode)) {
            PreferenceStore.instance().remove("cart_promo_overlay_code")
        } else {
            PreferenceStore.instance().putString("cart_promo_overlay_code", promoOverlayCode)
        }
    }

    /**
     * Writes a version int 1 and part of the cart: guid, items as CartItem parcels, promo code,
     * amounts, three flags, address JSON, the other promo codes and reorderId. Upsell, address
     * validation, split and prison state are not written. shippingAddress has to be set, or the !!
     * throws.
     */
    override fun writeToParcel(outParcel: Parcel, i: Int) {
        outParcel.writeInt(1)
        outParcel.writeString(cartGuid)
        outParcel.writeList(itemsList)
        outParcel.writeString(promoCode)
        outParcel.writeDouble(subtotal)
        outParcel.writeDouble(discount)
        outParcel.writeBooleanArray(booleanArrayOf(isProcessed, forceFpPhotoFill, reorder))
        outParcel.writeString(shippingAddress!!.jsonExport().toString())
        outParcel.writeString(promoOverlayCode)
        outParcel.writeString(deepLinkPromoCode)
        outParcel.writeString(notificationPromoCode)
        outParcel.writeString(reorderId)
    }

    /**
     * Clears excludedItemIds, hands each info to a CartItemAdder bound to this cart, stores
     * blocked as filterBlocked, then counts positive sizes. With blocked true it returns true when
     * no unlisted item has a blocked size; with false, when every positive size is blocked and
     * belongs to a listed item. E.g. a listed item with a blocked size and an unlisted item with
     * an unblocked size give true and false.
     */
    fun areAllSizesBlocked(itemInfos: ArrayList<PornIdentifyPhoto>, blocked: Boolean): Boolean {
        excludedItemIds.clear()
        itemInfos.forEach(CartItemAdder(this, 0))
        filterBlocked = blocked
        var blockedCount = 0
        var unblockedCount = 0
        for (item in ArrayList(getItems())) {
            var inBlockedList = false
            for (info in itemInfos) {
                if (item.itemId == info.itemId) {
                    inBlockedList = true
                    break
                }
            }
            for (size in item.getSizes()) {
                if (item.getSizeCount(size) > 0) {
                    if (isSizeBlocked(size, item.isSizeNearSquare())) {
                        if (!inBlockedList) {
                            blockedCount++
                        }
                        continue
                    }
                    unblockedCount++
                }
            }
        }
        if (blocked) {
            return blockedCount == 0
        }
        return blockedCount + unblockedCount == 0
    }

    fun getCount(): Int {
        return getItems().size
    }

    fun setShippingMethod(method: String?) {
        shippingMethod = method
        PreferenceStore.instance().putString("cart_shipping_method", method)
    }

    fun getCartGuid(): String? {
        return cartGuid
    }

    /**
     * Only the flag is persisted; splitCount stays in memory and returns to -1 through resetSplit.
     */
    fun setSplitCart(count: Int, flag: Boolean) {
        splitCartFlag = flag
        PreferenceStore.instance().putBoolean("split_cart", flag)
        splitCount = count
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Filled once by getSupportedSizes and kept for the process.
         */
        @JvmField var supportedSizes: ArrayList<String>? = null
        /**
         * Expanded size lists per blocked-size string and shape; a new string from AddressStore
         * gets a new key and old entries stay.
         */
        @JvmField var blockedSizeCache = HashMap<String, List<String>>()
        /**
         * Read once when the companion is initialized and refreshed by clearCart.
         */
        @JvmField var rememberSwitch: Boolean = AccountManager.getRememberSwitchValue()
        @JvmField var defaultVersion: String = "4.0"

        @JvmField
        val CREATOR: Parcelable.Creator<Cart?> =
            object : Parcelable.Creator<Cart?> {
                override fun createFromParcel(inParcel: Parcel): Cart {
                    return Cart(inParcel)
                }

                override fun newArray(size: Int): Array<Cart?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Placed orders, loaded from and saved to the "order_list" file.
         */
        @JvmField var orderList: LinkedList<OrderEntry> = LinkedList()

        /**
         * Update the illicit flag of the cart item matching the given photo
         */
        @JvmStatic
        fun applyIllicitFlag(selectInfo: PornIdentifyPhoto, obj: JSONObject) {
            // Reads "is_illicit" (false when absent) into the matching item of the current cart
            // and saves it; the item has to exist and have upload info.
            val item = getInstance().findItemById(selectInfo.itemId)
            item!!.uploadInfo!!.isIllicit = JsonUtil.optBoolean(obj, "is_illicit", false)
            val updated = getInstance().findItemById(selectInfo.itemId)
            getInstance().saveItemCache(updated)
        }

        /**
         * For each pair with equal item ids, marks the current cart's item as uploaded with the
         * cart id, time and guid that isUploaded needs; the save writes uploadedItem's own fields.
         */
        @JvmStatic
        fun applyUploadInfos(selectInfos: List<SelectedPhoto>, uploadedItems: ArrayList<CartItem>) {
            for (uploadedItem in uploadedItems) {
                for (selectInfo in selectInfos) {
                    if (uploadedItem.itemId == selectInfo.itemId) {
                        val item = getInstance().findItemById(selectInfo.itemId)
                        val itemUploadInfo = item!!.uploadInfo!!
                        itemUploadInfo.uploadCartId = selectInfo.cartId
                        itemUploadInfo.uploadCompleted = true
                        itemUploadInfo.uploadTime = selectInfo.uploadedTime
                        itemUploadInfo.guid = selectInfo.guid
                        getInstance().saveItemCache(uploadedItem)
                    }
                }
            }
        }

        /**
         * Items of the current cart whose upload is not complete; every item needs upload info
         * here.
         */
        @JvmStatic
        fun getUnuploadedItems(): ArrayList<CartItem> {
            val items = getInstance().getItems()
            val unuploadItems = ArrayList<CartItem>()
            for (item in items) {
                if (!item.uploadInfo!!.isUploaded()) {
                    unuploadItems.add(item)
                }
            }
            return unuploadItems
        }

        /**
         * A null meta gets the identity edit: zoom 1, no rotation or offset, not flipped, not
         * grayed and border 0. grayed is true exactly when filterEffect is 1.
         */
        @JvmStatic
        fun putEditInfo(json: org.json.simple.JSONObject, meta: PhotoEditHelper.ImageMeta?) {
            if (meta != null) {
                try {
                    json["relativeZoom"] = meta.zoom
                    json["rotate"] = meta.rotation
                    json["relativeOffsetX"] = meta.offsetX
                    json["relativeOffsetY"] = meta.offsetY
                    json["flipped"] = meta.flipped
                    if (meta.filterEffect == 1) {
                        json["grayed"] = java.lang.Boolean.TRUE
                    } else {
                        json["grayed"] = java.lang.Boolean.FALSE
                    }
                    json["bdr"] = meta.frameWidth
                    Logger.info("Editor info", org.json.simple.JSONObject.toJSONString(json))
                } catch (ignore: Exception) {
                }
            } else {
                json["relativeZoom"] = 1
                json["rotate"] = 0
                json["relativeOffsetX"] = 0
                json["relativeOffsetY"] = 0
                val no = java.lang.Boolean.FALSE
                json["flipped"] = no
                json["grayed"] = no
                json["bdr"] = 0
            }
        }

        /**
         * Adds each item once when one of its positive sizes makes isSizeBlocked return true, the
         * opposite test to getUnblockedItemIds.
         */
        @JvmStatic
        fun getSelectableItems(): ArrayList<PornIdentifyPhoto> {
            val items = getInstance().getItems()
            val availableIds = ArrayList<PornIdentifyPhoto>()
            for (item in items) {
                for (size in item.getSizes()) {
                    if (item.getSizeCount(size) > 0 && isSizeBlocked(size, item.isSizeNearSquare())) {
                        availableIds.add(item.toSelectionInfo())
                        break
                    }
                }
            }
            return availableIds
        }

        /**
         * A null type collects the keys of every product type in the upsell manager's list. Only
         * keys with a positive count are written, each with its count and edit info.
         */
        @JvmStatic
        fun putUpsellInfo(json: org.json.simple.JSONObject, productType: ProductType?, item: CartItem) {
            val keys: ArrayList<String>
            if (productType == null) {
                keys = ArrayList()
                for (product in app.upsell4.UpsellManager.getInstance().upsellItems) {
                    keys.addAll(item.getUpsellKeysForType(product.productType))
                }
            } else {
                keys = item.getUpsellKeysForType(productType)
            }
            for (key in keys) {
                val count = item.getUpsellCount(key)
                if (count > 0) {
                    val upsellJson = org.json.simple.JSONObject()
                    upsellJson["count"] = count
                    putEditInfo(upsellJson, item.upsellEditInfos[key])
                    json[key] = upsellJson
                }
            }
        }

        /**
         * One upload request per item of the current cart; toUploadPhoto throws for an item with a
         * missing id or source.
         */
        @JvmStatic
        fun getUploadPhotoList(): ArrayList<SelectedPhoto> {
            val items = getInstance().getItems()
            val arr = ArrayList<SelectedPhoto>()
            for (item in items) {
                arr.add(item.toUploadPhoto())
            }
            return arr
        }

        /**
         * Returns false for easel sizes, true when no size list is configured,
         * otherwise whether the size is missing from the configured list.
         */
        @JvmStatic
        fun isSizeBlocked(sizeName: String, isNearSquare: Boolean): Boolean {
            // Results are cached per blocked string and shape, and the answer is true when the
            // size is not in that list.
            if (UpsellSizeCatalog.isEaselType(sizeName)) {
                Logger.debug("blocked_sizes", " size is easel ===> $sizeName   false")
                return false
            }
            if (TextUtils.isEmpty(AddressStore.getBlockedPrintSize())) {
                Logger.error("blocked_sizes", "block size list is empty")
                return true
            }
            // E.g. a blocked string B and a near-square photo use the key "B_square".
            val cacheKey = String.format(
                "%s_%s",
                AddressStore.getBlockedPrintSize(),
                if (isNearSquare) "square" else "rectangle"
            )
            val contains: Boolean
            if (blockedSizeCache.containsKey(cacheKey)) {
                val cached = blockedSizeCache[cacheKey]
                // An empty cached list gives true for every size.
                if (cached == null || cached.size <= 0) {
                    return true
                }
                contains = cached.contains(sizeName)
            } else {
                val sizeList = ArrayList<String>()
                val blockedSizeStr = AddressStore.getBlockedPrintSize()
                // A string without commas is a single entry; empty parts after a final comma are
                // dropped before filtering, expanding for the shape and collecting.
                val blockedSizes: Array<String>? = if (!TextUtils.isEmpty(blockedSizeStr)) {
                    if (blockedSizeStr.contains(",")) {
                        blockedSizeStr.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    } else {
                        arrayOf(blockedSizeStr)
                    }
                } else null
                if (blockedSizes != null) {
                    Arrays.stream(blockedSizes)
                        .filter(ItemFilter(0))
                        .flatMap(PrintSizeStreamMapper(isNearSquare))
                        .forEach(TextAccumulator(sizeList, 0))
                }
                blockedSizeCache[cacheKey] = sizeList
                Logger.debug("blocked_sizes", "cacheKey = $cacheKey  list = $sizeList")
                contains = sizeList.contains(sizeName)
            }
            return !contains
        }

        @JvmStatic
        fun clearCopyOrderStored() {
            try {
                if (PreferenceStore.instance().hasKey("CopyOrder_stored")) {
                    PreferenceStore.instance().remove("CopyOrder_stored")
                }
            } catch (ex: Exception) {
                AppLog.error(ex.toString())
            }
        }

        /**
         * Restore CartItem's size count, finish and edit info from json
         */
        @JvmStatic
        fun restoreItemFromJson(item: CartItem, sizeName: String, sizeInfoJson: JSONObject): Boolean {
            // Sets the count (0 when absent) and finish for one size and builds edit meta only
            // when relativeZoom is present. Returns true unless an exception is thrown, in which
            // case fields set before it stay.
            var restored = false
            try {
                val count = if (!sizeInfoJson.isNull("count")) sizeInfoJson.getInt("count") else 0
                if (!sizeInfoJson.isNull("finish")) {
                    item.setFinish(sizeName, sizeInfoJson.getString("finish"))
                } else {
                    item.setFinish(sizeName, SizeTypesHelper.sharedController().getFinishForSize(sizeName))
                }
                item.sizeCounts[sizeName] = count
                if (!sizeInfoJson.isNull("relativeZoom")) {
                    val editInfo = PhotoEditHelper.ImageMeta()
                    editInfo.zoom = sizeInfoJson.getDouble("relativeZoom").toFloat()
                    if (!sizeInfoJson.isNull("rotate")) {
                        editInfo.rotation = sizeInfoJson.getDouble("rotate").toFloat()
                    }
                    // A filterEffect key, when present, overrides the value derived from grayed
                    // because it is read later.
                    if (!sizeInfoJson.isNull("grayed")) {
                        if (sizeInfoJson.getBoolean("grayed")) {
                            editInfo.filterEffect = 1
                        } else {
                            editInfo.filterEffect = 0
                        }
                    }
                    if (!sizeInfoJson.isNull("relativeOffsetX")) {
                        editInfo.offsetX = sizeInfoJson.getDouble("relativeOffsetX").toFloat()
                    }
                    if (!sizeInfoJson.isNull("relativeOffsetY")) {
                        editInfo.offsetY = sizeInfoJson.getDouble("relativeOffsetY").toFloat()
                    }
                    if (!sizeInfoJson.isNull("flipped")) {
                        editInfo.flipped = sizeInfoJson.getBoolean("flipped")
                    }
                    if (!sizeInfoJson.isNull("filterEffect")) {
                        editInfo.filterEffect = sizeInfoJson.getInt("filterEffect")
                    }
                    if (!sizeInfoJson.isNull("bdr")) {
                        editInfo.frameWidth = sizeInfoJson.getDouble("bdr").toFloat()
                    }
                    item.editInfos[sizeName] = editInfo
                    // A preview guid, read only inside the relativeZoom branch, adds a placeholder
                    // SelectedPhoto that carries just that guid and is marked as a completed
                    // preview; it needs a non-null current cart guid.
                    if (sizeInfoJson.has("preview_guid") && !TextUtils.isEmpty(sizeInfoJson.optString("preview_guid"))) {
                        val pic = SelectedPhoto(
                            "normal",
                            getInstance().cartGuid!!,
                            HashUtils.getStringHash(""),
                            FileUtils2.convertLocalPathToUri(FileUtils2.addFileHeadForPath("")),
                            "",
                            "",
                            "",
                            "",
                            Source.Local,
                            0L,
                            ApiClient.ServerType.OldAPI_Normal
                        )
                        pic.uploadComplete = false
                        pic.remoteId = ""
                        pic.preview = true
                        pic.samplePhoto = false
                        pic.guid = sizeInfoJson.optString("preview_guid")
                        pic.uploadComplete = true
                        item.previews[sizeName] = pic
                    }
                }
                restored = true
            } catch (ex: Exception) {
                AppLog.error(ex.toString())
            }
            return restored
        }

        /**
         * Whether any item in the cart has a positive count for some size
         */
        @JvmStatic
        fun hasPhotos(): Boolean {
            // An empty cart, or one whose counts sum to 0, gives false.
            val items = getInstance().getItems()
            var counts = 0
            for (index in items.indices) {
                val item = items[index]
                for (size in item.getSizes()) {
                    counts += item.getSizeCount(size)
                }
            }
            return items.isNotEmpty() && counts != 0
        }

        /**
         * Sets up a reorder on the current cart: puts the upsell manager into the drawer deals
         * workflow, resets the cart, copies reorder flags and the cart id from reorderJson, hands
         * the JSON to UpsellCartSync and makes the parsed upsell group current. No items are
         * parsed here, and an error ends the setup where it occurs.
         */
        @JvmStatic
        fun applyReorder(reorderJson: JSONObject, upsellingData: JSONObject, isSendToFriend: Boolean) {
            try {
                UpsellManager.getInstance()
                UpsellManager.setOrderPendingUpsell(true)
                UpsellManager.getInstance().setWorkflowMode(UpsellWorkflow.DEALS_FROM_DRAWER)
                val pCartGuid = reorderJson.optString("cartID")
                getInstance()
                PreferenceStore.instance().putBoolean("CopyOrder_stored", true)
                getInstance().clearPromoCodes()
                MarketCollectTracker.getInstance()
                MarketCollectTracker.saveCartChange(getInstance().cartGuid, 8)
                getInstance().resetCart()
                getInstance().reorder = JsonUtil.optBoolean(reorderJson, "is_reorder", true)
                getInstance().isMd = JsonUtil.optBoolean(reorderJson, "is_md", true)
                getInstance().reorderId = reorderJson.optString("reorder_id")
                getInstance().sendToFriend = isSendToFriend
                getInstance().splitCart = JsonUtil.optBoolean(reorderJson, "split_cart", false)
                getInstance().printSplitCount = reorderJson.optInt("print_split_count", -1)
                getInstance().printSplit = getInstance().printSplitCount > 0
                if (reorderJson.has("print_size_block")) {
                    getInstance().printSizeBlock = reorderJson.optString("print_size_block")
                }
                getInstance().setCartGuid(pCartGuid)
                UpsellCartSync.cartJson = reorderJson
                GarleVelUpsellController.getInstance()
                val product = app.upsell4.UpsellManager.parseUpsellGroup(upsellingData)
                MDProductFactory.getInstance()
                MDProductFactory.setCurrentUpsell(product)
            } catch (ex: Exception) {
                ex.printStackTrace()
                AppLog.error(ex.toString())
            }
        }

        /**
         * Builds <dir>/<current cart guid>/<fileName>.psl, where dir is the app's "CartItems" file
         * path, with the cache or external cache directory when that path is empty. Since the guid
         * is the current cart's, a new guid changes where every item file is read and written.
         */
        @JvmStatic
        fun getCartCachePath(context: Context, fileName: String?): String {
            val cachePath = context.getFileStreamPath("CartItems").path
            val directPath = if (cachePath == null || cachePath.isEmpty()) {
                if (Environment.getExternalStorageState() != "mounted" && AppUtils.isExternalStorageRemovable()) {
                    context.cacheDir.path
                } else {
                    AppUtils.getExternalCacheDir(context).path
                }
            } else {
                cachePath
            }
            return directPath + "/" + getInstance().cartGuid + "/" + fileName + ".psl"
        }

        /**
         * The cart for CartHolder.cartType, created and loaded on first use.
         */
        @JvmStatic
        fun getInstance(): Cart {
            return CartHolder.getCart(CartHolder.cartType)
        }

        /**
         * Same folder choice as getCartCachePath, with the fixed name photoFrame/photoFrames.json.
         */
        @JvmStatic
        fun getPhotoFramesCachePath(context: Context): String {
            val cachePath = context.getFileStreamPath("CartItems").path
            val directPath = if (cachePath == null || cachePath.isEmpty()) {
                if (Environment.getExternalStorageState() != "mounted" && AppUtils.isExternalStorageRemovable()) {
                    context.cacheDir.path
                } else {
                    AppUtils.getExternalCacheDir(context).path
                }
            } else {
                cachePath
            }
            return directPath + "/" + getInstance().cartGuid + "/" + "photoFrame/photoFrames.json"
        }

        /**
         * The first call fixes the list for the process; the cast requires SizeTypesHelper to
         * return an ArrayList.
         */
        @JvmStatic
        fun getSupportedSizes(): List<String> {
            if (supportedSizes == null) {
                supportedSizes = SizeTypesHelper.sharedController().getSizeNameList() as ArrayList<String>
            }
            return supportedSizes!!
        }

        /**
         * Replaces an entry with the same order id in place or appends; entries without summary or
         * order id are ignored. E.g. [A, B, C] with a new B' gives [A, B', C]. The latest order id
         * is stored and the whole list saved.
         */
        @JvmStatic
        fun addOrder(entry: OrderEntry) {
            val summary = entry.summary
            if (summary != null && summary.orderId != null) {
                var pos = -1
                for (i in orderList.indices) {
                    val old = orderList[i]
                    val oldSummary = old.summary
                    if (oldSummary != null) {
                        val orderId = oldSummary.orderId
                        if (orderId != null && orderId == summary.orderId) {
                            orderList.remove(old)
                            pos = i
                            break
                        }
                    }
                }
                if (pos >= 0 && pos <= orderList.size) {
                    orderList.add(pos, entry)
                } else {
                    orderList.add(entry)
                }
                val latest = entry.summary
                if (latest != null && !TextUtils.isEmpty(latest.orderId)) {
                    PreferenceStore.instance().putString("user_latest_order_id", entry.summary!!.orderId)
                }
                FileStorage.saveSerializableObjectToFile(PurpleRainApp.getLastInstance(), orderList, "order_list")
            }
        }

        @JvmStatic
        fun deleteUpsellingFiles() {
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_data")
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_result")
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "cart_upselling_final_result")
        }

        @JvmStatic
        fun putSkipAutoSend(json: org.json.simple.JSONObject) {
            json["skip-auto-sending"] = PreferenceStore.instance().getBoolean("SkipAutoSending", false)
        }

        @JvmStatic
        fun clearOrders() {
            orderList.clear()
            FileStorage.deleteFile(PurpleRainApp.getLastInstance(), "order_list")
        }

        /**
         * A missing or unreadable file keeps the current list.
         */
        @JvmStatic
        fun loadOrders() {
            try {
                val saved = FileStorage.readSerializableObjectFromFile(PurpleRainApp.getLastInstance(), "order_list")
                if (saved != null) {
                    @Suppress("UNCHECKED_CAST")
                    orderList = saved as LinkedList<OrderEntry>
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * A new list holding the same entry objects.
         */
        @JvmStatic
        fun copyOrders(): LinkedList<OrderEntry> {
            val copy = LinkedList<OrderEntry>()
            for (entry in orderList) {
                copy.add(entry)
            }
            return copy
        }

        /**
         * Shipping method of the active MC activity; only for canvas orders coming from a deep link.
         */
        @JvmStatic
        fun getMcShippingMethod(productType: ProductType?, mode: UpsellWorkflow?): String? {
            // Models are checked in a fixed order and the first with a non-empty method wins; the
            // last fallback, the model for a null key, also needs isMcActivityCanvas.
            if (productType != null && mode != null && productType == ProductType.CANVAS_SHIP &&
                UpsellWorkflow.isFromDeeplink(mode)
            ) {
                val mcribNewModel: McActivityModel? = McActivityRepository.getInstance().getModel("mcrib_new_1902")
                if (mcribNewModel != null && !TextUtils.isEmpty(mcribNewModel.shippingMethod)) {
                    return mcribNewModel.shippingMethod
                }
                val mcribExpModel: McActivityModel? = McActivityRepository.getInstance().getModel("mcrib_exp_1902")
                if (mcribExpModel != null && !TextUtils.isEmpty(mcribExpModel.shippingMethod)) {
                    return mcribExpModel.shippingMethod
                }
                val deluxeNewModel: McActivityModel? = McActivityRepository.getInstance().getModel("deluxe_new_1904")
                if (deluxeNewModel != null && !TextUtils.isEmpty(deluxeNewModel.shippingMethod)) {
                    return deluxeNewModel.shippingMethod
                }
                val deluxeExpModel: McActivityModel? = McActivityRepository.getInstance().getModel("deluxe_exp_1904")
                if (deluxeExpModel != null && !TextUtils.isEmpty(deluxeExpModel.shippingMethod)) {
                    return deluxeExpModel.shippingMethod
                }
                val fgDeluxeModel: McActivityModel? = McActivityRepository.getInstance().getModel("fg_deluxe_2110")
                if (fgDeluxeModel != null && !TextUtils.isEmpty(fgDeluxeModel.shippingMethod)) {
                    return fgDeluxeModel.shippingMethod
                }
                val defaultModel: McActivityModel? = McActivityRepository.getInstance().getModel(null)
                if (defaultModel != null && McActivityRepository.isMcActivityCanvas() && !TextUtils.isEmpty(defaultModel.shippingMethod)) {
                    return defaultModel.shippingMethod
                }
            }
            return null
        }
    }
}
