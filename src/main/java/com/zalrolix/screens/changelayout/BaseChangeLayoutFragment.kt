package com.zalrolix.screens.changelayout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.binding2.SelectPhotoChangeLayoutBinding
import app.cart.dynamic.DynamicItemManager
import app.display.ScreenUtils
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.v2.MDSelectPhotoView
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem

/**
 * Screen of SelectPhotoChangeLayoutActivity: a pager of previews (T, shown by holders H) above a
 * half-screen photo picker. The arguments hold "templateId" (the DynamicItem's asset id) and
 * "layoutId"; the toolbar's Done hands the result to the previous screen.
 */
abstract class BaseChangeLayoutFragment<T, H : RecyclerView.ViewHolder> : Fragment() {

    lateinit var binding: SelectPhotoChangeLayoutBinding
    lateinit var preview: ChangeLayoutPreviewView<T, H>
    lateinit var picker: MDSelectPhotoView

    /** Receives the picker's picks while this screen shows it. */
    private val updater = SelectPhotoPicker()

    val assetId: String? get() = arguments?.getString("templateId")

    val item: DynamicItem get() = DynamicItemManager.getInstance().getItem(assetId)

    /** The pages of the preview pager. */
    abstract fun getPreviewItems(): List<T>

    /** Half the width of the preview of [item], in pixels. */
    abstract fun getPreviewHalfWidth(item: T): Int

    abstract fun createPreviewHolder(parent: ViewGroup): H

    abstract fun bindPreviewHolder(holder: H, item: T)

    /** A photo was picked in the picker. */
    abstract fun onPhotoPicked(photo: Photo, album: Album?)

    /** Done: the result for the previous screen, or null for none. */
    abstract fun buildResult(): Intent?

    /** Space between two previews, in pixels. */
    fun getPreviewSpacing(): Int = ScreenUtils.dp2px(16f)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SelectPhotoChangeLayoutBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        binding.toolbar.menu.add(R.string.TXT_DONE).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
        binding.toolbar.setOnMenuItemClickListener {
            onDoneClicked()
            true
        }

        preview = ChangeLayoutPreviewView(requireContext())
        binding.changeLayout.addView(preview)
        preview.setup(
            ViewHolderCreator { parent -> createPreviewHolder(parent) },
            ViewHolderBinder { holder, position, _ -> bindPreviewHolder(holder, preview.getData()[position]) },
            getStartOffset = CenterOffsetCalculator(asAnyFragment())
        )
        refreshPreviews()

        picker = MDSelectPhotoView(requireContext(), childFragmentManager, false, null)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker reports its picks to the static updater, which the picker's view reads when
        // it is shown.
        updater.setSelectPhotoPickerListener(PickListener())
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(updater)
        picker.showSelectPhoto(binding.selectPhotoLayout, binding.root)
    }

    override fun onDestroyView() {
        picker.unRegisterEvent()
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater === updater) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null)
        }
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        picker.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("UNCHECKED_CAST")
    private fun asAnyFragment(): BaseChangeLayoutFragment<Any, RecyclerView.ViewHolder> =
        this as BaseChangeLayoutFragment<Any, RecyclerView.ViewHolder>

    /** Shows the preview items again, keeping the current page. */
    fun refreshPreviews() {
        val position = preview.currentIndex
        preview.setLayoutData(getPreviewItems())
        if (position < preview.getData().size) {
            preview.currentPosition = position
        }
    }

    /** The toolbar's Done. */
    open fun onDoneClicked() {
        exitWithResult(true)
    }

    /** Closes the screen, handing buildResult's result to the previous screen when [ok]. */
    fun exitWithResult(ok: Boolean) {
        val activity: FragmentActivity = requireActivity()
        val result = if (ok) buildResult() else null
        if (result != null) {
            activity.setResult(Activity.RESULT_OK, result)
        }
        activity.finish()
    }

    /** Hands the picker's picks to onPhotoPicked; every photo may be picked. */
    private inner class PickListener : SelectPhotoPicker.SelectPhotoPickerListener {
        override fun photoWillSelect(photo: Photo?, customParams: CustomParams?): SelectPhotoPicker.PhotoWillSelectReturnType =
            SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT

        override fun photoSelected(key: String?, photo: Photo?, album: Album?, wdFaceResult: WDFaceResult?, skipQueue: Boolean) {
            if (photo != null && isAdded) {
                onPhotoPicked(photo, album)
                refreshPreviews()
            }
        }

        override fun photoUnselected(photo: Photo?) {}

        override fun pickerCancelled() {}

        override fun pickerDismissed(context: Context?) {}

        override fun pickerWillDismissed(): SelectPhotoPicker.PhotoWillSelectReturnType =
            SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT

        override fun enterMultiTilesWorkflow(): Boolean = false

        override fun LaunchLoginViewWithinFlowEvent(context: Activity?, targetSource: Source?) {}

        override fun ProcessingNextOperation(fragment: Fragment?) {}

        override fun getSelectPhotoTitle(mode: SelectPhotoPicker.PickerMode?, photoCount: Int): String = ""

        override fun getPreviewList(): ArrayList<String> = ArrayList()

        override fun showSaveOrderDialog(activity: Activity?) {}
    }
}
