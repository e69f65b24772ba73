/*
 * Binds Instagram media on top of the base photo binding. A multi-photo badge is shown for
 * carousel albums. For plain images it shows a selection icon based on the item's entry in
 * GallerySelection.
 */
package app.instagram

import android.view.View
import app.events.GallerySelection
import app.gallery.adapter2.PhotoAdapter
import app.gallery6.SelectionState
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.widget.PhotoItemView

class InstagramPhotoAdapter : PhotoAdapter<InstagramBean>() {

    override fun convert(holder: BaseViewHolder, item: InstagramBean) {
        super.convert(holder, item)

        val photoItemView: PhotoItemView? = holder.getViewOrNull<PhotoItemView>(R.id.photo_item_view)
        if (photoItemView != null) {
            // Only the media_type "CAROUSEL_ALBUM" shows the badge. Every other type hides it, so
            // recycled views don't keep a stale badge.
            photoItemView.imgPhotoMulti?.visibility = if (item.media_type == "CAROUSEL_ALBUM") View.VISIBLE else View.GONE
        }

        //多选的图标
        val found = GallerySelection.findSelectedBean(item)
        val isChecked = found != null
        val isAlreadySelected = found?.state == SelectionState.STATE_ALREADY_SELECTED

        photoItemView?.imgSelected?.run {
            // The selection icon is visible only for "IMAGE" items, so carousel and other types
            // never show a checkmark.
            visibility = if (item.media_type == "IMAGE") View.VISIBLE else View.GONE
            // Found with STATE_ALREADY_SELECTED gives the already-selected icon, any other found
            // state gives the selected icon, and not found gives resource 0, which clears the
            // image.
            setImageResource(if (isChecked)
                        (if (isAlreadySelected) {
                            //已经选中过的图片
                            R.drawable.g_ic_photo_already_selected
                        } else {
                            R.drawable.g_ic_photo_selected
                        }) else 0
            )
        }

    }
}
