package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alrolio.AlroLioFullUpdateTask;
import app.alrolio.AlroLioUpdateTask;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.menu.model.PageSlot;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioTabView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

/**
 * Bottom menu with a header row of equal-width tabs over a content area. Tabs and content frames
 * come from the adapter's PageSlots.
 */
public class CALMenuTabView extends CALMenuViewBase {
	public static final int	FIRST_TAB = 0;
	
	/** listener for when a tab has been selected     */
	public interface OnTabChangeListener {
	}

	/** provides the tabs     */
	public interface MenuTabViewAdapter {
		/**
		 * Header and content heights are given in dp and converted to pixels on load.
		 */
		public int	getCount();
		public int	getHeaderHeightDp();
		public int	getContentHeightDp();
		PageSlot	getItem(int index);
	}
	
	public MenuTabViewAdapter adapter		= null;
	public OnTabChangeListener tabChangeListener;
	/** the selected index     */
	public int selectedIndex = 0;
	public int headerHeight = 0;
	public int contentHeight = 0;
	public int tabCount = 0;
	public ArrayList<PageSlot> tabItems = new ArrayList<PageSlot>();
	public FrameLayout headerLayout = null;
	public FrameLayout contentLayout = null;
	public ArrayList<FrameLayout> tabViews = new ArrayList<FrameLayout>();
	
