/*
 * Main-thread step that draws a loaded bitmap into the item at a position. The position is
 * appended to select_size_image_container, so position 3 looks up select_size_image_container3 in
 * the content layout. That container's holder, the bitmap and the size type then go to showImage.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.View;
import android.view.ViewGroup;

import com.zalrolix.fpuk.R;
import text.MessageBuilder;

public final class ShowImageRunnable implements Runnable {
    public final BitmapLoadCallback holder;

    public ShowImageRunnable(BitmapLoadCallback bitmapLoadCallback) {
        this.holder = bitmapLoadCallback;
    }

    @Override
    public final void run() {
        ViewGroup container = this.holder.activity.contentLayout.findViewWithTag(MessageBuilder.newBuilder("select_size_image_container").append(this.holder.position).toString());
        // If no view has that tag, the bitmap is not shown.
        if (container != null) {
            SelectSizeActivity.ItemViewHolder itemViewHolder = (SelectSizeActivity.ItemViewHolder) container.getTag(R.id.size_view_item);
            // The image view is made visible before the bitmap is drawn.
            itemViewHolder.imageView.setVisibility(View.VISIBLE);
            SelectSizeActivity.showImage(itemViewHolder, this.holder.bitmap, this.holder.sizeType);
        }
    }
}
