/*
 * Builds the list of edit actions for a calendar page and places one button, or a view supplied by
 * an item, per entry in rows across the screen. buildMenuItems picks the actions from whether the
 * current book from BookManager is social and from the page's type. It also rewrites the static
 * index fields that updatePage uses to carry enabled flags over a rebuild. arrangeItems creates or
 * reuses a CALMenuViewButton for each item, and createButtonLayoutParams, computeSpacing,
 * getColumnCount and getLineRect turn an item index into a row, a column and pixel margins.
 * relayout moves the existing buttons, with a fixed two-button placement when there are exactly
 * two items. updatePage ties these together: rebuild, then collectItems, arrangeItems and relayout
 * in that order.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.dispatch2.CallbackDispatcher;
import app.log.Logger;
import menuactions.CoversMenuAction;
import menuactions.CropMenuAction;
import menuactions.DeleteMenuAction;
import menuactions.EnlargeMenuAction;
import menuactions.ShrinkMenuAction;
import menuactions.SocialBackgroundMenuAction;
import menuactions.SocialCaptionMenuAction;
import menuactions.SocialCropMenuAction;
import menuactions.SocialDeleteMenuAction;
import menuactions.SocialLayoutMenuAction;
import menuactions.SocialLogoMenuAction;
import menuactions.SocialProfilePhotoMenuAction;
import menuactions.SocialShrinkMenuAction;
import text.MessageBuilder;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewButton;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Menu bar view with the edit actions of a calendar page.
 */

public class CALEditMenuView extends CALMenuView {
    /**
     * Held weakly, so the menu does not keep the fragment reachable on its own; it is null until
     * setIxriTraFragmentObj runs.
     */
    public WeakReference<CALPageBaseFragment> ixriTraFragment;
    /**
     * Null until buildMenuItems runs, which the constructor does. Each rebuild replaces the whole
     * list, so earlier MenuBackgroundState objects and their visible flags are dropped.
     */
    public ArrayList<MenuBackgroundState> editMenuItems = null;
    /**
     * Last page passed to updatePage; buildMenuItems takes its page as a parameter and does not
     * read this field.
     */
    public com.zalrolix.calendar.mode.CALPage page;
    // Menu indices.
    public static int textMenuIndex = 1;
    /**
     * These index fields are static, so every instance shares them and each buildMenuItems call
     * overwrites them for all menus; updatePage uses them as positions into editMenuItems when it
     * restores enabled flags.
     */
    public static int layoutMenuIndex = 2;
    public static int deleteMenuIndex = 3;
    public static int socialMenuIndex = 4;
    public static int coverMenuIndex = 5;
    public static int backgroundMenuIndex = 6;
    /**
     * Has no initializer, so it is 0 until buildMenuItems runs, and both branches there also set
     * it to 0.
     */
    public static int coverRearLogoIndex;
    public static int coverRearProfileIndex = 1;
    public static int coverRearMenuIndex = 3;

    /**
     * Builds the items through the constructor, then calls the inherited refresh before returning
     * the view; p may be null.
     */
    public static CALEditMenuView createInstance(Context context, com.zalrolix.calendar.mode.CALPage p) {
        CALEditMenuView view = new CALEditMenuView(context, p);
        view.refresh();
        return view;
    }

    /**
     * The item list is ready once construction ends, but no buttons exist until arrangeItems runs.
     */
    public CALEditMenuView(Context context, CALPage p) {
        super(context);
        buildMenuItems(p);
    }

