package app.dispatch2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.ProcessingImageReader
import androidx.camera.core.impl.DeferrableSurface
import cameracontrol.CaptureOptionsControl
import cardform.CardFormListener
import com.appsflyer.internal.AFa1dSDK
import com.appsflyer.internal.AFd1cSDK
import com.appsflyer.internal.AFe1zSDK
import com.braintreepayments.cardform.view.CardEditText
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.tasks.Task
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.mlkit.vision.text.CardScannerActivity
import com.google.mlkit.vision.text.kotlin.VisionProcessorBase
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.home.combine.UrlLoadImageView
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.alnoro.jallator.workflow.pages.shoppingcart.UpSellDialog
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.alnoro.wrenda.commonlibrary.view.payment.FBYCreditCardForm
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.jallator.JallaTorGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.snapfish.SnapFishGalleryProvider
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMainPage
import com.zalrolix.handwriting.renderlibrary.api.DensityUtil
import drawables.SizedDrawable
import facedetect.FaceDetector
import androidx.concurrent.futures.CallbackToFutureAdapter
import imageprocessing.JpegConversionProcessor
import itemclick.ItemChildClickListener
import listadapter.ItemAdapter
import logging.AppLog
import mockup.MockupLayout
import apiclient.ApiClient
import observers.StateObserver
import payment.CardType
import reactive.ValueConsumer
import reactive.ValueMapper
import app.update.AppUpdateHelper
import update.AppUpdateInfoCallback
import java.util.concurrent.CountDownLatch

/**
 * Routes callbacks from many listener types to [target]; [branch] picks the handler
 * where one callback method serves several targets.
 */
