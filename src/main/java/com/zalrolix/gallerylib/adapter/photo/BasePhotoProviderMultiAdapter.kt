package com.zalrolix.gallerylib.adapter.photo

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A grid whose cells come from several item providers (photos, titles, folders). convert is
 * public so a page can rebind one cell in place when its selection changes.
 */
abstract class BasePhotoProviderMultiAdapter<T> : BaseProviderMultiAdapter<T>() {
    public override fun convert(holder: BaseViewHolder, item: T) {
        super.convert(holder, item)
    }
}
