/*
 * Receives ImageUploadManager callbacks for deals photos. When an upload finishes with a Boolean
 * true result, the photo goes to GarleVelHelper.onUploadSuccess unless its category is normal.
 * When the upload screen asks whether to cancel a photo, the listener removes it from the store
 * that owns it (deals cart, holiday card cart or calendar book), opens the matching screen and
 * returns true. Normal photos, unknown categories, and photos or books it cannot find return
 * false.
 */
package app.garlevel

import android.content.Intent
import android.text.TextUtils
import app.calendar2.EqualityPredicate
import app.calendar2.FontFilterPredicate
import app.cart.dynamic.DynamicItemManager
import app.log.Logger
import text.MessageBuilder
import app.upload.SelectedPhoto
import app.upload.UploadCallback
import app.upsell3.ProductJsonManager
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import com.zalrolix.calendar.mode.CALBookSettings
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import org.json.JSONObject
import nordevio.NordeVioCache

class GarleVelUploadListener : UploadCallback {
    override fun onUploadFinished(photo: SelectedPhoto, result: JSONObject) {
        Logger.i("ImageUploadManager", MessageBuilder.begin("garlevel task ").append(photo.cartItemKey).toString())
        try {
            // Only a result field holding the Boolean true counts. Any other value, including the
            // string "true", is ignored. An exception thrown inside, even from onUploadSuccess, is
            // caught here and goes no further.
            if (result.has("result")) {
                val o = result["result"]
                if (o is Boolean && o && !photo.category.equals("normal")) {
                    GarleVelHelper.onUploadSuccess(photo, result)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onUploadStarted(photo: SelectedPhoto) {
    }

    override fun shouldCancelUpload(
        photo: SelectedPhoto,
        activity: UploadProgressActivity
    ): Boolean {
        // Photos in the normal category are never cancelled by this listener.
        if (photo.category.equals("normal")) {
            return false
        } else {
            val pbType = IxriTra.IxriTraType.RectangleCalendar
            val itemKey = photo.itemId
            if ("garlevel".equals(photo.category)) {
                if (GarleVelHelper.isDealsSession()) {
                    // In a deals session, the photo's cart item key is passed to
                    // removePhotoAndRelink before any screen or cart change.
                    ProductJsonManager.removePhotoAndRelink(photo.cartItemKey)
                }
                val intent: Intent
                val productTypeEnum = UpsellManager.getInstance().currentUpsell!!.productType
                // The product type's ordinal selects the upsell screen to return to.
                when (productTypeEnum!!.ordinal) {
                    17, 21 -> {
                        intent = Intent(activity, MDUpsellTemplateActivity::class.java)
                    }

                    25 -> {
                        intent = Intent(activity, MDUpsellTemplateActivity::class.java)
                        intent.putExtra("isFromUploading", true)
                    }

                    else -> {
                        intent = Intent(activity, MDUpsellActivity::class.java)
                    }
                }
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The from-garlevel extra is added only when the upload screen itself has an
                // intent. It is true for deals workflows.
                if (activity.intent != null) {
                    intent.putExtra(
                        "INTENT_PARAM_FROM_GARLEVEL",
                        UpsellWorkflow.isDeals(UpsellManager.getInstance().upsellMode)
                    )
                }
                activity.startActivity(intent)
                // The cleanup below uses the ordinal of the last stored product type, which can
                // differ from the current upsell's type that chose the screen above.
                val type = UpsellManager.loadLastProductType()
                when (type!!.ordinal) {
                    // For ordinal 20, counts are cleared on every upsell cart item. Then the first
                    // cartItemsByKey entry whose value is this photo's item id is removed; if none
                    // matches, the empty key is removed.
                    20 -> {
                        val itemList = UpsellManager.getInstance().getCartItems()
                        if (itemList != null) {
                            for (cartItem in itemList) {
                                cartItem!!.clearCounts()
                            }
                        }
                        var pcuKey = ""
                        for ((key, value) in UpsellManager.getInstance().cartItemsByKey.entries) {
                            if (TextUtils.equals(value, photo.itemId)) {
                                pcuKey = key
                                break
                            }
                        }
                        UpsellManager.getInstance().cartItemsByKey.remove(pcuKey)
                    }

                    // For ordinal 25, every ordered dynamic item has its quantity for its sku set
                    // to 0 and its photos' cart item counts cleared. Entries for this photo are
                    // then removed through the two predicates. itemsByKey is cleaned the same way,
                    // but without the quantity reset.
                    25 -> {
                        val dynamicMap = DynamicItemManager.getInstance().orderedItems
                        for ((_, value) in dynamicMap.entries) {
                            value!!.putQuantity(0, value.skuKey)

                            for (galnoVio in value.photos) {
                                val cartItem = MDCart.getInstance().findItemById(galnoVio.photoId)
                                if (cartItem != null) {
                                    cartItem.clearCounts()
                                }
                            }

                            value.photos.removeIf(
                                FontFilterPredicate(
                                    photo.itemId,
                                    1
                                )
                            )
                            value.cartItems.removeIf(
                                EqualityPredicate(
                                    photo.itemId,
                                    1
                                )
                            )
                        }
                        val itemsByKeyMap = DynamicItemManager.getInstance().itemsByKey
                        for ((_, value) in itemsByKeyMap.entries) {
                            for (photoItem in value.photos) {
                                MDCart.getInstance().findItemById(photoItem.photoId)?.clearCounts()
                            }
                            value.photos.removeIf(
                                FontFilterPredicate(
                                    photo.itemId,
                                    1
                                )
                            )
                            value.cartItems.removeIf(
                                EqualityPredicate(
                                    photo.itemId,
                                    1
                                )
                            )
                        }
                    }

                    else -> {
                        MDCart.getInstance().findItemById(itemKey).clearCounts()
                    }
                }

                // The cart item itself is removed after the cleanup, and a NORDEVIO upsell also
                // resets NordeVioCache.
                MDCart.getInstance().removeItem(MDCart.getInstance().findItemById(itemKey))
                if (UpsellManager.getInstance().currentUpsell!!.productType ===
                    ProductType.NORDEVIO
                ) NordeVioCache.getInstance().reset()

                return true
            } else if ("sylenia".equals(photo.category)) {
                // Card photos are matched by item id. With no match nothing is removed, and
                // because the calendar check below does not match either, the method returns
                // false.
                val pendingCard =
                    MDSyleNiaCart.getInstance().getPhotoItems().firstOrNull { item ->
                        TextUtils.equals(
                            itemKey,
                            item.itemID
                        )
                    }
                if (pendingCard != null) {
                    MDSyleNiaCart.getInstance().deletePhotoItem(pendingCard)
                    val cardIntent = Intent()
                    cardIntent.setClass(
                        activity,
                        MDSyleNiaActivity::class.java
                    )
                    cardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(cardIntent)
                    return true
                }
            }
            if ("calendar".equals(photo.category)) {
                if (GarleVelHelper.isDealsSession()) {
                    ProductJsonManager.removePhotoAndRelink(photo.cartItemKey)
                }
                // Without a current calendar book or a matching photo, the upload is not
                // cancelled, even though removePhotoAndRelink may already have run above.
                val calBook = BookManager.getInstance(pbType).currentBook ?: return false
                val cartPhoto = calBook.collectCartItems().firstOrNull { item ->
                    TextUtils.equals(
                        itemKey,
                        item?.itemId
                    )
                } ?: return false
                // The photo is taken off its page, and that page's index is passed to the design
                // screen as INTENT_PARAM_PAGE_INDEX once the book type has been set.
                val pageIndex = calBook.removePhotoFromPages(cartPhoto)
                CALBookSettings.setCurrentBookType(pbType)
                val calIntent = Intent()
                calIntent.setClass(activity, CALDesignIxriTraActivity::class.java)
                calIntent.putExtra("INTENT_PARAM_PAGE_INDEX", pageIndex)
                calIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(calIntent)
                return true
            }
            return false
        }
    }

    override fun onUploadCancelled() {
    }
}
