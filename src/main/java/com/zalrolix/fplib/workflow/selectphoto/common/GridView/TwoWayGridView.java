/*
 * Adapts android.widget.GridView to TwoWayAdapterView, so callers can register a
 * TwoWayAdapterView.OnItemClickListener on it. The setters for rows, row height and the two scroll
 * directions only store their values in fields, and layout is left entirely to GridView.
 */
package com.zalrolix.fplib.workflow.selectphoto.common.GridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/** Photo grid on android.widget.GridView; cells are sized by the adapter (setupImageSize), so rows and scroll directions are only recorded. */
public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

    /**
     * Starts at -1 until setNumRows is called.
     */
    private int numRows = -1;
    private int rowHeight;
    private int scrollDirectionPortrait;
    private int scrollDirectionLandscape;

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setScrollDirectionPortrait(int direction) {
        this.scrollDirectionPortrait = direction;
    }

    public void setScrollDirectionLandscape(int direction) {
        this.scrollDirectionLandscape = direction;
    }

    /**
     * Overloads GridView's setter rather than overriding it, because the parameter type differs.
     * The platform listener is wrapped so each tap reaches the caller with this grid as its
     * parent. A null listener clears the platform listener instead of wrapping null.
     */
    public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }
}
