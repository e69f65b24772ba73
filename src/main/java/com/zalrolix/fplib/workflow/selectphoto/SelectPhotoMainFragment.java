/*
 * Builds a tabbed ViewPager with one photo page per source. Each page's gallery provider and grid
 * adapter are created when the pager first asks for that page. One selection, kept in insertion
 * order, is shared by every page. A tap goes from a page to onPhotoClicked, which asks the static
 * internalSelectPhotoUpdater through checkPhotoAddValid and may show a Yes/No dialog; face
 * detection then runs in a background task before selectPhoto stores the photo and notifies the
 * updater. After each change the title, the current page's bottom bar and every grid adapter are
 * refreshed, and onNextPressedDefault hands the selection back to the caller.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.google.android.material.tabs.TabLayout;
import com.zalrolix.fplib.FBYBaseFragment;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView.BORDER_IMAGE_STATUS;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.ISelectPhotoInterface;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoAlbumRecycleViewAdapter;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fpuk.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.colors.BitmapUtils;
import app.common.RedeemRewardCallback;
import app.context.AppController;
import app.eventbus.PhotoHolder;
import app.eventbus.SelectPhotoTopBarLeftButtonEvent;
import app.eventbus.SelectPhotoTopBarRightButtonEvent;
import app.facedata.base.FaceDetectionManager;
import app.log.Logger;
import app.util2.BackgroundTask;
import app.util2.DeviceUtils;
import app.util2.DefaultInstanceHolder;

/**
 * The photo picker: one page per photo source (device, Facebook, Google Photos, Dropbox...), a
 * tab strip to switch between them, and the selection that the pages share. Each selection is
 * checked with, and reported to, the static internalSelectPhotoUpdater (the picker's caller).
 * The mode flags are set before the fragment is added.
 */
public class SelectPhotoMainFragment extends FBYBaseFragment {

    /**
     * Log tag used when the Dropbox page cannot be built by reflection.
     */
    private static final String TAG = "SelectPhotoMainFragment";

    /**
     * What the caller of the picker decides and hears: whether a photo may be selected, each
     * selection and unselection, the title, and how the picker ends.
     */
    public interface InternalSelectPhotoUpdater {
        /**
         * Returns the verdict for a tapped photo. checkPhotoAddValid treats a null answer as
         * CAN_SELECT. It shows its own dialog for CANNOT_SELECT_DIALOG or FILE_TOO_LARGE unless
         * the verdict sets interceptByApp.
         */
        PhotoWillSelectReturnType internalPhotoWillSelect(String key, Photo photo, CustomParams customParams);

        /**
         * Called from selectPhoto after the photo is stored, with hostView and the face result
         * from the background detection; selectPhoto passes false for skipQueue.
         */
        void internalPhotoSelected(View view, String key, Photo photo, Album album, WDFaceResult wdResult, boolean skipQueue);

        /**
         * Called only when onPhotoIsUnselected runs with notify true, as it does for taps. It is
         * not called for the unselectPhotoFrom helpers or for clearPhotoDataSource.
         */
        void internalPhotoUnselected(View view, String key, Photo photo);

        /**
         * Called by goBackIfNeeded when a full-screen picker is left with back; a half-screen
         * picker leaves without this call.
         */
        void cancelled();

        /**
         * Called by onNextPressedDefault after ProcessingNextOperation, only for a full-screen
         * picker that still has an activity.
         */
        void dismissed(Activity activity);

        /**
         * Asked before a full-screen picker ends; a non-selectable answer stops the exit and may
         * show its own confirm dialog instead.
         */
        PhotoWillSelectReturnType willDismissed();

        void showSaveOrderDialog(Activity activity);

        void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource);

        /**
         * Receives this fragment when the picker moves on, in both half-screen and full-screen
         * mode.
         */
        void ProcessingNextOperation(Fragment fragment);

        /**
         * Gives the title for the current mode and selection count; an empty answer while nothing
         * is selected falls back to the tips text.
         */
        String getSelectPhotoTitle(PickerMode mode, int photoCount);

        /**
         * Ids or paths of the photos that the caller already holds.
         */
        ArrayList<String> getPreviewList();

        /**
         * Ids of photos the caller already holds; they are checked before the path list in
         * isPreviousSelected, and a hit marks the photo OTHER_PAGE_SELECTED.
         */
        ArrayList<UniquePhotoId> getPreviewPhotoIdList();

        /**
         * Optional texts by key; a non-empty value under KEY_PHOTO_ALREADY_SELECTED_MSG replaces
         * the built-in already-selected message.
         */
        HashMap<String, String> getDialogMessages();

        /**
         * When true, each selection ends the picker at once, and the already-selected dialog uses
         * its multi-tile wording.
         */
        boolean enterMultiTilesWorkflow();

        default String getFullScreenSelectPhotoTitle(Context context, PickerMode mode, int photoCount) {
            return null;
        }

        default void showFirstBookSelectDialog(Activity activity) {
        }

        default void clearCart(Activity activity) {
        }

        /**
         * Hands the updater the open picker, so it can drive it (next, select all).
         */
        default void bindSelectPhoto(CALSelectPhotoInterface calSelectPhotoInterface) {
        }

        default void afterSelectNewPhoto(Activity activity, boolean isKeepSelect) {
        }

