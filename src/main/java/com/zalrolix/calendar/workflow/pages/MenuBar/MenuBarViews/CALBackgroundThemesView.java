/*
 * Builds a one-line, horizontally scrolling menu of background theme buttons from the configured
 * style list, keeps one of them selected, and reports the chosen style to a listener.
 * createInstance turns each style entry of type 3 into a CALRectThemeWithTextButton stored in
 * menuItems3, and routes its clicks through selectColorButton. After attachAndShow, a posted
 * resetViews clears the containers and runs collectItems, arrangeItems and relayout in that order.
 * arrangeItems adds the item views and, in portrait, one title TextView whose measured height is
 * kept in titleHeight. getMenuBarRect and relayout read titleHeight, and relayout then places each
 * button at a computed x and a vertically centred y inside the row.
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

import androidx.annotation.StringRes;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.tools.CALSyncHorizontalScrollView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import app.menu2.NoOpMenuAction;
import app.calendar.CalendarConfig;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;
import app.util.MappingUtils;

public class CALBackgroundThemesView extends CALMenuView {
    /**
     * Used as the single line and column offset; multiplying by it removes the line offset from
     * every y and column formula below.
     */
    public static final int ZERO_INDEX = 0;

    /**
     * Set to the length of the whole configured list, including entries that createInstance skips,
     * and returned by getNumberOfMenuItems.
     */
    public int menuItemCount = 0;
    /**
     * Starts at 180dp but the constructor replaces it; it sets the button size in createInstance,
     * the line height and the x step in relayout.
     */
    public float itemSize = ScreenUtils.dp2px(180);
    public final float itemSpacing = ScreenUtils.dp2px(15);
    /**
     * Number of items meant to fit across the screen; the constructor raises it to 3.5 so that a
     * partly visible fourth item appears.
     */
    public float visibleCount = 3;

    public CALSyncHorizontalScrollView scrollView;
    public CALDeskRootView rowContainer;
    public FrameLayout titleLayout;

    /**
     * One entry per created theme button, in list order; setSelected casts every view in it to
     * CALRectThemeWithTextButton.
     */
    public ArrayList<MenuBackgroundState> menuItems3 = null;

    public interface ColorSelectedListener {
        public void onColorSelected(BackgroundStyle color);
    }
    
    public ColorSelectedListener colorSelectedListener;
    
    public void setOnColorSelectedListener(ColorSelectedListener listener) {
        colorSelectedListener = listener;
    }

    /**
     * Sizing happens once here, before any items exist, so itemSize is already final when
     * createInstance sizes the buttons.
     */
    public CALBackgroundThemesView(Context context) {
        super(context);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // The check always reads the square-calendar list, whatever type createInstance is later
        // given.
        if (CalendarConfig.getMenuList(IxriTra.IxriTraType.SquareCalendar).length > 3) {
            visibleCount = 3.5f;
        }
        int visibleCountCeil = (int) Math.ceil(visibleCount);
        float count = visibleCount;
        // The second argument is 4 in both reachable cases: count 3 takes the literal 4, and count
        // 3.5 takes ceil(3.5) = 4.
        itemSize = MappingUtils.solveForX(itemSpacing, count <= 3 ? 4 : visibleCountCeil, screenWidth, count);
    }
    
    /**
     * Returns a view whose menuItems3 is never null; it is empty when the configured list is null
     * or empty, and the error is only logged.
     */
    public static CALBackgroundThemesView createInstance(Context context, IxriTra.IxriTraType type) {
        CALBackgroundThemesView newMenuView = new CALBackgroundThemesView(context);
        newMenuView.menuItems3 = new ArrayList<>();

        BackgroundStyle[] menuList = CalendarConfig.getMenuList(type);
        if (menuList != null && menuList.length > 0) {

            // Counts all entries, so with 5 entries of which 3 have styleType 3, menuItemCount is
            // 5 while menuItems3 holds 3.
            newMenuView.menuItemCount = menuList.length;

            for (int i = 0; i < menuList.length; ++i) {
                // Only entries of style type 3 become buttons, and the cast below requires those
                // entries to be PatternColor instances.
                if (menuList[i].styleType == 3) {
                    CALRectThemeWithTextButton button = new CALRectThemeWithTextButton(context, (PatternColor) menuList[i]);
                    // The lambda captures newMenuView, so a click selects within this menu
                    // instance and notifies its listener.
                    button.setWDCircleButtonClickListener(clickedButton -> {

                        selectColorButton(newMenuView, clickedButton);

                    });

                    int size = (int)newMenuView.itemSize;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    // A zero margin here is a placeholder; relayout overwrites the position with
                    // its own leftMargin and topMargin.
                    params.leftMargin = 0; //set margin after arrangeItems()
                    button.setChildLayoutParams(params);

                    MenuBackgroundState item = new MenuBackgroundState();
                    item.view = button;
                    item.background = null;
                    item.title = "";
                    item.listener = new NoOpMenuAction();
                    newMenuView.menuItems3.add(item);
                }
            }

        } else {
            Logger.e("WDBackgroundColorAndPattern",
                    "createMenuViewItems: menu data init error, no colors data");
        }
        
        newMenuView.refresh();
        return newMenuView;
    }

    /**
     * Selection state is updated before the listener runs, so a listener that reads button states
     * sees the new choice.
     */
    public static void selectColorButton(CALBackgroundThemesView view, CALCircleButton button) {
        view.setSelected(button);

        if (view.colorSelectedListener != null) {
            view.colorSelectedListener.onColorSelected((button).getWDBackground());
        }
    }

    /**
     * Selects the clicked button first and then clears every other item whose inner themeButton is
     * a different object; the clicked button is therefore the inner button, not the wrapper view.
     */
    private void setSelected(CALCircleButton button) {
        button.setSelected(true);

        for (MenuBackgroundState item : this.menuItems3) {
            CALRectThemeWithTextButton themeButton = (CALRectThemeWithTextButton) item.view;
            if (themeButton.themeButton != button) {
                themeButton.setSelected(false);
            }
        }
    }

    @Override
    public final void attachAndShow(Activity activity, boolean animated, MenuViewHolder.MenuAnimationCallback listener) {
        super.attachAndShow(activity, animated, listener);
        // Posting defers the rebuild to a later pass of the UI message queue, after
        // super.attachAndShow has returned.
        post(this::resetViews);
    }

    @Override
    public final void arrangeItems() {
        // menuItems and itemCount are inherited; resetViews calls collectItems right before this,
        // and if the list is missing or shorter than itemCount nothing is added and titleHeight
        // keeps its old value.
        if (this.menuItems == null || this.itemCount > menuItems.size()) {
            Logger.e("WDBackgroundColorAndPattern", "addItemsToUI: view items is null");
            return;
        }

        for (int i = 0; i < this.itemCount; i++) {
            View view = null;
            // In portrait each view goes into rowContainer; a null view is skipped for the row but
            // is still recorded in viewItemButtons, so indexes keep matching menuItems.
            if(!ViewUtils.isScreenLandscape(this.getContext())) {
                MenuBackgroundState item = (MenuBackgroundState) this.menuItems.get(i);
                view = item.view;
                if (view != null) {
                    this.rowContainer.addView(view);
                }
                this.viewItemButtons.add(view);
            }
            else {
                // In landscape the views are only recorded, not added to rowContainer, so
                // relayout's updateViewLayout is skipped for them.
                view = ((MenuBackgroundState) this.menuItems.get(i)).view;
                if (view != null) {
                    this.viewItemButtons.add(view);
                }
            }
            
            
            
        }
        if(!ViewUtils.isScreenLandscape(this.getContext()))
        {
            titleViews.clear();
            // The loop runs once and uses only titleResIds[0].
            for(int i=0;i < 1;i++)
            {
                TextView tv = new TextView(this.getContext());
                tv.setText(titleResIds[i]);
                tv.setTextSize(14);
                int clr = getResources().getColor(R.color.clrWhite);
                tv.setTextColor(clr);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = 0;
                lp.topMargin = 0;

                titleLayout.addView(tv,lp);
                titleViews.add(tv);
            }
            // An unspecified measure gives the text's natural height; getMenuBarRect and relayout
            // read titleHeight afterwards, so arrangeItems must run before relayout.
            titleViews.get(0).measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.titleHeight = titleViews.get(0).getMeasuredHeight();
        }
    }

    @Override
    public int getMenuLineHeight() {
        // Line height is the button size plus 45dp; for example itemSize 300px at a density where
        // 45dp is 90px gives 390.
        return (int)(itemSize + ScreenUtils.dp2px(45));
    }

    @Override
    public final Rect getLineRect(int lineIndex) {
        int lineCount = getLineCount();
        double lineH = itemHeight;
        Rect menuRect = this.getMenuBarRect();
        if (this.itemCount > lineCount) {
            double y = menuRect.top + ZERO_INDEX * lineH;
            menuRect = new Rect((int) (0),
                    (int) (y), (int) (0 + menuRect.width()),
                    (int) (y + lineH));

        }
        return menuRect;
    }

    @Override
    public Rect getMenuBarRect() {
        // In portrait the bar grows by titleHeight at the top and by 10dp at the bottom; for
        // example top 1000 and bottom 1200 with titleHeight 40 and 10dp = 20px give 960 to 1220.
        if(ViewUtils.isScreenLandscape(this.getContext()))
            return super.getMenuBarRect();

        Rect rect = super.getMenuBarRect();
        rect.top -= this.titleHeight+0;
        rect.bottom += (0 + ScreenUtils.dp2px(10));
        return rect;
    }

    @Override
    public final void relayout() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // clipRect is kept for the posted runnable, which measures every y relative to
        // clipRect.top.
        final Rect clipRect = this.getMenuBarRect();
    	Rect menuRect = getMenuBarRect();
    	if(!ViewUtils.isScreenLandscape(this.getContext())) {
    	    //for one line
            int h= menuRect.height()/1;

            // In both orientations the row gets the full bar rect size.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowContainer.getLayoutParams();
            layoutParams.height = h ;

            layoutParams.width = menuRect.width() ;
            rowContainer.setLayoutParams(layoutParams);
        }
    	else
    	{
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowContainer.getLayoutParams();
            layoutParams.height = menuRect.height();
            layoutParams.width = menuRect.width() ;
            rowContainer.setLayoutParams(layoutParams);
    	}
    	// The title layer covers the same area as the row so that title margins and item margins
    	// share one origin.
    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
        lp.height = menuRect.height() ;

        lp.width = menuRect.width();
        titleLayout.setLayoutParams(lp);  
    	
    	
    	
    	double spacing = itemSpacing;
    	double	width = itemSize;
    	
        // Trailing padding of one spacing leaves a gap after the last item when the row is
        // scrolled to its end.
        if(this.viewItemButtons.size()>0){
            int rpadding = (int) (spacing);
            rowContainer.setPadding(0, 0, rpadding, 0);
        }

        // Posted to rowContainer so that the positions are applied on a later pass of the message
        // queue, after the size changes above have been requested.
        rowContainer.post(new Runnable() {

            @Override
            public void run() {


                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)CALBackgroundThemesView.this.getLayoutParams();
                if (lp == null) {
                    Logger.e("WDBackgroundColorAndPattern","menu param is null");
                    return;
                }
                // The menu view itself is resized to the bar rect height, which includes the title
                // and the extra 10dp in portrait.
                lp.height = clipRect.height();
                CALBackgroundThemesView.this.setLayoutParams(lp);

                // Every button gets this height, while its width comes from getItemWidth per
                // index.
                int buttonHeight = (int) getMenuButtonHeight();

                for (int i =0; i < viewItemButtons.size(); i++){

                    int itemWidth = getItemWidth(i);

                    // ZERO_INDEX is 0, so column equals i in both orientations. Example x: spacing 15,
                    // width 180, column 2 gives 15 + 195*2 = 405.
                    int column=ViewUtils.isScreenLandscape( CALBackgroundThemesView.this.getContext())?i:ZERO_INDEX+i;

                    //3、计算cell的x,y坐标
                    double x = spacing + (spacing+width)*column;

                    Rect currRect = CALBackgroundThemesView.this.getLineRect(i);

                    //calculate top, the top is the line top + (line_height>>1) - (button_height>>1) + ScreenUtils.dp2px(5)
                    float moveY = (float)currRect.top - clipRect.top;
                    // The button is centred in the line and then moved 5dp down; for example moveY
                    // 0, lineH 300 and buttonHeight 240 give 150 - 120 = 30, then 40 at 2px per
                    // dp, and 80 after adding titleHeight 40 in portrait.
                    float lineH = currRect.height();
                    float top = moveY + lineH * 0.5f;
                    top -= buttonHeight * 0.5f;

                    top = (float)(top + ScreenUtils.dp2px(5));//move down 5dp

                    //if its portrait, then offset one line to compensate the title text layout
                    if(!ViewUtils.isScreenLandscape(CALBackgroundThemesView.this.getContext())) {

                        top = (float)(top + titleHeight);
                        // ZERO_INDEX is 0, so this subtracts nothing.
                        top = (float)(top -  titleHeight * ZERO_INDEX/1);
                    }

                    //4、计算title的x,y坐标

                    Rect itemRect = CALBackgroundThemesView.this.getMenuItemBounds(i);
                    // getMenuItemBounds returns the same rect as getLineRect, so title0avY matches
                    // the line centre used for the button.
                    float titleY = (float)itemRect.top - clipRect.top;
                    float titleH = itemRect.height();
                    float title0avY = titleY + titleH * 0.5f;
                    // The title's top margin is this value minus titleHeight, so in portrait the
                    // title's bottom edge lands at the button's centred top without the 5dp shift;
                    // for example 30 + 40 - 40 = 30.
                    float titale_y_top = title0avY -buttonHeight * 0.5f;


                    if(!ViewUtils.isScreenLandscape(CALBackgroundThemesView.this.getContext())) {

                        titale_y_top = (float)(titale_y_top + titleHeight);
                    }



                    //5、设置cell的x，y，width，height

                    View itemContainer = CALBackgroundThemesView.this.viewItemButtons.get(i);


                    // Forces every positioned item to be shown, whatever visibility it had before.
                    if (itemContainer.getVisibility() != View.VISIBLE) {
                        itemContainer.setVisibility(View.VISIBLE);
                    }

                    // Each button type rebuilds its own drawable here; any other view type keeps
                    // its current background.
                    if (itemContainer instanceof CALCirclePatternButton) {
                        ((CALCirclePatternButton) itemContainer).updateBackground();
                    } else if (itemContainer instanceof CALCircleThemeButton) {
                        ((CALCircleThemeButton) itemContainer).updateBackground();
                    } else if (itemContainer instanceof CALRectThemeButton) {
                        ((CALRectThemeButton) itemContainer).loadBackground();
                    }



                    FrameLayout.LayoutParams itemParams= (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
                    itemParams.gravity = Gravity.LEFT|Gravity.TOP;
                    itemParams.leftMargin = (int)(x);
                    itemParams.topMargin =(int) (top);
                    itemParams.width = itemWidth;
                    itemParams.height = buttonHeight;
                    // Parameters are applied only to views that are children of the row, which in
                    // practice means only portrait.
                    if (rowContainer.equals(itemContainer.getParent()))
                        rowContainer.updateViewLayout(itemContainer, itemParams);

                    //设置title的x，y，width，height
                    if(!ViewUtils.isScreenLandscape(CALBackgroundThemesView.this.getContext())) {

                        // Only the first column places the single title, aligned to the first
                        // button.
                        if (column == ZERO_INDEX && titleViews.size() > 0) {
                            TextView title = titleViews.get(0);
                            FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) title.getLayoutParams();

                            int padding = ScreenUtils.dipToPixels(AppState.getApplication(),7.0f);
                            // The padding is rounded up to even before halving; for example 21px
                            // becomes 22, giving an offset of 11.
                            if(padding%2 !=0) padding++;

                            titleParams.leftMargin = itemParams.leftMargin + (padding>>1);
                            titleParams.width = itemParams.width;
                            titleParams.height = titleHeight;
                            titleParams.topMargin = (int) titale_y_top - titleParams.height;
                            title.setVisibility(View.VISIBLE);
                            title.setLayoutParams(titleParams);
                            title.bringToFront();
                        }
                    }
                    else
                    {
                        // In landscape the title is hidden instead of positioned, and this is
                        // repeated for each item.
                        if(CALBackgroundThemesView.this.titleViews!=null && CALBackgroundThemesView.this.titleViews.size()>0 && CALBackgroundThemesView.this.titleViews.get(0)!=null)
                        CALBackgroundThemesView.this.titleViews.get(0).setVisibility(View.GONE);
                    }
                }

            }
        });
    }
    
    @Override
    public int getMenuTotalHeightInPixels(){
    	// A fixed 60dp, independent of itemSize and the number of items.
    	return ScreenUtils.dipToPixels(AppState.getApplication(),60);
    }
    
    @Override
    public int getNumberOfMenuItems() {
        return menuItemCount;
    }

    @Override
    public final MenuBackgroundState getMenuItem(int index) {
        // Indexes at or beyond the number of created buttons return null, which can happen below
        // menuItemCount.
        if (index < 0 || index >= this.menuItems3.size())
            return null;

        return this.menuItems3.get(index);
    }
    
    @Override
    public final void inflateLayout(){
        LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must provide these four ids; resetViews and relayout use scrollView,
        // rowContainer and titleLayout without null checks.
        li.inflate(R.layout.cal_wd_menu_view_calendar_themes, this, true);
        
        LinearLayout layoutScroll = this.findViewById(R.id.layout_scrolls);
        scrollView = this.findViewById(R.id.scroll_theme);
        rowContainer = this.findViewById(R.id.row_theme);
        titleLayout = this.findViewById(R.id.layout_title);
    }
    
    /**
     * Same computation as getLineRect; relayout uses it to place the title and getLineRect to
     * place the button.
     */
    public final Rect getMenuItemBounds(int itemIndex) {
        int lineCount = getLineCount();
        double lineH = itemHeight;
        Rect menuRect = this.getMenuBarRect();
        if (this.itemCount > lineCount) {
            double y = menuRect.top + ZERO_INDEX * lineH;
            menuRect = new Rect((int) (0),
                    (int) (y), (int) (0 + menuRect.width()),
                    (int) (y + lineH));

        }
        return menuRect;
    }
    
    /**
     * Removing all children first lets arrangeItems add the same item views again, because
     * Android's addView throws for a child that already has a parent.
     */
    public final void resetViews(){
        rowContainer.removeAllViews();
        titleLayout.removeAllViews();
        viewItemButtons.clear();
        // Returns the scroll to the start so that a rebuilt row shows its first item.
        scrollView.scrollTo(0, 0);
        this.collectItems();
        this.arrangeItems();
        this.relayout();
    }

    @Override
    public int getLines(){
        return getLineCount();
    }
    /**
     * The menu always has exactly one line; both rect methods compare itemCount against this.
     */
    private int getLineCount()
    {
        return 1;
    }

    private float getVisibleCountOneLine()
    {
        // Landscape allows 9.5 visible items, portrait uses the constructor's visibleCount.
        if(ViewUtils.isScreenLandscape(this.getContext()))
            return 9.5f;
        else
            return visibleCount;
    }

    public ArrayList<TextView> titleViews  = new ArrayList<TextView>();
    /**
     * Stays 0 until arrangeItems runs in portrait, so in landscape the bar rect and item positions
     * have no title offset.
     */
    public int titleHeight = 0;
    @StringRes
    public int[] titleResIds = {R.string.cal_TXT_MENU_BACKGROUND_THEME
                   ,R.string.cal_TXT_MENU_BACKGROUND_PATTERN
                    ,R.string.cal_TXT_MENU_BACKGROUND_THEME
        };

}
