/*
 * Edit helper for one slot: when the slot's extraData equals "fit", it switches to fit mode with
 * vertical centring; otherwise it keeps the inherited scale mode and alignment.
 */
package com.zalrolix.views.quadavik

import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper

class PCUPhotoViewEditHelper (private val slot: QuadaVik.SlotViewParams) : TShirtPhotoEditHelper() {
    override fun getScaleMode(): MDPhotoEditHelper.FitMode {
        return if (FIT == slot.extraData) {
            MDPhotoEditHelper.FitMode.Fit
        } else super.getScaleMode()
    }

    override fun getVerticalAlignment(): MDPhotoEditHelper.VerticalAnchor {
        return if (FIT == slot.extraData) {
            MDPhotoEditHelper.VerticalAnchor.VCenter
        } else super.getVerticalAlignment()
    }

    companion object {
        private const val FIT = "fit"
    }
}
