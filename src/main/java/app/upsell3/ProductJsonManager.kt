/*
 * Keeps the upsell products of a session as JSON objects in productJsonMap, keyed by generated
 * data IDs, and moves them between that store and the live upsell singletons and MDCart. On save,
 * saveCurrentCartData takes the cart JSON from MDCart, buildCartParams adds a "params" object
 * describing the product, and rebuildPhotos and addLocalPhoto record the product's photos in
 * PhotoMap and UploadPhotoCache. On edit, applyProductInfo, restoreToCart and applyPendingState
 * run the other way and rebuild the carts, books and current items from those params. Parent,
 * child and link IDs live both inside each product's params and in the shared fields rootDataId,
 * childIds and childLinkPending. loadPendingParams must run before a save and applyPendingParams
 * after it, or the rebuilt params lose their parent and child IDs.
 */
package app.upsell3

import android.content.Intent
import android.text.TextUtils
import apiclient.ApiClient
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.cache.TemplateManager
import app.calendar.CalendarConfig
import app.calendar2.CartPhotoItem
import app.cart.dynamic.DynamicItemManager
import app.cart.drarino.DrariNoManager
import app.core3.AppPreferences
import app.core3.AppState
import app.designer.AppSettings
import app.display.FileUtils2
import app.cart.CartCacheManager
import app.log.HashUtils
import app.mask.MaskManager
import app.garlevel.GarleVelHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import text.MessageBuilder
import app.ui.MiscUtils
import app.ui3.CrucialDataChecker
import app.upload.SampleUploadResponses
import app.upload.SelectedPhoto
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import app.upsell4.upsellProductTypeId
import app.upsell4.UpsellWorkflow
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTemplate
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDTemplateAddressInfo
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsCaptionItem
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem
import solnovik.McActivityRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import nordevio.NordeVioCache
import java.io.File

/**
 * Keeps the upsell products of the current session as JSON objects keyed by data ID,
 * together with their linked, parent and child IDs and the photos each product uses.
 * Products can be restored from this JSON into the upsell flow for editing.
 */
object ProductJsonManager {
    // Product JSON objects keyed by data ID
    @JvmField val productJsonMap = LinkedHashMap<String, JSONObject>()
    /**
     * Data ID to the UUID of the RectangleCalendar book that was current when the product was
     * saved. The value is null when no book was current. rebuildPhotos, restoreToCart and
     * buildCartParams load the book again through this UUID.
     */
    val calendarDataIds = LinkedHashMap<String, String?>()
    /**
     * Data ID to the UUID of the ValreBex book that was current at save time. It is used the same
     * way as calendarDataIds for INSTANT_BOOK products.
     */
    val valreBexDataIds = LinkedHashMap<String, String?>()
    /**
     * ID of the product being edited. When it is empty, the next saveCurrentCartData generates a
     * new ID, so clearing it makes the next save add a product instead of overwriting this one.
     */
    var currentDataId = ""
    /**
     * When true, the DYNAMIC_ITEM branch of applyPendingState keeps currentDataId.
     * clearCurrentData sets it back to false.
     */
    var skipReset = false
    var syncEnabled = false
    // Item put back into the upsell flow by applyPendingState;
    // "null_item" clears the flow instead
    @JvmField var pendingItem: Any? = null
    // When true, products are collected as children of rootDataId
    @JvmField var childLinkPending = false
    /**
     * Parent of the group being collected. linkChildIds writes it into every child's
     * "parent_real_cart_item_id", and resetRoot clears it to "".
     */
    var rootDataId = ""
    /**
     * IDs collected as children of rootDataId while childLinkPending is true. resetRoot replaces
     * the array instead of emptying it, so arrays already handed out keep their contents.
     */
    var childIds = JSONArray()
    // Parent and child IDs carried over while the current product is rebuilt
    var pendingParentItemId = ""
    var pendingChildItemIds = JSONArray()

    // Category codes returned by getUpsellCategory
    object UpsellCategory {
        // These codes are only compared against what getUpsellCategory returns, to choose the
        // branch in each save and restore step.
        const val HOLIDAY_CARD = 1
        const val INK_STAMP = 2
        const val CALENDAR = 3
        const val INSTANT_BOOK = 4
        const val PRINT = 5
        const val UBER_PRINT = 6
        const val JOURNAL = 7
        const val MASK = 8
        const val POP_SOCKET = 9
        const val PHOTO_BUNDLE = 10
        const val DYNAMIC_ITEM = 11
    }

    // Maps data IDs to the photos used by that product
    object PhotoMap {
        /**
         * Data ID to the photos of that product. rebuildPhotos replaces the whole list on each
         * save, and removeDataEntry and clearCurrentData drop the entry together with the product.
         */
        val photoMap = HashMap<String, ArrayList<SelectedPhoto>>()

        /**
         * Drops photo lists whose data ID no longer has a product. The keys are collected before
         * anything is removed, because removing from the map while iterating its key set would
         * throw ConcurrentModificationException.
         */
        fun removeOrphanPhotos() {
            val keysToRemove = photoMap.keys.filter { !productJsonMap.containsKey(it) }
            for (key in keysToRemove) {
                photoMap.remove(key)
            }
        }

        /**
         * Matches on the photo's itemId, which callers take from the cart item "itemID", not on
         * photoId. It returns the first match in list order, and null when the product has no list
         * or no photo matches.
         */
        fun findPhoto(productDataId: String, photoId: String): SelectedPhoto? {
            photoMap[productDataId]?.forEach { photo ->
                if (photoId == photo.itemId) return photo
            }
            return null
        }
    }

    object UploadPhotoCache {
        /**
         * One SelectedPhoto per data ID, written by addLocalPhoto. A later call for the same ID
         * replaces the earlier photo.
         */
        val photos = HashMap<String, SelectedPhoto>()
    }

    /**
     * Restores the given product into the upsell flow, applies pending state
     * and removes the product entry.
     */
    fun commitEdit(dataId: String) {
        // Clearing pendingItem first means applyPendingState below only rebuilds the parent/child
        // group and does not replace the restored cart items with a pending item.
        pendingItem = null
        // Restores the product into the carts before applyPendingState reads its parent and child
        // IDs. removeCurrentLinked then works on currentDataId, not on dataId, and removes nothing
        // when currentDataId is empty.
        applyProductInfo(dataId)
        applyPendingState(dataId)
        removeCurrentLinked()
        // Once the last product is gone, the root and child IDs are cleared so that no later save
        // links to a product that no longer exists.
        if (productJsonMap.isEmpty()) {
            resetRoot()
        }
    }

    /**
     * Clears the current upsell flow, rebuilds the product info stored with the
     * target product and restores the product into the cart.
     */
    fun applyProductInfo(dataId: String) {
        // Both carts are emptied before anything is rebuilt, so items left over from another
        // product cannot mix with the restored ones.
        UpsellManager.resetUpsellCarts()
        MDCart.getInstance().clearCart()
        // When dataId is unknown, params is null and no upsell product is set up. Designer mode
        // and restoreToCart below still run.
        val modifiedJson = productJsonMap[dataId]
        val params = modifiedJson?.optJSONObject("params")
        if (params != null) {
            val productInfo = params.optJSONObject("product_info_json")
            // The value is read back as the ProductType object that buildCartParams put there, not
            // parsed from text. A missing value makes this cast throw.
            val productType = params.opt("product_type") as ProductType

            // Without product info, only a holiday card gets an empty ProductGroup. Any other type
            // is left with no upsell product.
            if (productInfo == null) {
                if (productType == ProductType.HOLIDAY_CARD) {
                    val group = MDProductFactory.ProductGroup()
                    group.productType = ProductType.HOLIDAY_CARD
                    UpsellManager.getInstance().setUpsellProduct(group, ProductType.HOLIDAY_CARD)
                }
            } else {
                // isSkuSelected decides between two rebuild paths. Either a full group is built
                // from the stored product info, or a group is created from its SKUs.
                val pcuName = productInfo.optString("pcu_name")
                val skuSelected = MDProductFactory.isSkuSelected(pcuName)
                if (skuSelected) {
                    // The first product takes the stored "sku_key" and, as its configuration, the
                    // pcuName of the upsell that was current before this call. That upsell is read
                    // before setCurrentUpsell replaces it, and the cast throws if checkCrucialData
                    // returns something that is not a ProductGroup.
                    val group = MDProductFactory.getInstance().buildProductGroup(productInfo, null)
                    val product = group.firstProduct
                    if (null != product) {
                        product.sku = params.optString("sku_key")
                        val currentUpsell = UpsellManager.getInstance().currentUpsell
                        val originProductGroup =
                            CrucialDataChecker.checkCrucialData(currentUpsell) as MDProductFactory.ProductGroup
                        val originPcuName = originProductGroup.pcuName
                        product.configuration = originPcuName
                    }
                    MDProductFactory.setCurrentUpsell(group)
                } else {
                    // createGroupFromSkus may return null. In that case setUpsellProduct gets null
                    // and pendingUrl is set to null.
                    val group = MDProductFactory.getInstance().createGroupFromSkus(productInfo)
                    val defaultValue = group?.defaultSku
                    val instance = UpsellManager.getInstance()
                    instance.setUpsellProduct(group, productType)
                    instance.pendingUrl = defaultValue
                }
            }
        }
        val appSettings = AppSettings.getInstance()
        // Designer mode is switched on before restoreToCart, so the restored items are set up
        // while it is already active.
        appSettings.setDesignerMode(true)
        restoreToCart(dataId)
    }

    /**
     * Writes the root ID into every child's params and the child IDs into the root's params.
     */
    @JvmStatic
    fun linkChildIds() {
        // A fresh array is written into the root, so later puts into childIds do not change the
        // list the root has stored.
        val childIdsArray = JSONArray()
        var i = 0
        while (i < childIds.length()) {
            val childId = childIds.optString(i)
            // Children that are not in productJsonMap get no parent ID, but they are still added
            // to the root's list.
            productJsonMap[childId]?.optJSONObject("params")?.put("parent_real_cart_item_id", rootDataId)
            childIdsArray.put(childId)
            i++
        }
        // With no children, any child list the root already has is left unchanged rather than
        // cleared.
        if (childIdsArray.length() > 0) {
            productJsonMap[rootDataId]?.optJSONObject("params")?.put("child_real_cart_item_ids", childIdsArray)
        }
    }

