/*
 * A one-argument callback that ignores its string argument and loads the captured `url` into the
 * page's guide background image, passing the page's loading view along.
 */
package bralaro

import android.widget.ImageView
import app.imageloading2.display
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.DesignerGuidePage
import kotlin.jvm.internal.Lambda

class GuideBackgroundLoader(
    val page: DesignerGuidePage,
    val url: String
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(p1: String) {
        val guideBg: ImageView = page.binding.guideBg
        display(guideBg, url, page.binding.guideBgLoading)
    }
}
