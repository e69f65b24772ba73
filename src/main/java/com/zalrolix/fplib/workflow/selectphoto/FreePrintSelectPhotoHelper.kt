/*
 * Sets up the premade-book banner on the photo selection screen when the product is PhotoBooks, on
 * top of SelectPhotoPBHelper. initLayoutBannerVisible hides the general banner in both branches.
 * It refreshes the premade banner only when a new book is being created outside add-pages mode,
 * then wires the close and my-books actions. Closing stores a flag under a key specific to this
 * helper.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.view.View
import android.widget.FrameLayout
import app.context.AppController
import app.context.StringResources
import com.zalrolix.fpuk.R
import app.core3.AppState
import app.product.ProductType
import app.util2.SecurePrefs

class FreePrintSelectPhotoHelper :
    SelectPhotoPBHelper() {

    override fun initLayoutBannerVisible() {
        // For any other product nothing here runs, including the click listeners.
        if (AppState.getAppName() == ProductType.PhotoBooks) {
            val layoutBannerGoPremade = binding.layoutBannerPremade
            var hasClickedClose = SecurePrefs.instance().getBoolean("premade_books_selectphoto_hasclickclose_jallator", false)
            if (isCreateNewBook && !parent.isSelectPhotoAddPagesMode) {
                // Only the listener is checked; the banner below stays hidden either way.
                if (AppController.getInstance().photoListener != null) {
                    AppController.getInstance().photoListener
                }

                if (!hasClickedClose && AppController.getInstance().photoListener != null) {
                    AppController.getInstance().photoListener
                }

                binding.layoutBanner.setVisibility(View.GONE)
                // updateBanner is called only in this branch, for a new book outside add-pages
                // mode.
                updateBanner(binding.layoutBannerPremade)
            } else {
                binding.layoutBanner.setVisibility(View.GONE)
            }

            binding.btnClosePremade.setOnClickListener { onCloseBannerClick(it, layoutBannerGoPremade) }

            binding.txtPremadeTip2.setText(StringResources.getString(R.string.TXT_PREMADEBOOK_BANNER_TIP2))
            binding.layoutPremadeSeeMyBooks.setOnClickListener { onMyBooksClick(this, it) }
        }
    }

    override fun getPreMadeCount(): Int {
        // The !! throws if no photoListener is registered; otherwise the count is always 0.
        AppController.getInstance().photoListener!!
        return 0
    }

    companion object {

        @JvmStatic
        fun onMyBooksClick(helper: FreePrintSelectPhotoHelper, v: View?) {
            helper.jumpToMyBooksJallatorBooks()
        }

        @JvmStatic
        fun onCloseBannerClick(v: View?, layoutBannerGoPremade: FrameLayout) {
            // This is the same key read at the top of initLayoutBannerVisible, so later visits see
            // that the banner was closed.
            SecurePrefs.instance().putBoolean("premade_books_selectphoto_hasclickclose_jallator", true)
            layoutBannerGoPremade.visibility = View.GONE
        }
    }
}
