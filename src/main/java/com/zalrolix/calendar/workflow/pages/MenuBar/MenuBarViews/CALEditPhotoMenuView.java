/*
 * Builds the photo-editing menu. The constructor fills a list with five entries (replace, rotate,
 * vertical flip, horizontal flip, filter), and each entry holds a normal icon, a highlight icon, a
 * title and a callback object. Each callback keeps a reference back to this view. When an entry
 * fires, the callback forwards to whichever EditPhotoListener is stored in the listener field at
 * that moment. The base menu class reads entries through getMenuItem and getNumberOfMenuItems, and
 * sizes the bar from the two 60 dp height methods.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.resources.CurrencyFormatter;
import text.MessageBuilder;

import java.util.ArrayList;

public class CALEditPhotoMenuView extends CALMenuView {
    /**
     * Receiver for the edit commands, with one method per menu entry; each method is called by the
     * matching action class.
     */
    public interface EditPhotoListener {
        void onReplace();
        void onFlipHorizontal();
        void onRotate();
        void onFilter();
        void onFlipVertical();
    }

    /**
     * Entries in display order; getMenuItem indexes straight into this list.
     */
    public ArrayList menuItems6 = null;
    public EditPhotoListener listener;
    public static final int INDEX_NONE = 0;

	/**
	 * Refreshing before the listener is set is harmless, because the action objects look up the
	 * listener only when an entry fires, not when they are created.
	 */
	public static CALEditPhotoMenuView createInstance(Context context, EditPhotoListener listener) {
		CALEditPhotoMenuView theView = new CALEditPhotoMenuView(context);
		theView.refresh();
        theView.setmListener(listener);

	    return theView;
	}

    public EditPhotoListener getmListener() {
        return listener;
    }

    public void setmListener(EditPhotoListener l) {
        this.listener = l;
    }

    public CALEditPhotoMenuView(Context activity) {
		super(activity);

        menuItems6 = new ArrayList();

        MenuBackgroundState menuItem = new MenuBackgroundState();

        menuItem.view = null;
        // background holds the normal icon and previewBitmap the highlighted one; every entry
        // below uses the same pairing.
        menuItem.background = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_replace_normal);
        menuItem.previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_replace_highlight);
        menuItem.title = MessageBuilder.getString(R.string.cal_strReplace);
        menuItem.listener = new ReplaceMenuAction(this);

        menuItems6.add(menuItem);

            menuItem = new MenuBackgroundState();

            menuItem.view = null;
            menuItem.background = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_rotate);
            menuItem.previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_rotate_h);
            menuItem.title = MessageBuilder.getString(R.string.cal_strRotate);
            menuItem.listener = new RotateMenuAction(this);
            menuItems6.add(menuItem);

            menuItem = new MenuBackgroundState();

            menuItem.view = null;
            menuItem.background = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_flipv);
            menuItem.previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_flipv_h);
            menuItem.title = MessageBuilder.getString(R.string.cal_TXT_VERTICAL_FLIP);
            menuItem.listener = new FlipVerticalMenuAction(this);
            menuItems6.add(menuItem);

            menuItem = new MenuBackgroundState();

            menuItem.view = null;
            menuItem.background = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_fliph);
            menuItem.previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_fliph_h);
            menuItem.title = MessageBuilder.getString(R.string.cal_TXT_HORIXONTAL_FLIP);
            menuItem.listener = new FlipHorizontalMenuAction(this);
            menuItems6.add(menuItem);

            menuItem = new MenuBackgroundState();

            menuItem.view = null;
            menuItem.background = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_filter);
            menuItem.previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cal_menu_icon_filter_h);
            menuItem.title = CurrencyFormatter.getString(R.string.cal_TXT_Filter);
            menuItem.listener = new FilterMenuAction(this);
            menuItems6.add(menuItem);
	}

	@Override
	public final MenuBackgroundState getMenuItem(int index){
        // Out-of-range indexes return null instead of throwing; for example, -1 and 5 both give
        // null with the five entries built here.
        if ((index < INDEX_NONE) || (index >= menuItems6.size()))
            return null;

        return (MenuBackgroundState)menuItems6.get(index);
	}

	@Override
	public int getNumberOfMenuItems() {
			// This fixed count matches the five entries added in the constructor, so adding or
			// removing an entry means changing it too.
			return 5;
	}

	@Override
	public int getMenuLineHeight() {
		// This method and getMenuTotalHeightInPixels both convert 60 dp to pixels, through
		// different helpers; keep them in step if the bar height changes.
		return ScreenUtils.dp2px(60);
	}
	
	@Override
	public int getMenuTotalHeightInPixels() {
		return ScreenUtils.dipToPixels(AppState.getApplication(),60);
	}
}
