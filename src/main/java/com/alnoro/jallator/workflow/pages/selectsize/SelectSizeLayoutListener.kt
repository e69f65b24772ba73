/*
 * Sets up one size-selection list row after its first layout pass: it loads the row's photo and
 * builds a custom photo view into the row. It reads the cart item at the row's position and
 * preloads the image through the shared loader. When the load completes, it corrects the stored
 * image dimensions if the bitmap is rotated. It then passes the view to the activity's setup
 * method, in easel mode or normal mode. A failed load for a Picasa item is handed to a background
 * task; any other failure only hides the progress view.
 */
package com.alnoro.jallator.workflow.pages.selectsize

import app.analytics.events.ImageResolutionWarningDisplayed
import app.analytics.events.AmpliHolder.ampli
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.alnoro.jallator.Cart
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import app.analytics4.PageSetup
import app.display.FileUtils2
import app.imageloading2.FailReason
import app.imageloading2.ImageLoadListener
import app.imageloading2.ImageLoader
import app.ui.SwitchRunnable
import app.analytics.tracking.SizeTypesHelper
import app.ui3.OnceEventTracker

/**
 * Holds the row's view holder and its index into the cart's items, which is read both at layout
 * time and again when the load completes.
 */
class SelectSizeLayoutListener(private val holder: SelectSizeActivity.ItemViewHolder, private val position: Int): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val activity: SelectSizeActivity = holder.activity
        val itemView: View? = holder.itemView
        if (itemView == null) {
            return
        }
        // Removing the listener first makes the body run once per registration; otherwise every
        // later layout pass would start another image load.
        itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // The size type is captured now and is used later for the edit info. A bad index or an
        // element that is not a CartItem throws; the exception is printed and no load starts.
        val sizeType = try {
            (Cart.getInstance().getItems()[position] as Cart.CartItem).lastSelectSize
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        try {
            // A null image path ends the method before any loader callback, so the progress and
            // background views keep their current state.
            val imagePath: String = holder.imagePath ?: return
            val imageLoader: ImageLoader = ImageLoader.getInstance()
            // Local paths use the activity's local image options and all other paths use its
            // remote options; the decode size is the activity's target size.
            imageLoader.preloadImage(imagePath, holder.activity.imageTargetSize, if (FileUtils2.isLocalPath(imagePath)) holder.activity.localImageOptions else holder.activity.remoteImageOptions, object : ImageLoadListener() {


                override fun onLoadingStarted(s: String?, view: View?) {
                    holder.progressView.visibility = View.VISIBLE
                    holder.backgroundView.visibility = View.INVISIBLE
                }

                override fun onLoadingFailed(s: String?, view: View?, failReason: FailReason?) {
                    val item = SelectSizeActivity.getCartItem(position)
                    if (item != null && Source.Picasa == item.source) {
                        // For Picasa items, this listener is handed to a TokenLoadTask posted in
                        // the background instead of showing the failed state.
                        PurpleRainApp.getLastInstance().postBackground(TokenLoadTask(item, holder, this))
                    } else {
                        holder.progressView.visibility = View.GONE
                        holder.backgroundView.visibility = View.VISIBLE
                    }
                }

                override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {
                    // The row's views may no longer be present by the time the asynchronous load
                    // finishes.
                    if (holder.itemView == null || holder.backgroundView == null) {
                        return
                    }
                    try {
                        // The position is checked again because the cart may have shrunk during
                        // the load; if it is out of range, nothing is built.
                        if (position < Cart.getInstance().getItems().size) {
                            val sizeItem = Cart.getInstance().getItems()[position] as Cart.CartItem
                            val noCount = sizeItem.getTotalCount() < 1

                            // swap the saved image size when it is rotated relative to the loaded bitmap
                            val imageRatioFirst = sizeItem.imageWidth.toFloat() / sizeItem.imageHeight
                            val imageRatioSecond = bitmap!!.width.toFloat() / bitmap.height
                            // Example: a saved size of 3000x2000 gives 1.5 and a bitmap of
                            // 2000x3000 gives 0.667. They differ by more than 0.05, while 1/0.667
                            // is within 0.05 of 1.5, so the sizes swap to 2000x3000. The last
                            // selected size's edit info is then rebuilt with them. Square images
                            // never swap.
                            if (Math.abs(imageRatioFirst - imageRatioSecond) > 0.05f && Math.abs(imageRatioFirst - (1.0f / imageRatioSecond)) < 0.05f) {
                                sizeItem.setImageSize(sizeItem.imageHeight, sizeItem.imageWidth, true)
                                sizeItem.removeEditInfo(sizeItem.lastSelectSize)
                                sizeItem.initEditInfo(sizeItem.lastSelectSize, PhotoEditHelper.ImageSize(sizeItem.imageWidth, sizeItem.imageHeight))
                            }

                            val view = CustomPhotoView(activity).apply {
                                id = R.id.select_size_box_image
                                scaleType = ImageView.ScaleType.MATRIX
                                setImageBitmap(bitmap)

                                // The size shown is read from lastSelectSize now, but the edit
                                // info below uses the sizeType captured at layout time.
                                val newItem = SizeTypesHelper.sharedController().findSizeByName(sizeItem.lastSelectSize)
                                setSizeDescription(newItem)

                                val editInfo = sizeItem.getEditInfo(sizeType)
                                if (editInfo != null && editInfo.hasFrame()) {
                                    showFrame = true
                                    holder.backgroundView.setBackgroundColor(Color.WHITE)
                                } else {
                                    showFrame = false
                                    holder.backgroundView.setBackgroundColor(Color.TRANSPARENT)
                                }

                                // Easel sizes get a template built from the bitmap and show the
                                // frame view. When the view reports its size, a SwitchRunnable is
                                // posted to the main thread.
                                if (UpsellSizeCatalog.isEaselType(newItem.sizeName)) {
                                    val templateItem = EaselTemplate.createEaselTemplate(bitmap, newItem)
                                    holder.activity.setupEaselPhotoView(holder.itemView as ViewGroup, this, templateItem, sizeItem.getEditInfo(sizeType), bitmap, sizeType, holder.activity.boxWidth, holder.activity.boxHeight, noCount, sizeItem)
                                    holder.progressView.visibility = View.GONE
                                    holder.backgroundView.visibility = View.VISIBLE
                                    holder.backgroundView.setBackgroundColor(Color.TRANSPARENT)
                                    holder.frameView.visibility = View.VISIBLE
                                    sizeListener = object : CustomPhotoView.SizeListener {
                                        override fun onSizeReady() {
                                            PurpleRainApp.getLastInstance().postMain(SwitchRunnable(6, holder, bitmap, newItem))
                                        }
                                    }
                                    setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.EASEL_MODE)
                                } else {
                                    holder.activity.setupPhotoView(holder.itemView as ViewGroup, this, sizeItem.getEditInfo(sizeType), bitmap, sizeType, holder.activity.boxWidth, holder.activity.boxHeight, noCount, sizeItem)
                                    holder.progressView.visibility = View.GONE
                                    holder.backgroundView.visibility = View.VISIBLE
                                    // Reapplies the background colour chosen from the frame flag
                                    // after setupPhotoView has run.
                                    if (showFrame) {
                                        holder.backgroundView.setBackgroundColor(Color.WHITE)
                                    } else {
                                        holder.backgroundView.setBackgroundColor(Color.TRANSPARENT)
                                    }
                                    setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.NORMAL_MODE)
                                    holder.frameView.visibility = View.GONE
                                    // In normal mode the size callback is a
                                    // CustomPhotoLoadCallback bound to this row's position and the
                                    // resolved size.
                                    sizeListener = CustomPhotoLoadCallback(activity, position, this, newItem)
                                }
                            }

                            val bShowResolutionWarning = SelectSizeActivity.shouldShowResolutionWarning(sizeItem, sizeType)
                            // The analytics event is sent at most once per item id, because
                            // OnceEventTracker records each id after logging it.
                            if (bShowResolutionWarning && !OnceEventTracker.isRecorded(sizeItem.itemId ?: "")) {
                                val photoId = sizeItem.itemId
                                sizeItem.getSizeCount(sizeType)
                                ampli.track(ImageResolutionWarningDisplayed(mapOf("photoId" to photoId), null))
                                OnceEventTracker.logOnce(photoId ?: "", true)
                            }

                            holder.highlightView?.run {
                                PageSetup.getInstance()
                                // The highlight follows the warning on every load, regardless of
                                // whether the event was already tracked.
                                visibility = if (bShowResolutionWarning) View.VISIBLE else View.INVISIBLE
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception thrown while building the view is printed, and the row
                        // keeps whatever visibility was last set.
                        e.printStackTrace()
                    }
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
