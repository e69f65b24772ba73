/*
 * Shows remote images in ImageView instances through the ImageLoader singleton and sizes views to
 * an image's aspect ratio. display wraps the caller's listener so that a progress view is toggled
 * around each load before events are passed on. The layoutFitWidth overloads all end in the
 * four-argument version, which does its work in global layout passes.
 */
package app.imageloading2

import android.graphics.Bitmap
import android.graphics.Matrix
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

fun ImageView.display(
    imageUrl: String?,
    progressView: View? = null,
    options: DisplayOptions? = DisplayOptions.Builder().apply {
        fadeIn = true
        skipCache = true
    }.build(),
    listener: ImageLoadingListener? = null
) {
    val listenerWrapper = object : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) {
            progressView?.visibility = View.VISIBLE
            // The progress view is shown first, then hidden again when options has a positive
            // emptyResId, so it stays visible only for loads without that resource.
            if (options != null) {
                if (options.emptyResId > 0 && progressView != null) {
                    progressView.visibility = View.GONE
                }
            }
            listener?.onLoadingStarted(imageUri, view)
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, bitmap: Bitmap?) {
            progressView?.visibility = View.GONE
            listener?.onLoadingComplete(imageUri, view, bitmap)
        }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            progressView?.visibility = View.GONE
            listener?.onLoadingFailed(imageUri, view, null)
        }

    }
    ImageLoader.getInstance().displayImageWithListener(options, imageUrl, this, listenerWrapper)
}

fun isImage(imageUrl: String?): Boolean {
    if (TextUtils.isEmpty(imageUrl)) return false
    // The non-null assertion holds because isEmpty returned false. Matching is a case-insensitive
    // suffix test with no dot, so "a.JPG" and "apng" both return true.
    val lower = imageUrl!!.lowercase()
    return lower.endsWith("jpg") || lower.endsWith("jpeg") || lower.endsWith("png")
}

fun layoutFitWidth(view: ImageView?, bitmap: Bitmap?, runnable: Runnable?) {
    // A null bitmap does nothing; otherwise its pixel width and height feed the ratio, and
    // runnable is passed along.
    bitmap?.let { layoutFitWidth(view, it.width, it.height, runnable) }
}

fun layoutFitWidth(view: ImageView?, width: Int, height: Int) = layoutFitWidth(view, width, height, null)

/**
 * Sets the height to keep the image ratio at the view's width. For example, 400x300 in an 800-wide
 * view gives height 600. The listener stays until a pass finds the layout height already set, then
 * runs runnable and removes itself.
 */
fun layoutFitWidth(view: ImageView?, width: Int, height: Int, runnable: Runnable? = null) {
    if (view == null) return

    if (width <= 0 || height <= 0) return

    val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val layoutParams = view.layoutParams
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            val ratio = width.toFloat() / height
            // Truncates toward zero: 333x250 in a 500-wide view gives ratio 1.332 and height 375.
            val newHeight = (view.width / ratio).toInt()
            val heightChanged = newHeight != layoutParams.height
            layoutParams.height = newHeight
            layoutParams.width = view.width
            // Only a height change reassigns layoutParams and requests layout; the width is
            // written on every pass.
            if (heightChanged) {
                view.layoutParams = layoutParams
                view.requestLayout()
            } else {
                runnable?.run()
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }
    view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
}

fun loadImage(imageUrl: String?): Bitmap? {
    return if (imageUrl != null)
        ImageLoader.getInstance().loadBitmapSync(imageUrl, null, null)
    else
        null
}

fun scaleFitWidth(view: ImageView?, bitmap: Bitmap?) {
    if (view == null || bitmap == null) return

    view.scaleType = ImageView.ScaleType.MATRIX
    val matrix = Matrix()
    // Both axes use view width over bitmap width, so the image fills the width at its own ratio; a
    // 200-wide bitmap in a 600-wide view is drawn at triple size.
    matrix.postScale(view.width.toFloat() / bitmap.width, view.width.toFloat() / bitmap.width)
    view.imageMatrix = matrix
    view.setImageBitmap(bitmap)
}
