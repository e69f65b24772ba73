package app.dispatch2

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import abtest.ABTestLoader
import adapterlisteners.ChildClickListener
import adapterlisteners.ItemTapListener
import appcontext.ContextProvider
import app.core3.AppState
import capture.ThreeAWaiter
import checkoutflow.CheckoutFlow
import chuckerui.PayloadViewModel
import chuckerui.SavePayloadBlock
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Configuration
import com.braintreepayments.api.ConfigurationCallback
import com.braintreepayments.api.ConfigurationLoaderCallback
import com.chuckerteam.chucker.internal.data.entity.HttpTransaction
import com.chuckerteam.chucker.internal.ui.transaction.TransactionPayloadFragment
import com.facebook.FacebookException
import com.facebook.applinks.AppLinkData
import com.facebook.internal.FeatureManager
import com.jallator.shippingaddress.entity.AutoCompleteAddress
import com.jallator.shippingaddress.view.AddressApiClient
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import app.context.AppController
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartCallbacks
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GoogleDriveGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockSelectPhotoFragment
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.local.fragment.LocalMonthPhotosPage
import com.zalrolix.gallerylib.preview.fragment.PreviewFragment
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.repository.model.BaseABModel
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDTextAlignMenuSubView
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment
import com.zalrolix.screens.garlevel.upsell.product.TileFragment
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment
import executors.CameraExecutors
import futures.CallbackFuture
import futureutils.FutureChains
import gallerytags.TagSelection
import payments.ClientReadyCallback
import payments.PaymentClientManager
import previewbus.PreviewEventBus
import app.core.PromoManager
import quickadapter.ItemAdapter
import redirectflow.RedirectFlow
import app.update.ReviewHelper
import rxfunctions.MapFunction
import rxfunctions.RunAction
import rxfunctions.ValueConsumer
import app.display.ScreenUtils
import statetracking.StateTracker
import tokenizeflow.TokenizeFlow
import utils.AnalyticsUtils
import app.log.HashUtils
import utils.LogUtils
import vaultflow.VaultFlow
import verificationflow.VerificationFlow
import walletflow.WalletFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * One callback object shared by many call sites. [target] is the captured object and
 * [kind] picks the behaviour where several call sites implement the same interface.
 */
