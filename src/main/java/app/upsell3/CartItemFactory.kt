/*
 * Builds cart items from JSON and applies photo edit settings to them, using stateless functions
 * on a singleton. createCartItem reads an item's ids and upload data and marks it uploaded from
 * JallaTor. buildImageMeta turns edit JSON plus product dimensions into image metadata, which
 * applyPhotoEdits stores on an item with its SKU and count. createLocalItem makes a sample
 * placeholder item. createUpsellItem adds a preview-only item to the shared MDCart and records its
 * id as UpsellManager's productPath.
 */
package app.upsell3

import app.log.HashUtils
import app.seriesdetail.optBooleanCompat
import app.seriesdetail.optFloat
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Factory for creating and initializing MDCart.MDCartItem from JSON data.
 */
object CartItemFactory {

    /**
     * Get first available size configuration from product SKU dimensions.
     */
    fun firstSizes(dimensions: JSONArray): JSONObject? {
        val firstDimension = dimensions.optJSONObject(0)
        // Takes the first key of the first dimension's "sizes" object and returns the object under
        // it; for example, {"sizes":{"8x10":{...}}} yields the 8x10 object, and a missing first
        // dimension or "sizes" yields null.
        val sizeKey = firstDimension?.optJSONObject("sizes")?.names()?.getString(0)
        return dimensions.optJSONObject(0)?.optJSONObject("sizes")?.optJSONObject(sizeKey)
    }

    /**
     * Create and initialize MDCartItem from item JSON.
     */
    fun createCartItem(itemJson: JSONObject): MDCart.MDCartItem {
        val cartItem = MDCart.MDCartItem()
        // getString throws JSONException when itemID, itemUploadTime or guid is absent, so a
        // malformed item aborts creation.
        cartItem.itemId = itemJson.getString("itemID")
        cartItem.uploadInfo.uploadCompleted = true
        cartItem.uploadInfo.uploadTime = itemJson.getString("itemUploadTime")
        cartItem.uploadInfo.guid = itemJson.getString("guid")
        cartItem.norriro = itemJson.optBooleanCompat("isNorriroPhoto")
        // Throws if itemSource is missing; whatever it holds, source is set to JallaTor below.
        itemJson.getString("itemSource")
        cartItem.source = Source.JallaTor
        cartItem.uploadInfo.photoSource = Source.JallaTor
        return cartItem
    }

    /**
     * Create MDImageMeta from product and photo edit info JSON.
     */
    fun buildImageMeta(skuInfo: MDProductFactory.Product, photoEditInfoJson: JSONObject): MDPhotoEditHelper.MDImageMeta {
        val imageMeta = MDPhotoEditHelper.MDImageMeta()
        // Zoom falls back to 1 when absent; rotate and the offsets use the optFloat extension's
        // own default.
        imageMeta.zoom = photoEditInfoJson.optFloat("relativeZoom", 1f)
        imageMeta.rotate = photoEditInfoJson.optFloat("rotate")
        imageMeta.offsetX = photoEditInfoJson.optFloat("relativeOffsetX")
        imageMeta.offsetY = photoEditInfoJson.optFloat("relativeOffsetY")
        imageMeta.flipped = JsonUtil.optBoolean(photoEditInfoJson, "flipped", false)
        imageMeta.flippedVertical = JsonUtil.optBoolean(photoEditInfoJson, "flippedV", false)
        // Grayed maps to filter effect 1, otherwise 0; an explicit filterEffect key checked below
        // overrides this.
        imageMeta.filterEffect = if (JsonUtil.optBoolean(photoEditInfoJson, "grayed", false)) {
            1
        } else {
            0
        }

        // When "bdr" is missing, optDouble yields NaN, so frameWidth becomes NaN.
        imageMeta.frameWidth = photoEditInfoJson.optDouble("bdr").toFloat()

        // Orients the product size to the frame style: for a 300x200 product, vertical gives
        // SizeF(200, 300) and horizontal gives SizeF(300, 200). Any other or missing style leaves
        // size unset.
        if (photoEditInfoJson.has("frame_style")) {
            if (photoEditInfoJson.optString("frame_style") == "vertical") {
                val w = skuInfo.width.toFloat()
                val h = skuInfo.height.toFloat()
                imageMeta.size = if (w > h) SizeF(h, w) else SizeF(w, h)
            } else if (photoEditInfoJson.optString("frame_style") == "horizontal") {
                val w = skuInfo.width.toFloat()
                val h = skuInfo.height.toFloat()
                imageMeta.size = if (w > h) SizeF(w, h) else SizeF(h, w)
            }
        }

        if (photoEditInfoJson.has("filterEffect")) {
            imageMeta.filterEffect = photoEditInfoJson.optInt("filterEffect")
        }

        return imageMeta
    }

