/*
 * Keeps a picker's selector and a PNG slot in step with the chosen color. On a new selection it
 * tints the slot named by pngSlot through the owner fragment's quadaVik. On every callback it
 * replaces the selector's foreground with a filled circle of that color.
 */
package app.upsell.dynamic

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.ArcShape
import app.core3.AppState
import app.display.ScreenUtils
import app.layout3.PngSlot
import com.skydoves.colorpickerview.listeners.ColorListener
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BottomSheetColorPicker

class ColorPickerListener(
    private val owner: RoundButtonsElement,
    private val pngSlot: PngSlot,
    private val picker: BottomSheetColorPicker
) :
    ColorListener {
    override fun onColorSelected(color: Int, newSelection: Boolean) {
        if (newSelection) {
            owner.fragment.quadaVik?.setPngTint(color, pngSlot.name)
        }
        picker.binding.colorPickerView.selector.foreground = LayerDrawable(
            arrayOf<Drawable>(
                ShapeDrawable(ArcShape(0f, 360f)).apply {
                    // The first, transparent layer only supplies 5 dp of padding, in pixels, on
                    // every side; the second layer holds the opaque, anti-aliased color fill.
                    val i = ScreenUtils.dipToPixels(AppState.application, 5f)
                    setPadding(i, i, i, i)
                    paint.color = Color.TRANSPARENT
                },
                ShapeDrawable(ArcShape(0f, 360f)).apply {
                    this.paint.isAntiAlias = true
                    this.paint.color = color
                    this.paint.style = Paint.Style.FILL
                }
            )
        )
    }
}