	public CALMenuTabView(final Context context) {
		super(context);
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cal_wd_menu_tab_view, this, true);
		headerLayout = findViewById(R.id.header_layout);
		contentLayout = findViewById(R.id.content_layout);
	}

	private MenuTabViewAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * One tab is built for every index below both tabCount and the size of tabItems. The method
	 * ends by selecting tab 0.
	 */
	public final void rebuildTabs() {
		headerLayout.removeAllViews();
		contentLayout.removeAllViews();
		tabViews = new ArrayList<FrameLayout>();
		for(int index = 0; index < tabCount && index < tabItems.size(); index++) {
			//  the tab item
			PageSlot item = tabItems.get(index);
			//  the tab itself
			FrameLayout tab = new FrameLayout(context);
			// Hidden items still get a tab, disabled and at 30% alpha, so every tab keeps its
			// index.
			tab.setEnabled(item.visible);
			if(item.visible)
				tab.setAlpha(1.0f);
			else
				tab.setAlpha(.3f);
			// The tag is the tab's index. Clicks pass it to setSelectedIndex, and layoutTabs uses
			// it for the left offset.
			tab.setTag(index);
			//  handle the click
			tab.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View view) {
					//  get the index
					int index = (Integer) view.getTag();
					//  ignore
					if(index < 0)
						return;
					//  select the tab
					setSelectedIndex(index);
				}
			});
			//  add the tab itself
			headerLayout.addView(tab);
			tabViews.add(tab);
			//  add the image or label if specified
			if(item.image != null) {
				//  configure the tab for centered content
				FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams)tab.getLayoutParams();
				tabParams.gravity = Gravity.CENTER;
				tab.setLayoutParams(tabParams);
				//  center the image
				ViewGroup.LayoutParams itemParams = item.image.getLayoutParams();
				FrameLayout.LayoutParams imageParams = null;
				if(itemParams != null)
					imageParams = new FrameLayout.LayoutParams(itemParams.width, itemParams.height);
				else
					imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imageParams.gravity = Gravity.CENTER;
				if(item.image.getParent() instanceof ViewGroup)
					((ViewGroup)item.image.getParent()).removeView(item.image);
				tab.addView(item.image, imageParams);
			} else if(item.label != null && item.label.length() > 0) {
				//  use a label
				TextView label = new TextView(context);
				label.setText(item.label);
				label.setTextColor(Color.WHITE);
				tab.addView(label);
				//  center the label
                label.setGravity(Gravity.CENTER);
			}
		}
		//  add all slots
		for(int index = 0; index < tabItems.size(); index++) {
			PageSlot item = tabItems.get(index);
			if(item.frame != null) {
				contentLayout.addView(item.frame);
			}
		}
		//  and select the first tab
		setSelectedIndex(FIRST_TAB);
	}
	/** loads the PageSlots provided by the adapter    */
	public final void loadAdapterData(MenuTabViewAdapter adapter) {
		// A null adapter leaves all previous tab state as it was.
		if(adapter == null)
			return;
		//  load the adapter definitions
		//  get the heights
		headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), adapter.getHeaderHeightDp());
		contentHeight = ScreenUtils.dipToPixels(AppState.getApplication(), adapter.getContentHeightDp());
		//  get the tab count
		tabCount = adapter.getCount();
		//  re-create the tab items
		tabItems = new ArrayList<PageSlot>();
		for(int index = 0; index < tabCount; index++) {
			// Null items are skipped, so tabItems.size() can end up smaller than tabCount.
			PageSlot item = adapter.getItem(index);
			if(item != null)
				tabItems.add(item);
		}
	}

	public final void layoutTabs() {
		//  get the total menu bar dimensions
		Rect menuBarRect = getMenuBarRect();
		//  get our layout parameters
		FrameLayout.LayoutParams myParams = (FrameLayout.LayoutParams) getLayoutParams();
		//  calculate our dimensions
		myParams.width = menuBarRect.width();
		myParams.height = menuBarRect.height();
		//  set our dimensions
		setLayoutParams(myParams);
		
		// Header and content must sit in a LinearLayout, and this view in a FrameLayout, or these
		// casts throw.
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
		headerParams.width = menuBarRect.width();
		headerParams.height = headerHeight;
		headerLayout.setLayoutParams(headerParams);

		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		contentParams.width = menuBarRect.width();
		contentParams.height = contentHeight;
		contentLayout.setLayoutParams(contentParams);

		//  calculate tab widths and headers
		int tabWidth = menuBarRect.width() / tabCount;
		int tabHeight = headerHeight;
		//  position the tabs
        for(int index = 0; index < tabViews.size(); index++) {
			//  get the tab view
			FrameLayout tab = tabViews.get(index);
			// Tabs are placed side by side by stored index. With a 1080 px bar and 4 tabs,
			// tabWidth is 270 and tab 2 starts at 540. Integer division can leave up to tabCount-1
			// px unused, and a tabCount of 0 throws ArithmeticException.
			int pos = (Integer)tab.getTag();
			//  get the layout parameters
			FrameLayout.LayoutParams tabParams = (FrameLayout.LayoutParams)tab.getLayoutParams();
			//  layout
			tabParams.gravity = Gravity.TOP | Gravity.LEFT;
			tabParams.width = tabWidth;
			tabParams.height = tabHeight;
			tabParams.leftMargin = (pos * tabWidth);
			tab.setLayoutParams(tabParams);
		}
		//  position the content
		for(int index = 0; index < tabItems.size(); index++) {
			PageSlot item = tabItems.get(index);
			if(item.frame != null) {
				FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)item.frame.getLayoutParams();
				frameParams.gravity = Gravity.TOP | Gravity.LEFT;
				frameParams.width = menuBarRect.width();
				frameParams.height = contentHeight;
				item.frame.setLayoutParams(frameParams);
			}
		}
	}

	/**
	 * Returns the rectangle that represents the entire menu bar's dimensions on the screen.
	 * This method could be overridden with different implementations.
	 * For example, the current method presupposes that you are in full screen mode.
	 * @return the entire menu bar rectangle
	 */
	public Rect getMenuBarRect() {
		// The context must be an Activity. The bar is anchored to the bottom of the display: a
		// 1920 px display with a 48 px header and 200 px content gives a top of 1672.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		height = height - (headerHeight + contentHeight);
		return new Rect(0, height, width, dm.heightPixels);
	}

	/**
	 * Returns the selected index
	 * @return the index
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Tabs are re-laid out only when bounds change. layoutTabs sets new layout params, and
		// those request another layout.
		if (changed) {
            layoutTabs();
		}
	}

	/**
	 * Sets the adapter providing the tabs
	 * @param adapter the adapter for the tab data
	 */
	public void setMenuTabViewAdapter(final MenuTabViewAdapter adapter) {
		//  store the adapter
		this.adapter = adapter;
		//  load properties from the adapter
		loadAdapterData(adapter);
		//  rebuild the tab contents
		rebuildTabs();
	}
	
	/**
	 * Sets the listener for tab change events
	 * @param listener the listener
	 */
	public void setOnTabChangeListener(final OnTabChangeListener listener) {
	    tabChangeListener = listener;
	}
	
	/**
	 * Sets the selected index
	 * @param index the index
	 */
	public void setSelectedIndex(final int index) {
		//  store the index
		selectedIndex = index;
        //  ensure shown
        int tabTagCount = tabViews.size();
        // Rebuilds from the adapter when there are no tabs but the adapter has items, or the
        // counts differ. rebuildTabs
        // re-enters here with tab 0, and that nested call does not rebuild again because the
        // counts then match.
        if((getAdapter() != null && tabTagCount < 1 && getAdapter().getCount() > 0) || tabTagCount != tabItems.size())
            if(getAdapter() != null) {
                loadAdapterData(getAdapter());
                rebuildTabs();
            }

		FrameLayout selectedContent = null;
		// An out-of-range index is still stored and still notified, but no tab or content changes.
		if (index >= 0 && index < tabTagCount) {
            //  get the selected content
            selectedContent = tabItems.get(index).frame;
			//  update selected states of the tabs
			for(int tabIndex = 0; tabIndex < tabViews.size(); tabIndex++) {
				FrameLayout tab = tabViews.get(tabIndex);
				FrameLayout content = tabItems.get(tabIndex).frame;
				if(tabIndex == index)
					tab.setBackgroundColor(getResources().getColor(R.color.clrBottomTabMenuSelectedColor));
				else
					tab.setBackgroundColor(getResources().getColor(R.color.clr_bottom_tab_menu_header_color));
				//  update the content display if there is a selected item
				if(selectedContent != null)
					if(tabIndex == index) {
						if(content != null)
							content.setVisibility(View.VISIBLE);
					} else {
						if(content != null)
							content.setVisibility(View.GONE);
					}
			}
		}
		requestLayout();
        invalidate();
        // if tabChangeListener is null, return!
        if (tabChangeListener == null) {
            return;
        }
        //  notify the listener
        final CALAlroLioTabView.MenuListener l = ((CALAlroLioTabView) tabChangeListener).menuListener;
        if(l != null) {
            // Tab 0 and tabs 1 to 4 sync the header and content menus. Any other index only
            // reaches layoutChangedListener.
            if(index == 0) {
                if(((CALAlroLioManager) l).headerMenuTab.isShowing()) {
                    ((CALAlroLioManager) l).captionSettings.save();
                    if(((CALAlroLioManager) l).headerMenuTab.getSelectedIndex() != 0)
                        ((CALAlroLioManager) l).headerMenuTab.setSelectedIndex(0);
                } else if(((CALAlroLioManager) l).contentMenuTab.isShowing()) {
                    ((CALAlroLioManager) l).contentMenuTab.hide(true, null);
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one.
                    Handler handler = new Handler();
                    handler.post(new AlroLioUpdateTask((CALAlroLioManager) l));
                    if(((CALAlroLioManager) l).headerMenuTab.getSelectedIndex() != 0)
                        ((CALAlroLioManager) l).headerMenuTab.setSelectedIndex(0);
                    ((CALAlroLioManager) l).captionSettings.save();
                }
                ((CALAlroLioManager) l).contentMenuTab.setVisibility(View.GONE);
            } else if(index == 1 || index == 2 || index == 3 || index == 4) {
                ((CALAlroLioManager) l).captionSettings.reset();
				if(((CALAlroLioManager) l).headerMenuTab.isShowing()) {
                    Handler handler = new Handler();
                    // The full update is posted 240 ms after this call rather than run at once.
                    handler.postDelayed(new AlroLioFullUpdateTask((CALAlroLioManager) l), 240);
				    if(((CALAlroLioManager) l).contentMenuTab.getSelectedIndex() != index)
				        ((CALAlroLioManager) l).contentMenuTab.setSelectedIndex(index);
                } else if(((CALAlroLioManager) l).contentMenuTab.isShowing() && ((CALAlroLioManager) l).contentMenuTab.getSelectedIndex() != index) {
                    ((CALAlroLioManager) l).contentMenuTab.setSelectedIndex(index);
				}
			}

			// Called for every index once a menu listener exists, after the tab-specific handling.
			if(((CALAlroLioManager) l).layoutChangedListener != null) {
				((CALAlroLioManager) l).layoutChangedListener.onLayoutChanged(index);
			}
			//refresh the font menu after change menu pages
			if(index == 1) {
				((CALAlroLioManager) l).contentMenuTab.setFontMenuFont(((CALAlroLioManager) l).captionSettings.getImage());
				((CALAlroLioManager) l).headerMenuTab.setFontMenuFont(((CALAlroLioManager) l).captionSettings.getImage());
			}
		}
	}

}
