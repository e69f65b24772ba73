/*
 * Turns child taps of a RecyclerView into position callbacks. addTo finds the instance stored
 * under the item_click_support tag or creates one, and the constructor registers an attach
 * listener so children attached later get the shared click listener. setOnItemClickListener covers
 * the children already on screen. A tap looks up the child's holder and forwards its adapter
 * position. removeFrom unregisters the attach listener and clears the tag.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;

/**
 * Item taps for a RecyclerView: each attached child gets a click listener that reports the
 * child's adapter position. One instance per RecyclerView, kept in the view's tag.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // A holder whose item was removed, or whose adapter changed before the next
                // layout, reports NO_POSITION, and that tap is dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
                }
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // With no listener set, attached children are left alone; a later
                    // setOnItemClickListener reaches them through its loop over the current
                    // children.
                    if (mOnItemClickListener != null) {
                        view.setOnClickListener(mOnClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            };

    /**
     * Private, so instances come only from addTo, which keeps one instance and one attach listener
     * per view.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support != null) {
            view.removeOnChildAttachStateChangeListener(support.mAttachListener);
            view.setTag(R.id.item_click_support, null);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Children attached before the listener was set get it now.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            // A null listener also clears the click listener of each child currently attached.
            mRecyclerView.getChildAt(i).setOnClickListener(listener != null ? mOnClickListener : null);
        }
        return this;
    }
}
