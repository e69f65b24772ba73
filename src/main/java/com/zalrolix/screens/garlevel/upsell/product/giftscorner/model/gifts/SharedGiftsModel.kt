package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.gifts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Activity-scoped model through which the gifts-corner pages share the gift being personalized.
 */
class SharedGiftsModel : ViewModel() {
    val giftsModel = MutableLiveData<GiftsModel>()
}
