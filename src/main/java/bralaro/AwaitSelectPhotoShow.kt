/*
 * Suspends the calling coroutine in a loop that checks the current activity from AppState every
 * 100 ms. The loop stops when the coroutine is cancelled, or after a matching activity has shown
 * the dialog and the flag has been saved.
 */
package bralaro

import app.core3.AppState
import app.util2.SecurePrefs
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SelectPhotoEditorView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Polls until the photo picker is the current activity, then shows the preview dialog once.
suspend fun CoroutineScope.awaitSelectPhotoShow(url: String, editorView: SelectPhotoEditorView) {
    while (isActive) {
        val act = AppState.getThisActivity()
        // The match is by simple class name, not by class identity, so any activity with the same
        // short name would qualify.
        if (act != null && act.javaClass.simpleName == SelectPhotoPicker.getSelectPhotoClass().simpleName) {
            ImagePreviewDialog(act, url).show()
            // The flag is saved only after show() returns.
            SecurePrefs.instance().putBoolean(editorView.KEY_PO_HAS_SHOW, true)
            break
        }
        delay(100)
    }
}
