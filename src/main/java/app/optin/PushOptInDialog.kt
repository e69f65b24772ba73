/*
 * Shows a full-screen opt-in image and places invisible tap areas over it, sized and positioned by
 * fractions in the PushOptInPOItem. onCreate sets the layout, sizes the image to fit the screen
 * and adds the tap areas, then loads the image URL with Glide. Each tap area is a plain View with
 * its own click listener, built from this dialog and a number.
 */
package app.optin

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import app.orderconfirm.ForwardingClickListener
import app.ui.widgets.SwitchClickListener
import app.upsell.dynamic.MultiActionClickListener
import app.view.iterator
import com.bumptech.glide.Glide
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity
import com.zalrolix.fpuk.R
import com.zalrolix.views.dialog.entity.PushOptInPOItem

class PushOptInDialog(context: OrderConfirmActivity, val pushOptInItem: PushOptInPOItem) : AppCompatDialog(context, R.style.WebViewDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notification_optin_po)
        // Must run after setContentView, because the image and the root frame are found by id in
        // the inflated layout.
        layoutOverlayButtons()
        image?.let {
            Glide.with(it).load(pushOptInItem.url).into(it)
        }
    }

    private val image: ImageView?
        get() = findViewById(com.facebook.R.id.image)

    var enableClickListener: View.OnClickListener? = null

    var noThanksClickListener: View.OnClickListener? = null

    var closeClickListener: View.OnClickListener? = null

    fun layoutOverlayButtons() {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        // Screen size
        val viewWidth = metrics.widthPixels.toFloat()
        val viewHeight = metrics.heightPixels.toFloat()
        val ratio = viewHeight / viewWidth // height/width
        var imageWidth: Float
        var imageHeight: Float

        // Taller screens are limited by width. At 1080x2340 px and density 3 the ratio is about
        // 2.17, so the width is 1080 minus 132, which is 948, and the height is 948 times
        // IMAGE_RATIO, about 1320. Wider screens are limited by height and keep 79dp of vertical
        // room.
        if (ratio > IMAGE_RATIO) {
            imageWidth = viewWidth - 22 * 2 * metrics.density
            imageHeight = imageWidth * IMAGE_RATIO
        } else {
            imageHeight = viewHeight - 79 * metrics.density
            imageWidth = imageHeight / IMAGE_RATIO
        }
        // The sizes are computed before this check, but without an image view nothing is resized
        // and no tap areas are added.
        val imageView = image ?: return

        // update image view size
        var lp = imageView.layoutParams as FrameLayout.LayoutParams
        lp.width = imageWidth.toInt()
        lp.height = imageHeight.toInt()
        imageView.layoutParams = lp
        val rootFrame = findViewById<FrameLayout>(R.id.root) ?: return
        val image = this.image ?: return
        (rootFrame as ViewGroup).iterator().apply {
            // Every child that is not an ImageView is removed first, so tap areas left from an
            // earlier call are cleared before new ones are added.
            while (hasNext()) {
                val view = next()
                if (view !is ImageView) {
                    remove()
                }
            }
        }
        // update LP
        lp = image.layoutParams as FrameLayout.LayoutParams

        val imageContentWidth = lp.width
        val imageContentHeight = lp.height
        context?.let { context ->
            val enableArea = View(context)
            // Tap-area sizes and margins are fractions of the image size; with a 948 px wide
            // image, an enable.w of 0.5 gives 474 px. The margins are measured from the root
            // frame.
            FrameLayout.LayoutParams((imageContentWidth * pushOptInItem.enable.w).toInt(), (imageContentHeight * pushOptInItem.enable.h).toInt()).apply {
                leftMargin = (imageContentWidth * pushOptInItem.enable.x).toInt()

                topMargin = (imageContentHeight * pushOptInItem.enable.y).toInt()
                rootFrame.addView(enableArea, this)
            }
            enableArea.setOnClickListener(SwitchClickListener(this, 7))

            val noThanksArea = View(context)
            FrameLayout.LayoutParams((imageContentWidth * pushOptInItem.noThanks.w).toInt(), (imageContentHeight * pushOptInItem.noThanks.h).toInt()).apply {
                leftMargin = (imageContentWidth * pushOptInItem.noThanks.x).toInt()

                topMargin = (imageContentHeight * pushOptInItem.noThanks.y).toInt()
                rootFrame.addView(noThanksArea, this)
            }
            noThanksArea.setOnClickListener(MultiActionClickListener(this, 6))

            val closeArea = View(context)
            FrameLayout.LayoutParams((imageContentWidth * pushOptInItem.close.w).toInt(), (imageContentHeight * pushOptInItem.close.h).toInt()).apply {
                leftMargin = (imageContentWidth * pushOptInItem.close.x).toInt()

                topMargin = (imageContentHeight * pushOptInItem.close.y).toInt()
                rootFrame.addView(closeArea, this)
            }
            closeArea.setOnClickListener(ForwardingClickListener(this, 1))
        }
    }

    companion object {
        private const val IMAGE_RATIO = 1.3928572f
        const val defaultValue = 0
    }
}
