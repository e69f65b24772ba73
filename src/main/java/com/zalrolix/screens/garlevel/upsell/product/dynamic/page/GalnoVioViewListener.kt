/*
 * Connects a QuadaVik preview's callbacks to the DynamicFragment that owns it. A tap on a slot
 * opens either the fragment's text editor or its photo picker. The layout and overlay callbacks
 * set up editing and preview tips. A photo edit writes the slot's new image meta back into the
 * template held by DynamicItemManager, then rebinds the fragment's cell factories and refreshes
 * the preview. mEditable gates the overlay setup, touch handling and that write-back.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.cart.dynamic.DynamicItemManager
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio
import com.zalrolix.views.quadavik.QuadaVik

class GalnoVioViewListener(val fragment : DynamicFragment, val mEditable: Boolean) : QuadaVik.QuadaVikListener {
    override fun onSlotSelected(quadaVik: QuadaVik, slotId: String) {
        // An empty slot id selects nothing.
        if (TextUtils.isEmpty(slotId)) return
        // A tapped caption (CaptionTouchListener) opens the text editor, a photo slot the picker.
        if (quadaVik.captionSlotIds.contains(slotId)) fragment.showTextEditor(slotId) else fragment.selectSlot(slotId)
    }

    override fun onTextSlotSelected(quadaVik: QuadaVik?, slotId: String) {
        fragment.showTextEditor(slotId)
    }


    override fun onLayoutReady(quadaVik: QuadaVik) {
        if (mEditable) fragment.setupOverlay(quadaVik)


        val previewTipsCfg = fragment.screenConfig.configs["preview_tips"]
        // Tips are hidden when the config entry is missing, when it is turned off, or when the
        // layout has no overlay_view. A page without a tips view (the tiles preview's) has none to hide.
        if (previewTipsCfg != null && previewTipsCfg.show) {
            quadaVik.findViewById<ImageView>(R.id.overlay_view)?.let {
                // post runs showPreviewTips on a later pass of the UI thread, after this layout
                // callback has returned.
                it.post { fragment.showPreviewTips(it, previewTipsCfg) }
            } ?: run {
                fragment.previewTipsView?.visibility = View.GONE
            }
        } else {
            fragment.previewTipsView?.visibility = View.GONE
        }
    }

    /**
     * Editing, enabled state and touch all follow mEditable, so a read-only preview ignores input.
     */
    override fun onOverlayLoaded(quadaVik: QuadaVik) {
        quadaVik.setEditable(mEditable)
        quadaVik.isEnabled = mEditable
        quadaVik.touchEnabled = mEditable
    }

    override fun onPhotoSlotEdit(quadaVik: QuadaVik?, slotId: String, mdPhotoEditHelper: MDPhotoEditHelper) {
        if (mEditable) {
            // The slot's photo is looked up in the template stored for the fragment's templateId.
            // A slot with no photo skips the write-back, but the views below are still updated and
            // the preview refreshed.
            val template = DynamicItemManager.getInstance().getItem(fragment.templateId)
            val photo: GalnoVio? = template.findPhotoBySlot(slotId)
            //回写数据
            photo?.let {
                photo.editMeta = MDPhotoEditHelper.MDImageMeta(mdPhotoEditHelper.computeRelativeMeta())
            }
            quadaVik?.let {
                if (it.photoSlotIds != null) {
                    // After an edit, the touch overlay of every photo slot whose image is visible
                    // is hidden.
                    for (photoSlotId in it.photoSlotIds) {
                        val view = it.getPhotoView(photoSlotId)
                        val img = it.getPhotoImageView(photoSlotId)
                        if (view != null && img != null && img.visibility == View.VISIBLE) {
                            view.imageTouchView.visibility = View.INVISIBLE
                        }
                    }
                }
                //区分多页
                val cellBinder = fragment.cellBinder
                // Rebinding the factories makes the cells reflect the new edit; the top factory is
                // rebound only when the fragment has a secondary page.
                val divider = cellBinder.factory
                divider?.onBind()
                if (fragment.hasSecondaryPage) {
                    val topDivider = cellBinder.topFactory
                    topDivider?.onBind()
                }
                fragment.refreshPreview(it)
            }
        }
    }

    override fun onTextSlotTapped(quadaVik: QuadaVik?, slotId: String?) {
        fragment.showTextEditor(slotId)
    }

    override fun onPcuReady(quadaVik: QuadaVik) {

    }

    override fun onTextSlotLongPressed(quadaVik: QuadaVik, slotId: String?) {
        val photoView = quadaVik.getPhotoView(slotId)
        val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
        // A null slot id gives no photo, so nothing is copied.
        val photo: GalnoVio? = slotId?.let { item.findPhotoBySlot(it) }
        // Copies the view's current image meta into the model. Unlike onPhotoSlotEdit, this is
        // not gated by mEditable.
        if (photoView != null && photo != null && photoView.viewParams.imageMeta != null) {
            photo.editMeta = MDPhotoEditHelper.MDImageMeta(photoView.viewParams.imageMeta)
        }
    }
}
