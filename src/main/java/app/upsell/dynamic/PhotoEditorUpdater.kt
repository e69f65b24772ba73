/*
 * Reacts to a new map of photo edit infos by taking the entry for its editor's form key and
 * redrawing that editor. An empty or missing photo URL shows the no-photo group with the preview
 * shrunk to 0.85; otherwise the photo is loaded at full scale. Listeners fire only when the new
 * info differs from the old.
 */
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

        curInfo = editInfos.get(owner.photoEditorView.formKey)

        owner.photoEditorView.run {
            // The old info is kept so the change check below can compare it with the new one.
            prevInfo = data
            data = curInfo
            if (TextUtils.isEmpty(curInfo?.photoUrl)) {
                binding.hasPhotoGroup.visibility = View.INVISIBLE
                binding.noPhotoGroup.visibility = View.VISIBLE
                binding.preview.scaleX = 0.85f
                binding.preview.scaleY = 0.85f
            } else {
                binding.hasPhotoGroup.visibility = View.VISIBLE
                binding.icon.visibility = View.INVISIBLE
                binding.noPhotoGroup.visibility = View.INVISIBLE
                binding.preview.scaleX = 1f
                binding.preview.scaleY = 1f
                binding.preview.display(curInfo?.photoUrl)

            }
            // The subtitle shows only while the form value's string is empty.
            binding.name.text = if (getFormValue().toString().length > 0) "" else params.subTitle


          // Compared with equals. A missing key yields null, so going from null to null notifies
          // no one.
          if (curInfo != prevInfo) {
                contentChangeListener?.let {
                    it(getFormValue(), this)
                }
              contentDebounceChangeListener?.let {
                    it(getFormValue(), this)
                }
            }
        }
    }
}
