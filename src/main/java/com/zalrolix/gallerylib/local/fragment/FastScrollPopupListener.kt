package com.zalrolix.gallerylib.local.fragment

import androidx.appcompat.widget.AppCompatTextView
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import app.events.PhotoEyeHub
import me.zhanghai.android.fastscroll.DefaultAnimationHelper

/**
 * Keeps the default popup animation and also reports each show and hide of the fast-scroll popup
 * to PhotoEyeHub.
 */
internal class FastScrollPopupListener(recyclerView: ZalroLixRecyclerView?) :
    DefaultAnimationHelper(recyclerView) {
    override fun showPopup(popupView: AppCompatTextView) {
        super.showPopup(popupView)
        PhotoEyeHub.notifyPhotoEyeShown()
    }

    override fun hidePopup(popupView: AppCompatTextView) {
        super.hidePopup(popupView)
        PhotoEyeHub.notifyPhotoEyeHidden()
    }
}
