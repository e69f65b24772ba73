/*
 * Builds and lays out a menu of circle buttons for choosing a book background, grouped by style
 * type into color, pattern and theme rows. createMenuItems turns the configured BackgroundStyle
 * list into buttons and counts colors and patterns. arrangeItems adds the inherited menuItems'
 * views to the rows (all into colorRow in landscape) and, in portrait, creates section titles and
 * measures titleHeight. relayout then sizes the rows and, in a posted Runnable, positions each
 * button and title. colorCount, patternCount, titleHeight and the landscape check are shared by
 * every layout method, and refreshMenu runs arrangeItems before relayout.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.CalendarConfig;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;
import app.menu.model.PatternBackground;
import app.menu.model.PatternColor;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.tools.CALSyncHorizontalScrollView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

public class CALBackgroundColorAndPatternMenuView extends CALMenuView {

    /**
     * Receives the style of a tapped button; it is set through setOnColorSelectedListener and
     * called by the click listener only when non-null.
     */
    public interface ColorSelectedListener {
        void onBackgroundColorSelected(BackgroundStyle backgroundStyle);
    }

    public static final int DEFAULT_INDEX = 0;

    /* The viewIds to find the main views in the layout file */
    public CALSyncHorizontalScrollView colorScroll;

    /**
     * refreshMenu resets each scroll to x = 0 before the rows are refilled.
     */
    public CALSyncHorizontalScrollView patternScroll;

    public CALSyncHorizontalScrollView themeScroll;


    /**
     * Row containers for the buttons. In portrait each button goes to the row given by
     * getRowIndex; in landscape every button goes into colorRow.
     */
    public CALDeskRootView colorRow;

    public CALDeskRootView patternRow;

    public CALDeskRootView themeRow;

    /**
     * Holds the section title TextViews created in portrait; resizeRows sizes it to the whole menu
     * bar rect.
     */
    public FrameLayout titleLayout;

    /* The menu items for a particular catalogue */
    public int menuItemCount = 0;
    /**
     * Rows are chosen by position, not by type: indices below colorCount form row 0, the next
     * patternCount form row 1, and the rest form row 2. Example: with 5 colors and 4 patterns,
     * index 7 lands in row 1 and index 10 in row 2.
     */
    public int colorCount = 0;
    public int patternCount = 0;

    /* The menu items for the catalogue */
    public ArrayList<MenuBackgroundState> menuItems2 = null;

    /**
     * Holds one TextView per titleResIds entry, indexed by row; it is filled only in portrait.
     */
    public ArrayList<TextView> sectionTitles = new ArrayList<>();
    /**
     * Measured height of the first section title. It stays 0 in landscape or before arrangeItems,
     * and then every portrait title offset in the layout math collapses to 0.
     */
    public int titleHeight = 0;
    /**
     * Only one resource is listed, so only one title is created, and relayout positions a title
     * for row 0 alone (sectionTitles.size() > rowIndex).
     */
    public int[] titleResIds = {
            R.string.cal_TXT_MENU_BACKGROUND_THEME
    };

    public ColorSelectedListener colorSelectedListener;

    /**
     * A static bridge that lets the separate click listener class reach the private setSelected.
     */
    public static void selectButton(CALBackgroundColorAndPatternMenuView menuView,
                                    CALCircleButton button) {
        menuView.setSelected(button);
    }

    /**
     * Selects the given button and clears every other button in menuItems2, so at most one stays
     * selected. menuItems2 must already be filled by createMenuItems, and each item view must be a
     * CALCircleButton for the cast to succeed.
     */
    private void setSelected(CALCircleButton button) {
        button.setSelected(true);

        for (MenuBackgroundState menuItem : menuItems2) {
            CALCircleButton btn = (CALCircleButton) menuItem.view;
            if (btn != button) {
                btn.setSelected(false);
            }
        }
    }

    public CALBackgroundColorAndPatternMenuView(Context context) {
        super(context);
    }

    @Override
    public void attachAndShow(Activity activity, boolean animate,
                              MenuViewHolder.MenuAnimationCallback callback) {
        super.attachAndShow(activity, animate, callback);

        // Refresh the color settings to make sure that the
        // color panel is up-to-date
        IxriTra book = BookManager.getInstance().currentBook;
        // Selection is matched by value: a button is selected only when its non-null style equals
        // the current book's background. With no current book the setting is null, so equals
        // returns false and every button ends unselected.
        BackgroundStyle setting = book != null ? book.backgroundColor : null;
        for (MenuBackgroundState menuItem : menuItems2) {
            View v = menuItem.view;
            if (v instanceof CALCircleButton) {
                CALCircleButton btn = (CALCircleButton) v;
                if (btn.getWDBackground() != null &&
                        btn.getWDBackground().equals(setting)) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
            }
        }
    }

    @Override
    public void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true puts the inflated children directly under this view, so the
        // findViewById calls below resolve against it.
        inflater.inflate(R.layout.cal_wd_menu_view_page_bg, this, true);

        LinearLayout scrolls = findViewById(R.id.layout_scrolls);
        colorScroll = findViewById(R.id.scroll_color);

        patternScroll = findViewById(R.id.scroll_pattern);
        themeScroll = findViewById(R.id.scroll_theme);

        colorRow = findViewById(R.id.row_color);
        patternRow = findViewById(R.id.row_pattern);
        themeRow = findViewById(R.id.row_theme);
        titleLayout = findViewById(R.id.layout_title);
    }

    @Override
    public int getMenuLineHeight() {
        return ScreenUtils.dp2px(70);
    }

    @Override
    public int getMenuTotalHeightInPixels() {
        int menuTotalHeight = ScreenUtils
                .dipToPixels(AppState.getApplication(), 60);
        return menuTotalHeight;
    }

    @Override
    public int getNumberOfMenuItems() {
        return menuItemCount;
    }

    /**
     * In landscape this returns itemCount. In portrait it returns itemCount divided by 3, rounded
     * up: 9 items give 3, and 10 items give (3 − 1 + 10) / 3 = 4. getRowRect and getLineRect
     * compare itemCount with it, which in landscape is never greater and in portrait is greater
     * once there are 2 or more items.
     */
    private int getLineCount() {
        int lineCount = 1;
        if (ViewUtils.isScreenLandscape(getContext())) {
            lineCount = itemCount;
        } else {

            if (itemCount % 3 == 0) {
                lineCount = itemCount / 3;
            } else {
                lineCount = (3 - itemCount % 3 + itemCount) / 3;
            }
        }
        return lineCount;
    }

    @Override
    public int getLines() {
        int lineCount = 1;
        if (ViewUtils.isScreenLandscape(getContext())) {
            lineCount = 1;
        } else {

            lineCount = 3;
        }
        return lineCount;
    }

    /**
     * In portrait with 2 or more items, it returns a strip itemHeight tall that starts at the bar
     * top plus rowIndex × itemHeight and spans the bar width from x = 0. Example: itemHeight 100,
     * bar top 500, row 2 gives top 700 and bottom 800. Otherwise it returns the whole menu bar
     * rect.
     */
    public final Rect getRowRect(int index) {
        int lineCount = getLineCount();
        double itemHeight = this.itemHeight;
        Rect parentRect = getMenuBarRect();

        Rect lineRect;
        if (this.itemCount > lineCount) {
            double y = getRowIndex(index) * itemHeight + parentRect.top;
            lineRect = new Rect((int) 0, (int) y, (int) (parentRect.width() + 0), (int) (y + itemHeight));
        } else {
            lineRect = parentRect;
        }


        return lineRect;
    }

    @Override
    public final Rect getLineRect(int index) {
        int lineCount = getLineCount();
        double itemHeight = this.itemHeight;
        Rect parentRect = getMenuBarRect();

        Rect lineRect;
        if (this.itemCount > lineCount) {
            double y = 0 * itemHeight + parentRect.top;
            lineRect = new Rect((int) 0, (int) y, (int) (parentRect.width() + 0), (int) (y + itemHeight));
        } else {
            lineRect = parentRect;
        }


        return lineRect;
    }

    @Override
    public Rect getMenuBarRect() {
        if (ViewUtils.isScreenLandscape(getContext())) {
            return super.getMenuBarRect();
        } else {
            Rect ret = super.getMenuBarRect();

            // Leave room for the row titles above the buttons
            ret.top -= titleHeight;

            return ret;
        }
    }

    @Override
    public final void relayout() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Activity act = (Activity) this.context;
        act.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        double itemWidth = getIconOrViewWidth();
        int lineCount = getLines();
        int lineCol = itemCount / lineCount;

        // Widen the side border until the spacing no longer exceeds the item width
        // or drops below twice the border
        double startX = itemWidth * 0.5;
        // Portrait shows 4.5 items, so there are 3.5 gaps. Example: screen 1080, item width 150,
        // start border 75 gives spacing (1080 − 150) / 3.5 ≈ 265.7 and ratio ≈ 3.5. The border
        // grows by 1 until at 121 the spacing ≈ 239.4 and the ratio ≈ 1.98 drops below 2, ending
        // the loop.
        double spacing = (screenWidth - startX * 2) / (getVisibleCountOneLine() - 1);
        while (spacing > itemWidth && spacing * 1.0f / startX >= 2) {
            startX += 1;
            spacing = (screenWidth - startX * 2) / (getVisibleCountOneLine() - 1);
        }

        // Resize the menu to fit the parent menu bar
        final Rect menuRect = getMenuBarRect();

        // Rows must be resized before the posted placement reads getLineRect and getRowRect and
        // sets margins inside them.
        this.resizeRows();
        // The right padding equals startX minus half the last item's width, which mirrors the left
        // gap of the first button (startX − width / 2).
        if (viewItemButtons.size() > 0) {
            colorRow.setPadding(0, 0, (int) (startX - getItemWidth(viewItemButtons.size() - 1) * 0.5f), 0);
            patternRow.setPadding(0, 0, (int) (startX - getItemWidth(viewItemButtons.size() - 1) * 0.5f), 0);
            themeRow.setPadding(0, 0, (int) (startX - getItemWidth(viewItemButtons.size() - 1) * 0.5f), 0);
        }

        // These copies are final so the anonymous Runnable below can capture them.
        final double spacing2 = spacing;
        final double itemBorder = startX;
        colorRow.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams menuItemParams = (FrameLayout.LayoutParams) getLayoutParams();
                // If this view has no layout params yet, the posted pass logs and positions
                // nothing.
                if (menuItemParams == null) {
                    Logger.e("WDBackgroundColorAndPattern", "menu param is null");
                    return;
                }

                // The menu's own height becomes the bar rect height, which in portrait includes
                // the title space added by getMenuBarRect.
                menuItemParams.height = menuRect.height();
                setLayoutParams(menuItemParams);

                int menuButtonHeight = getMenuButtonHeight();
                for (int i = 0; i < viewItemButtons.size(); i++) {
                    int wid = getItemWidth(i);
                    // In portrait the column restarts at 0 in each row. With 5 colors and 4
                    // patterns, i = 7 gives column 2 and i = 10 gives 10 − 9 = 1. In landscape the
                    // column is i itself.
                    int index = i;
                    if (!ViewUtils.isScreenLandscape(getContext())) {
                        if (i >= colorCount) {
                            if (i < colorCount + patternCount) {
                                index = i - colorCount;
                            } else {
                                index = i - (colorCount + patternCount);
                            }
                        }
                    }

                    int rowIndex = getRowIndex(i);
                    // The button is centred on border + column × spacing. Example: border 121,
                    // spacing 239.4, column 2, width 150 gives 121 + 478.8 − 75 = 524.8, stored as
                    // leftMargin 524.
                    double x = itemBorder + index * spacing2 - wid * 0.5;

                    Rect lineRect = getLineRect(i);
                    double y = 0;
                    y = lineRect.top - menuRect.top + lineRect.height() * 0.5f
                            - menuButtonHeight * 0.5f;

                    // The portrait offset adds titleHeight, subtracts rowIndex × titleHeight / 3
                    // in integer math, and subtracts titleHeight / 2 for rows 1 and 2. With
                    // titleHeight 30, row 0 gets +30, row 1 gets 30 − 10 − 15 = +5, and row 2 gets
                    // 30 − 20 − 15 = −5.
                    if (!ViewUtils.isScreenLandscape(getContext())) {
                        y = y + titleHeight - rowIndex * titleHeight / 3;
                        if (rowIndex > 0) {
                            y = y - titleHeight / 2;
                        }
                    }

                    Rect rowRect = getRowRect(i);
                    double rowY = 0;
                    // rowY centres the button in its own row strip, plus titleHeight in portrait;
                    // it is used only to place the section title.
                    rowY = rowRect.top - menuRect.top + rowRect.height() * 0.5f
                            - menuButtonHeight * 0.5f;
                    if (!ViewUtils.isScreenLandscape(getContext())) {
                        rowY = rowY + titleHeight;
                    }

                    View v = viewItemButtons.get(i);
                    // Buttons are forced visible on every pass, and pattern and theme buttons
                    // redraw their background.
                    if (v.getVisibility() != View.VISIBLE) v.setVisibility(View.VISIBLE);
                    if (v instanceof CALCirclePatternButton) {
                        ((CALCirclePatternButton) v).updateBackground();
                    } else if (v instanceof CALCircleThemeButton) {
                        ((CALCircleThemeButton) v).updateBackground();
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
                            .getLayoutParams();
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.leftMargin = (int) x;
                    params.topMargin = (int) y;
                    params.width = wid;
                    params.height = menuButtonHeight;
                    // The params object is changed in place and then pushed through
                    // updateViewLayout on whichever row currently parents the view.
                    if (colorRow.equals(v.getParent())) {
                        colorRow.updateViewLayout(v, params);
                    } else if (patternRow.equals(v.getParent())) {
                        patternRow.updateViewLayout(v, params);
                    } else if (themeRow.equals(v.getParent())) {
                        themeRow.updateViewLayout(v, params);
                    }

                    if (!ViewUtils.isScreenLandscape(getContext())) {
                        // Only the first button of a row anchors that row's title, and only rows
                        // that have a title get one.
                        if (index == 0 && sectionTitles.size() > rowIndex) {
                            TextView title = sectionTitles.get(rowIndex);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title
                                    .getLayoutParams();
                            int margin = ScreenUtils.dipToPixels(AppState.getApplication(), 7.0f);
                            // The margin is rounded up to an even value so that margin / 2 is
                            // exact: for example 19 becomes 20, giving an inset of 10. The title's
                            // bottom edge then sits at rowY.
                            margin = margin % 2 != 0 ? margin + 1 : margin;
                            lp.leftMargin = params.leftMargin + margin / 2;
                            lp.width = params.width;
                            lp.height = titleHeight;
                            lp.topMargin = (int) rowY - lp.height;

                            title.setVisibility(View.VISIBLE);
                            title.setLayoutParams(lp);
                            title.bringToFront();
                        }
                    } else {
                        // In landscape any titles left from an earlier portrait arrangement are
                        // hidden rather than removed.
                        if (sectionTitles != null && sectionTitles.size() > rowIndex &&
                                sectionTitles.get(rowIndex) != null) {
                            sectionTitles.get(rowIndex).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * These fractional counts set how many spacings fit between the two borders. In portrait the
     * fifth item's centre falls half a spacing beyond screenWidth − startX.
     */
    private float getVisibleCountOneLine() {
        float count = 4.5f;

        if (ViewUtils.isScreenLandscape(getContext())) {
            count = 9.5f;
        }

        return count;
    }

    /**
     * Returns 0 for every index in landscape. In portrait every item after the colors and patterns
     * falls into row 2, whatever its style.
     */
    public final int getRowIndex(int index) {
        if (ViewUtils.isScreenLandscape(getContext())) {
            return 0;
        } else {
            if (index < colorCount) {
                return 0;
            } else if (index < colorCount + patternCount) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    public final MenuBackgroundState getMenuItem(int itemIndex) {
        MenuBackgroundState returnItem = null;
        // Get the menu item
        if ((itemIndex >= 0) && (itemIndex < menuItems2.size())) {
            returnItem = menuItems2.get(itemIndex);
        }

        return returnItem;
    }

    @Override
    public final void arrangeItems() {
        // Stops before adding anything when menuItems is missing or holds fewer than itemCount
        // entries.
        if ((menuItems == null) || (itemCount > menuItems.size())) {
            Logger.e("WDBackgroundColorAndPattern", "addItemsToUI: view items is null");
            return;
        }
        for (int index = 0; index < itemCount; index++) {
            if (!ViewUtils.isScreenLandscape(getContext())) {
                int rowIndex = getRowIndex(index);

                MenuBackgroundState menuItem = (MenuBackgroundState) menuItems.get(index);
                if (menuItem.view != null) {
                    if (rowIndex == 0) {
                        colorRow.addView(menuItem.view);
                    } else if (rowIndex == 1) {
                        patternRow.addView(menuItem.view);
                    } else if (rowIndex == 2) {
                        themeRow.addView(menuItem.view);
                    }
                }

                viewItemButtons.add(menuItem.view);
            } else {
                MenuBackgroundState menuItem = (MenuBackgroundState) menuItems.get(index);
                if (menuItem.view != null) {
                    colorRow.addView(menuItem.view);
                    viewItemButtons.add(menuItem.view);
                }
            }
        }

        // Create the subtitle
        if (!ViewUtils.isScreenLandscape(getContext())) {
            // Only the list is cleared here; refreshMenu removes the old TextViews from
            // titleLayout before calling this, otherwise they would stay in titleLayout.
            sectionTitles.clear();
            for (int index = 0; index < titleResIds.length; index++) {
                TextView title = new TextView(getContext());
                title.setText(titleResIds[index]);
                title.setTextSize(11);
                title.setTextColor(getResources().getColor(R.color.clrWhite));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.leftMargin = 0;
                params.topMargin = 0;
                titleLayout.addView(title, params);
                sectionTitles.add(title);
            }

            // An unspecified measure gives the title's natural height before layout;
            // getMenuBarRect, resizeRows and relayout all read the resulting titleHeight.
            sectionTitles.get(0).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            titleHeight = sectionTitles.get(0).getMeasuredHeight();
        }
    }

    /**
     * Rows, titles and viewItemButtons are emptied and the scrolls rewound, then collectItems,
     * arrangeItems and relayout run in that order. relayout needs the views and titleHeight that
     * arrangeItems produces.
     */
    public final void refreshMenu() {
        colorRow.removeAllViews();
        patternRow.removeAllViews();
        themeRow.removeAllViews();
        titleLayout.removeAllViews();
        viewItemButtons.clear();

        colorScroll.scrollTo(0, 0);
        patternScroll.scrollTo(0, 0);
        themeScroll.scrollTo(0, 0);

        collectItems();
        arrangeItems();
        relayout();
    }

    /**
     * menuItems2 is replaced first. On null or empty data the list therefore stays empty, while
     * menuItemCount, colorCount and patternCount keep their previous values.
     */
    public final void createMenuItems(Context context, IxriTra.IxriTraType bookType) {
        // Get a list of items to add to the color menu
        menuItems2 = new ArrayList<>();

        // Get the menu data
        BackgroundStyle[] colorMenuItems = loadMenuList(bookType);
        if ((colorMenuItems == null) || (colorMenuItems.length <= 0)) {
            // Do not have menu data
            Logger.e("WDBackgroundColorAndPattern", "createMenuViewItems: menu data init error, no colors data");
            return;
        } else {
            menuItemCount = colorMenuItems.length;
        }

        // Create the menu view items
        int colorCount = 0;
        int patternCount = 0;

        // Type 1 makes a color button, type 2 a pattern button and type 3 a theme button. Themes
        // are not counted, and since rows come from positions, the data must list colors, then
        // patterns, then themes.
        for (int count = 0; count < menuItemCount; count++) {
            CALCircleButton button = null;
            if (colorMenuItems[count].styleType == 1) {
                button = new CALCircleBgColorButton(context,
                        (HexColor) colorMenuItems[count]);
                colorCount++;
            } else if (colorMenuItems[count].styleType == 2) {
                button = new CALCirclePatternButton(context,
                        (PatternBackground) colorMenuItems[count]);
                patternCount++;
            } else if (colorMenuItems[count].styleType == 3) {
                button = new CALCircleThemeButton(context,
                        (PatternColor) colorMenuItems[count]);
            }

            // Each click goes through ColorButtonClickListener to setSelected and then to
            // colorSelectedListener.
            button.clickListener = new CALBackgroundColorAndPatternMenuView$ColorButtonClickListener(
                    (CALCoverColorMenuView) this);

            // The initial 60 dp square params are only a starting point; relayout later overwrites
            // the gravity, margins, width and height.
            int itemWidth = ScreenUtils.dipToPixels(AppState.getApplication(), 60.0f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    itemWidth,
                    itemWidth);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp.leftMargin = 0;
            button.setLayoutParams(lp);

            // Create the data structure for the menu item
            MenuBackgroundState nextItem = new MenuBackgroundState();
            nextItem.view = button;
            nextItem.background = null;
            nextItem.title = "";
            CALBackgroundColorAndPatternMenuView$ItemActionCallback callback =
                    new CALBackgroundColorAndPatternMenuView$ItemActionCallback();

            nextItem.listener = callback;

            // Add to the list
            menuItems2.add(nextItem);
        }

        // The fields are assigned only after the loop finishes, from the local tallies.
        this.colorCount = colorCount;
        this.patternCount = patternCount;
    }

    /**
     * Public so the menu data source can be replaced; by default it comes from CalendarConfig for
     * the given book type.
     */
    public BackgroundStyle[] loadMenuList(IxriTra.IxriTraType bookType) {
        return CalendarConfig.getMenuList(bookType);
    }

    /**
     * In portrait each row gets a third of the bar height, and colorRow gets titleHeight / 2 more:
     * a bar of 330 with titles of 30 gives rows of 110 and a colorRow of 125. In landscape only
     * colorRow is resized, to the whole bar. titleLayout always spans the whole bar.
     */
    public void resizeRows() {
        Rect parentRect = getMenuBarRect();

        if (!ViewUtils.isScreenLandscape(getContext())) {
            // Calculate the height and width of the cells
            int newHeight = parentRect.height();
            int newRowHeight = newHeight / 3;

            FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) colorRow
                    .getLayoutParams();
            rowParams.height = newRowHeight;
            rowParams.height += titleHeight / 2;
            rowParams.width = parentRect.width();
            colorRow.setLayoutParams(rowParams);

            rowParams = (FrameLayout.LayoutParams) patternRow.getLayoutParams();
            rowParams.height = newRowHeight;
            rowParams.width = parentRect.width();
            patternRow.setLayoutParams(rowParams);

            rowParams = (FrameLayout.LayoutParams) themeRow.getLayoutParams();
            rowParams.height = newRowHeight;
            rowParams.width = parentRect.width();
            themeRow.setLayoutParams(rowParams);
        } else {
            FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) colorRow
                    .getLayoutParams();
            rowParams.height = parentRect.height();
            rowParams.width = parentRect.width();
            colorRow.setLayoutParams(rowParams);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleLayout
                .getLayoutParams();
        params.height = parentRect.height();
        params.width = parentRect.width();
        titleLayout.setLayoutParams(params);
    }

    /**
     * Passing null stops notifications; button selection still updates on click.
     */
    public void setOnColorSelectedListener(ColorSelectedListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }
}
