/*
 * Footer row with a load-more button and a progress spinner. It asks a LoadMoreObserver whether
 * all photos are loaded and, on a tap, tells it to load more.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.IBinderCustomViewHolder;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;

public class ShutterStockLoadMoreViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder  {

    private ProgressBar progressBar;
    private Button      loadMore;

    /**
     * Held weakly so the row does not keep the observer alive. Once the reference is cleared, the
     * button shows and a tap only swaps which view is visible.
     */
    public WeakReference<LoadMoreObserver>  LoadMoreObserverWeakReference;

    public ShutterStockLoadMoreViewHolder(@NonNull View itemView,  LoadMoreObserver loadMoreObserver) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.loading);
        loadMore = itemView.findViewById(R.id.load_more);
        LoadMoreObserverWeakReference = new WeakReference<LoadMoreObserver>(loadMoreObserver);
    }

    @Override
    public void BinderCustomViewHolder(Object data) {
        // When everything is loaded both views are hidden; otherwise the button shows and the
        // spinner is hidden.
        if ( null != LoadMoreObserverWeakReference && LoadMoreObserverWeakReference.get() != null && LoadMoreObserverWeakReference.get().isAllPhotosLoaded() ) {
            loadMore.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else  {
            loadMore.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // The listener is set again on each bind. After a tap the spinner stays until the row
            // is rebound, which puts the button back.
            loadMore.setOnClickListener(view -> {
                // do load more photos;
                loadMore.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                if ( null != LoadMoreObserverWeakReference && LoadMoreObserverWeakReference.get()  != null ) {
                    LoadMoreObserverWeakReference.get().loadMore();
                }

            });
        }
    }
}
