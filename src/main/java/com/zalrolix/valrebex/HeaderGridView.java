/*
 * Adds header rows to a GridView by wrapping its list adapter, so the grid's positions shift every
 * wrapped item by the number of header rows times the column count. HeaderAdapter maps each
 * position below that offset to a header's first cell or to a filler cell, and hands every later
 * position to the wrapped adapter with the offset taken off. Change and invalidation events from
 * the wrapped adapter reach the grid's observers through the wrapper's own DataSetObservable. Both
 * the header list and the column count are read again on every adapter call.
 */
package com.zalrolix.valrebex;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header rows above its items, as the instant book arranger shows its banner. Each
 * header takes a whole row: its first cell holds the header, the other cells of the row stay
 * empty. Headers are added to headerInfos before setAdapter, which then wraps the adapter in a
 * HeaderAdapter.
 */
public class HeaderGridView extends GridView {

    /** One header row: its view, the item data it stands for and whether it can be selected. */
    public static class HeaderInfo {
        public View view;
        public Object data;
        public boolean isSelectable;
    }

    /** The frame a header view sits in; it spans the grid's width. */
    public static class HeaderContainer extends FrameLayout {
        public HeaderContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header takes the grid's inner width (measured width less its padding), not one
            // column's width; before it has a parent it falls back to the width it was given.
            View parent = (View) getParent();
            int width = parent == null ? MeasureSpec.getSize(widthMeasureSpec)
                    : parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    public ArrayList<HeaderInfo> headerInfos = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getHeaderViewCount() {
        return this.headerInfos.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping happens only here: with no headers the adapter goes in unwrapped, so headers
        // added afterwards show only after setAdapter is called again. An adapter that is already
        // a HeaderAdapter is not wrapped a second time.
        if (!this.headerInfos.isEmpty() && adapter != null && !(adapter instanceof HeaderAdapter)) {
            super.setAdapter(new HeaderAdapter(this, adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    /** Puts the header rows in front of the wrapped adapter's items. */
    public static class HeaderAdapter implements ListAdapter {
        public final HeaderGridView grid;
        public final ListAdapter adapter;
        public final DataSetObservable dataSetObservable = new DataSetObservable();

        public HeaderAdapter(HeaderGridView grid, ListAdapter adapter) {
            this.grid = grid;
            this.adapter = adapter;
            // The grid registers its observers on the wrapper, so the wrapped adapter's
            // notifications must be passed on or the grid would never see item changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    dataSetObservable.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    dataSetObservable.notifyInvalidated();
                }
            });
        }

        /**
         * A column count below one counts as one, so the division and modulo below never use zero
         * or a negative value.
         */
        private int columns() {
            return Math.max(1, this.grid.getNumColumns());
        }

        private int headerCells() {
            return this.grid.headerInfos.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + this.adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // With 3 columns and one header, positions 0 to 2 are the header row: 0 gives the
            // header's data, 1 and 2 give null, and position 3 is the wrapped adapter's item 0.
            int headers = headerCells();
            if (position < headers) {
                return position % columns() == 0 ? this.grid.headerInfos.get(position / columns()).data : null;
            }
            return this.adapter.getItem(position - headers);
        }

        @Override
        public long getItemId(int position) {
            int headers = headerCells();
            return position < headers ? -1 : this.adapter.getItemId(position - headers);
        }

        @Override
        public boolean hasStableIds() {
            return this.adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerCells();
            if (position < headers) {
                HeaderInfo info = this.grid.headerInfos.get(position / columns());
                if (position % columns() == 0) {
                    return info.view;
                }
                // The filler takes the header view's current height so the row keeps that height;
                // before the header has been laid out this height is 0.
                View empty = convertView instanceof EmptyCell ? convertView : new EmptyCell(parent.getContext());
                empty.setMinimumHeight(info.view.getHeight());
                return empty;
            }
            // A recycled filler cell is not passed to the wrapped adapter, which could not reuse
            // it.
            return this.adapter.getView(position - headers, convertView instanceof EmptyCell ? null : convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerCells();
            if (position < headers) {
                // The header cell is excluded from recycling, so its one view is never handed out
                // again as a convertView. Filler cells use the extra type added below: a wrapped
                // adapter with types 0 and 1 gives fillers type 2, out of 3 types in all.
                return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : this.adapter.getViewTypeCount();
            }
            return this.adapter.getItemViewType(position - headers);
        }

        @Override
        public int getViewTypeCount() {
            return this.adapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because filler cells, and headers that are not selectable, are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = headerCells();
            if (position < headers) {
                // Only the first cell of a header row can be enabled, and only when that header is
                // selectable.
                return position % columns() == 0 && this.grid.headerInfos.get(position / columns()).isSelectable;
            }
            return this.adapter.isEnabled(position - headers);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.dataSetObservable.unregisterObserver(observer);
        }
    }

    /** The unused cells of a header row. */
    private static final class EmptyCell extends View {
        EmptyCell(Context context) {
            super(context);
        }
    }
}