    /**
     * Update existing cart item with photo edit info from JSON.
     */
    fun applyPhotoEdits(cartItem: MDCart.MDCartItem, skuInfo: MDProductFactory.Product, photoEditInfoJson: JSONObject) {
        // Refreshes upsell info, then stores the SKU, the count (0 when absent, via optInt) and
        // the metadata built from the same JSON.
        cartItem.refreshUpsellInfo()
        val imageMeta = buildImageMeta(skuInfo, photoEditInfoJson)
        cartItem.setEditInfo(skuInfo.sku, photoEditInfoJson.optInt("count"), imageMeta)
    }

    /**
     * Create a placeholder cart item with a local source.
     */
    fun createLocalItem(): MDCart.MDCartItem {
        val cartItem = MDCart.MDCartItem()
        // The timestamp has one-second resolution and uses the default locale; the item id is
        // derived from this string.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val timestamp = sdf.format(Date())
        cartItem.itemId = HashUtils.getStringHash(timestamp)
        cartItem.uploadInfo.uploadCompleted = true
        cartItem.uploadInfo.uploadTime = timestamp
        // Fixed placeholder values: this guid, a 100x100 size and a file size of "1000". The item
        // is also flagged as filtered and as a sample photo.
        cartItem.uploadInfo.guid = "ffffffff-ffff-ffff-ffff-ffffffffffff"
        cartItem.setSize(100, 100, true)
        cartItem.fileSize = "1000"
        cartItem.source = Source.Local
        cartItem.uploadInfo.photoSource = Source.Local
        cartItem.filtered = true
        cartItem.refreshUpsellInfo()
        cartItem.samplePhoto = true
        return cartItem
    }

    /**
     * Create MDCartItem from upsell item JSON (preview photo).
     */
    fun createUpsellItem(upsellItemJson: JSONObject): MDCart.MDCartItem? {
        // Returns null without touching the cart when previewGuid is missing or empty.
        if (!upsellItemJson.has("previewGuid") || upsellItemJson.getString("previewGuid").isEmpty()) {
            return null  // No preview GUID, skip
        }

        val fpPhoto = MDCart.getInstance().previewPath
        val mockPhoto = Photo().apply {
            name = fpPhoto
            id = fpPhoto
            path = fpPhoto
            from = Source.JallaTor
            guid = "UNF"
        }

        // addPhotoItemBasic creates the item inside the shared cart, using the cart's preview path
        // for both path arguments; the item is then flagged preview-only and cached.
        val cartItem = MDCart.getInstance().addPhotoItemBasic(mockPhoto.path, mockPhoto.path, mockPhoto)
        cartItem.refreshUpsellInfo()
        cartItem.justForPreview = true
        MDCart.getInstance().saveItemCache(cartItem)

        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            UpsellManager.getInstance().getCurrentCartItem()!!.itemId
        }
        UpsellManager.getInstance().productPath = cartItem.itemId

        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        cartItem.uploadInfo.uploadTime = sdf.format(Date())
        cartItem.uploadInfo.guid = upsellItemJson.getString("previewGuid")

        // The entry check already guarantees a non-empty previewGuid, so completion here depends
        // on the freshly stamped upload time.
        if (!cartItem.uploadInfo.guid.isNullOrEmpty() && !cartItem.uploadInfo.uploadTime.isNullOrEmpty()) {
            cartItem.uploadInfo.uploadCompleted = true
        }

        return cartItem
    }
}
