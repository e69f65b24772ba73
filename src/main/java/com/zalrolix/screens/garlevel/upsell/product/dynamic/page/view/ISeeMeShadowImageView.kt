/*
 * Image view that can paint a soft rounded shadow under the scaled area of its drawable, then
 * draws the image on top. Turning drawShadow on reserves bottom padding for the shadow. The
 * drawable is stretched with FIT_XY, and that stretch is what onDraw's geometry assumes.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.display.ScreenUtils

class ISeeMeShadowImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {
    private var shadowPaint = Paint()
    private var shadowColor = Color.parseColor("#cc555555")
    var drawShadow = false
        set(value) {
            field = value
            setPadding(0, 0, 0, if (value) shadowPadding.toInt() else 0)
        }
    private val shadowRadius = ScreenUtils.dp2px(3f).toFloat()
    private val shadowOffset = ScreenUtils.dp2px(2f).toFloat()
    private var shadowRect = RectF()
    private val shadowPadding = ScreenUtils.dp2px(2f)

    init {
        shadowPaint.color = shadowColor
        // Paint shadow layers on shapes are not rendered under hardware acceleration, so this view
        // uses a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        scaleType = ImageView.ScaleType.FIT_XY
    }

    override fun onDraw(canvas: Canvas?) {
        if (drawShadow && drawable != null) {
            shadowPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor)
            val drawableRect = drawable.copyBounds()
            // The scale maps drawable height to view height minus the shadow padding: for example,
            // a 202 px view with 2 px padding and a 100 px drawable gives a scale of 2.
            val scale = (height.toFloat() - shadowPadding) / drawableRect.height()
            shadowRect.top = drawableRect.top * scale
            shadowRect.bottom = drawableRect.bottom * scale - (paddingBottom / 2)

            // This centers the shadow horizontally: a 300 px view with a 100 px drawable at scale
            // 2 gives padV 50. The rect is then inset by shadowOffset on each side.
            val padV = (width.toFloat() - drawableRect.width() * scale) / 2f
            shadowRect.left = padV + shadowOffset
            shadowRect.right = shadowRect.left + (drawableRect.width() * scale) - (shadowOffset * 2f)

            // The shadow is drawn before super.onDraw, so the image covers it.
            canvas?.drawRoundRect(shadowRect, shadowRadius, shadowRadius, shadowPaint)
        }
        super.onDraw(canvas)

    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        invalidate()
    }

}
