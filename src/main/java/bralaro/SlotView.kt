/*
 * A contract for slot views that take text content and an optional banner config. Its default
 * click method casts the implementer to View.
 */
package bralaro

import android.view.View
import app.layout3.ScreenConfig

interface SlotView {

    fun setContent(content: String?)

    fun setViewParam(param: ScreenConfig.BannerConfig?)

    // Implementations are expected to be Views.
    fun onClick(onClickListener: View.OnClickListener) {
        (this as View).setOnClickListener(onClickListener)
    }
}
