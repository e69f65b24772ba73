/*
 * Extends the base gallery picker with the toolbar actions that end a photo selection. Next, Skip
 * and Done all save the picker's page state and then go through onNextPressed. That method reports
 * to the app's photo picker tracker, then either takes the new-book path in onNextPressedDefault
 * or hands the selection to gallerySelectListener. goNextActivity asks the listener whether
 * dismissal needs confirmation before it dismisses and finishes the activity. While started, the
 * fragment is registered with DefaultAlbumHub, whose edit-mode callback decides whether an empty
 * selection opens the default album.
 */
package com.alnoro.jallator.workflow.pages.selectphoto

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast
import ui.accessibility.AccessibilityUtils
import app.context.AppController
import androidx.appcompat.app.AlertDialog
import com.alnoro.jallator.workflow.pages.home.PhotoSelectionTracker
import com.zalrolix.fpuk.R
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment
import app.events.DefaultAlbumHub
import app.elrebex.CompatToast

open class FPGallerysFragment : BaseGallerysFragment(), DefaultAlbumHub.EditModeListener {

    /**
     * If allowDefaultAlbum is true, pressing next with no photo selected opens the default album,
     * otherwise a toast asks to select photos.
     */

    private var allowDefaultAlbum = true

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Without a picker view there is nothing to save or navigate, so the base class handles
        // the item.
        val pickerView = selectPhotoView ?: return super.onOptionsItemSelected(item)

