/*
 * Builds a square photo grid cell on top of CustomLayout. The children are created in property
 * initializers and added in declaration order, so later ones draw on top: photo, high-quality
 * banner, small badge, multi-photo icon and selection mark. The three overlays declared before the
 * selection mark start hidden. `onMeasure` makes the cell square from the width spec and sizes the
 * photo to 98.5% of that width. `onLayout` centers the photo and pins the overlays relative to it
 * or to the cell edges.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.zalrolix.fpuk.R

class PhotoItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomLayout(
        context,
        attrs,
        defStyleAttr
    ) {

    /**
     * Inside `apply`, `addView(this)` resolves to this cell's `addView`, because an image view has
     * no such method; the child is attached as soon as the property is initialized.
     */
    val imgPhoto: ShapeableImageView = ShapeableImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCornerSizes(intDpToPx(4).toFloat())
            .build()

        // These params are not used for sizing, since `onMeasure` measures the photo explicitly.
        layoutParams = SizedLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(this)
    }

    val tvHighQuality = HighQualityTextView(context).apply {
        layoutParams = SizedLayoutParams(LayoutParams.MATCH_PARENT, dpToPx(20f))
        setBackgroundResource(R.drawable.g_shape_high_quality)
        isVisible = false
        addView(this)
    }

    val ivHighQuality = AppCompatImageView(context).apply {
        setImageResource(R.drawable.g_ic_high_quality_small)
        isVisible = false
        layoutParams = SizedLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(this)
    }

    val imgPhotoMulti = AppCompatImageView(context).apply {
        setImageResource(R.drawable.g_ic_instagram_multi_photo)
        isVisible = false
        layoutParams = SizedLayoutParams(dpToPx(16f), dpToPx(16f))
        addView(this)
    }

    val imgSelected = AppCompatImageView(context).apply {
        layoutParams = SizedLayoutParams(dpToPx(24f), dpToPx(24f))
        setPadding(dpToPx(2.5f))
        addView(this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Example: a 400 px cell gives a photo of (400 × 0.985) = 394 px, so both offsets are (400
        // - 394) / 2 = 3.
        val photoOffsetW = (measuredWidth - imgPhoto.measuredWidth) / 2
        val photoOffsetH = (measuredHeight - imgPhoto.measuredHeight) / 2
        layout(imgPhoto, photoOffsetW, photoOffsetH)
        // The banner shares the photo's top-left corner and covers its top strip.
        layout(tvHighQuality, photoOffsetW, photoOffsetH)
        layout(ivHighQuality, photoOffsetW + intDpToPx(2), photoOffsetH + intDpToPx(2))
        layout(
            imgPhotoMulti,
            measuredWidth - photoOffsetW - imgPhotoMulti.measuredWidth - intDpToPx(6),
            photoOffsetH + intDpToPx(6),
        )
        // The mark is inset by 6% of the cell from the right and bottom: in a 400 px cell at
        // density 2 it is 48 px, so left = 400 - 48 - 24 = 328, and top is the same.
        layout(
            imgSelected,
            measuredWidth - imgSelected.measuredWidth - (measuredWidth * 0.06f).toInt(),
            measuredHeight - imgSelected.measuredHeight - (measuredHeight * 0.06f).toInt(),
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is ignored; both dimensions come from the width.
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)

        imgPhoto.measure(
            makeExactSpec((measuredWidth * 0.985f).toInt()),
            makeExactSpec((measuredWidth * 0.985f).toInt())
        )
        tvHighQuality.measure(
            makeExactSpec((measuredWidth * 0.985f).toInt()),
            makeExactSpec(intDpToPx(20))
        )

        // These three go through CustomLayout's sizing from their own params, one wrap-content and
        // two fixed dp sizes, so this must stay after `setMeasuredDimension`.
        measureChild(ivHighQuality)
        measureChild(imgPhotoMulti)
        measureChild(imgSelected)
    }

}
