/*
 * A BulletSpan that reserves a margin of twice the radius plus the gap and draws one filled circle
 * there. The color override is optional, and the paint's color and style are restored afterwards.
 */
package com.zalrolix.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.BulletSpan

class MyBulletSpan : BulletSpan {
    private var indent = 2
    private var bulletRadius = 4
    private var bulletColor = 0
    private var useColor = false
    private var bulletX = 0

    /**
     * Creates a bullet span with the given gap, color, radius and horizontal bullet position.
     */
    @JvmOverloads
    constructor(
        gapWidthParent: Int = 2,
        bulletColor: Int = 0,
        useColor: Boolean = false,
        bulletRadius: Int = 4,
        bulletX: Int = 0
    ) : super() {
        indent = gapWidthParent
        this.bulletColor = bulletColor
        this.useColor = useColor
        this.bulletRadius = bulletRadius
        this.bulletX = bulletX
    }

    override fun getLeadingMargin(first: Boolean): Int {
        // The defaults give 2*4+2 = 10 px; a radius of 6 with a gap of 8 gives 20 px.
        return 2 * bulletRadius + indent
    }

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean, layout: Layout?
    ) {
        // Drawing happens only on the line where the span starts, so a paragraph that wraps gets
        // one bullet.
        if ((text as Spanned).getSpanStart(this) == start) {
            val style = paint.style
            var oldcolor = 0
            if (useColor) {
                oldcolor = paint.color
                paint.setColor(bulletColor)
            }
            paint.setStyle(Paint.Style.FILL)
            val offset = layout?.getLineForOffset(start)
            // Example: with top 0 and bottom 30, y is 15; with x 0, dir 1, bulletX 0 and radius 4,
            // the center x is 4.
            val yPosition = (top + bottom) / 2f
            // Drawn bulletX into the margin from x, following the text direction, so the whole
            // bullet sits inside the reserved margin.
            canvas.drawCircle((x + dir * (bulletX + bulletRadius)).toFloat(), yPosition, bulletRadius.toFloat(), paint)
            if (useColor) {
                paint.setColor(oldcolor)
            }
            paint.setStyle(style)
        }
    }
}
