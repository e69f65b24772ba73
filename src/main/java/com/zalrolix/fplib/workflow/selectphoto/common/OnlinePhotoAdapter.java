/*
 * Backs a GridView-style list with Photo items. getView reuses or inflates
 * fplib_layout_photo_cell, sizes the cell and its photoThumb to the size given by setupImageSize,
 * tags the thumb with its Photo and starts the image load through ImageLoader. Until both sizes
 * are above zero, cells keep the layout's own size.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;

import app.imageloading2.ImageLoader;

/** Grid adapter of online photos: one thumbnail cell per Photo, sized by setupImageSize. */
public class OnlinePhotoAdapter extends ArrayAdapter<Photo> {

    protected int width;
    protected int height;
    /**
     * Passed to each thumb's setCanSelected on every bind.
     */
    protected boolean selectEnabled = true;

    public OnlinePhotoAdapter(Context context) {
        super(context, 0);
    }

    public void enableSelect(boolean enable) {
        selectEnabled = enable;
    }

    public void setupImageSize(int width, int height) {
        // Cells are rebound only when the size actually changes.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            // Rebinds the visible cells so they pick up the new size.
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(R.layout.fplib_layout_photo_cell, parent, false);
        }
        ViewGroup.LayoutParams cellParams = cell.getLayoutParams();
        // Params are replaced only when they differ. AbsListView.LayoutParams is used because the
        // cell's parent is the list view itself.
        if (width > 0 && height > 0 && (cellParams == null || cellParams.width != width || cellParams.height != height)) {
            cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
        }
        ImageView photoThumb = cell.findViewById(R.id.photoThumb);
        if (photoThumb != null) {
            ViewGroup.LayoutParams thumbParams = photoThumb.getLayoutParams();
            // RelativeLayout params, matching the thumb's parent inside the cell layout.
            if (width > 0 && height > 0 && (thumbParams.width != width || thumbParams.height != height)) {
                photoThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }
            Photo photo = getItem(position);
            // Lets the Photo be read back from the view.
            photoThumb.setTag(photo);
            ((BorderImageView) photoThumb).setCanSelected(selectEnabled);
            // thumbPath is preferred; path is used when thumbPath is null or empty.
            ImageLoader.getInstance().displayImage(photoThumb, photo.thumbPath != null && !photo.thumbPath.isEmpty() ? photo.thumbPath : photo.path);
        }
        return cell;
    }
}
