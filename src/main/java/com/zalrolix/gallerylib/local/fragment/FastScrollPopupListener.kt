/*
 * Extends the fast-scroll library's default animation helper so that, after the base class shows
 * or hides the date popup, PhotoEyeHub is told whether the popup is visible.
 */
package com.zalrolix.gallerylib.local.fragment

import android.view.View
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import app.events.PhotoEyeHub
import me.zhanghai.android.fastscroll.DefaultAnimationHelper

internal class FastScrollPopupListener(recyclerView: ZalroLixRecyclerView) :
    DefaultAnimationHelper(recyclerView) {
    override fun showPopup(popupView: View) {
        super.showPopup(popupView)
        PhotoEyeHub.notifyPhotoEyeShown()
    }

    override fun hidePopup(popupView: View) {
        super.hidePopup(popupView)
        PhotoEyeHub.notifyPhotoEyeHidden()
    }
}
