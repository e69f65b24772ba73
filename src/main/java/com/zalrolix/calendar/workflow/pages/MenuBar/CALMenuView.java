/*
 * Lays out a bottom menu bar of items across the full screen width, in one or more lines. refresh
 * runs collectItems, which snapshots the line height and the non-null items from the abstract
 * hooks. It then runs arrangeItems, which gives each item a reused or new CALMenuViewButton, or
 * the item's own view, and places it by margins inside main_layout. menuItems and viewItemButtons
 * stay aligned by index and getItemWidth reads both, so collectItems must run before any layout.
 * relayout repeats the placement using the existing params whenever the bar's size changes, with a
 * special arrangement when there are exactly two items.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.core3.AppState;
import app.display.ScreenUtils;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CALMenuView
extends CALMenuViewBase
{
    /**
     * Height in pixels of one menu line, from getMenuLineHeight; the bar's height is this times
     * getLines().
     */
    public int                          itemHeight = 0;
    public int                          itemCount = 0;
    /**
     * MenuBackgroundState items kept by collectItems; index i here matches index i in
     * viewItemButtons.
     */
    public ArrayList                    menuItems = null;
    /**
     * Holds, per item index, either a CALMenuViewButton or the item's own view; arrangeItems trims
     * it to itemCount.
     */
    public List<View>                   viewItemButtons = new ArrayList<View>();

    public CALMenuView(Context context)
    {
        super(context);
        // The context field must be set before inflateLayout, which reads it to get the inflater.
        this.context = context;
        this.inflateLayout();
    }

    /**
     * Places every item in main_layout, centring each on its column and vertically within its
     * line. Buttons are reused by index, so calling this again after collectItems updates the bar
     * in place.
     */
    public void arrangeItems()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidthInPixels = metrics.widthPixels;
        double defaultGap = this.getIconOrViewWidth();
        // getLines() is 0 when there are no items, so it is clamped to avoid dividing by zero.
        int lines = Math.max(1, this.getLines());
        // Integer division rounded up. A button's column is i % numberInLine and its line is
        // i / numberInLine (see getLineRect).
        int numberInLine = (this.itemCount + lines - 1) / lines;
        // widen the side margin until the gap no longer exceeds the item width or twice the margin
        double margin = defaultGap * 0.5;
        double gap;
        // Example: a screen 1080 px wide, a first item 100 px wide and 4 items per line. The
        // margin starts at 50 with a gap of (1080 - 100) / 3 = 326.7, and the loop first stops at
        // margin 136, gap 269.3, since 269.3 / 136 < 2. The centres are then 136, 405, 675 and
        // 944. The last centre is always the width minus the margin, so the row is symmetric.
        while(true)
        {
            gap = (screenWidthInPixels - margin * 2) / (numberInLine - 1);
            if(gap <= defaultGap || gap * 1.0 / margin < 2)
                break;

            margin+=1;
        }

        Rect menuBarRect = this.getMenuBarRect();
        int buttonHeight = this.getMenuButtonHeight();
        ViewGroup maskLayout = (FrameLayout) this.findViewById(R.id.main_layout);
        for(int i=0;i<this.itemCount;i++)
        {
            MenuBackgroundState item = (MenuBackgroundState)this.menuItems.get(i);
            if(item.view == null) {
                CALMenuViewButton button;
                // Every earlier pass leaves at least i entries in the list, so a newly created
                // button is appended at exactly index i.
                if (this.viewItemButtons.size() > i)
                    button = (CALMenuViewButton) this.viewItemButtons.get(i);
                else
                    button = new CALMenuViewButton(this.context);

                ItemClickBridge clickBridge = new ItemClickBridge(item);
                // bind takes the icon size from the background bitmap and uses the preview bitmap
                // as the pressed image; the bridge forwards clicks to item.listener.
                button.bind(item.background, item.previewBitmap, item.title, clickBridge);
                // The item's visible flag only enables or dims the button; the view itself stays
                // shown.
                button.setEnable(item.visible);
                // A new button has not been measured yet, so this may lay out against a height of
                // 0; the button's onSizeChanged runs it again once it has a size.
                button.layoutChildren();

                boolean found = false;
                // CALMenuViewButton does not override equals, so this is an identity check and
                // only a newly created button gets appended.
                for (View existBtn : this.viewItemButtons) {
                    if (existBtn.equals(button)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    this.viewItemButtons.add(button);

                // Must follow the append above, since getItemWidth reads the button at index i to
                // measure its caption.
                int width = this.getItemWidth(i);
                double centerPos = (margin + (i % numberInLine) * gap);
                // Example: a centre of 405 and a width of 120 give a left edge of 345.
                double xPos = centerPos - width * 0.5;
                if(this instanceof CALCommonMenuView)
                {
                    // Menu type 1 shifts every button 5dp to the left.
                    if(((CALCommonMenuView)this).getMenuType() == 1)
                        xPos -= ScreenUtils.dipToPixels(AppState.getApplication(), 5.0f);
                }

                Rect lineRect = this.getLineRect(i);
                // The button sits inside the bar, so y is measured from the bar's top and the
                // button is centred in its line. With 150 px lines and a 150 px button, the second
                // line gives y = 150 + 75 - 75 = 150.
                double yPos = lineRect.top - menuBarRect.top;
                double height = lineRect.height();
                double centerYPos = (yPos + height * 0.5);
                yPos = centerYPos - buttonHeight * 0.5;

                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // LEFT|TOP gravity makes the margins absolute offsets from the bar's top-left
                // corner.
                fl.gravity = Gravity.LEFT | Gravity.TOP;
                fl.leftMargin = (int)xPos;
                fl.topMargin = (int)yPos;
                fl.width = width;
                fl.height = buttonHeight;
                // A reused button is already in the layout, so only its params are updated.
                if(button.getParent() == null)
                    maskLayout.addView(button, fl);
                else
                    maskLayout.updateViewLayout(button, fl);
                // Keeps the button drawn above the other children of main_layout.
                maskLayout.bringChildToFront(button);
            }
            else
            {
                // Custom views keep their own layout params and are not positioned here. They are
                // still kept at their index so that indices stay aligned.
                if(item.view.getParent() == null)
                    maskLayout.addView(item.view);
                if (this.viewItemButtons.size() > i)
                {
                    // The view previously at this index is detached unless it is the same custom
                    // view.
                    View old = this.viewItemButtons.set(i, item.view);
                    if(old != item.view)
                        maskLayout.removeView(old);
                }
                else
                    this.viewItemButtons.add(item.view);
            }
        }
        // Buttons left over from a longer earlier menu are removed.
        while(this.viewItemButtons.size() > this.itemCount)
        {
            View extra = this.viewItemButtons.remove(this.viewItemButtons.size() - 1);
            maskLayout.removeView(extra);
        }
    }

    /**
     * Takes a snapshot of the line height, the item count and the items. Null items are skipped,
     * and itemCount is then set to the number of items kept.
     */
    public final void collectItems()
    {
        this.itemHeight = this.getMenuLineHeight();
        this.itemCount = this.getNumberOfMenuItems();
        this.menuItems = new ArrayList();
        for(int i=0;i<this.itemCount;i++)
        {
            MenuBackgroundState item = this.getMenuItem(i);
            if(item == null)
                continue;
            this.menuItems.add(item);
        }
        this.itemCount = this.menuItems.size();
    }

    /**
     * Returns, in screen coordinates, the strip for the line that holds the item at index; when
     * every item fits in one line it returns the whole bar rect.
     */
    public Rect getLineRect(int index)
    {
        int limitCount = this.getLimitCountEachLine();
        double height = this.itemHeight;

        Rect menuBarRect = this.getMenuBarRect();
        int width = menuBarRect.width();

        double xPos = 0;
        double yPos = menuBarRect.top;
        if(this.itemCount > limitCount)
        {
            int lines = this.getLines();
            int numberInLine = (this.itemCount + lines - 1) / lines;
            int no = index / numberInLine;
            yPos+=height * no;
            menuBarRect = new Rect((int)xPos, (int)yPos, (int)(xPos + width), (int)(yPos + height));
        }

        return menuBarRect;
    }

    /**
     * Both getIconOrView methods size every item from the first one only: its custom view's layout
     * params if it has one, else its background bitmap. They return 0 when there are no items.
     */
    public int getIconOrViewHeight()
    {
        int sampleItemHeight = 0;
        if(this.itemCount > 0)
        {
            if(this.menuItems == null || this.menuItems.size() <= 0)
                return sampleItemHeight;
            MenuBackgroundState sampleMenuItem = (MenuBackgroundState)this.menuItems.get(0);
            if(sampleMenuItem.view != null)
                sampleItemHeight = sampleMenuItem.view.getLayoutParams().height;
            else
                sampleItemHeight = sampleMenuItem.background.getHeight();
        }
        return sampleItemHeight;
    }

    public int getIconOrViewWidth()
    {
        int sampleItemWidth = 0;
        if(this.itemCount > 0)
        {
            if(this.menuItems == null || this.menuItems.size() <= 0)
                return sampleItemWidth;
            MenuBackgroundState sampleMenuItem = (MenuBackgroundState) this.menuItems.get(0);
            if (sampleMenuItem.view != null)
                sampleItemWidth = ((FrameLayout.LayoutParams)sampleMenuItem.view.getLayoutParams()).width;
            else
                sampleItemWidth = sampleMenuItem.background.getWidth();
        }
        return sampleItemWidth;
    }

    public int getLimitCountEachLine()
    {
        // Ten items per line in landscape, five otherwise; the context must be a FragmentActivity.
        int limitCount = 10;
        FragmentActivity activity = (FragmentActivity)this.context;
        if(!ScreenUtils.isScreenLandscape(activity))
            limitCount = 5;

        return limitCount;
    }

    public int getLines()
    {
        int lines = 1;
        int limitCountEachLine = this.getLimitCountEachLine();
        // Rounds up: 7 items with a limit of 5 give (int)(1.4 + 0.99) = 2. Because the limit is 5
        // or 10, any remainder adds at least 0.1, so adding 0.99 always crosses the next integer,
        // while 10 items give (int)2.99 = 2. No items give 0.
        lines = (int)(this.itemCount * 1.0 / limitCountEachLine + 0.99);
        return lines;
    }

    /**
     * The bar spans the full display width at the bottom of the display, with one itemHeight per
     * line: a display 1920 px tall with 2 lines of 150 px gives top 1620 and bottom 1920.
     */
    public Rect getMenuBarRect()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidthInPixels = metrics.widthPixels;
        int screenHeightInPixels = metrics.heightPixels;

        int lineHeight = this.getLines() * this.itemHeight;

        double top = screenHeightInPixels - lineHeight;
        double left = 0;
        double right = left + screenWidthInPixels;
        double bottom = top + lineHeight;
        return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }

    public int getMenuButtonHeight()
    {
        // Defaults to 1, not 0, when there are no items.
        int itemButtonHeight = 1;
        if(this.itemCount > 0)
        {
            MenuBackgroundState menuItem = (MenuBackgroundState) this.menuItems.get(0);
            // When the first item has a custom view, the button height comes from that view;
            // otherwise buttons fill the whole line height.
            if(menuItem.view != null)
                itemButtonHeight = this.getIconOrViewHeight();
            else
                itemButtonHeight = this.itemHeight;
        }

        return itemButtonHeight;
    }

    public abstract int                 getMenuLineHeight();

    public abstract int                 getNumberOfMenuItems();

    public abstract MenuBackgroundState getMenuItem(int index);

    public List<View>                   getViewItemButtons()
    {
        return this.viewItemButtons;
    }

    /**
     * Width given to item i: the first item's sample width for custom views, otherwise the wider
     * of the button's icon and caption. The button must already be at index i in viewItemButtons.
     * An index past itemCount gives 0.
     */
    public final int                    getItemWidth(int i)
    {
        if(i >= this.itemCount)
            return 0;
        MenuBackgroundState item = (MenuBackgroundState)this.menuItems.get(i);
        int width = 0;
        if(item.view != null)
            width = this.getIconOrViewWidth();
        else
        {
            CALMenuViewButton button = (CALMenuViewButton) this.viewItemButtons.get(i);
            width = (int)(button.getButtonHorzontalSpace() * 1.0);
        }
        return width;
    }

    public void                         inflateLayout()
    {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attach set to true, which is how main_layout becomes
        // reachable through findViewById.
        inflater.inflate(R.layout.cal_wd_menu_view, this, true);
    }

    public final void refresh()
    {
        // Collecting must come first, since arrangeItems reads itemCount, itemHeight and menuItems
        // from it.
        this.collectItems();
        this.arrangeItems();
    }

    /**
     * Repositions the existing entries of viewItemButtons for the current screen without
     * collecting items again, after first resizing the bar to the current line count. It edits
     * each view's current layout params, so arrangeItems must already have attached the views.
     */
    public void relayout()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidthInPixels = metrics.widthPixels;

        // With exactly two items, only buttons captioned with the social logo or profile photo
        // strings are placed; every entry must be a CALMenuViewButton.
        if(this.itemCount == 2 )
        {
            Rect menuBarRect = this.getMenuBarRect();
            FrameLayout.LayoutParams menuBarLayoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
            menuBarLayoutParams.height = menuBarRect.height();
            this.setLayoutParams(menuBarLayoutParams);

            int buttonHeight = this.getMenuButtonHeight();
            for(int i=0;i<this.viewItemButtons.size();i++)
            {
                int width = this.getItemWidth(i);
                View button = this.viewItemButtons.get(i);
                String title = ((CALMenuViewButton) button).descText.getText().toString();
                // Buttons with an empty caption are left as they are.
                if(TextUtils.isEmpty(title))
                    continue;
                Rect lineRect = this.getLineRect(i);
                double yPos = lineRect.top - menuBarRect.top;
                double height = lineRect.height();
                double centerYPos = (yPos + height * 0.5);
                yPos = centerYPos - buttonHeight * 0.5;

                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)button.getLayoutParams();
                fl.topMargin = (int)yPos;
                fl.width = width;
                fl.height = buttonHeight;
                if(title.equals(this.context.getString(R.string.cal_MENU_TXT_SOCIAL_LOGO)))
                {
                    // Example: on a 1080 px screen, a logo 200 px wide is centred at 405, so its
                    // leftMargin is 305.
                    double xPos = screenWidthInPixels * 0.375;
                    xPos-= width * 0.5;
                    fl.leftMargin = (int)xPos;
                    ViewGroup maskLayout = this.findViewById(R.id.main_layout);
                    maskLayout.updateViewLayout(button, fl);
                }
                else if(title.equals(this.context.getString(R.string.cal_MENU_TXT_SOCIAL_PROFILE_PHOTO)))
                {
                    // Example: on a 1080 px screen, a photo button 200 px wide gets 540 + |270 -
                    // 200| / 2 = 575.
                    double xPos = screenWidthInPixels * 0.5;
                    double offset = screenWidthInPixels * 0.25;
                    offset = Math.abs(offset - width);
                    offset = offset * 0.5;
                    xPos+=offset;
                    fl.leftMargin = (int)xPos;

                    ViewGroup maskLayout = this.findViewById(R.id.main_layout);
                    maskLayout.updateViewLayout(button, fl);
                }
                else
                {
                    // Any other captioned button is hidden; the general branch below makes it
                    // visible again.
                    button.setVisibility(View.GONE);
                }

            }
        }
        else
        {
            double defaultGap = this.getIconOrViewWidth();
            int lines = Math.max(1, this.getLines());
            // Also clamped to 1 here, so the column count is never 0, even with no items.
            int numberInLine = Math.max(1, (this.itemCount + lines - 1) / lines);
            // widen the side margin until the gap no longer exceeds the item width or twice the margin
            double margin = defaultGap * 0.5;
            double gap;
            while (true) {
                gap = (screenWidthInPixels - margin * 2) / (numberInLine - 1);
                if (gap <= defaultGap || gap * 1.0 / margin < 2)
                    break;
                margin += 1;
            }

            Rect menuBarRect = this.getMenuBarRect();
            FrameLayout.LayoutParams menuBarLayoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            menuBarLayoutParams.height = menuBarRect.height();
            this.setLayoutParams(menuBarLayoutParams);
            ViewGroup maskLayout = this.findViewById(R.id.main_layout);
            int buttonHeight = this.getMenuButtonHeight();
            for (int i = 0; i < this.viewItemButtons.size(); i++) {
                int width = this.getItemWidth(i);
                double centerPos = (margin + (i % numberInLine) * gap);
                double xPos = centerPos - width * 0.5;
                if (this instanceof CALCommonMenuView) {
                    if (((CALCommonMenuView) this).getMenuType() == 1)
                        xPos -= ScreenUtils.dipToPixels(AppState.getApplication(), 5.0f);
                }

                Rect lineRect = this.getLineRect(i);
                double yPos = lineRect.top - menuBarRect.top;
                double height = lineRect.height();
                double centerYPos = (yPos + height * 0.5);
                yPos = centerYPos - buttonHeight * 0.5;

                View button = this.viewItemButtons.get(i);
                if (button.getVisibility() != View.VISIBLE)
                    button.setVisibility(View.VISIBLE);
                // Edits the button's current params in place and reapplies them.
                FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) button.getLayoutParams();
                fl.gravity = Gravity.LEFT | Gravity.TOP;
                fl.leftMargin = (int) xPos;
                fl.topMargin = (int) yPos;
                fl.width = width;
                fl.height = buttonHeight;
                maskLayout.updateViewLayout(button, fl);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change, such as a rotation that switches the per-line limit between 5 and 10,
        // recomputes lines and positions.
        this.relayout();
    }

    public void setViewItemButtons(List<View> buttons)
    {
        // Replaces the list itself; arrangeItems then reuses its entries by index as buttons.
        this.viewItemButtons = buttons;

    }
}
