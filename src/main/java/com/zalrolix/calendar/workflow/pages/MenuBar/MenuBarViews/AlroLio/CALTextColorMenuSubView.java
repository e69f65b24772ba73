/*
 * Lays out a palette of circular colour buttons and tracks which colour is selected. The
 * constructor inflates the panel and picks a container: up to 8 colours go into a plain vertical
 * row container, and more go inside a horizontal scroll view. No buttons exist until a size
 * change, which posts a full rebuild with one row in landscape or two in portrait. setSelected
 * marks the matching buttons and records the colour, so a later rebuild selects it again.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.core3.AppState;
import app.display.ScreenUtils;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleColorButton;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class CALTextColorMenuSubView extends CALBaseAlroLioSubView {

    /**
     * A vertical container with a weight sum of 2 that holds the one or two rows.
     */
    public LinearLayout rowContainer;
    /**
     * Emptied and refilled on each rebuild; setSelected walks this list.
     */
    public ArrayList colorButtons = null;
    public Configuration configuration;
    /**
     * 0 until setSelected is called; each rebuild selects every button whose colour equals it.
     */
    public int selectedColor;
    public int[] colors;

    /**
     * Rebuilds everything from scratch: it clears the old rows and buttons, creates the given
     * number of rows, and places one button per colour into them. Each button gets its own
     * ColorButtonListener bound to this panel.
     */
    public static void buildColorRows(CALTextColorMenuSubView colorMenuSubView, int rows) {

        // Does nothing when there is no context.
        if (colorMenuSubView.context == null) {
            return;
        }

        // Clearing both the views and the list keeps repeated rebuilds from adding duplicates.
        colorMenuSubView.rowContainer.removeAllViews();
        colorMenuSubView.colorButtons.clear();
        colorMenuSubView.rowContainer.setBackgroundResource(R.color.clrBottomTabMenuBackground);

        LinearLayout[] rowArray = new LinearLayout[rows];

        for (int i = 0; i < rows; i++) {

            rowArray[i] = new LinearLayout(colorMenuSubView.context);

            rowArray[i].setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams layoutParams = null;
            // With two rows each gets height 0 and weight 1, so they split the container's weight
            // sum of 2 evenly; a single row wraps its content.
            if(rows == 2) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            rowArray[i].setLayoutParams(layoutParams);

            colorMenuSubView.rowContainer.addView(rowArray[i]);
        }

        for (int i = 0; i < colorMenuSubView.colors.length; i++) {

            CALCircleColorButton colorButton = new CALCircleColorButton(colorMenuSubView.context, colorMenuSubView.colors[i]);
            colorButton.clickListener = new ColorButtonListener(colorMenuSubView);

            // Restores the stored selection on the new button.
            if (colorButton.getColor() == colorMenuSubView.selectedColor) {
                colorButton.setSelected(true);
            }

            // With few colours each button sits in a cell of width 0 and weight 1, so all cells in
            // a row share its width equally.
            if (colorMenuSubView.colors.length <= 8) {

                LinearLayout linearLayout = new LinearLayout(colorMenuSubView.context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams colorBtnParams = new LinearLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 60.0F), ScreenUtils.dipToPixels(AppState.getApplication(), 60.0F));

                colorBtnParams.gravity = Gravity.CENTER;
                linearLayout.addView(colorButton, colorBtnParams);

                if (rows > 1) {
                    // The first row takes length/2 colours, rounded down; with 7 colours, 3 go in
                    // the first row and 4 in the second.
                    if (i < (colorMenuSubView.colors.length / 2))
                        rowArray[0].addView(linearLayout);
                    else
                        rowArray[1].addView(linearLayout);
                } else {
                    rowArray[0].addView(linearLayout);
                }

            } else {

                FrameLayout layout = new FrameLayout(colorMenuSubView.context);

                // Cell width is the screen width minus 40 dp, divided by 4.5, or by 9.5 for a
                // single landscape row. For example, at 1080 px and a density of 3, (1080 - 120) /
                // 4.5 gives 213 px per cell.
                float cnt = 4.5F;
                // The context is cast to FragmentActivity, so this branch needs the panel to be
                // created with one.
                if (ScreenUtils.isScreenLandscape((FragmentActivity) colorMenuSubView.context) && rows == 1) {
                    cnt = 9.5F;
                }

                int screenWidth = ScreenUtils.getScreenWidth((FragmentActivity) colorMenuSubView.context);
                int subWidth = screenWidth - ScreenUtils.dipToPixels(colorMenuSubView.context, 40.0F);
                int aspectWidth = (int) (subWidth / cnt);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(aspectWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layout.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams colorBtnParams = new FrameLayout.LayoutParams(ScreenUtils.dipToPixels(colorMenuSubView.context, 60.0F), ScreenUtils.dipToPixels(colorMenuSubView.context, 60.0F));

                colorBtnParams.gravity = Gravity.CENTER;
                layout.addView(colorButton, colorBtnParams);
                if (rows > 1) {
                    // Here the first row takes the larger half, rounded up; with 9 colours, 5 go
                    // in the first row and 4 in the second, unlike the split used for 8 or fewer.
                    if (i < (colorMenuSubView.colors.length + 1) / 2) {
                        rowArray[0].addView(layout);
                    } else {
                        rowArray[1].addView(layout);
                    }
                } else {
                    rowArray[0].addView(layout);
                }
            }
            colorMenuSubView.colorButtons.add(colorButton);
        }
    }

    public CALTextColorMenuSubView(Context context, int[] colors) {

        super(context);

        this.colors = colors;

        this.inflater.inflate(R.layout.cal_menu_text_color, this, true);

        LinearLayout container = findViewById(R.id.layout_container);

        // Uses the same 8-colour threshold as buildColorRows; the palette is fixed at
        // construction, so the container type and the cell style always match.
        if (this.colors.length <= 8) {
            this.rowContainer = new LinearLayout(context);
            container.addView(this.rowContainer);
            // The layout params are read after addView, which assigns default params to the view.
            ViewGroup.LayoutParams layoutParams = this.rowContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            HorizontalScrollView scrollContainer = new HorizontalScrollView(context);
            container.addView(scrollContainer);
            scrollContainer.setHorizontalScrollBarEnabled(false);
            scrollContainer.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);

            ViewGroup.LayoutParams layoutParams = scrollContainer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            this.rowContainer = new LinearLayout(context);
            scrollContainer.addView(this.rowContainer);
        }

        this.rowContainer.setOrientation(LinearLayout.VERTICAL);
        // The weight sum of 2 is what lets two rows of weight 1 each take half the height.
        this.rowContainer.setWeightSum(2);

        this.colorButtons = new ArrayList();

        this.configuration = context.getResources().getConfiguration();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        this.configuration = newConfig;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // The rebuild is posted to the looper of the thread that calls onSizeChanged and runs
        // after this call returns, not during it.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An orientation that is neither landscape nor portrait triggers no rebuild.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    buildColorRows(CALTextColorMenuSubView.this, 1);
                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    buildColorRows(CALTextColorMenuSubView.this, 2);
                }
            }
        });
    }

    /**
     * Takes an int colour and selects each button of that colour while clearing the rest; before
     * the first rebuild the list is empty, but the stored colour is applied when the buttons are
     * built.
     */
    public void setSelected(int color) {

        Iterator itr = colorButtons.iterator();

        while (itr.hasNext()) {

            CALCircleColorButton circleColorButton = (CALCircleColorButton) itr.next();
            if (circleColorButton.getColor() != color) {
                circleColorButton.setSelected(false);
            } else {
                circleColorButton.setSelected(true);
            }
        }

        selectedColor = color;
    }
}
