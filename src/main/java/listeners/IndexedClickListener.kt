package listeners

import android.view.View
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.CustomizeProductFragment

/**
 * kind 8: the arrow of the customize page's product info opens and closes the info lines (open at
 * first); the arrow turns half a turn while they are closed.
 */
class IndexedClickListener(val kind: Int, val fragment: CustomizeProductFragment, val arrow: View) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val info = fragment.infoContainer ?: return
        val open = info.visibility != View.VISIBLE
        info.visibility = if (open) View.VISIBLE else View.GONE
        arrow.rotation = if (open) 0f else 180f
    }
}
