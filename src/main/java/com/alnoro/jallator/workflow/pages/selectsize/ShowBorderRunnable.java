/*
 * Runs on the main thread to show the border of the item at a given position. It finds the
 * container tagged select_size_image_container followed by the position, takes its ItemViewHolder,
 * and calls showBorder with the photo view's showFrame value and the size type.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.ViewGroup;

import com.zalrolix.fpuk.R;
import text.MessageBuilder;

public final class ShowBorderRunnable implements Runnable {
    public final CustomPhotoLoadCallback holder;

    public ShowBorderRunnable(CustomPhotoLoadCallback customPhotoLoadCallback) {
        this.holder = customPhotoLoadCallback;
    }

    @Override
    public final void run() {
        ViewGroup container = this.holder.activity.contentLayout.findViewWithTag(MessageBuilder.newBuilder("select_size_image_container").append(this.holder.position).toString());
        // When no view in the content layout has that tag, nothing is drawn.
        if (container != null) {
            SelectSizeActivity.showBorder((SelectSizeActivity.ItemViewHolder) container.getTag(R.id.size_view_item), this.holder.view.showFrame, this.holder.sizeType);
        }
    }
}
