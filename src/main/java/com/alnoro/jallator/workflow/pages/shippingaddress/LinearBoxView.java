package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The address form's field box: the fields are laid out in rows, in the order the server's field
 * order gives, each field taken out of the place where the layout first put it.
 */
public class LinearBoxView extends LinearLayout {

    public LinearBoxView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Adds a row with the views side by side, sharing its width. */
    public void addRow(List<View> views) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (View view : views) {
            detach(view);
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds the views under the rows, one below the other. */
    public void addViews(View[] views) {
        for (View view : views) {
            detach(view);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
