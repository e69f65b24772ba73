/*
 * Base for dialogs whose content is a grid of options. onCreate reads the selected index from the
 * fragment arguments. When the view is built, the subclass adapter is wrapped in a
 * StaggeredRecyclerViewContainer with the subclass column count.
 */
package com.zalrolix.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.views.StaggeredRecyclerViewContainer;

public abstract class BaseFormBottomDialog extends BaseBottomSheetDialog
{
    public int index;

    @Override
    public View createContentView()
    {
        // getContext is cast to Activity; with no activity, or a finishing one, null is returned
        // and the base view gets no content.
        Activity context = (Activity) getContext();
        if (context == null || context.isFinishing())
            return null;
        StaggeredRecyclerViewContainer recyclerViewContainer = new StaggeredRecyclerViewContainer(getContext());
        recyclerViewContainer.setAdapter(getAdapter());
        recyclerViewContainer.setColumns(getColumnCount());
        return recyclerViewContainer;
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
        index = getArguments().getInt("key_index");
    }

    public abstract RecyclerView.Adapter getAdapter();

    public abstract int getColumnCount();

}
