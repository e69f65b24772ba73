package com.zalrolix.fplib.workflow.selectphoto.common.GridView;

import android.view.View;
import android.widget.Adapter;

/** An adapter view of the two-way grid family: holds the item click listener that its callers implement. */
public interface TwoWayAdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }
}
