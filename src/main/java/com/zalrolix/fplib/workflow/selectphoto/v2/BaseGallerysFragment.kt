/*
 * Gallery fragment for picking photos that passes its state queries to an optional selectPhotoView
 * and falls back to defaults when none is set. A local receiver, registered in onViewCreated and
 * unregistered in onDestroyView, resets the selected photos on each "cart_date_updated" broadcast.
 * onCreate sets SelectPhotoV2.enterBLifecycle and onDestroy clears it. FACTORY stores a
 * "createLiveChatMenu" flag in the arguments, and that flag decides whether menu item 10001, which
 * opens the help sheet, is added.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.context.AppController
import app.drawer.StartActivityCallback
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.GallerysFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Gallery fragment for photo selection; adds the live chat menu and resets the selected photos when the cart is updated.
 */
open class BaseGallerysFragment : GallerysFragment() {

    var selectPhotoView: BaseSelectPhotoView? = null

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // If the broadcast comes while the view is stopped, launchWhenStarted holds the reset
        // until the view starts again. The coroutine is cancelled if the view is destroyed first.
        override fun onReceive(context: Context?, intent: Intent?) {
            // The reset runs in the scope of the current view lifecycle owner, if a view exists.
            viewLifecycleOwnerLiveData.value?.lifecycleScope?.launchWhenStarted {
                selectPhotoView?.resetSelectedPhotos()
            }
        }
    }

    val gallerySelectListener: SelectPhotoMainFragment.InternalSelectPhotoUpdater?
        get() = selectPhotoView?.gallerySelectListener

    fun enterMultiTilesWorkflow() : Boolean {
        // Gives false when either selectPhotoView or its listener is null.
        return gallerySelectListener?.enterMultiTilesWorkflow() ?: false
    }

    // No-op by default; subclasses may override
    open fun onNextPressed() {
    }

    // No-op by default; subclasses may override
    open fun onNextPressedDefault() {
    }

    fun getPickerMode() : SelectPhotoPicker.PickerMode {
        // Gives MODE_SELECTPHOTO while selectPhotoView is null. The getters below fall back to 0
        // or false in the same way.
        return selectPhotoView?.pickerMode ?: SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO
    }

    fun getSelectPhotosCount() : Int {
        return selectPhotoView?.selectPhotosCount ?: 0
    }

    fun isCreateNewBook(): Boolean {
        return selectPhotoView?.isCreateNewBook ?: false
    }

    fun isSelectPhotoAddPagesMode(): Boolean {
        return selectPhotoView?.isSelectPhotoAddPagesMode ?: false
    }

    fun isSingleSelectMode(): Boolean {
        return selectPhotoView?.isSingleSelectMode ?: false
    }

    override fun onBackPressed(): Boolean {
        // Page state is saved only when the superclass returns false, meaning it did not consume
        // the back press. The result is passed on unchanged.
        val res = super.onBackPressed()
        if (!res) {
            selectPhotoView?.savePageState()
        }
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The flag stays true from onCreate until onDestroy.
        SelectPhotoV2.enterBLifecycle = true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (arguments?.getBoolean("createLiveChatMenu") == true) {
            // 10001 is the live chat menu item id
            val item = menu.add(Menu.NONE, 10001, Menu.NONE, null).setIcon(R.drawable.ic_help_livechat)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SelectPhotoV2.enterBLifecycle = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so the receiver only listens while a
        // view exists.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The method returns true for this id even when no activity callback is set, so the
        // superclass never sees item 10001.
        if (item.itemId == 10001) {
            if (AppController.getInstance().activityCallback != null) {
                val selector = AppController.getInstance().activityCallback
                val fragmentManager = childFragmentManager
                selectPhotoView?.selectPhotoParams
                // Requires the app's activity callback to be a StartActivityCallback, because any
                // other type fails this cast.
                val activity = (selector as StartActivityCallback).activity
                activity.showHelpSheet(fragmentManager)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("cart_date_updated"))
    }

    /**
     * Lets callers build the gallery fragment through FACTORY without knowing how its arguments
     * are laid out.
     */
    abstract class Factory {

        abstract fun createGallerysFragment(createLiveChatMenu: Boolean)  : BaseGallerysFragment
    }

    companion object {

        @JvmStatic
        val FACTORY : Factory = object : Factory() {
            override fun createGallerysFragment(createLiveChatMenu : Boolean) : BaseGallerysFragment {
                val fragment = BaseGallerysFragment()

                val args = Bundle()
                // onCreateOptionsMenu reads this flag back. A missing or false value means the
                // live chat item is not added.
                args.putBoolean("createLiveChatMenu", createLiveChatMenu)

                fragment.arguments = args

                return fragment
            }
        }
    }
}
