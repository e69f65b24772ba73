/*
 * Finishes a sample overlay load for an item cell by hiding the progress bar and showing the first
 * photo and the overlay. It draws the bitmap, stretched to an itemWidth square, only when it is
 * non-null and the overlay tag still equals url.
 */
package com.zalrolix.screens.garlevel.list

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.view.View

import com.zalrolix.common.MDResourceHelper

class SampleOverlayLoadCallback( private val holder: GarleVelListActivity.GarleVelAdapter.ItemViewHolder, private val url:String?): MDResourceHelper.ImageLoadCallback {
    override fun onImageResult(imageUrl: String, view: View, bitmap: Bitmap?) {
        holder.progressBar.visibility = View.GONE
        holder.photo1.visibility = View.VISIBLE
        holder.overlayView.visibility = View.VISIBLE
        Log.d("CACHE_DEBUG","load  sample overlay complete" + url + "--" + holder.overlayView.tag)
        if( (bitmap != null) && (url == holder.overlayView.tag)) {
            val matrix = Matrix()
            matrix.postScale( holder.itemWidth /bitmap.width,  holder.itemWidth / bitmap.height)
            holder.overlayView.imageMatrix = matrix
            holder.overlayView.setImageBitmap(bitmap)
        }
    }
}
