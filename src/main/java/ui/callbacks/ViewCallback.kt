/*
 * Handles one accepted value with behaviour chosen by an integer kind that is fixed at
 * construction. Each branch casts the captured target and the argument to the types its kind
 * expects, so a mismatched pairing throws a ClassCastException. Kind 0 refreshes a host screen,
 * kind 1 logs that a surface may be released and acts on its stored callback, and kind 2 acts on a
 * fragment manager. Any other kind styles a text view for a local photos page.
 */
package ui.callbacks

import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import b0.q_2
import b1.i_2
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.local.fragment.LocalPhotosPage
import androidx.core.content.ContextCompat
import app.callbacks.h_2
import app.gallery7.UiResources
import app.callback.o0_2

class ViewCallback(private val target: Any, private val kind: Int) : o1.a_2 {
    // The kind selects which captured target and argument types this callback handles.
    override fun accept(p0: Any?) {
        when (kind) {
            0 -> {
                val target = target as HostScreen
                val p0 = p0 as BitmapPixels
                target.javaClass
                q_2.checkMainThread()
                target.refresh()
                return
            }
            2 -> {
                val target = target as FragmentManager
                val p0 = p0 as i_2
                if (target.O()) {
                    target.m(p0.a, false)
                }
                return
            }
            1 -> {
                val target = target as androidx.camera.view.d_2.b_2
                val p0 = p0 as androidx.camera.core.q_2.c_2
                target.javaClass
                o0_2.d(
                    "SurfaceViewImpl",
                    "Safe to release surface."
                )
                val surfaceViewImpl = target.`this$0`
                val callback = surfaceViewImpl.g
                // Runs only when a callback is stored. Nulling the field afterwards means a
                // repeated call skips this block.
                callback?.let {
                    val h2 = callback as h_2
                    h2.c()
                    surfaceViewImpl.g = null
                }
                return
            }
            else -> {
                // Every kind other than 0, 1 or 2 lands here, negative values included.
                val label = target as LocalPhotosPage
                val binding = p0 as TextView

                // Sizes are written in dp, converted through UiResources.getDp and truncated by
                // toInt, so a converted 10.7 becomes 10.
                binding.apply {

                    val bottom = 4.0f
                    val startPadding = 8.0f
                    val endPadding = 8.0f
                    val topPadding = 4.0f

                    val endMargin = 20.0f

                    // The cast requires the text view's parent to supply FrameLayout parameters.
                    // Assigning layoutParams back is what makes the new end margin apply.
                    val params = this.layoutParams as FrameLayout.LayoutParams
                    params.marginEnd = UiResources.getDp(endMargin).toInt()
                    layoutParams = params
                    setBackgroundResource(R.drawable.g_fast_scroll_pop_background)
                    setPadding(
                        UiResources.getDp(startPadding).toInt(),
                        UiResources.getDp(topPadding).toInt(),
                        UiResources.getDp(endPadding).toInt(),
                        UiResources.getDp(bottom).toInt()
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                    setTextColor(ContextCompat.getColor(label.requireContext(), R.color.g_color_text_normal))
                }
            }
        }
    }

}