        if (item.itemId != R.string.navigate_next && item.itemId != R.string.TXT_SKIP && item.itemId != R.string.TXT_DONE) {
            if (item.itemId == android.R.id.home) {
                // goBackIfNeeded decides the result: when it returns false, the activity is not
                // popped, the item is reported unhandled and super is not called.
                val back = pickerView.goBackIfNeeded()
                if (back) {
                    activity?.onBackPressed()
                }
                return back
            }
        } else {

            // need save state before moving on.
            pickerView.savePageState()

            // Skip runs onSkipClick first, then follows the same path as Next.
            if (item.itemId == R.string.TXT_SKIP) pickerView.onSkipClick()

            onNextPressed()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        if (isSingleSelectMode()) return

        // MODE_SELECTPHOTO_POP_NODUPLICATE labels the button Done, and every other multi-select
        // mode shows Next. The string resource id doubles as the item id that
        // onOptionsItemSelected matches.
        val item = if (getPickerMode() == PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE) {
            menu.add(Menu.NONE, R.string.TXT_DONE, Menu.NONE, R.string.TXT_DONE)
        } else {
            menu.add(Menu.NONE, R.string.navigate_next, Menu.NONE, R.string.navigate_next)
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item.contentDescription = AccessibilityUtils.addButtonForContentDescription(item.title.toString())

    }

    final override fun onNextPressed() {
        // The picker is cast to PhotoSelectionTracker, so any non-null photoPicker must implement
        // it.
        if (AppController.getInstance().photoPicker != null) {
            (AppController.getInstance().photoPicker as PhotoSelectionTracker).onNextButtonTapped()
            (AppController.getInstance().photoPicker as PhotoSelectionTracker).onSelectionConfirmed()
        }

        if (isCreateNewBook()) {
            onNextPressedDefault()
        } else {
            // On the existing-book path, an empty selection never reaches the listener. With 0
            // photos, the default album opens if the hub last reported edit mode on; otherwise a
            // toast is shown.
            if (getSelectPhotosCount() <= 0) {
                if (allowDefaultAlbum) {
                    enterDefaultAlbum()
                } else {
                    CompatToast.makeText(activity, getString(R.string.select_photos_to_continue), Toast.LENGTH_SHORT).show()
                }
                return
            }
            if (gallerySelectListener != null) {
                gallerySelectListener!!.ProcessingNextOperation(FPGallerysFragment@this)
            }
        }
    }


    final override fun onNextPressedDefault() {
        val count = getSelectPhotosCount()
        // In the three listed modes, an empty selection exits the picker. The exception is when
        // enterMultiTilesWorkflow returns true, which shows the toast instead.
        if (count <= 0) {
            if (getPickerMode() == PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE
                || getPickerMode() == PickerMode.MODE_SINGLECHOICE_NODUPLICATE
                || getPickerMode() == PickerMode.MODE_SELECTPHOTO_ADDPAGES
            ) {
                if (enterMultiTilesWorkflow()) {
                    CompatToast.makeText(activity, getString(R.string.select_photos_to_continue), Toast.LENGTH_SHORT).show()
                    return
                }
                // Add-pages mode cancels and then still dismisses through goNextActivity, while
                // the other two modes only press back.
                if (getPickerMode() == PickerMode.MODE_SELECTPHOTO_ADDPAGES) {
                    if (gallerySelectListener != null) gallerySelectListener!!.cancelled()
                    goNextActivity()
                    return
                }
                activity?.onBackPressed()
                if (gallerySelectListener != null) gallerySelectListener!!.cancelled()

            } else {
                CompatToast.makeText(activity, getString(R.string.select_photos_to_continue), Toast.LENGTH_SHORT).show()
            }
            return
        }
        goNextActivity()
    }

    fun goNextActivity() {
        if (getSelectPhotosCount() <= 0) {
            activity?.invalidateOptionsMenu()
        }
        if (gallerySelectListener != null) {
            val willDismissType = gallerySelectListener!!.willDismissed()

            // This call returns at once. The dialog is built later on the posted runnable, and it
            // is skipped if the fragment has lost its activity by then.
            if (willDismissType === PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                AppController.getInstance().postRunnable {
                    val host = activity ?: return@postRunnable
                    val builder = AlertDialog.Builder(host)
                    if (willDismissType.dialogTitle != null) {
                        builder.setTitle(willDismissType.dialogTitle)
                    }
                    builder.setMessage(willDismissType.dialogMessage)
                    // Yes confirms the selection: the picker is dismissed as below.
                    builder.setPositiveButton(R.string.TXT_YES) { dialog, which ->
                        willDismissType.okListener?.onClick(dialog, which)
                        gallerySelectListener?.dismissed(activity)
                        if (selectPhotoView?.isCreateNewBook != true) {
                            activity?.finish()
                        }
                    }
                    builder.setNegativeButton(R.string.TXT_NO, willDismissType.cancelListener)
                    builder.show()
                }
                return
            }

            // A non-selectable answer leaves the picker open, and a null answer is treated as
            // selectable.
            if (willDismissType != null && !willDismissType.isSelectable) {
                return
            }
        }
        if (gallerySelectListener != null) {
            gallerySelectListener!!.dismissed(activity)
        }
        // In the create-new-book flow the activity stays open; otherwise it finishes.
        if (selectPhotoView?.isCreateNewBook != true) {
            activity?.finish()
        }
    }

    final override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so edit-mode changes reach the fragment only while
        // it is started.
        synchronized(DefaultAlbumHub.defaultAlbumListeners) { DefaultAlbumHub.editModeListeners.add(this@FPGallerysFragment) }
    }

    final override fun onStop() {
        super.onStop()
        synchronized(DefaultAlbumHub.defaultAlbumListeners) { DefaultAlbumHub.editModeListeners.remove(this@FPGallerysFragment) }
    }

    // MARK: - EditModeListener

    final override fun onEditModeChanged(editMode: Boolean) {
        allowDefaultAlbum = editMode
    }

    /**
     * The factory to dynamically create Gallery fragment.
     */
    class GalleryFactory : BaseGallerysFragment.Factory() {
        override fun createGallerysFragment(createLiveChatMenu: Boolean): BaseGallerysFragment {
            val fragment = FPGallerysFragment()
            val data = Bundle()
            // Passed through arguments rather than a constructor, so the flag survives fragment
            // recreation.
            data.putBoolean("createLiveChatMenu", createLiveChatMenu)
            fragment.arguments = data
            return fragment
        }
    }

    companion object {
        @JvmField val galleryFactory: GalleryFactory = GalleryFactory()
    }
}
