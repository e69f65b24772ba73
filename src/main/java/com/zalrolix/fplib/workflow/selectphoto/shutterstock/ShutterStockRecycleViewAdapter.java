/*
 * Adapter for a grid of search photos followed by one loading cell at the end; the loading cell
 * reports to a LoadMoreObserver, while photo cells report to a PhotoSelectObserver. The count is
 * the photo count plus one, or zero when there are no photos, so an empty list shows no loader
 * either. Photos are appended one at a time through addPhoto, which skips a photo already listed
 * with the same id and source and also finds the index of the last selected photo. Cell size set
 * through setupImageSize is handed to each photo holder on bind.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

public class ShutterStockRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ShutterStockRecycleViewAdapter.class.getSimpleName();
    public static final int ITEM_TYPE_SHUTTER_STOCK = 6;
    public static final int ITEM_TYPE_LOADING = 100;

    public ArrayList<Photo> mPhotoList = new ArrayList<>();

    public LoadMoreObserver loadMoreObserver;
    public PhotoSelectObserver photoSelectObserver;

    public int mImageWidth = 0;
    public int mImageHeight = 0;

    private int lastSelectedIndex = -1;

    public ShutterStockRecycleViewAdapter(PhotoSelectObserver photoSelectObserver, LoadMoreObserver loadMoreObserver) {
        this.photoSelectObserver = photoSelectObserver;
        this.loadMoreObserver = loadMoreObserver;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == ITEM_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.fplib_item_shutterstock_load_more, parent, false);
            return new ShutterStockLoadMoreViewHolder(view, loadMoreObserver);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.fplib_layout_shutter_stocke_cell, parent, false);
        return new ShutterStockViewHolder(view, photoSelectObserver);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        if (holder instanceof ShutterStockViewHolder) {
            app.log.Logger.d(TAG, "onBindViewHolder at position: " + position);
            ShutterStockViewHolder shutterStockViewHolder = (ShutterStockViewHolder) holder;
            shutterStockViewHolder.setupImageSize(mImageWidth, mImageHeight);
            shutterStockViewHolder.BinderCustomViewHolder(mPhotoList.get(position));
        } else if (holder instanceof ShutterStockLoadMoreViewHolder) {
            app.log.Logger.d(TAG, "onBindViewHolder at position: " + position);
            ShutterStockLoadMoreViewHolder loadMoreViewHolder = (ShutterStockLoadMoreViewHolder) holder;
            if (position != 0) {
                loadMoreViewHolder.BinderCustomViewHolder(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 photos the count is 11: positions 0 to 9 are photo cells and position 10 is the
        // loader.
        if(getItemCount() > 0 && position < mPhotoList.size()){
            return ITEM_TYPE_SHUTTER_STOCK;
        } else {
            return ITEM_TYPE_LOADING;
        }
    }

    @Override
    public int getItemCount() {
        if (this.mPhotoList == null || this.mPhotoList.size() == 0) {
            return 0;
        }
        return this.mPhotoList.size() + 1;
    }

    /**
     * lastSelectedIndex keeps its old value when no listed photo matches, and the scan stops at a
     * duplicate, so a selected photo listed after the duplicate is not found in that call. Ids are
     * compared exactly here, unlike getPositionFromPhoto, which ignores case and source.
     */
    public void addPhoto(Photo photo, String lastSelectedPhotoId){
        boolean exist = false;
        int index = 0;
        for (Photo p : this.mPhotoList) {
            if(!TextUtils.isEmpty(lastSelectedPhotoId)){
                if(p.id.compareTo(lastSelectedPhotoId) == 0){
                    lastSelectedIndex = index;
                }
            }
            if(p.id.compareTo(photo.id) == 0 && p.from == photo.from){
                exist = true;
                break;
            }
            index++;
        }
        if(!exist){
            this.mPhotoList.add(mPhotoList.size(), photo);
            notifyDataSetChanged();
        } else {
            // A duplicate is not added again; only the cell already showing it is refreshed, at
            // the index where the scan stopped.
            notifyItemChanged(index);
        }
    }

    public Photo getItem(int position) {
        // Negative positions give null; a position at or past the photo count, such as the
        // loader's, throws IndexOutOfBoundsException.
        if (position < 0)
            return null;
        return this.mPhotoList.get(position);
    }

    public int getLastSelectedIndex() {
        return lastSelectedIndex;
    }

    public int getPhotoCount() {
        if (this.mPhotoList != null) {
            return this.mPhotoList.size();
        }
        return 0;
    }

    public ArrayList<Photo> getPhotoList(){
        // Returns the adapter's own list, so changes made through it show on screen only after a
        // notify call.
        return this.mPhotoList;
    }


    public int getPositionFromPhoto(Photo photo) {
        for (int i = 0; i < getPhotoCount(); i++) {
            if ((this.mPhotoList.get(i)).id.equalsIgnoreCase(photo.id)) {
                return i;
            }
        }
        return -1;
    }

    public void setLastSelectedIndex(int index) {
        lastSelectedIndex = index;
    }


    public void setupImageSize(int imageWidth, int imageHeight) {
        // Unchanged sizes skip the full rebind.
        if (this.mImageWidth == imageWidth && mImageHeight == imageHeight) {
            return;
        }
        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
        notifyDataSetChanged();
    }

    /**
     * Emptying the list drops the item count to zero, so the loader cell disappears too.
     */
    public void clear() {
        if (this.mPhotoList != null) {
            this.mPhotoList.clear();
        }
        notifyDataSetChanged();
    }

}
