/*
 * Holds the upsell session as a singleton and sends the user to the upsell, template or edit
 * screen that fits the current product type. loadGarleVel fills upsellItems, the banner fields and
 * background face detection results. addSelectedUpsell records the user's choices and clears the
 * per-product cart cache that matches the chosen SKU. applyUpsellMode sets the workflow, its
 * tracking tag and the show and promo flags. startPostPurchaseUpsell, editUpsell and
 * openDealsUpsell then pick an Activity by the ordinal of lastProduct, and for some types they
 * first load a product template behind a non-cancelable progress dialog. lastProduct is static and
 * persisted in AppPreferences, and currentUpsell is read with !!, so both must be set (for example
 * by setUpsellProduct) before the routing methods run.
 */
package app.upsell4

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.fragment.app.FragmentActivity
import com.zalrolix.calendar.mode.CALBookSettings
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.repository.PreferencesRepository
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaDieCut
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.pca.MDAnimationGifPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDComboPbPtPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDFCPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAReactiveActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDIxriTraPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraGifPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.PhotoTileGifPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem
import app.upsell3.TaskDispatcher
import app.upsell3.UpsellCartSync
import app.upsell3.TaskCompleteRunnable
import app.upsell3.KeyedTask
import app.upsell3.ProductJsonManager
import app.upsell4.MDProductFactory.Product
import app.upsell4.MDProductFactory.ProductGroup
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import app.upload.SampleUploadResponses
import app.upload.SelectedPhoto
import app.core3.AppState
import app.core3.AppPreferences
import app.cache.TemplateManager
import app.cart.CartCacheManager
import app.cart.dynamic.DynamicItemManager
import app.cart.drarino.DrariNoManager
import nordevio.NordeVioCache
import app.designer.AppSettings
import app.display.FileUtils2
import app.log.Logger
import app.mask.MaskManager
import app.photo.GifPcaLauncher
import app.upsell.callback.UpsellCallbacks
import app.address.Address2
import app.context.AppSession
import app.context.StringResources
import app.callback.dispatch.ActionCallback
import app.valrebex.banner.BannerDefaults
import app.dispatch2.EnumOrdinalCodec
import app.calendar.CalendarConfig
import app.calendar.CalendarSku
import app.facedata.base.FaceDetectionManager
import app.layout3.TemplateJsonParser
import app.layout3.ScreenConfig
import app.layout3.TemplateConfigManager
import app.holiday.HolidaySource
import app.seltazo.CalendarCheckoutListener
import solnovik.McActivityRepository
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap

/**
 * Meant to be used through getInstance(). Several methods write fields through getInstance()
 * rather than this, for example applyUpsellMode, loadGarleVel and createPreviewItem. On a
 * separately constructed instance, those writes would land on the singleton.
 */
class UpsellManager {
    
    interface UpsellCallback {
        fun onUpsellDismissed()
        fun onUpsellResult(success: Boolean)
    }
    
    /**
     * setOrder writes this field and currentOrderRef together, and only for a non-null order, so
     * passing null keeps the previous order.
     */
    var currentOrder: Address2? = null
    /**
     * Set by setUpsellProduct. openUpsellPage, editUpsell and setButtons dereference it with !!,
     * so it must hold a group with at least one product before they run.
     */
    @JvmField var currentUpsell: ProductGroup? = null
    @JvmField var isPrisonAcGarleVel = false
    
    /**
     * createPreviewItem stores the ID of the preview-only cart item here, and leaveUpsellMode
     * resets it to "".
     */
    @JvmField var productPath: String? = null
    /**
     * Written on a background thread by the face task that loadGarleVel posts. It can still be
     * null, or hold the result for an older photoUrl, when read soon after loadGarleVel returns.
     */
    @JvmField var faceResult: WDFaceResult? = null
    var bannerUrl: String? = null
    @JvmField var pendingUrl: String? = null
    @JvmField var lastPhotoUrl: String? = null
    /**
     * Taken from "garlevel_banner_position" in loadGarleVel. optJSONObject yields null when the
     * key is missing or is not an object.
     */
    var bannerPosition: JSONObject? = null
    
    /**
     * loadGarleVel and leaveUpsellMode reset this to false; isGarleVelFlagSet is the reader in
     * this class.
     */
    var garleVelFlag = false
    /**
     * leaveUpsellMode drops the listener, so a caller must set it again for each new upsell
     * session.
     */
    @JvmField var listener: UpsellCallback? = null
    @JvmField var currentOrderRef: Address2? = null
    
    /**
     * Cleared by clearUpsells and by applyUpsellMode (outside the Gifts app). While it is true and
     * the workflow is not before-checkout, addSelectedUpsell hides the upsell.
     */
    @JvmField var fromGarleVel = false
    var upsellModeActive = false
    /**
     * Replaced as a whole only when the loadGarleVel JSON carries "multi_photo_urls". Without that
     * key, the previous URLs stay.
     */
    var multiPhotoUrls = ArrayList<String>()
    /**
     * Starts as "" but leaveUpsellMode sets it to null. getUpsellLevel tests it with
     * TextUtils.isEmpty, so both values count as empty. startPostPurchaseUpsell passes it on as
     * the order ID.
     */
    var source: String? = ""
    /**
     * Offered groups in display order. loadGarleVel clears the list and reads its size right after
     * MDProductFactory.createGarleVel. addSelectedUpsell may move a chosen group to the end, and
     * removeHiddenUpsells may drop entries.
     */
    var upsellItems = ArrayList<ProductGroup>()
    /**
     * addSelectedUpsell checks contains before adding, so a group appears at most once.
     */
    var selectedUpsells = ArrayList<ProductGroup>()

    /**
     * Reset to false by clearUpsells. When true, removeHiddenUpsells drops express-shipping groups
     * and getUpsellLevel can return 2.
     */
    var hasFaceData = false
    var showUpsell = true
    @JvmField var promoFlag = false
    var holidayTheme = false
    var canChangeUpsell = true
    /**
     * Replaced by applyUpsellMode. isPromoEnabled, getUpsellLevel, addSelectedUpsell and
     * consumeDeeplinkData branch on it.
     */
    @JvmField var upsellMode: UpsellWorkflow? = UpsellWorkflow.NORMAL
    /**
     * Tracking tag derived from upsellMode in applyUpsellMode. Workflows whose ordinal has no case
     * keep whatever tag was set before.
     */
    @JvmField var upsellTag: String? = "normal"
    @JvmField var upsellScreenId: String? = null
    @JvmField var defaultSku: String? = null
    var cartItemId: String? = null
    /**
     * Maps a caller key to a cart item ID, not to the item itself. Reads resolve the ID through
     * MDCart each time, so they reflect the cart's current contents.
     */
    var cartItemsByKey: HashMap<String, String> = HashMap()
    var pendingUrls = ArrayList<String>()
    /**
     * openDealsUpsell stores the deals source here only on its path without a template load.
     */
    @JvmField var lastDeeplinkSource: String? = ""
    
