/*
 * Builds rounded-rectangle GradientDrawables, either filled or outlined, and pairs them into
 * StateListDrawables that switch on one view state, with colors, radius and stroke widths
 * defaulting to app color resources and dp sizes. DrawableFactory adds a fill-plus-border builder
 * and a selector assembled from separate pressed, enabled and fallback drawables. It also has a
 * helper that writes a bitmap resource to a PNG in the app's files directory.
 */
package app.ui3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import app.display.ScreenUtils
import com.zalrolix.fpuk.R
import java.io.File
import java.io.FileOutputStream

/**
 * 创建各种 drawable
 */

fun createRoundSolid(color: Int, radius: Int): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = radius.toFloat()
    }
}

/**
 * Both drawables share one radius. One entry covers views without the state (-state) and one
 * covers views with it, so by default unselected views show btn_gray and selected ones show
 * colorPrimary.
 */
fun createRoundSolidWithState(
    color: Int = ResourceUtils.resourceToColor(R.color.btn_gray),
    colorSelected: Int = ResourceUtils.resourceToColor(R.color.colorPrimary),
    radius: Int = ScreenUtils.dp2px(5F),
    state: Int = android.R.attr.state_selected
): StateListDrawable {
    return StateListDrawable().apply {
        val drawableWithoutState = createRoundSolid(color, radius)
        val drawableWithState = createRoundSolid(colorSelected, radius)
        addState(intArrayOf(-state), drawableWithoutState)
        addState(intArrayOf(state), drawableWithState)
    }
}

/**
 * Only the unselected fill color changes; the selected color, the radius and the state keep their
 * defaults.
 */
fun createRoundSolidWithState(color: Int): StateListDrawable {
    return createRoundSolidWithState(color = color, state = android.R.attr.state_selected)
}

fun createRoundStroke(
    color: Int,
    strokeWidth: Int = ScreenUtils.dp2px(1.5F),
    radius: Int = ScreenUtils.dp2px(5F)
): GradientDrawable {
    return GradientDrawable().apply {
        setStroke(strokeWidth, color)
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius.toFloat()
    }
}

/**
 * Works the same way as createRoundSolidWithState but draws outlines. By default, selection
 * thickens the stroke from 1.5dp to 2dp and switches it to colorPrimary.
 */
fun createRoundStrokeWithState(
    color: Int = ResourceUtils.resourceToColor(R.color.btn_gray),
    colorSelected: Int = ResourceUtils.resourceToColor(R.color.colorPrimary),
    strokeWidth: Int = ScreenUtils.dp2px(1.5F),
    strokeWidthSelected: Int = ScreenUtils.dp2px(2F),
    radius: Int = ScreenUtils.dp2px(5F),
    state: Int = android.R.attr.state_selected
): StateListDrawable {
    return StateListDrawable().apply {
        val drawableWithoutState = createRoundStroke(color, strokeWidth, radius)
        val drawableWithState = createRoundStroke(colorSelected, strokeWidthSelected, radius)
        addState(intArrayOf(-state), drawableWithoutState)
        addState(intArrayOf(state), drawableWithState)
    }
}

object DrawableFactory {

    /**
     * Fills with color and draws a stokeWidth-pixel border in strokeColor, with corners rounded by
     * radius.
     */
    fun getDrawable(color: Int, strokeColor: Int, radius: Float, stokeWidth: Int): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.gradientType = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = radius
        gradientDrawable.setStroke(stokeWidth, strokeColor)
        return gradientDrawable
    }

    /**
     * StateListDrawable uses the first entry whose states all match. An enabled, pressed view gets
     * selectorPressedDrawable, an enabled, unpressed view gets normalDrawable, and only a disabled
     * view reaches the fallback.
     */
    fun getSelectorDrawable(
        normalDrawable: Drawable,
        selectorPressedDrawable: Drawable?,
        selectorDefaultDrawable: Drawable?
    ): StateListDrawable {
        val selectorDrawable: StateListDrawable = StateListDrawable()
        if (null != selectorPressedDrawable) {
            selectorDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), selectorPressedDrawable)
        }
        selectorDrawable.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
        if (selectorDefaultDrawable != null) {
            // The empty state set matches anything, so it must stay last or it would hide the
            // entries above it.
            selectorDrawable.addState(intArrayOf(), selectorDefaultDrawable)
        }
        return selectorDrawable
    }

    /**
     * Decodes the resource and writes it as PNG to filesDir/fileName, then returns that File.
     */
    fun drawableToFile(mContext: Context, drawableID: Int, fileName: String = "sample.png"): File {
        val bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableID)
        val path = mContext.filesDir.absolutePath
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        val f = File("$path/$fileName")
        // An existing file with this name is returned untouched, even if it was written from
        // another drawable, so each distinct drawable needs its own fileName.
        if (f.exists()) return f

        try {
            f.createNewFile()
            val fOut: FileOutputStream = FileOutputStream(f)
            fOut.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 20, fOut)
                fOut.flush()
            }
        } catch (e: Exception) {
            // Errors are printed, not thrown; f is returned in either case.
            e.printStackTrace()
        }
        return f
    }
}
