package app.quadavik.callbacks

import android.view.View
import android.view.ViewGroup

/**
 * Touch state of a PcuTouchHandler: the touched layout, its children in drawing order (the last one
 * is on top), the child that took the current gesture and whether the gesture goes to it.
 */
class TouchableViewRegistry {
    var parent: ViewGroup? = null
    var touchedView: View? = null
    var forwardTouches = false

    val touchableViews: List<View>
        get() {
            val group = parent ?: return emptyList()
            return (0 until group.childCount).map { group.getChildAt(it) }
        }
}
