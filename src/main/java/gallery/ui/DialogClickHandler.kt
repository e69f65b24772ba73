/*
 * Handles a dialog button press in one of two ways, chosen by kind, and reads its three untyped
 * arguments by position. Kind 0 removes a selected item, refreshes the dialog's list and keeps the
 * pager on the same page. Any other kind clears a flag and reports that the picker closed.
 */
package gallery.ui

import android.content.DialogInterface
import app.analytics2.AmplitudeTracker
import app.galnovio.GalnoVioSelector
import app.events.GalleryEventHub
import app.events.GallerySelection
import app.gallery6.GalleryItem
import app.ui.binding.GalleryMorePhotosBinding
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.gallerylib.fragment.SelectedGalleryDialog
import java.util.concurrent.atomic.AtomicBoolean

class DialogClickHandler(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
    private val third: Any
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, id: Int) {
        // The casts throw ClassCastException unless the arguments come in the order this kind
        // expects; DeleteConfirmLambda passes binding, item and dialog for kind 0.
        when (kind) {
            0 -> {
                val binding = first as GalleryMorePhotosBinding
                val deleteGallery = second as GalleryItem
                val dialog = third as SelectedGalleryDialog

                // The page is read before the listeners change the selection, so it can be
                // restored once the list shrinks.
                var currentPosition = binding.galleryPager.currentItem
                // The loop holds the collection's own lock, so other code that locks it cannot
                // change it mid-loop.
                synchronized(GalleryEventHub.deleteClickListeners) {
                    GalleryEventHub.deleteClickListeners.forEach { it.deleteClicked(deleteGallery) }
                }
                AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.Eye.Remove.Tapped")
                GallerySelection.getSelectedGallerys().toList().also {
                    // This clamps the page to the new last index: with 3 items left and page 3
                    // open, it becomes 2; with none left, it becomes -1.
                    if (currentPosition > it.lastIndex) currentPosition = it.lastIndex
                    // The Runnable runs after the diff is applied, so the page is set against the
                    // new list.
                    dialog.adapter.submitList(it, Runnable {
                        binding.galleryPager.setCurrentItem(currentPosition, false)
                    })
                    if (GallerySelection.size() == 0) dialog.dismiss()
                }
            }

            else -> {
                val applyAllPhoto = first as AtomicBoolean
                val listener = second as SelectPhotoPicker.SelectPhotoPickerListener
                val picker = third as GalnoVioSelector
                applyAllPhoto.set(false)
                listener.pickerDismissed(null)
                picker.fragment.onPickerClosed()
            }
        }
    }
}
