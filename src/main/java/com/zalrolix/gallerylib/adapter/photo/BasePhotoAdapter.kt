package com.zalrolix.gallerylib.adapter.photo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A grid of photos, one layout for every cell. convert is public so a page can rebind one cell in
 * place when its selection changes.
 */
abstract class BasePhotoAdapter<T>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {
    public abstract override fun convert(holder: BaseViewHolder, item: T)
}
