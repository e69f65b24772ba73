package app.upsell.dynamic

import android.text.TextUtils
import android.view.View
import app.imageloading2.display
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo

/** Event listener: called when the photo edit info changes. */
class PhotoEditorUpdater(val owner: PhotoEditorSection) : (Map<String, ISMPhotoEditInfo?>) -> Unit {

    override fun invoke(editInfos: Map<String, ISMPhotoEditInfo?>) {
        var curInfo : ISMPhotoEditInfo? = null
        var prevInfo : ISMPhotoEditInfo? = null

        // Null when the map has no entry for this form key; the empty state is then shown.
        curInfo = editInfos.get(owner.view.formKey)

        owner.view.run {
            // The previous info is kept so listeners fire only when the info actually changes.
            prevInfo = data
            data = curInfo
            if (TextUtils.isEmpty(curInfo?.photoUrl)) {
                binding.photoLayout.visibility = View.INVISIBLE
                binding.emptyLayout.visibility = View.VISIBLE
                // The empty preview is drawn at 85% scale; it returns to full size once a photo
                // URL exists.
                binding.ivPreview.scaleX = 0.85f
                binding.ivPreview.scaleY = 0.85f
            } else {
                binding.photoLayout.visibility = View.VISIBLE
                binding.overlayView.visibility = View.INVISIBLE
                binding.emptyLayout.visibility = View.INVISIBLE
                binding.ivPreview.scaleX = 1f
                binding.ivPreview.scaleY = 1f
                display(binding.ivPreview, curInfo?.photoUrl)

            }
            // The hint shows only while the form value's string form is empty.
            binding.tvHint.text = if (formValue.toString().length > 0) "" else params.hint


          // Compared with equals. Both listeners get the current form value and this view.
          if (curInfo != prevInfo) {
                contentChangeListener?.let {
                    it(formValue, this)
                }
              contentDebounceChangeListener?.let {
                    it(formValue, this)
                }
            }
        }
    }
}
