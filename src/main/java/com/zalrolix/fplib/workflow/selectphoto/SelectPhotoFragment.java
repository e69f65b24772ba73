/*
 * Builds and drives one source's page of the photo picker. newInstance picks a page class for the
 * source, but the providers, grid adapters and selection belong to the parent
 * SelectPhotoMainFragment, which this page looks up by source on every call. When the page becomes
 * visible, onPageScrolled either opens the login web page or loads the current album. The provider
 * then sends its results back through this page's receiver callbacks, most of which ignore results
 * once release has run. Album taps push the current album onto a stack so that back can climb out.
 * Photo taps, swipes, select-all and the dialog helpers all pass their changes to the parent
 * fragment.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropBoxSelectPhotoInternalFragment;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FaceBookSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GDriveSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GoogleDriveGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.jallator.FreePrintSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.jallator.JallaTorGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.local.LocalGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.local.LocalSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.picasa.PicasaGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.picasa.PicasaSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.recentvirtual.RecentSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.recentvirtual.RecentVirtualGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.snapfish.SnapFishGalleryProvider;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.FBYBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView.BORDER_IMAGE_STATUS;
import com.zalrolix.fplib.workflow.selectphoto.common.CusGridLayoutManager;
import com.zalrolix.fplib.workflow.selectphoto.common.GridLayoutCustomRecyclerView;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.ISelectPhotoInterface;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoAlbumRecycleViewAdapter;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;
import app.photo.view.SelectPhotoBinding;
import app.util2.CameraFileHelper;
import app.context.StringResources;

/**
 * One source page of the picker: the source's login (a web page) or its albums and photos in a
 * grid, with a bar to select all, preview full screen or take a photo. The page is the receiver
 * of its source's provider; the selection itself lives in the main fragment.
 */
public class SelectPhotoFragment extends FBYBaseFragment implements IGalleryReceiver, ISelectStatusUpdate, ISelectPhotoInterface {

    public static final String TAG = "SelectPhotoFragment";

    /**
     * From API 33 (TIRAMISU) reading the gallery needs the media-images permission; older releases
     * use the external-storage read permission.
     */
    public static final String[] PHOTO_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Two separate request codes. This one is matched in onRequestPermissionsResult for the camera
     * permission. REQUEST_CODE_CAMERA is matched in onActivityResult for the photo taken.
     */
    private static final int CAMERA_REQUEST_CODE = 0x9d;
    private static final int REQUEST_CODE_CAMERA = 0x365;

    /**
     * The parent fragment that owns the providers, the adapters and the selection. newInstance
     * sets it; if it is still null, onCreateView falls back to getParentFragment.
     */
    public SelectPhotoMainFragment parentActivity;
    public Source source;
    /**
     * Stays Unknown until changeViewStateTo runs. doOnResume, refreshGridSource, goBackIfNeeded
     * and setBottomBar2 act only in PhotoList.
     */
    public ViewState state = ViewState.Unknown;
    /**
     * Null until it is needed; onPageScrolled and setupGridSource fill it with the provider's root
     * album.
     */
    public Album currentAlbum;
    /**
     * An album from another source, received by setPreviousSourceLocation. It is held until the
     * next finishGotAlbum passes it on through transmitToOtherSource, which clears it.
     */
    public Album mLatestAlbum;
    public Source mLatestSource;
    /**
     * Set once by release. The receiver callbacks, refreshGrid and the dialog helper check it so
     * that results arriving late do not touch the grid.
     */
    public boolean released = false;
    public boolean haveShowedPermissionRequest = false;
    public boolean isCreateNewBook = false;
    /**
     * The number of grid columns. updateLayout also divides the width by it to size the cells.
     */
    public int cPreferredThumbCount = 3;
    /**
     * The photo grid and the empty-folder title; set with the view.
     */
    public GridLayoutCustomRecyclerView mRecyclerView;
    public TextView mEmptyPhotoViewTxtTitle;
    /**
     * Whether the photo grid is reloaded when the page resumes; a page that loads by itself turns
     * it off.
     */
    public boolean refreshOnResume = true;
    /**
     * The window's soft-input mode before a page changed it (-1 while unchanged); it is put back
     * when the view goes.
     */
    public int lastSoftInputMode = -1;
    /**
     * When true, onDestroyView puts back lastSoftInputMode and clears this flag.
     */
    public boolean hasSetSoftInputMode = false;
    /**
     * From the arguments of newInstance.
     */
    public boolean noPNG = false;
    public boolean isSupportSquarePhoto = false;
    /**
     * Made for the source in newInstance; onCreateView binds it to the view, and
     * setIsCreateNewBook passes the book flag on to it.
     */
    public SelectPhotoPBHelper pbHelper;
    /**
     * Null before onCreateView; methods that can run without a view check it first.
     */
    public SelectPhotoBinding mBinding;
    public View root;
    public View mSelectPhotoBottomBar;

