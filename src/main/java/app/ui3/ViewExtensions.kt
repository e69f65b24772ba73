package app.ui3

import android.content.res.ColorStateList

/** The colour of this colour resource id, resolved against the application. */
fun Int.resourceToColor(): Int = ResourceUtils.resourceToColor(this)

/** View visibility for this flag: VISIBLE when true, otherwise GONE (INVISIBLE without keepSpace). */
fun Boolean?.toVisibility(keepSpace: Boolean = true): Int = LayoutParamsUtils.toVisibility(this, keepSpace)

/** Colours for the enabled state and for every other state. */
fun createColorStateList(color: Int, colorSelected: Int): ColorStateList =
    ColorStateListFactory.createColorStateList(color, colorSelected)

/** View visibility for a flag, as [toVisibility]. */
@JvmName("visibilityOf")
fun toVisibility(isVisible: Boolean?, keepSpace: Boolean = true): Int = LayoutParamsUtils.toVisibility(isVisible, keepSpace)
