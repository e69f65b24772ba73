/*
 * Binds one photo cell of a RecyclerView. BinderCustomViewHolder sizes the BorderImageView, resets
 * it, marks whether the photo may be selected and whether the main fragment has it selected, then
 * loads the image from getDisplayImage with the spinner shown while it loads. setupImageSize
 * should come before binding: width and height start at 0 and are used both as the thumb's size
 * and as the requested image size. When a load finishes for the photo still bound, the Photo
 * records whether the bitmap is square and takes its size if it had none.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fpuk.R;

import app.context.AppController;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;

/**
 * A photo cell of the photo grid: the thumbnail with a border that shows whether the main
 * fragment has the photo selected.
 */
public class OnlinePhotoViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder {

    public final SelectPhotoMainFragment parentActivity;
    public int width;
    public int height;
    /**
     * Shared default that each holder can replace before binding.
     */
    public DisplayOptions options = AppController.thumbnailOptions;

    public OnlinePhotoViewHolder(View view, SelectPhotoMainFragment parentActivity) {
        super(view);
        this.parentActivity = parentActivity;
    }

    public void setupImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Prefers thumbPath and falls back to path, including when thumbPath is null;
     * LocalPhotoViewHolder reverses the order.
     */
    public String getDisplayImage(Photo photo) {
        return !TextUtils.isEmpty(photo.thumbPath) ? photo.thumbPath : photo.path;
    }

    @Override
    public void BinderCustomViewHolder(Object data) {
        if (data == null) {
            return;
        }
        final Photo photo = (Photo) data;
        final ProgressBar pb = itemView.findViewById(R.id.loading);
        final BorderImageView thumb = itemView.findViewById(R.id.photoThumb);
        if (thumb == null) {
            return;
        }
        // Compares against the measured size, which is 0 on a cell not yet laid out, so a fresh
        // cell always gets new params.
        if (thumb.getWidth() != width || thumb.getHeight() != height) {
            thumb.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        // onLoadingComplete compares this tag to detect a cell that was recycled mid-load.
        thumb.setTag(photo);
        thumb.reset();
        thumb.setCanSelected(!photo.canNotSelected);
        if (parentActivity != null) {
            thumb.setSelection(parentActivity.isSelectedPhoto(photo), false, width);
        }
        final String uri = getDisplayImage(photo);
        // With no uri nothing is loaded, and the spinner is hidden.
        if (uri == null) {
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            return;
        }
        // Clears the recycled cell's old bitmap so it does not show during the new load.
        thumb.setImageDrawable(null);
        ImageLoader.getInstance().displayImageFull(thumb, options, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
                // The view may show another photo by now.
                if (view.getTag() != photo || loadedImage == null) {
                    return;
                }
                photo.isSquare = loadedImage.getWidth() == loadedImage.getHeight();
                // Sizes below 1.5 count as unknown. For example, a Photo of 0 × 0 whose bitmap is
                // 256 × 192 becomes 256 × 192, while a Photo already sized 4000 × 3000 keeps that
                // size.
                if (photo.width < 1.5 || photo.height < 1.5) {
                    photo.width = loadedImage.getWidth();
                    photo.height = loadedImage.getHeight();
                }
            }
        }, new ImageSize(width, height), uri);
    }
}
