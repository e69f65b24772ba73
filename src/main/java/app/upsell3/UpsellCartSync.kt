/*
 * Rebuilds the local cart and each product editor's state from the upsell response held in
 * cartJson, then copies photo metadata into the cart items. syncUpsellCart takes the first key of
 * the first entry's sizes object, resolves it to a product through MDProductFactory, and branches
 * on its upsell category. Each branch builds cart items from the JSON, applies photo edits, adds
 * the items to MDCart and points UpsellManager's current cart item at the result. photosById is
 * shared state that callers must fill, together with cartJson, before syncUpsellCart runs. The
 * photo-bundle and dynamic branches and the final applyPhotos pass all look photos up in it by
 * upload guid.
 */
package app.upsell3

import android.text.TextUtils
import app.cache.TemplateManager
import app.cart.CartCacheManager
import app.cart.dynamic.DynamicItemManager
import app.cart.drarino.DrariNoManager
import app.cart.drarino.PhotoEditState
import app.core3.AppPreferences
import app.designer.AppSettings
import app.font2.FontConfig
import app.gif.GifSettings
import app.log.Logger
import app.mask.MaskManager
import app.seriesdetail.forEach
import app.seriesdetail.optFloat
import app.template.TemplateRegistry
import app.text.getCharPositions
import app.text.notNullOrEmpty
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalPhoto
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaption
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskPhoto
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoPhoto
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioPhoto
import nordevio.NordeVioCache
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * @class app.upsell3.UpsellCartSync
 * 升级流程中购物车状态同步管理类，用于将照片信息与当前购物车项同步，并根据 upsell 返回结果更新对应的购物车数据。
 */
object UpsellCartSync {

    /**
     * Holds the upsell response that syncUpsellCart reads. It must contain an "items" array,
     * because getJSONArray throws JSONException when the key is absent, so syncUpsellCart throws
     * on the default empty object.
     */
    var cartJson: JSONObject = JSONObject()
    /**
     * Keyed the same way as cartItem.uploadInfo.guid. Both applyPhotos and the photo edit
     * sessions look photos up here.
     */
    var photosById: HashMap<String, Photo> = HashMap()
    /**
     * @description 应用照片的元数据，更新对应购物车项的 photoId、uri、预览图和尺寸。
     * @param photoMap 以照片 key 为键的照片表
     */
    fun applyPhotos(photoMap: HashMap<String, Photo>) {
        // An empty map skips the cart scan entirely. Otherwise every cart item is matched by its
        // upload guid, and items with no match keep their current photo fields.
        if (photoMap.size > 0) {
            for (cartItem in MDCart.getInstance().itemsSnapshot) {
                // Cart items that share an upload guid all receive the same photo.
                val photo = photoMap[cartItem.uploadInfo.guid]
                if (photo != null) {
                    cartItem.setPhotoId(photo.id, false)
                    cartItem.setUri(photo.path, cartItem.itemId)
                    // When mimeType is null the preview is left as it was, but the photo id, uri
                    // and size below are still set.
                    if (photo.mimeType != null) {
                        // Lowercasing with Locale.ROOT makes the check case-insensitive and
                        // independent of the device locale, so "image/PNG" matches. PNG photos
                        // preview from the full path and every other type previews from
                        // lowResPath.
                        val mimeType = photo.mimeType.lowercase(Locale.ROOT)
                        cartItem.preview = if (mimeType.contains("png")) photo.path else photo.lowResPath
                    }
                    cartItem.setSize(photo.width, photo.height, true)
                }
            }
        }
    }

