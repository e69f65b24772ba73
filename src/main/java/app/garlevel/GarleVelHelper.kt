/*
 * Connects the deals (upsell) flow to the shared MDCart, the rectangle calendar book and the
 * holiday card cart through one lazily created singleton and a set of static helpers. Upload
 * results come in through onUploadSuccess for single photos and onUploadsCompleted for batches;
 * both copy guid, time and completion from the photo into the cart item, card photo item or
 * calendar photo item that owns it, then persist it. buildCartJson assembles the checkout payload
 * in one of two ways: from ProductJsonManager's per-entry JSON when isDealsSession is true, or
 * from MDCart's per-type cart JSON, merged when several product types are present. exitGarleVel
 * tears the session down by calling clearCartFiles, which in turn calls clearAllData, so the reset
 * always happens in that order. Most of the remaining type checks pass a sku straight to a
 * matching MDProductFactory predicate.
 */
package app.garlevel

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.calendar.CalendarConfig
import app.calendar.CalendarSku
import app.calendar2.CartPhotoItem
import solnovik.McActivityRepository
import app.cart.dynamic.DynamicItemManager
import app.toggle.FeatureToggles
import app.core3.AppPreferences
import app.core3.AppState
import app.designer.AppSettings
import app.display.FileUtils2
import app.holiday.network.HolidayPriceConfig
import app.colors.BitmapUtils
import app.log.Logger
import pricing.CountryCheck
import app.product.ProductType as AppFlavor
import app.product.Country
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import app.upsell3.PhotoSessionRegistry
import app.upsell3.ProductJsonManager
import app.upsell3.PslFilenameFilter
import app.upsell3.UploadQueue
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import app.upsell4.ProductType.*
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import com.alnoro.wrenda.commonlibrary.data.BaseApplication
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.IxriTraDatabaseManager
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.mode.WDFace
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.repository.PreferencesRepository
import com.zalrolix.screens.garlevel.list.GarleVelListActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.simple.parser.ContainerFactory
import org.json.simple.parser.JSONParser
import java.io.File
import java.util.Locale
import java.util.Objects

class GarleVelHelper {
    /**
     * Cart id last passed to setSelectedCartId. A new value here causes the deals list to be
     * fetched again.
     */
    @JvmField var itemId: String? = null

    @JvmField var dataId: String? = null

    @JvmField var cacheKey: String? = null

    /**
     * Objects.equals treats two nulls as equal. Repeating the current id, or passing null while
     * the id is already null, therefore stores nothing and triggers no fetch. Only a real change
     * stores the id and asks GarleVelRepository to reload the list from the service.
     */
    fun setSelectedCartId(cartId: String?) {
        if (!Objects.equals(cartId, itemId)) {
            itemId = cartId
            GarleVelRepository.getInstance().getGarleVelListFromService()
        }
    }

    /**
     * initGarleVelLib hands this object to ImageUploadManager once. Assigning a new listener
     * afterwards does not reach ImageUploadManager until initGarleVelLib runs again.
     */
    var uploadListener: GarleVelUploadListener = GarleVelUploadListener()

    @JvmField var enabled = true

    /**
     * Must run before the deals flow starts. It sets up AppState with the JallaTor flavor and the
     * given country and sets the calendar product name. It then registers the singleton's upload
     * listener, not this instance's, so finished uploads reach GarleVelUploadListener and from
     * there onUploadSuccess.
     */
    fun initGarleVelLib(app: BaseApplication?, country: Country?) {
        AppState.init(app, AppFlavor.JallaTor)
        AppState.setCountry(country)
        CalendarConfig.setCalendarProductName("calendar")
        ImageUploadManager.imageUploadGarlevelListener = GarleVelHelper.getInstance().uploadListener
    }

    /**
     * Mutable holder for one cart photo, used in two directions. restoreCartItems turns each
     * instance into an MDCart item. buildCartJson builds instances from PhotoMap tasks and queues
     * them in UploadQueue.
     */
    class CartItemInfo {
        var itemId: String? = null

        var productId: String? = null

        var widthPx: Int = 0

        var heightPx: Int = 0

        var previewUrl: String? = null

        var itemName: String? = null

        var source: Source? = null

        var wdFace: WDFace? = null

        /**
         * Starts at -1.0 and is copied unchanged into the item's faceX by restoreCartItems. cropY
         * goes to faceY in the same way.
         */
        var cropX: Double = -1.0

        var cropY: Double = -1.0

        var faces: List<WDFace>? = null


        /**
         * restoreCartItems copies this into the item's justForUpsell. buildCartJson sets it to
         * true for every queued PhotoMap entry.
         */
        var fromCart: Boolean = false

        /**
         * restoreCartItems copies this into the item's justForPreview. buildCartJson sets it to
         * false for every queued entry.
         */
        var editable: Boolean = false
    }

