/*
 * Handles the overlay load that FaceOverlayLoadCallback starts after its photo slots fill, reading
 * the holder and expected URL from that callback. The progress bar is hidden regardless of the
 * result.
 */
package com.zalrolix.screens.garlevel.list

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.view.View

import com.zalrolix.common.MDResourceHelper

class PhotoUrlsImageLoadCallback(private val outer: FaceOverlayLoadCallback): MDResourceHelper.ImageLoadCallback {
    override fun onImageResult(s: String, view: View?, bitmap: Bitmap?) {
        outer.holder.progressBar.visibility = View.GONE
        outer.holder.overlayView.visibility = View.VISIBLE
        Log.d("CACHE_DEBUG","load multi overlay after photourls" + outer.expectedUrl + "--" + outer.holder.overlayView.tag)
        // A null bitmap or a tag that no longer equals expectedUrl leaves the current overlay
        // image in place.
        if( bitmap != null && (outer.expectedUrl == outer.holder.overlayView.tag)) {
            val matrix = Matrix()
            matrix.postScale(outer.holder.itemWidth / bitmap.width, outer.holder.itemWidth / bitmap.height)
            outer.holder.overlayView.imageMatrix = matrix
            outer.holder.overlayView.setImageBitmap(bitmap)
        }
    }
}
