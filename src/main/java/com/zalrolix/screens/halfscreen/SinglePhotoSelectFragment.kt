package com.zalrolix.screens.halfscreen

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import apiclient.ApiClient
import app.calendar2.CartPhotoItem
import app.display.FileUtils2
import app.display.ScreenUtils
import app.ui3.LoadingDialogs
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import app.upload3.UploadCallbackImpl
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.zalrolix.screens.changelayout.BaseChangeLayoutFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale
import java.util.UUID

/**
 * Picks the one photo of a photo field of a dynamic form. The argument "editInfo" holds the
 * field's current photo, if any. Done uploads the picked photo as an ISM photo; once it is
 * uploaded, it comes back under "editInfo" (its upload guid as photo id) with an empty edit.
 */
class SinglePhotoSelectFragment : BaseChangeLayoutFragment<ISMPhotoEditInfo, SinglePhotoSelectFragment.PhotoHolder>() {

    class PhotoHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /** False while the picked photo uploads. */
    val doneEnabled = MutableStateFlow(true)

    /** The upload of the picked photo, until Done. */
    var uploadTask: SelectedPhoto? = null

    /** Uploads that failed in the last run. */
    val pendingUploads = ArrayList<SelectedPhoto>()

    /** The photo shown: the picked one, else the field's. */
    private var shown: ISMPhotoEditInfo? = null

    /** The uploaded photo, once its upload succeeded. */
    private var uploaded: ISMPhotoEditInfo? = null

    private val fieldInfo: ISMPhotoEditInfo?
        get() = arguments?.getParcelable("editInfo")

    override fun getPreviewItems(): List<ISMPhotoEditInfo> = listOfNotNull(shown ?: fieldInfo)

    override fun getPreviewHalfWidth(item: ISMPhotoEditInfo): Int = ScreenUtils.getScreenWidth(requireContext()) * 2 / 5

    override fun createPreviewHolder(parent: ViewGroup): PhotoHolder {
        val imageView = ImageView(parent.context)
        val width = ScreenUtils.getScreenWidth(parent.context) * 4 / 5
        imageView.layoutParams = RecyclerView.LayoutParams(width, width)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return PhotoHolder(imageView)
    }

    override fun bindPreviewHolder(holder: PhotoHolder, item: ISMPhotoEditInfo) {
        MDResourceHelper.getInstance().loadImage(item.photoUrl, holder.imageView, null)
    }

    override fun onPhotoPicked(photo: Photo, album: Album?) {
        val uri = FileUtils2.convertLocalPathToUri(photo.path)
        shown = ISMPhotoEditInfo(fieldInfo?.formKey, uri, photo.id, "{}")
        val source = if (photo.from === Source.DropboxListAll) Source.Dropbox else photo.from
        uploadTask = SelectedPhoto(
            "ISM",
            UUID.randomUUID().toString().uppercase(Locale.getDefault()),
            CartPhotoItem.getItemIDByPhoto(photo),
            photo.id,
            uri,
            photo.size,
            photo.checkSum,
            null,
            source,
            photo.timestamp,
            ApiClient.ServerType.OldAPI_Norriro
        ).apply { sku = item.skuKey }
        uploaded = null
    }

    /** Done uploads the picked photo first; without a pick the screen closes with no result. */
    override fun onDoneClicked() {
        val task = uploadTask
        if (task == null || uploaded != null) {
            exitWithResult(uploaded != null)
            return
        }
        if (!doneEnabled.value) {
            return
        }
        doneEnabled.value = false
        LoadingDialogs.showLoadingDialog("", getString(R.string.fplib_uploading_photos), false, requireActivity())
        ImageUploadManager.addTask(requireContext(), task)
        ImageUploadManager.addPhotoUploadDoneListener(viewLifecycleOwner, listOf(task), UploadCallbackImpl(this))
    }

    /** Closes the screen with the uploaded photo. */
    fun confirmSelection() {
        exitWithResult(uploaded != null)
    }

    override fun buildResult(): Intent? = uploaded?.let { Intent().putExtra("editInfo", it) }

    companion object {
        /** Takes the uploaded record as the field's photo; a null record leaves none. */
        @JvmStatic
        fun getISeeMeEditInfo(fragment: SinglePhotoSelectFragment, record: SelectedPhoto?) {
            if (record == null) {
                return
            }
            fragment.uploaded = ISMPhotoEditInfo(fragment.fieldInfo?.formKey, fragment.shown?.photoUrl, record.guid, "{}")
        }
    }
}
