/*
 * Adds a top bar with back and done buttons above the gallery that GallerysFragment provides.
 * After the base init, initTop inserts the bar into the ConstraintLayout that holds the source
 * list. It then anchors the list below the bar and, once layout has run, pushes the pager down by
 * the bar's measured height. Done posts a SelectPhotoTopBarRightButtonEvent on the default holder,
 * and back forwards to the activity's back handling.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.GallerysFragment
import app.eventbus.SelectPhotoTopBarRightButtonEvent
import app.util2.DefaultInstanceHolder

class CustomGallerysFragment: GallerysFragment() {

    override fun init() {
        super.init()
        initTop()
    }

    private fun initTop() {
        // Both views must already exist, so init has to run after the fragment's view is created;
        // otherwise the bar is silently skipped.
        val rv_gallery_source = this.view?.findViewById<RecyclerView>(R.id.rv_gallery_source) ?: return
        val vp_gallery = this.view?.findViewById<ViewPager2>(R.id.vp_gallery) ?: return
        val topView = LayoutInflater.from(context).inflate(R.layout.fplib_selectphoto_top_bar, null)
        // The cast throws if the list's parent is not a ConstraintLayout, which the constraints
        // below depend on.
        val containerLayout = rv_gallery_source.parent as ConstraintLayout
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
            this.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            this.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            this.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // The width matches the parent and the height follows the ratio: a 1080 px wide parent
            // gives a 150 px bar, and a 720 px one gives 100 px.
            this.dimensionRatio = "1080:150"
        }
        containerLayout.addView(topView, layoutParams)

        topView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The bar's height is known only after layout, so the pager margin is adjusted here
            // rather than when the bar is added.
            override fun onGlobalLayout() {
                val height = topView.height
                val lp = vp_gallery.layoutParams as ConstraintLayout.LayoutParams
                lp.topMargin += height
                vp_gallery.layoutParams = lp

                // Removing the listener makes the margin grow only once; left attached, every
                // later layout pass would add the height again.
                topView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        val clGallerySourceLayoutParams = rv_gallery_source.layoutParams as ConstraintLayout.LayoutParams
        // Clearing topToTop lets the list hang from the bar's bottom instead of being pulled to
        // the parent's top as well.
        clGallerySourceLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
        clGallerySourceLayoutParams.topToBottom = topView.id
        rv_gallery_source.layoutParams = clGallerySourceLayoutParams

        topView.findViewById<View>(R.id.cl_back)?.setOnClickListener { onBackClick(this, it) }
        topView.findViewById<View>(R.id.tv_done)?.setOnClickListener { onDoneClick(it) }
    }

    companion object {
        @JvmStatic
        fun onDoneClick(v: View) {
            DefaultInstanceHolder.getDefault().post(SelectPhotoTopBarRightButtonEvent())
        }
        @JvmStatic
        fun onBackClick(fragment: CustomGallerysFragment, v: View) {
            fragment.activity?.onBackPressed()
        }
    }
}
