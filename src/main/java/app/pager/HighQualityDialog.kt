/*
 * Shows a dialog at most once per stored flag, with its image and surrounding frame resized to fit
 * the display. The launcher reads a boolean preference, shows the dialog and then sets the flag,
 * so later calls return early. In onCreate the image is given a fixed height-to-width ratio and
 * the frame is the image plus padding on every side.
 */
package app.pager

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import app.gallery.util.PreferencesCleaner
import com.zalrolix.fpuk.R

/** Dialog showing the high quality PO layout, sized to fit the screen.
 *  [DialogLauncher.showOnce] shows it only once.
 *  */
class HighQualityDialog(activity: FragmentActivity) : AppCompatDialog(activity, R.style.g_WebViewDialog) {
    object DialogLauncher {
        fun showOnce(activity: FragmentActivity?) {
            activity ?: return
            // The flag is written only after show(), so a null activity or an earlier shown flag
            // leaves it unchanged.
            if(PreferencesCleaner.preferences.getStore().getBoolean(key_high_quality_po_showed, defaultValue)) return
            HighQualityDialog(activity).show()
            PreferencesCleaner.preferences.getStore().putBoolean(key_high_quality_po_showed, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g_layout_high_quality_po)

        val imageView = findViewById<ImageView>(com.facebook.R.id.image)
        // Without this image view neither the image nor the frame is resized.
        imageView ?: return

        val width = context.resources.displayMetrics.widthPixels.toFloat()
        val height = context.resources.displayMetrics.heightPixels.toFloat()

        val image_padding = 12f

        val final_image_width: Float
        val final_image_height: Float
        val final_frame_layout_width: Float
        val final_frame_layout_height: Float

        val image_ratio = 1.3928572f
        val real_image_padding_view_width = 44 * context.resources.displayMetrics.density
        // When the screen is taller than the ratio, width is the limit: at 1080x2340 px and
        // density 3, 2340/1080 ≈ 2.17, so width is 1080 - 132 = 948 and height is 948 × 1.3928572
        // ≈ 1320. Otherwise height is the limit.
        if(height / width > image_ratio){
            final_image_width = width - real_image_padding_view_width
            final_image_height = image_ratio * final_image_width
        }else{
            final_image_height = height - real_image_padding_view_width
            final_image_width = final_image_height / image_ratio
        }

        // Adds image_padding dp on both sides: at density 3 that is 72 px, so 948 becomes 1020.
        final_frame_layout_width = final_image_width + image_padding * 2 * context.resources.displayMetrics.density

        final_frame_layout_height = final_image_height + image_padding * 2 * context.resources.displayMetrics.density


        val params = imageView.layoutParams
        params.width = final_image_width.toInt()
        params.height = final_image_height.toInt()
        imageView.layoutParams = params

        val frameLayout = findViewById<View>(R.id.content_layout)
        if(frameLayout != null){
            val frameLayoutParams = frameLayout.layoutParams
            frameLayoutParams.width = final_frame_layout_width.toInt()
            frameLayoutParams.height = final_frame_layout_height.toInt()
            frameLayout.layoutParams = frameLayoutParams
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findViewById<ImageView>(R.id.g_close)?.setOnClickListener { dismiss() }
    }

    companion object {
        const val key_high_quality_po_showed = "high_quality_po_shown"
        const val defaultValue = false
    }
}
