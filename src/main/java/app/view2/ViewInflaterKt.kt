/*
 * Inflates a layout using this ViewGroup's layout params without attaching it.
 */
package app.view2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.getItemView(layoutRes: Int) : View {
    return LayoutInflater.from(this.context).inflate(layoutRes, this, false)
}
