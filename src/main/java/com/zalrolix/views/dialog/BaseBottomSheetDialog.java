/*
 * Builds the shared shell of a bottom-sheet dialog fragment. onCreateView inflates one fixed
 * layout, binds its close, done, title and description views, and attaches click listeners. It
 * then asks the subclass for a title and a content view, and adds that view to the layout's
 * content container. onCreateView is final, so subclasses only supply getTitle, createContentView
 * and onItemSelected.
 */
package com.zalrolix.views.dialog;

import app.journal.ui.UpsellClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrolix.fpuk.R;

import app.garlevel.seriespcu.ActionClickListener;

public abstract class BaseBottomSheetDialog extends BottomSheetDialogFragment
{

    public static final int DEFAULT_INDEX = 0;
    public ImageView closeButton;
    public ImageView doneButton;
    public TextView titleView;
    public TextView descriptionView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.md_layout_bottom_sheet_dialog, container, false);
        closeButton = view.findViewById(R.id.ImageView_close);
        doneButton = view.findViewById(R.id.ImageView_done);
        titleView = view.findViewById(R.id.TextView_title);
        // All four view fields are assigned before getTitle and createContentView run, so
        // subclasses can use them there.
        descriptionView = view.findViewById(R.id.TextView_description);

        closeButton.setOnClickListener(new ActionClickListener(this, 6));
        doneButton.setOnClickListener(new UpsellClickListener(this, 6));

        titleView.setText(getTitle());
        ViewGroup contentContainer = view.findViewById(R.id.LinearLayout_content);
        View contentView = createContentView();
        // A null content view leaves the container empty instead of being passed to addView.
        if (contentView != null)
        {
            contentContainer.addView(contentView);
        }

        return view;
    }

    public abstract String getTitle();

    public abstract View createContentView();

    public abstract void onItemSelected();

}
