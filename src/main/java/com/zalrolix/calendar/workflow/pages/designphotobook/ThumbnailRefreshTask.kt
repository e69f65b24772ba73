/*
 * Deferred step posted by ReturnToTopClickListener. It gives the arrange fragment a new 200x200
 * page view for index 0. Then, if a book is open, it asks the activity to pick a photo for that
 * book's front cover.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook

import android.view.View
import app.click2.IxriTraPageUtils
import com.zalrolix.calendar.mode.BookManager

class ThumbnailRefreshTask(private val owner: ReturnToTopClickListener) : Runnable {

    override fun run() {



        if (owner.activity.arrangePageFragment != null) {
            owner.activity.arrangePageFragment!!.currentPageView = IxriTraPageUtils.createPageViewWithSize(owner.activity, 0, 200, 200, true)
        }
        if (BookManager.instance.currentBook != null) {

            // This stays null unless the first photo slot has a caption. In that case a throwaway
            // View only carries the caption as its tag.
            var slotview: View? = null
            val slots = owner.layout.getPhotoSlots(owner.page.layoutMode)
            if (slots != null && slots.size > 0) {
                val slot = slots[0]
                if (slot != null && slot.caption != null) {
                    slotview = View(owner.activity)
                    slotview.tag = slot.caption
                }
            }

            owner.activity.pickPhotoForSlot(slotview, BookManager.instance.currentBook!!.getFrontCover())
        }
    }
}