    /**
     * The albums above the current one, so back steps up one level.
     */
    private final ArrayList<Album> albumStack = new ArrayList<>();
    /**
     * Created on first use and reused afterwards. It can be cancelled by the user and is closed by
     * hideProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * The file path that CameraFileHelper.openCamera returns. It goes to the parent fragment only
     * when the camera returns RESULT_OK.
     */
    private String cameraResultPath;
    /**
     * True while OnSelectAllFromCurrentAlbum is looping. stopSelectAll clears it, which ends that
     * loop before its next photo.
     */
    private boolean selectingAll = false;

    /**
     * The page of a source; a source without a page of its own gets a plain SelectPhotoFragment.
     */
    private static SelectPhotoFragment createPage(Source source) {
        // Both Dropbox sources share one page class. A source with no case here, even one that has
        // a provider in createProvider, gets the plain page.
        switch (source) {
            case Local:
                return new LocalSelectPhotoFragment();
            case Facebook:
                return new FaceBookSelectPhotoFragment();
            case Instagram:
                return new InstagramSelectPhotoFragment();
            case Picasa:
                return new PicasaSelectPhotoFragment();
            case GoogleDrive:
                return new GDriveSelectPhotoFragment();
            case OneDrive:
                return new OneDriveSelectPhotoFragment();
            case JallaTor:
                return new FreePrintSelectPhotoFragment();
            case RecentPhotos:
                return new RecentSelectPhotoFragment();
            case Dropbox:
            case DropboxListAll:
                return new DropBoxSelectPhotoInternalFragment();
            default:
                return new SelectPhotoFragment();
        }
    }

    /**
     * The page for a source; the provider is made by the main fragment with createProvider.
     */
    public static SelectPhotoFragment newInstance(SelectPhotoMainFragment parent, Source source, boolean noPNG, boolean isSupportSquarePhoto) {
        // The page, source, parent and helper go straight into fields. Only the two flags travel
        // in the arguments bundle, and onCreateView reads them back from there.
        SelectPhotoFragment fragment = createPage(source);
        fragment.parentActivity = parent;
        fragment.source = source;
        fragment.pbHelper = SelectPhotoPBHelper.Companion.newInstance(source);
        Bundle args = new Bundle();
        args.putBoolean("noPNG", noPNG);
        args.putBoolean("isSupportSquarePhoto", isSupportSquarePhoto);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The provider of a source, reporting to the given page.
     */
    public static BaseGalleryProvider createProvider(Source source, IGalleryReceiver receiver) {
        // Three of these providers cast the receiver to SelectPhotoFragment, so for those sources
        // the receiver has to be a page. A source with no case gets null, which getProvider then
        // returns; onPageScrolled and setupGridSource check for that.
        switch (source) {
            case Local:
                return new LocalGalleryProvider(receiver);
            case Facebook:
                return new FacebookGalleryProvider(receiver);
            case Instagram:
                return new InstagramGalleryProvider(receiver);
            case Picasa:
                return new PicasaGalleryProvider((SelectPhotoFragment) receiver);
            case GoogleDrive:
                return new GoogleDriveGalleryProvider((SelectPhotoFragment) receiver);
            case OneDrive:
                return new OneDriveGalleryProvider((SelectPhotoFragment) receiver);
            case JallaTor:
                return new JallaTorGalleryProvider(receiver);
            case RecentPhotos:
                return new RecentVirtualGalleryProvider(receiver);
            case SnapFish:
                return new SnapFishGalleryProvider(receiver);
            case Dropbox:
            case DropboxListAll:
                return new DropboxGalleryProvider(receiver);
            default:
                return null;
        }
    }

    public BaseGalleryProvider getProvider() {
        // Looked up in the parent's map on every call, so the page keeps no provider of its own.
        // The result is null when the map has no entry for the source.
        return parentActivity.providers.get(source);
    }

    public PhotoAlbumRecycleViewAdapter getRecyclerViewAdapter() {
        // One adapter per source, held in the parent fragment's map and set on this page's grid in
        // onCreateView.
        return parentActivity.mixRecycleAdapters.get(source);
    }

    // ---- the view ------------------------------------------------------------------------------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parentActivity == null) {
            parentActivity = (SelectPhotoMainFragment) getParentFragment();
        }
        mBinding = SelectPhotoBinding.inflate(inflater, container, false);
        root = mBinding.getRoot();
        mSelectPhotoBottomBar = mBinding.selectPhotoBottomBar;
        mRecyclerView = mBinding.recycleView;
        mEmptyPhotoViewTxtTitle = mBinding.emptyPhotoViewTxtTitle;
        Bundle args = getArguments();
        if (args != null) {
            noPNG = args.getBoolean("noPNG", false);
            isSupportSquarePhoto = args.getBoolean("isSupportSquarePhoto", false);
        }
        // Null when the page was made without newInstance; in that case no helper is bound.
        if (pbHelper != null) {
            pbHelper.bind(mBinding, parentActivity);
        }

