package com.zalrolix.screens.garlevel.upsell.product.giftscorner

import android.view.View
import android.widget.ExpandableListView

/**
 * Resizes the product info list for the group about to open or close; the list then toggles the
 * group itself.
 */
class GroupClickListener : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView, v: View?, groupPosition: Int, id: Long): Boolean {
        CustomizeProductFragment.fitListHeight(parent, groupPosition)
        return false
    }
}
