package observers

import androidx.lifecycle.Observer
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.CustomizeProductFragment
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.gifts.GiftsModel

/**
 * Keeps the customize page's copy of the shared gift (kind 3) up to date.
 */
class IndexedObserver(val fragment: CustomizeProductFragment, val kind: Int) : Observer<GiftsModel> {
    override fun onChanged(value: GiftsModel) {
        fragment.giftsModel = value
    }
}
