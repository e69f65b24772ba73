/*
 * Draws a fixed icon and an uppercased label side by side, centered as one group within the view.
 * Nothing is drawn when the icon drawable cannot be loaded. The text bounds are measured again on
 * every draw, so the group stays centered for any view size.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.zalrolix.fpuk.R
import androidx.core.content.ContextCompat
import app.gallery7.UiResources

class HighQualityTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        color = UiResources.getColorPrimary(context)
        textSize = UiResources.getDp(10f)
    }
    private val icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.g_ic_high_quality)
    private val iconSpacing = UiResources.getDp(2f).toInt() // 图标和文字之间的间距
    /**
     * Uppercased once at construction, using the default locale's case rules.
     */
    private var text = context.getString(R.string.g_high_quality).uppercase()
    private val textBounds = Rect()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        icon?.let {
            // 计算图标和文字的总宽度
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            // Example: an icon 12 px wide, 2 px of spacing and text 40 px wide give a total width
            // of 54; in a 100 px wide view, startX = (100 - 54) / 2 = 23.
            val totalWidth = it.intrinsicWidth + iconSpacing + textBounds.width()
            val totalHeight = maxOf(it.intrinsicHeight, textBounds.height())

            // 计算居中的起始位置
            val startX = (width - totalWidth) / 2
            val startY = (height - totalHeight) / 2

            // 绘制图标
            it.setBounds(
                startX,
                startY,
                startX + it.intrinsicWidth,
                startY + it.intrinsicHeight
            )
            it.draw(canvas)

            // 绘制文字
            val textX = startX + it.intrinsicWidth + iconSpacing
            // The font ascent is negative, so this is (height + |ascent|) / 2, which places the
            // baseline so that the ascent band sits vertically centered. This is independent of
            // startY.
            val textY = (height - textPaint.fontMetrics.ascent) / 2
            canvas.drawText(text, textX.toFloat(), textY, textPaint)
        }
    }
}
