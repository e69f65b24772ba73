/*
 * Connects the photo picker to one DynamicItem: picks add a cart item plus a slot link, unpicks
 * remove the link and any cart item left unused, and a cancel empties both lists. Because
 * singlePhotoMode is fixed at false, a pick fills the first empty slot in photoSlots order, and
 * the picker closes once the resolver reports every slot filled. photoWillSelect hands each
 * candidate to the resolver together with the rebuildAdapter flag, and pickerDismissed later reads
 * that flag. On dismissal, dynamic products may have their first photo copied into every layout
 * slot, and the preview is then refreshed.
 */
package app.galnovio

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.views.quadavik.QuadaVik
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import java.util.concurrent.atomic.AtomicBoolean
import app.ui3.AnalyticsHelper
import app.designer.AppSettings
import app.cart.dynamic.DynamicItemManager
import app.layout3.LayoutTemplate
import app.layout3.PhotoSlot
import solnovik.McMenuTracker

/**
 * Picker callbacks that keep the DynamicItem's photos and cart items in step. Each GalnoVio
 * links a cart item id to a slot name.
 */
class GalnoVioPickerListener(
    val resolver: GalnoVioSelector,
    val itemKey: String,
    val rebuildAdapter: AtomicBoolean,
    val dynamicItem: DynamicItem,
    val pickerTitle: String?,
    val callback: DynamicFragment.PhotoPickListener?,
    val photoSlots: List<PhotoSlot>,
    val renderView: QuadaVik?,
    val dynamicLayout: LayoutTemplate?
) : SelectPhotoPicker.SelectPhotoPickerListener {

    /**
     * Fixed at false, so each check of it takes the multi-slot branch.
     */
    val singlePhotoMode = false

    override fun pickerCancelled() {
        if (!singlePhotoMode) {
            // Looks the item up again by itemKey instead of using the dynamicItem field, then
            // drops every earlier pick from both lists.
            val dynamicItem = DynamicItemManager.getInstance().getItem(this.itemKey)
            if (dynamicItem != null) {
                dynamicItem.cartItems.clear()
                dynamicItem.photos.clear()
            }
        }
    }

    // return all the photo ids in use
    override fun getPreviewPhotoIdList(): ArrayList<UniquePhotoId> {
        // Keeps the resolver's cart-item order, skips empty ids and drops repeats with a linear
        // contains check.
        val list = ArrayList<UniquePhotoId>()
        for (item in resolver.getPhotoCartItems()) {
            val id = item.toUniquePhotoId()
            if (!id.isEmpty() && !list.contains(id)) {
                list.add(id)
            }
        }
        return list
    }

    override fun showSaveOrderDialog(activity: Activity?) {
    }

    /**
     * Same walk as getPreviewPhotoIdList but collects the raw photoId strings; TextUtils.isEmpty
     * skips both null and "".
     */
    override fun getPreviewList(): ArrayList<String> {
        val list = ArrayList<String>()
        for (item in resolver.getPhotoCartItems()) {
            val photoId = item.photoId
            if (!TextUtils.isEmpty(photoId) && !list.contains(photoId)) {
                list.add(photoId)
            }
        }
        return list
    }

    /**
     * The two type checks are independent; a null fragment or any other type is ignored.
     */
    override fun ProcessingNextOperation(f: Fragment?) {
        if (f != null) {
            if (f is SelectPhotoMainFragment) {
                f.onNextPressedDefault()
            }

            if (f is BaseGallerysFragment) {
                f.onNextPressedDefault()
            }
        }
    }

    /**
     * Fixed answers: the picker never enters the multi-tiles workflow and always enters the
     * multi-select one.
     */
    override fun enterMultiTilesWorkflow(): Boolean {
        return false
    }

    override fun enterGarlevelMultiSelectWorkflow(): Boolean {
        return true
    }

    override fun getSelectPhotoTitle(pickerMode: SelectPhotoPicker.PickerMode, maxCount: Int): String {
        // Returns "" while the fragment has no context.
        val res = resolver.fragment.context?.resources ?: return ""
        if (this.singlePhotoMode) {
            return res.getString(R.string.TXT_SELECT_PHOTO)
        } else {
            // Without group selection, the total is the layout's slot count (1 when there is no
            // layout) and the count is every stored photo.
            var maxTotal = this.dynamicLayout?.photoSlots?.size ?: 1
            var max = dynamicItem.photos?.size ?: 0
            // In group mode both numbers are narrowed to pickerTitle's group, and dynamicLayout
            // and the item's layout must be non-null. Example: a group of 4 slots with 3 filled
            // gives the count title with 3 and 4; with none filled it gives the plain title with
            // 4.
            if (GalnoVioSelector.isSelectPhotoByGroup()) {
                // single group case
                val slots: List<PhotoSlot?> = dynamicLayout!!.getPhotoSlotsForGroup(pickerTitle)
                maxTotal = slots.size
            }
            if (GalnoVioSelector.isSelectPhotoByGroup()) {
                // single group case
                val photoSlot = dynamicItem.getLayout()!!.getPhotoSlotsForGroup(pickerTitle)
                max = photoSlot.mapNotNull { dynamicItem.findPhotoBySlot(it.name) }.size
            }

            if (max > 0) {
                return res.getString(R.string.TXT_SELECT_COUNT_TITLE_3, max, maxTotal)
            } else {
                return res.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE, maxTotal)
            }
        }
    }

    override fun photoSelected(source: String?, selectedPhoto: Photo?, album: Album?, faceDetectionResult: WDFaceResult?, alreadyInCart: Boolean) {
        // Records the pick and logs it before either branch runs.
        resolver.fragment.currentPhoto = selectedPhoto
        AnalyticsHelper.logPhotoSelected()
        if (this.singlePhotoMode) {
            // remove the photo already in this slot, and its cart item once no other photo uses it
            var photoToRemove: GalnoVio? = null
            // In single mode pickerTitle is the slot name and must not be null.
            photoToRemove = dynamicItem.findPhotoBySlot(pickerTitle!!)

            if (photoToRemove != null) {
                val cartItemToRemove = dynamicItem.findCartItemForSlot(pickerTitle)
                dynamicItem.photos.remove(photoToRemove)
                val list = if (cartItemToRemove == null) emptyList() else dynamicItem.photos.filter {
                    TextUtils.equals(it.photoId, cartItemToRemove.itemId)
                }
                if (list.isEmpty()) {
                    dynamicItem.cartItems.remove(cartItemToRemove)
                }
            }

            // onPhotoSelected fires before the cart item exists. onAddToCart fires only after the
            // photo and cart item are stored.
            if (callback is DynamicFragment.PhotoPickListener) {
                (callback as DynamicFragment.PhotoPickListener).onPhotoSelected(
                    selectedPhoto,
                    album,
                    faceDetectionResult,
                    pickerTitle
                )
            }

            // Every pick adds its own cart item, and the GalnoVio refers to it by itemId.
            val item: MDCart.MDCartItem = MDBaseUpsellFragment.addPhotoToCart(
                faceDetectionResult,
                selectedPhoto!!,
                source
            )

            val galnoVio = GalnoVio()
            galnoVio.photoId = item.itemId
            galnoVio.slot = pickerTitle
            dynamicItem.putPhoto(galnoVio)
            dynamicItem.addCartItem(item)

            if (callback is DynamicFragment.PhotoPickListener) {
                (callback as DynamicFragment.PhotoPickListener).onAddToCart()
            }

            // Auto close pick screen
            resolver.fragment.dismissSelectPhoto()
            return
        } else {
            // fill the first empty slot with selected photo
            for (photoSlot in photoSlots) {
                val photo = dynamicItem.findPhotoBySlot(photoSlot.name)
                if (photo != null) {
                    continue
                }
                if (callback is DynamicFragment.PhotoPickListener) {
                    (callback as DynamicFragment.PhotoPickListener).onPhotoSelected(
                        selectedPhoto,
                        album,
                        faceDetectionResult,
                        pickerTitle
                    )
                }

                val item: MDCart.MDCartItem = MDBaseUpsellFragment.addPhotoToCart(
                    faceDetectionResult,
                    selectedPhoto!!,
                    source
                )

                val galnoVio = GalnoVio()
                galnoVio.photoId = item.itemId
                galnoVio.slot = photoSlot.name
                dynamicItem.putPhoto(galnoVio)
                dynamicItem.addCartItem(item)

                if (callback is DynamicFragment.PhotoPickListener) {
                    (callback as DynamicFragment.PhotoPickListener).onAddToCart()
                }

                // Auto close pick screen
                if (resolver.isAllPhotoAdded(dynamicItem, photoSlots)) {
                    resolver.fragment.dismissSelectPhoto()
                }
                // One pick fills one slot.
                break
            }
        }
    }

    override fun photoUnselected(unselectedPhoto: Photo) {
        // Both lookups use the photo id. Only the first GalnoVio pointing at that cart item is
        // removed. If another slot still uses the cart item, it stays in cartItems.
        var item: MDCart.MDCartItem? = dynamicItem.findCartItemByKey(unselectedPhoto.id)
        val linkedCartItem = dynamicItem.findCartItemByKey(unselectedPhoto.id)
        var photoToRemove: GalnoVio? = null
        if (linkedCartItem != null) {
            for (photo in dynamicItem.photos) {
                if ((TextUtils.equals(photo.photoId, linkedCartItem.itemId))) {
                    photoToRemove = photo
                    break
                }
            }
        }

        dynamicItem.photos.remove(photoToRemove)

        // With a null item the list is empty and cartItems.remove(null) has no effect.
        val list = if (item == null) emptyList() else dynamicItem.photos.filter {
            TextUtils.equals(it.photoId, item.itemId)
        }
        if (list.isEmpty()) {
            dynamicItem.cartItems.remove(item)
        }
    }

    override fun photoWillSelect(
        selectedPhoto: Photo,
        params: CustomParams
    ): SelectPhotoPicker.PhotoWillSelectReturnType {
        // Passes this listener, itemKey and the rebuildAdapter flag along, and pickerDismissed
        // reads that flag later as samePhotoSelected.
        return resolver.photoWillSelectReturnType(this, selectedPhoto, itemKey, rebuildAdapter)
    }

    override fun pickerWillDismissed(): SelectPhotoPicker.PhotoWillSelectReturnType {
        // Dismissal is always allowed.
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
    }

    override fun pickerDismissed(activity: Context?) {
        SelectPhotoPicker.removeSelectPhotoPickerListener()
        val fragment = resolver.fragment
        val samePhotoSelected = rebuildAdapter.get()
        // Nothing else happens when the fragment is detached or there is no renderView; only the
        // DYNAMIC product type is handled, and a current upsell must exist.
        if (fragment.activity != null && renderView != null) {
            McMenuTracker.ampTrackMcMenuPhotoAdded()
            when (UpsellManager.getInstance().currentUpsell!!.productType) {
                ProductType.DYNAMIC -> {
                    if (fragment is DynamicFragment) {
                        fragment.onPickerClosed()
                    }
                    val view = renderView
                    val item = DynamicItemManager.getInstance().getItem(itemKey)
                    if (item != null) {
                        val product = AppSettings.getInstance().currentProduct()
                        val slots = AppSettings.getInstance().getLayout(item.templateId, item.layoutId).photoSlots
                        val photos = item.photos
                        var samePhotoForAllSlots = true
                        // The flag ends up false only when the flag from photoWillSelect and the
                        // product setting are both false. Example: a false flag with
                        // product.samePhotoForAllSlots true still gives true.
                        if (!samePhotoSelected && !product.samePhotoForAllSlots) {
                            samePhotoForAllSlots = false
                        }
                        // Set from the cart items as they stand before any reshaping, and null
                        // when there are none.
                        fragment.selectedCartItem = item.cartItems.lastOrNull()
                        if (samePhotoForAllSlots) {
                            // put the first photo into every slot of the layout
                            val photo = photos.firstOrNull()
                            val cartItem = MDCart.getInstance().findItemById(photo?.photoId)
                            // When the first photo has no matching item in the global cart,
                            // nothing is reshaped, but the flag below is still stored.
                            if (photo != null && cartItem != null) {
                                val firstCartItem = MDCart.getInstance().findItemById(photo.photoId)
                                // Example: slots s1, s2 and s3 holding photos A, B and C end with
                                // A in all three slots and only A's cart item left.
                                photos.clear()
                                item.cartItems.clear()
                                item.addCartItem(firstCartItem)
                                for (slot in slots) {
                                    val galnoVio = GalnoVio()
                                    galnoVio.photoId = firstCartItem.itemId
                                    galnoVio.slot = slot.name
                                    item.putPhoto(galnoVio)
                                }
                            }
                        }
                        // The flag goes both to the item and to the overlay_layout view params, so
                        // both read the same mode when the preview is refreshed.
                        item.samePhotoForAllSlots = samePhotoForAllSlots
                        val layer = view.getViewParams("overlay_layout")
                        if (layer != null) {
                            layer.samePhotoForAllSlots = samePhotoForAllSlots
                        }
                        fragment.refreshPreview(view)
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun LaunchLoginViewWithinFlowEvent(
        activity: Activity?,
        source: Source?
    ) {
    }
}
