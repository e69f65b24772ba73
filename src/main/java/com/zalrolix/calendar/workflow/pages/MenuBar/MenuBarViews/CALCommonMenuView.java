/*
 * Bottom menu bar for a calendar page, holding theme, arrange pages, an optional metadata entry,
 * options and delete page as MenuBackgroundState items. createInstance first sets the shared
 * static layout indices from menuType and then builds the view. The constructor's delete-title
 * choice reads menuItemCount, so those statics must be set before construction, and then refresh
 * runs. The base class reads items through getNumberOfMenuItems and getMenuItem. The metadata
 * entry exists only when menuType is 1, giving five items instead of four.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;
import menuactions.ArrangePagesMenuAction;
import menuactions.DeletePageMenuAction;
import menuactions.MetadataMenuAction;
import menuactions.OptionsMenuAction;
import menuactions.ThemeMenuAction;
import app.resources.CurrencyFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CALCommonMenuView extends CALMenuView
{
    /**
     * Fixed at construction; it decides whether the metadata item is built and is read back
     * through getMenuType.
     */
    public int menuType; /* 1 adds the metadata menu item */
    /**
     * Static and shared by every instance: each createInstance call overwrites these values, so
     * they reflect the most recent menuType.
     */
    public static int patternItemIndex = 2;
    public static int arrangeItemIndex = 3;
    public static int menuItemCount = 4;
    /**
     * Raw list holding only MenuBackgroundState objects, cast back on each read.
     */
    public ArrayList menuItems4 = null;

    /**
     * Held weakly, so this menu does not keep the fragment alive; get() can return null once the
     * fragment is collected.
     */
    public WeakReference<CALPageBaseFragment> ixriTraFragment;

    public CALCommonMenuView(Context context, int menuType)
    {
        super(context);
        this.menuType = menuType;

        menuItems4 = new ArrayList();
        MenuBackgroundState mbs;

        // ======================================================================================
        // theme
        mbs = new MenuBackgroundState();
        // Each item's view is left null here; only the bitmaps, title and action are set in the
        // constructor.
        mbs.view = null;
        mbs.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_background);
        mbs.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_background_h);
        mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_THEME);
        mbs.listener = new ThemeMenuAction(this);
        menuItems4.add(mbs);

        // ======================================================================================
        // arrange pages
        mbs = new MenuBackgroundState();
        mbs.view = null;
        mbs.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_arrangepage);
        mbs.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_arrangepage_h);
        mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_ARRANGEPAGES);
        mbs.listener = new ArrangePagesMenuAction(this);
        menuItems4.add(mbs);

        // ======================================================================================
        // metadata
        if (menuType == 1) {
            mbs = new MenuBackgroundState();
            mbs.view = null;
            mbs.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_metadata);
            // The metadata item uses the same bitmap for both states.
            mbs.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_metadata);
            mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_METADATA);
            mbs.listener = new MetadataMenuAction(this);
            menuItems4.add(mbs);
        }

        // ======================================================================================
        // options
        mbs = new MenuBackgroundState();
        mbs.view = null;
        mbs.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_my_calendar);
        mbs.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_my_calendar_h);
        mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_OPTIONS);
        mbs.listener = new OptionsMenuAction(this);
        menuItems4.add(mbs);

        // ======================================================================================
        // delete page
        mbs = new MenuBackgroundState();
        mbs.view = null;
        mbs.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_deletepage);
        mbs.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_deletepage_h);
        
        // decide which title to display for image "Delete Page"
        boolean smallScreen = false;
        // For the regions tested here, the physical diagonal decides the title. It uses real pixel
        // size over xdpi and ydpi: 480x800 at 240 dpi gives 2 by 3.33 inches, a diagonal of about
        // 3.89, which is below 4.3 and so counts as small. 1080x1920 at 480 dpi gives 2.25 by 4,
        // about 4.59, which is not small.
        if (CurrencyFormatter.isUS() == true ||
             CurrencyFormatter.isUK() == true ||
             CurrencyFormatter.isIE() == true) {
            // physical screen diagonal in inches
            Context application = AppState.getApplication();
            Display display = ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics densityMetrics = application.getApplicationContext().getResources().getDisplayMetrics();
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            float widthPixels = realMetrics.widthPixels;
            float heightPixels = realMetrics.heightPixels;
            double widthSquared = Math.pow(widthPixels / densityMetrics.xdpi, 2.0);
            smallScreen = Math.sqrt(Math.pow(heightPixels / densityMetrics.ydpi, 2.0) + widthSquared) < 4.3;
        }
        if (smallScreen) {
            mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_DELETEPG);
        }
        else if ((CurrencyFormatter.isFR() == true && menuItemCount == 5) ||
                 CurrencyFormatter.isNL() == true ||
                 CurrencyFormatter.isBE() == true ) {
            mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_DELETEPG);
        }
        else {
            mbs.title = CurrencyFormatter.getString(R.string.cal_TXT_MENU_DELETEPAGE);
        }
        
        mbs.listener = new DeletePageMenuAction(this);
        menuItems4.add(mbs);
    }

    public static CALCommonMenuView createInstance(Context context, int menuType)
    {
        // Sets the statics before construction because the constructor reads menuItemCount; any
        // menuType other than 1 falls to the four-item values.
        if (menuType == 1) {
            patternItemIndex = 3;
            arrangeItemIndex = 4;
            menuItemCount = 5;
        }
        else {
            patternItemIndex = 2;
            arrangeItemIndex = 3;
            menuItemCount = 4;
        }
        
        CALCommonMenuView view = new CALCommonMenuView(context, menuType);

        // Called only after every item is in menuItems4, so the refresh sees the full list.
        view.refresh();
        
        return view;
    }
    
    @Override
    public int getMenuLineHeight()
    {
    	// Both heights are 60 dp but come from two different conversion helpers.
    	return ScreenUtils.dp2px(60);
    }

    @Override
    public int getMenuTotalHeightInPixels() {
    	return ScreenUtils.dipToPixels(AppState.getApplication(), 60);
    }

	public int getMenuType() {
        return menuType;
    }

    @Override
    public int getNumberOfMenuItems() {
        return menuItems4.size();
    }

    @Override
    public final MenuBackgroundState getMenuItem(int i){
        // Out-of-range indexes, negatives included, return null instead of throwing.
        if (i >= 0 && i < menuItems4.size()){
            MenuBackgroundState item = (MenuBackgroundState )menuItems4.get(i);
            return item;
        }
        else{
            return null;
        }
    }
    
    /**
     * Sets the visibility of item i to the flag. An index at or beyond the size is ignored. A negative index throws
     * inside the try, and the exception is caught and printed.
     */
    public final void highlightItem(int i, boolean bool){
        if(null != menuItems4 && menuItems4.size()>i){
            try{
                MenuBackgroundState item = (MenuBackgroundState) menuItems4.get(i);
                if (null != item){
                    item.visible = bool;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setIxriTraFragmentObj(CALPageBaseFragment fragmentObj)
    {
        // Each call wraps the fragment in a fresh weak reference, replacing the previous one.
        ixriTraFragment = new WeakReference<CALPageBaseFragment>(fragmentObj);
    }
}