    /**
     * 主要功能：同步 Upsell 返回的购物车 JSON 数据到本地购物车。
     */
    @JvmStatic
    fun syncUpsellCart()
    {
        // The flag is raised before any parsing, so it is already true if a later JSON lookup
        // throws.
        AppSettings.getInstance().syncing = true
        // Throws JSONException when cartJson has no "items" array. An empty array skips all
        // category handling but still runs the applyPhotos and refresh pass at the end.
        val jsonArray = cartJson.getJSONArray("items")
        if (jsonArray.length() > 0) {
            var jsonObject: JSONObject?
            jsonObject = jsonArray.getJSONObject(0)
            var sizes = jsonObject?.getJSONObject("sizes")
            // The product is chosen from the first entry only, and sku is the first key of its
            // sizes object: sizes {"8x10":{...}} gives "8x10". getJSONObject throws when "sizes"
            // is missing, and names() returns null for an empty object, which leaves sku null.
            var skus = sizes?.names()
            val sku = skus?.getString(0)
            // The Mask, Nordevio and Dynamic branches dereference this with !!, so they throw
            // NullPointerException when it is null.
            val json: JSONObject? = CartItemFactory.firstSizes(jsonArray)
            // When no product is found, every branch is skipped and only the trailing photo pass
            // runs.
            val mode = MDProductFactory.getInstance().findProductInSelection(sku)
            if (mode != null) {
                // Each category registers its item with a different manager and stores the upsell
                // item id in a different field, so a change made in one branch does not carry over
                // to the others.
                when (ProductJsonManager.getUpsellCategory(mode.type)) {
                    ProductJsonManager.UpsellCategory.PRINT -> {
                        // This shadows the object's cartJson field, and PRINT reads only the first
                        // entry.
                        val cartJson = jsonArray.getJSONObject(0)
                        if (cartJson != null) {
                            var photoItem = CartItemFactory.createCartItem(cartJson)
                            val product = cartJson.getJSONObject("sizes")
                            // Edits are read under mode.sku, which is not necessarily the first
                            // key used to find the product. getJSONObject throws if that key is
                            // absent.
                            val json = product.getJSONObject(mode.sku)
                            CartItemFactory.applyPhotoEdits(photoItem, mode, json)
                            MDCart.getInstance().addItemIfAbsent(photoItem)
                            // The photo item becomes the current cart item before its upsell item
                            // is created from the same size JSON.
                            UpsellManager.getInstance().setCurrentCartItem(photoItem)
                            CartItemFactory.createUpsellItem(json)
                        }
                    }
                    // Every entry in items becomes its own cart item, whereas PRINT reads only the
                    // first entry.
                    ProductJsonManager.UpsellCategory.UBER_PRINT -> for (i in 0 until jsonArray.length()) {
                        val cartJson= jsonArray.getJSONObject(i)
                        val photoItem = CartItemFactory.createCartItem(cartJson)
                        val sizes = cartJson.getJSONObject("sizes")
                        val json = sizes.getJSONObject(mode.sku)
                        CartItemFactory.applyPhotoEdits(photoItem, mode, json)
                        MDCart.getInstance().addItemIfAbsent(photoItem)
                        CartItemFactory.createUpsellItem(json)
                        // The key combines the sku and the array index, so sku "8x10" at index 1
                        // gives "8x10##1" and each entry gets a distinct key.
                        UpsellManager.getInstance().putCartItem(photoItem, mode.sku + "##" + i)
                    }
                    ProductJsonManager.UpsellCategory.JOURNAL -> {
                        var templateName: String? = null
                        val jstmpTtm = mode.sku
                        val json = jsonArray.getJSONObject(0)
                        val sizes = json.optJSONObject("sizes")
                        val skuJsonObject = sizes?.optJSONObject(jstmpTtm)
                        if (skuJsonObject != null) {
                            val tmplate = skuJsonObject.optString("template_name")
                            if (tmplate != null) {
                                // The template name is cut at the first dot, so "classic.json"
                                // gives "classic", and a name without a dot is kept whole.
                                val names = tmplate.split(".")
                                if (names != null) templateName = names.first()
                            }
                        }
                        val item = JournalItem(templateName)
                        val skuInt =
                            if (skuJsonObject != null) skuJsonObject.getInt("count") else null
                        val sku = skuInt
                        item.skuKey = jstmpTtm
                        item.quantity = sku ?: 0
                        val jsonObject = jsonArray.getJSONObject(0)
                        val sizeJson = jsonObject.optJSONObject("sizes")
                        val sizeSkuJson = if (sizeJson != null) sizeJson.optJSONObject(mode.sku) else null
                        // When sizes has no entry for the sku, the journal is registered with only
                        // its template name, sku and zero quantity, and gets no cart item, photo
                        // or caption.
                        if (sizeSkuJson != null) {
                            // Recomputes the dot-truncated template name from the same
                            // template_name that templateName was built from.
                            item.templateId = sizeSkuJson.optString("template_name")?.split(".")?.firstOrNull()
                            item.color = jsonObject.optString("bg_color")
                            val cartItem = CartItemFactory.createCartItem(jsonObject)
                            cartItem.filtered = true
                            // The slot count is the sku's count, which was stored in item.quantity
                            // above.
                            cartItem.setSlotCount(item.quantity, jstmpTtm)
                            CartItemFactory.applyPhotoEdits(cartItem, mode, sizeSkuJson)

                            val photo = JournalPhoto()
                            // The journal photo refers to its cart item by itemId.
                            photo.photoId = cartItem.itemId
                            photo.slot = sizeSkuJson.optString("slot_id")
                            item.cartItem = cartItem
                            item.setPhoto(photo)

                            // 将编辑信息添加到 photo 中
                            val editJson = cartItem.getEditInfo(mode.sku)
                            // A null edit info leaves the photo's editMeta unchanged.
                            editJson?.let {photo.editMeta = editJson }

                            MDCart.getInstance().addItemIfAbsent(cartItem)
                            // Existing captions are cleared so the single caption built here is
                            // the only one.
                            item.captions.clear()
                            val text = JournalCaption(item)
                            text.json.put("color", sizeSkuJson.optString("caption_color"))
                            // This initial true is overwritten below by the value of
                            // is_text_edited.
                            text.json.put("is_local_edited", true)
                            text.json.put("face",
                                JournalCaption.StringToFont(sizeSkuJson.optString("caption_font")).displayName)
                            text.json.put("str", sizeSkuJson.optString("caption"))
                            // caption_align is passed to notNullOrEmpty together with a
                            // CaptionAlignment for this caption.
                            sizeSkuJson.optString("caption_align").notNullOrEmpty(CaptionAlignment(text))

                            val isChange = sizeSkuJson.optBoolean("is_text_edited")
                            // Replaces the earlier true. optBoolean yields false when
                            // is_text_edited is absent.
                            text.json.put("is_local_edited",isChange)
                            item.setCaption(text)

                            val upsellItem = CartItemFactory.createUpsellItem(jsonObject)
                            // The upsell item id is kept in label, and a null upsell item leaves
                            // label null.
                            item.label = upsellItem?.itemId

                        }

                        // Registration runs even when no cart item was built for the sku.
                        CartCacheManager.getInstance().addJournal(item)
                        CartCacheManager.getInstance().setCurrentJournal(item)
                        TemplateManager.instance.lastTemplateId = item.templateId
                        // If item.cartItems is empty, lastOrNull passes null to
                        // setCurrentCartItem.
                        UpsellManager.getInstance().setCurrentCartItem(item.cartItems.lastOrNull())
                    }
                    ProductJsonManager.UpsellCategory.MASK -> {
                        val upsellItemJson = json!!
                        val skuKey = mode.sku
                        val item = MaskItem()
                        // getInt throws JSONException when count is missing from the size entry.
                        val count = upsellItemJson.getInt("count")
                        item.skuKey = skuKey
                        item.setQuantity(count, mode.sku)
                        val tmplate = upsellItemJson.optString("template_name")
                        // The template name is cut at the first dot, as in the Journal branch.
                        val templateName = tmplate.split(".").first()
                        upsellItemJson.optString("layout_id")
                        item.setTemplate(templateName)
                        item.color = upsellItemJson.optString("bg_color")

                        // The photos array is optional, and without it the mask item gets no cart
                        // items.
                        upsellItemJson.optJSONArray("photos")?.also {
                            for (i in 0 until it.length()) {
                                val photoJson = it.getJSONObject(i)
                                val cartItem = CartItemFactory.createCartItem(photoJson)
                                // The slot count is the quantity that setQuantity stored for
                                // mode.sku above.
                                cartItem.setSlotCount(item.getQuantity(mode.sku), mode.sku)
                                CartItemFactory.applyPhotoEdits(cartItem, mode, photoJson)
                                cartItem.filtered = true
                                val photo = MaskPhoto()
                                photo.slot = photoJson.optString("slot_id")
                                photo.photoId = cartItem.itemId
                                photo.slot = photoJson.optString("slot_id")
                                // The cart item is kept on the mask item as well as in MDCart.
                                item.cartItems.add(cartItem)
                                item.addPhoto(photo)

                                // 将编辑信息添加到 photo 中
                                val editJson = cartItem.getEditInfo(mode.sku)
                                editJson?.let { photo.editMeta = editJson }
                                MDCart.getInstance().addItemIfAbsent(cartItem)
                            }
                        }

                        // Old captions are removed so the mask ends with exactly the one caption
                        // built below.
                        item.captions.clear()
                        val caption = MaskCaption(item)
                        upsellItemJson.optJSONObject("text_slot")
                        caption.color = upsellItemJson.optString("color")
                        caption.json.put("is_local_edited",true)
                        caption.setFontName(upsellItemJson.optString("font"))
                        caption.setFontFace(upsellItemJson.optString("face"))
                        caption.text = upsellItemJson.optString("caption")
                        caption.align =
                            MDBaseCaption.BaseCaptionAlign.fromString(upsellItemJson.optString("align"))
                        // Each geometry value comes from the text_slot object and is copied into
                        // the caption json under the same key.
                        caption.json.put("x", upsellItemJson.optJSONObject("text_slot").optFloat("x"))
                        caption.json.put("y", upsellItemJson.optJSONObject("text_slot").optFloat("y"))
                        caption.json.put("w",
                            upsellItemJson.optJSONObject("text_slot").optFloat("w"))
                        caption.json.put("h",
                            upsellItemJson.optJSONObject("text_slot").optFloat("h"))

                        try {
                            // line_height is stored under txt_line_height_scale here, while the
                            // Dynamic branch stores it under line_height.
                            val scale = upsellItemJson.optJSONObject("text_slot").optFloat("line_height")
                            caption.json.put("txt_line_height_scale", scale)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val scale = upsellItemJson.optJSONObject("text_slot").optFloat("scale")
                        // scale and rotate are stored under the slot_scale and slot_rotate keys.
                        caption.json.put("slot_scale", scale)

                        val rotate = upsellItemJson.optJSONObject("text_slot").optFloat("rotate")
                        caption.json.put("slot_rotate", rotate)

                        // default_h goes through setDefaultHeight rather than into the caption
                        // json.
                        caption.setDefaultHeight(upsellItemJson.optJSONObject("text_slot").optFloat("default_h"))

                        val spc = upsellItemJson.optJSONObject("text_slot").optFloat("top_spacing")
                        caption.json.put("top_spacing", spc)

                        item.setCaption(caption)
                        val upsellCartItem = CartItemFactory.createUpsellItem(upsellItemJson)
                        item.label = upsellCartItem?.itemId
                        // The mask item becomes the current one, and its template becomes the last
                        // template used.
                        MaskManager.getInstance().addMaskItem(item)
                        MaskManager.getInstance().setCurrentMaskItem(item)
                        TemplateManager.instance.lastTemplateId = item.templateId
                        // This is the last photo's cart item, or null when photos is absent or
                        // empty.
                        UpsellManager.getInstance().setCurrentCartItem(item.cartItems.lastOrNull())
                        TemplateRegistry.getMaskTemplate(item.templateId)

                        // The first entry's guid decides whether an extra local cart item is
                        // added. A missing entry or guid becomes the string "null" through
                        // toString and does not match.
                        var guid = jsonArray.optJSONObject(0)?.optString("guid")
                        if(guid.toString() == "ffffffff-ffff-ffff-ffff-ffffffffffff") {
                            // The local item gets the same slot count as the mask photos and
                            // replaces the current cart item set above.
                            val cartItem = CartItemFactory.createLocalItem()
                            cartItem.setSlotCount(item.getQuantity(item.skuKey), item.skuKey)
                            item.cartItems.add(cartItem)
                            UpsellManager.getInstance().setCurrentCartItem(cartItem)
                            MDCart.getInstance().addItemIfAbsent(cartItem)
                        }
                    }
                    ProductJsonManager.UpsellCategory.POP_SOCKET -> {
                        val upsellItemJson = json!!
                        val sku = mode.sku
                        // Unlike the Mask and Dynamic branches, the full template_name is used
                        // without cutting at the first dot.
                        val template = upsellItemJson.optString("template_name")
                        val item = NordeVioItem(template)
                        val count = upsellItemJson.getInt("count")
                        item.skuKey = sku
                        item.quantity = count
                        // The photos array must be present here, whereas the Mask and Dynamic
                        // branches skip a missing array.
                        val photoArray = upsellItemJson.optJSONArray("photos")
                        for (photoIndex in 0 until photoArray.length()) {
                            val photoJson = photoArray.getJSONObject(photoIndex)
                            val cartItem = CartItemFactory.createCartItem(photoJson)
                            val slotId = photoJson.optString("slot_id")
                            // Edits are applied before the slot count is set, which is the reverse
                            // of the Mask order.
                            CartItemFactory.applyPhotoEdits(cartItem, mode, photoJson)
                            cartItem.setSlotCount(count, sku)
                            MDCart.getInstance().addItemIfAbsent(cartItem)
                            val photo = NordeVioPhoto()
                            photo.slot = slotId
                            photo.photoId = cartItem.itemId

                            // 将编辑信息添加到 photo 中
                            val editJson = cartItem.getEditInfo(sku)
                            editJson?.let { photo.editMeta = editJson }
                            item.cartItems.add(cartItem)
                            item.addPhoto(photo)
                        }
                        val upsellCartItem = CartItemFactory.createUpsellItem(upsellItemJson)
                        // The upsell item id is stored in title here. Mask and Journal use label,
                        // Dynamic uses extraId.
                        item.title = upsellCartItem?.itemId
                        // The cache entry is keyed by the template name, and the same name is
                        // saved as the current nordevio template id.
                        NordeVioCache.getInstance().itemMap.put(item.template, item)
                        AppPreferences.instance().putString("nordevio_current_template_id", item.template)
                        TemplateManager.instance.lastTemplateId = item.template
                        // last() needs at least one photo, because it throws
                        // NoSuchElementException on an empty list.
                        UpsellManager.getInstance().setCurrentCartItem(item.cartItems.last())
                    }
                    ProductJsonManager.UpsellCategory.PHOTO_BUNDLE -> {
                        // Reads the first size entry again rather than reusing json, and the !! on
                        // count throws when it is null.
                        val upsellCartItem =
                            CartItemFactory.firstSizes(jsonArray)
                        val sku = mode.sku
                        val item = DrariNoItem()
                        val count = upsellCartItem!!.getInt("count")
                        // The template is fetched under the key "default_template_id", and the !!
                        // on the slot loop below requires it to exist.
                        val template =
                            app.template2.TemplateRegistry.getInstance().templates.get("default_template_id")
                        val reuseCart = jsonArray.optJSONObject(0)
                        // The bundle builds only one cart item, from the first items entry.
                        val cartItem = CartItemFactory.createCartItem(reuseCart)
                        val editsObject = upsellCartItem.optJSONObject("edits")
                        val bgId = upsellCartItem.optString("background_id")
                        // Read back by sku when building the edit session below. A non-empty value
                        // there marks the photo as norriro.
                        cartItem.backgroundIds[sku] = bgId
                        val orientation = upsellCartItem.optString("finish")
                        // Only the "8x10" entry of edits builds the image meta.
                        // CartItemInitializer is then run over every edits entry with that meta.
                        val json = editsObject.optJSONObject("8x10")
                        val imageMeta = CartItemFactory.buildImageMeta(mode, json)
                        // This pass runs before the new cart item goes through addItemIfAbsent,
                        // and the pass at the end of syncUpsellCart runs again afterwards.
                        applyPhotos(photosById)
                        cartItem.setPhotoMeta(sku, imageMeta)
                        // Photo meta, edit info and slot count are all stored under the same sku
                        // with the bundle count.
                        cartItem.setEditInfo(sku, count, imageMeta)
                        cartItem.setSlotCount(count, sku)
                        editsObject.forEach(CartItemInitializer(cartItem, count, orientation, imageMeta, bgId))
                        // 横向为 2，纵向为 1
                        val currentFlag =
                            if (cartItem.isLandscape) 2 else 1
                        MDCart.getInstance().addItemIfAbsent(cartItem)
                        // The bundle holds exactly this one cart item, and each template slot gets
                        // its own photo that shares the cart item's edit info.
                        item.cartItems.clear()
                        item.cartItems.add(cartItem)
                        for (slot in template!!.getSlots(currentFlag)) {
                            val slotId = (slot as app.template2.PhotoSlot).id
                            val photo = DrariNoPhoto()
                            photo.slot = slotId
                            val editJson = cartItem.getEditInfo(sku)
                            editJson?.let { photo.imageMeta =  editJson }
                            item.addOrReplacePhoto(photo)
                        }

                        // The bundle is stored by templateId, which replaces an earlier bundle
                        // with the same id.
                        DrariNoManager.getInstance().items[item.templateId] = item
                        TemplateManager.instance.lastTemplateId = item.templateId
                        UpsellManager.getInstance().setCurrentCartItem(cartItem)
                        GifSettings.setHasShowGif(true)

                        val sessions = PhotoSessionRegistry.sessions
                        val session = PhotoEditState()
                        // An edit session is created for every bundle, but it is filled only when
                        // photosById has a photo under the cart item's upload guid.
                        val candidatePhoto = photosById[cartItem.uploadInfo.guid]
                        if (candidatePhoto != null) {
                            session.originalPhoto = candidatePhoto
                            val photo2MetaInfo = cartItem.getEditInfo(mode.sku)
                            session.originalMeta = photo2MetaInfo

                            val bgId = cartItem.backgroundIds[mode.sku]
                            // A non-empty background id starts the session as already edited. The
                            // edited photo is built by loadFromJSONObject from the original's JSON
                            // with lowResPath set to the full path, and the edited meta is built
                            // from originalMeta.
                            if (!TextUtils.isEmpty(bgId)) {
                                // This flag is set on the Photo object held in photosById itself.
                                candidatePhoto.isNorriro = true
                                val editedPhoto = Photo.loadFromJSONObject(candidatePhoto.toJSONObject())
                                editedPhoto.lowResPath = candidatePhoto.path
                                session.editedPhoto = editedPhoto
                                session.editedMeta = MDPhotoEditHelper.MDImageMeta(session.originalMeta)
                                session.edited = true
                                cartItem.norriro = true
                            }
                        }
                        // The session is stored under the cart item's itemId even when no photo
                        // was found for it.
                        PhotoSessionRegistry.sessions[cartItem.itemId] = session
                        // The session's templateId receives the id of the first slot for
                        // currentFlag, and first() throws if that slot list is empty.
                        val layoutSlotId = (template.getSlots(currentFlag).first() as app.template2.PhotoSlot).id
                        session.templateId = layoutSlotId
                        CartItemFactory.createUpsellItem(upsellCartItem)
                    }
                    ProductJsonManager.UpsellCategory.DYNAMIC_ITEM -> {
                        val upsellItemJson = json!!
                        val sku = mode.sku
                        val item = DynamicItem()
                        val count = upsellItemJson.getInt("count")
                        item.setSkuKey(sku)
                        item.setQuantity(count)
                        val tmplate = upsellItemJson.optString("template_name")
                        val templateName = tmplate.split(".").first()
                        // getString throws JSONException when layout_id is missing.
                        item.setTemplateAndLayout(templateName,
                            upsellItemJson.getString("layout_id"))

                        val photoArray = upsellItemJson.optJSONArray("photos")
                        val textJsonArray = upsellItemJson.optJSONArray("texts")
                        // A missing photos array leaves the dynamic item without cart items or
                        // sessions.
                        if (photoArray != null) for (i in 0 until photoArray.length()) {
                            val photoJson = photoArray.getJSONObject(i)
                            val cartItem = CartItemFactory.createCartItem(photoJson)
                            // The slot count comes from the item's selected quantity, which was
                            // set from count above.
                            cartItem.setSlotCount(item.getSelectedQuantity(), mode.sku)
                            CartItemFactory.applyPhotoEdits(cartItem, mode, photoJson)
                            val photo = GalnoVio()
                            photo.slot = photoJson.optString("slot_id")
                            photo.photoId = cartItem.itemId
                            photo.slot = photoJson.optString("slot_id")
                            item.addCartItem(cartItem)
                            item.putPhoto(photo)

                            // 将编辑信息添加到 photo 中
                            photo.editMeta = cartItem.getEditInfo(mode.sku)
                            MDCart.getInstance().addItemIfAbsent(cartItem)

                            val sessions = PhotoSessionRegistry.sessions
                            val session = PhotoEditState()
                            // Each photo gets its own session, which is filled only when
                            // photosById holds a photo for the upload guid.
                            val candidatePhoto = photosById[cartItem.uploadInfo.guid]
                            if (candidatePhoto != null) {
                                session.originalPhoto = candidatePhoto
                                val photo2MetaInfo = cartItem.getEditInfo(mode.sku)
                                session.originalMeta = photo2MetaInfo
                                // The cart item's norriro flag decides here, where the photo
                                // bundle checks the background id instead.
                                if (cartItem.norriro) {
                                    candidatePhoto.isNorriro = true
                                    val editedPhoto = Photo.loadFromJSONObject(candidatePhoto.toJSONObject())
                                    editedPhoto.lowResPath = candidatePhoto.path
                                    session.editedPhoto = editedPhoto
                                    session.editedMeta = MDPhotoEditHelper.MDImageMeta(session.originalMeta)
                                    session.edited = true
                                }
                            }
                            // The session is keyed by the cart item's itemId.
                            PhotoSessionRegistry.sessions[cartItem.itemId] = session
                        }

                        // When texts is absent the existing captions are kept. When it is present
                        // they are replaced by one caption per entry.
                        textJsonArray?.also {
                            item.captions.clear()
                            for (j in 0 until it.length()) {
                                val caption = DynamicCaption()
                                val captionJsonObject = it.getJSONObject(j)
                                val slotId = captionJsonObject.optString("slot_id")
                                caption.json.put("slot", slotId)
                                caption.color = captionJsonObject.optString("color")
                                caption.json.put("is_local_edited",true)
                                caption.setFontName(captionJsonObject.optString("font"))
                                caption.setFontFace(captionJsonObject.optString("face"))

                                val caption_s = captionJsonObject.optString("caption")
                                // ¤ 标记会从文本中去掉，所以每个标记的位置要减去它前面的标记个数
                                val indexCn = getCharPositions(caption_s ,"¤").mapIndexed { index, position -> position - index }
                                // Newline positions are shifted by the number of ¤ marks before
                                // them, so they are indices into the caption without the marks.
                                val indexEn = getCharPositions(caption_s ,"\n").map { pos -> pos - caption_s.substring(0, pos).count { it == '¤' } }
                                // For "ab¤cd\ne", the ¤ at 2 stays 2 and the newline at 5 becomes
                                // 4, giving breaks [2, 4]. In the stripped text "abcd\ne" the
                                // newline indeed sits at 4.
                                val combinedList = indexCn.plus(indexEn)
                                // With neither marker in the caption, setLineBreaks is not called.
                                if(combinedList.isNotEmpty())
                                    caption.setLineBreaks(ArrayList(combinedList.sorted()))
                                // Every ¤ is removed but newline characters stay in the stored
                                // text.
                                val str:String = captionJsonObject.optString("caption").replace("¤","")
                                caption.setText(str)

                                caption.setAlign(MDBaseCaption.BaseCaptionAlign.fromString(captionJsonObject.optString("align")))

                                // Every geometry and spacing value below is read from this
                                // text_slot object.
                                val textSlot = captionJsonObject.optJSONObject("text_slot")

                                caption.json.put("x", textSlot.optFloat("x"))
                                caption.json.put("y", textSlot.optFloat("y"))
                                caption.json.put("w", textSlot.optFloat("w"))
                                caption.json.put("h", textSlot.optFloat("h"))

                                val scale = textSlot.optFloat("line_height")
                                // Stored under line_height, unlike the Mask branch's
                                // txt_line_height_scale.
                                caption.json.put("line_height", scale)

                                val scaleSlot = textSlot.optFloat("scale")
                                caption.json.put("slot_scale", scaleSlot)

                                val rotate = textSlot.optFloat("rotate")
                                caption.json.put("slot_rotate", rotate)

                                caption.setDefaultHeight(textSlot.optFloat("default_h"))

                                val spc = textSlot.optFloat("top_spacing")
                                caption.json.put("top_spacing", spc)

                                val layoutId = item.layoutId
                                // Each caption records the layout id that setTemplateAndLayout
                                // gave the item.
                                caption.json.put("layout_id", layoutId)
                                item.putCaption(caption)
                            }
                        }

                        // This shadows the outer json with layout_data. Slots are cleared first,
                        // so without layout_data the item ends with no photo slots.
                        val json = upsellItemJson.optJSONObject("layout_data")
                        item.photoSlots.clear()
                        if (json != null) {
                            // ItemRectParser receives each layout_data entry for this item.
                            json.forEach(ItemRectParser(item))
                        }
                        item.color = upsellItemJson.optString("color")
                        item.pngSlotColor = upsellItemJson.optString("png_slot_color")
                        item.backgroundId = upsellItemJson.optString("background_id")

                        val upsellItem = CartItemFactory.createUpsellItem(upsellItemJson)
                        // The upsell item id goes into extraId, and a null upsell item leaves it
                        // null.
                        item.extraId = upsellItem?.itemId
                        val properties = upsellItemJson.optJSONObject("properties")
                        // properties are kept as a JSON string, or as null when absent.
                        item.properties = properties?.toString()
                        // The item is stored by templateId, which replaces an earlier item with
                        // the same id.
                        DynamicItemManager.getInstance().itemsByKey[item.templateId] = item
                        TemplateManager.instance.lastTemplateId = item.templateId
                        AppSettings.getInstance().setCurrentSku(item.skuKey)
                        UpsellManager.getInstance().setCurrentCartItem(item.cartItems.lastOrNull())
                        // Without a page layout for the template, both font resolution and
                        // candidate selection are skipped.
                        val pageLayout = AppSettings.getInstance().findPageLayout(item.templateId)
                        if(pageLayout != null) {
                            // The loop variable shadows the DynamicItem, so inside the loop
                            // item.font is the caption's font.
                            for(item: DynamicCaption in item.captions) {
                                val list = AppSettings.getInstance().getFontsFor(pageLayout)
                                if (list != null && list.size > 0) {
                                    // The first config is the fallback when no entry matches.
                                    var config = list[0]
                                    for (cfg: FontConfig in list) {
                                        // Matches ignore case on the font id, family or path, or
                                        // on the path stripped of "fonts/", ".ttf" and ".otf". For
                                        // example, fontPath "fonts/Lato.ttf" matches a caption
                                        // font "lato".
                                        if ((cfg.fontId?.equals(item.font, true) == true)
                                            || (cfg.fontFamily?.equals(item.font, true) == true)
                                            ||  (cfg.fontPath?.equals(item.font, true) == true)
                                            || (cfg.fontPath?.replace("fonts/", "")
                                                ?.replace(".ttf", "")
                                                ?.replace(".otf", "")?.equals(item.font, true) == true)
                                        ) {
                                            config = cfg
                                            // The first matching config wins.
                                            break
                                        }
                                    }
                                    // A JSONException is logged with the layout's productId, and
                                    // the loop moves on to the next caption.
                                    try {
                                        item.setFontName(config.fontFamily)
                                        item.setFontFace(config.fontPath)
                                    } catch (e: JSONException) {
                                        Logger.e(
                                            "merge template error",
                                            "id ==" + pageLayout.productId,
                                            e
                                        )
                                    }
                                }
                            }

                            // Only the layout's first png slot receives candidate_selection,
                            // stored under that slot's name.
                            item.getLayout()?.pngSlots?.firstOrNull()?.also {
                                val pngSlotId = it.name
                                val pngSlotValue = upsellItemJson.optString("candidate_selection")
                                item.candidates[pngSlotId] = pngSlotValue
                            }
                        }
                        // This is the same first-entry guid check as in the Mask branch.
                        val orderId = jsonArray.optJSONObject(0)?.optString("guid")
                        if(orderId.toString() == "ffffffff-ffff-ffff-ffff-ffffffffffff") {
                            val cartItem = CartItemFactory.createLocalItem()
                            // The local item takes the selected quantity as its slot count and
                            // becomes the current cart item.
                            cartItem.setSlotCount(item.getSelectedQuantity(), item.skuKey)
                            item.addCartItem(cartItem)
                            UpsellManager.getInstance().setCurrentCartItem(cartItem)
                            MDCart.getInstance().addItemIfAbsent(cartItem)
                        }
                    }
                    else -> {}
                }
            }
        }

        // This pass runs after every branch, and also when items is empty or no product matched,
        // so cart items created above get their photo path, preview and size from photosById.
        applyPhotos(photosById)
        for (cartItem in MDCart.getInstance().itemsSnapshot) {
            // Only items flagged justForUpsell have their upsell info refreshed.
            if (cartItem.justForUpsell) {
                cartItem.refreshUpsellInfo()
            }
        }
    }
}
