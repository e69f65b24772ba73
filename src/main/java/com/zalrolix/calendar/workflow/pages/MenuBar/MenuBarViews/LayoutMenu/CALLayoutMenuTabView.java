/*
 * Builds the layout menu tab for the active page of the current book. It makes one PageSlot per
 * photo count, with 1 for the front or rear cover and 4 otherwise. Each slot holds a CALLayoutView
 * for that count whose border images are tagged with TemplateLayout objects. After building, it
 * highlights the border whose template identifier matches the page's template, ignoring case.
 * createInstance wraps the view with an adapter that exposes the slots, a 30dp header and 140dp of
 * content. With no active page, the constructor returns early, leaving slots null, and the adapter
 * then reports zero items.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu;

import android.content.Context;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuTabView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.menu.listeners.LayoutMenuCallback;
import app.menu.model.PageSlot;

import java.util.ArrayList;
import java.util.Locale;

public class CALLayoutMenuTabView extends CALMenuTabView implements LayoutMenuCallback {

    /**
     * Static and shared by all instances. The last view constructed sets it.
     */
    public static int photoSlotCount = 4;

    /**
     * Empty until selectTemplate runs.
     */
    public String templateUid = "";

    /**
     * Raw list of PageSlot; it stays null when there is no active page.
     */
    public ArrayList slots = null;

    public interface LayoutChangedListener {
        void onLayoutChanged(TemplateLayout newTemplate);
    }

    public LayoutChangedListener layoutChangedListener = null;

    public void setIxriTraFragmentObj(CALPageBaseFragment ixriTraFragmentObj) {

    }

    public CALLayoutMenuTabView(Context context, LayoutChangedListener changedListener) {

        super(context);

        setLayoutChangedListener(changedListener);

        CALPage page = BookManager.getInstance().currentBook.activePage;

        if (page == null) {
            return;
        }

        CALPage.PageType ptype = page.pageType;

        CALPage.PageLayoutMode layoutMode = page.layoutMode;

        TemplateLayout tempLayout = page.getTemplate();

        slots = new ArrayList();

        // A CoverFront or CoverRear page gets a single "1 Photo" slot; any other page gets "1
        // Photo", "2 Photos", "3 Photos" and "4 Photos".
        int maxCount = (ptype == CALPage.PageType.CoverFront || ptype == CALPage.PageType.CoverRear)?1:4;

        for (int i=0; i < maxCount; ++i)
        {
            PageSlot slot = new PageSlot();

            if(i>0) {
                slot.label = String.format(Locale.getDefault(), "%d Photos", i + 1);
            }
            else {
                slot.label = String.format(Locale.getDefault(), "%d Photo", i + 1);
            }

            // Slot i shows layouts for i+1 photos.
            CALLayoutView layout = new CALLayoutView(context, layoutMode, i+1);

            layout.setListener(this);

            slot.frame = layout;

            layout.setParentTabView(CALLayoutMenuTabView.this);

            slots.add(slot);
        }

        CALLayoutMenuTabView.photoSlotCount = maxCount;

        // selectTemplate dereferences slots, so it can only run once the slots exist, as they do
        // at this point.
        selectTemplate(tempLayout.getIdentifier());
    }

    public int getMenuContentHeightInPixels() {
        return ScreenUtils.dipToPixels(AppState.getApplication(), 140);
    }

    public int getMenuHeaderHeightInPixels() {
        return ScreenUtils.dipToPixels(AppState.getApplication(), 30);
    }

    @Override
    public int getMenuTotalHeightInPixels() {
        int headerHeight = getMenuHeaderHeightInPixels();
        // 140dp of content plus a 30dp header gives 170dp in total, converted to pixels.
        return getMenuContentHeightInPixels() + headerHeight;
    }

    public static CALLayoutMenuTabView createInstance(Context context, LayoutChangedListener changedListener)
    {
        CALLayoutMenuTabView tabView = new CALLayoutMenuTabView(context, changedListener);
        tabView.setMenuTabViewAdapter(new MenuTabViewAdapter() {
            @Override
            public PageSlot getItem(int nIndex) {
                // Out-of-range indexes and a null slot list return null instead of throwing.
                if (tabView.slots == null || nIndex < 0 || nIndex >= tabView.slots.size()) {
                    return null;
                }

                return (PageSlot)tabView.slots.get(nIndex);
            }

            @Override
            public int getCount() {
                return tabView.slots == null ? 0 : tabView.slots.size();
            }

            @Override
            public int getHeaderHeightDp() {
                return 30;
            }

            @Override
            public int getContentHeightDp() {
                return 140;
            }
        });

        return tabView;
    }

    public final void selectTemplate(String templateUid)
    {
        this.templateUid = templateUid;

        int slotCount = slots.size();

        for (int i = 0; i < slotCount; ++i)
        {
            PageSlot slot = (PageSlot) slots.get(i);

            CALLayoutView layoutView = (CALLayoutView) slot.frame;

            if (layoutView != null)
            {
                int borderCount = layoutView.borderViews.size();

                for (int j = 0; j < borderCount; ++j)
                {
                    CALLayoutBorderImageView borderImage = layoutView.borderViews.get(j);

                    // Each border's tag must be a TemplateLayout or the cast throws;
                    // compareToIgnoreCase makes "ABC" match "abc".
                    TemplateLayout tempLayout = (TemplateLayout)borderImage.getTag();

                    boolean isMatch = tempLayout.getIdentifier().compareToIgnoreCase(templateUid) == 0?true:false;

                    // A match sets borderColor to FOCUS_COLOR and a miss sets it to white.
                    // setSelection only takes effect on selectable borders, while setFocusEffect
                    // always applies.
                    borderImage.setSelection(isMatch);
                    borderImage.setFocusEffect(isMatch);
                }
            }
        }
    }

    public void setLayoutChangedListener(LayoutChangedListener listener) {
        layoutChangedListener = listener;
    }

    public String getCurrentTemplateUID() {
        return templateUid;
    }
}
