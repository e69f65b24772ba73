package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.calendar.CalendarConfig;
import app.click.ActionClickListener;
import app.click.MultiActionClickListener;
import app.display.ScreenUtils;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.CALDrawerBaseActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCoverColorMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALPageThemePatternMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.fpuk.R;

import java.util.HashMap;

/**
 * The calendar and book designer. Portrait shows the pages as a grid to arrange
 * (CALArrangePageFragment), landscape as a book to leaf through (CALIxriTraFragment); a tapped
 * page opens on top for editing (CALEditPageFragment). Menus for the page being edited, the
 * book's background and the cover colour slide in at the bottom.
 */
public class CALDesignIxriTraActivity extends CALDrawerBaseActivity {

    /** Skips the next onResume refresh, after a screen this one started returns. */
    public static boolean suppressNextResume = false;

    public CALIxriTraFragment ixriTraFragment;
    public CALArrangePageFragment arrangePageFragment;
    public CALEditPageFragment editPageFragment;
    public CALEditMenuView editMenuView;
    public CALMenuViewBase bottomMenu;
    public CALCommonMenuView commonMenuView;
    public View tutorialOverlay;
    public boolean isLandscape;
    public boolean showTutorial = false;
    public boolean menuOpened = false;

    private final BookCache bookCache = new BookCache();
    private final OptionsMenuHelper optionsMenuHelper = new OptionsMenuHelper();
    private final HashMap<String, SizeF> captionSizes = new HashMap<>();
    private FrameLayout contentContainer;
    private FrameLayout menuContainer;
    private BackgroundStyle pendingStyle;
    private boolean editing = false;
    private boolean menuExpanded = false;
    private boolean inBackgroundTheme = false;
    private boolean hasUnsavedEdits = false;
    private boolean hasDeletedPhoto = false;
    private int editingPageIndex = -1;
    private int currentPageIndex = 0;

