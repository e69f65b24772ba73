package com.zalrolix.fplib.workflow.selectphoto.common;

/**
 * A grid cell that binds itself to one item of the list (a photo, an album, a title...).
 */
public interface IBinderCustomViewHolder {
    void BinderCustomViewHolder(Object data);
}