        default boolean enterGarlevelMultiSelectWorkflow() {
            return false;
        }
    }

    /**
     * Called from the background task's onPostExecute with whatever result was found in the cache
     * or by detection.
     */
    public interface FaceDetectListener {
        void onPostFaceDetect(WDFaceResult result);
    }

    /**
     * Lets a picker caller drive the picker it opened.
     */
    public interface CALSelectPhotoInterface {
        Fragment getFragment();

        void onNextPressed();

        void selectAll();

        void setResolutionParam(ResolutionParam resolutionParam);
    }

    /**
     * Told when the user leaves the picker by its top bar.
     */
    public interface ISelectPhotoListenerV2 {
        void onBack();

        void onDone();
    }

    /**
     * The slot a photo is picked for: a photo too small for it at the given ppi gets a warning
     * before it is selected.
     */
    public static class ResolutionParam {
        /**
         * The resolution check runs only when this is true, slotSize is set and both ppi values
         * are above zero.
         */
        public boolean checkLowResolutionBeforeSelect;
        /**
         * Text of the Yes/No dialog shown for a low-resolution photo; it is also stored into the
         * verdict.
         */
        public String message;
        /**
         * Required ppi for Source.Local photos; ppiOnline applies to every other source.
         */
        public float ppiLocal;
        public float ppiOnline;
        /**
         * Slot size passed to DeviceUtils.isLowResolution together with the photo's width and
         * height.
         */
        public PointF slotSize;
    }

    /**
     * Static, so every picker instance shares one caller, and setting a new updater replaces it
     * for all of them. Each use in this class reads it with a null check.
     */
    public static InternalSelectPhotoUpdater internalSelectPhotoUpdater;

    /**
     * Set before the picker opens; with null, every photo may be selected and no caller hears of
     * selections.
     */
    public static void setInternalSelectPhotoUpdater(InternalSelectPhotoUpdater updater) {
        internalSelectPhotoUpdater = updater;
    }

    /**
     * Filled by adoptPage with one provider per source; the Dropbox provider is also stored under
     * DropboxListAll, so both keys reach the same instance.
     */
    public HashMap<Source, BaseGalleryProvider> providers = new HashMap<>();
    /**
     * One grid adapter per source; refreshRecycleView notifies them all after every selection
     * change.
     */
    public HashMap<Source, PhotoAlbumRecycleViewAdapter> mixRecycleAdapters = new HashMap<>();

    /**
     * Tab order: an index here is both the pager position and the tab index.
     */
    private final ArrayList<Source> sources = new ArrayList<>();
    /**
     * Pages by source; DropboxListAll is never used as a key, because getPage maps it to Dropbox.
     */
    private final HashMap<Source, Fragment> pages = new HashMap<>();
    /**
     * The photos selected in this picker, in selection order, with the album each came from.
     */
    private final LinkedHashMap<UniquePhotoId, Photo> selectedPhotos = new LinkedHashMap<>();
    /**
     * Kept in step with selectedPhotos by selectPhoto, onPhotoIsUnselected and
     * clearPhotoDataSource.
     */
    private final HashMap<UniquePhotoId, Album> selectedAlbums = new HashMap<>();

    private PickerMode pickerMode = PickerMode.MODE_SELECTPHOTO;
    private boolean singleSelectMode;
    private boolean recentMode;
    private boolean halfScreenSelectMode;
    private boolean changeLayout;
    private boolean enableDeselectFeature;
    private boolean radioMode;
    private boolean multiRadioMode;
    private boolean hideBottomBar;
    private boolean fpHideBottomBar;
    private boolean autoClose;
    private boolean enableFilter;
    private boolean needShowPhotoSelected;
    private boolean skipPbTitleUpdateLogic;
    private boolean showTopBar;
    private boolean justNeedSelectOnePhoto;
    private boolean noHEIC;
    private boolean noPNG;
    /**
     * Passed to each page and provider when it is created, so a later change reaches only pages
     * made afterwards.
     */
    private boolean supportSquarePhoto = true;
    private boolean forceEnableSelectMode = true;
    private boolean swipeSelectEnable = true;
    private boolean enableSelectAll = true;
    /**
     * -1 while no theme has been set.
     */
    private int themeId = -1;
    private String tips;
    private SelectPhotoParams selectPhotoParams;
    private ResolutionParam resolutionParam;
    /**
     * View handed to the updater with each selection and unselection.
     */
    private View hostView;

    /**
     * Source of the page last shown; getCurrentSource falls back to it before the pager exists.
     */
    private Source lastSource;
    /**
     * Where the picker should open; set by setPreviousSourceLocation and read in onViewCreated and
     * createPage.
     */
    private Source previousSource;
    private Album previousAlbum;
    /**
     * Most recent selection; in radio mode it is unselected before the next tapped photo is
     * checked.
     */
    private Photo lastSelectedPhoto;
    private Album lastSelectedAlbum;

    private ViewPager pager;
    private TabLayout tabs;
    private TextView topBarTitle;
    /**
     * Shared by face detection runs; it is shown only when the cache has no result for the photo.
     */
    private ProgressDialog faceDetectProgress;

    // ---- set up ------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sources are loaded before the view exists, so recentMode must already be set at this
        // point.
        loadSources();
    }

    /**
     * The sources come from the app's gallery list; without one, the default order is used. Recent
     * photos come first in recent mode.
     */
    private void loadSources() {
        // Cleared so that a repeated call does not duplicate tabs.
        sources.clear();
        JSONArray galleryJsonArray = AppController.getInstance().jsonData;
        // Each name is matched case-insensitively against the listed sources, unknown names are
        // skipped and a repeated name is added once; for example ["local", "Dropbox", "LOCAL"]
        // gives Local, Dropbox.
        if (galleryJsonArray != null && galleryJsonArray.length() > 0) {
            for (int i = 0; i < galleryJsonArray.length(); i++) {
                String name = galleryJsonArray.optString(i);
                // RecentPhotos is not in this list, so the gallery list cannot add it; it is added
                // only by recentMode.
                for (Source s : new Source[]{Source.Local, Source.Facebook, Source.Instagram, Source.Dropbox,
                        Source.Picasa, Source.OneDrive, Source.GoogleDrive, Source.JallaTor, Source.SnapFish}) {
                    if (s.name().equalsIgnoreCase(name) && !sources.contains(s)) {
                        sources.add(s);
                    }
                }
            }
        }
        // Also reached when the gallery list names no known source.
        if (sources.isEmpty()) {
            sources.add(Source.Local);
            sources.add(Source.Facebook);
            sources.add(Source.Instagram);
            sources.add(Source.Dropbox);
            sources.add(Source.JallaTor);
            sources.add(Source.GoogleDrive);
            sources.add(Source.OneDrive);
        }
        // Inserted at index 0, so it becomes the first tab and the page opened when no previous
        // source is found.
        if (recentMode) {
            sources.add(0, Source.RecentPhotos);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fplib_fragment_selectphoto_main, container, false);
        pager = root.findViewById(R.id.fplib_source_pager);
        tabs = root.findViewById(R.id.fplib_source_tabs);
        View topBar = root.findViewById(R.id.fplib_top_bar);
        topBarTitle = root.findViewById(R.id.TextView_title);
        // Follows showTopBar as set before the view exists; setShowTopBar changes it later through
        // updateTopBar.
        topBar.setVisibility(showTopBar ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.TextView_left).setOnClickListener(new SelectPhotoClickListener(1));
        root.findViewById(R.id.TextView_right).setOnClickListener(new SelectPhotoClickListener(1));

        // Keeps one page on each side alive; pages farther away may be destroyed and later rebuilt
        // or restored by the FragmentManager.
        pager.setOffscreenPageLimit(1);
        // The child fragment manager ties the pages' lifetime to this fragment.
        pager.setAdapter(new SourcePagerAdapter(getChildFragmentManager()));
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each swipe or tab tap records the source, lets the page react and updates the
                // title.
                showPage(position);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // DropboxListAll has no pager position of its own, so it maps to the Dropbox page. A
        // source that is not in the list gives -1, which is clamped to the first page.
        int start = previousSource != null ? sources.indexOf(previousSource == Source.DropboxListAll ? Source.Dropbox : previousSource) : -1;
        pager.setCurrentItem(Math.max(start, 0), false);
        // The first page gets no page-selected call.
        pager.post(() -> showPage(pager.getCurrentItem()));
        // Sets the title before any page is shown, from the caller's text or the tips.
        updateTitleText();
    }

    private void showPage(int position) {
        // The posted call can run after the fragment is detached, hence the isAdded check;
        // positions outside the list are ignored.
        if (position < 0 || position >= sources.size() || !isAdded()) {
            return;
        }
        lastSource = sources.get(position);
        // Null until the pager has created this source's page.
        ISelectPhotoInterface page = getPage(lastSource);
        if (page != null) {
            page.onPageScrolled();
        }
        updateTitleText();
    }

    /**
     * Makes the page of a source and its provider and grid adapter.
     */
    private Fragment createPage(Source source) {
        Fragment page;
        if (source == Source.Dropbox) {
            // The Dropbox page holds two tabs (all photos, folders) over one provider.
            page = newDropboxPage();
            // If reflection fails, an empty fragment fills the tab. It is not adopted, so the
            // Dropbox source then has no provider, adapter or entry in pages.
            if (page == null) {
                return new Fragment();
            }
        } else {
            page = SelectPhotoFragment.newInstance(this, source, noPNG, supportSquarePhoto);
        }
        // The remembered album goes only to the page of the source it came from, except that the
        // Dropbox page receives it whatever its source.
        if (previousAlbum != null && (previousAlbum.from == source || source == Source.Dropbox)) {
            ((ISelectPhotoInterface) page).setPreviousSourceLocation(previousSource, previousAlbum);
        }
        ((ISelectPhotoInterface) page).setIsCreateNewBook(false);
        // Adopted before it is returned, so pages holds it and getItem reuses it instead of
        // building the source again.
        adoptPage(source, page);
        return page;
    }

    /**
     * Joins a page to this picker: its provider, its grid adapter and the page map. A page that
     * the system restored after a restart is joined the same way.
     */
    private void adoptPage(Source source, Fragment page) {
        // A SelectPhotoFragment restored by the system is a new instance without these fields, so
        // they are set again here.
        if (page instanceof SelectPhotoFragment) {
            ((SelectPhotoFragment) page).parentActivity = this;
            ((SelectPhotoFragment) page).source = source;
        }
        // A new provider is made on each adoption and replaces any earlier one for this source;
        // the page is cast to IGalleryReceiver, so each page adopted here must implement it.
        BaseGalleryProvider provider = SelectPhotoFragment.createProvider(source, (IGalleryReceiver) page);
        if (provider != null) {
            // Filters are copied from the mode flags as they stand at this moment.
            provider.setNoPNG(noPNG);
            provider.setNoHEIC(noHEIC);
            provider.setSupportSquarePhoto(supportSquarePhoto);
        }
        providers.put(source, provider);
        mixRecycleAdapters.put(source, new PhotoAlbumRecycleViewAdapter(this, source));
        // DropboxListAll shares the provider but gets its own adapter, so both Dropbox tabs are
        // refreshed on selection changes.
        if (source == Source.Dropbox) {
            providers.put(Source.DropboxListAll, provider);
            mixRecycleAdapters.put(Source.DropboxListAll, new PhotoAlbumRecycleViewAdapter(this, Source.DropboxListAll));
        }
        pages.put(source, page);
    }

    /**
     * The Dropbox page, made by name like the other sources' pages.
     */
    private Fragment newDropboxPage() {
        // The page class is looked up by name at run time and must have a static
        // newDropboxInstance taking (SelectPhotoMainFragment, Source, boolean, boolean); any
        // reflection failure, such as a missing class, is caught and gives null.
        try {
            return (Fragment) Class.forName("com.zalrolix.fplib.workflow.selectphoto.DropBoxSelectPhotoFragment")
                    .getMethod("newDropboxInstance", SelectPhotoMainFragment.class, Source.class, boolean.class, boolean.class)
                    .invoke(null, this, Source.Dropbox, noPNG, supportSquarePhoto);
        } catch (ReflectiveOperationException e) {
            Logger.e(TAG, "cannot make the Dropbox page: " + e);
            return null;
        }
    }

    private ISelectPhotoInterface getPage(Source source) {
        // Pages for DropboxListAll live under the Dropbox key.
        if (source == Source.DropboxListAll) {
            source = Source.Dropbox;
        }
        return (ISelectPhotoInterface) pages.get(source);
    }

    private class SourcePagerAdapter extends FragmentPagerAdapter {
        SourcePagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page is resumed; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Source source = sources.get(position);
            Fragment page = pages.get(source);
            // A cached page is returned if there is one, so a source is never built twice.
            return page != null ? page : createPage(source);
        }

        @Override
        public int getCount() {
            return sources.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After a restart, FragmentPagerAdapter finds the restored page by its tag and skips
            // getItem, so that page is not yet in pages; it is adopted here to rebuild its
            // provider and adapter.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            Source source = sources.get(position);
            if (pages.get(source) != page && page instanceof ISelectPhotoInterface) {
                adoptPage(source, page);
            }
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sources.get(position).getTitle();
        }
    }

    // ---- the mode flags ------------------------------------------------------------------------

    public void setPickerMode(PickerMode pickerMode) {
        this.pickerMode = pickerMode;
    }

    public PickerMode getPickerMode() {
        return pickerMode;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    public boolean isSingleSelectMode() {
        // Either the flag or one of the two single-choice picker modes makes the picker
        // single-select.
        return singleSelectMode || pickerMode == PickerMode.MODE_SINGLECHOICE || pickerMode == PickerMode.MODE_SINGLECHOICE_NODUPLICATE;
    }

    public void setRecentMode(boolean recentMode) {
        this.recentMode = recentMode;
    }

    public boolean isRecentMode() {
        return recentMode;
    }

    public void setHalfScreenSelectMode(boolean halfScreenSelectMode) {
        this.halfScreenSelectMode = halfScreenSelectMode;
    }

    public boolean isHalfScreenSelectMode() {
        return halfScreenSelectMode;
    }

    public void setChangeLayout(boolean changeLayout) {
        this.changeLayout = changeLayout;
    }

    public boolean isChangeLayout() {
        return changeLayout;
    }

    public boolean isSelectPhotoAddPagesMode() {
        return pickerMode == PickerMode.MODE_SELECTPHOTO_ADDPAGES;
    }

    /**
     * The newer picker look, with the source navigation on top and a camera bar; the picker view
     * that hosts this fragment turns it on.
     */
    public boolean isSelectPhotoV2Mode() {
        return AppController.getInstance().bInternalTest;
    }

    public void setEnableDeselectFeature(boolean enableDeselectFeature) {
        this.enableDeselectFeature = enableDeselectFeature;
    }

    public void setRadioMode(boolean radioMode) {
        this.radioMode = radioMode;
    }

    public void setMultiRadioMode(boolean multiRadioMode) {
        this.multiRadioMode = multiRadioMode;
    }

    public void setHideBottomBar(boolean hideBottomBar) {
        this.hideBottomBar = hideBottomBar;
    }

    public boolean isHideBottomBar() {
        // Either flag hides the bottom bar.
        return hideBottomBar || fpHideBottomBar;
    }

    public void setFPHideBottomBar(boolean fpHideBottomBar) {
        this.fpHideBottomBar = fpHideBottomBar;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setEnableFilter(boolean enableFilter) {
        this.enableFilter = enableFilter;
    }

    public void setNeedShowPhotoSelected(boolean needShowPhotoSelected) {
        this.needShowPhotoSelected = needShowPhotoSelected;
    }

    public void setSkipPbTitleUpdateLogic(boolean skipPbTitleUpdateLogic) {
        this.skipPbTitleUpdateLogic = skipPbTitleUpdateLogic;
    }

    public void setShowTopBar(boolean showTopBar) {
        this.showTopBar = showTopBar;
        // Applied at once if the view exists, and the title is refreshed, since it moves between
        // the top bar and the activity.
        updateTopBar();
    }

    public void setJustNeedSelectOnePhoto(boolean justNeedSelectOnePhoto) {
        this.justNeedSelectOnePhoto = justNeedSelectOnePhoto;
    }

    public void setNoHEIC(boolean noHEIC) {
        this.noHEIC = noHEIC;
        // Unlike noPNG and supportSquarePhoto, this flag also reaches providers that already
        // exist.
        for (BaseGalleryProvider provider : providers.values()) {
            provider.setNoHEIC(noHEIC);
        }
    }

    public void setNoPNG(boolean noPNG) {
        this.noPNG = noPNG;
    }

    public void setSupportSquarePhoto(boolean supportSquarePhoto) {
        this.supportSquarePhoto = supportSquarePhoto;
    }

    public void setForceEnableSelectMode(boolean forceEnableSelectMode) {
        this.forceEnableSelectMode = forceEnableSelectMode;
    }

    public void setSwipeSelectEnable(boolean swipeSelectEnable) {
        this.swipeSelectEnable = swipeSelectEnable;
    }

    public boolean isSwipeSelectEnable() {
        // Swipe selection is always off in single-select mode.
        return swipeSelectEnable && !isSingleSelectMode();
    }

    public void setenableSelectAll(boolean enableSelectAll) {
        this.enableSelectAll = enableSelectAll;
    }

    public boolean isEnableSelectAll() {
        // Off in single-select mode and in radio mode, where a tap replaces the previous
        // selection.
        return enableSelectAll && !isSingleSelectMode() && !radioMode;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setSelectPhotoParams(SelectPhotoParams selectPhotoParams) {
        this.selectPhotoParams = selectPhotoParams;
    }

    public void setResolutionParam(ResolutionParam resolutionParam) {
        this.resolutionParam = resolutionParam;
    }

    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    public HashMap<Source, BaseGalleryProvider> getProviders() {
        return providers;
    }

    // ---- where the picker is -------------------------------------------------------------------

    /**
     * Opens the picker at this source and album; a null album opens the source's root.
     */
    public void setPreviousSourceLocation(Source source, Album album) {
        // With no source given, the album's own source is used; for example (null, an album from
        // Facebook) opens the Facebook tab.
        previousSource = source != null ? source : (album != null ? album.from : null);
        previousAlbum = album;
        // If both are null, previousAlbum is cleared too and the pager does not move.
        if (previousSource == null) {
            return;
        }
        // If the page does not exist yet, createPage hands it the album later.
        ISelectPhotoInterface page = getPage(previousSource);
        if (page != null && album != null) {
            page.setPreviousSourceLocation(previousSource, album);
        }
        // The pager is null before onCreateView; onViewCreated then opens the stored source.
        if (pager != null) {
            int index = sources.indexOf(previousSource == Source.DropboxListAll ? Source.Dropbox : previousSource);
            if (index >= 0 && index != pager.getCurrentItem()) {
                pager.setCurrentItem(index, false);
            }
        }
    }

    public Source getCurrentSource() {
        // The pager's index is checked against the list size; before the view exists, lastSource
        // is returned.
        if (pager != null && pager.getCurrentItem() < sources.size()) {
            return sources.get(pager.getCurrentItem());
        }
        return lastSource;
    }

    public Source getLastSource() {
        return lastSource;
    }

    public int getSelectedIndex() {
        // 0 before the view exists.
        return pager != null ? pager.getCurrentItem() : 0;
    }

    public SelectPhotoFragment getCurrentFragment() {
        Source source = getCurrentSource();
        Fragment page = source != null ? pages.get(source) : null;
        // Null when the current page is missing or not a SelectPhotoFragment.
        return page instanceof SelectPhotoFragment ? (SelectPhotoFragment) page : null;
    }

    public Album getCurrentAlbum() {
        ISelectPhotoInterface page = getCurrentSource() != null ? getPage(getCurrentSource()) : null;
        return page != null ? page.getCurrentAlbum() : null;
    }

    public void gotoLocalGallery() {
        int index = sources.indexOf(Source.Local);
        // Does nothing when Local is not among the sources or the view is not built yet.
        if (pager != null && index >= 0) {
            pager.setCurrentItem(index, false);
        }
    }

    /**
     * True when the back press may leave the picker: the current page had no album to step back
     * from. Leaving tells the caller that the picker was cancelled.
     */
    public boolean goBackIfNeeded() {
        ISelectPhotoInterface page = getCurrentSource() != null ? getPage(getCurrentSource()) : null;
        // A false answer means the page handled the back press itself, so the picker stays open.
        if (page != null && !page.goBackIfNeeded()) {
            return false;
        }
        // The album is saved before the caller is told, so the next picker can reopen it.
        saveLatestAlbum();
        // A half-screen picker leaves without a cancel call.
        if (internalSelectPhotoUpdater != null && !halfScreenSelectMode) {
            internalSelectPhotoUpdater.cancelled();
        }
        return true;
    }

    /**
     * Keeps the album the user picked from last for the next picker.
     */
    public void saveLatestAlbum() {
        // Only a selection sets lastSelectedAlbum, so with none the latest album stays as it was;
        // the selected albums are still persisted.
        if (lastSelectedAlbum != null) {
            BaseGalleryProvider.setLatestAlbum(lastSelectedAlbum);
        }
        BaseGalleryProvider.saveAllSelectedAlbumsToPersitData();
    }

    // ---- the selection -------------------------------------------------------------------------

    /**
     * Selected in this picker: PAGE_SELECTED; held by the caller already: OTHER_PAGE_SELECTED.
     */
    public BORDER_IMAGE_STATUS isSelectedPhoto(Photo photo) {
        if (photo == null) {
            return BORDER_IMAGE_STATUS.NONE_SELECTED;
        }
        // A selection in this picker is reported before the caller's list is checked.
        if (selectedPhotos.containsKey(photo.getUniquePhotoId())) {
            return BORDER_IMAGE_STATUS.PAGE_SELECTED;
        }
        if (isPreviousSelected(photo)) {
            return BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED;
        }
        return BORDER_IMAGE_STATUS.NONE_SELECTED;
    }

    private boolean isPreviousSelected(Photo photo) {
        // Read once into a local, so every check below uses the same updater.
        InternalSelectPhotoUpdater updater = internalSelectPhotoUpdater;
        if (updater == null) {
            return false;
        }
        // Ids are compared first; then each key is tried with SelectPhotoFragment.matchesPhoto, so
        // the cost grows with the length of the list.
        List<UniquePhotoId> ids = updater.getPreviewPhotoIdList();
        if (ids != null && ids.contains(photo.getUniquePhotoId())) {
            return true;
        }
        List<String> keys = updater.getPreviewList();
        if (keys != null) {
            for (String key : keys) {
                if (SelectPhotoFragment.matchesPhoto(photo, key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a photo with this id is selected in this picker.
     */
    public static boolean isPhotoKeySelected(SelectPhotoMainFragment fragment, String key) {
        // Linear scan over the selection, using the same matcher as for the caller's keys.
        for (Photo photo : fragment.selectedPhotos.values()) {
            if (SelectPhotoFragment.matchesPhoto(photo, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every selected photo under this date title is selected in this picker; the date
     * row then shows a full check mark.
     */
    public boolean isAllSameDateTileSelected(String dateTitle) {
        // Only the current source's adapter is scanned.
        PhotoAlbumRecycleViewAdapter adapter = mixRecycleAdapters.get(getCurrentSource());
        if (adapter == null || TextUtils.isEmpty(dateTitle)) {
            return false;
        }
        boolean any = false;
        for (Photo photo : adapter.getPhotoList()) {
            // Photos with an empty path are ignored, so they neither block nor earn the check
            // mark.
            if (dateTitle.equals(photo.dateTitle) && !TextUtils.isEmpty(photo.path)) {
                any = true;
                if (isSelectedPhoto(photo) != BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                    return false;
                }
            }
        }
        // False when no photo has this date, so an empty group shows no check mark.
        return any;
    }

    public int getCurrentSelectSize() {
        return selectedPhotos.size();
    }

    public Photo getLastSelectedPhotoInRadioMode() {
        // Outside radio mode these return null even when something is selected.
        return radioMode ? lastSelectedPhoto : null;
    }

    public Album getLastSelectedAlbumInRadioMode() {
        return radioMode ? lastSelectedAlbum : null;
    }

    /**
     * Checks a photo with the caller; a refusal that the caller leaves to the picker is shown.
     */
    public PhotoWillSelectReturnType checkPhotoAddValid(String key, Photo photo, CustomParams params) {
        InternalSelectPhotoUpdater updater = internalSelectPhotoUpdater;
        if (updater == null) {
            // Without an updater every photo may be selected.
            return PhotoWillSelectReturnType.CAN_SELECT;
        }
        PhotoWillSelectReturnType ret = updater.internalPhotoWillSelect(key, photo, params);
        // A null verdict is treated as CAN_SELECT.
        if (ret == null) {
            return PhotoWillSelectReturnType.CAN_SELECT;
        }
        // Only these two refusals get a dialog made by the picker, and only when interceptByApp is
        // not set. Other verdicts are returned without a dialog.
        if ((ret == PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG || ret == PhotoWillSelectReturnType.FILE_TOO_LARGE)
                && !ret.interceptByApp && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (ret.dialogTitle != null) {
                builder.setTitle(ret.dialogTitle);
            }
            builder.setMessage(ret.dialogMessage);
            builder.setNegativeButton(R.string.TXT_OK, new RedeemRewardCallback(5));
            builder.show();
        }
        return ret;
    }

    /**
     * A tap on a photo of a page: unselects a selected photo, else checks it with the caller and
     * selects it, asking first where the caller wants a confirmation.
     */
    public void onPhotoClicked(String key, Photo photo, Album album) {
        // Photos flagged canNotSelected ignore taps.
        if (photo == null || photo.canNotSelected) {
            return;
        }
        if (selectedPhotos.containsKey(photo.getUniquePhotoId())) {
            // A tap on a selected photo unselects it, except in single-select mode without the
            // deselect feature, where the tap does nothing.
            if (!isSingleSelectMode() || enableDeselectFeature) {
                onPhotoIsUnselected(key, photo, album, true);
            }
            return;
        }
        if (radioMode && lastSelectedPhoto != null) {
            // The caller is told of this unselection before the new photo is checked.
            onPhotoIsUnselected(key, lastSelectedPhoto, lastSelectedAlbum, true);
        }
        // CustomParams(true) is passed for every tap check.
        PhotoWillSelectReturnType ret = checkPhotoAddValid(key, photo, new CustomParams(true));
        if (ret.isSelectable()) {
            // Cases in order: a photo the caller already holds asks first, unless the verdict is
            // COVER_CAN_SELECT or WARNING; verdicts that carry their own dialog come next; then
            // the resolution check; otherwise faces are detected and the photo is selected
            // straight away.
            if (ret != PhotoWillSelectReturnType.COVER_CAN_SELECT && ret != PhotoWillSelectReturnType.WARNING
                    && isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED) {
                showAskDialog(ret, getString(R.string.TXT_DLG_TITLE_ALREADY_SELECTED), alreadySelectedMessage(), key, photo, album);
            } else if (ret == PhotoWillSelectReturnType.WARNING_CONTINUE || ret == PhotoWillSelectReturnType.APPLY_ALL) {
                if (ret.showDialog()) {
                    showAskDialog(ret, ret.dialogTitle, ret.dialogMessage, key, photo, album);
                } else {
                    // Without a dialog these verdicts go straight to face detection and selection.
                    doFaceDetect(photo, new FaceDetectCallbackX(0, null, this, ret, album, photo, key, key, false));
                }
            } else if (needCheckResolution() && isLowResolution(photo)) {
                // The resolution message is also stored in the verdict, and the dialog is shown
                // without a title.
                ret.setDialog(null, resolutionParam.message);
                showAskDialog(ret, null, resolutionParam.message, key, photo, album);
            } else {
                doFaceDetect(photo, new FaceDetectCallbackX(0, null, this, ret, album, photo, key, key, false));
            }
        } else if (ret == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
            showAskDialog(ret, ret.dialogTitle, ret.dialogMessage, key, photo, album);
        }
    }

    private String alreadySelectedMessage() {
        InternalSelectPhotoUpdater updater = internalSelectPhotoUpdater;
        HashMap<String, String> messages = updater != null ? updater.getDialogMessages() : null;
        // A non-empty text from the caller wins; otherwise the built-in wording depends on the
        // multi-tile flow.
        String fromApp = messages != null ? messages.get("KEY_PHOTO_ALREADY_SELECTED_MSG") : null;
        if (!TextUtils.isEmpty(fromApp)) {
            return fromApp;
        }
        InternalSelectPhotoUpdater u = internalSelectPhotoUpdater;
        return getString(u != null && u.enterMultiTilesWorkflow()
                ? R.string.TXT_DLG_MESSAGE_ALREADY_SELECTED_MULTI : R.string.TXT_DLG_MESSAGE_ALREADY_SELECTED);
    }

    /**
     * Yes selects the photo; No moves on unless the caller says otherwise.
     */
    private void showAskDialog(PhotoWillSelectReturnType ret, String title, String message, String key, Photo photo, Album album) {
        // Without an activity no dialog is shown and the tap is dropped.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must answer Yes or No before anything else happens.
        builder.setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.TXT_YES, new PickerDialogClickListener(this, ret, key, photo, album, key, false));
        builder.setNegativeButton(R.string.TXT_NO, new PickerDialogAltClickListener(this, ret, key, photo, album, key, false));
        builder.show();
    }

    private boolean needCheckResolution() {
        ResolutionParam p = resolutionParam;
        // All conditions must hold; a zero ppi or a missing slot size turns the check off.
        return p != null && p.checkLowResolutionBeforeSelect && p.slotSize != null && p.ppiOnline > 0.0f && p.ppiLocal > 0.0f;
    }

    /**
     * Too few pixels for the slot at the required ppi.
     */
    private boolean isLowResolution(Photo photo) {
        // For example, a Source.Local photo is measured against ppiLocal and a Facebook photo
        // against ppiOnline; a scale of 1.0 and Fill mode are assumed for the slot.
        float ppi = photo.from != Source.Local ? resolutionParam.ppiOnline : resolutionParam.ppiLocal;
        return DeviceUtils.isLowResolution(photo.from, photo.width, photo.height, 1.0f, false,
                PhotoEditHelperBase.ScaleMode.Fill, resolutionParam.slotSize, ppi);
    }

    /**
     * Looks for faces in the photo (from the cache if it can), then tells the listener.
     */
    private void doFaceDetect(final Photo photo, final FaceDetectListener listener) {
        new BackgroundTask() {
            private WDFaceResult result;

            @Override
            public void onPreExecute() {
                // The cache is read before the task starts, so the progress dialog appears only
                // when real detection is needed.
                result = FaceDetectionManager.getInstance().queryCachedResult(photo);
                if (result == null && getActivity() != null) {
                    faceDetectProgress = new ProgressDialog(getActivity());
                    faceDetectProgress.setMessage(getString(R.string.TXT_LOADING));
                    faceDetectProgress.show();
                }
            }

            @Override
            public void doInBackground() {
                // Detection runs only when the cache had no result.
                if (result == null) {
                    result = FaceDetectionManager.detectFromPhoto(photo);
                }
            }

            @Override
            public void onPostExecute() {
                // Dismissed only while the activity is alive; the field is cleared either way, so
                // the next run starts fresh.
                if (faceDetectProgress != null && getActivity() != null && !getActivity().isFinishing()) {
                    faceDetectProgress.dismiss();
                }
                faceDetectProgress = null;
                // The listener runs even if the fragment has lost its activity meanwhile.
                listener.onPostFaceDetect(result);
            }
        }.execute();
    }

    /**
     * Selects the photo and tells the caller. In single or auto-close mode the picker then moves
     * on.
     */
    public void selectPhoto(String key, Photo photo, Album album, WDFaceResult faceResult) {
        UniquePhotoId id = photo.getUniquePhotoId();
        // An id that is already stored is ignored, so the caller is never told twice about the
        // same photo.
        if (selectedPhotos.containsKey(id)) {
            return;
        }
        // The LinkedHashMap keeps selection order.
        selectedPhotos.put(id, photo);
        selectedAlbums.put(id, album);
        lastSelectedPhoto = photo;
        lastSelectedAlbum = album;
        // Each selection becomes the latest album at once, not only when the picker closes.
        if (album != null) {
            BaseGalleryProvider.setLatestAlbum(album);
        }
        if (internalSelectPhotoUpdater != null) {
            internalSelectPhotoUpdater.internalPhotoSelected(hostView, key, photo, album, faceResult, false);
        }
        // Every source's adapter is refreshed, not just the current one.
        refreshRecycleView();
        updatePhotoCountAndSelect();
        // Example: in single-select mode, picking one photo stores it, tells the caller, then runs
        // onNextPressedDefault, and the picker ends.
        if (isSingleSelectMode() || autoClose || justNeedSelectOnePhoto
                || (internalSelectPhotoUpdater != null && internalSelectPhotoUpdater.enterMultiTilesWorkflow())) {
            onNextPressedDefault();
        }
    }

    public void onPhotoIsUnselected(String key, Photo photo, Album album, boolean notify) {
        if (photo == null) {
            return;
        }
        UniquePhotoId id = photo.getUniquePhotoId();
        // remove returns null for a photo that is not selected, so repeated unselects are ignored.
        if (selectedPhotos.remove(id) == null) {
            return;
        }
        selectedAlbums.remove(id);
        // Clearing the last selection here keeps radio mode from unselecting the photo a second
        // time.
        if (photo.equals(lastSelectedPhoto)) {
            lastSelectedPhoto = null;
            lastSelectedAlbum = null;
        }
        if (notify && internalSelectPhotoUpdater != null) {
            internalSelectPhotoUpdater.internalPhotoUnselected(hostView, key, photo);
        }
        refreshRecycleView();
        updatePhotoCountAndSelect();
    }

    public void unselectPhotoFromCurrentAlbum(Photo photo) {
        // The photo's name serves as the key, and the caller is not told.
        onPhotoIsUnselected(photo != null ? photo.name : null, photo, getCurrentAlbum(), false);
    }

    public void unselectPhotoFromRootAlbum(Photo photo) {
        onPhotoIsUnselected(photo != null ? photo.name : null, photo, null, false);
    }

    /**
     * Forgets every selection of this picker, without telling the caller.
     */
    public void clearPhotoDataSource() {
        // The updater keeps whatever it was already told about these photos.
        selectedPhotos.clear();
        selectedAlbums.clear();
        lastSelectedPhoto = null;
        lastSelectedAlbum = null;
        refreshRecycleView();
        updatePhotoCountAndSelect();
    }

    /**
     * A photo just taken with the camera. A half-screen picker hands it to its host; otherwise it
     * is selected like a tapped photo.
     */
    public void procCameraPhoto(String resultPath) {
        // An empty path means no photo was taken, and nothing happens.
        if (TextUtils.isEmpty(resultPath)) {
            return;
        }
        Photo photo = new Photo();
        photo.id = resultPath;
        photo.path = resultPath;
        // The file is read only for its size; width and height are truncated to int.
        SizeF size = BitmapUtils.decodeBitmapSize(resultPath, getContext());
        photo.width = (int) size.width;
        photo.height = (int) size.height;
        photo.from = Source.Local;
        photo.timestamp = System.currentTimeMillis();
        if (halfScreenSelectMode) {
            // A half-screen host gets the photo through the event bus instead of a selection.
            DefaultInstanceHolder.getDefault().post(new PhotoHolder(photo));
        } else {
            // Goes through the same checks as a tap, with no album.
            onPhotoClicked(photo.name, photo, null);
        }
    }

    public void refreshRecycleView() {
        for (PhotoAlbumRecycleViewAdapter adapter : mixRecycleAdapters.values()) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updatePhotoCountAndSelect() {
        updateTitleText();
        Source source = getCurrentSource();
        Fragment page = source != null ? pages.get(source) : null;
        // Only the current page's bottom bar is updated.
        if (page instanceof ISelectStatusUpdate) {
            ((ISelectStatusUpdate) page).setBottomBar2();
        }
        if (getActivity() != null) {
            // Rebuilds the activity menu so its items follow the new count.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The title comes from the caller; the tips shown when nothing is selected yet.
     */
    public void updateTitleText() {
        // With skipPbTitleUpdateLogic set, the title is left untouched.
        if (getActivity() == null || skipPbTitleUpdateLogic) {
            return;
        }
        String title = null;
        if (internalSelectPhotoUpdater != null) {
            title = internalSelectPhotoUpdater.getSelectPhotoTitle(pickerMode, selectedPhotos.size());
        }
        // Example: no caller title and zero photos selected shows the tips; with one photo
        // selected and no caller title, the old title stays.
        if (TextUtils.isEmpty(title) && selectedPhotos.isEmpty()) {
            title = tips;
        }
        if (title == null) {
            return;
        }
        // With the top bar shown the title goes there; a half-screen picker without a top bar
        // leaves the activity title alone.
        if (showTopBar && topBarTitle != null) {
            topBarTitle.setText(title);
        } else if (!halfScreenSelectMode) {
            getActivity().setTitle(title);
        }
    }

    public void updateTopBar() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.fplib_top_bar).setVisibility(showTopBar ? View.VISIBLE : View.GONE);
        }
        updateTitleText();
    }

    /**
     * Next: the caller takes the picked photos and decides where the flow goes.
     */
    public void onNextPressedDefault() {
        // Albums are saved even when there is no updater.
        saveLatestAlbum();
        if (internalSelectPhotoUpdater == null) {
            return;
        }
        // A half-screen picker skips the dismiss check and the dismissed call.
        if (halfScreenSelectMode) {
            internalSelectPhotoUpdater.ProcessingNextOperation(this);
            return;
        }
        PhotoWillSelectReturnType ret = internalSelectPhotoUpdater.willDismissed();
        // A refusal keeps the picker open; the caller's confirm dialog, if it has one, carries its
        // own OK and cancel actions.
        if (ret != null && !ret.isSelectable()) {
            if (ret.showDialog() && getActivity() != null) {
                SelectPhotoActivity.showConfirmDialog(ret, getActivity(), ret.okListener, ret.cancelListener);
            }
            return;
        }
        // The caller takes the selection before it is told that the picker is gone.
        internalSelectPhotoUpdater.ProcessingNextOperation(this);
        if (getActivity() != null) {
            internalSelectPhotoUpdater.dismissed(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page receives the result and decides for itself whether the request code is its
        // own.
        for (Fragment page : pages.values()) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        for (BaseGalleryProvider provider : providers.values()) {
            provider.release();
        }
    }

    // ---- the dialog and face callbacks ---------------------------------------------------------

    /**
     * Yes in a confirm dialog: the photo is selected once its faces are found.
     */
    public static void onPickerDialogClick(int which, DialogInterface dialog, SelectPhotoMainFragment fragment,
                                           PhotoWillSelectReturnType returnType, Album album, Photo photo,
                                           String label, String name, boolean flag) {
        dialog.dismiss();
        // The dialog is closed first; the photo is selected later, once detection finishes.
        fragment.doFaceDetect(photo, new FaceDetectCallbackT(which, dialog, fragment, returnType, album, photo, label, name, flag));
    }

    /**
     * No in a confirm dialog: the photo stays unselected, and the picker moves on unless the
     * caller asked it not to. For "apply to all", No still selects the photo for its own slot.
     */
    public static void onPickerDialogAltClick(int which, DialogInterface dialog, SelectPhotoMainFragment fragment,
                                              PhotoWillSelectReturnType returnType, Album album, Photo photo,
                                              String label, String name, boolean flag) {
        dialog.dismiss();
        // For APPLY_ALL, No still runs detection and selection for this photo; for
        // ASK_CONFIRM_SELECT, No ends the picker unless noClickToNext is set; any other verdict
        // just closes the dialog.
        if (returnType == PhotoWillSelectReturnType.APPLY_ALL) {
            fragment.doFaceDetect(photo, new FaceDetectCallbackY(which, dialog, fragment, returnType, album, photo, label, name, flag));
        } else if (returnType == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT && !returnType.noClickToNext) {
            fragment.onNextPressedDefault();
        }
    }

    /**
     * Faces found after a Yes: the caller's own OK action runs, then the photo is selected.
     */
    public static void processFaceResult(int which, DialogInterface dialog, WDFaceResult faceResult, SelectPhotoMainFragment fragment,
                                         PhotoWillSelectReturnType returnType, Album album, Photo photo,
                                         String label, String name, boolean flag) {
        // The caller's okListener runs only when there is a dialog to report to.
        if (returnType != null && returnType.okListener != null && dialog != null) {
            returnType.okListener.onClick(dialog, which);
        }
        // The label is the key that the caller receives.
        fragment.selectPhoto(label, photo, album, faceResult);
    }

    /**
     * Faces found for a photo that needed no confirmation.
     */
    public static void handleFaceResult(int which, DialogInterface dialog, WDFaceResult faceResult, SelectPhotoMainFragment fragment,
                                        PhotoWillSelectReturnType returnType, Album album, Photo photo,
                                        String label, String name, boolean flag) {
        fragment.selectPhoto(label, photo, album, faceResult);
    }

    /**
     * Faces found after No in an "apply to all" dialog: the photo goes to its own slot only.
     */
    public static void applyFaceResult(int which, DialogInterface dialog, WDFaceResult faceResult, SelectPhotoMainFragment fragment,
                                       PhotoWillSelectReturnType returnType, Album album, Photo photo,
                                       String label, String name, boolean flag) {
        // Cleared before selecting, so the caller sees the photo as not applied to all.
        photo.isApplyAll = false;
        fragment.selectPhoto(label, photo, album, faceResult);
    }

    /**
     * OK in a warning dialog: the caller's own OK action runs.
     */
    public static void onPhotoWillSelectConfirmed(SelectPhotoMainFragment fragment, PhotoWillSelectReturnType type,
                                                  DialogInterface dialog, int which) {
        if (type != null && type.okListener != null) {
            // The caller's okListener runs before the dialog closes.
            type.okListener.onClick(dialog, which);
        }
        dialog.dismiss();
    }

    /**
     * Leaves the picker from a dialog: the picked photos go to the caller.
     */
    public static void handleDialogClick(SelectPhotoMainFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Takes the same path as pressing Next.
        fragment.onNextPressedDefault();
    }

    /**
     * OK in a dialog that only informs.
     */
    public static void onDialogButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The top bar of a half-screen picker: left closes it, right is Done.
     */
    public static void onViewClick(View view) {
        // The events are posted for the host to handle; nothing here closes the picker itself.
        if (view.getId() == R.id.TextView_left) {
            DefaultInstanceHolder.getDefault().post(new SelectPhotoTopBarLeftButtonEvent());
        } else if (view.getId() == R.id.TextView_right) {
            DefaultInstanceHolder.getDefault().post(new SelectPhotoTopBarRightButtonEvent());
        }
    }
}
