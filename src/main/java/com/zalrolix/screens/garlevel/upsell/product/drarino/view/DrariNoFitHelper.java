/*
 * Chooses how a photo sits in its slot from the shape of the image. An almost square image is
 * fitted and centered vertically, and any other image fills the slot and is anchored to the top.
 * Both choices read the inherited imageSize, so they change whenever it does.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.view;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.views.quadavik.QuadaVik;

import org.jetbrains.annotations.NotNull;

import app.log.Logger;

public final class DrariNoFitHelper extends TShirtPhotoEditHelper {

    /**
     * Read only by the log call in getVerticalAlignment; it does not affect either choice.
     */
    private final QuadaVik.SlotViewParams slotParams;

    public DrariNoFitHelper(QuadaVik.SlotViewParams viewParams) {
        super();
        this.slotParams = viewParams;
    }

    @Override
    public final MDPhotoEditHelper.FitMode getScaleMode() {
        // The same squareness test drives getVerticalAlignment, so Fit always pairs with VCenter
        // and Fill with VTop.
        if (MDPhotoEditHelper.isAlmostSquareBitmap(imageSize.width, imageSize.height)) {
            return MDPhotoEditHelper.FitMode.Fit;
        } else {
            return MDPhotoEditHelper.FitMode.Fill;
        }
    }

    @NotNull
    @Override
    public final MDPhotoEditHelper.VerticalAnchor getVerticalAlignment() {
        Logger.i("DrariNoPhotoView", "norriroSlot = " + slotParams.reversed + "  isAlmostSquareBitmap  " + MDPhotoEditHelper.isAlmostSquareBitmap(imageSize.width, imageSize.height));
        if (MDPhotoEditHelper.isAlmostSquareBitmap(imageSize.width, imageSize.height)) {
            return MDPhotoEditHelper.VerticalAnchor.VCenter;
        } else {
            return MDPhotoEditHelper.VerticalAnchor.VTop;
        }
    }

}
