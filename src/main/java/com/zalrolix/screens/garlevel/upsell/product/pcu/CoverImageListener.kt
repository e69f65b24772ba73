/*
 * Puts a finished bitmap load for one preview page into the holder's iSeeMeImage, and for position
 * 0 also stores it as the fragment's coverBitmap.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu

import android.graphics.Bitmap
import android.view.View

import app.imageloading.ShadowItemViewHolder

import app.imageloading2.ImageLoadListener

class CoverImageListener(
    private val holder: ShadowItemViewHolder,
    private val position: Int,
    private val fragment: DynamicScrollableFragment
) : ImageLoadListener() {
    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
        holder.iSeeMeImage.setImageBitmap(loadedImage)
        if (position == 0) {
            fragment.coverBitmap = loadedImage
        }
    }
}