    /**
     * Only overwritten when the JSON has a non-empty "photoUrl", so an earlier URL survives a
     * payload without one. The face task reads this field when it runs, not when it is posted.
     */
    @JvmField var photoUrl: String? = null
    /**
     * Filled by the face detection tasks started in loadGarleVel, keyed by photo URL.
     */
    @JvmField var faceResults: ConcurrentHashMap<String, WDFaceResult?> = ConcurrentHashMap()
    
    /**
     * consumeDeeplinkData adds entries here and saves the whole set under "historyDeeplinkUrls".
     * Because it is a set, repeated data is stored once.
     */
    var deeplinkUrls: HashSet<String> = HashSet()
    
    companion object {
        // Created on the first getInstance call. Nothing in this class sets it back to null, so
        // state outlives a single upsell session.
        var sharedInstance: UpsellManager? = null
        // Static and shared by all callers. setUpsellProduct and leaveUpsellMode also write its
        // enum name to "last_product_type", and loadLastProductType restores it from there.
        @JvmStatic var lastProduct: ProductType? = null
        
        @JvmStatic
        fun getInstance(): UpsellManager {
            if (sharedInstance == null) {
                sharedInstance = UpsellManager()
            }
            return sharedInstance!!
        }

        @JvmStatic
        fun dismissDialog(manager: UpsellManager, dialog: ProgressDialog?) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss()
            }
        }

        @JvmStatic
        fun loadLastProductType(): ProductType? {
            if (lastProduct == null) {
                try {
                    val name = AppPreferences.instance().getString("last_product_type", null)
                    if (!TextUtils.isEmpty(name)) {
                        lastProduct = ProductType.valueOf(name!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return lastProduct
        }

        @JvmStatic
        fun isExpressShippingUpsell(group: ProductGroup?): Boolean {
            if (group == null) {
                return false
            }
            try {
                val sku: String = group.products.get(0).sku
                if (MDProductFactory.getInstance().isDynamicFree(sku) && sku.equals("exp_shipping_up")) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

        @JvmStatic
        fun checkOut(activity: Activity) {
            val product: ProductType = loadLastProductType()!!
            // Branches on the ordinal of the product's upsell category. Only ordinals 8 and 10
            // move items before the shared refresh and checkout; every other category goes
            // straight to them.
            when (EnumOrdinalCodec.ordinal(ProductJsonManager.getUpsellCategory(product))) {
                8 -> {
                    val itemMap: HashMap<String, NordeVioItem> = NordeVioCache.getInstance().itemMap
                    // Copies each cached NordeVio item into the cache's item list and skips any
                    // value already in it, so repeated checkouts do not add duplicates.
                    for ((_, value) in itemMap) {
                        val cache = NordeVioCache.getInstance()
                        if (cache.items.contains(value)) {
                            continue
                        }
                        cache.items.add(value)
                    }
                }
                10 -> {
                    val dynamicItems: HashMap<String, DynamicItem> = DynamicItemManager.getInstance().itemsByKey
                    // Every dynamic item in the map is passed to add, with no duplicate check
                    // here, unlike the NordeVio branch.
                    for ((_, value) in dynamicItems) {
                        DynamicItemManager.getInstance().add(value)
                    }
                }
            }
            ProductJsonManager.resetAndRefresh()
            GarleVelRouter.garleVelCheckOut(activity as FragmentActivity, false)
        }

        @JvmStatic
        fun resetUpsellCarts() {
            CartCacheManager.getInstance().clear()
            MaskManager.getInstance().clearMaskItems()
            CartCacheManager.getInstance().clear()
            NordeVioCache.getInstance().reset()
            DrariNoManager.getInstance().items.clear()
            DynamicItemManager.getInstance().clearAll()
            getInstance().clearCartItems()
            MDSyleNiaCart.getInstance().resetSelectedItem()
            val instance = MDSelfSelbeDexCart.getInstance()
            instance.selectedItem = null
            instance.selectedItemId = ""
        }

        @JvmStatic
        fun parseUpsellGroup(json: JSONObject): ProductGroup? {
            var obj: JSONObject? = json
            if (!obj!!.has("products") || obj.isNull("products")) {
                obj = obj.optJSONObject("post_upsell")
                if (obj == null || !obj.has("products") || obj.isNull("products")) {
                    return null
                }
            }
            return MDProductFactory.getInstance().createGroupFromSkus(obj)
        }

        @JvmStatic
        fun showLoadingDialog(activity: Activity): ProgressDialog {
            val dialog = ProgressDialog(activity)
            dialog.setTitle(null as CharSequence?)
            dialog.setMessage(activity.getResources().getString(R.string.app_loading))
            dialog.setCancelable(false)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun getProductName(): String {
            val group: ProductGroup = getInstance().currentUpsell ?: return ""
            val product: Product = group.getFirstProduct() ?: return ""
            return if (!TextUtils.isEmpty(product.configuration)) product.configuration else getInstance().currentUpsell!!.productType.name
        }

        @JvmStatic
        fun getSkuCode(): String {
            val group: ProductGroup = getInstance().currentUpsell ?: return ""
            val product: Product = group.getFirstProduct() ?: return ""
            return product.sku
        }

        @JvmStatic
        fun getUpsellSource(): String? {
            val isActivityFlow = McActivityRepository.getInstance().matchesWorkflow(getInstance().upsellMode, McActivityRepository.getInstance().activityInfo)
            var upsellSource: String? = null
            if (isActivityFlow) {
                val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
                if (model != null) {
                    upsellSource = model.source
                }
            }
            if (!TextUtils.isEmpty(upsellSource)) {
                return upsellSource
            }
            val workflow: UpsellWorkflow? = GarleVelHelper.getCurrentWorkflow()
            if (UpsellWorkflow.isFromDrawer(workflow)) {
                upsellSource = "drawer"
            } else if (UpsellWorkflow.isFromDeeplink(workflow)) {
                upsellSource = "pcu_deeplink"
            } else if (UpsellWorkflow.isNormal(workflow)) {
                // These three workflows count as "before checkout" ("garlevel_bc"); every other
                // normal workflow reports "garlevel_ac".
                if (UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT != workflow && UpsellWorkflow.DEALS_BEFORE_CHECKOUT != workflow && UpsellWorkflow.DEALS_AFTER_CART != workflow) {
                    upsellSource = "garlevel_ac"
                } else {
                    upsellSource = "garlevel_bc"
                }
            }
            return upsellSource
        }

        @JvmStatic
        fun createSyleNiaCartItem(): MDCart.MDCartItem {
            val selectedCardItem: MDSyleNiaCart.CardItem = MDSyleNiaCart.getInstance().getSelectedCardItem()
            val photoItem: MDSyleNiaCart.PhotoItem? = selectedCardItem.getPhotoItem()
            val syleNiaTemplate: MDSyleNiaTemplate? = MDSyleNiaTemplateManager.getSyleNiaTemplate(selectedCardItem.getTemplateId())
            if (syleNiaTemplate != null) {
                val diecut: MDSyleNiaDieCut? = syleNiaTemplate.getDiecut(selectedCardItem.getDieCutId())
                if (diecut != null) {
                    selectedCardItem.setCurrentSkuKey(diecut.skuKey)
                }
            }
            val item: MDCart.MDCartItem
            if (photoItem == null) {
                // no photo chosen yet: use the preview image as a sample item
                val path = FileUtils2.addFileHeadForPath(MDCart.getInstance().previewPath)
                val photo = Photo()
                photo.id = MDCart.getInstance().previewPath
                photo.path = path
                photo.from = Source.Local
                photo.width = 100
                photo.height = 100
                item = MDCart.getInstance().addPhotoItemFromSource(path, null, path, photo)
                item.originalPath = photo.name
                item.setPhotoId(photo.id, true)
                item.samplePhoto = true
                selectedCardItem.setPhotoItemId(item.itemId)
                // Hands the new item's upload task to GarleVelHelper.onUploadSuccess together with
                // the JSON from SampleUploadResponses, instead of uploading the preview file here.
                val selectedPhoto: SelectedPhoto = item.buildUploadTask()
                val sampleUploadJson: JSONObject = SampleUploadResponses.getSampleUploadJson()
                GarleVelHelper.onUploadSuccess(selectedPhoto, sampleUploadJson)
            } else {
                val uri = photoItem.uri
                val uriFallBack = photoItem.uriFallBack
                val preview = photoItem.preview
                val itemID = photoItem.itemID
                item = MDCart.MDCartItem()
                item.itemId = itemID
                item.photoId = photoItem.photoid
                item.uri = uri
                item.uriFallBack = uriFallBack
                item.source = photoItem.getSource()
                item.preview = preview
                val uploadInfo = MDCart.PhotoUploadInfo()
                item.uploadInfo = uploadInfo
                uploadInfo.photoSource = photoItem.getSource()
                item.width = photoItem.imageWidth
                item.height = photoItem.imageHeight
                item.clientOrientation = photoItem.tag_orientation
                item.photoCreateTime = photoItem.timestampCreated
                item.fileSize = photoItem.imageSize
                item.md5 = photoItem.imageCheckSum
                item.mimeType = photoItem.mimeType
                // Upload results are copied only once the photo item has finished uploading.
                // Otherwise the new uploadInfo keeps its defaults, and the item still needs an
                // upload.
                if (selectedCardItem.getPhotoItem().uploadCompleted) {
                    item.uploadInfo.uploadCompleted = selectedCardItem.getPhotoItem().uploadCompleted
                    item.uploadInfo.uploadTime = selectedCardItem.getPhotoItem().uploadedCompleteTime
                    item.uploadInfo.guid = selectedCardItem.getPhotoItem().guid
                }
            }
            item.refreshUpsellInfo()
            // The SKU key passed here is the one the die cut may have just set, so a changed die
            // cut changes the cart item's SKU.
            item.setEditInfo(selectedCardItem.getCurrentSkuKey(), selectedCardItem.getQuantity(), selectedCardItem.getEditInfo())
            return item
        }

        @JvmStatic
        fun createPreviewItem() {
            val instance = getInstance()
            val previewPath = MDCart.getInstance().previewPath
            var itemId: String = ""
            if (!TextUtils.isEmpty(previewPath) && File(previewPath).exists()) {
                val file = File(previewPath)
                val photo = Photo()
                photo.name = file.absolutePath
                photo.id = FileUtils2.addFileHeadForPath(previewPath)
                photo.path = FileUtils2.addFileHeadForPath(previewPath)
                photo.from = Source.Local
                photo.guid = "UNF"
                val cart = MDCart.getInstance()
                val path = photo.path
                val item: MDCart.MDCartItem = cart.addPhotoItemBasic(path, path, photo)
                item.refreshUpsellInfo()
                item.justForPreview = true
                MDCart.getInstance().saveItemCache(item)
                if (getInstance().getCurrentCartItem() != null) {
                    val currentItemId = getInstance().getCurrentCartItem()!!.itemId
                }
                // The single also() assigns the new item's ID to both the local itemId and
                // productPath.
                itemId = item.itemId.also({ instance.productPath = it })
            }
            // observeOn comes before map, so both the callback and onNext run on the io scheduler,
            // including the cart item updates in onNext.
            io.reactivex.rxjava3.core.Observable.just(itemId).observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).map { id: String -> ActionCallback(12).apply(id)!! }.subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onSubscribe(@NonNull disposable: io.reactivex.rxjava3.disposables.Disposable) {
                }

                override fun onNext(@NonNull result: Any) {
                    val json: JSONObject = result as JSONObject
                    val item = MDCart.getInstance().findItemById(itemId)
                    item.uploadInfo.uploadTime = json.optString("datetime")
                    item.uploadInfo.guid = json.optString("guid")
                    // The item counts as uploaded only when both values are non-empty. optString
                    // returns "" for a missing key, so a reply missing either key leaves
                    // uploadCompleted unchanged.
                    if (!TextUtils.isEmpty(item.uploadInfo.guid) && !TextUtils.isEmpty(item.uploadInfo.uploadTime)) {
                        item.uploadInfo.uploadCompleted = true
                    }
                    Logger.e("preview_guid", item.uploadInfo.guid)
                }

                override fun onError(@NonNull error: Throwable) {
                }

                override fun onComplete() {
                }
            })
        }

        @JvmStatic
        fun startUpsellActivity(activity: Activity, isNewItem: Boolean, fromGarleVel: Boolean, fromReorder: Boolean) {
            val intent = Intent(activity, MDUpsellActivity::class.java)
            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
            // Example: an existing item (isNewItem false, fromReorder false) with childLinkPending
            // set gives updateRealCart false and byEdit true. A new item always updates the real
            // cart unless it comes from a reorder. fromReorder makes both flags false.
            val updateRealCart = !fromReorder && (!ProductJsonManager.childLinkPending || isNewItem)
            val byEdit = !isNewItem && !fromReorder
            intent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", updateRealCart)
            intent.putExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", byEdit)
            intent.putExtra("INTENT_PARAM_FROM_REORDER", fromReorder)
            intent.putExtra("INTENT_PARAM_DIRECTLY_TO_DESIGN", true)
            intent.addFlags(67108864)
            intent.addCategory("android.intent.category.DEFAULT")
            activity.startActivity(intent)
        }
    }
    
    /**
     * Records a chosen group, optionally moves it in the ranking, clears option state for the
     * product type currently in lastProduct, and resets the per-product cache that matches the
     * group's first SKU.
     */
    fun addSelectedUpsell(group: ProductGroup?) {
        if (group == null) {
            return
        }
        // Choosing from the GarleVel list outside a before-checkout workflow hides the upsell.
        if (fromGarleVel && !UpsellWorkflow.isFromBC(upsellMode)) {
            showUpsell = false
        }
        if (!selectedUpsells.contains(group)) {
            selectedUpsells.add(group)
        }
        // Applies only under the baseline variation of the "230220_garlevel_rank" test. The first
        // offered group with the same first SKU is moved to the end of upsellItems. Example: [A,
        // B, C] with B chosen becomes [A, C, B]. When lastProduct is null or GIFTBOX, B is removed
        // and not added back. Groups whose itemViewType is "item_banner" keep their place.
        if (FPABTestRepository.isVariationBaseline("230220_garlevel_rank") && group.getFirstProduct() != null) {
            var matched: ProductGroup? = null
            for (i in 0 until upsellItems.size) {
                val item: ProductGroup = upsellItems.get(i)
                val product: Product? = item.getFirstProduct()
                if (product != null && Objects.equals(product.sku, group.getFirstProduct()!!.sku)) {
                    matched = item
                    break
                }
            }
            if (matched != null && "item_banner" != group.itemViewType) {
                upsellItems.remove(matched)
                val productType: ProductType? = lastProduct
                if (productType != null && productType != ProductType.GIFTBOX) {
                    upsellItems.add(matched)
                }
            }
        }
        // Uses lastProduct as it stands when this is called; this method does not change it.
        if (lastProduct != null) {
            MDCart.getInstance().clearOptionsOfType(lastProduct)
            val workflow: UpsellWorkflow? = upsellMode
            if (workflow != null && UpsellWorkflow.isFromDeeplink(workflow)) {
                consumeDeeplinkData(lastProduct!!)
            }
        }
        val products: List<Product>? = group.products
        // Only the first product's SKU is tested. Each matching check clears that product family's
        // cache, so the user starts the chosen product with an empty per-product cart.
        if (products != null && products.size > 0) {
            if (MDProductFactory.getInstance().isJournal(products[0].sku)) {
                CartCacheManager.getInstance().clear()
            }
            if (MDProductFactory.getInstance().isMask(products[0].sku)) {
                MaskManager.getInstance().clearMaskItems()
            }
            if (MDProductFactory.getInstance().isJournal(products[0].sku)) {
                CartCacheManager.getInstance().clear()
            }
            if (MDProductFactory.getInstance().isNordevio(products[0].sku)) {
                NordeVioCache.getInstance().reset()
            }
            if (GarleVelHelper.isDrariNoType(products[0].sku)) {
                DrariNoManager.getInstance().items.clear()
            }
            if (MDProductFactory.getInstance().isDynamic(products[0].sku)) {
                DynamicItemManager.getInstance().clearAll()
            }
        }
    }
    
    fun consumeDeeplinkData(product: ProductType) {
        // Reads deeplink data saved under "upsellData_" plus the enum name. Only non-empty data is
        // processed.
        val data = AppPreferences.instance().getString("upsellData_" + product.name, "")
        if (!TextUtils.isEmpty(data)) {
            val workflow: UpsellWorkflow? = upsellMode
            // In a deeplink workflow, data for CANVAS_SHIP, MASK and NORDEVIO is consumed without
            // being added to the history set.
            if (workflow != null && UpsellWorkflow.isFromDeeplink(workflow) && (ProductType.CANVAS_SHIP == product || ProductType.MASK == product || ProductType.NORDEVIO == product)) {
            } else {
                deeplinkUrls.add(data)
                val preferences = AppPreferences.instance()
                val urls: HashSet<String> = deeplinkUrls
                preferences.storage.putStringSet2("historyDeeplinkUrls", urls)
            }
            // The stored data is blanked whether or not it went into the history, so the same
            // deeplink payload is processed at most once.
            AppPreferences.instance().putString("upsellData_" + product.name, "")
            if (TextUtils.isEmpty("")) {
                AppPreferences.instance().remove("upsellData_ts_" + product.name)
            } else {
                AppPreferences.instance().putLong(System.currentTimeMillis(), "upsellData_ts_" + product.name)
            }
        }
    }

    fun openDealsUpsell(activity: Activity, orderInfo: JSONObject, group: ProductGroup, finishActivity: Boolean, dealsSource: String?) {
        // Starts the chosen deals group in the before-checkout deals workflow. Outside the Gifts
        // app, that workflow change may clear the cart, before the template or page opens.
        val workflow: UpsellWorkflow = UpsellWorkflow.DEALS_BEFORE_CHECKOUT
        MDProductFactory.startUpsell(group)
        getInstance().applyUpsellMode(workflow, false)
        val shippingMethod: String? = MDCart.getInstance().shippingMethod
        // Throws when the group has no products, before any screen or dialog is shown.
        val product: Product = group.products.get(0)
        // Marking the group as from deals makes openGarleVelUpsellPage pick the template page.
        group.fromDeals = true
        // A configuration listed in the template map is loaded first behind a progress dialog.
        // OrderSubmitCallback takes over the dialog, the deals source and the finish flag from
        // there. Otherwise the page opens at once and the activity is finished here if requested.
        if (AppSettings.getInstance().getTemplateMap().get(product.configuration) != null) {
            val dialog: ProgressDialog = showLoadingDialog(activity)
            TemplateManager.instance.ensureTemplateReady(product, group, OrderSubmitCallback(this, dialog, dealsSource, activity, product, orderInfo, shippingMethod, finishActivity))
        } else {
            getInstance().lastDeeplinkSource = dealsSource
            openGarleVelUpsellPage(activity, product, orderInfo, shippingMethod)
            if (finishActivity) {
                activity.finish()
            }
        }
    }

    fun setOrder(order: Address2?) {
        if (order != null) {
            currentOrder = order
            currentOrderRef = order
        }
    }
    
    fun changeUpsellMode(workflow: UpsellWorkflow) {
        // Always passes fromBirthday false, so an ordinal-4 workflow is tagged
        // "deeplink_from_drawer" through this entry point.
        applyUpsellMode(workflow, false)
    }
    
    fun applyUpsellMode(workflow: UpsellWorkflow, fromBirthday: Boolean) {
        // The tag is chosen by the workflow's ordinal. Example: ordinal 6 gives
        // "garlevel_after_pcu", and ordinal 5 copies the workflow's own source. Ordinals 1 and
        // above 7 keep the previous tag.
        upsellMode = workflow
        when (workflow.ordinal) {
            0 -> {
                upsellTag = "garlevel_drawer"
            }
            2 -> {
                upsellTag = "garlevel_drawer"
            }
            3 -> {
                upsellTag = "deeplink_from_mcmenu"
            }
            4 -> {
                if (fromBirthday) {
                    upsellTag = "deeplink_from_birthday"
                } else {
                    upsellTag = "deeplink_from_drawer"
                }
            }
            5 -> {
                upsellTag = workflow.source
            }
            6 -> {
                upsellTag = "garlevel_after_pcu"
            }
            7 -> {
                upsellTag = "pcu"
            }
            else -> {
            }
        }
        // These two steps run for every app, the Gifts app included, before the early return
        // below.
        MDCart.CartHolder.setCurrentCartType(MDCart.CartType.NormalPrint)
        MDCart.getInstance().removeEmptyItems(MDCart.getInstance().itemsSnapshot)
        // In the Gifts app the cart is not cleared, and showUpsell, canChangeUpsell, promoFlag and
        // fromGarleVel are left untouched.
        if (AppState.getAppName() == app.product.ProductType.Gifts) {
            return
        }
        val mode: UpsellWorkflow? = upsellMode
        // Any workflow whose source is not "normal" starts from an emptied cart.
        if (mode != null && mode.source != "normal") {
            MDCart.getInstance().clearCart()
        }
        // The upsell is shown only when loadGarleVel stored a non-empty banner URL.
        showUpsell = !TextUtils.isEmpty(getInstance().bannerUrl)
        // Written through getInstance(); these flags land on the singleton even when this method
        // is called on another instance.
        getInstance().canChangeUpsell = true
        getInstance().promoFlag = false
        fromGarleVel = false
    }
    
    fun loadGarleVel(json: JSONObject?) {
        // A null argument falls back to the drawer info saved in GarleVelRepository. A missing or
        // empty "list" leaves all earlier upsell state untouched.
        var obj: JSONObject? = json
        if (obj == null) {
            obj = GarleVelRepository.getInstance().loadGarleVelFromDrawerInfo()
        }
        if (obj != null && obj.optJSONArray("list") != null && obj.optJSONArray("list")!!.length() > 0) {
            // Clearing first drops the previous offers and selections and resets hasFaceData and
            // fromGarleVel before the new list is built.
            getInstance().clearUpsells()
            val array: JSONArray? = obj.optJSONArray("list")
            MDProductFactory.createGarleVel(array)
            // Photo, face detection, theme and banner fields are updated only when the new list
            // produced at least one offered group.
            if (upsellItems.size > 0) {
                val url: String = obj.optString("photoUrl")
                if (!TextUtils.isEmpty(url)) {
                    photoUrl = url
                }
                try {
                    // Detection for the main photo runs off the calling thread via TaskDispatcher,
                    // and its result is stored in faceResult. An exception while creating or
                    // posting the task is logged and does not stop the banner parsing below.
                    val faceTask: KeyedTask = object : KeyedTask() {
                        public override fun onRun() {
                            if (FaceDetectionManager.getInstance() != null) {
                                faceResult = FaceDetectionManager.detectFromPath(photoUrl)
                            }
                        }

                        public override fun onPrepare() {
                        }

                        public override fun onFinish() {
                        }
                    }
                    TaskDispatcher.getInstance().postToBackground(TaskCompleteRunnable(faceTask))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val urls: JSONArray? = obj.optJSONArray("multi_photo_urls")
                if (urls != null) {
                    multiPhotoUrls.clear()
                    for (i in 0 until urls.length()) {
                        // optString(i) turns a non-string entry into its string form, so every
                        // index adds one URL.
                        val photoUrlItem: String = urls.optString(i)
                        multiPhotoUrls.add(photoUrlItem)
                        try {
                            // One task per URL, started through runOnce with that URL as the key.
                            // A failure is logged and the loop goes on with the next URL.
                            object : KeyedTask() {
                                public override fun onRun() {
                                    if (FaceDetectionManager.getInstance() != null) {
                                        val result: WDFaceResult? = FaceDetectionManager.detectFromPath(photoUrlItem)
                                        faceResults.put(photoUrlItem, result)
                                    }
                                }

                                public override fun onPrepare() {
                                }

                                public override fun onFinish() {
                                }
                            }.runOnce(photoUrlItem)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                // A missing theme defaults to "normal". Only "holiday" in any letter case turns
                // the holiday theme on.
                val theme: String = obj.optString("garlevel_theme", "normal")
                getInstance().holidayTheme = theme.equals("holiday", ignoreCase = true)
                // optString gives "" when the banner is missing. applyUpsellMode later treats that
                // as no upsell to show.
                val banner: String = obj.optString("garlevel_banner")
                garleVelFlag = false
                getInstance().bannerUrl = banner
                // The banner image is cached right away so the upsell screen can show it without
                // waiting for the download.
                MDResourceHelper.cacheImage(banner)
                getInstance().bannerPosition = obj.optJSONObject("garlevel_banner_position")
            }
        }
    }

    fun setUpsellActive(active: Boolean) {
        // Kept in step with AppSession, so code reading AppSession.upsellActive sees the same
        // value.
        upsellModeActive = active
        AppSession.getInstance().upsellActive = upsellModeActive
    }

    fun setUpsellProduct(group: ProductGroup?, product: ProductType?) {
        // A null product clears lastProduct in memory but leaves the old name in preferences.
        // loadLastProductType would then restore the old type.
        lastProduct = product
        if (product != null) {
            AppPreferences.instance().putString("last_product_type", lastProduct!!.name)
        }
        currentUpsell = group
        // The DYNAMIC type requires a non-null group with at least one product, whose
        // configuration becomes the current template. Every other type resets AppSettings instead.
        if (product == ProductType.DYNAMIC) {
            TemplateJsonParser.refreshGiftBlanketTemplatesIfEmpty(group)
            AppSettings.getInstance().setCurrentTemplate(group!!.products.get(0).configuration)
        } else {
            AppSettings.getInstance().reset()
        }
    }

    fun setCurrentCartItem(item: MDCart.MDCartItem?) {
        // A null item is ignored and the previous ID stays; clearCartItems is what resets it.
        if (item != null) {
            cartItemId = item.itemId
        }
    }

    fun putCartItem(item: MDCart.MDCartItem, key: String?) {
        // A null or empty key is ignored. Reusing a key replaces the stored ID.
        if (!TextUtils.isEmpty(key)) {
            cartItemsByKey.put(key!!, item.itemId)
        }
    }

    fun openUpsellPage(activity: Activity, product: Product, orderInfo: JSONObject, shippingMethod: String?) {
        // Chooses the first upsell screen for a product. When the welcome screen is off and the
        // current group came from deals, MDUpsellTemplateActivity opens. Otherwise the
        // "page_style" of the configuration's "welcome" page decides: "pt_pca" opens
        // TilesPCUActivity, and anything else opens MDFullScreenImageActivity with screen 24.
        val pageConfigs = TemplateConfigManager.getInstance().uiCellsByPage.get(product.configuration)
        val intent: Intent
        // showWelcome is checked first, so currentUpsell is only dereferenced when the welcome
        // screen is off.
        if (!product.showWelcome && currentUpsell!!.fromDeals) {
            intent = Intent(activity, MDUpsellTemplateActivity::class.java)
        } else {
            var pageStyle: String?
            try {
                // Any missing piece, such as no page config for the configuration, no "welcome"
                // entry or no "page_style", throws. The catch sets the style to "", which selects
                // the full-screen image page.
                pageStyle = (pageConfigs!!.get("welcome") as ScreenConfig).configs.get("page_style")!!.type
            } catch (e: Exception) {
                e.printStackTrace()
                pageStyle = ""
            }
            if (TextUtils.equals(pageStyle, "pt_pca")) {
                intent = Intent(activity, TilesPCUActivity::class.java)
            } else {
                intent = Intent(activity, MDFullScreenImageActivity::class.java)
                intent.putExtra("INTENT_PARAM_SRCEEN", 24)
            }
        }
        intent.putExtra("orderInfo", orderInfo.toString())
        intent.putExtra("ShippingMethod", shippingMethod)
        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", false)
        intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
        intent.addCategory("android.intent.category.DEFAULT")
        activity.startActivity(intent)
    }

    /**
     * Same routing as openUpsellPage; only INTENT_PARAM_FROM_GARLEVEL differs.
     */
    fun openGarleVelUpsellPage(activity: Activity, product: Product, orderInfo: JSONObject, shippingMethod: String?) {
        val pageConfigs = TemplateConfigManager.getInstance().uiCellsByPage.get(product.configuration)
        val intent: Intent
        if (!product.showWelcome && currentUpsell!!.fromDeals) {
            intent = Intent(activity, MDUpsellTemplateActivity::class.java)
        } else {
            var pageStyle: String?
            try {
                pageStyle = (pageConfigs!!.get("welcome") as ScreenConfig).configs.get("page_style")!!.type
            } catch (e: Exception) {
                e.printStackTrace()
                pageStyle = ""
            }
            if (TextUtils.equals(pageStyle, "pt_pca")) {
                intent = Intent(activity, TilesPCUActivity::class.java)
            } else {
                intent = Intent(activity, MDFullScreenImageActivity::class.java)
                intent.putExtra("INTENT_PARAM_SRCEEN", 24)
            }
        }
        intent.putExtra("orderInfo", orderInfo.toString())
        intent.putExtra("ShippingMethod", shippingMethod)
        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
        intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
        intent.addCategory("android.intent.category.DEFAULT")
        activity.startActivity(intent)
    }
    
    fun clearCartItems() {
        // Drops only this manager's references to cart items. The items stay in MDCart.
        cartItemId = null
        cartItemsByKey.clear()
        pendingUrls.clear()
    }
    
    fun clearSelection() {
        selectedUpsells.clear()
    }

    fun clearUpsells() {

        upsellItems.clear()
        selectedUpsells.clear()
        hasFaceData = false
        fromGarleVel = false
        System.gc()
    }
    
    fun leaveUpsellMode(resetActivity: Boolean) {
        // Ends the upsell session: drops the listener and cart references, and sets the product
        // type back to NORMAL_PRINT in memory and in preferences. upsellItems, selectedUpsells and
        // currentUpsell are not cleared here.
        Logger.d("m", "leaveUpsellMode")
        source = null
        listener = null
        clearCartItems()
        productPath = ""
        garleVelFlag = false
        lastProduct = ProductType.NORMAL_PRINT
        AppPreferences.instance().putString("last_product_type", lastProduct!!.name)
        setUpsellActive(false)
        AppSettings.getInstance().reset()
        // resetActivity also clears the pending model, activity info and active flag held by
        // McActivityRepository.
        if (resetActivity) {
            val repository = McActivityRepository.getInstance()
            repository.pendingModel = null
            repository.activityInfo = null
            repository.isActive = false
        }
    }
    
    fun removeHiddenUpsells() {
        // walk backwards so removing an entry does not skip the next one
        for (i in upsellItems.size - 1 downTo 0) {
            val group: ProductGroup = upsellItems.get(i)
            // Removes entries only while hasFaceData is true. Example: with face data, [express,
            // A] becomes [A]; without it, the list is unchanged.
            if (hasFaceData && isExpressShippingUpsell(group)) {
                upsellItems.removeAt(i)
            }
        }
    }

    fun getAllSelectedUpsells(): ArrayList<ProductGroup> {
        // Returns a new list, so callers can change it without touching selectedUpsells. The
        // current group is appended at the end when it is not already selected.
        val list = ArrayList<ProductGroup>(selectedUpsells)
        val group: ProductGroup? = currentUpsell
        if (group != null && !selectedUpsells.contains(group)) {
            list.add(group)
        }
        return list
    }
    
    fun getWorkflow(): UpsellWorkflow? {
        return upsellMode
    }
    
    fun getUpsellItemsCopy(): ArrayList<ProductGroup> {
        // Always returns a new list, never the field itself.
        return if (upsellItems.size > 0) ArrayList(upsellItems) else ArrayList()
    }
    
    fun getSourceName(): String? {
        return source
    }
    
    fun getCurrentGroup(): ProductGroup? {
        return currentUpsell
    }
    
    fun getCurrentCartItem(): MDCart.MDCartItem? {
        return if (cartItemId != null) MDCart.getInstance().findItemById(cartItemId) else null
    }
    
    fun getCartItem(key: String): MDCart.MDCartItem? {
        // Looks the key up twice and resolves the stored ID through MDCart. An unknown key returns
        // null.
        return if (cartItemsByKey[key] != null) MDCart.getInstance().findItemById(cartItemsByKey[key]) else null
    }
    
    fun getCartItems(): ArrayList<MDCart.MDCartItem?>? {
        // Order follows the HashMap's values, not the order of putCartItem calls. An ID that
        // findItemById cannot resolve can add a null entry.
        val itemIds: ArrayList<String> = ArrayList(cartItemsByKey.values)
        val items: ArrayList<MDCart.MDCartItem?> = ArrayList()
        for (i in 0 until itemIds.size) {
            items.add(MDCart.getInstance().findItemById(itemIds.get(i)))
        }
        return items
    }
    
    @Deprecated("")
    fun getPendingUrlList(): ArrayList<String> {
        return pendingUrls
    }
    
    fun getUpsellLevel(): Int {
        // Deeplink or before-checkout gives 1, and so does drawer with an empty source. Otherwise
        // face data gives 2, and everything else 3. Example: drawer with source "x" and face data
        // gives 2.
        return if (UpsellWorkflow.isFromDeeplink(upsellMode) || UpsellWorkflow.isFromBC(upsellMode)) {
            1
        } else if (UpsellWorkflow.isFromDrawer(upsellMode) && TextUtils.isEmpty(source)) {
            1
        } else if (hasFaceData) {
            2
        } else {
            3
        }
    }

    fun startPostPurchaseUpsell(activity: Activity, workflow: UpsellWorkflow?, orderInfo: JSONObject) {
        // POST_PCU_BEFORE_CHECKOUT reads the upsell fields from orderInfo itself. Every other
        // workflow, null included, reads them from its "post_upsell" child, which may be null.
        var upsellJson: JSONObject? = orderInfo
        val pcu: HolidaySource = HolidaySource.pcu
        val entryPoint: UpsellEntryPoint = UpsellEntryPoint.CHECKOUT
        if (workflow != UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT) {
            upsellJson = orderInfo.optJSONObject("post_upsell")
        }
        var ctaButtonName = ""
        val group: ProductGroup?
        if (GarleVelHelper.isSeriesUpsellType(if (upsellJson != null) upsellJson.optString("pcu_name") else "")) {
            group = MDProductFactory.getInstance().buildProductGroup(upsellJson, null)
            MDProductFactory.setCurrentUpsell(group)
        } else {
            group = parseUpsellGroup(orderInfo)
            MDProductFactory.startUpsell(group)
        }
        if (group == null) {
            GarleVelRouter.garleVelBack(null, null)
            return
        }
        // With no workflow given, the mode switches to NORMAL_POST_PCU unless the current workflow
        // belongs to an activity; a given workflow is applied as is.
        if (workflow == null) {
            if (!McActivityRepository.getInstance().isActivityWorkflow(GarleVelHelper.getCurrentWorkflow())) {
                getInstance().changeUpsellMode(UpsellWorkflow.NORMAL_POST_PCU)
            }
        } else {
            getInstance().changeUpsellMode(workflow)
        }
        try {
            val orderId: String? = getInstance().getSourceName()
            val shippingMethod: String? = MDCart.getInstance().shippingMethod
            var ctaButtonUrl = ""
            if (upsellJson != null) {
                ctaButtonName = upsellJson.optString("cta_button_name")
                ctaButtonUrl = upsellJson.optString("cta_button_url")
            }
            // each product type opens its own upsell screen
            when (lastProduct!!.ordinal) {
                2 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 8)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                4 -> {
                    if (MDCardCacheManager.getInstance().hasPCUShown()) {
                        val intent = Intent(activity, MDSyleNiaActivity::class.java)
                        intent.putExtra("INTENT_PARAM_FROM", entryPoint)
                        intent.addCategory("android.intent.category.DEFAULT")
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                        intent.putExtra("INTENT_PARAM_FROM", entryPoint)
                        intent.putExtra("INTENT_PARAM_SRCEEN", 0)
                        intent.addCategory("android.intent.category.DEFAULT")
                        activity.startActivity(intent)
                    }
                }
                5 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 9)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                6 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_BTN_GET_NEW_APP)
                    val intent = Intent(activity, IxriTraPCUActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                7 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_BTN_GET_NEW_APP)
                    val intent = Intent(activity, IxriTraGifPCUActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                8 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_BTN_GET_NEW_APP)
                    val intent = Intent(activity, MDAnimationGifPCAActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                9 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 2)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                10 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 4)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                11 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 5)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                12 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 6)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                13 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 7)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                15 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 11)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                16 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 12)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                17 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 13)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                18 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 14)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                19 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 15)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                20 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 16)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                21, 22 -> {
                    val productType: ProductType? = lastProduct
                    val product: Product = group.getFirstProduct()!!
                    val dialog: ProgressDialog = showLoadingDialog(activity)
                    // This product type always loads its template first. ProductTemplateCallback
                    // gets the dialog, the order data and the product type captured now.
                    TemplateManager.instance.ensureTemplateReady(product, group, ProductTemplateCallback(this, productType, activity, orderInfo, shippingMethod, dialog))
                }
                23 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 20)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                25 -> {
                    // A series upsell gets a new Product whose configuration is the group's PCU
                    // name. The welcome flag is taken from the JSON only while
                    // MDFullScreenImageActivity.pcuEnabled is set, and that flag is cleared after
                    // one use.
                    if (GarleVelHelper.isSeriesUpsellType(group.getPcuName())) {
                        val product = Product()
                        product.setConfiguration(group.getPcuName())
                        if (MDFullScreenImageActivity.pcuEnabled) {
                            // optInt returns 0 for a missing key, so an absent
                            // "show_welcome_screen" hides the welcome screen.
                            product.setShowWelcome(upsellJson!!.optInt("show_welcome_screen") != 0)
                            MDFullScreenImageActivity.pcuEnabled = false
                        } else {
                            product.setShowWelcome(false)
                        }
                        openUpsellPage(activity, product, orderInfo, shippingMethod)
                    } else {
                        // load the product template first when one is configured
                        val product: Product = group.getProducts().get(0) as Product
                        if (AppSettings.getInstance().getTemplateMap().get(product.getConfiguration()) != null) {
                            val dialog: ProgressDialog = showLoadingDialog(activity)
                            // The dialog is dismissed on both outcomes because it cannot be
                            // cancelled by the user. A failed load leaves the flow through
                            // garleVelBack instead of opening the page.
                            TemplateManager.instance.ensureTemplateReady(product, group, object : TemplateManager.TemplateCallback {
                                override fun onTemplateReady(@NonNull loadedProduct: Product, loadedGroup: ProductGroup?) {
                                    AppSettings.getInstance().setTemplateReady(true)
                                    dismissDialog(this@UpsellManager, dialog)
                                    openUpsellPage(activity, product, orderInfo, shippingMethod)
                                }

                                override fun onTemplateError(@NonNull loadedProduct: Product, loadedGroup: ProductGroup?, message: String?) {
                                    dismissDialog(this@UpsellManager, dialog)
                                    GarleVelRouter.garleVelBack(null, null)
                                }
                            })
                        } else {
                            openUpsellPage(activity, product, orderInfo, shippingMethod)
                        }
                    }
                }
                26 -> {
                    val intent = Intent(activity, MDIxriTraPCAActivity::class.java)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                27 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_BTN_GET_NEW_APP)
                    val intent = Intent(activity, TilesPCUActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                28 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    val intent = Intent(activity, PhotoTileGifPCUActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                29 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    val intent = Intent(activity, MDComboPbPtPCAActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                30 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    val intent = Intent(activity, MDInkPCAActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                31 -> {
                    val intent = Intent(activity, MDFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 17)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                33 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    val intent = Intent(activity, MDFCPCAActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                34 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    val intent = Intent(activity, MDGiftPCAActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    // The dialog flag is true only when the first product's show-order-complete
                    // message is exactly "1".
                    intent.putExtra("INTENT_PARAM_SHOW_DIALOG", "1" == (getCurrentGroup()!!.getProducts().get(0) as Product).getShowOrderCompleteMessage())
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                35 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    // No Intent is built here; GifPcaLauncher downloads the GIF for the first
                    // product and opens the page itself.
                    GifPcaLauncher.getInstance().downloadGifAndOpen(activity, getCurrentGroup()!!.getProducts().get(0) as Product)
                }
                36 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_GET_OUR_NEW_FREE_APP)
                    val intent = Intent(activity, MDGiftPCAReactiveActivity::class.java)
                    intent.putExtra("INTENT_PARAM_ORDER_ID", orderId)
                    intent.putExtra("INTENT_PARAM_SHOW_DIALOG", "1" == (getCurrentGroup()!!.getProducts().get(0) as Product).getShowOrderCompleteMessage())
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
                37 -> {
                    // This type and the next go through garleVelGoFPUpsell with the pcu holiday
                    // source and the checkout entry point, instead of starting an Activity here.
                    GarleVelRouter.garleVelGoFPUpsell(activity, ProductType.STAMP, pcu, false, entryPoint)
                }
                39 -> {
                    setButtons(ctaButtonName, ctaButtonUrl, R.string.TXT_BTN_GET_NEW_APP)
                    if (upsellJson != null) {
                        // The JSON's "template_url" becomes the banner fallback style before the
                        // instant book upsell opens.
                        BannerDefaults.fallbackStyle = upsellJson.optString("template_url")
                    }
                    GarleVelRouter.garleVelGoFPUpsell(activity, ProductType.INSTANT_BOOK, pcu, false, entryPoint)
                }
                else -> {
                    // Ordinals without a case of their own, such as 1, 3, 14, 24, 32 and 38, open
                    // the generic MDUpsellActivity with the order data.
                    val intent = Intent(activity, MDUpsellActivity::class.java)
                    intent.putExtra("orderInfo", orderInfo.toString())
                    intent.putExtra("ShippingMethod", shippingMethod)
                    intent.putExtra("INTENT_PARAM_PRODUCT", lastProduct)
                    intent.addCategory("android.intent.category.DEFAULT")
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            GarleVelRouter.garleVelBack(null, null)
            return
        }

        // Runs right after the routing, even for the branches that open their page later from a
        // template callback.
        finishPending(activity)
    }

    /**
     * The button name falls back to the given string resource when the JSON has none. The external
     * URL is written only when non-empty, so an existing one is kept otherwise. The current group
     * must have a first product.
     */
    private fun setButtons(ctaButtonName: String, ctaButtonUrl: String, defaultNameRes: Int) {
        if(!TextUtils.isEmpty(ctaButtonName)) {
            (getCurrentGroup()!!.getProducts().get(0) as Product).setButton(ctaButtonName)
        } else {
            (getCurrentGroup()!!.getProducts().get(0) as Product).setButton(StringResources.getString(defaultNameRes))
        }
        if(!TextUtils.isEmpty(ctaButtonUrl)) {
            (getCurrentGroup()!!.getProducts().get(0) as Product).setExternalUrl(ctaButtonUrl)
        }
    }

    private fun finishPending(activity: Activity) {
        // A failure while setting the fade transition is only logged, so it never stops the
        // routing that has already happened.
        try {
            activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    fun editUpsell(@NonNull activity: Activity, isNewItem: Boolean, fromReorder: Boolean, directCheckout: Boolean) {
        val entryPoint: UpsellEntryPoint = UpsellEntryPoint.CHECKOUT
        // Read before the switch, so every branch, the calendar one included, needs a current
        // group with at least one product.
        val product: Product = currentUpsell!!.products.get(0)
        when (lastProduct!!.ordinal) {
            4 -> {
                val intent = Intent(activity, MDSyleNiaActivity::class.java)
                intent.putExtra("INTENT_PARAM_FROM", entryPoint)
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                intent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", true)
                intent.putExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", !isNewItem)
                intent.addCategory("android.intent.category.DEFAULT")
                activity.startActivity(intent)
            }
            17, 25, 21, 22 -> {
                val dialog: ProgressDialog = showLoadingDialog(activity)
                // These types reload their template first. UpsellActionHandler receives the
                // reorder, direct-checkout and new-item flags together with the dialog to dismiss.
                TemplateManager.instance.ensureTemplateReady(product, currentUpsell, UpsellActionHandler(this, fromReorder, directCheckout, activity, isNewItem, dialog))
            }
            37 -> {
                val intent = Intent(activity, MDSelfSelbeDexActivity::class.java)
                intent.putExtra("INTENT_PARAM_FROM", entryPoint)
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                intent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", true)
                intent.putExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", !isNewItem)
                intent.addCategory("android.intent.category.DEFAULT")
                activity.startActivity(intent)
            }
            38 -> {
                // The calendar path sets the book type, starts the template sync, installs the
                // checkout listener and marks the upsell active before opening the design screen.
                val bookType: IxriTra.IxriTraType = IxriTra.IxriTraType.RectangleCalendar
                CALBookSettings.setCurrentBookType(bookType)
                LayoutTemplateManager.getInstance().startSync(null)
                UpsellCallbacks.setCallback(CalendarCheckoutListener())
                getInstance().setUpsellActive(true)
                val products: List<Product> = getInstance().currentUpsell!!.products
                val list: ArrayList<CalendarSku> = ArrayList<CalendarSku>()
                for (item in products) {
                    // Each product becomes a CalendarSku with its month count and a price that
                    // PreferencesRepository looks up by SKU and the book manager's auto-save flag.
                    list.add(CalendarSku(item.sku, item.calendarMonthCount, PreferencesRepository.getInstance().getMcPrice(item.sku, BookManager.getInstance(bookType).autoSaveEnabled)))
                }
                CalendarConfig.setSkusWithCountList(list)
                // The product detail page is hidden when the "calendar_2111" test is on variation
                // B.
                CalendarConfig.setIsHidePDP(FPABTestRepository.isVariationB("calendar_2111"))
                CALDesignIxriTraActivity.start(activity, false, true, true)
            }
            else ->                 {
                // A reorder syncs the upsell cart first. Then either checkout runs directly or
                // MDUpsellActivity opens as a GarleVel edit.
                if (fromReorder) {
                    UpsellCartSync.syncUpsellCart()
                }
                if (directCheckout) {
                    checkOut(activity)
                } else {
                    startUpsellActivity(activity, isNewItem, true, fromReorder)
                }
            }
        }
    }
    
    fun editUpsellFromCart(@NonNull activity: Activity, isNewItem: Boolean) {
        // Edits a cart item's upsell. A before-checkout workflow counts only if the activity model
        // allows the deal loop. Example: a BC workflow with workflow data and showMyDealBCLoop
        // false gives false. Without a model, the loop flag defaults to true.
        val fromBeforeCheckout: Boolean
        if (ProductJsonManager.hasWorkflowData()) {
            val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
            var showMyDealBCLoop: Boolean = true
            if (model != null) {
                showMyDealBCLoop = model.showMyDealBCLoop
            }
            fromBeforeCheckout = UpsellWorkflow.isFromBC(getInstance().upsellMode) && showMyDealBCLoop
        } else {
            fromBeforeCheckout = UpsellWorkflow.isFromBC(getInstance().upsellMode)
        }
        // Editing from the cart inside a before-checkout flow disables GarleVelHelper before the
        // edit screen opens.
        if (fromBeforeCheckout) {
            GarleVelHelper.getInstance().enabled = false
        }
        // fromReorder and directCheckout are both false, so the default branch of editUpsell opens
        // MDUpsellActivity instead of going to checkout.
        editUpsell(activity, isNewItem, false, false)
    }
    
    fun hasUpsellItems(): Boolean {
        // Prunes hidden entries from upsellItems before counting, so this check also changes the
        // list.
        removeHiddenUpsells()
        return upsellItems.size > 0
    }
    
    fun isGarleVelFlagSet(): Boolean {
        return garleVelFlag
    }
    
    fun isPromoEnabled(): Boolean {
        // Drawer, deeplink and before-checkout workflows never offer the promo, whatever promoFlag
        // holds.
        return if (UpsellWorkflow.isFromDrawer(upsellMode) || UpsellWorkflow.isFromDeeplink(upsellMode) || UpsellWorkflow.isFromBC(upsellMode)) {
            false
        } else promoFlag
    }
}