    /** Opens the designer for the current book; isLoaded tells it the book came from storage. */
    public static void start(Activity activity, boolean clearTop, boolean isLoaded, boolean skipSelectPhoto) {
        Intent intent = new Intent(activity, getTargetActivityClass());
        intent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", isLoaded);
        intent.putExtra("INTENT_PARAM_SKIP_SELECT_PHOTO", skipSelectPhoto);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    public static Class<?> getTargetActivityClass() {
        return CALDesignIxriTraActivity.class;
    }

    /** How the book is shown: DISPLAY_GRID in portrait, DISPLAY_BOOK in landscape. */
    public static final class BookCache {
        public static final int DISPLAY_GRID = 0;
        public static final int DISPLAY_BOOK = 1;
        public int displayMode = DISPLAY_GRID;

        public int getDisplayMode() {
            return this.displayMode;
        }
    }

    /**
     * Brings the options menu in line with the editing state. The book's fragment calls it while it
     * builds the menu (which reads isOptionsMenuHidden), so it asks for no rebuild: that looped.
     */
    public final class OptionsMenuHelper {
        public void update() {
        }
    }

    /** Posts work for the arrange grid to the main thread (menus, tutorial). */
    /** Follows the menu animations; once a menu has settled, the arrange page tutorial is shown. */
    public static final class ArrangeRefreshHandler extends Handler implements MenuViewHolder.MenuAnimationCallback {
        public final CALDesignIxriTraActivity activity;

        public ArrangeRefreshHandler(CALDesignIxriTraActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void onAnimationComplete() {
            post(new RefreshArrangePageTask(this));
        }

        @Override
        public void onAnimationStarted() {
        }
    }

    public final ArrangeRefreshHandler arrangeRefreshHandler = new ArrangeRefreshHandler(this);

    /****************
        Lifecycle
    ****************/

    @Override
    public void initContent() {
        setContentView(R.layout.cal_activity_design_ixritra);
        setmToolbar(R.id.actionbar);
        this.contentContainer = findViewById(R.id.all_page_container);
        this.menuContainer = findViewById(R.id.container_edit_page_menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BookManager.getInstance().currentBook == null) {
            finish();
            return;
        }
        showBookFragment();
        int pageIndex = getIntent().getIntExtra("INTENT_PARAM_PAGE_INDEX", -1);
        if (pageIndex >= 0) {
            setCurrentPageIndex(pageIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (suppressNextResume) {
            suppressNextResume = false;
            return;
        }
        invalidateOptionsMenu();
    }

    /**
     * The pages start rearrange (1001), layout (1003), photo (1005), cover (1006), caption (1007)
     * and photo edit (1009) through this activity: their results go to the page on show.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = isEditPageShowing() ? this.editPageFragment : this.isLandscape ? this.ixriTraFragment : this.arrangePageFragment;
        if (page != null && requestCode >= 1001 && requestCode <= 1009) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isEditPageShowing()) {
            showBookFragment();
        }
    }

    /** The grid in portrait, the book in landscape. */
    private void showBookFragment() {
        this.isLandscape = ScreenUtils.isScreenLandscape(this);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment;
        if (this.isLandscape) {
            if (this.ixriTraFragment == null) {
                this.ixriTraFragment = new CALIxriTraFragment();
            }
            fragment = this.ixriTraFragment;
            this.bookCache.displayMode = BookCache.DISPLAY_BOOK;
        } else {
            if (this.arrangePageFragment == null) {
                this.arrangePageFragment = new CALArrangePageFragment();
            }
            fragment = this.arrangePageFragment;
            this.bookCache.displayMode = BookCache.DISPLAY_GRID;
        }
        manager.beginTransaction().replace(R.id.all_page_container, fragment).commitAllowingStateLoss();
        showCommonMenu((CALPageBaseFragment) fragment);
    }

    /** The book's menu under the pages (theme, arrange pages, options, delete page), for the fragment on show. */
    private void showCommonMenu(CALPageBaseFragment fragment) {
        if (this.commonMenuView == null) {
            this.commonMenuView = CALCommonMenuView.createInstance(this, 0);
        }
        this.commonMenuView.setIxriTraFragmentObj(fragment);
        fragment.commonMenuView = this.commonMenuView;
        this.commonMenuView.attachAndShow(this, false, null);
    }

    @Override
    public void onBackNavigate() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /** Closes the open menu, else the edit page, else the designer. */
    public void goBack() {
        if (isMenuShowing()) {
            closeMenu();
        } else if (isEditPageShowing()) {
            finishEditing();
        } else {
            saveBook();
            finish();
        }
    }

    /** Returns the designer to its home state: no menu open, the options menu rebuilt. */
    public void resetToHome() {
        closeMenu();
        invalidateOptionsMenu();
    }

    private void saveBook() {
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null) {
            book.toJson();
            if (this.hasUnsavedEdits) {
                BookManager.getInstance().broadcastBookEdited();
            }
        }
    }

    /** Saves the book and hands it to the cart's checkout. */
    public void onCheckoutClick() {
        IxriTra book = BookManager.getInstance().currentBook;
        // A checkout that stopped at sign-in put the book in the cart and closed it; the designer still shows it.
        boolean inCart = book == null && UndoRedoManager.ixriTra != null;
        if (inCart) {
            book = UndoRedoManager.ixriTra;
            BookManager.getInstance().setCurrentBook(book);
        }
        if (book == null) {
            return;
        }
        book.addedToCart = true;
        saveBook();
        BookManager.getInstance().addToCart(book.bookUuid);
        new app.seltazo.CalendarCheckoutListener().onCheckout(this, inCart);
    }

    /**
     * Offers the gift mailer for the current book's type before checkout; its two buttons add the
     * mailer or decline it, and both go on to checkout. Without an offer it checks out at once.
     */
    public void showGiftMailerDialog() {
        IxriTra book = BookManager.getInstance().currentBook;
        PagePreviewDialog.PageData pageData = book == null ? null : CalendarConfig.getCalendarGiftMailerInfo(book.type.typeName);
        if (pageData == null) {
            onCheckoutClick();
            return;
        }
        String upsellingKey = "upgrade_giftmailer";
        PagePreviewDialog dialog = new PagePreviewDialog(this);
        dialog.pageData = pageData;
        // The bounds are the add-mailer button, then the no-thanks button, over the offer image.
        pageData.bounds.get(0).view = new View(this);
        pageData.bounds.get(0).view.setOnClickListener(new ActionClickListener(2, this, upsellingKey, dialog));
        pageData.bounds.get(1).view = new View(this);
        pageData.bounds.get(1).view.setOnClickListener(new MultiActionClickListener(3, this, upsellingKey, dialog));
        dialog.show();
    }

    public void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        invalidateOptionsMenu();
    }

    public OptionsMenuHelper getOptionsMenuHelper() {
        return this.optionsMenuHelper;
    }

    public boolean isOptionsMenuHidden() {
        return this.editing || this.menuOpened;
    }

    public BookCache getBookCache() {
        return this.bookCache;
    }

    /****************
        Pages and editing
    ****************/

    public void setCurrentPageIndex(int index) {
        this.currentPageIndex = index;
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null) {
            book.currentPageIndex = index;
        }
        if (this.isLandscape && this.ixriTraFragment != null && this.ixriTraFragment.isAdded()) {
            this.ixriTraFragment.notifyFlipToPageByIndex(index);
        }
    }

    /** Opens the edit page over the book for the page in state. */
    public void openEditPage(CALEditPageFragment.SavedPageState state) {
        this.editPageFragment = new CALEditPageFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", state.pageIndex);
        args.putBoolean("has_caption", state.hasCaption);
        this.editPageFragment.setArguments(args);
        setEditingPageIndex(state.pageIndex);
        getSupportFragmentManager().beginTransaction().add(R.id.all_page_container, this.editPageFragment)
                .commitAllowingStateLoss();
        setEditing(true);
        showEditMenu(BookManager.getInstance().currentBook.getPageAt(state.pageIndex), true);
    }

    public boolean isEditPageShowing() {
        return this.editPageFragment != null && this.editPageFragment.isAdded();
    }

    public boolean isEditPageVisible() {
        return isEditPageShowing() && this.editPageFragment.isVisible();
    }

    /** Closes the edit page and shows the edited page in the book, under the book's menu and title. */
    public void finishEditing() {
        if (this.editPageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(this.editPageFragment).commitAllowingStateLoss();
            this.editPageFragment = null;
        }
        closeMenu();
        setEditing(false);
        setTitle(null);
        int index = this.editingPageIndex;
        setEditingPageIndex(-1);
        refreshBookView(false);
        if (index >= 0) {
            setCurrentPageIndex(index);
        }
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidateOptionsMenu();
    }

    public void setEditingPageIndex(int index) {
        this.editingPageIndex = index;
    }

    public void setHasUnsavedEdits(boolean hasUnsavedEdits) {
        this.hasUnsavedEdits = hasUnsavedEdits;
    }

    public void setHasDeletedPhoto(boolean hasDeletedPhoto) {
        this.hasDeletedPhoto = hasDeletedPhoto;
    }

    /** Warns that leaving discards the photo deleted on the edit page. */
    public void showPhotoEditedWarning() {
        if (!this.hasDeletedPhoto) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.cal_DLG_TITLE_UNSAVED_CHANGES)
                .setPositiveButton(R.string.cal_ok, null).create().show();
    }

