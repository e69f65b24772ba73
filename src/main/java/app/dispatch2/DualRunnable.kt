package app.dispatch2

import android.text.TextUtils
import app.garlevel.clicks.CanvasItemListener
import app.upsell4.ProductItem
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment

/**
 * Posted once the canvas designer's size picker is laid out (kind 21): checks the size of the
 * current sku, the first one when none matches, and listens for size changes.
 */
class DualRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        val fragment = first as CanvasFragment
        @Suppress("UNCHECKED_CAST")
        val sizes = second as List<ProductItem>
        var selection = 0
        for (item in sizes) {
            if (TextUtils.equals(item.productId, fragment.productInfo.sku)) {
                selection = sizes.indexOf(item)
                break
            }
        }
        fragment.itemLayout.setChecked(selection)
        fragment.itemLayout.selectChangedListener = CanvasItemListener(fragment)
    }
}
