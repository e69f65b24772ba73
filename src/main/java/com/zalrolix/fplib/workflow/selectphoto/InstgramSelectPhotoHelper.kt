/*
 * Follows the same banner flow as the other select-photo helper for PhotoBooks, with three
 * differences. It shows the Instagram tip text, keeps its own close flag key, and uses a my-books
 * lambda that calls jumpToMyBooksJallatorBooks directly. The premade banner is refreshed only for
 * a new book outside add-pages mode, and the general banner is hidden in both branches.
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

class InstgramSelectPhotoHelper :
    SelectPhotoPBHelper() {
    override fun initLayoutBannerVisible() {
        if (AppState.getAppName() == ProductType.PhotoBooks) {
            val layoutBannerGoPremade = binding.layoutBannerPremade
            // This key is separate from the other helper's, so closing one banner does not mark
            // the other as closed.
            var hasClickedClose = SecurePrefs.instance().getBoolean("premade_books_selectphoto_hasclickclose_instagram", false)
            if (isCreateNewBook && !parent.isSelectPhotoAddPagesMode) {
                // Only the listener is checked; the banner below stays hidden either way.
                if (AppController.getInstance().photoListener != null) {
                    AppController.getInstance().photoListener
                }

                if (!hasClickedClose && AppController.getInstance().photoListener != null) {
                    AppController.getInstance().photoListener
                }

                binding.layoutBanner.setVisibility(View.GONE)
                updateBanner(binding.layoutBannerPremade)
            } else {
                binding.layoutBanner.setVisibility(View.GONE)
            }

            binding.btnClosePremade.setOnClickListener { onCloseBannerClick(it, layoutBannerGoPremade) }

            // The tip uses the Instagram variant of the premade-book string.
            binding.txtPremadeTip2.setText(StringResources.getString(R.string.TXT_PREMADEBOOK_BANNER_TIP2_INSTAGRAM))
            binding.layoutPremadeSeeMyBooks.setOnClickListener { view -> jumpToMyBooksJallatorBooks() }
        }
    }

    override fun getPreMadeCount(): Int {
        // Throws when no photoListener is set; otherwise returns 0.
        AppController.getInstance().photoListener!!
        return 0
    }

    companion object {

        @JvmStatic
        fun onCloseBannerClick(v: View?, layoutBannerGoPremade: FrameLayout) {
            // Written under the same key read at the top of initLayoutBannerVisible, so the closed
            // state persists across visits.
            SecurePrefs.instance().putBoolean("premade_books_selectphoto_hasclickclose_instagram", true)
            layoutBannerGoPremade.visibility = View.GONE
        }
    }
}
