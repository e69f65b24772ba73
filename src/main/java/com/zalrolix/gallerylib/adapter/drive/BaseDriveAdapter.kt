package com.zalrolix.gallerylib.adapter.drive

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A cloud drive's listing: folders and photos in one layout. convert is public so a page can
 * rebind one cell in place when its selection changes.
 */
abstract class BaseDriveAdapter<T>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId) {
    public abstract override fun convert(holder: BaseViewHolder, item: T)
}
