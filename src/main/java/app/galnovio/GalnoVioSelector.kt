/*
 * Decides how a photo is chosen for a slot of the dynamic design shown in the held
 * DynamicFragment, and which dialog the picker shows before it accepts a photo. addPhotoToSlot is
 * the entry point: it records the slot name, then opens the editor, shows project guides, opens
 * the multi-select picker with a GalnoVioPickerListener, or falls back to pickSinglePhoto. Entries
 * under the "select_photo" feature config switch grouping, apply-all and multi-select on or off.
 * The slotName stored by addPhotoToSlot is read later by getPhotoCartItems when grouping is on, so
 * that call must come first for group-specific results.
 */
package app.galnovio

import android.content.DialogInterface
import android.text.TextUtils
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.layout3.PhotoSlot
import app.context.AppController
import app.context.StringResources
import app.garlevel.GarleVelHelper
import app.toggle.EventTracker
import app.ui.FragmentTransactions
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import app.text.TextHelper
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDCart.MDCartItem
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUPreviewFragment
import com.zalrolix.views.quadavik.QuadaVik
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The fragment reference is mutable, and each method reads templateId, quadaVik and isAdded from
 * it at call time, so reassigning it redirects later calls.
 */
class GalnoVioSelector(var fragment: DynamicFragment) {

    /**
     * Last slot passed to addPhotoToSlot, possibly null; getPhotoCartItems uses it to pick the
     * slot group when select-by-group is on.
     */
    var slotName: String? = null

    companion object {

        /**
         * True only when the "select_photo" config exists, has an "apply_all_photo_slot_dialog"
         * entry and that entry's show is true; any missing level yields false through the safe
         * calls.
         */
        @JvmStatic
        fun isApplyAllEnabled(): Boolean {
            val bcc = AppSettings.instance.getFeatureConfig("select_photo")
            return bcc?.configs?.get("apply_all_photo_slot_dialog")?.show == true
        }

        /**
         * Same lookup as isApplyAllEnabled for the "select_photo_by_group" entry; when true,
         * callers restrict work to the slots of the group named by slotName.
         */
        @JvmStatic
        fun isSelectPhotoByGroup(): Boolean {
            val bcc = AppSettings.instance.getFeatureConfig("select_photo")
            return bcc?.configs?.get("select_photo_by_group")?.show == true
        }
    }

    // every slot that is not a mirror, or is independent of its mirror, must hold a photo
    internal fun isAllPhotoAdded(item: DynamicItem, photoSlots: List<PhotoSlot>): Boolean {
        // Returns false at the first required empty slot: a slot mirroring "A" with mirrorEditable
        // false is skipped even without a photo, while an unmirrored slot with no photo makes the
        // result false. An empty slot list yields true.
        for (ps in photoSlots) {
            if ((TextUtils.isEmpty(ps.mirrorName) || ps.mirrorEditable) && item.findPhotoBySlot(ps.name) == null) {
                return false
            }
        }
        return true
    }

