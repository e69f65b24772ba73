/*
 * Shows a one-shot check-mark GIF from the app assets in a 160 dp square, either as a centred
 * PopupWindow or as a borderless Dialog, and closes it 500 ms after the animation ends. Both paths
 * build the same DisplayOptions, whose transformation is an animation callback that posts the
 * dismissal from the image view. show keeps the popup and image in fields that the callback reads.
 * showDialog holds them in locals and also closes the dialog when the load fails.
 */
package com.zalrolix.fplib.workflow.selectphoto.newphoto

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.PopupWindow
import com.zalrolix.fpuk.R
import app.display.ScreenUtils
import app.imageloading2.DisplayOptions
import app.imageloading2.FailReason
import app.imageloading2.ImageLoadListener
import app.imageloading2.ImageLoader
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback

class PopupWindowHelper {
    /**
     * These are assigned on each show call. The end callback reads them when it fires, so it
     * dismisses whichever popup the latest show call created.
     */
    lateinit var popupWindow: PopupWindow;
    lateinit var imageView: ImageView;

    fun show(rootView: View, context: Context) {
        val layout = LayoutInflater.from(context).inflate(R.layout.fplib_popup_layout, null)
        val w = ScreenUtils.getScreenWidth(context)
        val h = ScreenUtils.getScreenHeight(context)
        // The last argument makes the popup focusable from the moment it is created.
        popupWindow = PopupWindow(layout, ScreenUtils.dp2px(160f), ScreenUtils.dp2px(160f), true)
        imageView = layout.findViewById(R.id.gif_imageView)
        val builder = DisplayOptions.Builder()
        builder.skipCache = false
        builder.fadeIn = false
        builder.priority = 5
        builder.transformation = object : AnimationCallback() {
            override fun onAnimationStart(animatedImageDrawable: Drawable?) {
                super.onAnimationStart(animatedImageDrawable)
            }

            override fun onAnimationEnd(animatedImageDrawable: Drawable?) {
                super.onAnimationEnd(animatedImageDrawable)
                // Posting on the image view runs the dismissal on its UI thread after 500 ms, so
                // the finished check mark stays on screen for half a second before the popup
                // closes.
                imageView.postDelayed({
                    popupWindow.dismiss()
                }, 500)
            }
        }
        val options = DisplayOptions(builder)
        try {
            ImageLoader.getInstance().displayImageWithListener(
                options,
                "file:///android_asset/check_mark_large_no_loop.gif",
                imageView,
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //计算popup window在parent window的起始X值
        val offsetX = (w - popupWindow.width) / 2
        //计算偏移量
        val offsetY = (h - popupWindow.height) / 2
        // With NO_GRAVITY the offsets are measured from the top-left corner, so halving the
        // leftover space centres the popup. A 1080 by 2340 screen with a 480-pixel popup gives
        // offsets of 300 and 930.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, offsetX, offsetY)
        popupWindow.setFocusable(true)

    }

    fun showDialog(activity: Activity) {
        val dialog = Dialog(activity);
        // The title feature has to be requested before any content is set, and setContentView does
        // that further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val imageView = ImageView(activity)
        val builder = DisplayOptions.Builder()
        builder.skipCache = false
        builder.fadeIn = false
        builder.priority = 5
        builder.transformation = object : AnimationCallback() {
            override fun onAnimationStart(animatedImageDrawable: Drawable?) {
                super.onAnimationStart(animatedImageDrawable)
            }

            override fun onAnimationEnd(animatedImageDrawable: Drawable?) {
                super.onAnimationEnd(animatedImageDrawable)
                imageView.postDelayed({
                    dialog.dismiss()
                }, 500)
            }
        }
        val options = DisplayOptions(builder)
        try {
            // Without the GIF no animation ends, so a failed load closes the dialog itself.
            ImageLoader.getInstance().displayImageWithListener(
                options,
                "file:///android_asset/check_mark_large_no_loop.gif",
                imageView,
                object : ImageLoadListener() {
                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        dialog.dismiss()
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // If the load call throws, the method returns before the dialog is ever shown, so
            // nothing is left open.
            return
        }
        val w = ScreenUtils.dp2px(160f)
        val params = ViewGroup.LayoutParams(w, w)
        imageView.layoutParams = params
        // The dialog can't be cancelled, so here it closes only through the animation-end
        // callback or a failed load.
        dialog.setCancelable(false)
        dialog.setContentView(imageView,params)
        // A transparent window background leaves only the GIF visible over the activity.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
