package androidx.activity

import android.app.Application
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.impl.DeferrableSurface
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.q_2
import attentive.AttentiveCreative
import callbacks.CallbackRunnable
import camerasurface.SurfaceEntry
import camerasurface.SurfaceSession
import com.appsflyer.internal.AFc1wSDK
import com.google.firebase.perf.metrics.AppStartTrace
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.workflow.pages.home.combine.ControlBehavior
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment
import com.zalrolix.calendar.workflow.pages.replacephoto.CALCommonPageViewFragment
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GoogleDriveGalleryProvider
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextFieldView
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUExitFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment
import app.colors.EmojiUtils
import app.toggle.EventTracker
import fontprovider.FontProviderContract
import app.solnonia.AnimationEndListener
import homestate.HomeStateManager
import jobs.PendingJob
import app.drarino.callbacks.DrariNoBannerCallback
import app.drarino.callbacks.DrariNoRunnable
import nordevio.NordeVioCallback
import app.upsell.dynamic.TopPreviewItem
import taskmanager.ResultHandler
import com.zalrolix.calendar.mode.BookManager
import tracing.TraceHelper
import typeface.TypefaceFileUtil
import java.util.UUID

/**
 * Runs one of several posted actions, selected by [c], on the target object [d].
 */
class g_2(o: Any?, i: Int) : Runnable {
    @JvmField
    val c: Int = i

    @JvmField
    val d: Any? = o

