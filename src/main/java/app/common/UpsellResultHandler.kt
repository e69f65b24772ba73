/*
 * Handles the server reply to an instant-book upsell request and, when the reply grants it, opens
 * the book through ValreBexHelper. A true result records the book type, banner config, CTA style
 * and upsell source, and registers UpsellActionCallback. It then either opens the book at once or
 * first runs a layout task off the main thread, after which ValreBexSubscriber opens it. A false
 * result, a server error or any exception routes back through GarleVelRouter as a PCA no-thanks
 * choice. Each entry point first checks that the activity is neither finishing nor destroyed, so a
 * reply that arrives after the screen is gone does nothing.
 */
package app.common

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.core.ApiClient
import app.calendar.CalendarConfig
import app.valrebex.banner.BannerDefaults
import app.valrebex.banner.BannerLayoutBuilder
import app.garlevel.GarleVelRouter
import app.toggle.EventTracker
import app.ui3.LoadingDialogs
import app.upsell.callback.UpsellCallbacks
import app.upsell.callback.UpsellListener
import app.upsell3.ProductJsonManager
import app.upsell4.UpsellManager
import app.upsell4.putUpsellSource
import app.dispatch2.TaskRunnable3
import com.zalrolix.calendar.mode.CALBookSettings
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

class UpsellResultHandler(val activity: Activity) : ApiClient.ApiCallback() {
    override fun onSuccess(json: JSONObject) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            try {
                // A missing "result" flag counts as false and takes the no-thanks route below.
                if (json.optBoolean("result")) {
                    // A missing "instant_book" object throws here, and the catch below turns that
                    // into an error report and a no-thanks route back.
                    val instant_book = json.optJSONObject("instant_book")!!
                    CALBookSettings.setCurrentBookType(IxriTra.IxriTraType.ValreBex)
                    BannerLayoutBuilder.config = json.optJSONObject("banner")
                    json.optJSONObject("dialog")
                    val style = instant_book.optString("cta_result", "default")
                    BannerDefaults.defaultStyle = style

                    // The current upsell mode writes the upsell source into this map, which is
                    // then handed to CalendarConfig; a null upsell mode throws and lands in the
                    // catch.
                    val body = HashMap<String, String>()
                    UpsellManager.getInstance().upsellMode!!.putUpsellSource(body)
                    CalendarConfig.initUpsellSource(body)
                    // The callback is registered before the book is opened, so it is in place when
                    // the book screen starts.
                    UpsellCallbacks.setCallback(UpsellActionCallback())

                    // The async path runs only when a fallback style is set and the template
                    // manager reports its zip name as changed; otherwise the book opens
                    // synchronously.
                    if (!TextUtils.isEmpty(BannerDefaults.fallbackStyle) &&
                        LayoutTemplateManager.getInstance().isZipNameChanged(BannerDefaults.fallbackStyle)
                    ) {
                        // The task runs on the io scheduler. ValreBexSubscriber then opens the
                        // book on the main thread, whether the task completes or fails.
                        Observable.fromRunnable<Any>(
                            TaskRunnable3(
                                20,
                                LayoutTemplateManager.getInstance(),
                                BannerDefaults.fallbackStyle
                            )
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                ValreBexSubscriber(
                                    activity,
                                    instant_book
                                )
                            )
                    } else {
                        // The template manager is restored only when it has no zip file, the same
                        // check ValreBexSubscriber.onError makes on the async path.
                        if (!LayoutTemplateManager.getInstance().hasZipFile()) {
                            LayoutTemplateManager.getInstance().restore()
                        }
                        ValreBexHelper.openValreBex(activity, instant_book)
                        LoadingDialogs.dismissProgress(activity)
                    }
                } else {
                    GarleVelRouter.garleVelBack(
                        GarleVelRouter.UpsellSource.PCA,
                        GarleVelRouter.UpsellChoice.NO_THANKS
                    )
                }
            } catch (e: Exception) {
                // Any exception from parsing, setup or opening the book is printed and tracked
                // with a fixed message, then the progress dialog is closed and the user is routed
                // back as no-thanks.
                e.printStackTrace()
                EventTracker.trackError(e, "instant book parse error")
                LoadingDialogs.dismissProgress(activity)
                GarleVelRouter.garleVelBack(
                    GarleVelRouter.UpsellSource.PCA,
                    GarleVelRouter.UpsellChoice.NO_THANKS
                )
            }
        }
    }

    override fun onError(json: JSONObject) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            GarleVelRouter.garleVelBack(
                GarleVelRouter.UpsellSource.PCA,
                GarleVelRouter.UpsellChoice.NO_THANKS
            )
        }
    }


    /**
     * Only completion or error matter here, because the fromRunnable source emits no items; both
     * paths open the book from the instant_book JSON passed in.
     */
    class ValreBexSubscriber(
        val context: Activity,
        val valreBex: JSONObject
    ) :
        Observer<Any> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: Any) {}
        /**
         * Unlike onComplete, this path restores the template manager when it has no zip file, so a
         * failed task still opens the book.
         */
        override fun onError(e: Throwable) {
            if (!context.isFinishing && !context.isDestroyed) {
                if (!LayoutTemplateManager.getInstance().hasZipFile()) {
                    LayoutTemplateManager.getInstance().restore()
                }
                ValreBexHelper.openValreBex(context, valreBex)
                LoadingDialogs.dismissProgress(context)
            }
        }

        override fun onComplete() {
            if (!context.isFinishing && !context.isDestroyed) {
                ValreBexHelper.openValreBex(context, valreBex)
                LoadingDialogs.dismissProgress(context)
            }
        }

    }

    class UpsellActionCallback : UpsellListener {

        override fun onRefuse() {
            ProductJsonManager.removeCurrentLinked()
        }

        /**
         * Marks the current ValreBex book as added to cart when one exists, then commits or resets
         * the product JSON according to trackingItem before checkout starts.
         */
        override fun onCheckout(activityContext: FragmentActivity, trackingItem: Boolean) {
            val currentBook = BookManager.getInstance(IxriTra.IxriTraType.ValreBex)
                .currentBook
            if (currentBook != null) {
                currentBook.addedToCart = true
            }
            if (trackingItem) {
                ProductJsonManager.commitAndRefresh()
            } else {
                ProductJsonManager.resetAndRefresh()
            }
            GarleVelRouter.garleVelCheckOut(activityContext, false)
        }

        override fun onBack() {
            ProductJsonManager.commitAndRefresh()
        }

    }
}
