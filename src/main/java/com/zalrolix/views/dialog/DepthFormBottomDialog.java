/*
 * Depth-options dialog: onCreate builds an OptionsAdapter over the options list and the inherited
 * index, and the inherited grid shows one column per option.
 */
package com.zalrolix.views.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.OptionsAdapter;

import app.context.StringResources;
import googlephoto.search.MultiCallback;

import java.util.ArrayList;

public class DepthFormBottomDialog extends BaseFormBottomDialog
{
    public static final int DEFAULT_INDEX4 = 0;
    public OptionsAdapter adapter;
    public ArrayList options = new ArrayList<>();

    @Override
    public final View createContentView()
    {
        // descriptionView is bound in onCreateView before createContentView is called, so it is
        // non-null when it is hidden here.
        descriptionView.setVisibility(View.GONE);
        return super.createContentView();
    }

    @Override
    public final String getTitle()
    {
        return StringResources.getString(R.string.TXT_TITLE_DEPTH_OPTIONS);
    }

    @Override
    public final RecyclerView.Adapter getAdapter()
    {
        return adapter;
    }

    @Override
    public final int getColumnCount()
    {
        return options.size();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first so index holds the argument value when the adapter is made;
        // onCreate precedes onCreateView, so getAdapter finds the adapter already built.
        super.onCreate(savedInstanceState);
        adapter = new OptionsAdapter(options, index);
        adapter.listener = new MultiCallback(this, 14);
    }
}
