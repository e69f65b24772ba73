package com.google.mlkit.vision.text.kotlin.textdetector

import android.graphics.Canvas
import android.graphics.Rect

import com.google.mlkit.vision.text.GraphicOverlay

/**
 * Graphic used only to map rectangles from image coordinates to overlay coordinates; it draws nothing.
 */
class ToolGraphic(overlay: GraphicOverlay?) : GraphicOverlay.Graphic(overlay) {

    /**
     * Calculates the translated rectangle on the overlay.
     */
    fun getTranslateRec(rect: Rect): Rect {
        val left = translateX(rect.left.toFloat())
        val right = translateX(rect.right.toFloat())
        val top = translateY(rect.top.toFloat())
        val bottom = translateY(rect.bottom.toFloat())
        // Min and max keep left <= right even if the x mapping reverses direction; top and bottom
        // are used as mapped.
        return Rect(Math.min(left, right).toInt(), top.toInt(), Math.max(left, right).toInt(),
                bottom.toInt()
        )
    }

    override fun draw(canvas: Canvas?) {

    }

}