    /**
     * Each code expects d to be a specific type, and a mismatched pair fails with
     * ClassCastException. Every code not listed, including anything above 28, goes to the else
     * branch.
     */
    override fun run() {
        when (c) {
            0 -> {
                i_2.a(d as i_2)
            }
            1 -> {
                (d as androidx.camera.core.n_2).a()
            }
            2 -> {
                val deferrableSurface = d as DeferrableSurface
                val instanceCount = SurfaceEntry.instanceCount
                deferrableSurface.b()
                deferrableSurface.a()
            }
            3 -> {
                val surfaceGroup = (d as SurfaceSession).surfaceGroup
                if (surfaceGroup != null) {
                    for (surface: SurfaceEntry in surfaceGroup.surfaces()) {
                        surface.close()
                    }
                }
            }
            4 -> {
                val loader = d as androidx.emoji2.text.l_2.b_2
                val lock: Any
                lock = loader.d
                // If no callback is registered in h, the load stops here before any font work is
                // done.
                synchronized(lock) {
                    if (loader.h == null) {
                        return
                    }
                }
                try {
                    val fontInfo = loader.d()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        val pendingLock: Any
                        pendingLock = loader.d
                        synchronized(pendingLock) {}
                    }
                    // Any nonzero result, including 2, ends the load. The throw is caught below
                    // and reported through callback.a, so a result of 1 reports "fetchFonts result
                    // is not OK. (1)".
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    // The trace section is closed in finally, so it ends even when building the
                    // typeface or mapping the file throws.
                    val metadata = try {
                        TraceHelper.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val fontProviderHelper = loader.c
                        val context = loader.a
                        val typeface = FontProviderContract.buildTypeface(context, null, arrayOf(fontInfo))
                        val buffer = TypefaceFileUtil.mmap(loader.a, null, fontInfo.uri)
                        // The metadata needs both the typeface and the mapped buffer, so either
                        // one being null counts as a failed load.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        androidx.emoji2.text.n_2.create(typeface, buffer)
                    } finally {
                        TraceHelper.endSection()
                    }
                    // The callback is read again under loader.d because h can change while the
                    // font loads. If it is null by now, the metadata is dropped.
                    synchronized(loader.d) {
                        val callback = loader.h
                        if (callback != null) {
                            callback.b(metadata)
                        }
                    }
                    // loader.b() runs after both the success path and the failure path.
                    loader.b()
                } catch (throwable: Throwable) {
                    synchronized(loader.d) {
                        val callback = loader.h
                        if (callback != null) {
                            callback.a(throwable)
                        }
                    }
                    loader.b()
                }
            }
            5 -> {
                val playerControlView = d as PlayerControlView
                val floatValues = PlayerControlView.w0
                playerControlView.m()
            }
            6 -> {
                (d as q_2).n.start()
            }
            7 -> {
                h_2.o(d)
                throw NullPointerException()
            }
            8 -> {
                d as PendingJob
                throw NullPointerException()
            }
            9 -> {
                AFc1wSDK.c(d as AFc1wSDK)
            }
            10 -> {
                val attentiveCreative = d as AttentiveCreative
                val webView = attentiveCreative.webView
                // A null webview only logs a warning. The "attentive_not_opened" event is tracked
                // only when the creative has a callback.
                if (webView != null) {
                    webView.visibility = View.VISIBLE
                } else {
                    Log.w(AttentiveCreative::class.java.name, "The creative loaded but the webview is null. Ignoring.")
                    if (attentiveCreative.callback != null) {
                        EventTracker.getInstance()
                        EventTracker.trackCallbackEvent("attentive_not_opened", null, null)
                    }
                }
            }
            11 -> {
                AppStartTrace.c(d as AppStartTrace)
            }
            12 -> {
                val controlBehavior = d as ControlBehavior
                controlBehavior.updateControls()
            }
            13 -> {
                val animationEndListener = d as AnimationEndListener
                DeepLinkManager.canvasPending = false
                val fragment = animationEndListener.fragment
                val animationMode = HomeAnimatorFragment.ANIMATION_MODE
                fragment.bannerMode = 3
                fragment.applyBannerMode()
                DeepLinkManager.canvasPending = false
                HomeStateManager.getInstance().onAnimationFinished()
                Log.d("homecta", "onAnimatorEnd: ")
            }
            14 -> {
                EmojiUtils.loadEmojiList(d as Application)
            }
            15 -> {
                val pageFlipListener = d as CALIxriTraFragment.PageFlipListener
                val fragment = pageFlipListener.fragment
                // The curl view is shown and refreshed only when the fragment is on page index 1.
                // On other pages nothing changes.
                if (fragment.pageIndex == 1) {
                    fragment.setRealViewVisible(true)
                    pageFlipListener.fragment.showCurlView(true)
                    pageFlipListener.fragment.curlView.refresh()
                }
            }
            16 -> {
                val fragment = d as CALCommonPageViewFragment
                val pageMode = CALCommonPageViewFragment.PAGE_MODE
                fragment.refreshPages()
            }
            17 -> {
                GoogleDriveGalleryProvider.callReLoginLambda(d as GoogleDriveGalleryProvider)
            }
            18 -> {
                val fragment = d as DynamicGiftBlanketPOFragment
                val editMode = DynamicGiftBlanketPOFragment.EDIT_MODE
                fragment.prepareAndUploadCart()
                fragment.viewInStore()
            }
            19 -> {
                val fragment = d as DynamicTextEditFragment
                // Posting to contentLayout runs the l_2 action with code 23 later on the UI
                // thread, not inline.
                fragment.contentLayout.post(l_2(fragment, 23))
            }
            20 -> {
                val serialPcuDetailFragment = d as SerialPcuDetailFragment
                val detailMode = SerialPcuDetailFragment.DETAIL_MODE
                serialPcuDetailFragment.binding.scrollView.fullScroll(View.FOCUS_DOWN)
            }
            21 -> {
                val textFieldView = d as TextFieldView
                val defaultState = TextFieldView.DEFAULT_STATE
                val contentDebounceChangeListener = textFieldView.contentDebounceChangeListener
                // The listener gets the current edit text as a String together with the view. With
                // no listener set, nothing is sent.
                if (contentDebounceChangeListener != null) {
                    contentDebounceChangeListener.invoke(textFieldView.binding.editText.text.toString(), textFieldView)
                }
            }
            22 -> {
                val topPreviewItem = d as TopPreviewItem
                var view: View? = null
                val upsellFragment = topPreviewItem.upsellFragment
                // The top margin is reset and refreshLayout is called only when the fragment, its
                // content view, layout_content and that view's layout params all exist. Otherwise
                // this case does nothing.
                if (upsellFragment != null) {
                    val contentView = upsellFragment.contentView
                    if (contentView != null) {
                        val layoutContent = contentView.findViewById<View>(R.id.layout_content)
                        if (layoutContent != null) {
                            val layoutParams = layoutContent.layoutParams
                            if (layoutParams != null) {
                                // This cast assumes layout_content sits in a parent whose layout
                                // params support margins. Any other params type throws
                                // ClassCastException.
                                val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
                                val currentFragment = topPreviewItem.upsellFragment
                                if (currentFragment != null) {
                                    val currentContentView = currentFragment.contentView
                                    if (currentContentView != null) {
                                        view = currentContentView.findViewById<View>(R.id.layout_content)
                                    }
                                }
                                if (view != null) {
                                    // Only the top margin is cleared. The other margins keep their
                                    // current values.
                                    marginLayoutParams.topMargin = 0
                                    view.layoutParams = layoutParams
                                }
                                topPreviewItem.upsellFragment!!.refreshLayout()
                            }
                        }
                    }
                }
            }
            23 -> {
                val journalFragment = d as JournalFragment
                journalFragment.journalView = journalFragment.createPreviewView(journalFragment.frontViewStub, 0)
            }
            24 -> {
                val tilesPCUExitFragment = d as TilesPCUExitFragment
                val jumpPending = TilesPCUExitFragment.ptJumpPending
                tilesPCUExitFragment.prepareAndUploadCart()
                // The pending-jump flag is set after the cart upload starts and before
                // viewInStore, so viewInStore already sees it as set.
                TilesPCUExitFragment.ptJumpPending = true
                tilesPCUExitFragment.viewInStore()
            }
            25 -> {
                val drariNoFragment = d as DrariNoFragment
                drariNoFragment.contentLayout.post(DrariNoRunnable(drariNoFragment, 1))
            }
            26 -> {
                val drariNoBannerCallback = d as DrariNoBannerCallback
                drariNoBannerCallback.fragment.contentLayout.post(l_2(drariNoBannerCallback, 27))
            }
            27 -> {
                val nordeVioFragment = d as NordeVioFragment
                nordeVioFragment.updatePopImages()
            }
            28 -> {
                val nordeVioCallback = d as NordeVioCallback
                nordeVioCallback.fragment.contentLayout.post(CallbackRunnable(nordeVioCallback, 9))
            }
            else -> {
                val resultHandler = d as ResultHandler
                val tag = ResultHandler.TAG
                // The retry task is enqueued before the listener is told.
                resultHandler.taskQueue.enqueue(BookManager(resultHandler, 1))
                // onRetried fires only when both taskName and taskListener are non-null.
                if (resultHandler.taskName != null) {
                    val taskListener = resultHandler.taskListener
                    if (taskListener != null) {
                        // taskSpecId must be in standard UUID text form. Anything else makes
                        // UUID.fromString throw IllegalArgumentException after the retry task has
                        // already been enqueued.
                        val uuid = UUID.fromString(resultHandler.taskSpecId)
                        taskListener.onRetried(uuid, resultHandler.taskName)
                    }
                }
            }
        }
    }
}
