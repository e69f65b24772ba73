/*
 * Adds space below each RecyclerView item and, depending on drawMode, paints the
 * reward_item_decoration drawable into that space. getItemOffsets reserves the gap during layout,
 * and onDraw paints into the same gap beneath the items. The constructor sets orientation to
 * vertical, so the horizontal branches run only if the public field is changed afterwards.
 */
package app.rewards;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

public final class RewardDividerDecoration extends RecyclerView.ItemDecoration {

    public static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider,
    };

    public int orientation;

    /**
     * Taken from the constructor's show argument; in vertical mode the divider is drawn only when
     * it is -1, otherwise the gap stays empty.
     */
    public int drawMode;

    public Drawable divider;


    public RewardDividerDecoration(FragmentActivity context, final int show) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = androidx.core.content.res.ResourcesCompat.getDrawable(PurpleRainApp.getLastInstance().getResources(),
                R.drawable.reward_item_decoration, null);
        drawMode = show;
        // Returns the TypedArray to the system pool; it must not be read after this call.
        styledAttributes.recycle();

        orientation = LinearLayoutManager.VERTICAL;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists get a bottom inset equal to the drawable's height, for example a 2px
            // drawable adds 2px under every item whether or not it is drawn.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            // The divider spans the parent's width minus its left and right padding.
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView v = new RecyclerView(parent.getContext());
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts at the child's bottom plus its bottom margin, so it fills exactly the
                // inset reserved in getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                if(drawMode == -1) {
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        } else {
            // Horizontal mode draws for every child regardless of drawMode, spanning the padded
            // height just right of each child.
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
