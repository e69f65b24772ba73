/*
 * Row shown while categories load; binding only makes its spinner visible, whatever data is
 * passed.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.common.IBinderCustomViewHolder;
import com.zalrolix.fpuk.R;

public class ShutterStockLoadingViewHolder extends RecyclerView.ViewHolder implements IBinderCustomViewHolder {

    private ProgressBar progressBar;

    public ShutterStockLoadingViewHolder(@NonNull View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.loading);
    }

    @Override
    public void BinderCustomViewHolder(Object data) {
        // The data argument is ignored; the adapter binds this row with null.
        progressBar.setVisibility(View.VISIBLE);
    }
}
