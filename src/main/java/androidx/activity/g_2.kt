/*
 * Runs one posted action chosen by an integer code. The constructor stores the code and a target
 * object, and run later casts the target to the type that code expects and calls into it. Because
 * the class is a Runnable, an instance can be queued and run later on another thread's loop. Both
 * fields are fixed at construction, so running the same instance again repeats the same action.
 * Several cases write static flags on other classes rather than state held here.
 */
package androidx.activity

import android.app.Application
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.workflow.pages.home.combine.ControlBehavior
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment
import com.zalrolix.calendar.workflow.pages.replacephoto.CALCommonPageViewFragment
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GoogleDriveGalleryProvider
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextFieldView
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUExitFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import app.colors.EmojiUtils
import app.core.PromoOverlayManager
import app.solnonia.AnimationEndListener
import app.drarino.callbacks.DrariNoRunnable
import app.upsell.dynamic.TopPreviewItem

/**
 * Runs one of several posted actions, selected by [c], on the target object [d].
 */
class g_2(o: Any?, i: Int) : Runnable {
    /**
     * The action code. The listed cases use values from 7 to 27, with gaps.
     */
    @JvmField
    val c: Int = i

    /**
     * The target object. If it is null, every case except 7 throws when it casts the target to a
     * non-null type, instead of skipping the action.
     */
    @JvmField
    val d: Any? = o

    /**
     * Each code expects d to be a specific type, and a mismatched pair fails with
     * ClassCastException. A code not listed does nothing.
     */
    override fun run() {
        when (c) {
            7 -> {
                h_2.o(d)
                throw NullPointerException()
            }
            12 -> {
                val controlBehavior = d as ControlBehavior
                controlBehavior.updateChildren()
            }
            13 -> {
                val animationEndListener = d as AnimationEndListener
                // The static pending flag is cleared both before and after the banner refresh, so
                // it is false while refreshBanner runs and still false afterwards.
                DeepLinkManager.mcribCanvasPending = false
                val fragment = animationEndListener.fragment
                // Banner mode 3 is set before refreshBanner, so the refresh uses it.
                fragment.bannerMode = 3
                fragment.refreshBanner()
                DeepLinkManager.mcribCanvasPending = false
                // The overlay is shown only if the fragment still has an activity; a detached
                // fragment skips it.
                fragment.activity?.let { PromoOverlayManager.getInstance().showWhenReady(it) }
                Log.d("homecta", "onAnimatorEnd: ")
            }
            14 -> {
                // The cast requires an Application, so passing an Activity or another Context
                // fails here.
                EmojiUtils.loadEmojiList(d as Application)
            }
            15 -> {
                val fragment = d as CALIxriTraFragment
                // The curl view is shown and refreshed only while the left page is shown (side 1).
                // On the other side nothing changes.
                if (fragment.m_curlViewSide == 1) {
                    fragment.hideRealView(false)
                    fragment.showCurlView(true)
                    fragment.m_curlView.refreshCurl()
                }
            }
            16 -> {
                val fragment = d as CALCommonPageViewFragment
                fragment.rebuildPageView()
            }
            17 -> {
                val provider = d as GoogleDriveGalleryProvider
                // The Drive service signs out before the receiver is asked to sign in again.
                provider.googleDriveService?.signout()
                if (provider.isReceiverExist()) {
                    // get() may return null, and in that case relogin is skipped.
                    provider.receiver.get()?.relogin()
                }
            }
            18 -> {
                val fragment = d as DynamicGiftBlanketPOFragment
                // The cart is prepared and uploaded before viewInStore is called.
                fragment.prepareAndUploadCart()
                fragment.viewInStore()
            }
            20 -> {
                val serialPcuDetailFragment = d as SerialPcuDetailFragment
                // FOCUS_DOWN makes fullScroll jump to the bottom of the scroll view.
                serialPcuDetailFragment.binding.scrollView.fullScroll(View.FOCUS_DOWN)
            }
            21 -> {
                val textFieldView = d as TextFieldView
                // The listener is optional. If none is set, nothing is sent; otherwise it receives
                // the current form value and the view itself.
                val contentDebounceChangeListener = textFieldView.contentDebounceChangeListener
                if (contentDebounceChangeListener != null) {
                    contentDebounceChangeListener.invoke(textFieldView.getFormValue(), textFieldView)
                }
            }
            22 -> {
                val topPreviewItem = d as TopPreviewItem
                var view: View? = null
                val fragment = topPreviewItem.fragment
                if (fragment != null) {
                    val contentView = fragment.view
                    if (contentView != null) {
                        val layoutContent = contentView.findViewById<View>(R.id.layout_content)
                        if (layoutContent != null) {
                            val layoutParams = layoutContent.layoutParams
                            if (layoutParams != null) {
                                // The layout params must be MarginLayoutParams, or this cast
                                // throws.
                                val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                                val currentFragment = topPreviewItem.fragment
                                if (currentFragment != null) {
                                    val currentContentView = currentFragment.view
                                    if (currentContentView != null) {
                                        // The view is looked up a second time from the fragment's
                                        // current view. It stays null if that lookup fails.
                                        view = currentContentView.findViewById<View>(R.id.layout_content)
                                    }
                                }
                                if (view != null) {
                                    marginLayoutParams.topMargin = 0
                                    // Reassigning the edited params to the view makes it request a
                                    // new layout with no top margin.
                                    view.layoutParams = layoutParams
                                }
                                // refreshLayout runs whenever the params exist, even if the second
                                // lookup found no view.
                                topPreviewItem.fragment!!.refreshLayout()
                            }
                        }
                    }
                }
            }
            23 -> {
                val journalFragment = d as JournalFragment
                // A preview view built from frontViewStub with argument 0 replaces journalView.
                journalFragment.journalView = journalFragment.createPreviewView(journalFragment.frontViewStub, 0)
            }
            24 -> {
                val tilesPCUExitFragment = d as TilesPCUExitFragment
                val jumpPending = TilesPCUExitFragment.ptJumpPending
                tilesPCUExitFragment.prepareAndUploadCart()
                // The static flag is set after the cart upload, so it is already true when
                // viewInStore runs.
                TilesPCUExitFragment.ptJumpPending = true
                tilesPCUExitFragment.viewInStore()
            }
            25 -> {
                val drariNoFragment = d as DrariNoFragment
                // This posts a DrariNoRunnable with argument 1 to contentLayout. That work runs on
                // a later pass of the view's queue, not inside this run call.
                drariNoFragment.contentLayout.post(DrariNoRunnable(drariNoFragment, 1))
            }
            27 -> {
                val nordeVioFragment = d as NordeVioFragment
                // updatePopImages is called directly, without checking the fragment's state first.
                nordeVioFragment.updatePopImages()
            }
        }
    }
}
