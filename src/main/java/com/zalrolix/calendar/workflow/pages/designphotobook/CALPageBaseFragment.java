/*
 * Base fragment for the calendar page screens, holding the host activity references that its
 * helpers route through. onAttach stores the host, and stores it also as bookActivity only when it
 * is a CALDesignIxriTraActivity; onDetach clears both, so helpers that check them then do nothing.
 * showEnlargeShrinkDialog either asks, through EnlargeThisPageListener and
 * EnlargeAllPagesListener, whether to enlarge or shrink one page or all pages, or toggles the page
 * view directly. The menu click hooks close the navigation drawer, the event hooks are empty for
 * subclasses to override, and pickPhotoForPage and openEditPage hand work to the host activity.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.calendar.drag.ArrangePagePhotoPicker;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.resources.CurrencyFormatter;

public abstract class CALPageBaseFragment extends CALBaseFragment implements IxriTra.IxriTraListener, CALBackgroundThemesView.ColorSelectedListener {

    public interface PageActionCallback {
    }

    public boolean pendingUpdate = false;
    public CALCommonMenuView commonMenuView = null;
    /**
     * True from onPause until the next onResume.
     */
    public boolean paused = false;
    public ActionBar actionBar;
    /**
     * Set in onAttach and nulled in onDetach; isLandscape and invalidateOptionsMenu log and skip
     * while it is null.
     */
    public Activity activity;
    /**
     * Non-null only while attached to a CALDesignIxriTraActivity; drawer closing, edit-page
     * opening and photo picking through the book activity depend on it.
     */
    public CALDesignIxriTraActivity bookActivity;

    // Cleared once the user picks "this page only"; later toggles skip the dialog
    public static boolean enlargeShrinkDialogEnabled = true;
    public EnlargeShrinkCallback enlargeShrinkCallback = new EnlargeShrinkCallback();

    public Album album;
    public Source source;

    /**
     * Filled in onCreate from the application window's default display, not from the host
     * activity.
     */
    public DisplayMetrics displayMetrics;
    public BackgroundStyle menuHolder = null;


    /**
     * Does nothing unless the book activity, its drawer and its navigation view all exist and the
     * drawer is open.
     */
    private void closeDrawerIfOpen() {
        if (bookActivity != null && bookActivity.drawerLayout != null) {
            if (bookActivity.navView != null
                    && bookActivity.drawerLayout.isDrawerOpen(bookActivity.navView)) {
                bookActivity.drawerLayout.closeDrawers();
            }
        }
    }

    /**
     * A null argument keeps the previously stored album or source, so each can be updated on its
     * own.
     */
    public final void setAlbumAndSource(Album album, Source source) {
        if (album != null)
            this.album = album;

        if (source != null)
            this.source = source;
    }

    public final void showEnlargeShrinkDialog(CALPageView mPageView, EnlargeShrinkCallback callback) {
        // Pages in mask mode never toggle, whether or not the dialog is enabled.
        if (mPageView.getWDPage() != null && mPageView.getWDPage().isMaskMode()) {
            return;
        }

        // Only PageType.Page pages can get the dialog; other types toggle at once without
        // recording an undo change.
        if (mPageView.getPageType() == CALPage.PageType.Page) {
            if (enlargeShrinkDialogEnabled) {
                try {
                    CALPage mPage = mPageView.getWDPage();
                    mPageView.getPageIndex();
                    // An enlarged page is offered shrinking, any other page enlarging; title and
                    // message read the same flag.
                    String alertTitle = CurrencyFormatter.getString(( mPage.isEnlargeMode() ) ? R.string.cal_DLG_TITLE_SHRINK : R.string.cal_DLG_TITLE_ENLARGE);
                    String alertText  = CurrencyFormatter.getString(( mPage.isEnlargeMode() ) ? R.string.cal_DLG_TXT_SHRINK   : R.string.cal_DLG_TXT_ENLARGE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CalendarAlertDialogTheme);
                    // Negative changes this page only and turns the dialog off, positive switches
                    // every Page-type page, and neutral does nothing.
                    builder.setTitle(alertTitle).setMessage(alertText)
                            .setNegativeButton(R.string.cal_DLG_BTN_ENLARGEORSHRINK_THISPAGE, new EnlargeThisPageListener(mPage, callback, mPageView))
                            .setPositiveButton(R.string.cal_DLG_BTN_ENLARGEORSHRINK_ALLPAGES, new EnlargeAllPagesListener(mPage, callback, mPageView))
                            .setNeutralButton(R.string.cal_TXT_CANCEL, new CancelDialogClickListener()).create().show();
                } catch (Exception e) {
                    // Any failure building or showing the dialog is printed and swallowed, leaving
                    // the page unchanged.
                    e.printStackTrace();
                }
            } else {
                // With the dialog off, the toggle applies to this page alone and is recorded for
                // undo by its page index.
                mPageView.toggleEnlargeShrink();
                UndoRedoManager.recordChange(mPageView.getPageIndex());
            }
        } else {
            mPageView.toggleEnlargeShrink();
        }
    }

    public boolean isLandscape() {
        if (activity == null) {
            Logger.e("CALPageBaseFragment", "isLandscape: m_context == null");
            return false;
        } else {
            Display display = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
            // Only strictly greater width counts as landscape: 1920x1080 gives true, 1080x1920 or
            // a square display gives false.
            return display.getWidth() > display.getHeight();
        }
    }

    public final void invalidateOptionsMenu() {
        if (activity == null) {
            Logger.e("CALPageBaseFragment", "invalidateOptionMenu: m_context == null");
        } else {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Only acts when hosted by CALDesignIxriTraActivity. Any other host ignores the call.
     */
    public final void openEditPage(CALPageView pageView, boolean focusOnCaption) {
        if (this.bookActivity != null) {
            CALEditPageFragment.SavedPageState savedstate = new CALEditPageFragment.SavedPageState();
            savedstate.pageIndex = pageView.getPageIndex();
            savedstate.hasCaption = focusOnCaption;
            bookActivity.openEditPage(savedstate);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast happens only for the book activity type; any other host leaves bookActivity
        // null.
        if (this.getActivity() instanceof CALDesignIxriTraActivity) {
            bookActivity = (CALDesignIxriTraActivity) this.getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires an AppCompatActivity host; any other host throws ClassCastException
        // here.
        AppCompatActivity _activity = (AppCompatActivity) getActivity();
        actionBar = _activity.getSupportActionBar();
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppState.getApplication().getSystemService("window");
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    public void onClickArrangePage() {
        // Each menu click hook shares this drawer-closing step; an overriding subclass keeps it by
        // calling super.
        closeDrawerIfOpen();
    }

    public void onClickBackground() {
        closeDrawerIfOpen();
    }


    public void onEnterBackground() {
    }

    public void onExitBackground() {
    }


    public void onClickDeletePage() {
        closeDrawerIfOpen();
    }

    public void onClickMetadata() {
        closeDrawerIfOpen();
    }

    public void onClickMyCalendar() {
        closeDrawerIfOpen();
    }

    public void onPageSelectionCleared() {
    }

    public void onPageLayoutChanged() {
    }

    public void onPhotoAdded() {
    }

    public void onPhotoRemoved() {
    }

    public void onBackgroundChanged() {
    }

    public void onPageEdited() {
    }

    public void onPageRefreshed() {
    }


    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        // With both references cleared, the helpers skip their work instead of reaching a detached
        // host.
        bookActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /** A background picked in the colour menu; the book view applies it, other pages ignore it. */
    @Override
    public void onColorSelected(BackgroundStyle colorModel) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is rebuilt on every resume, before paused is cleared.
        this.invalidateOptionsMenu();
        paused = false;
    }

    public final void pickPhotoForPage(View overlayPicture, CALPage mPage) {
        // The book activity takes precedence; otherwise only a CALArrangePageActivity host opens
        // the picker, with an ArrangePagePhotoPicker bound to this page, and any other host
        // ignores the call.
        if (bookActivity != null) {
            bookActivity.pickPhotoForSlot(overlayPicture, mPage);
        } else {
            Activity activity = getActivity();
            if (activity != null && getActivity() instanceof CALArrangePageActivity) {
                CALArrangePageActivity arrangePageActivity = (CALArrangePageActivity) activity;
                SelectPhotoPicker.show(arrangePageActivity, true, null, null, new ArrangePagePhotoPicker(arrangePageActivity, mPage));
            }
        }
    }

}