    /**
     * Adds actions in order, so list position decides button position. Social book, rear cover:
     * logo and profile photo. Social book, front cover or Page: crop, then background on the front
     * cover or shrink on a Page, then caption, layout titled covers on the front cover, and
     * delete, five items. Social book with any other page type: an empty list. Non-social: crop,
     * then on a Page shrink or enlarge plus layout, otherwise covers, then delete, giving four or
     * three items.
     */
    public final void buildMenuItems(com.zalrolix.calendar.mode.CALPage p) {
        CALPage.PageType ptPage = CALPage.PageType.Page;
        boolean isSocial = false;
        // Social status comes from the book BookManager holds as current, not from the page, so
        // the same page can get different items when the current book changes.
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null && book.isSocial()) {
            isSocial = true;
        }
        // A null page counts as a front cover when items are chosen, so p is dereferenced only on
        // the non-social Page path, where it cannot be null.
        CALPage.PageType pageType = CALPage.PageType.CoverFront;
        if (p != null) {
            pageType = p.pageType;
        }
        // Only the text, social and cover positions differ. A front cover gives social 1, cover 2,
        // text 3, while other pages give text 1, social 2, cover 3. A null page takes the second
        // set because isFrontCover cannot be asked. The remaining values match in both branches.
        if (p != null && p.isFrontCover()) {
            socialMenuIndex = 1;
            coverMenuIndex = 2;
            textMenuIndex = 3;
            layoutMenuIndex = 4;
            deleteMenuIndex = 5;
            backgroundMenuIndex = 6;

            coverRearLogoIndex = 0;
            coverRearProfileIndex = 1;
            coverRearMenuIndex = 6;
        } else {
            textMenuIndex = 1;
            socialMenuIndex = 2;
            coverMenuIndex = 3;
            layoutMenuIndex = 4;
            deleteMenuIndex = 5;
            backgroundMenuIndex = 6;

            coverRearLogoIndex = 0;
            coverRearProfileIndex = 1;
            coverRearMenuIndex = 6;
        }

        editMenuItems = new ArrayList<MenuBackgroundState>();
        if (isSocial) {
            if (pageType == CALPage.PageType.CoverRear) {
                MenuBackgroundState state = new MenuBackgroundState();
                state.view = null;
                state.title = MessageBuilder.getString(R.string.cal_MENU_TXT_SOCIAL_LOGO);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_icon_menu_logo);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_icon_menu_hightlight_logo);
                state.listener = new SocialLogoMenuAction(this);
                editMenuItems.add(state);