    /**
     * Picks the pre-selection dialog by checking in order: an oversize file, then apply-all for an
     * item with no photos yet, otherwise the already-selected notice. Dialog text and listeners
     * are set on the returned type object itself.
     */
    internal fun photoWillSelectReturnType(
        listener: SelectPhotoPicker.SelectPhotoPickerListener,
        photo: Photo,
        itemId: String,
        applyAllHandled: AtomicBoolean
    ): SelectPhotoPicker.PhotoWillSelectReturnType {
        var title = ""
        val type: SelectPhotoPicker.PhotoWillSelectReturnType
        // files above 50 MB cannot be selected
        if (!TextUtils.isEmpty(photo.size) && TextHelper.stringToDouble(photo.size) > 5.24288E7) {
            type = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG
            // Strings are read only while the fragment is added, since getString needs an attached
            // fragment; otherwise title and message stay empty.
            val message = if (fragment.isAdded) fragment.getString(R.string.TXT_FILE_TOO_LARGE_INFO) else ""
            if (fragment.isAdded) {
                title = fragment.getString(R.string.TXT_FILE_TOO_LARGE_TITLE)
            }
            type.setDialog(title, message)
        } else {
            val config = AppSettings.instance.getFeatureConfig("select_photo")
            val item = DynamicItemManager.getInstance().getItem(itemId)
            // Apply-all is offered only for an existing item with no photos, so the first photo
            // placed triggers it and later ones fall through to the already-selected dialog.
            if (item != null && isApplyAllEnabled() && item.photos.isEmpty()) {
                val message = if (fragment.isAdded) {
                    // The non-null assertions rely on isApplyAllEnabled having just returned true,
                    // which needs this same config, configs map and entry to be present.
                    config!!.configs!!["apply_all_photo_slot_dialog"]!!.text
                } else {
                    ""
                }
                type = SelectPhotoPicker.PhotoWillSelectReturnType.APPLY_ALL
                type.setDialog("", message)
                // The user's answer is stored in applyAllHandled; addPhotoToSlot creates that flag
                // at false and hands the same instance to GalnoVioPickerListener.
                type.okListener = DialogInterface.OnClickListener { _, _ -> applyAllHandled.set(true) }
                type.cancelListener = DialogInterface.OnClickListener { _, _ -> applyAllHandled.set(false) }
            } else {
                var message = StringResources.getString(R.string.TXT_PHOTO_SELECTED_MSG)
                val productType = UpsellManager.loadLastProductType()
                // only the product type at ordinal 25 names the product in its message
                if (productType != null && productType.ordinal == 25) {
                    val currentProduct = AppSettings.instance.currentProduct()
                    // A missing current product or empty name leaves productName empty; a
                    // non-empty name is lowercased with the default locale before it is inserted
                    // into the message.
                    var productName = if (currentProduct != null) currentProduct.name else ""
                    if (!TextUtils.isEmpty(productName)) {
                        productName = productName.lowercase(Locale.getDefault())
                    }
                    message = if (fragment.isAdded) fragment.getString(R.string.TXT_DYNAMIC_PHOTO_SELECTED_MSG, productName) else message
                    // The series message overrides the product-named one whenever a series upsell
                    // is active, even if the fragment is not added.
                    if (GarleVelHelper.isSeriesUpsellActive()) {
                        message = StringResources.getString(R.string.TXT_SERIES_PHOTO_SELECTED_MSG)
                    }
                }
                // When the fragment is not added the message is blanked and the title stays the
                // empty string set at the start.
                val dialogMessage = if (!fragment.isAdded) "" else message
                val dialogTitle = if (fragment.isAdded) StringResources.getString(R.string.TXT_DLG_TITLE_ALREADY_SELECTED) else title
                type = SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
                type.setDialog(dialogTitle, dialogMessage)
            }
        }
        return type
    }

    /**
     * Collects cart entries for photos already placed in the current item's slots, in slot order.
     * A slot contributes only when it holds a photo whose photoId MDCart finds, so the list can be
     * shorter than the slot count.
     */
    fun getPhotoCartItems(): ArrayList<MDCartItem> {
        val photoCartItems = ArrayList<MDCartItem>()
        val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val layout = AppSettings.instance.getLayout(item.templateId, item.layoutId)

        var photoSlots: List<PhotoSlot>

        if (isSelectPhotoByGroup()) {
            photoSlots = layout.getPhotoSlotsForGroup(slotName)
        } else {
            photoSlots = layout.photoSlots
        }
        // Under select photo V2 one slot is enough; otherwise at least two are needed, so a
        // single-slot layout returns an empty list unless V2 is on.
        if (if (SelectPhotoV2.isEnableSelectPhotoV2()) photoSlots.size >= 1 else photoSlots.size > 1) {
            for (ps in photoSlots) {
                val photo = item.findPhotoBySlot(ps.name)
                if (photo != null && MDCart.getInstance()
                        .findItemById(photo.photoId) != null
                ) {
                    photoCartItems.add(MDCart.getInstance().findItemById(photo.photoId))
                }
            }
        }
        return photoCartItems
    }

