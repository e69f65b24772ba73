/*
 * Bottom tab menu that places a row of header cells above content containers, both taken from a
 * tab settings adapter. setMenuTabViewAdapter loads the adapter into tabCount and tabs.
 * rebuildTabs then creates a clickable header cell for each tab up to tabCount, adds the tabs'
 * containers to the content area and ends with setSelectedIndex(0). Selecting a tab colors the
 * header cells, shows the selected tab's container, hides the others and notifies
 * tabChangeListener. All sizes come from getMenuBarRect, a strip at the screen bottom made of the
 * header, pre-header and content heights; layoutChildren applies it whenever the bounds change,
 * and updateLayoutParams applies it to this view itself.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.caption2.ThumbnailHolder;
import app.core3.AppState;
import app.display.ScreenUtils;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView.AlroLioTabSettings;

import java.util.ArrayList;

public class WDMenuTabView extends WDMenuViewBase{
	
	//
	// const
	//
	public static final int NONE = 0;

	//
	// instance vars
	//
	public TabMenuAdapter adapter = null;
	public OnTabChangeListener tabChangeListener;
	
	public int selectedIndex = 0;
	public int headerHeight = 0;
	public int preHeaderHeight = 0;
	public int contentHeight = 0;
	/**
	 * This is the number of header slots. layoutChildren divides the bar width by it, so it must
	 * be above zero by the time layout runs.
	 */
	public int tabCount = 0;
	
	/**
	 * Holds ThumbnailHolder items, and every reader casts each element back to that type.
	 */
	public ArrayList tabs = new ArrayList<>();
	
	public FrameLayout headerLayout = null;
	public FrameLayout contentLayout = null;
	public FrameLayout preHeaderLayout = null;
	public FrameLayout sentimentContentLayout = null;
	
	/**
	 * Header cells in creation order, each tagged with its tab index. setSelectedIndex compares
	 * the size of this list with tabs to detect a stale build.
	 */
	public ArrayList tabViews = new ArrayList<>();
	
	/**
	 * 
	 * Source of the tab configuration
	 * 
	 */
	public interface TabMenuAdapter {
		
	}
	
	/**
	 * 
	 * Notified when a tab is selected
	 * 
	 */
	public interface OnTabChangeListener {
		
		/**
		 * Called with the requested index after every setSelectedIndex, even when that index is
		 * out of range.
		 */
		public void onTabSelected(int position);
		
	}
	
	//
	// ctor
	//
	public WDMenuTabView(Context context) {
		super(context);
		
		// context is the base class field; rebuildTabs uses it to create the header cells and the
		// labels.
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated into this view so that the four layouts below can be found. They
		// must exist in it, or later uses of them would hit null.
		inflater.inflate(R.layout.md_menu_tab_view, this, true);
		
		headerLayout = findViewById(R.id.header_layout);
		contentLayout = findViewById(R.id.content_layout);
		preHeaderLayout = findViewById(R.id.pre_header_layout);
		sentimentContentLayout = findViewById(R.id.sentiment_content_layout);
		
	}
	
	private TabMenuAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Clears the headers and content and recreates them from tabs. tabs.get(i) runs for every i
	 * below both tabCount and the size of tabs. It ends by selecting tab 0.
	 */
	public final void rebuildTabs() {
		
		// remove any previous layout
		headerLayout.removeAllViews();
		contentLayout.removeAllViews();
		tabViews = new ArrayList<>();
		
		// add each tab
		for (int i=0; i<tabCount && i<tabs.size(); i++) {
			
			// add the tab baseline header view
			FrameLayout tabBaseLayout = new FrameLayout(context);
			// The tag carries the tab index for the click handler and for the left margin that
			// layoutChildren sets.
			tabBaseLayout.setTag(Integer.valueOf(i));
			tabBaseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// set selected
					int index = (Integer)view.getTag();
					setSelectedIndex(index);
					
				}
				
			});
			headerLayout.addView(tabBaseLayout);
			tabViews.add(tabBaseLayout);
			
			// add the thumb/label
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder)tabs.get(i);
			if (thumbnailHolder.thumbnail != null) {
				
				// center the thumbnail in the header
				FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams)tabBaseLayout.getLayoutParams();
				headerLayoutParams.gravity = Gravity.CENTER;
				tabBaseLayout.setLayoutParams(headerLayoutParams);
				
				// the layout params for the thumbnail itself
				ViewGroup.LayoutParams thumbnailLayoutParams = thumbnailHolder.thumbnail.getLayoutParams();
				FrameLayout.LayoutParams thumbnailParams = null;
				if (thumbnailLayoutParams != null) {
					thumbnailParams = new FrameLayout.LayoutParams(thumbnailLayoutParams.width, thumbnailLayoutParams.height);
				} else {
					thumbnailParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				thumbnailParams.gravity = Gravity.CENTER;
				// A view can have only one parent, so the thumbnail is detached from any earlier
				// header cell, such as one from a previous rebuild, before it is added here.
				if (thumbnailHolder.thumbnail.getParent() instanceof ViewGroup) {
					((ViewGroup)thumbnailHolder.thumbnail.getParent()).removeView(thumbnailHolder.thumbnail);
				}
				tabBaseLayout.addView(thumbnailHolder.thumbnail, thumbnailParams);
				
			} else {
                String tabLableText = thumbnailHolder.label;
                // A tab with neither a thumbnail nor a non-empty label gets an empty cell that can
                // still be clicked.
                if (tabLableText != null && tabLableText.length() > 0) {
                    TextView textView = new TextView(this.context);
                    textView.setText(thumbnailHolder.label);
                    textView.setTextColor(Color.WHITE);
                    tabBaseLayout.addView(textView);
                    textView.setGravity(Gravity.CENTER);
                }
			}
			
		}
		
		// add the tab addon menu content
		for (int i=0; i<tabs.size(); i++) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder)tabs.get(i);
			if (thumbnailHolder.container != null) {
				contentLayout.addView(thumbnailHolder.container);
			}
		}
				
		// set the first tab to selected
		setSelectedIndex(0);
		
	}
	
	/**
	 * Derives tabCount and fills tabs. The adapter must be a AlroLioTabSettings, or the cast
	 * throws ClassCastException.
	 */
	public final void loadTabsFromAdapter(TabMenuAdapter adapter) {
		
		// if no adapter, then bail
		if (adapter == null)
			return;
		
		// get the needed data
		headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), WDAlroLioTabView.headerHeight2);
		
		// preHeaderHeight becomes headerHeight only when the pre-header has children and is
		// visible; otherwise it keeps its earlier value, which starts at 0.
		if (preHeaderLayout.getChildCount() > 0) {
			if (preHeaderLayout.getVisibility() == View.VISIBLE) {
				preHeaderHeight = headerHeight;
			}
		}
		
		AlroLioTabSettings menuTabSettings = (AlroLioTabSettings)adapter;
		contentHeight = ScreenUtils.dipToPixels(AppState.getApplication(), menuTabSettings.contentHeightDp);
		// Each flag below moves the count by one, so it ranges from 1 to 6. For example: extended
		// gives 5, a footer keeps 5, sizes {1,2} keep 5, no pre-header gives 4, and sentiment
		// gives 5.
		tabCount = (menuTabSettings.extendedMenu == false ? 4 : 5);
        tabCount = menuTabSettings.hasFooter ? tabCount : tabCount - 1;

		if (menuTabSettings.hasSizes) {

            // the sizes tab is shown for more than one size or for mode 1
            int[] sizes = menuTabSettings.sizes;
            int mode = menuTabSettings.mode;
            // A single size, or a null or empty sizes array, drops the sizes tab unless mode is 1.
            boolean hasSizes = (sizes != null && sizes.length > 1) || mode == 1;
			tabCount = hasSizes ? tabCount : (tabCount - 1);

		} else {
			tabCount--;
		}
		
		if (menuTabSettings.hasPreHeader == false) {
			tabCount--;
		}
		
		if (menuTabSettings.hasSentiment == true) {
			tabCount++;
		}
		
		// load the tabs
		tabs = new ArrayList<>();
		// Items are taken by position from the tab view's menuItems. Indexes past its end and null
		// items are skipped, so tabs can end up shorter than tabCount.
		for (int i=0; i<tabCount; i++) {
			WDAlroLioTabView wdTab = menuTabSettings.tabView;
			ThumbnailHolder item = null;
			if (i >= 0 && i < wdTab.menuItems.size()) {
				item = wdTab.menuItems.get(i);
			}
			if (item != null) {
				tabs.add(item);
			}
		}
		
	}
	
	/**
	 * Passing false gives the header row zero height. updateLayoutParams then resizes this view to
	 * the pre-header and content heights alone. With no adapter, nothing changes.
	 */
	public final void updateHeaderHeight(boolean isIncludePreHeader) {
		if (adapter == null) return;
		
		Rect rc = getMenuBarRect();
		
		if (isIncludePreHeader) {
			AlroLioTabSettings tabSettings = (AlroLioTabSettings) adapter;
			headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), WDAlroLioTabView.headerHeight2);
		} else {
			headerHeight = 0;
		}
		
		LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
		headerLayoutParams.width = rc.width();
		headerLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(headerLayoutParams);

        updateLayoutParams();
	}
	
	/**
	 * The strip's height is the sum of the three heights. For example, on a 1080x1920 screen with
	 * header 150, content 600 and pre-header 0 it is (0, 1170, 1080, 1920).
	 */
	public Rect getMenuBarRect() {
		int w = ScreenUtils.getScreenWidth(context);
		int h = ScreenUtils.getScreenHeight(context);
		int smallMenuHeight = headerHeight + contentHeight + preHeaderHeight;
		
		return new Rect(0, h - smallMenuHeight, w, h);
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final void layoutChildren() {
		
		// find the rect
		Rect rc = getMenuBarRect();
		
		// layout self
		FrameLayout.LayoutParams selfLayoutParams = (FrameLayout.LayoutParams)getLayoutParams();
		selfLayoutParams.width = rc.width();
		selfLayoutParams.height = rc.height();
		setLayoutParams(selfLayoutParams);
		
		// layout header
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
		linearLayoutParams.width = rc.width();
		linearLayoutParams.height = headerHeight;
		headerLayout.setLayoutParams(linearLayoutParams);
		
		// layout pre-header
		linearLayoutParams = (LinearLayout.LayoutParams)preHeaderLayout.getLayoutParams();
		linearLayoutParams.width = rc.width();
		// The pre-header is sized with headerHeight as well; preHeaderHeight only adds to the
		// overall strip height.
		linearLayoutParams.height = headerHeight;
		preHeaderLayout.setLayoutParams(linearLayoutParams);
		
		// layer content
		linearLayoutParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		linearLayoutParams.width = rc.width();
		linearLayoutParams.height = contentHeight;
		contentLayout.setLayoutParams(linearLayoutParams);
		
		// layer sentiment content
		LinearLayout.LayoutParams sentimentParams = (LinearLayout.LayoutParams)sentimentContentLayout.getLayoutParams();
		sentimentParams.width = rc.width();
		sentimentParams.height = contentHeight;
		sentimentContentLayout.setLayoutParams(sentimentParams);
		
		// layout header/tab views
		int tabWidth = rc.width()/tabCount;
		int finalHeight = this.headerHeight;
		for (int i=0; i<tabViews.size(); i++) {
			FrameLayout view = (FrameLayout)tabViews.get(i);
			int index = (Integer)view.getTag();
			FrameLayout.LayoutParams headerLayoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
			headerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			headerLayoutParams.width = tabWidth;
			headerLayoutParams.height = finalHeight;
			// Cells are placed by their tag, so with 216px cells, index 2 starts at 432px.
			headerLayoutParams.leftMargin = index*tabWidth;
			view.setLayoutParams(headerLayoutParams);
		}

		// layout content view
		for (int i=0; i<tabs.size(); i++) {
			ThumbnailHolder item = (ThumbnailHolder)tabs.get(i);
			if (item.container != null) {
				// This cast holds because each container was added to the contentLayout
				// FrameLayout in rebuildTabs.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)item.container.getLayoutParams();
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.width = rc.width();
				layoutParams.height = contentHeight;
				item.container.setLayoutParams(layoutParams);
			}
		}

	}
	
	public final void updateLayoutParams() {
		Rect rc = getMenuBarRect();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
        // A view that is not yet attached has no params, so fresh ones are created.
        if (layoutParams == null) {
        	layoutParams = new FrameLayout.LayoutParams(rc.width(), rc.height());
        }
		layoutParams.width = rc.width();
		layoutParams.height = rc.height();
        setLayoutParams(layoutParams);
	}
	
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// layoutChildren calls setLayoutParams, which requests another layout. The changed check
		// keeps that second pass from running layoutChildren again when the bounds stay the same.
		if (changed) {
			layoutChildren();
		}
	}
	
	public void setMenuTabViewAdapter(TabMenuAdapter adapter) {
		this.adapter = adapter;
		// The order matters: rebuildTabs reads the tabCount and tabs that this call fills.
		loadTabsFromAdapter(adapter);
		rebuildTabs();
	}
	
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		tabChangeListener = listener;
	}
	
	public void setSelectedIndex(int index) {
		selectedIndex = Integer.valueOf(index);
		int tabViewSize = tabViews.size();
		// The tabs are rebuilt first when an adapter is set but no header cells exist, or when the
		// cell count differs from the tab count. tabViewSize was read before any rebuild, so the
		// range check below uses that earlier count.
		if ((getAdapter() != null && tabViewSize < 1) ||
				tabViewSize != tabs.size()) {
			if (getAdapter() != null) {
				loadTabsFromAdapter(getAdapter());
				rebuildTabs();
			}
		}
		
		// An index out of range changes no colors or visibility, but it is still stored and still
		// reaches the listener.
		if (index >= 0 && index < tabViewSize) {
			
			ThumbnailHolder viewA = (ThumbnailHolder)tabs.get(index);
			ViewGroup selectedContainerView = viewA.container;
			
			final int selectedColor = getResources().getColor(R.color.clrBottomTabMenuSelectedColor);
			final int unselectedColor = getResources().getColor(R.color.clr_bottom_tab_menu_header_color);
			
			for (int i = 0; i < tabViews.size(); i++) {
				View tab = (View)tabViews.get(i);
				// tabs is at least as long as tabViews, since rebuildTabs makes at most one cell
				// per tab.
				View container = ((ThumbnailHolder)tabs.get(i)).container;
				if (i == index) {
					tab.setBackgroundColor(selectedColor);
				}
				else {
					tab.setBackgroundColor(unselectedColor);
				}
				// Containers are toggled only when the selected tab has one; otherwise every
				// container keeps its visibility and only the header colors change.
				if (selectedContainerView != null) {
					if (i == index) {
						if (container != null) {
							container.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (container != null) {
							container.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
		// request layout update
		requestLayout();
		invalidate();
		
		if (tabChangeListener != null) {
			tabChangeListener.onTabSelected(index);
		}
		
	}

}
