/*
 * Builds a grid of round color buttons for the text color menu and keeps one of them marked as
 * selected. The constructor picks the host once: up to eight colors sit in a plain vertical
 * LinearLayout, and more colors go inside a HorizontalScrollView so the rows can slide sideways.
 * Each size change posts rebuildRows. That call throws away the old rows and buttons and lays the
 * colors out in one row in landscape or three otherwise, using the orientation saved by
 * onConfigurationChanged. setSelected stores the chosen color so later rebuilds mark the same
 * button again.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.core3.AppState;
import app.display.ScreenUtils;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.WDCircleColorButton;

import java.util.ArrayList;

public class WDTextColorMenuSubView extends WDBaseAlroLioSubView {
    /** Told the color of a tapped color button. */
    public interface ColorSelectionListener {
        void onColorSelect(int color);
    }


    public LinearLayout container;
    /**
     * Colors in display order. The length decides the layout branch here and again in rebuildRows,
     * so it should not cross the eight-color line between the two.
     */
    public int[] colors;
    /**
     * Last known configuration, read by the posted rebuild to choose one row or three.
     */
    public Configuration configuration;
    /**
     * Raw list holding each WDCircleColorButton in the order added. It is refilled on every
     * rebuild and walked by setSelected.
     */
    public ArrayList buttons = null;
    /**
     * Color to mark on the next rebuild. It is 0 until setSelected runs, so a color value of 0 in
     * the array would show as selected before then.
     */
    public int selectedColor;

    public WDTextColorMenuSubView(Context context, int[] colors) {
        super(context);

        this.colors = colors;
        inflater.inflate(R.layout.md_menu_text_color, this, true);

        LinearLayout layout = findViewById(R.id.layout_container);
        // Eight or fewer colors are laid out without scrolling, so the container goes straight
        // into the layout.
        if (this.colors.length <= 8) {
            container = new LinearLayout(context);
            layout.addView(container);

            // addView has already given the child default params; their fields are widened here to
            // fill the parent.
            ViewGroup.LayoutParams pa = container.getLayoutParams();
            pa.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pa.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            HorizontalScrollView horizontal = new HorizontalScrollView(context);
            layout.addView(horizontal);
            // Hides the scroll bar and the overscroll effect so only the buttons show while
            // sliding.
            horizontal.setHorizontalScrollBarEnabled(false);
            horizontal.setOverScrollMode(View.OVER_SCROLL_NEVER);

            ViewGroup.LayoutParams pa = horizontal.getLayoutParams();
            pa.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pa.height = ViewGroup.LayoutParams.MATCH_PARENT;

            container = new LinearLayout(context);
            horizontal.addView(container);

            // Only the scrolling case gets this 10dp padding on each side; rebuildRows subtracts
            // the matching 20dp when sizing cells.
            int padding = ScreenUtils.dipToPixels(context, 10.0F);
            layout.setPadding(padding, padding, padding, padding);
        }
        container.setOrientation(LinearLayout.VERTICAL);
        // A weight sum of 3 matches three rows of weight 1 each.
        container.setWeightSum(3.0F);

        buttons = new ArrayList();

        configuration = context.getResources().getConfiguration();
    }

    public final void rebuildRows(int childCount) {
        // Builds nothing when the base view's context is null.
        if (context == null) {
            return;
        }

        // Old rows and buttons are dropped first, so buttons only ever holds what this rebuild
        // puts on screen.
        container.removeAllViews();
        this.buttons.clear();

        container.setBackgroundResource(R.color.clrBottomTabMenuBackground);
        container.setGravity(Gravity.CENTER);
        LinearLayout[] rows = new LinearLayout[childCount];
        for (int rowIndex = 0; rowIndex < childCount; rowIndex++) {
            rows[rowIndex] = new LinearLayout(context);
            rows[rowIndex].setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = null;
            // With several rows, height 0 plus weight 1 splits the container height evenly; a
            // single row just wraps its buttons.
            if (childCount > 1) {
                rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            } else {
                rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            rowParams.weight = 1.0F;
            rowParams.gravity = Gravity.CENTER;
            rows[rowIndex].setLayoutParams(rowParams);
            rows[rowIndex].setGravity(Gravity.CENTER);
            container.addView(rows[rowIndex]);
        }

        for (int index = 0; index < this.colors.length; index++) {
            WDCircleColorButton button = new WDCircleColorButton(context, this.colors[index]);
            button.colorListener = new ColorSelectionListener() {
                @Override
                public void onColorSelect(int color) {
                }
            };
            // Marks the button whose color matches the one kept by setSelected, so the choice
            // survives a rebuild.
            if (button.getColor() == selectedColor) {
                button.setSelected(true);
            }

            if (this.colors.length <= 8) {
                LinearLayout layout = new LinearLayout(context);
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cellParams.gravity = Gravity.CENTER;
                layout.setLayoutParams(cellParams);
                layout.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        ScreenUtils.dipToPixels(AppState.getApplication(), 60.0F), ScreenUtils.dipToPixels(AppState.getApplication(), 60.0F));
                buttonParams.gravity = Gravity.CENTER;
                layout.addView(button, buttonParams);

                if (childCount > 1) {
                    // colors per row, rounded up
                    int itemsPerRow = this.colors.length / childCount + ((this.colors.length % childCount > 0) ? 1 : 0);
                    // Example: 8 colors in 3 rows gives 3 per row, so indices 0-2 go to row 0, 3-5
                    // to row 1 and 6-7 to row 2.
                    rows[itemsPerRow == 0 ? 0 : (index / itemsPerRow)].addView(layout);
                } else {
                    rows[0].addView(layout);
                }
            } else {
                FrameLayout layout = new FrameLayout(context);
                float columnCount = 0.0F;
                // The cell width divides the screen by a column count: 9.5 for the single
                // landscape row, otherwise colors per row rounded up. A count above 6 drops to 4.5
                // so cells stay wide and the row scrolls. Example: 24 colors in 3 rows gives 8,
                // which becomes 4.5; 12 colors gives 4.
                if (ScreenUtils.isScreenLandscape(context) && childCount == 1) {
                    columnCount = 9.5F;
                } else {
                    columnCount = (float)Math.ceil((float)this.colors.length / (float)childCount);
                    if (columnCount > 6.0F) {
                        columnCount = 4.5F;
                    }
                }
                // Screen width minus the 20dp of side padding, split by the column count. The
                // context must be a FragmentActivity or this cast throws.
                int width = (int)((ScreenUtils.getScreenWidth((FragmentActivity)context) - ScreenUtils.dipToPixels(context, 20.0F)) / columnCount);
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                cellParams.gravity = Gravity.CENTER;
                layout.setLayoutParams(cellParams);

                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ScreenUtils.dipToPixels(context, 60.0F), ScreenUtils.dipToPixels(context, 60.0F));
                buttonParams.gravity = Gravity.CENTER;
                layout.addView(button, buttonParams);

                if (childCount > 1) {
                    int itemsPerRow = this.colors.length / childCount + ((this.colors.length % childCount > 0) ? 1 : 0);
                    int rowIndex = index / itemsPerRow;
                    if (rowIndex < childCount) {
                        rows[rowIndex].addView(layout);
                    }
                } else {
                    rows[0].addView(layout);
                }
            }
            this.buttons.add(button);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Saved so the rebuild posted by the next onSizeChanged sees the new orientation.
        configuration = newConfig;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Posting runs the rebuild after the current layout pass instead of replacing children
        // while sizes are still being set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // one row in landscape, three rows otherwise
                rebuildRows(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 3);
            }
        });
    }

    public void setSelected(int color) {
        // Only buttons from the last rebuild are touched. Every button whose color equals the
        // argument is selected and the rest are cleared.
        for (WDCircleColorButton button : (ArrayList<WDCircleColorButton>)buttons) {
            button.setSelected(button.getColor() == color);
        }
        // Kept so the next rebuildRows marks the same color.
        this.selectedColor = color;
    }

}
