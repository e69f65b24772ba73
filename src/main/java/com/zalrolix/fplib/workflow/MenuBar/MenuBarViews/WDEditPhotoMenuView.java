/*
 * Builds the photo editing menu bar. The constructor fills menuItems in a fixed order: replace,
 * rotate if enabled, vertical flip, horizontal flip, and filter if enabled. Each entry holds two
 * icons, a title and an action that calls back through this view's listener. createInstance builds
 * the view, installs an adapter and only then sets the listener. That order works because the
 * actions look the listener up on every click rather than keeping a copy.
 */
package com.zalrolix.fplib.workflow.MenuBar.MenuBarViews;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zalrolix.fplib.workflow.MenuBar.WDMenuItem;
import com.zalrolix.fplib.workflow.MenuBar.WDMenuView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import app.context.AppController;
import app.context.StringResources;
import app.display.ScreenUtils;

public class WDEditPhotoMenuView extends WDMenuView
{
	public static final int DEFAULT_INDEX = 0;

	/**
	 * Receives the edit commands from every entry; while it is null, each click does nothing.
	 */
	public MenuListener listener;

	/**
	 * With the defaults (rotate shown, filter hidden), the menu has four entries.
	 */
	public static final class MenuOptions
	{
		public boolean showRotate = true;
		public boolean showFilter = false;
	}

	public WDEditPhotoMenuView(Context context, MenuOptions options)
	{
		super(context);

		// This is only a provisional count; it is replaced at the end of the constructor once the
		// optional entries are known.
		menuCount = 4;
		menuItems = new ArrayList();

		// One variable is reused for every entry, but each block assigns a new WDMenuItem before
		// adding it, so no two entries share an object.
		WDMenuItem item;

		{
			item = new WDMenuItem();
			
			item.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_replace_normal);
			item.highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_replace_highlight);
			item.title = StringResources.getString(R.string.strReplace);
			item.action = new ReplaceMenuAction(this);
			
			menuItems.add(item);
		}

		// When rotate is shown it is the second entry, which moves the flip entries down one
		// position.
		if (options.showRotate)
		{
			item = new WDMenuItem();

			item.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_rotate);
			item.highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_rotate_h);
			item.title = StringResources.getString(R.string.strRotate);
			item.action = new RotateMenuAction(this);
			
			menuItems.add(item);
		}
		
		{
			item = new WDMenuItem();

			item.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_flipv);
			item.highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_flipv_h);
			item.title = StringResources.getString(R.string.TXT_VERTICAL_FLIP);
			item.action = new VerticalFlipMenuAction(this);
			
			menuItems.add(item);
		}

		{
			item = new WDMenuItem();

			item.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_fliph);
			item.highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_fliph_h);
			item.title = AppController.getInstance().appContext.getResources().getString(R.string.TXT_HORIXONTAL_FLIP);
			item.action = new HorizontalFlipMenuAction(this);
			
			menuItems.add(item);
		}

		if (options.showFilter)
		{
			item = new WDMenuItem();

			item.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_filter);
			item.highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_filter_h);
			item.title = StringResources.getString(R.string.TXT_Filter);
			item.action = new FilterMenuAction(this);
			
			menuItems.add(item);
		}

		// The count follows the options: three fixed entries plus one each for rotate and filter.
		// Defaults give 3 + 1 + 0 = 4; enabling both gives 5; disabling both gives 3.
		menuCount = menuItems.size();
	}

    public static WDEditPhotoMenuView createInstance(Context context, MenuOptions options, MenuListener listener)
	{
	    final WDEditPhotoMenuView menuView = new WDEditPhotoMenuView(context, options);

		// The adapter overrides nothing, so whatever MenuViewAdapter itself provides is used as
		// is.
		final WDMenuView.MenuViewAdapter adapter = new WDMenuView.MenuViewAdapter()
		{
		};

		menuView.setMenuViewAdapter(adapter);

		// The actions were created in the constructor, before this assignment, and they still see
		// this value because they read the field when clicked.
		menuView.listener = listener;
		
		return menuView;
	}

    @Override
    public int getMenuTotalHeightInPixels() {
        // The height is a fixed 60 dp, converted to pixels through ScreenUtils, whatever the
        // number of entries.
        return ScreenUtils.dipToPixels(AppController.getInstance().appContext, 60);
    }

    public MenuListener getmListener()
	{
		return listener;
	}

    /**
     * This writes the same public field, so the change applies to later clicks on every entry.
     */
    public void setmListener(MenuListener listener)
	{
		this.listener = listener;
	}

    /**
     * There is one callback per entry. onRotate and onFilter can only fire if the matching
     * MenuOptions flag put that entry into the menu.
     */
    public interface MenuListener {
        public void onReplace();
		public void onHorizontalFlip();
		public void onRotate();
		public void onFilter();
		public void onVerticalFlip();
	}

}
