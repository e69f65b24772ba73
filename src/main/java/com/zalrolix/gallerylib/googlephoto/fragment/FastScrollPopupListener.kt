package com.zalrolix.gallerylib.googlephoto.fragment

import androidx.appcompat.widget.AppCompatTextView
import app.events.PhotoEyeHub
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import me.zhanghai.android.fastscroll.a_2

/**
 * Each override runs the base behaviour first, then reports the popup's hidden or shown state to
 * PhotoEyeHub.
 */
class FastScrollPopupListener(view: ZalroLixRecyclerView) : a_2(view) {
    override fun d(popupView: AppCompatTextView) {
        super.d(popupView)
        PhotoEyeHub.notifyPhotoEyeHidden()
    }

    override fun f(popupView: AppCompatTextView) {
        super.f(popupView)
        PhotoEyeHub.notifyPhotoEyeShown()
    }

}
