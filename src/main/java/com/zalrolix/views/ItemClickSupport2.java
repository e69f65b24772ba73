/*
 * Gives RecyclerView rows a single click handler that reports clicks with the row's adapter
 * position. The instance is stored as a tag on the RecyclerView, so addTo returns the existing one
 * instead of registering a second attach listener. Rows receive the shared click listener as they
 * attach to the window, and only if itemClickListener is already set at that moment; rows attached
 * earlier have no click handler until they are attached again.
 */
package com.zalrolix.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;

public final class ItemClickSupport2 {

    public OnItemClickListener itemClickListener;

    public final RecyclerView recyclerView;

    public RecyclerView.OnChildAttachStateChangeListener attachListener;

    /**
     * One listener shared by every row; the clicked view is resolved back to its ViewHolder
     * through the RecyclerView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (ItemClickSupport2.this.itemClickListener != null) {
                RecyclerView.ViewHolder viewHolder = ItemClickSupport2.this.recyclerView.getChildViewHolder(view);
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
                // removed or before pending adapter changes are laid out, and that value is passed
                // on unchanged.
                ItemClickSupport2.this.itemClickListener
                        .onItemClicked(ItemClickSupport2.this.recyclerView, viewHolder.getAdapterPosition(),
                                view);
                ItemClickSupport2.this.getClass();
                long now = System.currentTimeMillis();
            }

        }
    };

    public ItemClickSupport2(RecyclerView recyclerView) {
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                ItemClickSupport2.this.getClass();
                return false;
            }
        };
        this.attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public final void onChildViewAttachedToWindow(View view) {
                if (ItemClickSupport2.this.itemClickListener != null) {
                    view.setOnClickListener(ItemClickSupport2.this.clickListener);
                }

                ItemClickSupport2.this.getClass();
            }

            @Override
            public final void onChildViewDetachedFromWindow(View view) {
                ItemClickSupport2.this.getClass();
            }
        };
        this.recyclerView = recyclerView;
        // Storing the tag lets later addTo calls find this instance on the same RecyclerView.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    /**
     * Callers still need to set itemClickListener on the result before rows attach for clicks to
     * be delivered.
     */
    public static ItemClickSupport2 addTo(RecyclerView view) {
        ItemClickSupport2 support = (ItemClickSupport2) view
                .getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport2(view);
        }

        return support;
    }


    public interface OnItemClickListener {

        void onItemClicked(RecyclerView parent, int position, View v);
    }
}