                state = new MenuBackgroundState();
                state.view = null;
                state.title = MessageBuilder.getString(R.string.cal_MENU_TXT_SOCIAL_PROFILE_PHOTO);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_icon_menu_profile);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_icon_menu_hightlight_profile);
                state.listener = new SocialProfilePhotoMenuAction(this);
                editMenuItems.add(state);
            } else if (pageType == CALPage.PageType.CoverFront || pageType == ptPage) {
                MenuBackgroundState state = new MenuBackgroundState();
                state.view = null;
                state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_CROP);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_crop);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_crop_h);
                state.listener = new SocialCropMenuAction(this);
                editMenuItems.add(state);

                // Only a front cover reaches the background item here, since a rear cover took the
                // earlier branch; a Page gets the shrink item instead.
                if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
                    state = new MenuBackgroundState();
                    state.view = null;
                    state.title = MessageBuilder.getString(R.string.cal_TXT_MENU_BACKGROUND);
                    state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_color);
                    state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_color_h);
                    state.listener = new SocialBackgroundMenuAction(this);
                    editMenuItems.add(state);
                } else {
                    state = new MenuBackgroundState();
                    state.view = null;
                    state.title = MessageBuilder.getString(R.string.cal_TXT_MENU_SHRINK);
                    state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_fit);
                    state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_fit_h);
                    state.listener = new SocialShrinkMenuAction(this);
                    editMenuItems.add(state);
                }

                state = new MenuBackgroundState();
                state.view = null;
                // Unlike the other titles, this one is read straight from the application
                // resources, with the cover caption text chosen on the front cover.
                state.title = AppState.getApplication().getResources().getString(pageType == CALPage.PageType.CoverFront ? R.string.cal_EDIT_PAGE_MENU_TEXT_COVER_CAPTION : R.string.cal_EDIT_PAGE_MENU_TEXT_CAPTION);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_text);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_text_h);
                state.listener = new SocialCaptionMenuAction(this);
                editMenuItems.add(state);

                state = new MenuBackgroundState();
                state.view = null;
                if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
                    state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_COVERS);
                } else {
                    state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_LAYOUT);
                }
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_layout);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_layout_h);
                state.listener = new SocialLayoutMenuAction(this);
                editMenuItems.add(state);

                state = new MenuBackgroundState();
                state.view = null;
                state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_DELETE);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_delete);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_delete_h);
                state.listener = new SocialDeleteMenuAction(this);
                editMenuItems.add(state);
            }
        } else {
            MenuBackgroundState state = new MenuBackgroundState();
            state.view = null;
            state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_CROP);
            state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_crop);
            state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_crop_h);
            state.listener = new CropMenuAction(this);
            editMenuItems.add(state);

            if (pageType == ptPage) {
                // The second item toggles: a page already in enlarge mode gets shrink, otherwise
                // enlarge, and both share the single add that follows.
                if (p.isEnlargeMode()) {
                    state = new MenuBackgroundState();
                    state.view = null;
                    state.title = MessageBuilder.getString(R.string.cal_TXT_MENU_SHRINK);
                    state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_fit);
                    state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_fit_h);
                    state.listener = new ShrinkMenuAction(this);
                } else {
                    state = new MenuBackgroundState();
                    state.view = null;
                    state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ENLARGE);
                    state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_bleed);
                    state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_bleed_h);
                    state.listener = new EnlargeMenuAction(this);
                }
                editMenuItems.add(state);

                state = new MenuBackgroundState();
                state.view = null;
                state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_LAYOUT);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_layout);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_layout_h);
                // The layout item's listener is a CallbackDispatcher built with this view and the
                // fixed code 25, not a dedicated action class like the other items.
                state.listener = new CallbackDispatcher(this, 25);
                editMenuItems.add(state);
            } else {
                state = new MenuBackgroundState();
                state.view = null;
                state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_COVERS);
                state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_layout);
                state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_layout_h);
                state.listener = new CoversMenuAction(this);
                editMenuItems.add(state);
            }

            state = new MenuBackgroundState();
            state.view = null;
            state.title = MessageBuilder.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_DELETE);
            state.background = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_delete);
            state.previewBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cal_menu_icon_delete_h);
            state.listener = new DeleteMenuAction(this);
            editMenuItems.add(state);
        }
    }

    /**
     * Every menu line is a fixed 60 converted by ScreenUtils.dp2px.
     */
    @Override
    public int getMenuLineHeight() {
        return ScreenUtils.dp2px(60);
    }

    /**
     * Total height is the line count times one line of 60 converted by dipToPixels with the
     * application context; two lines give twice that line height.
     */
    @Override
    public int getMenuTotalHeightInPixels() {
        int lineHeight;

        lineHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 60);
        return getLines() * lineHeight;
    }

    @Override
    public int getNumberOfMenuItems() {
        // The count is that of the list built by buildMenuItems.
        return editMenuItems.size();
    }

    /**
     * Returns null for any index outside the list instead of throwing; with three items, index 3
     * or -1 yields null.
     */
    @Override
    public final MenuBackgroundState getMenuItem(int i) {
        if (i < 0 || i >= editMenuItems.size()) {
            return null;
        }
        return editMenuItems.get(i);
    }

    /**
     * Walks the inherited menuItems list, not editMenuItems. For item i it reuses the button
     * already at position i in viewItemButtons when one exists, so repeated calls rebind and move
     * buttons instead of stacking new ones.
     */
    @Override
    public final void arrangeItems() {
        Rect mainLayoutRect = getMenuBarRect();
        double iconHeightDouble = getMenuButtonHeight();
        FrameLayout mainLayout = findViewById(R.id.main_layout);
        for (int i = 0; i < menuItems.size(); i++) {
            MenuBackgroundState state = (MenuBackgroundState) menuItems.get(i);
            View view = state.view;
            // An item without its own view is drawn as a CALMenuViewButton; an item that carries a
            // view has that view added as it is.
            if (view == null) {
                CALMenuViewButton btn;
                if (viewItemButtons.size() > i) {
                    btn = (CALMenuViewButton) viewItemButtons.get(i);
                } else {
                    btn = new CALMenuViewButton(context);
                }

                // set button background bitmap and title
                CALMenuViewButton.ItemClickListener itemClickListener = new ButtonClickAdapter(state);
                // A new ButtonClickAdapter is bound on every pass, so a click goes to the listener
                // of the state that is currently at this index.
                btn.bind(state.background, state.previewBitmap, state.title, itemClickListener);
                // The visible flag decides the enabled look, so flags changed by
                // setMenuItemsEnabled or setMenuItemEnabled appear only after this runs again.
                btn.setEnable(state.visible);
                btn.layoutChildren();
                // The equals scan keeps a reused button from being appended twice; only newly
                // created buttons are added to viewItemButtons.
                boolean btnExist = false;
                for (View viewBtn : viewItemButtons) {
                    if (viewBtn.equals(btn)) {
                        btnExist = true;
                        break;
                    }
                }
                if (!btnExist) {
                    viewItemButtons.add(btn);
                }
                // set button background bitmap done
                FrameLayout.LayoutParams layoutParams = createButtonLayoutParams(mainLayoutRect, (int) iconHeightDouble, i);
                // A button with no parent is new and gets added; a reused button is already
                // attached, so only its layout params are replaced.
                if (btn.getParent() == null) {
                    mainLayout.addView(btn, layoutParams);
                } else {
                    mainLayout.updateViewLayout(btn, layoutParams);
                }
                // Keeps the button above the other children of main_layout.
                mainLayout.bringChildToFront(btn);
            } else {
                // Supplied views skip both the reuse lookup and the duplicate check; each pass
                // adds the view and appends it.
                mainLayout.addView(view);
                viewItemButtons.add(state.view);
            }
        }
    }

    /**
     * Turns item index i into margins inside main_layout. When itemCount does not divide evenly by
     * the line count, items from index itemCount / lines onward get one more column. With 5 items
     * on 2 lines, i 0 and 1 fall in 2 columns at columns 0 and 1, and i 2, 3 and 4 fall in 3
     * columns, where (i + 1) % 3 gives columns 0, 1 and 2. paddingX is the centre of the first
     * column and btnSpace is the step between centres.
     */
    @NotNull
    public final FrameLayout.LayoutParams createButtonLayoutParams(Rect mainLayoutRect, int iconHeightInt, int i) {
        int lineLimit = itemCount / getLines();
        // get column count
        int columnCount;
        if (itemCount % getLines() == 0) {
            columnCount = lineLimit;
        } else {
            // last line might have different column count
            columnCount = i > lineLimit - 1 ? lineLimit + 1 : lineLimit;
        }
        // get icon centered x and y
        int iconOrViewWidthInt = getItemWidth(i);
        HashMap map = computeSpacing(i);
        double paddingX = (double) map.get("paddingX");
        double btnSpace = (double) map.get("btnSpace");
        Logger.i("WDEditMenuView", "paddingX  " + paddingX + ", btnSpace  " + btnSpace + ", btnWidth:  " + iconOrViewWidthInt);
        int column = i % columnCount;
        if (itemCount % getLines() != 0 && i > (itemCount / getLines()) - 1) {
            // last line might have different column count
            column = (i + 1) % columnCount;
        }
        double centeredX = paddingX + column * btnSpace - iconOrViewWidthInt * 0.5;
        Rect lineRect = getLineRect(i);
        // Line rects share the menu bar rect's coordinates, so subtracting its top gives a margin
        // inside main_layout; the icon is centred vertically in its line.
        double iconCenteredY = (lineRect.top - mainLayoutRect.top) + lineRect.height() * 0.5 - iconHeightInt * 0.5;
        // layout
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Top-left gravity makes the margins absolute offsets, and the exact width and height
        // override WRAP_CONTENT.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = (int) centeredX;
        layoutParams.topMargin = (int) iconCenteredY;
        layoutParams.width = iconOrViewWidthInt;
        layoutParams.height = iconHeightInt;
        return layoutParams;
    }

    /**
     * Finds the side padding and the step between column centres for item i's row. It starts at
     * one icon width with factor 1.5 (first row of an uneven split) or at half an icon width with
     * factor 2.0. It then adds 5 px to the padding until the step is no more than the icon width
     * or step divided by padding falls below factor. With a 1080 screen, icon 100, 3 columns and
     * factor 2, it stops at padding 185, step 355, centres 185, 540 and 895.
     */
    public final HashMap computeSpacing(int i) {
        HashMap spacings = new HashMap<>();

        // Spacing is measured against the full display width from the Activity's window manager,
        // so context must be an Activity or the cast throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // get icon width
        double iconWidthDouble = getIconOrViewWidth();
        // get column count
        int columnCount = getColumnCount(i);
        // spacing
        double paddingX;
        double factor = 1.5;
        if (itemCount % getLines() != 0 && i < itemCount / getLines()) {
            paddingX = iconWidthDouble * 1.0;
        } else {
            factor = 2.0;
            paddingX = iconWidthDouble * 0.5;
        }

        double btnSpace;
        for (;;) {
            btnSpace = (screenWidth - paddingX * 2) / (columnCount - 1);
            if (btnSpace <= iconWidthDouble || (double)((double)btnSpace * 1.0 / paddingX) < factor) {
                break;
            }
            paddingX += 5.0;
        }
        // Stored as boxed doubles under these two keys, which createButtonLayoutParams reads back
        // and unboxes.
        spacings.put("paddingX", paddingX);
        spacings.put("btnSpace", btnSpace);
        return spacings;
    }

    /**
     * Uses the same row rule as createButtonLayoutParams: itemCount / lines columns for an even
     * split, otherwise one more from index itemCount / lines on. For 5 items on 2 lines, indices 0
     * and 1 give 2 and the rest give 3.
     */
    public final int getColumnCount(int i) {
        int columnCount;
        if (itemCount % getLines() == 0) {
            columnCount = itemCount / getLines();
        } else {
            columnCount = i > (itemCount / getLines()) - 1 ? (itemCount / getLines()) + 1 : itemCount / getLines();
        }
        return columnCount;
    }

    /**
     * Returns the full-width strip of the menu bar that holds item index, or the whole bar when
     * itemCount does not exceed getLimitCountEachLine.
     */
    @Override
    public final Rect getLineRect(int index) {
        int columnItemCount = getLimitCountEachLine();
        double itemHeightDouble = itemHeight;
        Rect mainLayoutRect = getMenuBarRect();

        Rect rect;
        if (itemCount > columnItemCount) {
            double firstItemTop;
            // The row number is computed with integer division before it is multiplied by
            // itemHeight. An even split uses index / items per row. An uneven split uses (index +
            // 1) / ((itemCount + 1) / lines); for 5 items on 2 lines the divisor is 3, so indices
            // 0 and 1 get row 0 and indices 2 to 4 get row 1, matching the column split.
            if (itemCount % getLines() == 0) {
                firstItemTop = index / (itemCount / getLines()) * itemHeightDouble + mainLayoutRect.top;
            } else {
                firstItemTop = (index + 1) / ((itemCount + 1) / getLines()) * itemHeightDouble + mainLayoutRect.top;
            }
            // The strip starts at x 0 and keeps the bar's absolute top offset, which callers
            // subtract again.
            rect = new Rect((int)(0), (int)firstItemTop, (int)(0 + mainLayoutRect.width()), (int)(firstItemTop + itemHeightDouble));
        } else {
            rect = mainLayoutRect;
        }
        return rect;
    }

    /**
     * Moves the buttons already in viewItemButtons without rebinding them, after first setting
     * this view's height to the menu bar rect's height.
     */
    @Override
    public final void relayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Of the lists buildMenuItems makes, only the social rear-cover list has two items; its
        // logo and profile buttons are placed at fixed fractions of the screen instead of by
        // column spacing.
        if (itemCount == 2) {
            Rect mainLayoutRect = getMenuBarRect();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
            layoutParams.height = mainLayoutRect.height();
            this.setLayoutParams(layoutParams);

            int iconHeightInt = getMenuButtonHeight();
            for (int i = 0; i < viewItemButtons.size(); i++) {
                int iconOrViewWidthInt = getItemWidth(i);
                View btn = viewItemButtons.get(i);
                TextView textViewDesc = ((CALMenuViewButton) btn).getDescText();
                String title = textViewDesc.getText().toString();
                // Buttons are told apart only by their displayed title; a button with an empty
                // title is left untouched, neither moved nor hidden.
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                Rect lineRect = getLineRect(i);
                double iconCenteredY = (lineRect.top - mainLayoutRect.top) + lineRect.height() * 0.5 - iconHeightInt * 0.5;
                FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams)btn.getLayoutParams();
                buttonParams.topMargin = (int) iconCenteredY;
                buttonParams.width = iconOrViewWidthInt;
                buttonParams.height = iconHeightInt;

                if (title.equals(context.getString(R.string.cal_MENU_TXT_SOCIAL_LOGO))) {
                    // Puts the logo centre at 37.5% of the screen width; with a 1080 screen and a
                    // 100-wide button the margin is 405 - 50 = 355.
                    buttonParams.leftMargin = (int) (screenWidth * 0.375 - iconOrViewWidthInt * 0.5);
                    ViewGroup mainLayout = findViewById(R.id.main_layout);
                    mainLayout.updateViewLayout(btn, buttonParams);
                } else if (title.equals(context.getString(R.string.cal_MENU_TXT_SOCIAL_PROFILE_PHOTO))){
                    // set left margin
                    buttonParams.leftMargin = (int) (screenWidth * 0.5 + Math.abs(screenWidth * 0.25 - iconOrViewWidthInt) * 0.5);
                    // For a button no wider than a quarter of the screen, this puts its centre at
                    // 62.5%, mirroring the logo: 540 + |270 - 100| * 0.5 = 625, centre 675.
                    ViewGroup mainLayout = findViewById(R.id.main_layout);
                    mainLayout.updateViewLayout(btn, buttonParams);
                }
                else {
                    // Any other title is hidden here; the other branch of relayout makes such
                    // buttons visible again.
                    btn.setVisibility(View.GONE);
                }
            }
        } else {
            Rect mainLayoutRect = getMenuBarRect();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
            layoutParams.height = mainLayoutRect.height();
            this.setLayoutParams(layoutParams);

            // get icon height
            int iconHeightInt = getMenuButtonHeight();
            for (int i = 0; i < viewItemButtons.size(); i++) {
                View btn = viewItemButtons.get(i);
                // Restores buttons that the two-item branch hid before they are laid out by the
                // column rules.
                if (btn.getVisibility() != View.VISIBLE) {
                    btn.setVisibility(View.VISIBLE);
                }

                // Uses the same index-based margins as arrangeItems, so button i must still match
                // item i of the current layout.
                FrameLayout.LayoutParams buttonParams = createButtonLayoutParams(mainLayoutRect, (int) iconHeightInt, i);
                ViewGroup mainLayout = findViewById(R.id.main_layout);
                mainLayout.updateViewLayout(btn, buttonParams);
            }
        }
    }

    /**
     * Forwards a button click to the listener of the MenuBackgroundState it was built with; with a
     * null listener the click does nothing.
     */
    public static final class ButtonClickAdapter implements CALMenuViewButton.ItemClickListener {
        private final MenuBackgroundState menuState;

        public ButtonClickAdapter(MenuBackgroundState menuState) {
            this.menuState = menuState;
        }

        @Override
        public final void onItemClick() {
            if (this.menuState.listener != null) {
                this.menuState.listener.onBitmapReady();
            }
        }
    }

    /**
     * Writes the argument into every item's visible flag and sets this view's own enabled state to
     * the opposite. Passing true marks all items visible and disables the view, and false does the
     * reverse. The flags reach the buttons only when arrangeItems binds them again.
     */
    public final void setMenuItemsEnabled(boolean disenabled) {
        for (MenuBackgroundState state : editMenuItems) {
            state.visible = disenabled;
        }
        if (disenabled) {
            this.setEnabled(!true);
        } else {
            this.setEnabled(!false);
        }
    }

    /**
     * Changes one item's visible flag. A null or empty list is ignored, and an index outside the
     * list throws inside the try and is only printed, so the call then changes nothing.
     */
    public final void setMenuItemEnabled(int index, boolean disenabled) {
        if (editMenuItems != null && editMenuItems.size() > 0) {
            try {
                MenuBackgroundState state = editMenuItems.get(index);
                if (state != null) {
                    state.visible = disenabled;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the page. Then, when a page is given and the fragment is still reachable, it saves
     * every item's visible flag, rebuilds the list for the new page and copies selected flags back
     * by the static indices the rebuild just set. The redraw steps at the end run in every case,
     * even for a null page.
     */
    public final void updatePage(CALPage page) {
        this.page = page;
        // ixriTraFragment must be set through setIxriTraFragmentObj before a non-null page is
        // passed here. Once the fragment has been collected, the rebuild and the restore of flags
        // are skipped.
        if (page != null && ixriTraFragment.get() != null) {
            // save current enabled menu items state
            ArrayList<Boolean> menuItemsEnableStates = new ArrayList<Boolean>();
            // Null entries are skipped, so saved positions match list positions only while the
            // list holds no nulls.
            for (MenuBackgroundState menu : editMenuItems) {
                if (menu != null) {
                    menuItemsEnableStates.add(menu.visible);
                }
            }
            // rebuild menu items and apply saved enabled state
            ixriTraFragment.get().getContext();
            // The rebuild rewrites the static indices, so the restore calls below read old flags
            // at positions taken from the new page's index table.
            buildMenuItems(page);
            boolean isSocial = false;
            IxriTra book = BookManager.getInstance().currentBook;
            if (book != null && book.isSocial()) {
                isSocial = true;
            }
            // Which flags come back depends on the new page. A rear cover restores logo and
            // profile. Other social covers and pages restore item 0 and the text, layout, social
            // and cover positions. Non-social pages restore item 0, social and cover, plus text on
            // non-front pages. Other positions keep the value held by a newly built
            // MenuBackgroundState.
            if (isSocial) {
                if (page.pageType == CALPage.PageType.CoverRear) {
                    this.setMenuItemEnabled(coverRearLogoIndex, menuItemsEnableStates.get(coverRearLogoIndex));
                    this.setMenuItemEnabled(coverRearProfileIndex, menuItemsEnableStates.get(coverRearProfileIndex));
                } else if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.Page) {
                    this.setMenuItemEnabled(0, menuItemsEnableStates.get(0));
                    this.setMenuItemEnabled(textMenuIndex, menuItemsEnableStates.get(textMenuIndex));
                    this.setMenuItemEnabled(layoutMenuIndex, menuItemsEnableStates.get(layoutMenuIndex));
                    this.setMenuItemEnabled(socialMenuIndex, menuItemsEnableStates.get(socialMenuIndex));
                    this.setMenuItemEnabled(coverMenuIndex, menuItemsEnableStates.get(coverMenuIndex));
                }
            } else {
                if (page.isFrontCover()) {
                    this.setMenuItemEnabled(0, menuItemsEnableStates.get(0));
                    this.setMenuItemEnabled(socialMenuIndex, menuItemsEnableStates.get(socialMenuIndex));
                    this.setMenuItemEnabled(coverMenuIndex, menuItemsEnableStates.get(coverMenuIndex));
                } else {
                    this.setMenuItemEnabled(0, menuItemsEnableStates.get(0));
                    this.setMenuItemEnabled(textMenuIndex, menuItemsEnableStates.get(textMenuIndex));
                    this.setMenuItemEnabled(socialMenuIndex, menuItemsEnableStates.get(socialMenuIndex));
                    // The saved list can hold as few as three flags, from a non-social list
                    // without the Page items, so position 3 is read only when it exists.
                    if (coverMenuIndex < menuItemsEnableStates.size()) {
                        this.setMenuItemEnabled(coverMenuIndex, menuItemsEnableStates.get(coverMenuIndex));
                    }
                }
            }
        }
        // arrangeItems reads the inherited menuItems list rather than editMenuItems, and
        // collectItems is called just before it; relayout then moves the buttons that arrangeItems
        // has bound.
        this.collectItems();
        this.arrangeItems();
        this.relayout();
    }

    /**
     * Replaces any earlier reference on each call; nothing else in this view assigns
     * ixriTraFragment.
     */
    public void setIxriTraFragmentObj(CALPageBaseFragment fragment) {
        ixriTraFragment = new WeakReference<CALPageBaseFragment>(fragment);
    }

}