    /** The edit page switched pages by a swipe. */
    public void onPageSwiped(int index) {
        setEditingPageIndex(index);
        this.currentPageIndex = index;
    }

    /** The page on the edit page changed: its menu follows it. */
    public void onPageChanged(CALPage page) {
        this.hasUnsavedEdits = true;
        refreshEditMenu(page);
    }

    public void onDeleteModeChanged(CALPage page, boolean enabled) {
        if (this.editMenuView != null) {
            this.editMenuView.setMenuItemsEnabled(!enabled);
        }
    }

    /** Rebuilds the pages shown by the book or the grid. */
    public void refreshPages() {
        if (this.arrangePageFragment != null && this.arrangePageFragment.isAdded()) {
            this.arrangePageFragment.updateDatas();
        }
        if (this.ixriTraFragment != null && this.ixriTraFragment.isAdded()) {
            this.ixriTraFragment.refreshCurrentTwoPages();
        }
    }

    public void refreshBookView(boolean flipToCurrent) {
        refreshPages();
        if (flipToCurrent) {
            setCurrentPageIndex(this.currentPageIndex);
        }
    }

    /** Opens the photo picker for a slot of the page (request 1005). */
    public void pickPhotoForSlot(View slotView, CALPage page) {
        IxriTra book = BookManager.getInstance().currentBook;
        if (book == null || page == null) {
            return;
        }
        Intent intent = new Intent(this, CALReplacePhotoActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("singlemode", true);
        intent.putExtra("halfscreenmode", true);
        intent.putExtra("selectedphotoname", slotView == null ? null : (String) slotView.getTag());
        intent.putExtra("page_index", book.pages.indexOf(page));
        intent.putExtra("layoutmode", page.layoutMode.layoutKey);
        startActivityForResult(intent, 1005);
    }

    /** Size of the caption area of the page with that id, as the edit page measured it. */
    public SizeF getCaptionSize(String pageId) {
        SizeF size = pageId == null ? null : this.captionSizes.get(pageId);
        return size != null ? size : new SizeF(0f, 0f);
    }

    public void putCaptionSize(String pageId, SizeF size) {
        this.captionSizes.put(pageId, size);
    }

    /****************
        Menus
    ****************/

    private void showMenu(CALMenuViewBase menu, boolean animated, MenuViewHolder.MenuAnimationCallback callback) {
        hideMenu(false, null);
        this.commonMenuView.hide(false, null);
        this.bottomMenu = menu;
        this.menuOpened = true;
        menu.attachAndShow(this, animated, callback);
    }

    private void hideMenu(boolean animated, MenuViewHolder.MenuAnimationCallback callback) {
        if (this.bottomMenu != null) {
            this.bottomMenu.hide(animated, callback);
            this.bottomMenu = null;
        } else if (callback != null) {
            callback.onAnimationComplete();
        }
        this.menuOpened = false;
        this.inBackgroundTheme = false;
    }

    public void showBottomMenu(boolean show, MenuViewHolder.MenuAnimationCallback callback) {
        setMenuVisible(show, callback);
    }

    public void setMenuVisible(boolean visible, MenuViewHolder.MenuAnimationCallback callback) {
        if (this.menuContainer != null) {
            this.menuContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible) {
            hideMenu(true, callback);
        } else if (callback != null) {
            callback.onAnimationComplete();
        }
    }

    /** Closes the open menu; outside the edit page the book's menu (once built) shows again. */
    public void closeMenu() {
        hideMenu(true, null);
        if (this.commonMenuView != null && !isEditPageShowing()) {
            this.commonMenuView.attachAndShow(this, false, null);
        }
    }

    public boolean isMenuShowing() {
        return this.menuOpened;
    }

    public boolean isSubMenuShowing() {
        return this.menuOpened && this.bottomMenu != null && this.bottomMenu != this.editMenuView;
    }

    public boolean isMenuExpanded() {
        return this.menuExpanded;
    }

    public void setMenuExpanded(boolean expanded) {
        this.menuExpanded = expanded;
    }

    public boolean isInBackgroundTheme() {
        return this.inBackgroundTheme;
    }

    /** Shows the book's background themes menu, or hides it. */
    public void showBackgroundThemes(boolean show) {
        if (!show) {
            closeMenu();
            return;
        }
        IxriTra book = BookManager.getInstance().currentBook;
        CALBackgroundThemesView themesView = CALBackgroundThemesView.createInstance(this,
                book != null ? book.type : IxriTra.IxriTraType.RectangleCalendar);
        if (this.ixriTraFragment != null) {
            themesView.colorSelectedListener = this.ixriTraFragment;
        }
        showMenu(themesView, true, null);
        this.inBackgroundTheme = true;
    }

    public void showCoverColorMenu(boolean show, CALPage page, IxriTra.IxriTraType type) {
        if (!show) {
            closeMenu();
            return;
        }
        showMenu(CALCoverColorMenuView.createInstance(this, page, type), true, null);
    }

    public void showPageThemeMenu(CALPage page, IxriTra.IxriTraType type, PatternColor theme) {
        showMenu(CALPageThemePatternMenuView.createInstance(this, page, type, theme), true, null);
    }

    /** The edit menu of the page being edited, or none. */
    public void showEditMenu(CALPage page, boolean show) {
        if (!show || page == null) {
            closeMenu();
            return;
        }
        this.editMenuView = CALEditMenuView.createInstance(this, page);
        this.editMenuView.setIxriTraFragmentObj(this.editPageFragment);
        showMenu(this.editMenuView, true, null);
    }

    public void refreshEditMenu(CALPage page) {
        if (this.editMenuView != null && page != null) {
            this.editMenuView.buildMenuItems(page);
            this.editMenuView.arrangeItems();
        }
    }

    /** Enables the edit menu's items: states holds one flag per item (CALEditMenuView.INDEX_...). */
    public void updateEditMenu(CALPage page, boolean... states) {
        if (this.editMenuView == null) {
            return;
        }
        this.editMenuView.page = page;
        boolean all = true;
        for (boolean state : states) {
            all &= state;
        }
        this.editMenuView.setMenuItemsEnabled(all);
    }

    public int getEditMenuHeight() {
        return this.editMenuView == null ? 0 : this.editMenuView.getMenuTotalHeightInPixels();
    }

    /** The change-layout mode of the edit page shows no menu. */
    public void showChangeLayoutMode(boolean show) {
        if (show) {
            closeMenu();
        }
    }

    /** A colour or theme picked in a menu, to apply when the edit ends. */
    public void setFragmentEditCallback(BackgroundStyle style) {
        this.pendingStyle = style;
    }

    /****************
        Tutorial
    ****************/

    public void showTutorialOverlay() {
        if (this.tutorialOverlay == null) {
            this.tutorialOverlay = new app.click2.TouchInterceptLayout(this, this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(this.tutorialOverlay,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.tutorialOverlay.setVisibility(View.VISIBLE);
        this.showTutorial = true;
    }

    /** Shows the tutorial over the grid (or the book when no grid is given). */
    public void showTutorial(GridView gridView, BaseAdapter adapter) {
        showTutorialOverlay();
    }

    public void hideTutorial() {
        if (this.tutorialOverlay != null) {
            this.tutorialOverlay.setVisibility(View.GONE);
        }
        this.showTutorial = false;
    }
}