        final GridLayoutCustomRecyclerView recyclerView = mBinding.recycleView;
        recyclerView.setLayoutManager(getLayoutManager(recyclerView));
        recyclerView.setAdapter(getRecyclerViewAdapter());
        // The recalculation is posted so that it reads the grid's size after the resize. mBinding
        // is checked again because the view may be destroyed before the post runs.
        mBinding.selectPhotoRoot.setSizeChangedObserver((w, h, oldw, oldh) -> root.post(() -> {
            if (mBinding != null) {
                updateLayout(mBinding.recycleView.getWidth(), mBinding.recycleView.getHeight());
            }
        }));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((rv, position, v) -> onItemClicked(position, v));
        recyclerView.setEnableSwipeMove(parentActivity.isSwipeSelectEnable());
        // Swipe-selection passes each photo it crosses to onPhotoClicked, the same call a tap
        // makes. Photos already marked PAGE_SELECTED are skipped, so swiping back over them leaves
        // them selected. Counts are updated once, at the end of the swipe.
        recyclerView.setOnSwipeMoveListener(new GridLayoutCustomRecyclerView.OnSwipeMoveListener() {
            @Override
            public void onSwipeOver(int position) {
                Photo photo = getRecyclerViewAdapter().getItem(position);
                if (photo != null && !photo.isAlbum() && parentActivity.isSelectedPhoto(photo) != BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                    parentActivity.onPhotoClicked(albumKey(), photo, currentAlbum);
                }
            }

            @Override
            public void onSwipeEnd() {
                parentActivity.updatePhotoCountAndSelect();
            }
        });

