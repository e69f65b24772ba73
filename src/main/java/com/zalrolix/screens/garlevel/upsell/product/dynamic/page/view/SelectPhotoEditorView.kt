/*
 * A photo slot that updatePreview switches between an empty placeholder state and a preview of the
 * chosen photo's URL.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding2.PhotoEditorBinding
import app.imageloading2.display

class SelectPhotoEditorView : FrameLayout
{
    var slotName:String? = null
    var binding: PhotoEditorBinding = PhotoEditorBinding.inflate(LayoutInflater.from(context),this,true)
    val KEY_PO_HAS_SHOW  = "po_has_show"

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {}

    fun updatePreview(url:String?){
        // A null or empty URL shows the placeholder group and the name and shrinks the preview to
        // 85%. Any other URL restores full scale, hides the placeholder, icon and name, and passes
        // the URL and loading view to display.
        if (url.isNullOrEmpty())
        {
            binding.groupHasPhoto.visibility = INVISIBLE
            binding.groupNoPhoto.visibility = VISIBLE

            binding.ivPreview.scaleX = 0.85f
            binding.ivPreview.scaleY = 0.85f

            binding.tvName.visibility = VISIBLE
        } else {
            binding.groupHasPhoto.visibility = VISIBLE
            binding.ivIcon.visibility = INVISIBLE
            binding.groupNoPhoto.visibility = INVISIBLE

            binding.ivPreview.scaleX = 1.0f
            binding.ivPreview.scaleY = 1.0f

            binding.tvName.visibility = INVISIBLE

            binding.ivPreview.display(url, binding.loading)
        }
    }

    companion object {
        var hasShown = false
    }
}
