/*
 * Handles the end of an upload batch for a SinglePhotoSelectFragment. It re-enables done, keeps
 * the failed photos as pending, and, if a loading dialog is up, either confirms the selection or
 * offers a retry. The work runs in the fragment's lifecycleScope, which is cancelled when the
 * fragment is destroyed.
 */
package app.upload3

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.ui3.LoadingDialogs
import app.upload.SelectedPhoto
import app.upload.UploadDoneListener
import com.zalrolix.fpuk.R
import com.zalrolix.screens.halfscreen.SinglePhotoSelectFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.DialogClickListener

class UploadCallbackImpl(private val photoSelectFragment: SinglePhotoSelectFragment) :
        UploadDoneListener {
    override fun onUploadsDone(
        successPhotoList: ArrayList<SelectedPhoto>,
        failedPhotoList: ArrayList<SelectedPhoto>,
    ) {
        photoSelectFragment.lifecycleScope.launch {
            // Switches to Main because the steps below touch fragment state, the activity and
            // dialogs.
            withContext(Dispatchers.Main) {

                photoSelectFragment.doneEnabled.value = true
                // Clearing first makes pendingUploads hold only this batch's failures; an empty
                // list then means every upload succeeded.
                photoSelectFragment.pendingUploads.clear()
                photoSelectFragment.pendingUploads.addAll(failedPhotoList)

                // With no loading dialog showing, only the state above changes and nothing is
                // shown.
                if (LoadingDialogs.isShowing()) {
                    LoadingDialogs.dismissProgress(photoSelectFragment.requireActivity())
                    if (photoSelectFragment.pendingUploads.isEmpty()) {
                        // firstOrNull yields null when no photo succeeded.
                        val record = successPhotoList.firstOrNull()
                        SinglePhotoSelectFragment.getISeeMeEditInfo(photoSelectFragment, record)
                        photoSelectFragment.confirmSelection()
                    } else {
                        val msg = R.string.DLG_TEXT_JALLATOR_SERVER_ERROR
                        val alert =
                                AlertDialog.Builder(
                                                photoSelectFragment.requireContext()
                                        )
                                        .setMessage(msg)
                                        .setNegativeButton(R.string.http_auth_dialog_cancel, null)
                                        .setPositiveButton(
                                                R.string.strRetry,
                                                DialogClickListener(photoSelectFragment, 4)
                                        )
                                        .create()

                        alert.show()
                    }
                }
            }
        }
    }
}
