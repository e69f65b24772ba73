/*
 * Draws dividers between RecyclerView rows or columns, using a drawable from the app's resources,
 * and reserves room for them. The orientation set through setOrientation chooses both the drawing
 * path in onDraw and the offset in getItemOffsets. Vertical dividers are drawn only when the color
 * given to the constructor equals Color.WHITE.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fpuk.R;

import app.context.AppController;

public class ShutterStockDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute for the platform list divider. The constructor reads it and recycles it,
     * while the drawable that is drawn comes from the app's resources.
     */
    private static final int[] ATTRS  = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST   = 1;

    private Drawable mDivider;
    private int mOrientation;

    private int mDividerColor;

    public ShutterStockDividerItemDecoration(Context context, int orientation, int dividerColor) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);

        // The drawable comes from AppController's application resources, not from the context
        // passed in.
        mDivider = AppController.getInstance().app.getResources().getDrawable(R.drawable.circle_item_decoration);
        mDividerColor = dividerColor;
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Accepts only HORIZONTAL_LIST or VERTICAL_LIST; any other value throws
     * IllegalArgumentException, including when it comes through the constructor.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Dividers span the parent's width inside its padding and sit just below each visible
        // child, after its bottom margin. For example, a child bottom of 200 px, a 4 px margin and
        // a 2 px drawable give a strip from 204 to 206.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView v = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            // Any other color skips drawing, but getItemOffsets still leaves the gap.
            if (mDividerColor == Color.WHITE) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Each divider fills the padded height and starts right after the child's right edge and
        // right margin.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved below each item in vertical lists and to its right in horizontal ones,
        // sized from the drawable.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