    /**
     * Called when the user taps a slot. It stores slotName for getPhotoCartItems, then goes on
     * only while the fragment has a navigation view, is not detached and has a view.
     */
    fun addPhotoToSlot(
        quadaVik: QuadaVik?,
        slotName: String?,
        selectionListener: DynamicFragment.PhotoPickListener?
    ) {
        this.slotName = slotName
        val fragment = fragment
        if (fragment.navigationView != null && !fragment.isDetached && fragment.view != null) {
            val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
            val page = AppSettings.instance.getPage(fragment.templateId)
            val slot = quadaVik?.getViewParams(slotName)
            // A slot counts as filled when its view params have a non-empty imageUrl; a null
            // quadaVik or unknown slot counts as empty.
            val hasPhoto = slot?.imageUrl != null && slot.imageUrl.length > 0

            if (hasPhoto) {
                // can we edit it?
                val editPhotoConfig = AppSettings.instance.getFeatureConfig("edit_photo")
                // A filled slot opens the editor only when an "edit_photo" config exists;
                // otherwise it falls through and is handled like an empty slot for picking.
                if (editPhotoConfig != null) {
                    // open editing
                    fragment.editPhoto(slotName)
                    return
                }
            } else if (page.showGuides || item.getLayout()!!.hasLinkedPhotoSlots()) {
                fragment.showProjectGuides()
                return
            }

            var anyPhotoDetected: Boolean
            // With grouping, only photos in the tapped slot's group count, so photos in other
            // groups do not turn multi-select off.
            if (isSelectPhotoByGroup()) {
                val photos = item.getLayout()!!.getPhotoSlotsForGroup(slotName)
                    .mapNotNull { item.findPhotoBySlot(it.name) }
                anyPhotoDetected = photos.isNotEmpty()
            } else {
                anyPhotoDetected = item.photos.isNotEmpty()
            }

            // the multi-select picker is used only when enabled and no photo is placed yet
            val sConfig = AppSettings.instance.getFeatureConfig("select_photo")
            // A missing config or entry leaves multi-select off.
            val shouldEnableMultiselect =
                sConfig?.configs?.get("multi_select_photo")?.show ?: false

            // open new photo select
            if (shouldEnableMultiselect && !anyPhotoDetected) {
                // Without a preview view the multi-select path does nothing and does not fall back
                // to the single picker.
                if (fragment.quadaVik != null) {
                    // refresh item, page and layout objects
                    val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
                    val page = AppSettings.instance.getPage(fragment.templateId)
                    val layout = AppSettings.instance.getLayout(item.templateId, item.layoutId)
                    // A missing page or layout stops here with no picker shown.
                    if (page == null || layout == null) {
                        return
                    }

                    // when apply all is enabled and this item has no images, uncollapse photo bins.
                    if (isApplyAllEnabled()) {
                        if (item.photos.isEmpty()) {
                            item.expanded = true
                        }
                    } else {
                        // Without apply-all the bins collapse, unless the background check below
                        // expands them again; that check runs last so it always wins.
                        item.expanded = false
                    }

                    // If a background is chosen, expand the photo bins
                    if (page.hasBackground) {
                        item.expanded = true
                    }

                    val activity = fragment.activity
                    val previewView = fragment.quadaVik!!
                    val itemId = fragment.templateId
                    val inTshirt = MDBaseUpsellFragment.isCurrentTemplateFlagged()
                    val applyAllHandled = AtomicBoolean(false)
                    // T-shirt mode holds when the current upsell's product type is TSHIRT or the
                    // template is flagged; a tiles preview fragment forces the flag true either
                    // way. currentUpsell is asserted non-null here.
                    val tshirtMode =
                        if (UpsellManager.getInstance().currentUpsell!!.productType === ProductType.TSHIRT) true else inTshirt
                    val tshirtOrTiles = if (fragment is TilesPCUPreviewFragment) true else tshirtMode
                    val notRestricted = !FragmentTransactions.isRestricted()
                    // Clears any earlier select-photo updater and picker callback before the new
                    // picker opens.
                    SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null)
                    AppController.getInstance().pickerCallback = null
                    val params = SelectPhotoParams().apply { fromGarleVel = true }
                    val pickerItem = DynamicItemManager.getInstance().getItem(itemId)
                    val dynamicLayout = AppSettings.instance.getLayout(pickerItem.templateId, pickerItem.layoutId)
                    // The same grouping rule as getPhotoCartItems decides which slots the listener
                    // works with.
                    val photoSlots = if (isSelectPhotoByGroup()) {
                        dynamicLayout.getPhotoSlotsForGroup(slotName)
                    } else {
                        dynamicLayout.photoSlots
                    }

                    // The listener receives this selector, the shared applyAllHandled flag, the
                    // item, slot list, preview and layout for use when photos come back.
                    SelectPhotoPicker.showForGarleVel(
                        activity,
                        SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO_ADDPAGES,
                        params,
                        notRestricted,
                        tshirtOrTiles,
                        true,
                        false,
                        GalnoVioPickerListener(
                            this,
                            itemId,
                            applyAllHandled,
                            pickerItem,
                            slotName,
                            selectionListener,
                            photoSlots,
                            previewView,
                            dynamicLayout
                        )
                    )
                    val tracker = EventTracker.getInstance()
                    // Built from the upsell tag and source plus the fragment's product
                    // configuration and sku, either of which may be null.
                    val eventString = EventTracker.buildEventString(
                        UpsellManager.getInstance().upsellTag,
                        UpsellManager.getInstance().source,
                        fragment.productInfo?.configuration,
                        fragment.productInfo?.sku
                    )
                    EventTracker.trackEventWithParams("add_photo", "dynamic_designer", eventString)
                }
            } else {
                // Reached when multi-select is off or a photo is already placed.
                pickSinglePhoto(slotName, selectionListener)
            }
        }
    }

    /**
     * Opens a single-choice picker for one slot. Returns without effect when there is no preview,
     * page, layout or resolvable slot.
     */
    fun pickSinglePhoto(slotName: String?, imageSelectedListener: DynamicFragment.PhotoPickListener?) {
        val fragment = fragment
        if (fragment.quadaVik == null) {
            return
        }

        val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val page = AppSettings.instance.getPage(fragment.templateId)
        val layout = AppSettings.instance.getLayout(item.templateId, item.layoutId)
        if (page != null && layout != null) {
            var s = slotName
            var ps: PhotoSlot?
            if (s == null) {
                // With no slot name, the first slot without a mirror is used; slots B (mirroring
                // A) then A give A.
                ps = layout.photoSlots?.firstOrNull { TextUtils.isEmpty(it.mirrorName) }
                s = ps?.name
            } else {
                ps = layout.findPhotoSlot(s)
            }
            if (ps == null) {
                return
            }

            // determine if background remover is enabled
            var removeBackground = fragment.viewModel.removeBackgroundToggleON.value ?: false
            // For products that do not use the toggle, the slot's own norriroPhoto flag replaces
            // the view-model toggle value.
            if (!AppSettings.instance.currentProduct().useToggle) {
                removeBackground = ps.norriroPhoto
            }

            // when apply all is enabled and this item has no images, uncollapse photo bins.
            if (isApplyAllEnabled()) {
                if (item.photos.isEmpty()) {
                    item.expanded = true
                }
            } else {
                item.expanded = false
            }

            // If a background is chosen, expand the photo bins
            if (page.hasBackground) {
                item.expanded = true
            }

            // The resolved name s is passed, so a null slotName is replaced by the default slot
            // chosen above.
            fragment.showPhotoPickerForPcu(
                fragment.activity,
                SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE,
                removeBackground,
                fragment.quadaVik,
                fragment.templateId,
                s,
                imageSelectedListener
            )
            val tracker = EventTracker.getInstance()
            val eventString = EventTracker.buildEventString(
                UpsellManager.getInstance().upsellTag,
                UpsellManager.getInstance().source,
                fragment.productInfo?.configuration,
                fragment.productInfo?.sku
            )
            // Logs the same add_photo event as the multi-select path.
            EventTracker.trackEventWithParams("add_photo", "dynamic_designer", eventString)
        }
    }
}
