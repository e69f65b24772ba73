/*
 * Asks the user to confirm removing a selected gallery item. Only the positive button acts: it
 * hands the binding, the item and the dialog to DialogClickHandler with kind 0. The negative
 * button has no listener, so it only closes the prompt.
 */
package gallery.ui

import app.gallery6.GalleryItem
import app.ui.binding.GalleryMorePhotosBinding
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.SelectedGalleryDialog

internal class DeleteConfirmLambda(
    private val dialog: SelectedGalleryDialog,
    private val binding: GalleryMorePhotosBinding,
) {

    operator fun invoke(gallery: GalleryItem) {
        androidx.appcompat.app.AlertDialog.Builder(dialog.requireContext())
            .setMessage(R.string.g_unselect_confirm_dialog_title)
            .setPositiveButton(
                R.string.g_unselect_confirm_dialog_delete,
                DialogClickHandler(0, binding, gallery, dialog)
            )
            .setNegativeButton(R.string.g_unselect_confirm_dialog_cancel, null)
            .create()
            .show()
    }
}
