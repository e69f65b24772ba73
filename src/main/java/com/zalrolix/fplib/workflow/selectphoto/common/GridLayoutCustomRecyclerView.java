/*
 * Lets a swipe report grid cells one by one. startSwipeMove, called from outside, turns on swipe
 * mode; from then the view intercepts every touch, reports each new cell under the finger during
 * moves, and on up or cancel leaves swipe mode and calls onSwipeEnd.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The photo grid. With swipe move enabled, a long press followed by a drag reports each cell the
 * finger passes over, so a swipe can select a run of photos.
 */
public class GridLayoutCustomRecyclerView extends RecyclerView {

    public interface OnSwipeMoveListener {
        void onSwipeOver(int position);

        void onSwipeEnd();
    }

    private boolean enableSwipeMove = false;
    private boolean swiping = false;
    /**
     * Last cell reported, so a drag that stays on one cell reports it only once.
     */
    private int lastPosition = NO_POSITION;
    private OnSwipeMoveListener swipeMoveListener;

    public GridLayoutCustomRecyclerView(Context context) {
        super(context);
    }

    public GridLayoutCustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayoutCustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnableSwipeMove(boolean enable) {
        enableSwipeMove = enable;
        // Disabling drops the swipe flag, so touches go back to normal handling at once.
        if (!enable) {
            swiping = false;
        }
    }

    public void setOnSwipeMoveListener(OnSwipeMoveListener listener) {
        swipeMoveListener = listener;
    }

    /**
     * Starts a swipe at the given cell; the cell's long-press handler calls this.
     */
    public void startSwipeMove(int position) {
        // With swipe move off or no listener set, a long press leaves the grid in normal touch
        // handling.
        if (enableSwipeMove && swipeMoveListener != null) {
            swiping = true;
            lastPosition = position;
            swipeMoveListener.onSwipeOver(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While swiping, the grid takes the touch stream from its children so every move reaches
        // onTouchEvent.
        return swiping || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swiping) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = findChildViewUnder(e.getX(), e.getY());
                // Moves over gaps between cells find no child and report nothing.
                if (child != null) {
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION && position != lastPosition) {
                        lastPosition = position;
                        swipeMoveListener.onSwipeOver(position);
                    }
                }
                // The move is consumed without calling super, so the grid does not scroll during a
                // swipe.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the swipe and clears lastPosition, so the next swipe starts fresh.
                swiping = false;
                lastPosition = NO_POSITION;
                swipeMoveListener.onSwipeEnd();
                return true;
            default:
                return true;
        }
    }
}
