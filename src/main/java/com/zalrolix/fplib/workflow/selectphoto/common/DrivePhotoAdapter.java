/*
 * Grid adapter for drive content that builds each cell from the item's type: photo items get a
 * thumbnail loaded asynchronously, and other items get a folder cell with the album name. A cell's
 * tag string ("album" or "photo") marks its layout, so a recycled view is reused only for the same
 * kind of item. When a thumbnail finishes loading, the callback checks that the view still shows
 * the same photo. It then fixes the photo's stored size and applies the selection state it gets
 * from parentActivity.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayAbsListView;
import com.zalrolix.fpuk.R;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadListener;

import app.log.Logger;

public class DrivePhotoAdapter extends OnlinePhotoAdapter {
    public DrivePhotoAdapter(SelectPhotoMainFragment parentActivity) {
        super(parentActivity);
    }

    /**
     * Returns a folder cell for the Album at the position, inflating a new one unless convertView
     * already carries the "album" tag.
     */
    private View getAlbumView(int position, View convertView, ViewGroup parent){
        final Album album = (Album)getItem(position);
        View cell = convertView;
        // Any view without the "album" tag is replaced, so a photo layout is never filled as an
        // album.
        if(cell == null || (cell != null && ((String) cell.getTag()).compareToIgnoreCase("album") != 0)){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.fplib_layout_album_cell, parent, false);
            // Uses the adapter's width and height so every cell in the two-way grid has the same
            // size.
            TwoWayAbsListView.LayoutParams params = new TwoWayAbsListView.LayoutParams(width, height);
            cell.setLayoutParams(params);
            cell.setTag("album");
        }

        // 设置进度条状态为不可见
        ProgressBar pb = (ProgressBar) cell.findViewById(R.id.loading);
        if(pb != null){
            pb.setVisibility(View.INVISIBLE);
        }

        // Album标题，去掉路径。
        View texLayout = (View) cell.findViewById(R.id.text_layout);
        if(texLayout != null) {
            TextView textView = (TextView) texLayout.findViewById(R.id.albumTitle);
            TextView textViewCount = (TextView) cell.findViewById(R.id.albumCount);
            if (textViewCount != null) {
                // The count is written but kept invisible, so the layout keeps its space without
                // showing a number.
                textViewCount.setText( String.valueOf( album.count ) );
                textViewCount.setVisibility(View.INVISIBLE);
            }

            if (textView != null) {
                String albumName = null;
                // Keeps only the text after the last slash, for example "Shared/Trips" becomes
                // "Trips".
                if (album.name.lastIndexOf("/") != -1) {
                    albumName = album.name.substring(album.name.lastIndexOf("/") + 1, album.name.length());
                } else {
                    albumName = album.name;
                }
                textView.setText( albumName );
            }
        }

        ImageView vwImg = (ImageView) cell.findViewById(R.id.albumCover);

        if(vwImg != null) {
            vwImg.setTag(album);
            vwImg.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            vwImg.setImageResource(R.drawable.folder);
        }

        return cell;
    }

    private View getPhotoView(int position, View convertView, ViewGroup parent){
        View cell = convertView;
        // Same reuse rule as album cells, keyed on the "photo" tag.
        if(cell == null || (((String) cell.getTag()).compareToIgnoreCase("photo") != 0)){
            // New cell.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.fplib_layout_photo_cell, parent, false);
            TwoWayAbsListView.LayoutParams params = new TwoWayAbsListView.LayoutParams(width, height);
            cell.setLayoutParams(params);
            cell.setTag("photo");
        }

        // thumbnail
        ImageView photoThumb = (ImageView)cell.findViewById(R.id.photoThumb);

        // set spinner to visible before loading start.
        final ProgressBar pb = (ProgressBar) cell.findViewById(R.id.loading);
        if(pb != null){
            // The spinner is shown until the loader reports failure or completion.
            pb.setVisibility(View.VISIBLE);
        }

        if(photoThumb != null){
            photoThumb.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            // The item is stored as the tag so that the completion callback can detect that the
            // view was recycled for another photo.
            photoThumb.setTag(getItem(position));

            ((BorderImageView) photoThumb).reset();

            ImageLoader.getInstance().displayImageWithListener(options,
                    this.getDisplayImage((Photo) getItem(position)), photoThumb, new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (pb != null) {
                                pb.setVisibility(View.VISIBLE);
                            }
                            ImageView imageView = (ImageView) view;
                            // Clears a stale bitmap from the recycled cell while the new image
                            // loads.
                            imageView.setImageBitmap(null);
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

                            Photo photo = (Photo) view.getTag();
                            if (photo != null && imageUri != null) {
                                // A URI that no longer matches the tagged photo means the view was
                                // rebound while loading, so the result is not applied.
                                if (!imageUri.equalsIgnoreCase(DrivePhotoAdapter.this.getDisplayImage(photo))) {
                                    Logger.d("PhotoAdapter", "need not show!");
                                    return;
                                }

                                photo.isSquare = (loadedImage.getWidth() == loadedImage.getHeight());
                                // A width or height below 1.5 (0 or 1) counts as unknown, so the
                                // loaded bitmap's dimensions are taken instead.
                                if(photo.width<1.5 || photo.height<1.5) {
                                    photo.width = loadedImage.getWidth();
                                    photo.height = loadedImage.getHeight();
                                }else{
                                    float square=  (float) (photo.width) /(float)(photo.height);
                                    // Swaps the stored width and height when they are the bitmap's
                                    // orientation turned sideways. Example: stored 4000x3000 gives
                                    // 1.333; a 300x400 bitmap gives 0.75, and 1/0.75 = 1.333, a
                                    // difference under 0.05, so the size becomes 3000x4000.
                                    if (Math.abs(square - 1.0f / ((float) loadedImage.getWidth() / loadedImage.getHeight())) < 0.05f)  {
                                        int tempWidth = photo.width ;
                                        photo.width = photo.height   ;
                                        photo.height = tempWidth;
                                    }
                                }

                                BorderImageView imageView = (BorderImageView) view;
                                // The thumbnail's parent is expected to be a BasePhotoViewHolder,
                                // which shows the same selection status as the border.
                                BasePhotoViewHolder holder = (BasePhotoViewHolder) ((ImageView) view).getParent();
                                imageView.setCanSelected(true);
                                // Selection is read from the fragment after the load, so the
                                // border reflects the current state and not the state at bind
                                // time.
                                BorderImageView.BORDER_IMAGE_STATUS status = DrivePhotoAdapter.this.parentActivity.isSelectedPhoto(photo);
                                imageView.setSelection(status, false,width);
                                holder.setSelection(status);
                            }
                        }
                    }
            );
        }
        return cell;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Photo photo = (Photo)getItem(position);
        // An item whose class name ends in "Photo" gets a photo cell; any other item class gets an
        // album cell. Every item must still be castable to Photo.
        boolean isPhotoType = photo.getClass().getName().endsWith("Photo");
        if(isPhotoType){
            return getPhotoView(position,convertView,parent);
        }else{
            // Album type
            return getAlbumView(position,convertView,parent);
        }
    }

}