    companion object {
        /**
         * Marked volatile so the double-checked creation in getInstance makes a fully built object
         * visible to other threads. Because it is a public var, callers can also replace it or set
         * it to null, and the next getInstance call then creates a fresh instance.
         */
        @JvmField
        @Volatile
        var instance: GarleVelHelper? = null

        @JvmStatic
        fun getInstance(): GarleVelHelper {
            if (instance == null) {
                synchronized(GarleVelHelper::class.java) {
                    if (instance == null) {
                        instance = GarleVelHelper()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun isCartEditable(): Boolean {
            // The cart is read-only in two cases: a series upsell is active while UpsellManager is
            // in NORMAL_POST_PCU mode, or UpsellManager holds any upsell items at all.
            if (isSeriesUpsellActive() && UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) return false
            return !UpsellManager.getInstance().hasUpsellItems()
        }

        @JvmStatic
        fun openGarleVelList(activity: Activity, isLooperWithoutCheckout: Boolean) {
            // The current upsell is recorded as selected, and promoFlag is raised, before the list
            // screen opens, so that screen starts with both already set.
            UpsellManager.getInstance().addSelectedUpsell(UpsellManager.getInstance().currentUpsell)
            UpsellManager.getInstance().promoFlag = true

            val intent = Intent(activity, GarleVelListActivity::class.java)
            intent.putExtra("show_back_", false)
            intent.putExtra("isLooperWithoutCheckout", isLooperWithoutCheckout)
            // With CLEAR_TOP, a list screen that is already on the back stack is brought forward
            // and the activities above it are finished, instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        }

        @JvmStatic
        fun openUpsellTemplate(activity: Activity) {
            // Dynamic items and the designer selection are cleared first, so the template screen
            // opens for the DYNAMIC product with no earlier choices. The cart's current shipping
            // method is passed along in the intent.
            DynamicItemManager.getInstance().clearAll()
            AppSettings.getInstance().clearSelection()
            val intent = Intent(activity, MDUpsellTemplateActivity::class.java)
            intent.putExtra("ShippingMethod", MDCart.getInstance().shippingMethod)
            intent.putExtra("INTENT_PARAM_PRODUCT", ProductType.DYNAMIC)
            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", false)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        }

        @JvmStatic
        fun saveRefCart(newCartId: String?) = with(MDCart.getInstance()) {
            if (!dirty) {
                try {
                    val oldCartId = MDCart.getInstance().cartId
                    if (cartJson == null) {
                        cartJson = JSONObject()
                    }
                    // The index is the number of entries already in cartJson. Example: with R0 and
                    // R1 present, length() is 2 and the new key is R2.
                    val key = String.format(Locale.getDefault(), "R%d", cartJson.length())
                    try {
                        if (cartJson == null) {
                            cartJson = JSONObject()
                        }
                        cartJson.put(key, oldCartId)
                        AppPreferences.instance().putString("refCartIDs", cartJson.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // One snapshot is used for both steps, so the items stamped with the key here
                    // are the same items whose caches are saved after setCartId switches to the
                    // new id.
                    val items = MDCart.getInstance().itemsSnapshot
                    items.forEach { item ->
                        if (TextUtils.isEmpty(item.cartIndex)) {
                            item.cartIndex = key
                        }
                    }
                    MDCart.getInstance().setCartId(newCartId)
                    items.forEach { item ->
                        saveItemCache(item)
                    }
                    // For US carts the shipping method is set to stdship both on the live cart and
                    // in preferences, so the two agree.
                    if (CountryCheck.isUS()) {
                        MDCart.getInstance().shippingMethod = "stdship"
                        AppPreferences.instance().putString("cart_shipping_method", "stdship")
                    }
                    // dirty is set only after every step above has succeeded. Once it is true,
                    // later calls return without doing anything until the cart clears the flag.
                    dirty = true
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        // Moves through the price table by the quantity difference, clamped to the table bounds.
        @JvmStatic
        fun getNextQuantity(targetQty: Int, baseQty: Int, sku: String): Int {
            // Only skus whose product type id is 1 are looked up in a holiday price table. Any
            // other type, or a type-1 sku with no price table, returns targetQty unchanged.
            if (ProductJsonManager.getProductTypeId(sku) == 1) {
                val priceTable = HolidayPriceConfig.getPriceTable(ProductJsonManager.getSkuKey(sku))
                if (priceTable != null) {
                    val length = priceTable.size
                    var currentIndex = 0
                    // If no row's qty equals baseQty, currentIndex stays 0 and the offset is
                    // counted from the first row. Example: with qtys [10, 20, 50], baseQty 15 and
                    // target 16, the result is 20.
                    for (i in priceTable.indices) {
                        if (priceTable[i].qty == baseQty) {
                            currentIndex = i
                            break
                        }
                    }
                    // Moving down the table gives a negative offset. The new index is clamped to
                    // the table bounds. With qtys [10, 20, 50, 100] and baseQty 20 (index 1): target 21
                    // gives offset 1 and returns 50; target 19 gives offset -1 and returns 10;
                    // target 25 gives offset 5 and is clamped to 100.
                    val offset = targetQty - baseQty
                    val newIndex = currentIndex + offset
                    val clamped =
                        if (newIndex < 0) 0 else if (newIndex >= length) length - 1 else newIndex
                    return priceTable[clamped].qty
                }
            }
            return targetQty
        }

        @JvmStatic
        fun setCartOrderRef(ref: String?) {
            MDCart.getInstance().apply {
                if (!TextUtils.isEmpty(ref)) cartId =
                    ref
                if (itemsWithQuantity.isNotEmpty()) {
                    itemsWithQuantity.forEach { it.uploadInfo.uploadCartId = ref }
                }
            }
        }

        @JvmStatic
        fun restoreCartItems(infos: ArrayList<CartItemInfo>?) {
            if (infos == null || infos.isEmpty()) return
            MDCart.getInstance().pendingItems?.clear()
            infos.forEach { info ->
                val item = MDCart.MDCartItem()
                // Fields are mapped across rather than by name: itemName goes to mimeType,
                // productId to preview, and previewUrl to the upload info's uploadTime.
                item.mimeType = info.itemName
                item.itemId = info.itemId
                item.preview = info.productId
                item.setSize(info.widthPx, info.heightPx, false)
                val uploadInfo = MDCart.PhotoUploadInfo()
                uploadInfo.uploadTime = info.previewUrl
                // When the info has no source, the photo is treated as coming from Source.Local.
                if (info.source == null) uploadInfo.photoSource =
                    Source.Local
                else uploadInfo.photoSource = info.source
                item.uploadInfo = uploadInfo
                item.face = info.wdFace
                item.faceX = info.cropX
                item.faceY = info.cropY
                item.faces = info.faces
                item.justForUpsell = info.fromCart
                item.justForPreview = info.editable
                val cart = MDCart.getInstance()
                // The clear above uses a safe call and skips a null list, so the list may still be
                // null here and is created on the first add.
                if (cart.pendingItems == null) {
                    cart.pendingItems = ArrayList()
                }
                // Two items that MDCartItem.equals treats as equal are added only once.
                if (!cart.pendingItems.contains(item)) {
                    cart.pendingItems.add(item)
                }
            }
        }

        @JvmStatic
        fun setDataIdFromCart() {
            // Does nothing when there is no active data id. Otherwise the id becomes currentDataId
            // and skipReset is set; clearAllData sets skipReset back to false. Product info is
            // applied before the pending state for that id.
            val activeId = ProductJsonManager.getActiveDataId()
            if (!TextUtils.isEmpty(activeId)) {
                ProductJsonManager.currentDataId = activeId
                ProductJsonManager.skipReset = true
                ProductJsonManager.applyProductInfo(activeId)
                ProductJsonManager.applyPendingState(activeId)
            }
        }

        @JvmStatic
        fun setGarleVelId(dataId: String?) {
            // Stores dataId as UpsellManager's source. No other value in this object changes.
            UpsellManager.getInstance().source = dataId
        }

        @JvmStatic
        fun onUploadSuccess(photo: SelectedPhoto, response: JSONObject) {
            var cartItemInfo: MDCart.PhotoUploadInfo? = null
            if ("garlevel".equals(photo.category) || "ISM".equals(photo.category)) {
                // The photo's own fields are set first, because both updateUploadState and the
                // cart-item copy below read their values from the photo.
                photo.uploadComplete = true
                photo.uploadedTime = response.optString("datetime")
                photo.guid = response.optString("guid")
                ProductJsonManager.updateUploadState(photo)
                val itemId = photo.itemId
                val cartItem = MDCart.getInstance().findItemById(itemId)
                if (cartItem != null) cartItemInfo = cartItem.uploadInfo
                cartItemInfo!!.uploadCartId = photo.cartId
                cartItemInfo.uploadCompleted = photo.uploadComplete
                cartItemInfo.uploadTime = photo.uploadedTime
                cartItemInfo.guid = photo.guid
                // The item is looked up again by id and its cache saved, so the new upload info is
                // written to storage.
                MDCart.getInstance().saveItemCache(MDCart.getInstance().findItemById(itemId))
                Logger.i("ImageUploadManager updateUploadPhotoFinished",
                    "update photo success " + photo.itemId)
            } else if ("sylenia".equals(photo.category)) {
                // Holiday card photos update the card's photo item first, then follow the same
                // cart-item path as garlevel.
                val photoItem =
                    MDSyleNiaCart.getInstance().getPhotoItemByItemId(photo.itemId)
                // guid, datetime and fileName from the response go onto the card photo item, and
                // PhotoItem2File writes the item only after all of them are set.
                photoItem.uploadCompleted = true
                photoItem.guid = response.optString("guid")
                photoItem.uploadedCompleteTime = response.optString("datetime")
                photoItem.fileNameFromServer = response.optString("fileName")
                MDSyleNiaCart.getInstance().PhotoItem2File(photoItem)
                photo.uploadComplete = true
                photo.uploadedTime = response.optString("datetime")
                photo.guid = response.optString("guid")
                ProductJsonManager.updateUploadState(photo)
                val itemId = photo.itemId
                val cartItem = MDCart.getInstance().findItemById(itemId)
                if (cartItem != null) cartItemInfo = cartItem.uploadInfo
                cartItemInfo!!.uploadCartId = photo.cartId
                cartItemInfo.uploadCompleted = photo.uploadComplete
                cartItemInfo.uploadTime = photo.uploadedTime
                cartItemInfo.guid = photo.guid
                MDCart.getInstance().saveItemCache(MDCart.getInstance().findItemById(itemId))
                Logger.i("ImageUploadManager updateUploadPhotoFinished",
                    "update photo success " + photo.itemId)
            } else if ("calendar".equals(photo.category)) {
                photo.uploadComplete = true
                photo.uploadedTime = response.optString("datetime")
                photo.guid = response.optString("guid")
                ProductJsonManager.updateUploadState(photo)
                // Calendar uploads always go to the RectangleCalendar book type. The book is found
                // by the photo's cartId, and the photo item inside it by the photo's itemId.
                val type: IxriTra.IxriTraType = IxriTra.IxriTraType.RectangleCalendar
                val ixriTraManager = BookManager.getInstance(type)
                val bookId = photo.cartId
                val photoItemId = photo.itemId
                val book = ixriTraManager.loadBook(bookId)
                var photoItem: CartPhotoItem? = null
                if (book != null) {
                    photoItem = book.findItemById(photoItemId)
                }
                photoItem!!.uploadCompleted = true
                photoItem.uploadTime = photo.uploadedTime
                photoItem.guid = photo.guid
                // The EXIF orientation is checked before both saves, so the stored item and the
                // database row hold the same orientation.
                checkValidOrientation(photoItem)
                photoItem.saveToStorage()
                // The item is saved in two places: its own storage and the IxriTra database, under
                // the item's ixritraId.
                IxriTraDatabaseManager.getInstance(type)
                    .savePhotoItem(photoItem.ixritraId, photoItem)
                Logger.i("ImageUploadManager updateUploadPhotoFinished",
                    "update photo success " + photo.itemId)
            }
        }

        // Takes over the EXIF orientation of local photos.
        @JvmStatic
        private fun checkValidOrientation(item: CartPhotoItem) {
            // Only local files not on the ignore list are read. An EXIF result of -1 leaves
            // clientOrientation unchanged.
            if (FileUtils2.isLocalPath(item.uri)) {
                if (!FileUtils2.isIgnoreOrientationPhoto(item.photoName)) {
                    val imgOrientation = BitmapUtils.getOrientationFromExif(
                        FileUtils2.convertLocalPathToUri(
                            item.uri
                        )
                    )
                    if (imgOrientation != -1 && imgOrientation != item.clientOrientation) {
                        item.clientOrientation = imgOrientation
                    }
                }
            }
        }

        @JvmStatic
        fun onUploadsCompleted(photos: MutableList<SelectedPhoto>) {
            for (item in MDCart.getInstance().itemsWithQuantity) {
                // Items already upload-ready are left alone. The rest are matched to photos by
                // itemId, and every matching photo is applied.
                if (item.uploadInfo.isUploadReady()) continue

                for (photo in photos) {
                    if (!item.itemId.equals(photo.itemId)) continue
                    ProductJsonManager.updateUploadState(photo)
                    val itemId = photo.itemId
                    val cartItem = MDCart.getInstance().findItemById(itemId)
                    var cartItemInfo: MDCart.PhotoUploadInfo? = null
                    if (cartItem != null) cartItemInfo = cartItem.uploadInfo
                    cartItemInfo!!.uploadCartId = photo.cartId
                    cartItemInfo.uploadCompleted = photo.uploadComplete
                    cartItemInfo.uploadTime = photo.uploadedTime
                    cartItemInfo.guid = photo.guid
                    MDCart.getInstance().saveItemCache(MDCart.getInstance().findItemById(itemId))
                    Logger.i("ImageUploadManager updateUploadPhotoFinished",
                        "update photo success " + photo.itemId)
                }
            }
            // The card step runs only when a card is selected, it has a photo item, and that
            // photo's upload is not yet complete.
            if (MDSyleNiaCart.getInstance().selectedCardItem != null
                && MDSyleNiaCart.getInstance().selectedCardItem.photoItem != null
                && !MDSyleNiaCart.getInstance().selectedCardItem.photoItem.uploadCompleted
            ) {
                for (photo in photos) if (MDSyleNiaCart.getInstance().selectedCardItem.photoItem.itemID.equals(
                        photo.itemId)
                ) {
                    val itemId = photo.itemId
                    val photoItem =
                        MDSyleNiaCart.getInstance().getPhotoItemByItemId(itemId)
                    photoItem.uploadCompleted = true
                    // Here fileName is taken from the photo itself, whereas onUploadSuccess takes
                    // it from the server response.
                    photoItem.uploadedCompleteTime = photo.uploadedTime
                    photoItem.fileNameFromServer = photo.fileName
                    photoItem.guid = photo.guid
                    MDSyleNiaCart.getInstance().PhotoItem2File(photoItem)
                    Logger.i("ImageUploadManager updateUploadPhotoFinished",
                        "update photo success " + photo.itemId)
                }
            }
            val calendar =
                BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook
            if (calendar != null) {
                val cartItems = calendar.collectCartItems()
                for (photoItem in cartItems) {
                    // For each calendar item that is not ready, every photo in the list is
                    // applied. The item updated is looked up by the photo's cartId and itemId, not
                    // taken from this loop. Photos whose book or item cannot be found are logged
                    // and skipped.
                    if (photoItem.isReadyToUpload) continue

                    for (photo in photos) {
                        ProductJsonManager.updateUploadState(photo)
                        val bookItem = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar)
                            .loadBook(photo.cartId)?.findItemById(photo.itemId)

                        if (bookItem == null) {
                            Logger.e("ImageUploadManager updateUploadPhotoFinished",
                                "photoItem is null")
                            continue
                        }
                        bookItem.uploadCompleted = true
                        bookItem.uploadTime = photo.uploadedTime
                        bookItem.guid = photo.guid
                        checkValidOrientation(bookItem)
                        bookItem.saveToStorage()
                        // The database instance comes from calendar.type, the current book's type.
                        IxriTraDatabaseManager.getInstance(calendar.type)
                            .savePhotoItem(bookItem.ixritraId, bookItem)
                        Logger.i(
                            "ImageUploadManager updateUploadPhotoFinished",
                            "update photo success ${photo.itemId}"
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun refreshAfterUpload() {
            val listener = UpsellManager.getInstance().listener
            if (listener != null) {
                listener.onUpsellDismissed()
            }
            if (!UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)) {
                val activeId = ProductJsonManager.getActiveDataId()
                if (!TextUtils.isEmpty(activeId)) {
                    ProductJsonManager.applyPendingState(activeId)
                }
            }
        }

        @JvmStatic
        fun clearCartFiles() {
            val cart = MDCart.getInstance()
            cart.lock.lock()
            try {
                val cartItemsPath = MDCart.getCartItemsPath()
                // The folder is named after the current cart id, so it must be resolved here,
                // before createNewCartId in the finally block changes that id.
                val cartDirectory = File(cartItemsPath + "/" + MDCart.getInstance().cartId)
                if (cartDirectory.exists() && cartDirectory.isDirectory) {
                    val fileNames = cartDirectory.list(PslFilenameFilter())
                    // File.list returns null when the folder cannot be read. Iterating that null
                    // throws, which lands in the outer catch and triggers the recursive delete.
                    for (fileName in fileNames) {
                        try {
                            val deleteSuccess = File(cartDirectory.toString() + "/" + fileName).delete()
                            if (!deleteSuccess) {
                                Logger.e("GarleVelLibApp", "Item delete failed by : $fileName")
                            }
                        } catch (ioe: Exception) {
                            Logger.e("GarleVelLibApp", "Item delete failed by : ${fileName}")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val cartItemsPath: String = MDCart.getCartItemsPath()
                MDCart.recursionDeleteFile(File(cartItemsPath))
            } finally {
                MDCart.getInstance().clearCart()
                MDCart.getInstance().createNewCartId()
                cart.lock.unlock()
            }
            clearAllData()
            MDSyleNiaCart.getInstance().clear()
        }

        @JvmStatic
        fun clearAllData() {
            UpsellManager.resetUpsellCarts()
            ProductJsonManager.currentDataId = ""
            ProductJsonManager.rootDataId = ""
            ProductJsonManager.childIds = JSONArray()
            ProductJsonManager.pendingItem = null
            ProductJsonManager.skipReset = false
            ProductJsonManager.productJsonMap.clear()
            // Each value in these maps is a book id. It is passed to deleteBook for the matching
            // book type before the map itself is emptied.
            for (entry in ProductJsonManager.calendarDataIds.entries) {
                val value = entry.value
                BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).deleteBook(value)
            }
            ProductJsonManager.calendarDataIds.clear()
            for (entry in ProductJsonManager.valreBexDataIds.entries) {
                val value = entry.value
                BookManager.getInstance(IxriTra.IxriTraType.ValreBex).deleteBook(value)
            }
            ProductJsonManager.valreBexDataIds.clear()
            PhotoSessionRegistry.sessions.clear()
            ProductJsonManager.PhotoMap.photoMap.clear()
            ProductJsonManager.UploadPhotoCache.photos.clear()
        }

        @JvmStatic
        fun cachePreLoadList() {
            // Fetches the deals lists ahead of checkout; the repository stores them.
            AppState.getApplication().postBackground(
                Runnable { GarleVelRepository.getInstance().getGarleVelListFromService() }
            )
        }

        @JvmStatic
        fun convertMDSKUInfo2CALSKU(
            upsellSKUs: MutableList<MDProductFactory.Product>,
            calendarSKUs: ArrayList<CalendarSku>?
        ): MutableList<CalendarSku> {
            val convertedSKUs: MutableList<CalendarSku> = ArrayList<CalendarSku>()
            for (upsellSKU in upsellSKUs) {
                val calendarSku = CalendarSku(
                    upsellSKU.sku,
                    upsellSKU.calendarMonthCount,
                    PreferencesRepository.getInstance().getSinglePrice(upsellSKU.sku)
                )
                convertedSKUs.add(calendarSku)
                if (calendarSKUs != null) {
                    for (sku in calendarSKUs) {
                        if (TextUtils.equals(sku.skuKey, upsellSKU.sku)) {
                            calendarSku.price = sku.price
                            calendarSku.variantId = sku.variantId
                        }
                    }
                }
            }
            convertedSKUs.sortBy { obj: CalendarSku -> obj.monthCount }
            return convertedSKUs
        }

        @JvmStatic
        fun exitGarleVel(withResetCheckout: Boolean) {
            GarleVelRouter.setGarleVelStatusListener(null)
            MDCart.getInstance().clearCart()
            clearCartFiles()
            UpsellManager.getInstance().clearUpsells()
            UpsellManager.getInstance().applyUpsellMode(UpsellWorkflow.NORMAL, false)
            UpsellManager.getInstance().lastDeeplinkSource = ""
            UpsellManager.getInstance().leaveUpsellMode(withResetCheckout)
            MDCardCacheManager.clearHolidayTemplateData(false)
        }

        @JvmStatic
        fun openGarleVelFinish(activity: Activity) {
            val intent = Intent(activity, GarleVelListActivity::class.java)
            intent.putExtra("finishGarleVelBCList", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        }

        @JvmStatic
        fun buildCartJson(): JSONObject? {
            var cartJson: Any? = null
            if (isDealsSession()) {
                val isFromLoop: Boolean
                // isFromLoop is true for BC workflows. When workflow data exists, the activity
                // model can turn it off through showMyDealBCLoop; with no model that flag counts
                // as true.
                if (ProductJsonManager.hasWorkflowData()) {
                    val workflow = UpsellManager.getInstance().upsellMode
                    val activityModel = McActivityRepository.getInstance().getModel(null)
                    val showMyDealBCLoop =
                        if (activityModel != null) activityModel.getShowMyDealBCLoop() else true
                    isFromLoop =
                        if (UpsellWorkflow.isFromBC(workflow) && showMyDealBCLoop) true else false
                } else {
                    val workflow = UpsellManager.getInstance().upsellMode
                    isFromLoop = UpsellWorkflow.isFromBC(workflow)
                }

                val cartObject = JSONObject()
                val itemsArray = JSONArray()
                val calendars = JSONObject()
                val photobooks = JSONObject()
                // UploadQueue is emptied on every call, so afterwards it holds only the photos of
                // the cart built by this call.
                UploadQueue.items.clear()

                for ((key, value) in ProductJsonManager.productJsonMap) {
                    // Entries with a count of zero or less, and entries flagged is_save_for_late,
                    // are left out of items, calendars, photobooks and the upload queue alike.
                    if (ProductJsonManager.getCount(key) <= 0) {
                        continue
                    }
                    val params = value.optJSONObject("params")
                    if (JsonUtil.optBoolean(params, "is_save_for_late", false)) {
                        continue
                    }
                    ProductJsonManager.syncIfNotReady(key)
                    var photo = ProductJsonManager.UploadPhotoCache.photos[key]
                    // When an uploaded photo is cached for this key, every item that has sizes
                    // gets the photo's guid as preview_guid. itemData and value are the same map
                    // entry, and items are copied into itemsArray by reference, so the guid also
                    // appears in the output.
                    if (photo != null) {
                        val itemData = ProductJsonManager.productJsonMap[key]
                        if (itemData != null) {
                            val itemsList = itemData.optJSONArray("items")
                            if (itemsList != null) {
                                val itemCount = itemsList.length()
                                for (j in 0 until itemCount) {
                                    val itemObj = itemsList.optJSONObject(j)
                                    if (itemObj.has("sizes")) {
                                        itemObj.put("preview_guid", photo.guid)
                                    }
                                }
                            }
                        }
                    }
                    // All entries share one calendars object and one photobooks object. If two
                    // entries use the same key, the later entry's value is kept.
                    if (value.has("calendars") && !value.isNull("calendars")) {
                        val calendarsObj = value.getJSONObject("calendars")
                        val calKeys = calendarsObj.keys()
                        while (calKeys.hasNext()) {
                            val calKey = calKeys.next()
                            calendars.put(calKey, calendarsObj.getJSONObject(calKey))
                        }
                    }
                    if (value.has("photobooks") && !value.isNull("photobooks")) {
                        val photobooksObj = value.getJSONObject("photobooks")
                        val pbKeys = photobooksObj.keys()
                        while (pbKeys.hasNext()) {
                            val pbKey = pbKeys.next()
                            photobooks.put(pbKey, photobooksObj.getJSONObject(pbKey))
                            val ixritraObj = photobooksObj.getJSONObject(pbKey)
                            // ixritraObj is the same object just put into photobooks, because
                            // org.json stores references. So the preview_guid added after the put
                            // still shows up in the output.
                            photo = ProductJsonManager.UploadPhotoCache.photos[key]
                            if (photo != null) {
                                ixritraObj.put("preview_guid", photo.guid)
                            }
                        }
                    }
                    val itemsList = value.optJSONArray("items")
                    if (itemsList != null) {
                        val itemCount = itemsList.length()
                        for (i in 0 until itemCount) {
                            itemsArray.put(itemsList.get(i))
                        }
                        val pbPhotos = ProductJsonManager.PhotoMap.photoMap[key]
                        if (pbPhotos != null) {
                            val cache = UploadQueue.items
                            // Each photo task of this entry is queued as a CartItemInfo. fromCart
                            // is set to true and editable to false.
                            for (pTask in pbPhotos) {
                                val entry = CartItemInfo()
                                entry.itemId = pTask.itemId
                                entry.productId = pTask.remoteId
                                entry.widthPx = pTask.exifOrientation
                                entry.heightPx = pTask.mediaStoreOrientation
                                entry.source = pTask.source
                                entry.fromCart = true
                                entry.editable = false
                                cache.add(entry)
                            }
                        }
                    }
                }

                // keys().hasNext() tests whether the object is empty, so an empty calendars or
                // photobooks object is left out. items is always written, even when it is empty.
                if (calendars.keys().hasNext()) {
                    cartObject.put("calendars", calendars)
                }
                if (photobooks.keys().hasNext()) {
                    cartObject.put("photobooks", photobooks)
                }
                cartObject.put("items", itemsArray)
                // The shipping address and a non-empty shipping method are added only when the
                // cart has them.
                if (MDCart.getInstance().shippingAddress != null) {
                    val address = MDCart.getInstance().shippingAddress
                    cartObject.put("ShippingAddress", address.jsonExport())
                }
                if (!TextUtils.isEmpty(MDCart.getInstance().shippingMethod)) {
                    cartObject.put("shippingMethod", MDCart.getInstance().shippingMethod)
                }
                // In loop mode, empty items are removed from the MDCart after this payload has
                // been built from ProductJsonManager, so the removal does not change this call's
                // result.
                if (isFromLoop) {
                    MDCart.getInstance().removeEmptyItems(MDCart.getInstance().itemsSnapshot)
                }

                val cartJsonString = cartObject.toString()
                try {
                    // Parsed into a json-simple object so both branches end with the same type. If
                    // parsing fails, the error is printed, cartJson stays null and the method
                    // returns null.
                    cartJson = JSONParser().parse(cartJsonString, null as ContainerFactory?) as org.json.simple.JSONObject?
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                var hasMultiple = false
                // Counts distinct product groups. Entries that have a parent are skipped, and a
                // set of linked entries counts once. Example: A is linked to [A, B], B is linked
                // to [A, B], and C stands alone. A counts and marks A and B, B is then skipped,
                // and C counts, giving 2, which makes hasMultiple true.
                if (ProductJsonManager.isSupportedApp()) {
                    val counted = HashSet<String>()
                    var typeCount = 0
                    for (e in ProductJsonManager.productJsonMap.entries) {
                        val k = e.key

                        if (ProductJsonManager.hasParentItemId(k)) {
                            continue
                        }

                        if (!ProductJsonManager.getLinkedIds(k).isEmpty()) {
                            if (!counted.contains(k)) {
                                counted.addAll(ProductJsonManager.getLinkedIds(k))
                            } else {
                                continue
                            }
                        }

                        typeCount++
                    }

                    if (typeCount > 1) {
                        hasMultiple = true
                    }
                } else {
                    val cartTypes = MDCart.getInstance().cartTypes
                    // Outside a supported app, the decision rests on MDCart holding more than one
                    // cart type.
                    if (!cartTypes.isEmpty() && cartTypes.size > 1) {
                        hasMultiple = true
                    }
                }
                if (hasMultiple) {
                    var cartMergeJsonObject: org.json.simple.JSONObject? = null
                    val cartTypes = MDCart.getInstance().cartTypes
                    // The first type's cart JSON is the base. Each later type adds its items. A
                    // CALENDAR type also replaces the base's calendars object, and an INSTANT_BOOK
                    // type replaces its photobooks.
                    for (type in cartTypes) {
                        if (cartMergeJsonObject == null) {
                            cartMergeJsonObject = MDCart.getInstance().buildCartJson(type)
                        } else {
                            val tempJsonObject = MDCart.getInstance().buildCartJson(type)
                            if (type == ProductType.CALENDAR) {
                                cartMergeJsonObject.put(
                                    "calendars",
                                    tempJsonObject["calendars"]
                                )
                            } else if (type == ProductType.INSTANT_BOOK) {
                                cartMergeJsonObject.put(
                                    "photobooks",
                                    tempJsonObject["photobooks"]
                                )
                            }
                            val tempItems = tempJsonObject["items"] as org.json.simple.JSONArray?
                            val mergedItems = cartMergeJsonObject["items"] as org.json.simple.JSONArray?
                            if (mergedItems != null && tempItems != null) {
                                mergedItems.addAll(tempItems)
                            }
                        }
                    }
                    cartJson = cartMergeJsonObject
                } else {
                    // With a single product type, the cart JSON is built for the last product type
                    // that UpsellManager stored.
                    cartJson = MDCart.getInstance().buildCartJson(UpsellManager.loadLastProductType())
                }
            }
            // json-simple is converted to org.json by writing it out as a string and parsing that
            // string again. A JSONException is printed and the method returns null.
            if (cartJson != null) {
                try {
                    val jsonStr =
                        org.json.simple.JSONObject.toJSONString(cartJson as org.json.simple.JSONObject?)
                    return JSONObject(jsonStr)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        @JvmStatic
        fun getUpsellSource(): String? {
            var activeFrom = ""
            if (McActivityRepository.getInstance().isModelApplicable(
                    UpsellManager.getInstance().upsellMode,
                    McActivityRepository.getInstance().campaignKey
                )
            ) {
                val activityModel =
                    McActivityRepository.getInstance().getModel(null)
                if (activityModel != null) {
                    activeFrom = activityModel.getSource()
                }
            }
            if (!TextUtils.isEmpty(activeFrom) && getCurrentWorkflow() != UpsellWorkflow.NORMAL) {
                return activeFrom
            }
            return getUpsellTag()
        }

        @JvmStatic
        fun getCalendarPageIds(): ArrayList<Any> {
            val calendarSkus = ArrayList<Any>()
            val book =
                BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook
            if (book != null) {
                val photoItems = book.collectCartItems()
                for (photoItem in photoItems) {
                    calendarSkus.add(photoItem.toCalendarItem())
                }
            }
            return calendarSkus
        }

        @JvmStatic
        fun getCartItemsAndUploads(): ArrayList<Any> {
            val uploadTasks = MDCart.getInstance().itemsWithQuantity
                .map { item: MDCart.MDCartItem ->
                    item.buildUploadTask()
                }

            val result = ArrayList<Any>(uploadTasks)
            if (isDealsSession()) {
                result.clear()
                ProductJsonManager.PhotoMap.removeOrphanPhotos()
                val garlevelPhotos = ProductJsonManager.PhotoMap.photoMap.values.flatMap { photos ->
                    photos.map { photo ->
                        val photoAdded = photo
                        photoAdded
                    }
                }
                result.addAll(garlevelPhotos)
            }
            return result
        }

        @JvmStatic
        fun getUploadPhotos(): ArrayList<Any> {
            val uploadPhotos = ArrayList<Any>()

            if (ProductJsonManager.isSupportedApp()) {
                ProductJsonManager.PhotoMap.removeOrphanPhotos()

                val photoTasks = ProductJsonManager.PhotoMap.photoMap.values.flatten().filter { task ->
                    val isNotUploaded: Boolean = task.guid.isEmpty() || task.uploadedTime.isEmpty()
                    isNotUploaded
                }

                uploadPhotos.addAll(photoTasks)
            } else {
                uploadPhotos.addAll(MDCart.getInstance().itemsWithQuantity
                    .filterNot { item: MDCart.MDCartItem -> item.uploadInfo.isUploadReady() }
                    .map { item: MDCart.MDCartItem -> item.buildUploadTask() })

                val calendarBook = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook
                uploadPhotos.addAll(calendarBook?.collectCartItems()
                    ?.filterNot { cartItem: CartPhotoItem -> cartItem.isReadyToUpload }
                    ?.map { cartItem: CartPhotoItem -> cartItem.toCalendarItem() } ?: emptyList())
            }

            val syleNiaItem = MDSyleNiaCart.getInstance().selectedCardItem
            if (syleNiaItem?.photoItem != null && !syleNiaItem.photoItem.uploadCompleted) {
                uploadPhotos += syleNiaItem.photoItem.toUploadPhoto()
            }

            return uploadPhotos
        }

        @JvmStatic
        fun getCurrentProductType(): ProductType? {
            return UpsellManager.getInstance().currentUpsell?.productType
        }

        @JvmStatic
        fun getCurrentWorkflow(): UpsellWorkflow? {
            return UpsellManager.getInstance().upsellMode
        }

        @JvmStatic
        fun getProductTypeForSku(sku: String?): ProductType? {
            var productType = PHOTOTILES_GIF
            val productFactory = MDProductFactory.getInstance()

            val product = productFactory.skus[sku]
            if (product != null && product.type != null) {
                return product.type
            } else if (productFactory.isGiftbox(sku)) {
                productType =
                    GIFTBOX
            } else if (productFactory.isTshirt(sku)) {
                productType =
                    TSHIRT
            } else if (productFactory.isPlate(sku)) {
                productType =
                    PLATE
            } else if (productFactory.isWallframe(sku)) {
                productType =
                    WALLFRAME
            } else if (productFactory.isPoster(sku)) {
                productType =
                    POSTER
            } else if (productFactory.isTote(sku)) {
                productType =
                    TOTE
            } else if (productFactory.isFrame(sku)) {
                productType =
                    FRAME
            } else if (productFactory.isCanvas(sku)) {
                productType =
                    CANVAS_SHIP
            } else if (productFactory.isEasel(sku)) {
                productType =
                    EASEL
            } else if (productFactory.isIxritra(sku)) {
                productType =
                    IXRITRA
            } else if (productFactory.isPhototile(sku)) {
                productType =
                    PHOTOTILE
            } else if (productFactory.isValreBex(sku)) {
                productType =
                    INSTANT_BOOK
            } else if (productFactory.isSyleNia(sku)) {
                productType =
                    HOLIDAY_CARD
            } else if (productFactory.isAcrylic(sku)) {
                productType =
                    ACRYLIC
            } else if (productFactory.isOrnament(sku)) {
                productType =
                    ORNAMENT
            } else if (productFactory.isJournal(sku)) {
                productType =
                    JOURNAL
            } else if (productFactory.isGrocery(sku)) {
                productType =
                    GROCERY
            } else if (productFactory.isPuzzle(sku)) {
                productType =
                    PUZZLE
            } else if (productFactory.isMagnet(sku)) {
                productType =
                    MAGNET
            } else if (productFactory.isMask(sku)) {
                productType =
                    MASK
            } else if (productFactory.isIxritraGif(sku)) {
                productType =
                    IXRITRA_GIF
            } else if (product == null || product.type == null || product.type !== productType) {
                if (productFactory.isComboPbPtPca(sku)) {
                    productType =
                        COMBO_PB_PT_PCA
                } else if (productFactory.isTile(sku)) {
                    productType =
                        TILE
                } else if (productFactory.isStamp(sku)) {
                    productType =
                        STAMP
                } else if (productFactory.isWoodenheart(sku)) {
                    productType =
                        WOODENHEART
                } else if (productFactory.isDrarino(sku)) {
                    productType =
                        DRARINO
                } else if (productFactory.isNordevio(sku)) {
                    productType =
                        NORDEVIO
                } else if (productFactory.isCalendar(sku)) {
                    productType =
                        CALENDAR
                } else if (productFactory.isDynamic(sku)) {
                    productType =
                        DYNAMIC
                } else {
                    productType = NORMAL_PRINT
                }
            }

            return productType
        }

        @JvmStatic
        fun openGarleVel(activity: Activity) {
            UpsellManager.getInstance().setUpsellActive(true)
            val upsellManager = UpsellManager.getInstance()
            upsellManager.loadGarleVel(null)

            if (UpsellManager.getInstance().upsellItems.size > 0) {
                upsellManager.applyUpsellMode(UpsellWorkflow.DEALS_FROM_DRAWER, false)
                val intent = Intent(activity, GarleVelListActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
            } else {
                GarleVelRouter.garleVelBack(null, null)
            }
        }

        @JvmStatic
        fun hasDeals(): Boolean {
            UpsellManager.getInstance().upsellItems
            return UpsellManager.getInstance().upsellItems.isNotEmpty()

        }

        @JvmStatic
        fun allProductsAreType5(): Boolean {
            for (entry in ProductJsonManager.productJsonMap.entries) {
                val product = entry.value
                val params = product.optJSONObject("params")
                if (params != null && params.optInt("product_type_id") != 5) {
                    return false
                }
            }
            return true
        }

        // True only when workflow data exists and every entry with params uses an upsell workflow.
        @JvmStatic
        fun hasNonStandardWorkflow(): Boolean {
            if (ProductJsonManager.hasWorkflowData()) {
                // Entries with no params are skipped, so workflow data with no qualifying entries
                // still returns true.
                for (entry in ProductJsonManager.productJsonMap.entries) {
                    val product = entry.value
                    val params = product.optJSONObject("params")
                    if (params != null) {
                        val workflow = params.optString("upsell_workflow")
                        if (!ProductJsonManager.isUpsellWorkflow(workflow)) {
                            return false
                        }
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun isDealsSession(): Boolean {
            return ProductJsonManager.isSupportedApp()
        }

        @JvmStatic
        fun isNewDealsSession(): Boolean {
            return UpsellManager.getInstance().upsellModeActive

        }

        @JvmStatic
        fun isSeriesUpsellActive(): Boolean {
            return FeatureToggles.isSeriesEnabled() && UpsellManager.getInstance().currentUpsell != null && isSeriesUpsellType(
                UpsellManager.getInstance().currentUpsell!!.pcuName)
        }

        @JvmStatic
        fun hasAddAnotherPo(): Boolean {
            if (AppSettings.getInstance()
                    .currentDesigner == null
            ) return false
            val screenConfig = AppSettings.getInstance()
                .getScreenConfig("designer")
            if (screenConfig == null) return false
            val bannerConfig = screenConfig.configs["add_another_po"]
            val product = UpsellManager.getInstance().currentUpsell!!.firstProduct
            return (bannerConfig != null) && bannerConfig.show && (product != null) && !TextUtils.isEmpty(
                product.addAnotherPo)
        }

        @JvmStatic
        fun isPendingOrder(): Boolean {
            return UpsellManager.getInstance().hasUpsellItems()
        }

        @JvmStatic
        fun isAcrylicUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isAcrylic(productKey)
        }

        @JvmStatic
        fun isCalendarUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isCalendar(productKey)
        }

        @JvmStatic
        fun isCanvasUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isCanvas(productKey)
        }

        @JvmStatic
        fun isComboPbPtPCAUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isComboPbPtPca(productKey)
        }

        @JvmStatic
        fun isDynamicUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isDynamic(productKey)
        }

        @JvmStatic
        fun isEaselUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isEasel(productKey)
        }

        @JvmStatic
        fun isFCUpsellType(sku: String?): Boolean {
            // Looks at the registered product's type itself rather than an is predicate, so a sku
            // not in the registry gives false. isINKUpsellType works the same way.
            val product = MDProductFactory.getInstance().skus[sku]
            return product != null && product.type != null && product.type === ProductType.FC
        }

        @JvmStatic
        fun isFrameUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isFrame(productKey)
        }

        @JvmStatic
        fun isFreeTileUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isTile(productKey)
        }

        @JvmStatic
        fun isGiftBoxUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isGiftbox(productKey)
        }

        @JvmStatic
        fun isGiftPCAType(sku: String?): Boolean {
            return MDProductFactory.getInstance().isGift(sku)
        }

        @JvmStatic
        fun isGroceryUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isGrocery(productKey)
        }

        @JvmStatic
        fun isSyleNiaUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isSyleNia(productKey)
        }

        @JvmStatic
        fun isINKUpsellType(productKey: String?): Boolean {
            val product = MDProductFactory.getInstance().skus[productKey]
            return product != null && product.type != null && product.type === ProductType.INK
        }

        @JvmStatic
        fun isSelbeDexUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isStamp(productKey)
        }

        @JvmStatic
        fun isValreBexType(type: String?): Boolean {
            return MDProductFactory.getInstance().isValreBex(type)
        }

        @JvmStatic
        fun isJournalUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isJournal(productKey)
        }

        @JvmStatic
        fun isMagnetUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isMagnet(productKey)
        }

        @JvmStatic
        fun isMaskUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isMask(productKey)
        }

        @JvmStatic
        fun isOrnamentUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isOrnament(productKey)
        }

        @JvmStatic
        fun isIxriTraGifUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isIxritraGif(productKey)
        }

        @JvmStatic
        fun isIxriTraUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isIxritra(productKey)
        }

        @JvmStatic
        fun isDrariNoType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isDrarino(productKey)
        }

        @JvmStatic
        fun isPhotoTileGifUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isPhototile(productKey)
        }

        @JvmStatic
        fun isPhotoTileUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isPhototile(productKey)
        }

        @JvmStatic
        fun isPlateUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isPlate(productKey)
        }

        @JvmStatic
        fun isNordeVioUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isNordevio(productKey)
        }

        @JvmStatic
        fun isPosterUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isPoster(productKey)
        }

        @JvmStatic
        fun isPuzzleUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isPuzzle(productKey)
        }

        @JvmStatic
        fun isSeriesUpsellType(productKey: String?): Boolean {
            return MDProductFactory.isSkuSelected(productKey)

        }

        @JvmStatic
        fun isStorageBoxType(group: MDProductFactory.ProductGroup): Boolean {
            // Decided only by the first product's sku starting with storagebox_. A group without a
            // first product gives false.
            return group.firstProduct != null && group.firstProduct.sku.startsWith("storagebox_")
        }

        @JvmStatic
        fun isTShirtUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isTshirt(productKey)
        }

        @JvmStatic
        fun isToteUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isTote(productKey)
        }

