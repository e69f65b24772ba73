/*
 * Binds an Album to a recycled grid cell and loads its cover image. setupImageSize sets the cover
 * size, which is used both for the cover's layout and as the size asked of the image loader, so it
 * must be called before binding. The load listener shows the cell's spinner while the cover loads
 * and hides it when loading ends, whether it worked or failed.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;

import app.context.AppController;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadingListener;
import app.imageloading2.ImageSize;

/**
 * An album cell of the photo grid: cover, title without its path and photo count. With padding,
 * the cover keeps a small margin inside the cell.
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder {

    public int width;
    public int height;
    public final boolean padding;
    /**
     * Shared thumbnail display options by default; callers may swap in others before binding.
     */
    public DisplayOptions options = AppController.thumbnailOptions;

    public AlbumViewHolder(View view, boolean padding) {
        super(view);
        this.padding = padding;
    }

    /**
     * Only stores the size; cells already bound keep their old size until they are bound again.
     */
    public void setupImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void BinderCustomViewHolder(Object data) {
        // Hidden first so a recycled cell never shows a spinner left over from an earlier load.
        final ProgressBar pb = itemView.findViewById(R.id.loading);
        if (pb != null) {
            pb.setVisibility(View.INVISIBLE);
        }
        if (data == null) {
            return;
        }
        Album album = (Album) data;

        TextView textView = itemView.findViewById(R.id.albumTitle);
        if (textView != null) {
            String albumName = album.name;
            // Keeps only the part after the last slash, so a name such as DCIM/Camera shows as
            // Camera.
            if (albumName != null && albumName.lastIndexOf("/") != -1) {
                albumName = albumName.substring(albumName.lastIndexOf("/") + 1);
            }
            textView.setText(albumName);
            textView.setVisibility(View.VISIBLE);
        }
        TextView textViewCount = itemView.findViewById(R.id.albumCount);
        if (textViewCount != null) {
            // A count of zero or less shows as blank.
            textViewCount.setText(album.count > 0 ? String.valueOf(album.count) : "");
        }

        ImageView vwImg = itemView.findViewById(R.id.albumCover);
        if (vwImg != null) {
            vwImg.setTag(album);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            if (padding) {
                // Two density-independent pixels converted to pixels and truncated: density 1.5
                // gives 3, density 3 gives 6.
                int margin = (int) (2 * itemView.getResources().getDisplayMetrics().density);
                params.setMargins(margin, margin, margin, margin);
            }
            vwImg.setLayoutParams(params);
            vwImg.setVisibility(View.VISIBLE);
            // Prefers the thumbnail path and falls back to the full path; if that is null too,
            // loadImageByPath reports a failure.
            String cover = !TextUtils.isEmpty(album.thumbPath) ? album.thumbPath : album.path;
            loadImageByPath(options, cover, vwImg, new ImageLoadListener() {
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
                }
            });
        }
    }

    /**
     * A null path is reported as a failure with a null reason.
     */
    public void loadImageByPath(DisplayOptions options, String path, ImageView view, ImageLoadingListener listener) {
        if (path == null) {
            view.setImageDrawable(null);
            if (listener != null) {
                listener.onLoadingFailed(null, view, null);
            }
            return;
        }
        // Cleared before the load so a recycled view does not show the previous album's cover
        // while the new one arrives.
        view.setImageDrawable(null);
        ImageLoader.getInstance().displayImageFull(view, options, listener, new ImageSize(width, height), path);
    }
}
