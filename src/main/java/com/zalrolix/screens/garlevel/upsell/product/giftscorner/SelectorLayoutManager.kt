package com.zalrolix.screens.garlevel.upsell.product.giftscorner

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Lays a configuration level's options out in one horizontal row, with half of horizontalMargin
 * free at each end.
 */
class SelectorLayoutManager(fragment: CustomizeProductFragment, val horizontalMargin: Int) :
    LinearLayoutManager(fragment.requireContext(), HORIZONTAL, false) {

    override fun getPaddingLeft(): Int = super.getPaddingLeft() + horizontalMargin / 2

    override fun getPaddingRight(): Int = super.getPaddingRight() + horizontalMargin / 2
}
