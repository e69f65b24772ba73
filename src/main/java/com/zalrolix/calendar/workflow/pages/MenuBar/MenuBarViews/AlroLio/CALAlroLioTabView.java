/*
 * Builds one caption menu tab: a row of icon slots, each optionally paired with a panel for
 * choosing font, size, colour or alignment, and reflects the current caption values onto those
 * icons and panels. The constructor reads the orientation, sets the shared static header and
 * content heights, and fills the static menuItems list with one PageSlot for each enabled flag
 * group; panels are created only when the content height is non-zero. createInstance captures that
 * list right after construction, installs an adapter that serves it with the header height and
 * requested height, and registers the view as its own tab change listener. The setters are then
 * called from outside to sync icons and panels, and each skips any part that this tab did not
 * create.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.ImageView;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.menu.model.PageSlot;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuTabView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleColorButton;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

public class CALAlroLioTabView extends CALMenuTabView implements CALMenuTabView.OnTabChangeListener {

    public interface CaptionChangeListener {

    }

    /**
     * Passed to every panel this tab creates; the align panel casts it to CALAlroLioManager.
     */
    public CaptionChangeListener captionChangeListener;
    /**
     * Replaced on each configuration change and read by the header height getter and
     * onSizeChanged.
     */
    public Configuration configuration;

    /**
     * This list is static. Each constructor call replaces it; the adapter from createInstance
     * keeps the list from its own construction.
     */
    public static ArrayList menuItems;

    public CALTextFontMenuSubView fontMenuSubView;
    public CALTextSizeMenuSubView sizeMenuSubView;
    public CALTextColorMenuSubView colorMenuSubView;
    public CALTextAlignMenuSubView alignMenuSubView;
    public ImageView alignIconView;

    public CALCircleColorButton colorButton;

    /**
     * Static and shared by all instances: each constructor overwrites it, and the adapter reads it
     * only when asked, so it reports the value set by the most recent construction.
     */
    public static int headerHeightDp;
    /**
     * Static and overwritten by each constructor. For example, the manager builds the content tab
     * (220 in portrait) and then the header tab (0), leaving 0 here; instanceContentHeightDp keeps
     * each tab's own value.
     */
    public static int contentHeightDp;
    private int instanceContentHeightDp;

    public interface MenuListener {
    }
    public MenuListener menuListener;

    public CALAlroLioTabView(Context context, int[] colors, int height, CaptionChangeListener listener, AlroLioVisibility visibility) {
        super(context);

        this.captionChangeListener = listener;
        // A height of 0 stays 0 in both orientations, and any non-zero height is replaced by the
        // orientation value. For example, passing 145 while in portrait yields 220.
        contentHeightDp = height;

        configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerHeightDp = 38;

            if(height != 0) {
                contentHeightDp = 220;
            }
        } else {
            headerHeightDp = 28;

            if(height != 0) {
                contentHeightDp = 145;
            }
        }

        // Snapshot taken before a later constructor overwrites the static field.
        instanceContentHeightDp = contentHeightDp;

        // A fresh list for each construction, so an adapter already built keeps the list it
        // captured.
        menuItems = new ArrayList();

        // The fontFlags slot always has a null frame, so it shows an icon but never a panel.
        if(visibility.fontFlags.enabled) {

            PageSlot menuViewSlot = new PageSlot(); // menu container
            menuViewSlot.visible = visibility.fontFlags.visible;
            //menu view
            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgView.setImageResource(R.drawable.cal_menu_icon_text);
            menuViewSlot.image = imgView;

            //menu
            menuViewSlot.frame = null;

            menuItems.add(menuViewSlot);
        }

        // The sizeFlags slot carries the font panel and the font name icon.
        if(visibility.sizeFlags.enabled) {

            PageSlot menuViewSlot = new PageSlot(); // menu container
            menuViewSlot.visible = visibility.sizeFlags.visible;

            // A zero content height, as used for the header tab, leaves the slot without a panel.
            if(contentHeightDp == 0) {
                menuViewSlot.frame = null;
            } else {
                fontMenuSubView = new CALTextFontMenuSubView(context);
                fontMenuSubView.setOnCaptionChangeListener(captionChangeListener);
                menuViewSlot.frame = fontMenuSubView;
            }

            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgView.setImageResource(R.drawable.cal_menu_icon_fontname);
            menuViewSlot.image = imgView;

            menuItems.add(menuViewSlot);
        }

        // The colorFlags slot carries the size panel and the font size icon.
        if(visibility.colorFlags.enabled) {

            PageSlot menuViewSlot = new PageSlot(); // menu container
            menuViewSlot.visible = visibility.colorFlags.visible;

            if(contentHeightDp == 0) {
                menuViewSlot.frame = null;
            } else {
                sizeMenuSubView = new CALTextSizeMenuSubView(context);
                sizeMenuSubView.setOnCaptionChangeListener(captionChangeListener);
                menuViewSlot.frame = sizeMenuSubView;
            }

            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgView.setImageResource(R.drawable.cal_menu_icon_fontsize);
            menuViewSlot.image = imgView;

            menuItems.add(menuViewSlot);
        }

        // The layoutFlags slot carries the colour panel, built from the given palette.
        if(visibility.layoutFlags.enabled) {

            PageSlot menuViewSlot = new PageSlot(); // menu container
            menuViewSlot.visible = visibility.layoutFlags.visible;

            if(contentHeightDp == 0) {
                menuViewSlot.frame = null;
            } else {
                colorMenuSubView = new CALTextColorMenuSubView(context, colors);
                colorMenuSubView.setOnCaptionChangeListener(captionChangeListener);
                menuViewSlot.frame = colorMenuSubView;
            }

            ImageView imgView = new ImageView(context);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgView.setImageResource(R.drawable.cal_menu_icon_paint_bucket);
            menuViewSlot.image = imgView;

            menuItems.add(menuViewSlot);
        }

        // The otherFlags slot carries the align panel; its icon gets no image here, and
        // setAlignMenuText sets it later as a background.
        if(visibility.otherFlags.enabled) {

            PageSlot menuViewSlot = new PageSlot(); // menu container
            menuViewSlot.visible = visibility.otherFlags.visible;

            if(contentHeightDp == 0) {
                menuViewSlot.frame = null;
            } else {
                alignMenuSubView = new CALTextAlignMenuSubView(context);
                alignMenuSubView.setOnCaptionChangeListener(captionChangeListener);
                menuViewSlot.frame = alignMenuSubView;
            }

            alignIconView = new ImageView(context);
            alignIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menuViewSlot.image = alignIconView;

            menuItems.add(menuViewSlot);
        }

        // Starts black and is made neither focusable nor clickable; only setColorMenuColor changes
        // its colour.
        colorButton = new CALCircleColorButton(context, Color.BLACK);
        colorButton.setFocusable(false);
        colorButton.setClickable(false);
    }

    /**
     * Use this rather than the constructor: the adapter, the tab change listener and the list
     * snapshot are all set up only here.
     */
    public static CALAlroLioTabView createInstance(final Context context, final int[] colors, final int height, final CaptionChangeListener listener,AlroLioVisibility visibility) {

        CALAlroLioTabView tabView = new CALAlroLioTabView(context, colors, height, listener,visibility);
        // Captured at once, because the next construction of any tab replaces the static list.
        final ArrayList items = menuItems;

        tabView.setMenuTabViewAdapter(new MenuTabViewAdapter() {

            @Override
            public PageSlot getItem(int idx) {

                // An index outside the list returns null instead of throwing.
                if (idx >= 0 && idx < items.size()) {
                    return (PageSlot) items.get(idx);
                }

                return null;
            }

            @Override
            public int getCount() {

                return items.size();
            }

            @Override
            public int getHeaderHeightDp() {
                // Reads the static field at call time, not a value fixed when this adapter was
                // made.
                return headerHeightDp;
            }

            @Override
            public int getContentHeightDp() {
                // Returns the height as requested, not the orientation-adjusted one:
                // createInstance with 100 in portrait makes the adapter report 100 while
                // getMenuContentHeightInPixels uses 220.
                return height;
            }
        });

        tabView.setOnTabChangeListener(tabView);

        return tabView;
    }

    public int getMenuContentHeightInPixels() {
        // Uses this tab's own snapshot, so the header tab reports 0 px even after other tabs
        // change the static field.
        return ScreenUtils.dipToPixels(AppState.getApplication(), instanceContentHeightDp);
    }

    public int getMenuHeaderHeightInPixels() {
        // Derived from the current configuration on every call, so it follows orientation changes
        // that the static header field misses.
        return ScreenUtils.dipToPixels(AppState.getApplication(),
                this.configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 38 : 28);
    }

    @Override
    public int getMenuTotalHeightInPixels() {

        // For a header tab this is the header height alone; in portrait that is 38 dp plus 0.
        return getMenuHeaderHeightInPixels() + getMenuContentHeightInPixels();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored so that the next onSizeChanged picks its heights from the new orientation.
        this.configuration = newConfig;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inherited pixel heights follow the current orientation; a content height of 0 stays
        // 0, which keeps header tabs without a content area, and layoutTabs runs after both are
        // set.
        if (this.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 38);

            if(contentHeight != 0) {
                contentHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 220);
            }

        } else {
            headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 28);

            if(contentHeight != 0) {
                contentHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 145);
            }

        }
        layoutTabs();
    }

    public void setColorMenuColor(int color) {

        // Without the colour button nothing is updated, not even the palette panel's selection.
        if (colorButton != null) {
            colorButton.color = color;
            colorButton.applyDrawables();

            if (colorMenuSubView != null) {
                // Marks the palette button of the same colour, or none if the colour is not in the
                // palette.
                colorMenuSubView.setSelected(color);
            }
        }
    }

    public void setSizeMenuSize(CALCaption.CaptionSize size) {

        // Tabs without a size panel, such as the header tab, ignore the call.
        if (sizeMenuSubView != null) {
            sizeMenuSubView.setCurrentSize(size);
        }
    }

    /**
     * A null or unknown alignment shows the centre icon, but the sub-view still receives the value
     * unchanged. Without the align tab (otherFlags disabled) there is no icon or sub-view to update.
     */
    public void setAlignMenuText(CALCaption.CaptionAlign align) {

        if (alignIconView == null) {
            return;
        }
        if (align != null && align == CALCaption.CaptionAlign.LEFT) {
            alignIconView.setBackgroundResource(R.drawable.cal_menu_icon_alignleft);
        } else if (align != null && align == CALCaption.CaptionAlign.CERTER) {
            alignIconView.setBackgroundResource(R.drawable.cal_menu_icon_aligncenter);
        } else if (align != null && align == CALCaption.CaptionAlign.RIGHT) {
            alignIconView.setBackgroundResource(R.drawable.cal_menu_icon_alignright);
        } else {
            alignIconView.setBackgroundResource(R.drawable.cal_menu_icon_aligncenter);
        }

        if (alignMenuSubView != null) {
            // The panel receives the raw value, so a null or unknown alignment highlights none of
            // its rows.
            alignMenuSubView.setCurrentAlign(align);
        }
    }

    public void setFontMenuFont(FontConfig font) {

        // Tabs without a font panel ignore the call.
        if (fontMenuSubView != null) {
            fontMenuSubView.setCurrentFont(font);
        }
    }

    public void setOnMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }
}