    /**
     * Collects the photos of the product currently in the upsell flow
     * and stores them in the photo map under the given data ID.
     */
    fun rebuildPhotos(dataId: String) {
        // UpsellManager.loadLastProductType supplies the product type of the current flow.
        val productType = UpsellManager.loadLastProductType()!!
        // This list replaces any earlier photo list of dataId at the end of the method. A category
        // that adds nothing stores an empty list.
        val uploadPhotos = ArrayList<SelectedPhoto>()
        // The category comes from the live flow, not from the stored params. Each branch reads the
        // photos from the singleton that holds the product's working state, and most branches then
        // clear that state: the selection, or the counts of each cart item.
        when (getUpsellCategory(productType)) {
            UpsellCategory.HOLIDAY_CARD -> {
                // Holiday card: exactly one photo, taken from the MDCart item whose ID is the
                // selected card's photo item ID. The card selection is reset afterwards.
                val cardItem = MDSyleNiaCart.getInstance().selectedCardItem
                val cartItem = MDCart.getInstance().findItemById(cardItem.photoItemId)
                uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                MDSyleNiaCart.getInstance().resetSelectedItem()
            }
            // An ink stamp contributes no photos. Only its selection is cleared, so the product
            // gets an empty photo list.
            UpsellCategory.INK_STAMP -> {
                val cart = MDSelfSelbeDexCart.getInstance()
                cart.selectedItem = null
                cart.selectedItemId = ""
            }
            UpsellCategory.CALENDAR -> {
                // The calendar book is loaded through the UUID saved for dataId, so
                // calendarDataIds must be filled before this runs. With no book, the list stays
                // empty.
                val book = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar)
                    .loadBook(calendarDataIds[dataId])
                if (book != null) {
                    book.collectCartItems().forEach { photoItem ->
                        uploadPhotos.add(cartPhotoToUploadPhoto(photoItem as CartPhotoItem))
                    }
                }
            }
            UpsellCategory.INSTANT_BOOK -> {
                val book = BookManager.getInstance(IxriTra.IxriTraType.ValreBex)
                    .loadBook(valreBexDataIds[dataId])
                if (book != null) {
                    book.collectCartItems().forEach { photoItem ->
                        uploadPhotos.add(cartPhotoToUploadPhoto(photoItem as CartPhotoItem))
                    }
                }
            }
            UpsellCategory.PRINT -> {
                // Print: only the current cart item, and the !! throws when there is none. Its
                // counts are cleared after the photo is taken.
                val cartItem = UpsellManager.getInstance().getCurrentCartItem()!!
                uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                cartItem.clearCounts()
            }
            UpsellCategory.UBER_PRINT -> {
                // Uber print: every cart item of the upsell becomes a photo, and each has its
                // counts cleared.
                val allItems = UpsellManager.getInstance().getCartItems()
                for (cartItem in allItems!!) {
                    uploadPhotos.add(cartItemToUploadPhoto(cartItem!!))
                    cartItem.clearCounts()
                }
            }
            UpsellCategory.JOURNAL -> {
                // Only the first journal is used. Its cart items are reordered to follow its
                // photos, and cart items with no photo or that repeat are dropped. Example: photos
                // [B, A] and cart items [A, B, C] give [B, A]; C is gone from the journal before
                // the photos are taken.
                val journalItem = CartCacheManager.getInstance().journals[0]
                val sortedItems = ArrayList<MDCart.MDCartItem>()
                for (photo in journalItem.photos) {
                    val cartItem = journalItem.cartItems.firstOrNull { it.itemId == photo.photoId }
                    if (cartItem != null && !sortedItems.contains(cartItem)) sortedItems.add(cartItem)
                }
                journalItem.cartItems.clear()
                journalItem.cartItems.addAll(sortedItems)
                for (cartItem in journalItem.cartItems) {
                    uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                    cartItem.clearCounts()
                }
            }
            UpsellCategory.MASK -> {
                // Same photo-order rebuild as for journals, on the first mask item. The cast
                // throws if that item is not a MaskItem.
                val maskItem = MaskManager.getInstance().maskItems[0] as MaskItem
                val sortedItems = ArrayList<MDCart.MDCartItem>()
                for (photo in maskItem.photos) {
                    val cartItem = maskItem.cartItems.firstOrNull { it.itemId == photo.photoId }
                    if (cartItem != null && !sortedItems.contains(cartItem)) sortedItems.add(cartItem)
                }
                maskItem.cartItems.clear()
                maskItem.cartItems.addAll(sortedItems)
                for (cartItem in maskItem.cartItems) {
                    uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                    cartItem.clearCounts()
                }
            }
            UpsellCategory.POP_SOCKET -> {
                // Same photo-order rebuild as for journals, on the first cached NordeVio item.
                val nordeVioItem = NordeVioCache.getInstance().items[0]
                val sortedItems = ArrayList<MDCart.MDCartItem>()
                for (photo in nordeVioItem.photos) {
                    val cartItem = nordeVioItem.cartItems.firstOrNull { it.itemId == photo.photoId }
                    if (cartItem != null && !sortedItems.contains(cartItem)) sortedItems.add(cartItem)
                }
                nordeVioItem.cartItems.clear()
                nordeVioItem.cartItems.addAll(sortedItems)
                for (cartItem in nordeVioItem.cartItems) {
                    uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                    cartItem.clearCounts()
                }
            }
            UpsellCategory.PHOTO_BUNDLE -> {
                // Photo bundle: only the first cart item of the default bundle gives a photo. An
                // empty list throws.
                val bundleItem = DrariNoManager.getInstance().defaultItem
                val cartItem = bundleItem.cartItems[0]
                uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                cartItem.clearCounts()
            }
            UpsellCategory.DYNAMIC_ITEM -> {
                // Same photo-order rebuild as for journals, on the current dynamic item.
                val dynamicItem = DynamicItemManager.getInstance().getCurrentItem()
                val sortedItems = ArrayList<MDCart.MDCartItem>()
                for (photo in dynamicItem.photos) {
                    val cartItem = dynamicItem.cartItems.firstOrNull { it.itemId == photo.photoId }
                    if (cartItem != null && !sortedItems.contains(cartItem)) sortedItems.add(cartItem)
                }
                dynamicItem.cartItems.clear()
                dynamicItem.cartItems.addAll(sortedItems)
                for (cartItem in dynamicItem.cartItems) {
                    uploadPhotos.add(cartItemToUploadPhoto(cartItem))
                    cartItem.clearCounts()
                }
            }
        }
        PhotoMap.photoMap.remove(dataId)
        PhotoMap.photoMap.put(dataId, uploadPhotos)
    }

    /**
     * Rebuilds the product state of the target product and its linked products
     * from their stored params and puts their items back into the cart.
     */
    fun restoreToCart(targetDataId: String) {
        // Upload GUIDs and times are copied into the stored JSON first, so cart items rebuilt from
        // "item_class_json" carry the latest upload state. Only the target is synced, not its
        // linked products.
        syncIfNotReady(targetDataId)
        // getLinkedIds puts the target last, so the singletons end up holding the target's state.
        // Example: links [a, b, c] with target a restore in the order b, c, a.
        var linkedDataIds = getLinkedIds(targetDataId)
        // A product without links restores only itself.
        if (linkedDataIds.isEmpty()) {
            linkedDataIds.add(targetDataId)
        }
        for (dataId in linkedDataIds) {
            // IDs that are gone from the map, or have no params, are skipped without error.
            val modifiedJson = productJsonMap[dataId] ?: continue
            val params = modifiedJson.optJSONObject("params") ?: continue
            val skuKey = params.optString("sku_key")
            // buildCartParams stores "count" as text, and optInt parses it: "3" gives 3, and a
            // missing or non-numeric value gives 0.
            val quantity = params.optInt("count")
            // Throws when "product_type" is missing, before any branch runs.
            val productType = params.opt("product_type") as ProductType
            val itemJson = params.optJSONArray("item_class_json")
            when (getUpsellCategory(productType)) {
                UpsellCategory.HOLIDAY_CARD -> {
                    MDSyleNiaCart.CardItem.defaultFontSize
                    // The card and the photo item both come from the first element of
                    // "item_class_json". When that element is missing, the constructors receive
                    // null.
                    val cardItemObj = itemJson?.optJSONObject(0)?.optJSONObject("cardItem")
                    val cardItem = MDSyleNiaCart.CardItem(cardItemObj)
                    cardItem.setQuantity(quantity)
                    val photoItemObj = itemJson?.optJSONObject(0)?.optJSONObject("photoItem")
                    val photoItem = MDSyleNiaCart.PhotoItem(photoItemObj)
                    cardItem.setPhotoItem(photoItem)
                    cardItem.setPhotoItemId(photoItem.itemID)
                    // Cards with the same template ID and photos with the same photo ID are
                    // deleted before the new ones are added and written to file, so restoring
                    // twice does not duplicate them.
                    MDSyleNiaCart.getInstance().deleteCardItem(cardItem.getTemplateId())
                    MDSyleNiaCart.getInstance().deletePhotoItem(photoItem.photoid)
                    MDSyleNiaCart.getInstance().addCardItem(cardItem)
                    MDSyleNiaCart.getInstance().addPhotoItem(photoItem)
                    MDSyleNiaCart.getInstance().cardItem2File(cardItem)
                    MDSyleNiaCart.getInstance().PhotoItem2File(photoItem)
                    MDSyleNiaCart.getInstance().setSelectedCardItem(cardItem)
                    MDSyleNiaCart.getInstance().setLastEditTemplateId(cardItem.getTemplateId())
                    val returnAddrItem =
                        itemJson?.optJSONObject(0)?.optJSONObject("returnAddressItem")
                    // The return-address template ID is taken from the stored object. When it is
                    // empty, or there is no returnAddressItem, the current order is set again
                    // through setOrder. Otherwise the stored address info becomes currentOrderRef.
                    if (returnAddrItem != null) {
                        MDSyleNiaCart.getInstance()
                            .setLastEditRATemplateId(returnAddrItem.optString(MDSyleNiaAddressDesignTemplate.LTID))
                        if (TextUtils.isEmpty(MDSyleNiaCart.getInstance().getLastEditRATemplateId())) {
                            UpsellManager.getInstance()
                                .setOrder(UpsellManager.getInstance().currentOrder)
                        } else {
                            val addressInfo = MDTemplateAddressInfo()
                            addressInfo.loadByJson(returnAddrItem.optJSONObject("addressInfo"))
                            UpsellManager.getInstance().currentOrderRef = addressInfo
                        }
                    } else {
                        UpsellManager.getInstance()
                            .setOrder(UpsellManager.getInstance().currentOrder)
                    }
                    val cart = MDCart.getInstance()
                    // The preview uses the target's thumbnail even while a linked product is being
                    // restored, so all linked holiday cards show the target's image.
                    cart.previewPath = getThumbnailUrl(targetDataId)
                }
                UpsellCategory.INK_STAMP -> {
                    // The ink stamp card is rebuilt from the keys that buildCartParams writes for
                    // INK_STAMP: addressInfo, ucdid, design_id, raster_id and design_data.
                    val cardItem = MDSelfSelbeDexCart.CardItem()
                    val addressArray = itemJson?.optJSONObject(0)?.optJSONArray("addressInfo")
                    if (addressArray != null) {
                        for (i in 0 until addressArray.length()) {
                            val fieldsItem = MDFieldsCaptionItem.fromJson(addressArray.optJSONObject(i))
                            cardItem.captionItems.add(fieldsItem)
                        }
                    }
                    cardItem.ucdid = itemJson?.optJSONObject(0)?.optString("ucdid")
                    cardItem.setTemplateId(itemJson?.optJSONObject(0)?.optString("design_id"))
                    // This is null only when "item_class_json" or its first element is missing. A
                    // missing "raster_id" key gives -1.
                    val rasterId = itemJson?.optJSONObject(0)?.optInt("raster_id", -1)
                    if (rasterId != null) {
                        cardItem.selectedRasterId = rasterId
                    }
                    cardItem.designData = itemJson?.optJSONObject(0)?.optJSONObject("design_data")
                    cardItem.setQuantity(quantity)
                    // Drop the stored card with the same template before adding this one
                    val cart = MDSelfSelbeDexCart.getInstance()
                    val templateId = cardItem.getTemplateId()
                    // Only the first stored card with the same template is replaced. Its ".csl"
                    // cache file is deleted and it is removed from the list while the list is
                    // locked. Failures are swallowed so that the new card is still added.
                    try {
                        synchronized(cart.cardItems) {
                            var existingItem: MDSelfSelbeDexCart.CardItem? = null
                            for (item in cart.cardItems) {
                                if (TextUtils.equals(item.getTemplateId(), templateId)) {
                                    existingItem = item
                                    break
                                }
                            }
                            if (existingItem != null) {
                                val existingTemplateId = existingItem.getTemplateId()
                                try {
                                    val path = cart.getFolderPath(cart.cacheFolder) + existingTemplateId + ".csl"
                                    val file = File(path)
                                    if (file.exists() && file.isFile) {
                                        file.delete()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                cart.cardItems.remove(existingItem)
                            }
                        }
                    } catch (e: Exception) {
                    }
                    val addCart = MDSelfSelbeDexCart.getInstance()
                    // The new card is added only when the list does not already contain an equal
                    // card, and the add is done under the same lock.
                    if (!addCart.cardItems.contains(cardItem)) {
                        synchronized(addCart.cardItems) {
                            addCart.cardItems.add(cardItem)
                        }
                    }
                    MDSelfSelbeDexCart.getInstance().selectedItem = cardItem
                }
                UpsellCategory.CALENDAR -> {
                    val bookType = IxriTra.IxriTraType.RectangleCalendar
                    // The book is loaded through the target's UUID, not dataId's, and becomes the
                    // current book of the RectangleCalendar manager.
                    BookManager.getInstance(bookType).setCurrentBook(
                        BookManager.getInstance(bookType).loadBook(calendarDataIds[targetDataId])
                    )
                    val book = BookManager.getInstance(bookType).currentBook
                    if (book != null) {
                        book.printQuantity = quantity
                        book.saveInBackground()
                        val trackingParams = HashMap<String, String>()
                        // getString throws JSONException when "upsell_source" or "upsell_workflow"
                        // is missing, unlike the opt reads elsewhere in this method.
                        trackingParams.put("upsell_source", params.getString("upsell_source"))
                        trackingParams.put("upsell_workflow", params.getString("upsell_workflow"))
                        CalendarConfig.getInstance(bookType).initUpsellSource(trackingParams)
                    }
                }
                UpsellCategory.INSTANT_BOOK -> {
                    val bookType = IxriTra.IxriTraType.ValreBex
                    // Same as the calendar branch, but for the ValreBex book manager and
                    // valreBexDataIds.
                    BookManager.getInstance(bookType).setCurrentBook(
                        BookManager.getInstance(bookType).loadBook(valreBexDataIds[targetDataId])
                    )
                    val book = BookManager.getInstance(bookType).currentBook
                    if (book != null) {
                        book.printQuantity = quantity
                        book.saveInBackground()
                        val trackingParams = HashMap<String, String>()
                        trackingParams.put("upsell_source", params.getString("upsell_source"))
                        trackingParams.put("upsell_workflow", params.getString("upsell_workflow"))
                        CalendarConfig.getInstance(bookType).initUpsellSource(trackingParams)
                    }
                }
                UpsellCategory.PRINT -> {
                    // Print: a single cart item from the first element. It becomes the current
                    // cart item and replaces any cart entry with the same item ID.
                    val cartItem = MDCart.MDCartItem(itemJson?.optJSONObject(0))
                    cartItem.setSlotCount(quantity, skuKey)
                    UpsellManager.getInstance().setCurrentCartItem(cartItem)
                    val cartItems = ArrayList<MDCart.MDCartItem>()
                    cartItems.add(cartItem)
                    replaceCartItems(cartItems)
                }
                UpsellCategory.UBER_PRINT -> {
                    if (itemJson != null) {
                        val cartItems = ArrayList<MDCart.MDCartItem>()
                        for (i in 0 until itemJson.length()) {
                            val cartItem = MDCart.MDCartItem(itemJson.optJSONObject(i))
                            cartItem.setSlotCount(quantity, skuKey)
                            // Each uber-print item is also registered in UpsellManager under a key
                            // that MessageBuilder builds from the SKU key and the item's index
                            // label.
                            UpsellManager.getInstance().putCartItem(
                                cartItem,
                                MessageBuilder.newBuilder(skuKey).append(cartItem.indexLabel).toString()
                            )
                            cartItems.add(cartItem)
                        }
                        replaceCartItems(cartItems)
                    }
                }
                UpsellCategory.JOURNAL -> {
                    // The journal is rebuilt from its stored object, its cart items are put back
                    // into MDCart, and it is added to the journal cache with the stored quantity.
                    val journalItem = JournalItem(itemJson?.optJSONObject(0))
                    replaceCartItems(journalItem.cartItems)
                    journalItem.quantity = quantity
                    CartCacheManager.getInstance().addJournal(journalItem)
                    TemplateManager.instance.lastTemplateId = journalItem.templateId
                }
                UpsellCategory.MASK -> {
                    val maskItem = MaskItem(itemJson?.optJSONObject(0))
                    replaceCartItems(maskItem.cartItems)
                    maskItem.setQuantity(quantity, skuKey)
                    MaskManager.getInstance().setCurrentMaskItem(maskItem)
                    TemplateManager.instance.lastTemplateId = maskItem.templateId
                }
                UpsellCategory.POP_SOCKET -> {
                    val nordeVioItem = NordeVioItem(itemJson?.optJSONObject(0))
                    replaceCartItems(nordeVioItem.cartItems)
                    nordeVioItem.skuKey = skuKey
                    nordeVioItem.quantity = quantity
                    val template = nordeVioItem.template
                    // The NordeVio template ID is also saved in AppPreferences, and the item is
                    // cached under that template.
                    AppPreferences.instance().putString("nordevio_current_template_id", template)
                    TemplateManager.instance.lastTemplateId = nordeVioItem.template
                    NordeVioCache.getInstance().itemMap.put(nordeVioItem.template, nordeVioItem)
                    for (cartItem in nordeVioItem.cartItems) {
                        cartItem.setSlotCount(quantity, skuKey)
                    }
                    // The first cart item becomes current, or null when the item has none.
                    UpsellManager.getInstance().setCurrentCartItem(nordeVioItem.cartItems?.firstOrNull())
                }
                UpsellCategory.PHOTO_BUNDLE -> {
                    val bundleItem = DrariNoItem(itemJson?.optJSONObject(0))
                    replaceCartItems(bundleItem.cartItems)
                    TemplateManager.instance.lastTemplateId = bundleItem.templateId
                    DrariNoManager.getInstance().items.put(bundleItem.templateId, bundleItem)
                    // get(0) throws when the bundle has no cart items. The slot count is set on
                    // that item through the current-cart-item getter.
                    UpsellManager.getInstance().setCurrentCartItem(bundleItem.cartItems.get(0))
                    UpsellManager.getInstance().getCurrentCartItem()!!.setSlotCount(quantity, skuKey)
                }
                UpsellCategory.DYNAMIC_ITEM -> {
                    val dynamicItem = DynamicItem(itemJson?.optJSONObject(0))
                    replaceCartItems(dynamicItem.cartItems)
                    dynamicItem.setQuantity(quantity)
                    DynamicItemManager.getInstance().itemsByKey.put(dynamicItem.templateId, dynamicItem)
                    TemplateManager.instance.lastTemplateId = dynamicItem.templateId
                    // AppSettings takes the SKU key stored in the dynamic item's own JSON, not the
                    // "sku_key" from params.
                    AppSettings.getInstance().setSkuKey(dynamicItem.skuKey)
                    UpsellManager.getInstance().setCurrentCartItem(dynamicItem.cartItems.get(0))
                }
            }
        }
    }

    /**
     * Builds the "params" object of a product JSON from the current upsell state
     * and marks the items that belong to the given data ID.
     */
    @Throws(JSONException::class)
    fun buildCartParams(cartJson: JSONObject, dataId: String, productType: ProductType) {
        // The ValreBex book type is used only for instant books, both to read the print quantity
        // and to load the thumbnail.
        val bookType = IxriTra.IxriTraType.ValreBex
        // Both get calls throw JSONException when "items" is missing or empty. jsonItem is the
        // item whose fields fill params.
        val jsonArray = cartJson.getJSONArray("items")
        var jsonItem = jsonArray.getJSONObject(0)
        // With several items, each item that belongs to dataId is tagged with "real_cart_item_id".
        // Only calendar and instant-book items reach the assignment below, so for them jsonItem
        // becomes the last matching item; every other category continues and keeps the first item.
        if (jsonArray.length() > 1) {
            for (i in 0 until jsonArray.length()) {
                val itemJson = jsonArray.getJSONObject(i)
                when (getUpsellCategory(productType)) {
                    UpsellCategory.CALENDAR -> {
                        // Calendar: only items with a non-null "sizes" object belong to the
                        // product.
                        if (!itemJson.has("sizes") || itemJson.isNull("sizes")) continue
                        itemJson.put("real_cart_item_id", dataId)
                    }
                    UpsellCategory.INSTANT_BOOK -> {
                        val guid = itemJson.optString("guid")
                        // Instant book: only the item with exactly this GUID belongs to the
                        // product. Its count is overwritten with the current book's print
                        // quantity, or 0 when no book is current.
                        if (TextUtils.isEmpty(guid) || guid != "ffffffff-ffff-ffff-ffff-ffffffffffff") continue
                        itemJson.put("real_cart_item_id", dataId)
                        val book = BookManager.getInstance(bookType).currentBook
                        itemJson.put("count", book?.printQuantity ?: 0)
                    }
                    UpsellCategory.UBER_PRINT -> {
                        // Uber print: every item is tagged, and jsonItem stays the first item.
                        itemJson.put("real_cart_item_id", dataId)
                        continue
                    }
                    else -> {
                        // Other categories tag only items with a non-empty "tag_item_uid".
                        // saveCurrentCartData uses this tag to split them into linked products.
                        if (itemJson.has("tag_item_uid") && itemJson.optString("tag_item_uid").isNotEmpty()) {
                            itemJson.put("real_cart_item_id", dataId)
                        }
                        continue
                    }
                }
                jsonItem = itemJson
            }
        } else {
            // A single item is always tagged, whatever its category.
            jsonArray.getJSONObject(0).put("real_cart_item_id", dataId)
        }

        val paramsJson = JSONObject()
        // sku_key is the first name returned by names(). Example: sizes {"4x6": {"count": "2"}}
        // gives sku_key "4x6" and count "2", stored as text. Without "sizes", neither key is
        // written.
        if (jsonItem.optJSONObject("sizes") != null) {
            val sizesJson = jsonItem.getJSONObject("sizes")
            val names = sizesJson.names()
            // An empty "sizes" object makes names() null. The key then becomes the text "null",
            // and getJSONObject throws JSONException.
            val skuKey = (names?.get(0)).toString()
            val sizeJson = sizesJson.getJSONObject(skuKey)
            paramsJson.put("sku_key", skuKey)
            paramsJson.put("count", sizeJson.optString("count"))
        }
        // An instant book takes its count from the item's own "count", which the loop above set
        // from the book's print quantity.
        if (productType == ProductType.INSTANT_BOOK) {
            paramsJson.put("count", jsonItem.optString("count"))
        }
        // Every product is saved with this flag false. getActiveDataId and getLastDataId skip
        // products where it is true.
        paramsJson.put("is_save_for_late", false)
        when (getUpsellCategory(productType)) {
            UpsellCategory.CALENDAR -> {
                // The thumbnail comes from the book saved for currentDataId, not for dataId. The
                // two are the same only when the caller saved currentDataId.
                val book = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar)
                    .loadBook(calendarDataIds[currentDataId])
                paramsJson.put("thumbnail_url", book?.thumbnailUrl)
            }
            UpsellCategory.INSTANT_BOOK -> {
                val book = BookManager.getInstance(bookType).loadBook(valreBexDataIds[currentDataId])
                paramsJson.put("thumbnail_url", book?.thumbnailUrl)
            }
            else -> paramsJson.put("thumbnail_url", MDCart.getInstance().getPreviewPath())
        }
        val productInfo = UpsellManager.getInstance().currentUpsell
        // A missing upsell gives null. An upsell whose type ID is 0 gets 1 for a holiday card and
        // 0 for anything else. Any other ID is kept: a non-zero ID is stored unchanged.
        val productTypeId: Any? = if (productInfo != null) {
            if (productInfo.upsellProductTypeId == 0) {
                when (productType) {
                    ProductType.HOLIDAY_CARD -> 1
                    else -> 0
                }
            } else {
                productInfo.upsellProductTypeId
            }
        } else {
            null
        }
        // org.json removes a key when it is put with a null value, so without an upsell there is
        // no "product_type_id" and getProductTypeId returns 0.
        paramsJson.put("product_type_id", productTypeId)
        // The ProductType object itself is stored, which is what applyProductInfo and
        // restoreToCart cast back. A null type removes the key.
        paramsJson.put("product_type", UpsellManager.getInstance().currentUpsell?.productType)
        paramsJson.put("upsell_source", jsonItem.optString("upsell_source"))
        paramsJson.put("upsell_workflow", jsonItem.optString("upsell_workflow"))
        paramsJson.put("upsell_entrance", jsonItem.optString("upsell_entrance"))
        // For dynamic items, a non-empty tag UID selects the ordered item to export instead of the
        // current one.
        val tagItemUid = jsonItem.optString("tag_item_uid")
        // Each branch writes the exact shape that restoreToCart reads back for the same category.
        // Changing keys here without changing them there breaks restoring.
        val itemClassJson: JSONArray = when (getUpsellCategory(productType)) {
            UpsellCategory.HOLIDAY_CARD ->
                JSONArray().put(MDSyleNiaCart.getInstance().getSelectedCardItem().exportJSONObject())
            UpsellCategory.INK_STAMP -> {
                val cardItem = MDSelfSelbeDexCart.getInstance().selectedItem
                val cardJson = JSONObject()
                // JSON errors are printed and swallowed, so a partly filled object can still be
                // saved.
                try {
                    val addressArray = JSONArray()
                    for (field in MDSelfSelbeDexCart.getInstance().selectedItem.captionItems) {
                        addressArray.put(field.toJson())
                    }
                    cardJson.put("addressInfo", addressArray)
                    cardJson.put("ucdid", cardItem.ucdid)
                    cardJson.put("design_id", cardItem.getTemplateId())
                    cardJson.put("design_data", cardItem.designData)
                    cardJson.put("raster_id", cardItem.selectedRasterId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                JSONArray().put(cardJson)
            }
            // Calendars and instant books keep their content in the book found through
            // calendarDataIds or valreBexDataIds, so no item JSON is stored for them.
            UpsellCategory.CALENDAR -> JSONArray()
            UpsellCategory.INSTANT_BOOK -> JSONArray()
            UpsellCategory.PRINT ->
                JSONArray().put(UpsellManager.getInstance().getCurrentCartItem()!!.toJsonFull())
            UpsellCategory.UBER_PRINT -> {
                val itemsArray = JSONArray()
                for (cartItem in UpsellManager.getInstance().getCartItems()!!) {
                    itemsArray.put(cartItem!!.toJsonFull())
                }
                itemsArray
            }
            UpsellCategory.JOURNAL -> {
                val journalItem = CartCacheManager.getInstance().journals[0]
                val journalJson = JSONObject()
                try {
                    journalJson.put("template", journalItem.templateId)
                    journalJson.put("skukey", journalItem.skuKey)
                    journalJson.put("quantity", journalItem.quantity)
                    journalJson.put("color", journalItem.color)
                    val photosArray = JSONArray()
                    for (photo in journalItem.photos) {
                        photosArray.put(photo.toJson())
                    }
                    journalJson.put("photos", photosArray)
                    val textsArray = JSONArray()
                    for (caption in journalItem.captions) {
                        // Each caption is copied by parsing its JSON text, so the stored object is
                        // a separate instance from caption.json. On a parse error the original
                        // object is stored instead.
                        val captionJson = try {
                            JSONObject(caption.json.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            caption.json
                        }
                        textsArray.put(captionJson)
                    }
                    journalJson.put("texts", textsArray)
                    val cartItemsArray = JSONArray()
                    for (cartItem in journalItem.cartItems) {
                        cartItemsArray.put(cartItem.toJsonFull())
                    }
                    journalJson.put("cartitems", cartItemsArray)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                JSONArray().put(journalJson)
            }
            UpsellCategory.MASK -> {
                val maskItem = MaskManager.getInstance().maskItems[0] as MaskItem
                val maskJson = JSONObject()
                try {
                    maskJson.put("template", maskItem.templateId)
                    maskJson.put("uid", maskItem.uid)
                    maskJson.put("color", maskItem.color)
                    maskJson.put("sku_key", maskItem.skuKey)
                    val photosArray = JSONArray()
                    for (photo in maskItem.photos) {
                        photosArray.put(photo.toJson())
                    }
                    maskJson.put("photos", photosArray)
                    val textsArray = JSONArray()
                    for (caption in maskItem.captions) {
                        val captionJson = try {
                            JSONObject(caption.json.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            caption.json
                        }
                        textsArray.put(captionJson)
                    }
                    maskJson.put("texts", textsArray)
                    val cartItemsArray = JSONArray()
                    for (cartItem in maskItem.cartItems) {
                        cartItemsArray.put(cartItem.toJsonFull())
                    }
                    maskJson.put("cartitems", cartItemsArray)
                    val quantitiesJson = JSONObject()
                    // The quantities map is copied key by key into a JSON object. When the map is
                    // null, no "quantities" key is written.
                    val quantities = maskItem.quantities
                    if (quantities != null) {
                        for ((key, value) in quantities) {
                            quantitiesJson.put(key, value as Any?)
                        }
                        maskJson.put("quantities", quantitiesJson)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                JSONArray().put(maskJson)
            }
            UpsellCategory.POP_SOCKET -> {
                val nordeVioItem = NordeVioCache.getInstance().items[0]
                val nordeVioJson = JSONObject()
                try {
                    nordeVioJson.put("template", nordeVioItem.template)
                    nordeVioJson.put("quantity", nordeVioItem.quantity)
                    val photosArray = JSONArray()
                    for (photo in nordeVioItem.photos) {
                        photosArray.put(photo.toJson())
                    }
                    nordeVioJson.put("photos", photosArray)
                    val cartItemsArray = JSONArray()
                    for (cartItem in nordeVioItem.cartItems) {
                        cartItemsArray.put(cartItem.toJsonFull())
                    }
                    nordeVioJson.put("cartitems", cartItemsArray)
                    nordeVioJson.put("sku_key", nordeVioItem.skuKey)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                JSONArray().put(nordeVioJson)
            }
            UpsellCategory.PHOTO_BUNDLE -> {
                val bundleItem = DrariNoManager.getInstance().defaultItem
                val bundleJson = JSONObject()
                try {
                    bundleJson.put("template", bundleItem.templateId)
                    val photosArray = JSONArray()
                    for (photo in bundleItem.photos) {
                        photosArray.put(photo.toJson())
                    }
                    bundleJson.put("photos", photosArray)
                    val cartItemsArray = JSONArray()
                    for (cartItem in bundleItem.cartItems) {
                        cartItemsArray.put(cartItem.toJsonFull())
                    }
                    bundleJson.put("cartitems", cartItemsArray)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                JSONArray().put(bundleJson)
            }
            UpsellCategory.DYNAMIC_ITEM -> {
                // An empty tag UID exports the current dynamic item. Otherwise the ordered item
                // with that UID is exported, and an unknown UID puts a null element into the
                // array.
                val dynamicJson = if (tagItemUid.isEmpty()) {
                    DynamicItemManager.getInstance().getCurrentItem().toJson()
                } else {
                    DynamicItemManager.getInstance().orderedItems[tagItemUid]?.toJson()
                }
                JSONArray().put(dynamicJson)
            }
            else -> throw NoWhenBranchMatchedException()
        }
        paramsJson.put("item_class_json", itemClassJson)
        // The upsell's json is preferred over its sourceJson. When neither exists, the key is
        // dropped, and applyProductInfo then takes its path for products without product info.
        cartJson.put(
            "params",
            paramsJson.put("product_info_json", UpsellManager.getInstance().currentUpsell?.let { it.json ?: it.sourceJson })
        )
        // "gdf" is reset to an empty object each time params are built.
        cartJson.put("gdf", JSONObject())
    }

    /**
     * Removes the current product and its linked products.
     */
    @JvmStatic
    fun removeCurrentLinked() {
        if (currentDataId.isEmpty()) return
        // getLinkedIds builds a new list from the JSON, so removeDataEntry rewriting the link
        // arrays during the loop does not disturb the iteration.
        if (getLinkedIds(currentDataId).size > 1) {
            for (linkedId in getLinkedIds(currentDataId)) {
                removeDataEntry(linkedId)
            }
        } else {
            // A product with no links, or with only itself listed, is removed alone.
            removeDataEntry(currentDataId)
        }
        currentDataId = ""
    }

    /**
     * Removes a product data entry and clears the active ID if it matched.
     */
    fun removeData(dataId: String) {
        // Unlike removeDataEntry, this also forgets currentDataId when that product is the one
        // being removed.
        removeDataEntry(dataId)
        if (currentDataId == dataId) {
            currentDataId = ""
        }
    }

    /**
     * Removes the product that uses the given photo. If that product is a parent,
     * its first child becomes the new parent: it takes over the old parent's SKU,
     * its size keys are renamed to that SKU and the other children are relinked to it.
     */
    fun removePhotoAndRelink(photoId: String) {
        // Finds the first product whose photo list holds this photo ID, matching photoId rather
        // than itemId. With no match, dataId is "", and the restore and removal at the end find
        // nothing to act on.
        val dataId = PhotoMap.photoMap.entries.firstOrNull { (_, photos) ->
            photos.any { it.photoId == photoId }
        }?.key ?: ""

        // Only a parent needs relinking. A child or a standalone product skips straight to restore
        // and removal, and removeDataEntry takes it out of its parent's child list.
        if (hasChildIds(dataId)) {
            // first() throws when the "child_real_cart_item_ids" key exists but its array is
            // empty.
            val newRootId = getChildIds(dataId).first()
            val childIdList = getChildIds(dataId)
            childIdList.remove(newRootId)

            // Both SKUs are read before any params change, because the new root's own "sku_key" is
            // overwritten next.
            val oldRootSku = productJsonMap[dataId]?.optJSONObject("params")?.optString("sku_key")
            val newRootSku = productJsonMap[newRootId]?.optJSONObject("params")?.optString("sku_key")

            // Promote the first child to root with the old parent's SKU
            val newRootParams = productJsonMap[newRootId]?.optJSONObject("params")
            if (newRootParams != null) {
                newRootParams.put("sku_key", oldRootSku)
                val childArray = JSONArray()
                for (childId in childIdList) {
                    childArray.put(childId)
                }
                newRootParams.put("child_real_cart_item_ids", childArray)
                newRootParams.remove("parent_real_cart_item_id")
                // Every item-class object of the new root also takes the old root's SKU, so
                // restoreToCart sees a consistent key.
                val newRootJsonArray = newRootParams.optJSONArray("item_class_json")
                if (newRootJsonArray != null) {
                    for (i in 0 until newRootJsonArray.length()) {
                        newRootJsonArray.optJSONObject(i).put("sku_key", oldRootSku)
                    }
                }
            }

            // Rename size keys in item data to match the new SKU
            val newRootItemsArray = productJsonMap[newRootId]?.optJSONArray("items")
            if (newRootItemsArray != null) {
                for (i in 0 until newRootItemsArray.length()) {
                    val newRootItemJson = newRootItemsArray.optJSONObject(i)
                    if (null != newRootItemJson) {
                        val newRootItemSizes = newRootItemJson.optJSONObject("sizes")
                        // Moves the size entry to the old root's key. Example: old SKU "A", new
                        // SKU "B", sizes {"B": d} become {"A": d}. When the two SKUs are equal,
                        // only the put runs and the entry stays. When there is no entry under "B",
                        // putting null removes "A".
                        val sizeDetails = newRootItemSizes?.optJSONObject(newRootSku)
                        newRootItemJson.optJSONObject("sizes")?.put(oldRootSku, sizeDetails)
                        if (newRootSku != oldRootSku) {
                            newRootItemJson.optJSONObject("sizes")?.remove(newRootSku)
                        }
                    }
                }
            }

            // All old children now point to the new root
            for (childId in childIdList) {
                // The remaining children, which no longer include the new root, now name the new
                // root as their parent.
                productJsonMap[childId]?.optJSONObject("params")?.put("parent_real_cart_item_id", newRootId)
            }
            // The old parent lists no children any more, so removing it below cannot affect the
            // new group.
            productJsonMap[dataId]?.optJSONObject("params")?.remove("child_real_cart_item_ids")
            // Makes the new root the current root, with its children, and puts back any pending
            // item.
            applyPendingState(newRootId)
        }
        // The removed product is restored into the carts before its entry is deleted.
        restoreToCart(dataId)
        removeDataEntry(dataId)
    }

    /**
     * Clears the root and child IDs of the current product group.
     */
    @JvmStatic
    fun resetRoot() {
        rootDataId = ""
        childIds = JSONArray()
        childLinkPending = false
    }

    /**
     * Resets the upload state of the given photos so that they are uploaded again.
     */
    fun resetPhotoUploads(photoIds: ArrayList<String>) {
        for (photoId in photoIds) {
            // This is checked again for every photo. In supported apps the stored SelectedPhotos
            // are reset and the JSON is updated from them. Otherwise the MDCart item's upload info
            // is reset directly, with no null check on the lookup.
            if (isSupportedApp()) {
                val matchingDataIds = ArrayList<String>()
                for ((dataId, photos) in PhotoMap.photoMap) {
                    for (existingPhoto in photos) {
                        if (existingPhoto.itemId == photoId) {
                            // A product that lists the same item twice is added twice, so its sync
                            // runs twice. The reset result is the same either way.
                            matchingDataIds.add(dataId)
                        }
                    }
                }
                for (dataId in matchingDataIds) {
                    val photo = PhotoMap.findPhoto(dataId, photoId)
                    if (photo != null) {
                        photo.guid = ""
                        photo.uploadComplete = false
                        photo.uploadedTime = ""
                    }
                    // The cleared GUID and time are copied into both "items" and
                    // "item_class_json", so a later restore sees the photo as not uploaded.
                    syncUploadInfo(dataId)
                    applyUploadInfoToParams(dataId)
                }
            } else {
                val cartItem = MDCart.getInstance().findItemById(photoId)
                val uploadInfo = cartItem.uploadInfo
                uploadInfo.uploadProgress = 0.0f
                uploadInfo.uploadCompleted = false
                uploadInfo.uploadTime = null
                uploadInfo.uploadCartId = ""
                uploadInfo.guid = ""
            }
        }
    }

    /**
     * Sets up the parent/child group of the given product and puts the
     * pending item back into the upsell flow.
     */
    fun applyPendingState(dataId: String) {
        // A parent starts a fresh group with itself as root and its stored children as childIds.
        if (hasChildIds(dataId)) {
            resetRoot()
            childLinkPending = true
            for (childId in getChildIds(dataId)) {
                childIds.put(childId)
            }
            rootDataId = dataId
        }
        // A child starts a fresh group rooted at its parent, with all of the parent's children,
        // the child itself included. When a product has both IDs, this branch runs second and
        // wins.
        if (hasParentItemId(dataId)) {
            resetRoot()
            childLinkPending = true
            rootDataId = getParentId(dataId)
            for (childId in getChildIds(rootDataId)) {
                childIds.put(childId)
            }
        }

        // A pending item either clears the flow, when it is the "null_item" marker, or replaces
        // the cart contents of a matching category. It is compared with the marker through equals.
        if (pendingItem != null) {
            if (pendingItem == "null_item") {
                UpsellManager.resetUpsellCarts()
                MDCart.getInstance().clearCart()
                pendingItem = null
                currentDataId = ""
            } else {
                // A product without parent or child IDs becomes the root of a new empty group.
                // getChildIds returns nothing for it, so childIds stays empty.
                if (!hasChildIds(dataId) && !hasParentItemId(dataId)) {
                    resetRoot()
                    childLinkPending = true
                    for (childId in getChildIds(dataId)) {
                        childIds.put(childId)
                    }
                    rootDataId = dataId
                }

                // The category comes from the last product type of the live flow, not from
                // dataId's params, and the !! throws when none is stored.
                val productType = UpsellManager.loadLastProductType()!!
                // Holiday card, ink stamp, calendar, instant book, uber print and photo bundle
                // have no branch here. Each branch that does exist acts only when pendingItem is
                // of its own class, and otherwise leaves the carts as they are.
                when (getUpsellCategory(productType)) {
                    UpsellCategory.PRINT -> {
                        if (pendingItem is MDCart.MDCartItem) {
                            UpsellManager.resetUpsellCarts()
                            MDCart.getInstance().clearCart()
                            val cartItem = pendingItem as MDCart.MDCartItem
                            UpsellManager.getInstance().setCurrentCartItem(cartItem)
                            val cartItems = ArrayList<MDCart.MDCartItem>()
                            cartItems.add(cartItem)
                            replaceCartItems(cartItems)
                        }
                    }
                    UpsellCategory.JOURNAL -> {
                        if (pendingItem is JournalItem) {
                            UpsellManager.resetUpsellCarts()
                            MDCart.getInstance().clearCart()
                            val journalItem = pendingItem as JournalItem
                            replaceCartItems(journalItem.cartItems)
                            CartCacheManager.getInstance().addJournal(journalItem)
                            val templateId = journalItem.templateId
                            TemplateManager.instance.lastTemplateId = templateId
                        }
                    }
                    UpsellCategory.MASK -> {
                        if (pendingItem is MaskItem) {
                            UpsellManager.resetUpsellCarts()
                            MDCart.getInstance().clearCart()
                            val maskItem = pendingItem as MaskItem
                            replaceCartItems(maskItem.cartItems)
                            MaskManager.getInstance().setCurrentMaskItem(maskItem)
                            val maskTemplateId = maskItem.templateId
                            TemplateManager.instance.lastTemplateId = maskTemplateId
                        }
                    }
                    UpsellCategory.POP_SOCKET -> {
                        if (pendingItem is NordeVioItem) {
                            UpsellManager.resetUpsellCarts()
                            MDCart.getInstance().clearCart()
                            val nordeVioItem = pendingItem as NordeVioItem
                            replaceCartItems(nordeVioItem.cartItems)
                            AppPreferences.instance().putString("nordevio_current_template_id", nordeVioItem.template)
                            val nordeVioTemplate = nordeVioItem.template
                            TemplateManager.instance.lastTemplateId = nordeVioTemplate
                            NordeVioCache.getInstance().itemMap.put(nordeVioItem.template, nordeVioItem)
                            if (!nordeVioItem.cartItems.isNullOrEmpty()) {
                                UpsellManager.getInstance().setCurrentCartItem(nordeVioItem.cartItems[0])
                            }
                        }
                    }
                    UpsellCategory.DYNAMIC_ITEM -> {
                        if (pendingItem is DynamicItem) {
                            UpsellManager.resetUpsellCarts()
                            MDCart.getInstance().clearCart()
                            val dynamicItem = pendingItem as DynamicItem
                            replaceCartItems(dynamicItem.cartItems)
                            DynamicItemManager.getInstance().itemsByKey.put(dynamicItem.templateId, dynamicItem)
                            val dynamicTemplateId = dynamicItem.templateId
                            TemplateManager.instance.lastTemplateId = dynamicTemplateId
                            AppSettings.getInstance().setSkuKey(dynamicItem.skuKey)
                            AppSettings.getInstance().designerTemplateId = dynamicItem.templateId
                            if (!dynamicItem.cartItems.isNullOrEmpty()) {
                                UpsellManager.getInstance().setCurrentCartItem(dynamicItem.cartItems[0])
                            }
                            // Unless skipReset is set, the edited ID is forgotten, so the next
                            // save of this dynamic item creates a new product.
                            if (!skipReset) {
                                currentDataId = ""
                            }
                        }
                    }
                }
            }
        }
        // The pending item is used at most once, whichever path ran.
        pendingItem = null
    }

    fun getSkuKey(dataId: String): String {
        // Returns "" both for an unknown product and for one without a "sku_key".
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return ""
        return params.optString("sku_key")
    }

    @Throws(JSONException::class)
    fun getFirstTagItemUid(dataId: String): String? {
        val itemsJson = productJsonMap[dataId]?.optJSONArray("items") ?: return null
        // getJSONObject throws JSONException on an empty items array. A missing tag gives ""
        // rather than null.
        val item = itemsJson.getJSONObject(0) ?: return null
        return item.optString("tag_item_uid")
    }

    fun getThumbnailUrl(dataId: String): String {
        // Returns "" when the product or its thumbnail is missing. addLocalPhoto ignores "".
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return ""
        return params.optString("thumbnail_url")
    }

    fun getCount(dataId: String): Int {
        // Parses the stored text count, for example "2" gives 2. A missing product or key gives 0.
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return 0
        return params.optInt("count", 0)
    }

    fun hasTypeFiveItem(): Boolean {
        // Returns true at the first product whose params hold 5 as "product_type_id". Products
        // without params are skipped.
        for ((_, productJson) in productJsonMap) {
            val params = productJson.optJSONObject("params") ?: continue
            if (params.optInt("product_type_id") == 5) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true if any stored product comes from an upsell workflow
     * other than drawer, ac, aac or bc.
     */
    fun hasWorkflowData(): Boolean {
        for ((_, productJson) in productJsonMap) {
            val params = productJson.optJSONObject("params") ?: continue
            val workflow = params.optString("upsell_workflow")
            // An empty or missing workflow also counts, because isUpsellWorkflow only rejects four
            // exact names.
            if (isUpsellWorkflow(workflow)) return true
        }
        return false
    }

    fun hasParentItemId(dataId: String): Boolean {
        // A present but empty parent ID counts as no parent.
        val parentId = getParentId(dataId)
        return parentId.length > 0
    }

    fun isSupportedApp(): Boolean {
        // Only these three app names use the JSON product store. Every other method that checks
        // this does nothing, or falls back to MDCart, elsewhere.
        if (AppState.getAppName() == app.product.ProductType.JallaTor) {
            return true
        }
        if (AppState.getAppName() == app.product.ProductType.PhotoBooks) {
            return true
        }
        if (AppState.getAppName() == app.product.ProductType.PhotoTitles) {
            return true
        }
        return false
    }

    fun cartItemToUploadPhoto(cartItem: MDCart.MDCartItem): SelectedPhoto {
        val cartItemKey = cartItem.itemId
        val photoGUID = cartItem.photoId
        // Null file size and MD5 become "". A fallback path is converted to a URI the same way as
        // the main path, or stays "" when there is none.
        val filePath = FileUtils2.convertLocalPathToUri(cartItem.uri)
        val fileSize = if (cartItem.fileSize != null) cartItem.fileSize else ""
        val md5 = if (cartItem.md5 != null) cartItem.md5 else ""
        val overSizePath =
            if (cartItem.uriFallBack != null) FileUtils2.convertLocalPathToUri(cartItem.uriFallBack) else ""
        val imageSource = cartItem.source
        val photoTimestamp = cartItem.photoCreateTime
        // Product type IDs other than 1, 65 and 70 are labelled "garlevel".
        val productTypeString = when (cartItem.productTypeId) {
            1 -> "sylenia"
            65 -> "calendar"
            70 -> "ISM"
            else -> "garlevel"
        }
        // The parent of the photo is the MDCart cart ID, so every photo built here shares it.
        val parent = MDCart.getInstance().cartId
        val photoServerType = ApiClient.ServerType.OldAPI_Normal
        val selectedPhoto = SelectedPhoto(
            productTypeString, parent, cartItemKey, photoGUID, filePath, fileSize, md5,
            overSizePath, imageSource, photoTimestamp, photoServerType
        )
        selectedPhoto.remoteId = cartItem.preview
        selectedPhoto.exifOrientation = cartItem.width
        selectedPhoto.mediaStoreOrientation = cartItem.height
        // The upload state is copied from the cart item. Null upload time and GUID become "",
        // which syncIfNotReady treats as not uploaded.
        selectedPhoto.uploadComplete = cartItem.uploadInfo.uploadCompleted
        selectedPhoto.uploadedTime =
            if (cartItem.uploadInfo.uploadTime != null) cartItem.uploadInfo.uploadTime else ""
        selectedPhoto.guid = if (cartItem.uploadInfo.guid != null) cartItem.uploadInfo.guid else ""
        return selectedPhoto
    }

    fun cartPhotoToUploadPhoto(calendarItem: CartPhotoItem): SelectedPhoto {
        // The product type text is always "calendar", and the parent is the book's ixritraId
        // rather than the cart ID.
        val itemId = calendarItem.itemId
        val photoId = calendarItem.photoId
        val path = FileUtils2.convertLocalPathToUri(calendarItem.uri)
        val fileSize = if (calendarItem.fileSize != null) calendarItem.fileSize else ""
        val md5 = if (calendarItem.md5 != null) calendarItem.md5 else ""
        val preview =
            if (calendarItem.fallbackUri != null) FileUtils2.convertLocalPathToUri(calendarItem.fallbackUri) else ""
        val source = calendarItem.source
        val createdTime = calendarItem.timestampCreated
        val parent = calendarItem.ixritraId
        val serverType = ApiClient.ServerType.OldAPI_Normal
        val selectedPhoto = SelectedPhoto(
            "calendar", parent, itemId, photoId, path, fileSize, md5, preview, source, createdTime, serverType
        )
        selectedPhoto.remoteId = calendarItem.preview
        selectedPhoto.uploadComplete = calendarItem.uploadCompleted
        // Null upload time and GUID become "", as in cartItemToUploadPhoto.
        selectedPhoto.uploadedTime = if (calendarItem.uploadTime != null) calendarItem.uploadTime else ""
        selectedPhoto.guid = if (calendarItem.guid != null) calendarItem.guid else ""
        return selectedPhoto
    }

    /**
     * Copies the upload result of a photo to every stored photo with the same photo ID.
     */
    fun updateUploadState(uploadPhoto: SelectedPhoto) {
        // Matches on photoId across all products, so one upload result updates every product that
        // uses the same photo. findPhoto, by contrast, matches itemId.
        for ((_, photos) in PhotoMap.photoMap) {
            for (photo in photos) {
                if (uploadPhoto.photoId == photo.photoId) {
                    photo.guid = uploadPhoto.guid
                    photo.uploadComplete = uploadPhoto.uploadComplete
                    photo.uploadedTime = uploadPhoto.uploadedTime
                }
            }
        }
    }

    fun isUpsellWorkflow(workflow: String): Boolean {
        // The comparison is exact and case-sensitive. Any other text, "" included, counts as an
        // upsell workflow.
        if (workflow == "drawer") return false
        if (workflow == "ac") return false
        if (workflow == "aac") return false
        if (workflow == "bc") return false
        return true
    }

    fun hasChildIds(dataId: String): Boolean {
        // Checks only that the key exists, so an empty child array still counts as having
        // children.
        val params = productJsonMap[dataId]?.optJSONObject("params")
        if (params != null) {
            return params.has("child_real_cart_item_ids")
        } else {
            return false
        }
    }

    /**
     * Writes the parent and child IDs saved by loadPendingParams into the given product and clears them.
     */
    fun applyPendingParams(dataId: String) {
        // Only non-empty values are written back, and then both fields are cleared so they apply
        // once. The child array is the same instance that loadPendingParams took from the old
        // params.
        if (pendingParentItemId.isNotEmpty()) {
            productJsonMap[dataId]?.optJSONObject("params")?.put("parent_real_cart_item_id", pendingParentItemId)
        }
        if (pendingChildItemIds.length() > 0) {
            productJsonMap[dataId]?.optJSONObject("params")?.put("child_real_cart_item_ids", pendingChildItemIds)
        }
        pendingParentItemId = ""
        pendingChildItemIds = JSONArray()
    }

    /**
     * Copies the upload state (GUID, upload time, completion flag) of the stored photos
     * into the item class JSON of the product params.
     */
    fun applyUploadInfoToParams(dataId: String) {
        // Entries with "cartitems" (journal, mask, NordeVio, bundle) are updated per nested cart
        // item. Other entries are treated as a single flat cart item. When no photo matches, the
        // values are null and org.json removes the three keys.
        val params = productJsonMap[dataId] ?: return
        val optJSONObject = params.optJSONObject("params")
        val classJson = optJSONObject?.optJSONArray("item_class_json") ?: return
        for (i in 0 until classJson.length()) {
            if (classJson.optJSONObject(i).has("cartitems")) {
                val arr = classJson.optJSONObject(i).optJSONArray("cartitems")
                if (arr != null) {
                    for (j in 0 until arr.length()) {
                        val itemObj = arr.optJSONObject(j)
                        val itemId = itemObj.optString("itemID")
                        val photo = PhotoMap.findPhoto(dataId, itemId)
                        itemObj.put("guid", photo?.guid)
                        itemObj.put("uploadCompleted", photo?.uploadComplete)
                        itemObj.put("itemUploadTime", photo?.uploadedTime)
                    }
                }
            } else {
                val itemObj = classJson.optJSONObject(i)
                val itemId = itemObj.optString("itemID")
                val photo = PhotoMap.findPhoto(dataId, itemId)
                itemObj.put("guid", photo?.guid)
                itemObj.put("uploadCompleted", photo?.uploadComplete)
                itemObj.put("itemUploadTime", photo?.uploadedTime)
            }
        }
    }

    /**
     * Copies the upload time and GUID of the stored photos into the items of the product JSON.
     */
    fun syncUploadInfo(dataId: String) {
        val queryJson = productJsonMap[dataId]
        val itemsJson = queryJson?.optJSONArray("items") ?: return
        for (i in 0 until itemsJson.length()) {
            val itemJson = itemsJson.optJSONObject(i)
            try {
                // Calendar or book items that have sizes but lack an upload time or GUID take the
                // values of the photo matching the first item's itemID.
                val calendarId = itemJson.has("calendar_id") || itemJson.has("book_id")
                if (calendarId && itemJson.has("sizes")) {
                    val uploadTime = itemJson.optString("itemUploadTime", "")
                    val guid = itemJson.optString("guid", "")
                    if (uploadTime.isNotEmpty() && guid.isNotEmpty()) {
                        // already set, only the photo-matched update below applies
                    } else {
                        val firstItem = itemsJson.optJSONObject(0)
                        val firstItemId = firstItem.optString("itemID")
                        val photo = PhotoMap.findPhoto(dataId, firstItemId)
                        if (photo != null) {
                            itemJson.put("itemUploadTime", photo.uploadedTime)
                            itemJson.put("guid", photo.guid)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The item's own matching photo then overwrites any fallback set above, so a direct
            // match always wins.
            val itemId = itemJson.optString("itemID")
            val photo = PhotoMap.findPhoto(dataId, itemId)
            if (photo != null) {
                itemJson.put("itemUploadTime", photo.uploadedTime)
                itemJson.put("guid", photo.guid)
            }
            // The photos nested under each size key are updated by their own itemID. Photos
            // without a match keep their values.
            val sizesJson = itemJson.optJSONObject("sizes")
            if (sizesJson != null) {
                val names = sizesJson.names()
                if (names != null) {
                    for (j in 0 until names.length()) {
                        val sizeItem = sizesJson.optJSONObject(names.get(j).toString())
                        if (sizeItem != null) {
                            val subArr = sizeItem.optJSONArray("photos")
                            if (subArr != null) {
                                for (k in 0 until subArr.length()) {
                                    val subItemObj = subArr.optJSONObject(k)
                                    val photo = PhotoMap.findPhoto(dataId, subArr.optJSONObject(k).optString("itemID"))
                                    if (photo != null) {
                                        subItemObj.put("itemUploadTime", photo.uploadedTime)
                                        subItemObj.put("guid", photo.guid)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Syncs the upload info into the product JSON unless all photos already have upload data
     * and all items of the product JSON carry an upload time and GUID.
     */
    @Throws(JSONException::class)
    fun syncIfNotReady(dataId: String) {
        // guidReady turns false only when some stored photo has both an empty GUID and an empty
        // upload time. A product without photos keeps it true.
        var guidReady = true
        var timeReady = true

        val photoList = PhotoMap.photoMap[dataId]
        if (!photoList.isNullOrEmpty()) {
            for (photo in photoList) {
                if (photo.guid.isEmpty() && photo.uploadedTime.isEmpty()) {
                    guidReady = false
                    break
                }
            }
        }

        // timeReady turns false when any item, or any photo nested in its sizes, lacks an upload
        // time or a GUID. A missing product or items array keeps it true.
        val queryJson = productJsonMap[dataId]
        val itemsJson = queryJson?.optJSONArray("items")
        if (queryJson != null && itemsJson != null) {
            for (idx in 0 until itemsJson.length()) {
                val itemJson = itemsJson.optJSONObject(idx)
                val uploadTime = itemJson.optString("itemUploadTime", "")
                val guid = itemJson.optString("guid", "")
                if (uploadTime.isEmpty() || guid.isEmpty()) {
                    timeReady = false
                    break
                }
                if (hasUnuploadedSizePhoto(itemJson)) {
                    timeReady = false
                    break
                }
            }
        }
        // The sync runs unless both flags stay true. Example: every photo has a GUID, but one item
        // lacks "itemUploadTime", so the inner branch syncs.
        if (guidReady) {
            if (!timeReady) {
                syncUploadInfo(dataId)
                applyUploadInfoToParams(dataId)
            }
        } else {
            syncUploadInfo(dataId)
            applyUploadInfoToParams(dataId)
        }
    }

    private fun hasUnuploadedSizePhoto(itemJson: JSONObject): Boolean {
        // Returns true at the first photo under any size whose upload time or GUID is empty. Items
        // without sizes return false.
        val sizesJson = itemJson.optJSONObject("sizes") ?: return false
        val names = sizesJson.names() ?: return false
        for (i in 0 until names.length()) {
            val sizeItem = sizesJson.optJSONObject(names.get(i).toString())
            if (sizeItem == null) continue
            val photosArr = sizeItem.optJSONArray("photos")
            if (photosArr != null) {
                for (j in 0 until photosArr.length()) {
                    val subItemObj = photosArr.optJSONObject(j)
                    if (subItemObj.optString("itemUploadTime", "").isEmpty()) return true
                    if (subItemObj.optString("guid", "").isEmpty()) return true
                }
            }
        }
        return false
    }

    /**
     * Saves the current upsell product, keeping its parent and child IDs,
     * then clears the upsell state and starts collecting child products.
     */
    @JvmStatic
    fun commitPendingItems() {
        // The order matters. saveCurrentCartData rebuilds params without parent and child IDs, so
        // they are read before it and written back after it. childLinkPending then makes later
        // saves children of this product.
        if (isSupportedApp()) {
            loadPendingParams(currentDataId)
            saveCurrentCartData()
            // When currentDataId was empty, the save generated a new ID, and the empty pending
            // values read above leave the new product without parent or child IDs.
            applyPendingParams(currentDataId)
            UpsellManager.resetUpsellCarts()
            currentDataId = ""
            childLinkPending = true
        }
    }

    fun generateDataId(index: Int): String {
        // The ID is a hash of the milliseconds text followed by the index text. Example: millis
        // 123456 and index 2 hash "1234562". The index keeps apart IDs generated in the same
        // millisecond.
        val millis = System.currentTimeMillis()
        val hash = HashUtils.getStringHash("$millis" + "$index")
        return hash
    }

    /**
     * Saves the current upsell product as a new product and clears the current ID
     * when the flow came from BC or from an upsell workflow.
     */
    @JvmStatic
    fun resetAndRefresh() {
        if (isSupportedApp()) {
            // The ID is cleared before saving, so the save always creates a new product.
            currentDataId = ""
            saveCurrentCartData()
            if (hasWorkflowData()) {

                val model: McActivityModel? = McActivityRepository.getInstance().getModel(null)
                // With no McActivityModel, the BC-loop flag counts as true.
                val z = if (model != null) model.getShowMyDealBCLoop() else true;
                if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && z) {
                    currentDataId = ""
                }
            } else {
                if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)) {
                    currentDataId = ""
                }
            }

            // After the save, currentDataId names the new product unless it was cleared above. If
            // that product's workflow is an upsell workflow, the ID is cleared as well.
            val currentJson =
                productJsonMap[currentDataId] as JSONObject?
            if (null != currentJson) {
                val params = currentJson.optJSONObject("params")
                if (null != params) {
                    val workflow = params.optString("upsell_workflow")
                    if (isUpsellWorkflow(workflow)) {
                        currentDataId = ""
                    }
                }
            }
        }

    }

    /**
     * Saves the current upsell product under the current ID, keeping its parent and child IDs,
     * and clears the current ID when the flow came from BC or from an upsell workflow.
     */
    @JvmStatic
    fun commitAndRefresh() {
        // Unlike resetAndRefresh, the current ID is kept for the save, so the existing product is
        // overwritten and keeps its parent and child IDs.
        if (isSupportedApp()) {
            loadPendingParams(currentDataId)
            saveCurrentCartData()
            applyPendingParams(currentDataId)
            if (hasWorkflowData()) {
                val model: McActivityModel? = McActivityRepository.getInstance().getModel(null)
                val z = if (model != null) model.getShowMyDealBCLoop() else true
                if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && z) {
                    currentDataId = ""
                }
            } else {
                if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)) {
                    currentDataId = ""
                }
            }

            // With currentDataId cleared, the lookup of "" returns null and the workflow check is
            // skipped.
            val currentJson = productJsonMap[currentDataId]
            if (null != currentJson) {
                val params = currentJson.optJSONObject("params")
                if (null != params) {
                    val workflow = params.optString("upsell_workflow")
                    if (isUpsellWorkflow(workflow)) {
                        currentDataId = ""
                    }
                }
            }
        }
    }

    /**
     * Removes a product entry, updating the link IDs of its linked products
     * and the child IDs of its parent.
     */
    fun removeDataEntry(dataId: String) {
        // Each remaining linked product gets the shrunk list. When only one remains, its link key
        // is dropped. Example: removing c from [a, b, c] leaves a and b with [a, b], and removing
        // b from [a, b] leaves a unlinked.
        val linkedIds = getLinkedIds(dataId)
        if (linkedIds.isNotEmpty() && linkedIds.size > 0) {
            linkedIds.remove(dataId)
            if (linkedIds.size > 1) {
                val idsArray = JSONArray()
                for (linkedId in linkedIds) {
                    idsArray.put(linkedId)
                }
                for (linkedId in linkedIds) {
                    productJsonMap[linkedId]?.optJSONObject("params")?.put("link_real_cart_item_ids", idsArray)
                }
            } else {
                productJsonMap[linkedIds[0]]?.optJSONObject("params")?.remove("link_real_cart_item_ids")
            }
        }
        val params = productJsonMap[dataId]?.optJSONObject("params")
        // A child is taken out of its parent's "child_real_cart_item_ids". When the ID is not
        // found, removeIdx stays -1, which JSONArray.remove ignores.
        if (params != null && params.has("parent_real_cart_item_id") && !params.isNull("parent_real_cart_item_id")) {
            val parentParams = productJsonMap[params.optString("parent_real_cart_item_id")]?.optJSONObject("params")
            val childIds = parentParams?.optJSONArray("child_real_cart_item_ids")
            if (childIds != null) {
                var removeIdx = -1
                for (idx in 0 until childIds.length()) {
                    if (childIds.optString(idx).equals(dataId)) {
                        removeIdx = idx
                        break
                    }
                }
                childIds.remove(removeIdx)
            }
        }
        // The product, its photos and its book UUIDs are forgotten. UploadPhotoCache keeps its
        // entry.
        productJsonMap.remove(dataId)
        PhotoMap.photoMap.remove(dataId)
        calendarDataIds.remove(dataId)
        valreBexDataIds.remove(dataId)
    }

    fun getChildIds(dataId: String): ArrayList<String> {
        val ids = ArrayList<String>()
        // Returns an empty list for an unknown product or one without children. The list is a
        // copy, so changing it does not touch the JSON.
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return ids
        if (!params.has("child_real_cart_item_ids")) return ids
        val childIds = params.optJSONArray("child_real_cart_item_ids") ?: return ids
        for (idx in 0 until childIds.length()) {
            ids.add(childIds.optString(idx))
        }
        return ids
    }

    /**
     * Maps an upsell type to the category that decides how its product is stored and restored.
     */
    fun getUpsellCategory(upsellType: ProductType): Int {
        // The mapping works on enum ordinals, so it depends on ProductType's declaration order.
        // Any ordinal not listed, including new entries, becomes DYNAMIC_ITEM.
        return when (upsellType.ordinal) {
            4 -> UpsellCategory.HOLIDAY_CARD
            37 -> UpsellCategory.INK_STAMP
            38 -> UpsellCategory.CALENDAR
            39 -> UpsellCategory.INSTANT_BOOK
            1, 2, 3, 5, 9, 10, 11, 12, 13, 16, 18, 19, 23, 31 -> UpsellCategory.PRINT
            20 -> UpsellCategory.UBER_PRINT
            17 -> UpsellCategory.JOURNAL
            21 -> UpsellCategory.MASK
            22 -> UpsellCategory.POP_SOCKET
            24 -> UpsellCategory.PHOTO_BUNDLE
            else -> UpsellCategory.DYNAMIC_ITEM
        }
    }

    /**
     * Returns the last product that comes from an upsell workflow, or "" if it is saved for later.
     */
    fun getActiveDataId(): String {
        if (productJsonMap.isEmpty()) return ""
        var result = ""
        // Keeps the last product, in insertion order, whose workflow counts as an upsell workflow.
        // When none does, the lookup of "" fails and "" is returned.
        for ((id, dataJson) in productJsonMap) {
            val params = dataJson.optJSONObject("params") ?: continue
            val workflow = params.optString("upsell_workflow")
            if (isUpsellWorkflow(workflow)) result = id
        }
        val dataJson = productJsonMap[result] ?: return ""
        val params = dataJson.optJSONObject("params") ?: return result
        val isSaveForLater = JsonUtil.optBoolean(params, "is_save_for_late", false)
        // Example: the last upsell product has "is_save_for_late" true, so "" is returned even
        // when an earlier product would qualify.
        if (isSaveForLater) return ""
        return result
    }

    /**
     * Returns the most recently added product, or "" if it is saved for later.
     */
    @JvmStatic
    fun getLastDataId(): String {
        if (productJsonMap.isEmpty()) return ""
        var result = ""
        // productJsonMap is a LinkedHashMap, so the last key is the product that was added most
        // recently. Overwriting an existing key does not move it.
        val ids: List<String> = productJsonMap.toList().map { it.first }
        result = ids.last()
        val dataJson = productJsonMap[result] ?: return ""
        val params = dataJson.optJSONObject("params") ?: return result
        val isSaveForLater = JsonUtil.optBoolean(params, "is_save_for_late", false)
        if (isSaveForLater) return ""
        return result
    }

    /**
     * Returns the IDs linked with the given product; when there are several,
     * the given ID is moved to the end.
     */
    fun getLinkedIds(dataId: String): ArrayList<String> {
        // Example: links [a, b, c] for a return [b, c, a]. A single link is returned as it is.
        // When the list has several IDs but not dataId, dataId is still appended.
        val ids = ArrayList<String>()
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return ids
        val linkedIds = params.optJSONArray("link_real_cart_item_ids") ?: return ids
        for (idx in 0 until linkedIds.length()) {
            ids.add(linkedIds.optString(idx))
        }
        if (ids.size > 1) {
            ids.remove(dataId)
            ids.add(dataId)
        }
        return ids
    }

    fun getParentId(dataId: String): String {
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return ""
        // Returns "" when there is no parent key. optString turns a stored null into text.
        if (!params.has("parent_real_cart_item_id")) return ""
        return params.optString("parent_real_cart_item_id")
    }

    fun getProductTypeId(dataId: String): Int {
        // A missing product or missing type ID gives 0, which is also what buildCartParams stores
        // for most products whose upsell type ID is 0.
        val params = productJsonMap[dataId]?.optJSONObject("params") ?: return 0
        return params.optInt("product_type_id", 0)
    }

    /**
     * Removes the cart entry at the same position as an item with the same ID
     * before adding each of the given items to the cart.
     */
    fun replaceCartItems(items: ArrayList<MDCart.MDCartItem>) {
        for (item in items) {
            // A new snapshot is taken for each item, so removals made for earlier items are
            // already reflected. The snapshot index is then used on the live cartItems list.
            val allItems = MDCart.getInstance().getItemsSnapshot()
            // Looks for a different object with the same item ID. The same object already in the
            // cart is left alone, and addItemIfAbsent then skips it.
            val existingIdx = allItems.indexOfFirst { it.itemId == item.itemId && it != item }
            if (existingIdx >= 0) {
                val cart = MDCart.getInstance()
                try {
                    val existingItem = cart.cartItems[existingIdx]
                    if (existingItem != null) {
                        // The cached data and the entry are removed while the list is locked, and
                        // a "cart_date_updated" local broadcast is sent. Any error is swallowed,
                        // and the item is still added below.
                        synchronized(cart.cartItems) {
                            cart.deleteItemCache(existingItem.itemId)
                            cart.cartItems.removeAt(existingIdx)
                            val intent = Intent()
                            intent.action = "cart_date_updated"
                            LocalBroadcastManager.getInstance(AppState.getApplication().applicationContext)
                                .sendBroadcast(intent)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            MDCart.getInstance().addItemIfAbsent(item)
        }
    }

    /**
     * Builds the cart JSON of the current upsell session and stores it as one product,
     * or as several linked products when the items are tagged.
     */
    fun saveCurrentCartData() {
        // The product type of the live flow decides everything here, and the !! throws when none
        // is stored.
        val upsellType = UpsellManager.loadLastProductType()!!
        val params: JSONObject = when (upsellType.ordinal) {
            ProductType.HOLIDAY_CARD.ordinal -> {
                val item = UpsellManager.createSyleNiaCartItem()
                MDCart.getInstance().addItemIfAbsent(item)
                // The cart JSON is built with org.json.simple, turned into text and parsed into an
                // org.json JSONObject, which the rest of this code uses.
                JSONObject(org.json.simple.JSONObject.toJSONString(MDCart.getInstance().buildCartJson(upsellType)))
            }
            // Ink stamp: the preview image is added to the cart as an already uploaded sample photo
            37 -> {
                // The ordinal matches the one getUpsellCategory maps to INK_STAMP. Earlier stamp
                // items are removed, and the preview image is added as a local photo with a fixed
                // size of 100 by 100, its file's modification time and its file length as text.
                MDCart.getInstance().removeItemsOfType(ProductType.STAMP)
                val selbeDexItem = MDSelfSelbeDexCart.getInstance().selectedItem
                val photoPath = FileUtils2.addFileHeadForPath(MDCart.getInstance().getPreviewPath())
                val previewFile = File(MDCart.getInstance().getPreviewPath())
                val cartPhoto = Photo()
                cartPhoto.id = MDCart.getInstance().getPreviewPath()
                cartPhoto.path = photoPath
                cartPhoto.from = Source.Local
                cartPhoto.width = 100
                cartPhoto.height = 100
                cartPhoto.timestamp = previewFile.lastModified()
                cartPhoto.lastmodified = previewFile.lastModified()
                cartPhoto.size = previewFile.length().toString() + ""
                val cartItem = MDCart.getInstance().addPhotoItemFromSource(photoPath, null, photoPath, cartPhoto)
                cartItem.originalPath = cartPhoto.name
                cartItem.setPhotoId(cartPhoto.id, true)
                cartItem.refreshUpsellInfo()
                cartItem.justForPreview = false
                MDCart.getInstance().saveItemCache(cartItem)
                cartItem.samplePhoto = true
                val skuKey = UpsellManager.getSkuCode()
                // The photo is tied to the upsell SKU code and the stamp's quantity. The upload
                // result is then recorded through GarleVelHelper from the sample response.
                cartItem.setEditInfo(skuKey, selbeDexItem.getQuantity(), null)
                val uploadPhoto = cartItem.buildUploadTask()
                val uploadJsonStr = SampleUploadResponses.getSampleUploadJson()
                GarleVelHelper.onUploadSuccess(uploadPhoto, uploadJsonStr)
                MDCart.getInstance().addItemIfAbsent(cartItem)
                JSONObject(org.json.simple.JSONObject.toJSONString(MDCart.getInstance().buildCartJson(upsellType)))
            }
            else -> JSONObject(org.json.simple.JSONObject.toJSONString(MDCart.getInstance().buildCartJson(upsellType)))
        }

        when (getUpsellCategory(upsellType)) {
            // Calendar and instant book always save one product. The ID is reused or generated,
            // the book UUID is recorded before params and photos are built, and the book is closed
            // last.
            UpsellCategory.CALENDAR -> {
                if (currentDataId.isEmpty()) currentDataId = generateDataId(0)
                val itemId = currentDataId
                calendarDataIds.put(
                    itemId,
                    BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook?.bookUuid
                )
                buildCartParams(params, itemId, upsellType)
                productJsonMap.put(itemId, params)
                rebuildPhotos(currentDataId)
                addLocalPhoto(currentDataId, getThumbnailUrl(currentDataId))
                BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).closeIxriTra()
            }
            UpsellCategory.INSTANT_BOOK -> {
                if (currentDataId.isEmpty()) currentDataId = generateDataId(0)
                val itemId = currentDataId
                valreBexDataIds.put(
                    itemId,
                    BookManager.getInstance(IxriTra.IxriTraType.ValreBex).currentBook?.bookUuid
                )
                buildCartParams(params, itemId, upsellType)
                productJsonMap.put(itemId, params)
                rebuildPhotos(currentDataId)
                addLocalPhoto(currentDataId, getThumbnailUrl(currentDataId))
                BookManager.getInstance(IxriTra.IxriTraType.ValreBex).closeIxriTra()
            }
            else -> {
                // Products are split only when the already linked IDs plus the tagged items exceed
                // one. Example: no links and two tagged items give 2, so the items are split.
                // Three existing links and one tagged item give 4, so they are split too. Uber
                // print never splits.
                var isLinkedItems = false
                val categoryCode = getUpsellCategory(upsellType)
                if (categoryCode != UpsellCategory.UBER_PRINT) {
                    var itemsCount = getLinkedIds(currentDataId).size
                    val jsonArray = params.getJSONArray("items")
                    for (i in 0 until jsonArray.length()) {
                        val arrItem = jsonArray.optJSONObject(i)
                        if (arrItem.has("tag_item_uid")) itemsCount++
                    }
                    isLinkedItems = itemsCount > 1
                }
                if (isLinkedItems) {
                    // Each item becomes its own product, linked to the others
                    val oldJsonArray = params.getJSONArray("items")
                    val linkedIds = JSONArray()
                    // The old product and every product linked to it are removed before the new
                    // IDs are made.
                    if (currentDataId.isNotEmpty()) {
                        val ids = getLinkedIds(currentDataId)
                        if (ids.isEmpty()) {
                            removeDataEntry(currentDataId)
                        } else {
                            for (id in ids) removeDataEntry(id)
                        }
                    }
                    // One new ID per item. currentDataId ends up holding the ID of the last item.
                    for (i in 0 until oldJsonArray.length()) {
                        val itemId = generateDataId(i)
                        linkedIds.put(itemId)
                        currentDataId = itemId
                    }
                    for (i in 0 until linkedIds.length()) {
                        val itemId = linkedIds.optString(i)
                        val itemParams = JSONObject()
                        // Each product gets a one-item array, so buildCartParams always tags that
                        // single item with its own ID.
                        itemParams.put("items", JSONArray().put(oldJsonArray.getJSONObject(i)))
                        buildCartParams(itemParams, itemId, upsellType)
                        if (linkedIds.length() > 1) {
                            // All linked products store the same JSONArray instance.
                            itemParams.optJSONObject("params")?.put("link_real_cart_item_ids", linkedIds)
                        }
                        productJsonMap.put(itemId, itemParams)
                        rebuildPhotos(itemId)
                        addLocalPhoto(itemId, getThumbnailUrl(itemId))
                        // While children are being collected, each new product joins childIds.
                        // Otherwise rootDataId is overwritten on every pass, and the last product
                        // becomes the root.
                        if (childLinkPending) childIds.put(itemId) else rootDataId = itemId
                    }
                } else {
                    val jsonArray = params.getJSONArray("items")
                    // An empty items array saves nothing and leaves currentDataId unchanged.
                    if (jsonArray.length() > 0) {
                        if (currentDataId.isEmpty()) currentDataId = generateDataId(0)
                        val itemId = currentDataId
                        buildCartParams(params, itemId, upsellType)
                        productJsonMap.put(itemId, params)
                        rebuildPhotos(currentDataId)
                        addLocalPhoto(currentDataId, getThumbnailUrl(currentDataId))
                        if (childLinkPending) {
                            // When the recorded root is missing or has been removed, this product
                            // becomes the root and the child list starts again empty.
                            if (rootDataId.isEmpty() || !productJsonMap.containsKey(rootDataId)) {
                                rootDataId = currentDataId
                                childIds = JSONArray()
                            }
                            if (rootDataId != currentDataId) childIds.put(currentDataId)
                        } else {
                            rootDataId = currentDataId
                        }
                        // Drop older products that carry the same tag item UID
                        val tagItemUid = getFirstTagItemUid(currentDataId)
                        if (!TextUtils.isEmpty(tagItemUid)) {
                            val removeKeys = ArrayList<String>()
                            for ((key, _) in productJsonMap) {
                                val firstUid = getFirstTagItemUid(key)
                                if (firstUid == tagItemUid && currentDataId != key) removeKeys.add(key)
                            }
                            for (key in removeKeys) removeData(key)
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers a local image (e.g. the product thumbnail) as a photo of the product
     * and processes it in the background.
     */
    fun addLocalPhoto(dataId: String, imagePath: String) {
        // Empty paths and paths that MessageBuilder.isValidPath rejects are ignored.
        if (TextUtils.isEmpty(imagePath)) return
        if (!MessageBuilder.isValidPath(imagePath)) return
        val cartId = MDCart.getInstance().cartId
        // The hash of the path serves as the photo's item key, so the same thumbnail path always
        // gives the same key.
        val picUrlHash = HashUtils.getStringHash(imagePath)
        val previewUri = FileUtils2.convertLocalPathToUri(FileUtils2.addFileHeadForPath(imagePath))
        val fromSource = Source.Local
        val serverType = ApiClient.ServerType.OldAPI_Normal
        val photo = SelectedPhoto(
            "garlevel",
            cartId,
            picUrlHash,
            previewUri,
            imagePath,
            "",
            "",
            "",
            fromSource,
            0L,
            serverType,
        )
        photo.uploadComplete = false
        photo.remoteId = imagePath
        photo.preview = true
        photo.samplePhoto = false
        // The photo is cached for the product before the background work starts.
        UploadPhotoCache.photos.put(dataId, photo)
        // observeOn comes before map, so both PhotoToJson and the callbacks run on the io
        // scheduler while this method returns at once. Errors go to UploadErrorLogger with the
        // data ID and the path.
        Observable.just(photo).observeOn(Schedulers.io())
            .map { PhotoToJson(it) }
            .subscribe(
                { PhotoMetaUpdater(dataId)(it) },
                { UploadErrorLogger(dataId, imagePath)(it) }
            )
    }

    /**
     * Removes every product that does not come from an upsell workflow.
     */
    fun removeUnsupportedWorkflows() {
        // Products without params are kept. The keys are collected first and removed afterwards,
        // because removeData changes productJsonMap.
        val keysToRemove = ArrayList<String>()
        for ((key, value) in productJsonMap) {
            val params = value.optJSONObject("params")
            if (null != params) {
                val workflow = params.optString("upsell_workflow")
                if (!isUpsellWorkflow(workflow)) {
                    keysToRemove.add(key)
                }
            }
        }
        for (key in keysToRemove) {
            removeData(key)
        }
    }

    /**
     * Removes the current product together with its linked, parent, child
     * and pending group products.
     */
    @JvmStatic
    fun clearCurrentData() {
        if (currentDataId.isEmpty()) {
            // Falls back to the most recent product. That gives "" when the map is empty or that
            // product is saved for later.
            currentDataId = getLastDataId()
        }
        // The ordered set lists each ID once, however many of the groups below contain it.
        val keysToRemove = LinkedHashSet<String>()
        val itemId = currentDataId
        keysToRemove.add(itemId)
        if (getLinkedIds(itemId).isNotEmpty()) {
            keysToRemove.addAll(getLinkedIds(itemId))
        }
        // For a child, its parent and all of that parent's children are removed too.
        if (hasParentItemId(itemId)) {
            keysToRemove.add(getParentId(itemId))
            keysToRemove.addAll(getChildIds(getParentId(itemId)))
        }
        if (getChildIds(itemId).isNotEmpty()) {
            keysToRemove.add(itemId)
            keysToRemove.addAll(getChildIds(itemId))
        }
        // A group still being collected is removed as well, root and children, and the group state
        // is reset.
        if (childLinkPending) {
            if (!keysToRemove.contains(rootDataId)) {
                keysToRemove.add(rootDataId)
            }
            for (i in 0 until childIds.length()) {
                val childId = childIds.optString(i)
                if (!keysToRemove.contains(childId)) {
                    keysToRemove.add(childId)
                }
            }
            resetRoot()
        }
        // Entries are removed directly from the two maps, without removeDataEntry's relinking.
        // calendarDataIds and valreBexDataIds are left as they are.
        for (id in keysToRemove) {
            productJsonMap.remove(id)
            PhotoMap.photoMap.remove(id)
        }
        currentDataId = ""
        skipReset = false
    }

    /**
     * Keeps the parent and child IDs of the given product so they can be written back
     * by applyPendingParams once the product is rebuilt.
     */
    fun loadPendingParams(dataId: String) {
        // Both fields are cleared first, so values from an earlier product never carry over.
        pendingParentItemId = ""
        pendingChildItemIds = JSONArray()
        val params = productJsonMap[dataId]?.optJSONObject("params")
        if (params != null) {
            if (params.has("child_real_cart_item_ids") && !params.isNull("child_real_cart_item_ids")) {
                // The same JSONArray instance is kept, and applyPendingParams puts it into the
                // rebuilt params.
                pendingChildItemIds = params.getJSONArray("child_real_cart_item_ids")
            }
            // optString gives "" when there is no parent, and applyPendingParams skips "".
            pendingParentItemId = params.optString("parent_real_cart_item_id")
        }
    }
}