class CallbackDispatcher(val target: Any?, val branch: Int)
    : CallbackToFutureAdapter.Resolver, StateObserver, AFd1cSDK, DaemonRequest.Callback, LoginClient.OnCompletedListener, SynchronizationGuard.CriticalSection<Any?>, BreadcrumbSource, Continuation<Any?, Any?>, ActivityResultCallback<Any?>, OnCompleteListener<Any?>, MDResourceHelper.ImageLoadCallback, CardFormListener, UpSellDialog.UpSellCallback, com.google.android.play.core.tasks.OnCompleteListener<Any?>, CardEditText.a_2, MenuBackgroundState.BitmapCallback, ValueConsumer, ValueMapper, ItemChildClickListener {
    override fun onBitmapReady() {
        val cALEditMenuView = target as CALEditMenuView
        val reference = cALEditMenuView.ixriTraFragment
        // The menu is refreshed only while the fragment reference is set and its referent has not
        // been cleared.
        if (reference != null && reference.get() != null) {
            cALEditMenuView.ixriTraFragment.get().refreshMenu()
        }
    }

    /**
     * Any error is reported as a null face result; the throwable itself is not passed on.
     */
    override fun accept(obj: Any?) {
        val callback = target as FaceDetector.FaceDetectCallback?
        val throwable = obj as Throwable?
        val companion = FaceDetector.Companion
        // A null callback makes this a no-op.
        callback?.onFaceResult(null)
    }

    override fun onAlbumItemClick(adapter: ItemAdapter, view: View, i: Int) {
        val googlePhotoMainPage = target as GooglePhotoMainPage
        val requestCode = GooglePhotoMainPage.REQUEST_CODE
        // Items that are not an Album are ignored, so header or other rows never dispatch.
        val item: Any? = adapter.getItem(i)
        val album: Album? = if (item is Album) {
            item
        } else {
            null
        }
        if (album == null) {
            return
        }
        val id = view.id
        if (id == R.id.album_root) {
            googlePhotoMainPage.onAlbumClicked(album)
        } else if (id == R.id.tv_view_all) {
            // "View all" opens a secondary page chosen by the title type; other types do nothing.
            when (album.getType()) {
                AlbumType.ALBUM_TYPE_YEARS_TITLE -> {
                    googlePhotoMainPage.trackEvent("Years")
                    val parentFragment = googlePhotoMainPage.getParentFragment()
                    val galleryFragment: GooglePhotoFragment? = if (parentFragment is GooglePhotoFragment) {
                        parentFragment
                    } else {
                        null
                    }
                    // Without a GooglePhotoFragment parent there is nowhere to show the page, so
                    // the click is dropped.
                    if (galleryFragment == null) {
                        return
                    }
                    galleryFragment.showSecondaryPage("yearAlbums", null)
                }
                AlbumType.ALBUM_TYPE_ALBUMS_TITLE -> {
                    googlePhotoMainPage.trackEvent("MyAlbums")
                    val parentFragment2 = googlePhotoMainPage.getParentFragment()
                    val galleryFragment2: GooglePhotoFragment? = if (parentFragment2 is GooglePhotoFragment) {
                        parentFragment2
                    } else {
                        null
                    }
                    if (galleryFragment2 == null) {
                        return
                    }
                    galleryFragment2.showSecondaryPage("albums", null)
                }
                AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE -> {
                    googlePhotoMainPage.trackEvent("SharedAlbums")
                    val parentFragment3 = googlePhotoMainPage.getParentFragment()
                    val galleryFragment3: GooglePhotoFragment? = if (parentFragment3 is GooglePhotoFragment) {
                        parentFragment3
                    } else {
                        null
                    }
                    if (galleryFragment3 == null) {
                        return
                    }
                    galleryFragment3.showSecondaryPage("sharedAlbums", null)
                }
                AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> {
                    googlePhotoMainPage.trackEvent("Categories")
                    val parentFragment4 = googlePhotoMainPage.getParentFragment()
                    val galleryFragment4: GooglePhotoFragment? = if (parentFragment4 is GooglePhotoFragment) {
                        parentFragment4
                    } else {
                        null
                    }
                    if (galleryFragment4 == null) {
                        return
                    }
                    galleryFragment4.showSecondaryPage("categories", null)
                }
                else -> {
                }
            }
        } else if (id == R.id.albums_view_all_root) {
            // Same tracking name and page key as the ALBUMS_TITLE "view all" case.
            googlePhotoMainPage.trackEvent("MyAlbums")
            val parentFragment5 = googlePhotoMainPage.getParentFragment()
            val galleryFragment5: GooglePhotoFragment? = if (parentFragment5 is GooglePhotoFragment) {
                parentFragment5
            } else {
                null
            }
            if (galleryFragment5 == null) {
                return
            }
            galleryFragment5.showSecondaryPage("albums", null)
        } else if (id == R.id.album_other_item_root) {
            // Both album_root and album_other_item_root open the album directly.
            googlePhotoMainPage.onAlbumClicked(album)
        }
    }

    override fun onCardTypeChanged(cardType: CardType) {
        val fBYCreditCardForm = target as FBYCreditCardForm
        val defaultValue = FBYCreditCardForm.DEFAULT_VALUE
        AppLog.debug("FBYCreditCardForm", "onCardTypeChanged: cardType$cardType")
        // Icon and CVV field are updated together on every card type change.
        fBYCreditCardForm.cardTypeIcon.setImageResource(cardType.iconResource)
        fBYCreditCardForm.cvvField.setCardType(cardType)
    }

    /**
     * Returns a debug tag for the future. Every branch not listed, including 1 and 2, falls to the
     * JpegConversionProcessor case, so a wrong branch value fails with ClassCastException.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer): String = when (branch) {
        0 -> {
            val updater = target as SessionConfigUpdater
            updater.executor.execute(LambdaRunnable(0, updater, completer))
            "updateSessionConfigAsync"
        }
        3 -> {
            val control = target as CaptureOptionsControl
            control.executor.execute(BranchRunnable(5, control, completer))
            "addCaptureRequestOptions"
        }
        4 -> {
            val reader = target as ProcessingImageReader
            // The completer is stored under the reader's own lock so the close path reads it
            // consistently.
            synchronized(reader.mLock) {
                reader.mCloseCompleter = completer
            }
            "ProcessingImageReader-close"
        }
        5 -> {
            val deferrableSurface = target as DeferrableSurface
            // Stored under the surface's lock, like the other completers here; the tag includes
            // the surface to tell instances apart.
            synchronized(deferrableSurface.mLock) {
                deferrableSurface.mTerminationCompleter = completer
            }
            "DeferrableSurface-termination(" + deferrableSurface + ")"
        }
        else -> {
            val processor = target as JpegConversionProcessor
            synchronized(processor.lock) {
                processor.closeCompleter = completer
            }
            "YuvToJpegProcessor-close"
        }
    }

    override fun onImageResult(imageUrl: String?, view: View?, bitmap: Bitmap?) {
        when (branch) {
            17 -> {
                val urlLoadImageView = target as UrlLoadImageView
                if (bitmap != null) {
                    val defaultState = UrlLoadImageView.DEFAULT_STATE
                    // Bitmap.copy throws on a recycled bitmap, so nothing is shown in that case.
                    // The view gets its own mutable copy, so recycling the source later does not
                    // clear what it shows.
                    if (!bitmap.isRecycled) {
                        urlLoadImageView.setImageBitmap(bitmap.copy(bitmap.config, true))
                    }
                }
                // Set before the size listener runs, so the listener sees the view as loaded even
                // when the image failed.
                urlLoadImageView.loaded = true
                urlLoadImageView.sizeListener?.run {
                    if (bitmap != null) {
                        onSize(bitmap.width, bitmap.height)
                    } else if (urlLoadImageView.drawable is SizedDrawable) {
                        onSize(urlLoadImageView.drawable.intrinsicWidth, urlLoadImageView.drawable.intrinsicHeight)
                    } else {
                        // (-1, -1) tells the listener no size is known: no bitmap and no
                        // SizedDrawable to read from.
                        onSize(-1, -1)
                    }
                }
            }
            19 -> {
                val imageView = target as ImageView
                val mockupLayout = MockupLayout.INSTANCE
                // The layout is resized only when a bitmap arrived; a null result leaves the
                // existing params untouched.
                if (bitmap != null) {
                    // Map the reference rect, given in a 1200px-wide space, onto an 80dp-wide view
                    val rect = Rect(148, 287, 1051, 891)
                    val dp2px = DensityUtil.dp2px(80.0f).toFloat() / 1200
                    val width = rect.width() * dp2px
                    val left = rect.left * dp2px
                    // With the 0.2 factor the view is 180.6 * 1.083220568 ≈ 195.6, so
                    // layoutParams.width is ceil'd to 196.
                    val scaledWidth = 1.083220568 * width.toDouble()
                    val layoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.width = Math.ceil(scaledWidth).toInt()
                    // Moves the view left by half the extra width so the widened view stays
                    // centred on the rect: 29.6 - (195.6 - 180.6) / 2 ≈ 22.1, truncated to 22.
                    layoutParams.leftMargin = (left - (scaledWidth - width) / 2).toInt()
                    // 22 reference px scaled the same way: 0.2 * 22 = 4.4, ceil'd to 5.
                    layoutParams.bottomMargin = java.lang.Float.valueOf(Math.ceil((dp2px * 22).toDouble()).toFloat()).toInt()
                }
            }
            else -> {
                val fPFullScreenImageActivity = target as FPFullScreenImageActivity
                val rect = FPFullScreenImageActivity.tshirtRectUs
                fPFullScreenImageActivity.showLoadedImage(view, bitmap)
            }
        }
    }

    override fun onActivityResult(obj: Any?) {
        when (branch) {
            15 -> CardScannerActivity.g0(target as CardScannerActivity, obj as ActivityResult)
            else -> {
                val shoppingCartFragment = target as ShoppingCartFragment
                val activityResult = obj as ActivityResult
                val isShowing = ShoppingCartFragment.isShowing
                // -1 is Activity.RESULT_OK; cancelled or failed results change nothing.
                if (activityResult.resultCode == -1) {
                    val data: Intent? = activityResult.data
                    // The list and summary are refreshed only when result data is present.
                    if (data != null) {
                        val stringExtra = data.getStringExtra("upsellItem_key")
                        Cart.getInstance().addUpsellingId(stringExtra)
                        shoppingCartFragment.refreshList()
                        shoppingCartFragment.refreshSummary()
                    }
                }
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val activity = target as Activity
        val updateManager = AppUpdateHelper.appUpdateManager
        // A failed update check is only logged; no update flow starts.
        if (task.isSuccessful) {
            val appUpdateInfo = task.getResult() as AppUpdateInfo
            if (appUpdateInfo.updateAvailability() == 2) {
                // Only this availability value triggers the server update-info request; any other
                // value returns without one.
                ApiClient.request(ApiClient.getService(FPApiStores::class.java).getAppUpdateInfo(), AppUpdateInfoCallback(appUpdateInfo, activity))
                return
            }
            return
        } else {
            Log.e("appUpdateInfoTask", "task failure")
            return
        }
    }

    /**
     * A Continuation runs once the task completes, whether it succeeded or failed.
     */
    override fun then(task: com.google.android.gms.tasks.Task<Any?>): Any? = when (branch) {
        13 -> {
            val countDownLatch = target as CountDownLatch
            val utilsState = Utils.a
            // Releases the waiting thread even if the task failed; the result is ignored and null
            // is returned.
            countDownLatch.countDown()
            null
        }
        else -> FirebaseRemoteConfig.e(target as FirebaseRemoteConfig, task)
    }

    /**
     * Branch 27 maps an Album to its photos; any other branch expects a String album id for
     * SnapFish.
     */
    override fun apply(obj: Any?): Any? = when (branch) {
        27 -> JallaTorGalleryProvider.loadPhotosFor(target as JallaTorGalleryProvider, obj as com.zalrolix.fplib.workflow.selectphoto.common.Album)
        else -> SnapFishGalleryProvider.loadAlbumPhotos(target as SnapFishGalleryProvider, obj as String)
    }

    override fun onAnswer(checked: Boolean) {
        (target as CompoundButton).setChecked(checked)
    }

    fun onEvent(event: UpdateEvent) {
        EventReceiver.handleEvent(target as EventReceiver, event)
    }

    override fun execute(): Any? = WorkInitializer.a(target as WorkInitializer)

    /**
     * This overload takes the GMS Task; the one above takes the Play Core Task.
     */
    override fun onComplete(task: com.google.android.gms.tasks.Task<Any?>) {
        VisionProcessorBase.d(target as androidx.camera.core.j_2, task)
    }

    override fun onCompleted(graphResponse: GraphResponse) {
        ContextChooseDialog.b(target as ContextChooseDialog, graphResponse)
    }

    override fun onCompleted(result: LoginClient.Result?) {
        LoginFragment.h0(target as LoginFragment, result)
    }

    override fun onRemoteConfigUpdateFinished(sdk: AFe1zSDK?) {
        AFa1dSDK.b(target as AFa1dSDK, sdk)
    }

    override fun registerBreadcrumbHandler(handler: BreadcrumbHandler) {
        AnalyticsDeferredProxy.c(target as AnalyticsDeferredProxy, handler)
    }

}
