/*
 * Hosts two Dropbox photo-browsing pages in a ViewPager and switches between them with a bottom
 * navigation bar: page 0 is built for Source.DropboxListAll and page 1 for Source.Dropbox. Most
 * gallery, selection and login callbacks are forwarded to whichever internal fragment is the
 * pager's current item, so they depend on onViewCreated having set mViewpager. The last chosen tab
 * is stored in SecurePrefs and, with any previous album handed in through
 * setPreviousSourceLocation, decides which tab is selected once the pages report they have loaded.
 * onResume moves the Dropbox login flags forward, and in V2 mode a camera button asks for
 * permission, opens the camera and hands the resulting file path to the parent.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import app.util2.CameraFileHelper;
import app.util2.SecurePrefs;
import app.util2.ToastUtils;
import app.context.StringResources;
import app.log.Logger;
import androidx.core.content.ContextCompat;
import account.EnumLabelUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dropbox.core.android.Auth;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalrolix.fplib.FBYBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.ISelectPhotoInterface;
import com.zalrolix.fplib.workflow.selectphoto.common.NonScrollViewPager;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropBoxSelectPhotoInternalFragment;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fpuk.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Select photo dropbox
 */
public class DropBoxSelectPhotoFragment extends FBYBaseFragment
        implements IGalleryReceiver, ISelectStatusUpdate, ISelectPhotoInterface {

    public static final String TAG = "DropBoxSelectPhotoFragment";
    /**
     * SecurePrefs key for the last chosen tab index: 0 is the photos tab (page 0), 1 is the files
     * tab (page 1).
     */
    public static final String DROPBOXSELECTPOSITION = "DropboxSelectPhotoPosition";

    private DisplayMetrics dmDefault;

    /**
     * Both flags are read from the arguments bundle in onCreateView and passed to each internal
     * fragment's newInstance call.
     */
    private boolean noPNG;
    private boolean isSupportSquarePhoto;

    public DropBoxPhotoServicesAdapter mPhotoServicesAdapter;
    public NonScrollViewPager mViewpager;
    public TextView mSelectAllPhotos;

    public BottomNavigationView mBottomNavigationBar;
    public View mSelectPhotoBottomBar;
    public ImageView mFullScreenView;
    public View LinearLayout_seperator_line_0;
    /**
     * The previous location recorded by setPreviousSourceLocation; it routes the restored album to
     * the matching page and picks the starting tab in subViewDidLoaded.
     */
    public Album mLatestAlbum;
    public Source mLatestSource;

    /**
     * Copied into each internal fragment by initFragments, so it only reaches them if it is set
     * before onCreateView runs; setBottomNavigationVisible also branches on it.
     */
    public boolean isCreateNewBook = false;

    public ViewState state;
    public Album currentAlbum;
    /**
     * Set only by the factory method and never written to the arguments bundle, so an instance
     * rebuilt by the system starts with this null.
     */
    public SelectPhotoMainFragment parentActivity;
    public Source source;

    /**
     * Kept from onCreateView so the saved source, state and album can be read back within that
     * call.
     */
    public Bundle m_savedInstanceState = null;

    /**
     * Two slots whose index equals both the pager position and the tab: 0 is the list-all page, 1
     * the folder page. The array length is also the adapter's page count.
     */
    private DropBoxSelectPhotoInternalFragment[] fragmentList = {null, null};

    /**
     * File path returned by CameraFileHelper.openCamera; onActivityResult passes it to the parent
     * once the camera reports RESULT_OK.
     */
    public String mCameraResultPath = "";

    /**
     * Two different codes: CAMERA_REQUEST_CODE is matched in onRequestPermissionsResult,
     * REQUEST_CODE_CAMERA in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 0x9c;
    public static final int REQUEST_CODE_CAMERA = 0x364;

    /**
     * Creates the fragment and assigns parentActivity, source and state directly. Only noPNG and
     * isSupportSquarePhoto go into the arguments bundle, so only those two values survive when the
     * system re-creates the fragment.
     */
    public static DropBoxSelectPhotoFragment newDropboxInstance(SelectPhotoMainFragment activity, Source s, boolean noPNG, boolean isSupportSquarePhoto) {
        DropBoxSelectPhotoFragment fragment = new DropBoxSelectPhotoFragment();
        fragment.parentActivity = activity;
        fragment.source = s;
        fragment.state = ViewState.Unknown;
        fragment.currentAlbum = null;

        Bundle args = new Bundle();
        args.putBoolean("noPNG", noPNG);
        args.putBoolean("isSupportSquarePhoto", isSupportSquarePhoto);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Tab index read from SecurePrefs in onViewCreated (default 1) and updated on each tab
     * selection.
     */
    private int mPreviousLocation = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: source = " + source + " this = " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView: parentActivity = " + parentActivity + "  source = " + source + "this = " + this);

        try {

            // Without the parent reference none of the forwarding can work, so the hosting
            // activity is finished and no view is returned; the try also covers getActivity()
            // being null.
            if (parentActivity == null) {
                getActivity().finish();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // source and state are always set here, so the saved-state block below can only fill in
        // currentAlbum.
        this.source = Source.Dropbox;
        this.state = ViewState.PhotoList;
        this.m_savedInstanceState = savedInstanceState;

        // When an argument is missing, noPNG falls back to false and isSupportSquarePhoto to true.
        if (getArguments() != null) {
            noPNG = getArguments().getBoolean("noPNG", false);
            isSupportSquarePhoto = getArguments().getBoolean("isSupportSquarePhoto", true);
        }
        // Must run after parentActivity and the argument flags are in place, because it passes
        // them to each internal fragment.
        initFragments();

        LayoutInflater customInflater;
        int mainLayoutId;

        // Inside SelectPhotoActivity the activity's own theme context is used; any other host gets
        // a wrapper with Theme_VPI_SelectPhotos.
        if (getActivity() instanceof SelectPhotoActivity)
        {
            Context myContextThemeWrapper = ((SelectPhotoActivity)getActivity()).getContextTheme();
            customInflater = inflater.cloneInContext(myContextThemeWrapper);
        }
        else
        {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_VPI_SelectPhotos);
            customInflater = inflater.cloneInContext(contextThemeWrapper);
        }

        // V2 mode uses the layout with navigation on top, which
        // updateBottomNavigationBarLayoutParams later aligns to the parent's top.
        if(parentActivity.isSelectPhotoV2Mode()){
            mainLayoutId = R.layout.fplib_fragment_dropbox_selectphoto_naviontop;
        }else{
            mainLayoutId = R.layout.fplib_fragment_dropbox_selectphoto;
        }

        View mainView = customInflater.inflate(mainLayoutId, container, false);

        try {
            if (parentActivity == null) {
                parentActivity = (SelectPhotoMainFragment) getParentFragment();
            }

            if (this.m_savedInstanceState != null) {

                if (source == null) {
                    // The saved ints are enum ordinals; an out-of-range value throws, and the
                    // catch below logs it without failing view creation.
                    source = Source.values()[this.m_savedInstanceState.getInt("source")];
                }

                if (state == null) {
                    state = ViewState.values()[this.m_savedInstanceState.getInt("state")];
                }

                if (currentAlbum == null) {
                    Serializable s = this.m_savedInstanceState.getSerializable("album");
                    if (s != null) {
                        currentAlbum = (Album) s;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainView;
    }

    /**
     * Fills only empty slots, so a repeated onCreateView keeps the existing internal fragments.
     * Each new page gets a back-reference to this fragment, the previous location (when either
     * part is known), the create-new-book flag and a progress helper: page 0 gets one for
     * DropboxListAll and is marked as list-all, and page 1 gets one for the current source.
     */
    private void initFragments() {
        if (fragmentList[0] == null) {
            fragmentList[0] = (DropBoxSelectPhotoInternalFragment) SelectPhotoFragment.newInstance(this.parentActivity, Source.DropboxListAll, noPNG, isSupportSquarePhoto);
            fragmentList[0].mDropboxParentFragment = this;
            if (mLatestAlbum != null || mLatestSource != null) {
                fragmentList[0].setPreviousSourceLocation(mLatestSource, mLatestAlbum);
            }

            fragmentList[0].mDropboxListAll = true;
            fragmentList[0].setIsCreateNewBook(isCreateNewBook);
            fragmentList[0].pbHelper = SelectPhotoPBHelper.Companion.newInstance(Source.DropboxListAll);
        }

        if (fragmentList[1] == null) {
            fragmentList[1] = (DropBoxSelectPhotoInternalFragment) SelectPhotoFragment.newInstance(this.parentActivity, Source.Dropbox, noPNG, isSupportSquarePhoto);
            fragmentList[1].mDropboxParentFragment = this;
            if (mLatestAlbum != null || mLatestSource != null) {
                fragmentList[1].setPreviousSourceLocation(mLatestSource, mLatestAlbum);
            }
            fragmentList[1].pbHelper = SelectPhotoPBHelper.Companion.newInstance(source);
            fragmentList[1].setIsCreateNewBook(isCreateNewBook);
        }
    }

    /**
     * Assumes onViewCreated has already set mViewpager.
     */
    private SelectPhotoFragment getCurrentItem() {
        return fragmentList[mViewpager.getCurrentItem()];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The child fragment manager nests both internal pages inside this fragment's lifecycle.
        mPhotoServicesAdapter = new DropBoxPhotoServicesAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewpager = view.findViewById(R.id.dropbox_pager);
        mViewpager.setAdapter(mPhotoServicesAdapter);
        // Every fractional position gets alpha 0, so a page in mid-transition is invisible and
        // switching tabs shows no partial slide. For example, a page at position 0.3 is hidden,
        // while a settled page at 0 stays opaque.
        mViewpager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                if (position < -1) { // [-Infinity,-1)
                    view.setAlpha(0);
                } else if (position < 0) { // [-1,0)
                    view.setAlpha(0);
                } else if (position == 0) { // 0
                    view.setAlpha(1);
                } else if (position < 1) { // (0,1)
                    view.setAlpha(0);
                } else if (position == 1) { // 1
                    view.setAlpha(1);
                } else { // (1,+Infinity]
                    view.setAlpha(0);
                }
            }
        });
        // With only two pages, a limit of 2 keeps both attached, so switching tabs never destroys
        // the other page's grid.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setNestedScrollingEnabled(false);

        mSelectAllPhotos = view.findViewById(R.id.photos_select_all);
        // The label doubles as state: while it reads Delete All, a tap clears the current page's
        // album and the label flips to Select All; otherwise a tap selects all and the label flips
        // to Delete All.
        mSelectAllPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String delTitle = getString(R.string.TXT_DELETE_ALL);

                if (EnumLabelUtils.textEquals(mSelectAllPhotos, delTitle)) {
                    mSelectAllPhotos.setText(getString(R.string.TXT_SELECT_ALL));
                    fragmentList[mViewpager.getCurrentItem()].OnClearAllFromCurrentAlbum();
                } else {
                    mSelectAllPhotos.setText(getString(R.string.TXT_DELETE_ALL));
                    fragmentList[mViewpager.getCurrentItem()].OnSelectAllFromCurrentAlbum();
                }
            }
        });

        SecurePrefs store = SecurePrefs.instance();
        // Defaults to 1, the files tab, when no tab has been stored yet.
        mPreviousLocation = store.store.getInt(DROPBOXSELECTPOSITION, 1);

        mSelectPhotoBottomBar = view.findViewById(R.id.select_photo_bottom_bar);

        mBottomNavigationBar = view.findViewById(R.id.bottom_navigation);
        // Each branch shows its page, resets it to PhotoList, runs the first-time login check and
        // grid setup if the page has loaded but is not yet initialized, stores the tab index, and
        // refreshes the parent's adapter for that page's source. putInt2 takes the value first and
        // the key second.
        mBottomNavigationBar.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        if (item.getItemId() == R.id.navigation_photos) {
                            mViewpager.setCurrentItem(0);
                            fragmentList[0].changeViewStateTo(ViewState.PhotoList);
                            // The photos tab always goes back to the provider's root album, and
                            // this fragment's currentAlbum follows it.
                            fragmentList[0].currentAlbum = parentActivity.providers.get(source).getRootAlbum();
                            currentAlbum = fragmentList[0].getCurrentAlbum();
                            if (subViewDidLoaded && !subViewInitialized) {
                                _checkLoginStatus();
                                fragmentList[0].setupGridSource(false);
                            }
                            mPreviousLocation = 0;
                            SecurePrefs store = SecurePrefs.instance();
                            store.store.putInt2(mPreviousLocation, DROPBOXSELECTPOSITION);
                            parentActivity.mixRecycleAdapters.get(Source.DropboxListAll).notifyDataSetChanged();
                        } else if (item.getItemId() == R.id.navigation_files) {
                            mViewpager.setCurrentItem(1);
                            fragmentList[1].changeViewStateTo(ViewState.PhotoList);
                            // Besides the loaded and initialized flags, the files page also
                            // requires the host source to be Dropbox before first-time setup.
                            if (subView2DidLoaded && !subView2Initialized && source == Source.Dropbox) {
                                _checkLoginStatus();
                                fragmentList[1].setupGridSource(false);
                            }
                            mPreviousLocation = 1;
                            SecurePrefs store = SecurePrefs.instance();
                            store.store.putInt2(mPreviousLocation, DROPBOXSELECTPOSITION);
                            parentActivity.mixRecycleAdapters.get(Source.Dropbox).notifyDataSetChanged();
                        }

                        return true;
                    }
                });

        // Registering a null listener still marks the bar clickable, so taps on it are consumed
        // instead of reaching the grid underneath.
        mSelectPhotoBottomBar.setOnClickListener(null);
        mFullScreenView = view.findViewById(R.id.full_screen_view);
        mFullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentItem() is checked against -1 before it is used as an index into
                // fragmentList.
                if (mViewpager != null && mViewpager.getCurrentItem() != -1) {
                    fragmentList[mViewpager.getCurrentItem()].GotoFullScreenPreview();
                }
            }
        });

        mPhotoServicesAdapter.notifyDataSetChanged();

        // Only V2 mode shows the separator and the camera-style bottom bar; if the bar has no
        // take_photo view, the camera handler is not wired.
        if (parentActivity.isSelectPhotoV2Mode()) {
            LinearLayout_seperator_line_0 = view.findViewById(R.id.LinearLayout_seperator_line_0);
            LinearLayout_seperator_line_0.setVisibility( View.VISIBLE);
            showBottomBarWithCamera();
            View takePhoto = mSelectPhotoBottomBar.findViewById(R.id.take_photo);
            if (takePhoto == null) return;

            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getContext()==null) return;

                    // Without camera permission, the request's result arrives in
                    // onRequestPermissionsResult, which opens the camera on grant; with
                    // permission, the camera opens at once and the returned path is kept for
                    // onActivityResult.
                    boolean hasPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    if (!hasPermission) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);

                    } else {
                        mCameraResultPath = CameraFileHelper.openCamera(DropBoxSelectPhotoFragment.this,
                                StringResources.getString(R.string.app_product_name),
                                StringResources.getString(R.string.app_package_name), REQUEST_CODE_CAMERA);
                    }
                }
            });

        }
    }

    /**
     * Returns -1 before onViewCreated has created the pager.
     */
    public int getCurrentView() {
        if (mViewpager != null) {
            return mViewpager.getCurrentItem();
        } else
            return -1;
    }

    /**
     * Applied to both pages, not just the visible one, and assumes both slots are filled.
     */
    @Override
    public void stopSelectAll(boolean isReEnable) {
        fragmentList[0].stopSelectAll(isReEnable);
        fragmentList[1].stopSelectAll(isReEnable);
    }

    /**
     * The DidLoaded flags are set the first time each page reports through subViewDidLoaded. While
     * a page's Initialized flag is false, choosing its tab runs the login check and grid setup.
     */
    private boolean subViewDidLoaded = false;
    public boolean subViewInitialized = false;
    private boolean subView2DidLoaded = false;
    public boolean subView2Initialized = false;

    /**
     * Each page calls this once loaded. The list-all report is handled only once and runs on the
     * UI thread: it sends the previous album to the page matching its source, then picks the
     * photos tab if that source was list-all, or if there was no previous source and the stored
     * tab is 0. The Dropbox report runs on every call: it picks the files tab if the previous
     * source was Dropbox, or if there was none and the stored tab is 1. setSelectedItemId goes
     * through the selection listener, so it also switches the page and saves the tab.
     */
    public void subViewDidLoaded(Source s) {

        if (s == Source.DropboxListAll) {
            if (!subViewDidLoaded) {
                subViewDidLoaded = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentList[0] != null && fragmentList[1] != null) {
                            if (mLatestSource == Source.DropboxListAll) {
                                fragmentList[0].setPreviousSourceLocation(mLatestSource, mLatestAlbum);
                            } else if (mLatestSource == Source.Dropbox) {
                                fragmentList[1].setPreviousSourceLocation(mLatestSource, mLatestAlbum);
                            }
                        }

                        if (mLatestSource == Source.DropboxListAll) {
                            mBottomNavigationBar.setSelectedItemId(R.id.navigation_photos);
                        } else if (mLatestSource == Source.Dropbox || mLatestSource == Source.DropboxListAll) {

                        } else {
                            // Example: with no previous source and a stored tab of 0, this selects
                            // the photos tab, and the Dropbox page's report then does nothing
                            // because 0 is not 1.
                            if (mPreviousLocation == 0) {
                                mBottomNavigationBar.setSelectedItemId(R.id.navigation_photos);
                            }
                        }
                    }
                });
            }
        } else if (s == Source.Dropbox) {
            if (!subView2DidLoaded) {
                subView2DidLoaded = true;
            }

            if (mLatestSource == Source.Dropbox) {
                mBottomNavigationBar.setSelectedItemId(R.id.navigation_files);
            } else if (mLatestSource == Source.DropboxListAll || mLatestSource == Source.Dropbox) {

            } else {
                if (mPreviousLocation == 1) {
                    mBottomNavigationBar.setSelectedItemId(R.id.navigation_files);
                }
            }
        }
    }

    /**
     * For radio (single choice) mode, unselects the last chosen photo and refreshes the title;
     * nothing happens unless both that photo and its album are known.
     */
    @Override
    public void OnClearLastSelectPhoto() {
        if (null == parentActivity) {
            return;
        }
        Photo p = parentActivity.getLastSelectedPhotoInRadioMode();
        Album a = parentActivity.getLastSelectedAlbumInRadioMode();
        if (p != null && a != null) {
            parentActivity.onPhotoIsUnselected(a.name, p, a, false);
            parentActivity.updateTitleText();
        }
    }

    /**
     * A null album is ignored. The source is taken from previousAlbum.from, not from oldloc. Once
     * both pages exist, the album goes straight to the matching page; before that it is only
     * recorded, and initFragments and subViewDidLoaded apply it later.
     */
    @Override
    public void setPreviousSourceLocation(Source oldloc, Album previousAlbum) {
        if (previousAlbum == null) return;

        if ((fragmentList[0] != null) && (fragmentList[1] != null)) {
            mLatestSource = previousAlbum.from;
            mLatestAlbum = previousAlbum;
            if (mLatestSource == Source.DropboxListAll) {
                fragmentList[0].setPreviousSourceLocation(mLatestSource, previousAlbum);
            } else if (mLatestSource == Source.Dropbox) {
                fragmentList[1].setPreviousSourceLocation(mLatestSource, previousAlbum);
            }
        } else {
            mLatestSource = previousAlbum.from;
            mLatestAlbum = previousAlbum;
        }

    }

    @Override
    public Source getSource() {
        return this.source;
    }

    /**
     * This and the other forwarding methods index fragmentList by the pager position, so they need
     * the view to have been created.
     */
    @Override
    public Album getCurrentAlbum() {
        return fragmentList[mViewpager.getCurrentItem()].getCurrentAlbum();
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public boolean goBackIfNeeded() {
        return fragmentList[mViewpager.getCurrentItem()].goBackIfNeeded();
    }

    @Override
    public boolean goBackToRoot() {
        // Unlike most forwarders, this one also guards against an unset position and an empty
        // slot, returning false.
        if (mViewpager.getCurrentItem() != -1 && fragmentList[mViewpager.getCurrentItem()] != null) {
            return fragmentList[mViewpager.getCurrentItem()].goBackToRoot();
        } else {
            return false;
        }
    }

    @Override
    public void refreshGrid() {
        fragmentList[mViewpager.getCurrentItem()].refreshGrid();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume: " + " this = " + this);

        try {
            super.onResume();

            // No OAuth token and no sign-in flag means there is no session: the current page is
            // told login failed only when the parent is actually showing a Dropbox source, and the
            // logging-in flag is cleared either way.
            if (TextUtils.isEmpty(Auth.getOAuth2Token()) && !DropboxGalleryProvider.getSignStatus()) {
                if ((parentActivity.getCurrentSource() == Source.Dropbox) || (parentActivity.getCurrentSource() == Source.DropboxListAll)) {
                    loginFailed();
                }
                DropboxGalleryProvider.isLogining = false;
            } else {
                try {
                    DropboxGalleryProvider provider = (DropboxGalleryProvider) parentActivity.providers.get(Source.Dropbox);
                    // With a session, keys are stored. The first resume that finds the logged-in
                    // flag false resets the current page to PhotoList, gives it the root album if
                    // it has none or the album has no path, and sets up the grid. Setting the flag
                    // afterwards limits this setup to once per login.
                    DropboxGalleryProvider.storeKeys(true);
                    if (mViewpager != null && mViewpager.getCurrentItem() != -1) {
                        if (!DropboxGalleryProvider.GetLoggedIn()) {
                            fragmentList[mViewpager.getCurrentItem()].changeViewStateTo(ViewState.PhotoList);
                            if (fragmentList[mViewpager.getCurrentItem()].currentAlbum == null || fragmentList[mViewpager.getCurrentItem()].currentAlbum.path == null) {
                                // Because source is Dropbox after onCreateView, this normally
                                // resolves to the Dropbox provider's root album; a list-all source
                                // would be mapped to the Dropbox provider as well.
                                fragmentList[mViewpager.getCurrentItem()].currentAlbum = parentActivity.providers.get(source == Source.DropboxListAll ? Source.Dropbox : source).getRootAlbum();
                            }

                            fragmentList[mViewpager.getCurrentItem()].setupGridSource(false);
                        }
                    }
                    DropboxGalleryProvider.setLoggedIn(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the login handling above threw, so the navigation bar is always shown on
        // resume.
        setBottomNavigationVisible();
        mBottomNavigationBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setBottomNavigationBarHide() {
        if (mBottomNavigationBar != null) {
            mBottomNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * In create-new-book mode the bar is shown and, outside V2 mode, its bottom alignment is
     * cleared; otherwise the full three-way layout update is applied.
     */
    public void setBottomNavigationVisible() {
        if (isCreateNewBook) {
            if (mBottomNavigationBar != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomNavigationBar.getLayoutParams();
                if(!parentActivity.isSelectPhotoV2Mode()) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                }
                mBottomNavigationBar.setVisibility(View.VISIBLE);
            }
        } else {
            updateBottomNavigationBarLayoutParams();
        }
    }

    /**
     * A RelativeLayout rule value of 0 removes that rule. With the selection bar visible, the
     * navigation bar loses its bottom alignment. Without it, the bar is aligned to the bottom,
     * except in V2 mode, where it drops its ABOVE rule and is aligned to the top to match the
     * navigation-on-top layout.
     */
    private void updateBottomNavigationBarLayoutParams() {
        if (mBottomNavigationBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomNavigationBar.getLayoutParams();
            if (mSelectPhotoBottomBar != null && mSelectPhotoBottomBar.getVisibility() == View.VISIBLE) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            } else if(!parentActivity.isSelectPhotoV2Mode()) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            }else{
                params.removeRule(RelativeLayout.ABOVE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            }

            mBottomNavigationBar.setLayoutParams(params);
            mBottomNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIsCreateNewBook(boolean isCreateNewBook) {
        this.isCreateNewBook = isCreateNewBook;
    }

    /**
     * After forwarding to the current page, the adapter is refreshed; false is returned when there
     * is no pager or no page.
     */
    @Override
    public boolean onPageScrolled() {
        if (mViewpager != null && mViewpager.getCurrentItem() != -1 && fragmentList != null && fragmentList[mViewpager.getCurrentItem()] != null) {
            boolean result = fragmentList[mViewpager.getCurrentItem()].onPageScrolled();

            mPhotoServicesAdapter.notifyDataSetChanged();
            return result;
        }
        return false;
    }

    @Override
    public void onPhotoSelectChanged(Photo photo, boolean isSelect, int pos, boolean isEventPhoto) {
        fragmentList[mViewpager.getCurrentItem()].onPhotoSelectChanged(photo, isSelect, pos, isEventPhoto);
    }

    /**
     * Always returns true. Half-screen mode hides the selection bar. Otherwise the bar is shown
     * only when the current page's grid has photos. Select-all is hidden in single-select,
     * change-layout and add-pages modes; elsewhere it reads Delete All when every photo in the
     * album is selected, unless they were all selected beforehand, in which case it reads Select
     * All.
     */
    @Override
    public boolean setBottomBar2() {
        if (parentActivity.isHalfScreenSelectMode()) {
            mSelectPhotoBottomBar.setVisibility(View.GONE);
            return true;
        }

        if (getCurrentItem().getRecyclerViewAdapter().getPhotoCount() > 0) {
            mSelectPhotoBottomBar.setVisibility(View.VISIBLE);

            if (parentActivity.isSingleSelectMode() || parentActivity.isChangeLayout() || parentActivity.isSelectPhotoAddPagesMode()) {
                mSelectAllPhotos.setVisibility(View.GONE);
            } else {
                mSelectAllPhotos.setVisibility(View.VISIBLE);
                if (IsCurAlbumAllSelected()) {
                    mSelectAllPhotos.setText(getString(R.string.TXT_DELETE_ALL));
                    if (getCurrentItem().isCurAlbumAllPreviousSelected()) {
                        mSelectAllPhotos.setText(getString(R.string.TXT_SELECT_ALL));
                    }
                } else {
                    mSelectAllPhotos.setText(getString(R.string.TXT_SELECT_ALL));
                }
            }
        } else {
            mSelectPhotoBottomBar.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean IsCurAlbumAllSelected() {
        if (mViewpager == null || mViewpager.getCurrentItem() == -1 || fragmentList == null || fragmentList[mViewpager.getCurrentItem()] == null)
            return false;
        return fragmentList[mViewpager.getCurrentItem()].IsCurAlbumAllSelected();
    }

    @Override
    public void setenableSelectAll(boolean isEnable) {
        parentActivity.setenableSelectAll(isEnable);
    }

    @Override
    public boolean onFinished() {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType selectItem(String object, Activity activity) {
        return null;
    }

    @Override
    public void unselectPhotoFromCurrentAlbum(Photo p) {
        if (mViewpager == null) return;
        fragmentList[mViewpager.getCurrentItem()].unselectPhotoFromCurrentAlbum(p);
    }

    /**
     * Since the source test is joined with OR, any of the four cloud sources passes whatever the
     * state is. The loop scans the parent's adapter for the current source and stops at the first
     * photo whose status is neither NONE_SELECTED nor OTHER_PAGE_SELECTED. For example, statuses
     * NONE, OTHER_PAGE, then any other status return true at index 2. Null items are skipped, and
     * an empty adapter returns false.
     */
    public boolean IsCurAlbumExistSelectedPhoto() {
        int count = 0;
        if (state == ViewState.PhotoList
                || (source == Source.Dropbox || source == Source.DropboxListAll || source == Source.OneDrive || source == Source.GoogleDrive)) {
            boolean isSelectedPhoto = false;
            count = parentActivity.mixRecycleAdapters.get(source).getPhotoCount();
            for (int i = 0; i < count; i++) {
                if (parentActivity != null && parentActivity.mixRecycleAdapters != null) {
                    Photo p = parentActivity.mixRecycleAdapters.get(source).getItem(i);
                    if(p!=null) {
                        isSelectedPhoto = !((parentActivity.isSelectedPhoto(p) == BorderImageView.BORDER_IMAGE_STATUS.NONE_SELECTED)
                                || (parentActivity.isSelectedPhoto(p) == BorderImageView.BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED));

                        if (isSelectedPhoto) {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            return isSelectedPhoto;
        }

        return false;
    }

    @Override
    public void unselectPhotoFromRootAlbum(Photo photo) {
        fragmentList[mViewpager.getCurrentItem()].unselectPhotoFromRootAlbum(photo);
    }


    @Override
    public boolean finishGotAlbum(Album pAlbum) {
        return fragmentList[mViewpager.getCurrentItem()].finishGotAlbum(pAlbum);
    }

    @Override
    public boolean isItemSelected(String link) {
        return false;
    }

    @Override
    public boolean deSelectItem(String object) {
        return false;
    }

    @Override
    public boolean isCurrentPageSelected(String folderId) {
        return false;
    }

    /**
     * The argument is not used; the current page is always set up with false.
     */
    @Override
    public void setupGridSource(boolean isCreateRecycleViewAdapter) {
        if (mViewpager != null && mViewpager.getCurrentItem() != -1 && fragmentList != null && fragmentList[mViewpager.getCurrentItem()] != null) {
            fragmentList[mViewpager.getCurrentItem()].setupGridSource(false);
        }
    }

    @Override
    public void OnSelectAllFromCurrentAlbum() {
        fragmentList[mViewpager.getCurrentItem()].OnSelectAllFromCurrentAlbum();
    }

    @Override
    public void OnClearAllFromCurrentAlbum() {
        fragmentList[mViewpager.getCurrentItem()].OnClearAllFromCurrentAlbum();
    }

    /**
     * The label is always set to Delete All; it is enabled in white only if the current page's
     * album has a selected photo, and otherwise disabled in gray.
     */
    public void updateDeleteAll() {
        boolean canDelete = fragmentList[mViewpager.getCurrentItem()].IsCurAlbumExistSelectedPhoto();

        mSelectAllPhotos.setText(getString(R.string.TXT_DELETE_ALL));
        if (canDelete) {
            mSelectAllPhotos.setEnabled(true);
            mSelectAllPhotos.setTextColor(getResources().getColor(R.color.clrWhite));
        } else {
            mSelectAllPhotos.setEnabled(false);
            mSelectAllPhotos.setTextColor(getResources().getColor(R.color.bg_gray));
        }
    }

    @Override
    public boolean isSameTitleAllSelected(String title) {
        return fragmentList[mViewpager.getCurrentItem()].isSameTitleAllSelected(title);
    }

    @Override
    public void gotPhoto(Album pAlbum, Photo photo) {
        fragmentList[mViewpager.getCurrentItem()].gotPhoto(pAlbum, photo);
    }

    /**
     * Unlike the overload above, the page is chosen by the caller's index (0 or 1) rather than by
     * the visible page.
     */
    @Override
    public void gotPhoto(Album pAlbum, Photo photo, int pos) {
        fragmentList[pos].gotPhoto(pAlbum, photo);
    }

    @Override
    public void gotPhotos(Album pAlbum, Source type, List<Photo> photos) {
    }

    @Override
    public void gotCachePhotos(Album pAlbum, Source type, List<Photo> photos) {
    }

    @Override
    public void gotThumb(Album pAlbum, Photo photo, Bitmap thumb) {
        fragmentList[mViewpager.getCurrentItem()].gotThumb(pAlbum, photo, thumb);

    }

    @Override
    public void gotCover(Album pAlbum, Bitmap cover) {
        fragmentList[mViewpager.getCurrentItem()].gotCover(pAlbum, cover);
    }

    @Override
    public void gotAlbum(Album pAlbum) {
        fragmentList[mViewpager.getCurrentItem()].gotAlbum(pAlbum);
    }

    @Override
    public void relogin() {
    }

    @Override
    public void loginSuccess() {
        fragmentList[mViewpager.getCurrentItem()].loginSuccess();
    }

    @Override
    public void loginFailed() {
        fragmentList[mViewpager.getCurrentItem()].loginFailed();
    }

    @Override
    public void processError() {

    }

    @Override
    public void hideProgress() {
        fragmentList[mViewpager.getCurrentItem()].hideProgress();
    }

    @Override
    public ArrayList<String> getImageUrls() {
        return null;
    }

    /**
     * Hands the pager the fragments held in fragmentList, creating a missing one with the source
     * for its position (0 for list-all, 1 for Dropbox) and storing it back so later forwarding
     * reaches the same instance. A failure yields a blank Fragment instead of crashing the pager.
     */
    public class DropBoxPhotoServicesAdapter extends FragmentStatePagerAdapter {

        public DropBoxPhotoServicesAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            try {
                DropBoxSelectPhotoInternalFragment selectPhotoFragment = fragmentList[position];
                if (selectPhotoFragment == null) {
                    selectPhotoFragment = (DropBoxSelectPhotoInternalFragment) SelectPhotoFragment.newInstance(parentActivity, position == 0 ? Source.DropboxListAll : Source.Dropbox, noPNG, isSupportSquarePhoto);
                    selectPhotoFragment.mDropboxParentFragment = DropBoxSelectPhotoFragment.this;
                    fragmentList[position] = selectPhotoFragment;
                }

                return selectPhotoFragment;
            } catch (Exception e) {
                e.printStackTrace();
                return new Fragment();
            }
        }

        @Override
        public int getCount() {
            // Two pages, matching the fixed size of fragmentList.
            return fragmentList.length;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture passes nothing on to the parent.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            procCameraPhoto(mCameraResultPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // An interrupted request delivers empty result arrays
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Opens the camera in the same way as the take-photo button, replacing the stored
                // result path.
                mCameraResultPath = CameraFileHelper.openCamera(DropBoxSelectPhotoFragment.this,
                        StringResources.getString(R.string.app_product_name),
                        StringResources.getString(R.string.app_package_name), REQUEST_CODE_CAMERA);
            } else {
                ToastUtils.showLong(getContext(), StringResources.getString(R.string.camera_permission_denied_toast));
            }
        }
    }

    private void procCameraPhoto(String resultPath) {
        if (parentActivity != null) {
            parentActivity.procCameraPhoto(resultPath);
        }
    }

    /**
     * The bar is hidden when the parent hides bottom bars or V2 mode is off. Otherwise it gets a
     * white background, with only the take-photo button and its separator visible; the select-all
     * and full-screen controls are hidden.
     */
    public void showBottomBarWithCamera() {
        if (mSelectPhotoBottomBar != null) {
            if(parentActivity!=null && (parentActivity.isHideBottomBar() || !parentActivity.isSelectPhotoV2Mode()) ) {
                mSelectPhotoBottomBar.setVisibility(View.GONE);
            }else {
                mSelectPhotoBottomBar.setVisibility(View.VISIBLE);
                mSelectPhotoBottomBar.setBackgroundResource(R.color.clrWhite);
                TextView viewAll = mSelectPhotoBottomBar.findViewById(R.id.photos_select_all);
                if (viewAll != null) {
                    viewAll.setVisibility(View.GONE);
                }
                ImageView fullScreenView = mSelectPhotoBottomBar.findViewById(R.id.full_screen_view);
                if (fullScreenView != null) {
                    fullScreenView.setVisibility(View.GONE);
                }
                View takePhoto = mSelectPhotoBottomBar.findViewById(R.id.take_photo);
                if (takePhoto != null) {
                    takePhoto.setVisibility(View.VISIBLE);
                }
                View lineSeperator = mSelectPhotoBottomBar.findViewById(R.id.LinearLayout_seperator_line);
                if (lineSeperator != null) {
                    lineSeperator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called before first-time grid setup from the tab listener. When the sign-in flag is off but
     * an OAuth token exists, the keys are stored and the logged-in flag is set, so onResume will
     * not redo grid setup for this login. A failure is logged and leaves the flags as they were.
     */
    private void _checkLoginStatus() {

        if (!DropboxGalleryProvider.getSignStatus()) {
            DropboxGalleryProvider provider = (DropboxGalleryProvider) parentActivity.providers.get(Source.Dropbox);
            if (!TextUtils.isEmpty(Auth.getOAuth2Token()) || DropboxGalleryProvider.getSignStatus()) {
                try {
                    DropboxGalleryProvider.storeKeys(true);
                    DropboxGalleryProvider.setLoggedIn(true);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
