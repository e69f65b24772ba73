/*
 * Finishes an overlay load for a cell by hiding the progress bar and showing the overlay whatever
 * the result. It draws the bitmap only if it is non-null and the overlay tag still equals url.
 */
package com.zalrolix.screens.garlevel.list

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.view.View

import com.zalrolix.common.MDResourceHelper

class OverlayImageLoadCallback( private val holder: GarleVelListActivity.GarleVelAdapter.BaseItemViewHolder, private val url:String?): MDResourceHelper.ImageLoadCallback {
    override fun onImageResult(imageUrl: String, view: View, bitmap: Bitmap?) {
        holder.progressBar.visibility = View.GONE
        holder.overlayView.visibility = View.VISIBLE
        Log.d("CACHE_DEBUG","loading multi overlay url complete" + url + "--" + holder.overlayView.tag)
        if( (bitmap != null) && (url == holder.overlayView.tag) ) {
            val matrix = Matrix()
            // This stretches the bitmap to an itemWidth square; for example, 300 over a 600x400
            // bitmap gives 0.5 by 0.75.
            matrix.postScale(holder.itemWidth / bitmap.width, holder.itemWidth / bitmap.height )
            holder.overlayView.imageMatrix = matrix
            holder.overlayView.setImageBitmap(bitmap)
        }
    }
}