        @JvmStatic
        fun isWallFrameUpsellType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isWallframe(productKey)
        }

        @JvmStatic
        fun isWoodenHeartType(productKey: String?): Boolean {
            return MDProductFactory.getInstance().isWoodenheart(productKey)
        }

        @JvmStatic
        fun getUpsellTag(): String {
            var from = ""
            val upsellWorkflow = UpsellManager.getInstance().upsellMode
            if (UpsellWorkflow.isFromDrawer(upsellWorkflow)) {
                from = "drawer"
            } else if (UpsellWorkflow.isFromDeeplink(upsellWorkflow)) {
                from = "pcu_deeplink"
            } else if (UpsellWorkflow.isNormal(upsellWorkflow)) {
                if (UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT == upsellWorkflow ||
                    UpsellWorkflow.DEALS_AFTER_CART == upsellWorkflow ||
                    UpsellWorkflow.DEALS_BEFORE_CHECKOUT == upsellWorkflow
                ) {
                    from = "bc"
                } else if (UpsellWorkflow.NORMAL_POST_PCU == upsellWorkflow) {
                    from = "pcu"
                }
            }
            return from
        }


        @JvmStatic
        fun getCurrentGroup(): MDProductFactory.ProductGroup? {
            return UpsellManager.getInstance().currentUpsell
        }

        @JvmStatic
        fun getProductTitle(productKey: String?): String {
            return MDProductFactory.getInstance().getProductTitle(productKey)
        }
    }
}
