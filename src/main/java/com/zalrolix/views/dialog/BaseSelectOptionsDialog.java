/*
 * Generic base for option dialogs over LabelledItem types. Its content is a
 * StaggeredRecyclerViewContainer around the subclass adapter, with one column per adapter item.
 */
package com.zalrolix.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.views.StaggeredRecyclerViewContainer;

import model.LabelledItem;

public abstract class BaseSelectOptionsDialog<T extends LabelledItem> extends BaseBottomSheetDialog
{
    @Override
    public final View createContentView()
    {
        // Returns null when there is no activity or it is finishing, so BaseBottomSheetDialog adds
        // no content.
        Activity context = (Activity) getContext();
        if (context == null || context.isFinishing())
            return null;
        StaggeredRecyclerViewContainer container = new StaggeredRecyclerViewContainer(getContext());
        container.setAdapter(getAdapter());
        // getAdapter may be called twice here; a null adapter gives zero columns, and an adapter
        // with five items gives five columns.
        container.setColumns(getAdapter() == null ? 0 : getAdapter().getItemCount());
        return container;
    }

    @Override
    public final void onItemSelected()
    {
        throw new NullPointerException("OnItemSelectListener can not be null!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;
        getArguments().getInt("key_index");
    }

    public abstract RecyclerView.Adapter getAdapter();

}
