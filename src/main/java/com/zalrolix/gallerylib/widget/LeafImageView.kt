/*
 * Gives a ShapeableImageView a leaf outline. Only the top-left and bottom-right corners are
 * rounded, each with a size relative to the view's bounds. The outline gets an 8 dp stroke, and
 * the image content is padded inward by half of that stroke width.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.ShapeAppearanceModel

class LeafImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {
    init {
        shapeAppearanceModel = ShapeAppearanceModel.Builder()
            .setTopLeftCorner(CornerFamily.ROUNDED, RelativeCornerSize(0.6f))
            .setBottomRightCorner(CornerFamily.ROUNDED, RelativeCornerSize(0.6f))
            .build()

        strokeColor = ColorStateList.valueOf(Color.parseColor("#FAFCFA"))
        val size =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
        strokeWidth = size
        // Example: at density 2 the stroke is 16 px and the padding is 8 px on every side.
        val padding = (size / 2).toInt()
        setContentPadding(padding, padding, padding, padding)
    }
}
