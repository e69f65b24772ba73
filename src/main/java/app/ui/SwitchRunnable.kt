/*
 * Packs several unrelated UI and task callbacks into one Runnable: type picks a branch, and arg1
 * to arg3 are cast to whatever that branch expects, so a mismatched argument throws
 * ClassCastException when run. Codes 5 to 12 update a cart upsell view, show a size image, forward
 * a gallery photo to its receiver, show a tip popup, post a text-fit report, or pad a carousel
 * pager. Every other code, including anything below 5, waits on a future and records its task
 * result, ending with finish on the result handler.
 */
package app.ui

import kotlin.jvm.internal.Ref
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import app.binding.UpsellBinding
import app.display.ScreenUtils
import app.garlevel.seriespcu.CarouselPage
import app.tasks2.Logger
import taskmanager.ResultHandler
import app.tasks2.TaskWorker
import app.task.state.TaskSpec
import app.util4.FitChecker
import app.util4.ReportFitTask
import banner.upsell.UpsellBinder
import com.google.common.util.concurrent.SettableFuture
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.jallator.JallaTorGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GoogleDriveGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.picasa.PicasaGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockGalleryProvider
import com.zalrolix.handwriting.renderlibrary.view.RSTextView
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/**
 * The three arguments are untyped; each branch alone defines their order and types.
 */
class SwitchRunnable(val type: Int, val arg1: Any?, val arg2: Any?, val arg3: Any?) : Runnable {
    override fun run() {
        when (type) {
            5 -> {
                val cartFragment = arg1 as ShoppingCartFragment
                val upSellingCell = arg2 as CartSummary.UpSellingCell
                val upsellBinding = arg3 as UpsellBinding
                // getActivity returns null for a detached fragment, and that value is passed on to
                // the binder as is.
                val activity = cartFragment.getActivity()
                val giftBoxLayout = upsellBinding.giftBoxLayout
                UpsellBinder.updateGiftboxView(activity, upSellingCell, giftBoxLayout)
                return
            }
            6 -> {
                val holder = arg1 as SelectSizeActivity.ItemViewHolder
                val bitmap = arg2 as Bitmap
                val description = arg3 as UpsellSizeCatalog.UpsellSizeDescription

                // The image view is made visible before the easel is drawn.
                holder.imageView.setVisibility(View.VISIBLE)
                SelectSizeActivity.showImage(holder, bitmap, description)
                return
            }
            7 -> {
                val jallaTorGalleryProvider = arg1 as JallaTorGalleryProvider
                val album = arg2 as Album
                val photo = arg3 as Photo

                // If the receiver's get returns null, the photo is dropped without error; branches
                // 8 and 9 behave the same way.
                jallaTorGalleryProvider.receiver.get()?.gotPhoto(album, photo)
                return
            }
            8 -> {
                val driveGalleryProvider = arg1 as GoogleDriveGalleryProvider
                val album = arg2 as Album
                val photo = arg3 as Photo

                driveGalleryProvider.receiver.get()?.gotPhoto(album, photo)
                return
            }
            9 -> {
                val picasaGalleryProvider = arg1 as PicasaGalleryProvider
                val album = arg2 as Album
                val photo = arg3 as Photo

                picasaGalleryProvider.receiver.get()?.gotPhoto(album, photo)
                return
            }
            10 -> {
                val stockGalleryProvider = arg1 as ShutterStockGalleryProvider
                val activity = arg2 as Activity
                val anchorView = arg3 as View

                ShutterStockGalleryProvider.showTipPopupWindow(stockGalleryProvider, activity, anchorView)
                return
            }
            11 -> {
                val rsTextView = arg1 as RSTextView
                val fitListener = arg2 as FitChecker.FitListener
                val fitContent = arg3 as String

                val bottom = Math.ceil(rsTextView.renderResult.bounds.bottom.toDouble()).toInt()
                // Posting defers the fit report to a later turn of the view's message queue rather
                // than reporting inline.
                rsTextView.post(ReportFitTask(rsTextView, fitListener, fitContent))
                return
            }
            12 -> {
                val page = arg1 as CarouselPage
                val vpPaddingUpdate = arg2 as Ref.BooleanRef
                val dataSize = arg3 as Ref.IntRef

                // ViewPager2's first child is its internal RecyclerView; when the pager has no
                // child yet, nothing is changed and the padding flag is not set.
                val childAt = page.binding.viewPager.getChildAt(0)
                if (childAt != null) {
                    val recyclerView = childAt as RecyclerView
                    val dp2px = ScreenUtils.dp2px(60.0f)
                    // Side padding is the height-width gap divided by 1.8, with 60 dp as the
                    // floor: a 1000 by 640 px pager gives 360 / 1.8 = 200 px, which is used only
                    // if it exceeds the 60 dp value.
                    val max = Math.max((Math.abs(page.binding.viewPager.getHeight() - page.binding.viewPager.getWidth()) / 1.8f).toInt(), dp2px)
                    recyclerView.setPadding(max, 0, max, 0)
                    // Turning off clip-to-padding lets the neighbouring pages show in the padded
                    // gutters.
                    recyclerView.setClipToPadding(false)

                    // The 15 dp page margin is added only when the floor won, which happens when
                    // the pager's height and width are close.
                    if (max == dp2px) {
                        page.binding.viewPager.setPageTransformer(MarginPageTransformer(ScreenUtils.dp2px(15.0f)))
                    }

                    // Records that the padding has been applied, for any code that shares this
                    // reference.
                    vpPaddingUpdate.element = true
                    val i = dataSize.element
                    // Starts ten copies into the data, so a size of 5 jumps to item 50 without
                    // animation; a size of 0 skips the jump.
                    if (i != 0) {
                        page.binding.viewPager.setCurrentItem(i * 10, false)
                    }
                }
                return
            }
            else -> {
                val listenableFuture = arg1 as SettableFuture<*>
                val taskSpec = arg2 as TaskSpec
                val runnable = arg3 as ResultHandler

                try {
                    // get blocks until the future completes; a null result is logged as a failure
                    // and leaves the handler's result unset.
                    val result = listenableFuture.get() as TaskWorker.Result?
                    if (result == null) {
                        Logger.holder.getInstance().error(ResultHandler.TAG, taskSpec.taskerClassName + " returned a null result. Treating it as a failure.")
                    } else {
                        Logger.holder.getInstance().debug(ResultHandler.TAG, taskSpec.taskerClassName + " returned a " + result + " result.")
                        runnable.result = result
                    }
                } catch (e: CancellationException) {
                    // A cancelled task is logged at info level, not as an error.
                    Logger.holder.getInstance().info(ResultHandler.TAG, runnable.description + " was cancelled", e)
                } catch (e: InterruptedException) {
                    // An interrupted wait is logged with the same failure message as an exception
                    // thrown by the task.
                    Logger.holder.getInstance().error(ResultHandler.TAG, runnable.description + " failed because it threw an exception/error", e)
                } catch (e: ExecutionException) {
                    Logger.holder.getInstance().error(ResultHandler.TAG, runnable.description + " failed because it threw an exception/error", e)
                } finally {
                    // finish runs on every path, including a null result and exceptions not caught
                    // here.
                    runnable.finish()
                }
                return
            }
        }
    }
}
