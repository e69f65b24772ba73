/*
 * A plain dialog that shows one image loaded from a URL, with a close button that dismisses it. In
 * onCreate it sizes its root view from the screen width and a fixed width-to-height ratio.
 */
package bralaro

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import app.binding2.SelectPhotoEditorBinding
import app.display.ScreenUtils
import app.imageloading2.display

class ImagePreviewDialog(
    context: Context,
    val imageUrl: String
) : Dialog(context) {
    /**
     * The height is derived from this ratio in onCreate: a usable width of 1000 px gives 1000 /
     * 0.71794873 ≈ 1392.86, truncated to 1392 px.
     */
    private val aspectRatio = 0.71794873f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the full screen width minus a 20 dp margin on each side, converted to pixels.
        val usefulWidth = ScreenUtils.getScreenSize(context).width -
            ScreenUtils.dp2px(20f) * 2
        val height = (usefulWidth / aspectRatio).toInt()
        val binding = SelectPhotoEditorBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // The computed size is applied only when the root already has layout params; otherwise the
        // dialog keeps its default sizing.
        val params = binding.root.layoutParams
        if (params != null) {
            params.width = usefulWidth
            params.height = height
        }
        binding.ivContent.display(imageUrl)
        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }
}
