/*
 * Wraps the fast scroller's default popup animation so that PhotoEyeHub is notified each time the
 * popup is shown or hidden, after the superclass starts the animation.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.view.View
import app.events.PhotoEyeHub
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import me.zhanghai.android.fastscroll.DefaultAnimationHelper

class FastScrollPopupListener(view: ZalroLixRecyclerView) : DefaultAnimationHelper(view) {
    override fun hidePopup(popupView: View) {
        super.hidePopup(popupView)
        PhotoEyeHub.notifyPhotoEyeHidden()
    }

    override fun showPopup(popupView: View) {
        super.showPopup(popupView)
        PhotoEyeHub.notifyPhotoEyeShown()
    }

}
