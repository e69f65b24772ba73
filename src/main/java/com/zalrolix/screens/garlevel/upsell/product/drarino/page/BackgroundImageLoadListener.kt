/*
 * Listens for a background thumbnail's image load to finish and passes the bitmap to the adapter's
 * applyBitmap for that holder's view; any exception there is printed, not thrown.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.page

import android.graphics.Bitmap
import android.view.View
import app.imageloading2.ImageLoadListener

class BackgroundImageLoadListener (val adapter: SelectBackgroundSheetFragment.BackgroundAdapter, val holder: SelectBackgroundSheetFragment.BackgroundAdapter.BackgroundViewHolder): ImageLoadListener()
{
    override fun onLoadingComplete(imageUri:String , view: View?, loadedImage: Bitmap) {

        try {
            holder.itemBinding.colorView.let { adapter.applyBitmap(it, loadedImage) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