        // The login pages load in this web view. Each finished page goes to the provider through
        // the WebViewClient below.
        mBinding.webView.getSettings().setJavaScriptEnabled(true);
        mBinding.webView.setWebViewClient(getWebViewClient());
        // One button toggles: it clears the album when every photo is already selected and selects
        // all otherwise.
        mBinding.photosSelectAll.setOnClickListener(v -> {
            if (IsCurAlbumAllSelected()) {
                OnClearAllFromCurrentAlbum();
            } else {
                OnSelectAllFromCurrentAlbum();
            }
        });
        mBinding.fullScreenView.setOnClickListener(v -> GotoFullScreenPreview());
        mBinding.takePhoto.setOnClickListener(v -> takePhoto());
        // getEmptyFolderInfoString is public, so a page subclass can supply its own text.
        mBinding.emptyPhotoViewTxtInfo.setText(getEmptyFolderInfoString());
        showBottomBarWithCamera();
        return root;
    }

    public CusGridLayoutManager getLayoutManager(@NonNull RecyclerView recyclerView) {
        final CusGridLayoutManager layoutManager = new CusGridLayoutManager(recyclerView.getContext(), cPreferredThumbCount, GridLayoutManager.VERTICAL, false);
        // Album cells take two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Photo item = getRecyclerViewAdapter().getItem(position);
                // With 3 columns an album cell spans 2. With a single column, min keeps the span
                // at 1 so it never exceeds the span count.
                return item != null && item.isAlbum() ? Math.min(2, layoutManager.getSpanCount()) : 1;
            }
        });
        return layoutManager;
    }

    /**
     * Square cells that fill the grid's width.
     */
    public void updateLayout(int width, int height) {
        if (getRecyclerViewAdapter() == null) {
            return;
        }
        // For example, a grid 1080 px wide with 3 columns gets 360 × 360 cells. max(1, …) avoids
        // dividing by zero, and a width of 0 before layout leaves the size unchanged.
        int size = width / Math.max(1, cPreferredThumbCount);
        if (size > 0) {
            getRecyclerViewAdapter().setupImageSize(size, size);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doOnResume();
    }

    public void doOnResume() {
        // Reloads only when the grid is showing, so a page at its login is not disturbed. The
        // false argument lets the provider reuse what it has.
        if (refreshOnResume && state == ViewState.PhotoList) {
            setupGridSourceOnResume(false);
        }
    }

    public void changeViewStateTo(ViewState state) {
        // The state is stored before the view check, so it holds even when no view exists. Leaving
        // Login shows the grid again but not the bottom bar; setBottomBar2 brings that back later.
        this.state = state;
        if (mBinding == null) {
            return;
        }
        boolean login = state == ViewState.Login;
        mBinding.webView.setVisibility(login ? View.VISIBLE : View.GONE);
        mBinding.recycleView.setVisibility(login ? View.GONE : View.VISIBLE);
        if (login) {
            mBinding.emptyPhotoView.setVisibility(View.GONE);
            mSelectPhotoBottomBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (mBinding != null) {
            mBinding.progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog form of the progress display, separate from the inline indicator of
     * showProgress(). It is skipped once the activity is finishing, and if it is already up, only
     * its texts change.
     */
    public void showProgress(String title, String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (mBinding != null) {
            mBinding.progressIndicator.setVisibility(View.GONE);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public String getEmptyFolderInfoString() {
        return getString(R.string.fplib_empty_folder);
    }

    /**
     * In the newer look the bar carries the camera button; otherwise it appears once the album
     * has photos (see setBottomBar2).
     */
    public void showBottomBarWithCamera() {
        if (mSelectPhotoBottomBar == null || parentActivity == null) {
            return;
        }
        // The bar is hidden when the parent asks for that or when the newer look is off. The older
        // look shows its select-all bar later, through setBottomBar2.
        if (parentActivity.isHideBottomBar() || !parentActivity.isSelectPhotoV2Mode()) {
            mSelectPhotoBottomBar.setVisibility(View.GONE);
            return;
        }
        mSelectPhotoBottomBar.setVisibility(View.VISIBLE);
        mBinding.photosSelectAll.setVisibility(View.GONE);
        mBinding.fullScreenView.setVisibility(View.GONE);
        mBinding.takePhoto.setVisibility(View.VISIBLE);
    }

    // ---- login ---------------------------------------------------------------------------------

    /**
     * The page became visible: a signed-in source shows its album, else its login.
     */
    @Override
    public boolean onPageScrolled() {
        // Without a parent, providers, an attached fragment or a provider, it returns false and
        // does nothing. It also returns false when the login page is shown.
        if (parentActivity == null || parentActivity.providers == null || !isAdded() || getProvider() == null) {
            return false;
        }
        if (getProvider().didLogin()) {
            changeViewStateTo(ViewState.PhotoList);
            if (currentAlbum == null) {
                currentAlbum = getProvider().getRootAlbum();
            }
            setupGridSource(false);
            return true;
        }
        changeViewStateTo(ViewState.Login);
        gotoLogin();
        return false;
    }

    /**
     * Opens the source's login page in the page's web view.
     */
    public void gotoLogin() {
        // An empty login url does nothing. The progress indicator shown here is hidden again in
        // WebViewClient.onPageFinished.
        String url = getProvider().getLoginURL();
        if (!TextUtils.isEmpty(url) && mBinding != null) {
            showProgress();
            mBinding.webView.loadUrl(url);
        }
    }

    public WebViewClient getWebViewClient() {
        return new WebViewClient(this);
    }

    /**
     * Whether a url loaded in the web view shows this photo.
     */
    public boolean isUrlMatchPhoto(String url, Photo photo) {
        return !TextUtils.isEmpty(url) && photo != null && url.equalsIgnoreCase(photo.path);
    }

    public void refreshUIWhenLoginFailed() {
        changeViewStateTo(ViewState.Login);
    }

    /**
     * Passes the album to the page of its source, when it is not this one.
     */
    public void transmitToOtherSource() {
        // mLatestAlbum is cleared before the parent is called, so a later finishGotAlbum does not
        // pass the same album again.
        if (mLatestAlbum != null && mLatestAlbum.from != null && mLatestAlbum.from != source && parentActivity != null) {
            Album album = mLatestAlbum;
            mLatestAlbum = null;
            parentActivity.setPreviousSourceLocation(album.from, album);
        }
    }

    /**
     * The query parameters of a url, such as the code of an OAuth redirect.
     */
    public static Bundle decodeUrl(String url) {
        // Each parameter name is stored once, with the first value Uri returns for it. For
        // example, "cb?code=abc&state=1" gives code = "abc" and state = "1".
        Bundle params = new Bundle();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.putString(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static class WebViewClient extends android.webkit.WebViewClient {
        /**
         * A weak reference, so the web view's client does not keep the fragment alive. Once the
         * fragment is collected, onPageFinished does nothing beyond the platform's default.
         */
        public WeakReference<SelectPhotoFragment> outer;

        /**
         * Built this way, outer stays null and onPageFinished only runs the platform's default.
         */
        public WebViewClient() {
        }

        public WebViewClient(SelectPhotoFragment fragment) {
            outer = new WeakReference<>(fragment);
        }

        /**
         * Each finished page goes to the provider, which spots the login's redirect.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            SelectPhotoFragment fragment = outer != null ? outer.get() : null;
            if (fragment != null && !fragment.released) {
                fragment.hideProgress();
                if (fragment.getProvider() != null) {
                    fragment.getProvider().pageFinished(url);
                }
            }
        }
    }

    // ---- the album in the grid -----------------------------------------------------------------

    private String albumKey() {
        // The key passed to the parent's selection calls is the album's name, not its id. It is
        // null while no album is set.
        return currentAlbum != null ? currentAlbum.name : null;
    }

    @Override
    public void setupGridSource(boolean reload) {
        // The grid is emptied and the progress shown before the provider enumerates. In this
        // class, gotAlbum, gotPhoto and gotPhotos refill the grid, and finishGotAlbum hides the
        // progress and decides whether the empty view shows.
        if (released || getProvider() == null || getRecyclerViewAdapter() == null) {
            return;
        }
        if (currentAlbum == null) {
            currentAlbum = getProvider().getRootAlbum();
        }
        getRecyclerViewAdapter().clear();
        if (mBinding != null) {
            mBinding.emptyPhotoView.setVisibility(View.GONE);
        }
        showProgress();
        getProvider().enumPhotos(currentAlbum, reload);
    }

    /**
     * A separate hook so that a page subclass can load differently on resume. Here it only calls
     * setupGridSource.
     */
    public void setupGridSourceOnResume(boolean reload) {
        setupGridSource(reload);
    }

    public void refreshGridSource() {
        // Forces a reload, but only while the grid is showing.
        if (state == ViewState.PhotoList) {
            setupGridSource(true);
        }
    }

    /**
     * Back from the full-screen preview: the marks may have changed.
     */
    public void refreshBackFromFullScreen() {
        setupGridSource(false);
        parentActivity.updatePhotoCountAndSelect();
    }

    /**
     * Loads the page's album; for the deferred load started from elsewhere.
     */
    public static void loadAlbumsFor(SelectPhotoFragment fragment, Boolean reload) {
        // A null reload flag counts as false.
        if (fragment != null) {
            fragment.setupGridSource(reload != null && reload);
        }
    }

    /**
     * Scrolls the grid back to a position, once the grid has its items.
     */
    public static void handlePositionTask(SelectPhotoFragment fragment, int index) {
        // Indexes outside the adapter's current items are ignored, so a scroll posted before the
        // items arrive does nothing.
        if (fragment.mBinding != null && index >= 0 && index < fragment.getRecyclerViewAdapter().getItemCount()) {
            fragment.mBinding.recycleView.scrollToPosition(index);
        }
    }

    private void onItemClicked(int position, View view) {
        Photo item = getRecyclerViewAdapter().getItem(position);
        if (item == null) {
            return;
        }
        // Descending saves the grid position on the album being left and pushes that album. For
        // example, root → A → B leaves [root, A] on the stack, and the first back returns to A at
        // the position saved there.
        if (item.isAlbum()) {
            if (currentAlbum != null) {
                currentAlbum.latestPosition = position;
                albumStack.add(currentAlbum);
            }
            currentAlbum = (Album) item;
            setupGridSource(false);
        } else {
            onClickPhoto(item, view instanceof BorderImageView ? (BorderImageView) view : null);
        }
    }

    /**
     * A tap on a photo of the grid picks or drops it.
     */
    public void onClickPhoto(Photo photo, BorderImageView imageView) {
        parentActivity.onPhotoClicked(albumKey(), photo, currentAlbum);
    }

    /**
     * Brings back the grid position of the album left last.
     */
    public void scrollToLastPosition() {
        // Position 0 needs no scroll. The task is posted so that it runs after the current work on
        // the grid.
        if (currentAlbum != null && currentAlbum.latestPosition > 0 && mBinding != null) {
            mBinding.recycleView.post(new SelectPhotoTask(this, currentAlbum.latestPosition, 0));
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the window's input mode only if this page changed it, then clears the flag so
        // the restore happens once.
        if (hasSetSoftInputMode && getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(lastSoftInputMode);
            hasSetSoftInputMode = false;
        }
        super.onDestroyView();
    }

    @Override
    public boolean goBackIfNeeded() {
        // Returns false when back was handled here by stepping up one album. Returns true when the
        // stack is empty or the page is not showing the grid, which leaves back to the caller.
        if (state == ViewState.PhotoList && !albumStack.isEmpty()) {
            currentAlbum = albumStack.remove(albumStack.size() - 1);
            setupGridSource(false);
            return false;
        }
        return true;
    }

    @Override
    public boolean goBackToRoot() {
        // Forgets every saved level and returns to the provider's root album. The grid reloads
        // only if it is showing.
        albumStack.clear();
        if (getProvider() != null) {
            currentAlbum = getProvider().getRootAlbum();
        }
        if (state == ViewState.PhotoList) {
            setupGridSource(false);
        }
        return true;
    }

    @Override
    public void setPreviousSourceLocation(Source oldSource, Album previousAlbum) {
        // An album from another source is only kept here. An album from this source, or one with
        // no source set, becomes the current album with an empty stack. The grid is not reloaded;
        // the next setupGridSource shows the album.
        if (previousAlbum == null) {
            return;
        }
        if (previousAlbum.from != null && previousAlbum.from != source) {
            mLatestAlbum = previousAlbum;
            return;
        }
        currentAlbum = previousAlbum;
        albumStack.clear();
    }

    @Override
    public Source getSource() {
        return source;
    }

    @Override
    public Album getCurrentAlbum() {
        return currentAlbum;
    }

    @Override
    public ViewState getState() {
        return state;
    }

    @Override
    public void setIsCreateNewBook(boolean isCreateNewBook) {
        this.isCreateNewBook = isCreateNewBook;
        if (pbHelper != null) {
            pbHelper.setCreateNewBook(isCreateNewBook);
        }
    }

    @Override
    public boolean onFinished() {
        return false;
    }

    // ---- IGalleryReceiver ----------------------------------------------------------------------

    private boolean isCurrent(Album album) {
        // Albums are matched by id, ignoring case. A null id never matches, so results for such
        // albums pass only in the cases where gotPhoto and gotPhotos accept any album.
        return album != null && currentAlbum != null && album.id != null && album.id.equalsIgnoreCase(currentAlbum.id);
    }

    @Override
    public void gotAlbum(Album album) {
        if (released || album == null) {
            return;
        }
        getRecyclerViewAdapter().AddAlbum(album);
    }

    @Override
    public boolean finishGotAlbum(Album album) {
        if (released) {
            return false;
        }
        hideProgress();
        PhotoAlbumRecycleViewAdapter adapter = getRecyclerViewAdapter();
        if (mBinding != null) {
            // The empty view shows when the album finished with no items at all, albums included.
            mBinding.emptyPhotoView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        // Runs once the album is loaded: restore the scroll, redraw the bar, then pass on any
        // album that belongs to another source.
        scrollToLastPosition();
        setBottomBar2();
        transmitToOtherSource();
        return true;
    }

    @Override
    public void gotPhoto(Album album, Photo photo) {
        if (released || photo == null) {
            return;
        }
        // Photos from another album are dropped, so a late reply from an album the user has left
        // stays out of the grid. The recent-photos source and a null album are accepted whatever
        // the current album is.
        if (album == null || isCurrent(album) || source == Source.RecentPhotos) {
            if (photo.isAlbum()) {
                getRecyclerViewAdapter().AddAlbum((Album) photo);
            } else {
                getRecyclerViewAdapter().AddPhoto(photo);
            }
        }
    }

    @Override
    public void gotPhotos(Album album, Source source, List<Photo> photos) {
        // Replaces the whole list instead of adding to it. Cached results take the same path.
        if (!released && photos != null && (album == null || isCurrent(album))) {
            getRecyclerViewAdapter().setPhotoList(photos);
        }
    }

    @Override
    public void gotCachePhotos(Album album, Source source, List<Photo> photos) {
        gotPhotos(album, source, photos);
    }

    @Override
    public void gotThumb(Album album, Photo photo, Bitmap thumb) {
        // Each thumbnail or cover redraws the whole grid, not just its own cell.
        refreshGrid();
    }

    @Override
    public void gotCover(Album album, Bitmap cover) {
        refreshGrid();
    }

    @Override
    public void refreshGrid() {
        if (!released && getRecyclerViewAdapter() != null) {
            getRecyclerViewAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void loginSuccess() {
        if (released) {
            return;
        }
        // A successful login always starts at the root album and drops any album set before.
        changeViewStateTo(ViewState.PhotoList);
        currentAlbum = getProvider().getRootAlbum();
        setupGridSource(false);
    }

    @Override
    public void loginFailed() {
        if (!released) {
            hideProgress();
            refreshUIWhenLoginFailed();
        }
    }

    @Override
    public void relogin() {
        if (!released) {
            // onPageScrolled asks the provider again whether it is logged in, so this shows either
            // the login page or the album.
            changeViewStateTo(ViewState.Login);
            onPageScrolled();
        }
    }

    @Override
    public void processError() {
        hideProgress();
    }

    @Override
    public void release() {
        // The flag is set first, so callbacks that come after this are ignored. Item click
        // handling is removed from the grid.
        released = true;
        hideProgress();
        if (mBinding != null) {
            ItemClickSupport.removeFrom(mBinding.recycleView);
        }
    }

    // ---- selection of the album's photos -------------------------------------------------------

    @Override
    public void onPhotoSelectChanged(Photo photo, boolean isSelect, int pos, boolean isEventPhoto) {
        PhotoAlbumRecycleViewAdapter adapter = getRecyclerViewAdapter();
        // A negative pos means the caller did not know the cell. If the photo is not in the
        // adapter either, every cell is redrawn.
        int position = pos >= 0 ? pos : adapter.getPositionFromPhoto(photo);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        } else {
            adapter.notifyDataSetChanged();
        }
        setBottomBar2();
    }

    @Override
    public boolean setBottomBar2() {
        if (mSelectPhotoBottomBar == null || parentActivity == null) {
            return false;
        }
        // Half-screen or hidden mode hides the bar, and the newer look uses the camera bar.
        // Otherwise the bar shows only while the grid holds photos.
        if (parentActivity.isHalfScreenSelectMode() || parentActivity.isHideBottomBar()) {
            mSelectPhotoBottomBar.setVisibility(View.GONE);
            return true;
        }
        if (parentActivity.isSelectPhotoV2Mode()) {
            showBottomBarWithCamera();
            return true;
        }
        if (state == ViewState.PhotoList && getRecyclerViewAdapter().getPhotoCount() > 0) {
            mSelectPhotoBottomBar.setVisibility(View.VISIBLE);
            boolean selectAll = parentActivity.isEnableSelectAll() && !parentActivity.isChangeLayout()
                    && !parentActivity.isSelectPhotoAddPagesMode();
            mBinding.photosSelectAll.setVisibility(selectAll ? View.VISIBLE : View.GONE);
            // For example, an album whose 3 photos were all selected before the picker opened
            // passes both tests, so the button reads Select All rather than Delete All.
            mBinding.photosSelectAll.setText(IsCurAlbumAllSelected() && !isCurAlbumAllPreviousSelected()
                    ? R.string.TXT_DELETE_ALL : R.string.TXT_SELECT_ALL);
        } else {
            mSelectPhotoBottomBar.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean IsCurAlbumAllSelected() {
        PhotoAlbumRecycleViewAdapter adapter = getRecyclerViewAdapter();
        if (adapter == null || adapter.getPhotoCount() == 0) {
            return false;
        }
        for (Photo photo : adapter.getPhotoList()) {
            if (!photo.isAlbum() && parentActivity.isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.NONE_SELECTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the caller already held every photo of the album before this picker opened.
     */
    public boolean isCurAlbumAllPreviousSelected() {
        PhotoAlbumRecycleViewAdapter adapter = getRecyclerViewAdapter();
        if (adapter == null || adapter.getPhotoCount() == 0) {
            return false;
        }
        for (Photo photo : adapter.getPhotoList()) {
            if (!photo.isAlbum() && parentActivity.isSelectedPhoto(photo) != BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one photo of the album is selected in this picker.
     */
    public boolean IsCurAlbumExistSelectedPhoto() {
        PhotoAlbumRecycleViewAdapter adapter = getRecyclerViewAdapter();
        if (adapter == null) {
            return false;
        }
        for (Photo photo : adapter.getPhotoList()) {
            if (parentActivity.isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setenableSelectAll(boolean isEnable) {
        parentActivity.setenableSelectAll(isEnable);
        setBottomBar2();
    }

    @Override
    public void stopSelectAll(boolean isReEnable) {
        // Clearing the flag ends a running select-all loop before its next photo. isReEnable sets
        // whether the parent allows select-all again.
        selectingAll = false;
        parentActivity.setenableSelectAll(isReEnable);
        setBottomBar2();
    }

    @Override
    public void OnClearLastSelectPhoto() {
        // The parent keeps the last photo and album picked in radio mode. Nothing happens if no
        // photo has been picked.
        Photo photo = parentActivity.getLastSelectedPhotoInRadioMode();
        Album album = parentActivity.getLastSelectedAlbumInRadioMode();
        if (photo != null) {
            parentActivity.onPhotoIsUnselected(album != null ? album.name : null, photo, album, true);
        }
    }

    /**
     * Selects the album's photos one by one, each checked with the caller; a refusal that
     * interrupts select-all stops it.
     */
    @Override
    public void OnSelectAllFromCurrentAlbum() {
        selectingAll = true;
        // The loop runs over a copy, so selections that change the adapter's list do not break it.
        // Albums and photos already selected in any way are skipped. A refused photo without
        // interruptSelectAll is simply left out and the loop goes on.
        for (Photo photo : new ArrayList<>(getRecyclerViewAdapter().getPhotoList())) {
            if (!selectingAll) {
                break;
            }
            if (photo.isAlbum() || parentActivity.isSelectedPhoto(photo) != BORDER_IMAGE_STATUS.NONE_SELECTED) {
                continue;
            }
            SelectPhotoPicker.PhotoWillSelectReturnType ret = parentActivity.checkPhotoAddValid(albumKey(), photo,
                    new com.zalrolix.fplib.workflow.selectphoto.common.CustomParams(false));
            if (ret.isSelectable()) {
                parentActivity.selectPhoto(albumKey(), photo, currentAlbum, null);
            } else if (ret.interruptSelectAll) {
                break;
            }
        }
        selectingAll = false;
        setBottomBar2();
    }

    @Override
    public void OnClearAllFromCurrentAlbum() {
        // Only photos marked PAGE_SELECTED are dropped, so photos selected before or on another
        // page stay selected.
        for (Photo photo : new ArrayList<>(getRecyclerViewAdapter().getPhotoList())) {
            if (parentActivity.isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                parentActivity.onPhotoIsUnselected(albumKey(), photo, currentAlbum, true);
            }
        }
        setBottomBar2();
    }

    @Override
    public boolean isSameTitleAllSelected(String title) {
        return parentActivity.isAllSameDateTileSelected(title);
    }

    @Override
    public void unselectPhotoFromCurrentAlbum(Photo photo) {
        parentActivity.unselectPhotoFromCurrentAlbum(photo);
    }

    @Override
    public void unselectPhotoFromRootAlbum(Photo photo) {
        parentActivity.unselectPhotoFromRootAlbum(photo);
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType selectItem(String key, Activity activity) {
        // The key is matched against the album's photos with matchesPhoto. A key that matches
        // nothing gives CANNOT_SELECT without asking the parent.
        Photo photo = findPhoto(key);
        if (photo == null) {
            return SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT;
        }
        SelectPhotoPicker.PhotoWillSelectReturnType ret = parentActivity.checkPhotoAddValid(key, photo,
                new com.zalrolix.fplib.workflow.selectphoto.common.CustomParams(true));
        if (ret.isSelectable()) {
            parentActivity.selectPhoto(key, photo, currentAlbum, null);
        }
        return ret;
    }

    @Override
    public boolean isItemSelected(String key) {
        Photo photo = findPhoto(key);
        return photo != null && parentActivity.isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.PAGE_SELECTED;
    }

    @Override
    public boolean deSelectItem(String key) {
        Photo photo = findPhoto(key);
        // Returns true only when this call dropped the photo. Photos selected on another page stay
        // selected.
        if (photo == null || parentActivity.isSelectedPhoto(photo) != BORDER_IMAGE_STATUS.PAGE_SELECTED) {
            return false;
        }
        parentActivity.onPhotoIsUnselected(key, photo, currentAlbum, true);
        return true;
    }

    @Override
    public boolean isCurrentPageSelected(String folderId) {
        // Compares the folder id with the current album's id, ignoring case. A null id on either
        // side gives false.
        return currentAlbum != null && folderId != null && folderId.equalsIgnoreCase(currentAlbum.id);
    }

    private Photo findPhoto(String key) {
        // The first photo in grid order that matches the key wins.
        for (Photo photo : getRecyclerViewAdapter().getPhotoList()) {
            if (matchesPhoto(photo, key)) {
                return photo;
            }
        }
        return null;
    }

    /**
     * The urls the full-screen preview pages through: the album's photos.
     */
    @Override
    public ArrayList<String> getImageUrls() {
        // Album cells are left out, so index i in this list is the i-th photo cell counting past
        // albums; GotoFullScreenPreview relies on that. getFullScreenPreviewUrl can be overridden
        // to give another url per photo.
        ArrayList<String> urls = new ArrayList<>();
        for (Photo photo : getRecyclerViewAdapter().getPhotoList()) {
            if (!photo.isAlbum()) {
                urls.add(getFullScreenPreviewUrl(photo));
            }
        }
        return urls;
    }

    public String getFullScreenPreviewUrl(Photo photo) {
        return photo != null ? photo.path : null;
    }

    public boolean isPhotoMatch(Photo srcPhoto, Photo destPhoto) {
        return srcPhoto != null && srcPhoto.equals(destPhoto);
    }

    /**
     * Shows the album's photos full screen, starting at the first selected one.
     */
    public void GotoFullScreenPreview() {
        if (getActivity() == null) {
            return;
        }
        ArrayList<String> urls = getImageUrls();
        if (urls.isEmpty()) {
            return;
        }
        int position = 0;
        int selected = 0;
        int albums = 0;
        List<Photo> photos = getRecyclerViewAdapter().getPhotoList();
        // Converts the first selected cell's index into a url index by subtracting the albums
        // before it. For example, with cells [album, album, A, B] and B selected, i = 3 and albums
        // = 2, so the preview opens on url 1, which is B. With nothing selected it opens at 0.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isAlbum()) {
                albums++;
                continue;
            }
            if (parentActivity.isSelectedPhoto(photos.get(i)) == BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                if (selected == 0) {
                    position = i - albums;
                }
                selected++;
            }
        }
        Intent intent = new Intent(getActivity(), FullScreenPhotoBrowserActivity.class);
        intent.putStringArrayListExtra("ImageUrlList", urls);
        intent.putExtra("CurrentPosition", position);
        // The number of photos selected on this page goes along with the urls.
        intent.putExtra("SelectedItems", selected);
        startActivity(intent);
    }

    // ---- the camera ----------------------------------------------------------------------------

    private void takePhoto() {
        if (getContext() == null) {
            return;
        }
        // Without camera permission, the request is made instead of opening the camera.
        // onRequestPermissionsResult calls takePhoto again once the permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            cameraResultPath = CameraFileHelper.openCamera(this, StringResources.getString(R.string.app_product_name),
                    StringResources.getString(R.string.app_package_name), REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial does nothing and shows no message.
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves cameraResultPath unused.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            parentActivity.procCameraPhoto(cameraResultPath);
        }
    }

    // ---- photo keys ----------------------------------------------------------------------------

    /**
     * A key names a photo by its id or its path, ignoring case.
     */
    public static boolean matchesPhoto(Photo photo, String key) {
        // An empty key never matches. A non-empty key matches when it equals, ignoring case, the
        // photo's id, its path or getMatchId; for example "ABC" matches a photo whose id is "abc".
        if (photo == null || TextUtils.isEmpty(key)) {
            return false;
        }
        return key.equalsIgnoreCase(photo.id) || key.equalsIgnoreCase(photo.path) || key.equalsIgnoreCase(photo.getMatchId());
    }

    /**
     * matchesPhoto, for the predicate wrappers.
     */
    public static boolean testPhotoKey(Photo photo, String key) {
        // The three wrappers below return the same test boxed as Boolean.
        return matchesPhoto(photo, key);
    }

    public static Boolean evaluatePhotoKey(Photo photo, String key) {
        return matchesPhoto(photo, key);
    }

    public static Boolean filterPhotoKey(Photo photo, String key) {
        return matchesPhoto(photo, key);
    }

    public static Boolean comparePhotoKey(Photo photo, String key) {
        return matchesPhoto(photo, key);
    }

    /**
     * Yes in a "select this photo?" dialog selects it; in single mode the picker then moves on.
     */
    public static void onPhotoDialogClick(SelectPhotoFragment fragment, Photo photo, Album album, boolean singleSelect,
                                          Activity activity, DialogInterface dialog, int which) {
        // The dialog closes whatever the answer. Only a positive answer on a page that has not
        // been released selects the photo, and only single mode then goes on to the next step.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE && !fragment.released) {
            fragment.parentActivity.selectPhoto(album != null ? album.name : null, photo, album, null);
            if (singleSelect) {
                fragment.parentActivity.onNextPressedDefault();
            }
        }
    }
}