class DelegatingCallback(val target: Any, val kind: Int) :
    CallbackFuture.Resolver<Any?>, ImageAnalysis.Analyzer, androidx.camera.core.h.h.b,
    ConfigurationLoaderCallback, ActivityResultCallback<Any?>,
    FeatureManager.Callback, MapFunction<Any?, Any?>, SynchronizationGuard.CriticalSection<Any?>,
    AnalyticsEventLogger, Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, AppLinkData.CompletionHandler,
    ShoppingCartCallbacks.Listener, MDResourceHelper.ImageLoadCallback, OnCompleteListener<Any?>,
    ItemClickSupport.OnItemClickListener, SwipeRefreshLayout.f, ChildClickListener, ItemTapListener,
    ClientReadyCallback, ValueConsumer<Any?>, RunAction {


    override fun accept(response: Any?) {
        target as ABTestLoader.Request

        // The response must be a JSONObject; anything else, including null, throws here.
        val abTest: JSONObject? = (response as JSONObject).optJSONObject("ab_test")
        if (abTest != null) {
            FPABTestRepository.addABTestJSON(target.testKey, abTest)

            val model: BaseABModel? = FPABTestRepository.getABTestModel(target.testKey)
            if (model != null) {
                // The user property is named "ABTest." plus the test key, and it is only set when
                // the repository yields a model for the stored JSON.
                AnalyticsUtils.setUserProperty("ABTest." + target.testKey, model.abResult)
            }
        }

        // The pending entry is cleared whether or not the response carried "ab_test", so a test
        // with no result is not left pending.
        FPABTestRepository.pendingABResult.remove(target.testKey)
    }

    override fun apply(input: Any?): Any? =
        when (kind) {
            // Kind 7 formats the selected suggestion and queries again, kind 16 downloads a Drive
            // photo, and every other kind loads an album.
            7 -> {
                target as AutoCompleteAddress

                val item = input as AutoCompleteAddress
                // Only the secondary part comes from input; the rest comes from target. For
                // example, "1 Main St", "Apt 2", 3 entries, "Springfield", "IL", "62701" gives "1
                // Main St Apt 2 (3) Springfield IL 62701". The leading space is added only when
                // secondary is not empty.
                val result = "${target.street_line}${if (!TextUtils.isEmpty(item.secondary)) " ${item.secondary}" else ""} (${target.entries}) ${target.city} ${target.state} ${target.zipcode}"
                val jsonObject = JSONObject()
                jsonObject.put("selected", result)
                // make sure the shared instance exists before the static call
                AddressApiClient.getInstance()
                AddressApiClient.autoCompleteSmartStreet(target.street_line, null, null, null, jsonObject.toString())
            }

            16 -> {
                target as DrivePhotoDownloader

                // The file name is derived from a hash of the photo path, so the same source path
                // always maps to the same local file.
                val mPhotoPath: String = ContextProvider.getInstance().context.filesDir.absolutePath + "/source-gd-${HashUtils.getStringHash(target.photo.path)}"
                val success: Boolean = GoogleAPIProvider.getInstance().googleDriveService.downloadFile(target.photo.id, target.photo.checkSum, mPhotoPath)
                // A failed download yields an empty string, not null.
                if (success) mPhotoPath else ""
            }

            else -> GoogleDriveGalleryProvider.loadAlbumPhotos(target as GoogleDriveGalleryProvider, input as Album)
        }


    override fun execute(): Any? = (target as ClientHealthMetricsStore).loadClientMetrics()

    override fun run() {
        target as StateTracker

        // A state of -1 is left alone. Otherwise the state becomes 3 when mApp is disposed, and 2
        // when it is live or null, and the change is then dispatched.
        if (target.mState != -1) {
            val disposable = target.mApp
            if (disposable != null && disposable.isDisposed) {
                target.mState = 3
                target.dispatchState()
            } else {
                target.mState = 2
                target.dispatchState()
            }
        }
    }

    override fun describe(completer: CallbackFuture.Completer<Any?>): String {
        // Kind 0 expects a ThreeAWaiter; every other kind treats target as a ListenableFuture.
        when (kind) {
            0 -> {
                target as ThreeAWaiter

                // The completer is kept on the waiter so it can be resolved later; the returned
                // string is only a description.
                target.completer = completer
                return "waitFor3AResult"
            }

            else -> {
                target as ListenableFuture<Any?>

                // The chain is built with false and the identity mapping, and it completes on the
                // calling thread through the direct executor.
                FutureChains.propagate(false, target, FutureChains.IDENTITY, completer, CameraExecutors.directExecutor())
                return "nonCancellationPropagating[$target]"
            }
        }
    }

    override fun b(checked: Boolean) {
        (target as CompoundButton).isChecked = checked
    }

    override fun analyze(image: ImageProxy) {
        (target as ImageAnalysis.Analyzer).analyze(image)
    }

    override fun onComplete(task: Task<Any?>) {
        target as Activity

        // A failed review-info request shows nothing.
        if (task.isSuccessful) {
            val reviewInfo = task.result as ReviewInfo
            // The review manager is created once, lazily, from the application rather than the
            // activity.
            if (ReviewHelper.reviewManager == null) {
                ReviewHelper.reviewManager = ReviewManagerFactory.create(AppState.getApplication())
            }
            // The outcome of the review flow is not acted on.
            ReviewHelper.reviewManager.launchReviewFlow(target, reviewInfo).addOnCompleteListener {

            }
        }
    }

    override fun logEvent(name: String, params: Bundle?) {
        AnalyticsDeferredProxy.b(target as AnalyticsDeferredProxy, name, params)
    }

    override fun then(task: com.google.android.gms.tasks.Task<Any?>): Any? = Utils.a(target as TaskCompletionSource<Any?>, task)

    override fun then(result: Any?): com.google.android.gms.tasks.Task<Any?> = Tasks.forResult<Any?>(target as ConfigFetchHandler.FetchResponse)

    override fun onDeferredAppLinkDataFetched(data: AppLinkData?) {
        target as StartActivity

        // A null result is only logged. A missing or empty target URI is skipped with no log.
        if (data != null) {
            val promoURL = data.targetUri?.toString()
            if (!TextUtils.isEmpty(promoURL)) {
                AppController.sharedController().executeDeepLink(target, promoURL, 2)
                // The deep link has already run, so a failure while broadcasting the promo is
                // caught and does not undo it.
                try {
                    PromoManager.getInstance().broadcastPromoSuccess()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            LogUtils.d("deeplink_test", "facebook---appLinkData = null!")
        }
    }

    override fun onActivityResult(result: Any?) {
        target as TransactionPayloadFragment

        val uri = result as Uri?
        val transaction: HttpTransaction? = (target.c.value as PayloadViewModel).transaction.value
        // A cancelled document picker gives a null uri, and that ends in the failure toast.
        if (uri != null && transaction != null) {
            // Running on the fragment's lifecycleScope ties the save to the fragment and cancels
            // it when the fragment is destroyed.
            target.lifecycleScope.launch(
                // prebuilt coroutine block of the fragment
                block = SavePayloadBlock(target, uri, transaction, null) as suspend CoroutineScope.() -> Unit
            )
        } else {
            Toast.makeText(target.requireContext(), R.string.chucker_save_failed_to_open_document, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onImageResult(path: String?, view: View, bitmap: Bitmap?) {
        // Kinds 25, 26 and 27 and the default all size the view the same way and differ only in
        // the fragment type; kind 14 hands the bitmap to the full-screen activity.
        when (kind) {
            14 -> (target as FPFullScreenImageActivity).showImage(view, bitmap)
            25 -> {
                target as BaseDesignDeluxeFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                // With a null bitmap the layout params are written back unchanged, but the scale
                // type and onProductImageLoaded still run.
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    // Integer math scales the height to the screen width and keeps the bitmap's
                    // aspect ratio; multiplying first keeps precision. For example, an 800x600
                    // bitmap on a 1080 px screen gives 600 * 1080 / 800 = 810.
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.onProductImageLoaded()
            }
            26 -> {
                target as OrnamentFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.onProductImageLoaded()
            }
            27 -> {
                target as TileFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.onProductImageLoaded()
            }
            else -> {
                target as ToteFragment

                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(target.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(target.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                target.onProductImageLoaded()
            }
        }
    }

    override fun onItemClicked(recyclerView: RecyclerView, position: Int, itemView: View) {
        // Kind 18 forwards to the ShutterStock fragment; every other kind treats target as the
        // text-align menu.
        when (kind) {
            18 -> ShutterStockSelectPhotoFragment.onPhotoItemClicked(target as ShutterStockSelectPhotoFragment, recyclerView, position, itemView)
            else -> {
                target as WDTextAlignMenuSubView

                // Positions outside 0 to 2 fall back to CENTER.
                var alignVal = MDBaseCaption.BaseCaptionAlign.CENTER
                when (position) {
                    0 -> alignVal = MDBaseCaption.BaseCaptionAlign.LEFT
                    1 -> alignVal = MDBaseCaption.BaseCaptionAlign.CENTER
                    2 -> alignVal = MDBaseCaption.BaseCaptionAlign.RIGHT
                }
                // Only the attached children are recoloured, and the child index is compared
                // directly with the clicked position.
                for (j in 0 until recyclerView.childCount) {
                    if (position == j) {
                        recyclerView.getChildAt(j).setBackgroundResource(R.color.clrBottomTabMenuSelectedColor)
                    } else {
                        recyclerView.getChildAt(j).setBackgroundResource(android.R.color.transparent)
                    }
                }
                val showMenuItem: WDAlroLioTabView.ShowMenuItem? = target.menuListener
                // Without a listener only the highlight changes; the caption and the menu labels
                // keep their old alignment.
                if (showMenuItem != null) {
                    // The listener must be a WDAlroLioManager; any other implementation throws
                    // here.
                    val manager = showMenuItem as WDAlroLioManager
                    manager.caption.setTextAlign(alignVal)
                    manager.captionTabView.setAlignMenuText(alignVal)
                    manager.alroLioView.setAlignMenuText(alignVal)
                }
                target.alignAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun a() {
        target as PreviewFragment

        val source = target.getSource()
        val pageUUID = target.getPageUUID()
        val listeners = PreviewEventBus.listeners
        // The loop holds the list's lock, so registrations made under the same lock cannot
        // interleave. Each onPageShown runs while that lock is held.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onPageShown(source, pageUUID)
            }
        }
    }

    override fun onTagClicked(adapter: ItemAdapter, view: View, position: Int) {
        target as LocalMonthPhotosPage
        // Only taps on the tag label view change the selection.
        if (view.id == R.id.tv_tag) {
            val tagId: Int = target.tagAdapter.getTagItem(position).tagId
            val tagAdapter = target.tagAdapter
            // The selection is set before notifyDataSetChanged so the rebind shows it, and
            // selectTag runs after the list is redrawn.
            tagAdapter.selection = TagSelection(target.tagGroup, tagId)
            tagAdapter.notifyDataSetChanged()
            target.selectTag(tagId)
        }
    }

    override fun onCompleted(enabled: Boolean) {
        FacebookException.a(target as String, enabled)
    }

    override fun onClientReady(client: BraintreeClient) {
        target as PaymentClientManager

        // Once the client is ready, all six flows are built from the same client and listener.
        // Each call replaces any flows built earlier.
        target.checkoutFlow = CheckoutFlow(
            target.activity,
            client,
            target.listener
        )
        target.tokenizeFlow = TokenizeFlow(
            client,
            target.listener
        )
        target.vaultFlow = VaultFlow(
            target.activity,
            client,
            target.listener
        )
        target.walletFlow = WalletFlow(
            target.activity,
            client,
            target.listener
        )
        target.redirectFlow = RedirectFlow(
            target.activity,
            client,
            target.listener
        )
        target.verificationFlow = VerificationFlow(
            target.activity,
            client,
            target.listener
        )
    }

    override fun onResult(configuration: Configuration?, e: java.lang.Exception?) {
        BraintreeClient.g(target as ConfigurationCallback, configuration, e)
    }
}
