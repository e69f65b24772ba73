package com.zalrolix.screens.halfscreen

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.screens.changelayout.BaseChangeLayoutFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo

/**
 * Picks the one photo of a photo field of a dynamic form. The argument "editInfo" holds the
 * field's current photo, if any; the picked photo comes back under "editInfo" with an empty edit.
 */
class SinglePhotoSelectFragment : BaseChangeLayoutFragment<ISMPhotoEditInfo, SinglePhotoSelectFragment.PhotoHolder>() {

    class PhotoHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    private var picked: ISMPhotoEditInfo? = null

    private val current: ISMPhotoEditInfo?
        get() = picked ?: arguments?.getParcelable("editInfo")

    override fun getPreviewItems(): List<ISMPhotoEditInfo> = listOfNotNull(current)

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
        picked = ISMPhotoEditInfo(current?.formKey, photo.uri ?: photo.path, photo.id, "{}")
    }

    override fun buildResult(): Intent? = picked?.let { Intent().putExtra("editInfo", it) }
}
