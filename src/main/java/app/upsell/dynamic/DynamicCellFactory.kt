/*
 * Base for the cells of a dynamic page. Each factory is built from Properties and copies the
 * fragment, its screen config and its view model at construction. Subclasses build the view and
 * inherit default layout params and no-op refresh, bind and selection hooks.
 */
package app.upsell.dynamic

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.display.ScreenUtils
import app.galnovio.DynamicViewModel
import app.layout3.ScreenConfig
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import org.json.JSONObject

abstract class DynamicCellFactory(var properties: Properties) {
    var cellView: View? = null
    var uiParam: ScreenConfig.BannerConfig? = properties.uiparam
    var label: String? = null
    var uiData: JSONObject? = uiParam?.addition
    val fragment: DynamicFragment = properties.fragment
    val designUiCell: ScreenConfig = fragment.screenConfig

    val viewModel: DynamicViewModel = fragment.viewModel

    abstract fun createView(parent: LinearLayout?): View

    open fun createLayoutParams(): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        uiParam?.apply {
            // A height scale above 0.001 sets the height to 45 dp times the scale, so 1.2 gives 54
            // dp; a null or smaller scale keeps WRAP_CONTENT.
            buttonHeightScale?.toDouble().let { height ->
                if (height != null && height > 0.001) {
                    layoutParams.height = ScreenUtils.dp2px(45 * height.toFloat())
                }
            }
            // Only scales above 1 add a bottom margin of (scale - 1) × 8 dp, so 2.5 gives 12 dp.
            bottomPaddingScale?.toDouble().let { bottom ->
                if (bottom != null && bottom > 1) {
                    layoutParams.bottomMargin = ScreenUtils.dp2px(((bottom - 1) * 8).toFloat())
                }
            }
        }
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }

    open fun onBind() {
    }

    open fun refresh() {

    }

    open fun onSelectionChanged(index: Int) {

    }

    data class Properties(
        var fragment: DynamicFragment,
        var uiparam: ScreenConfig.BannerConfig?,
        var key: String
    )
}
