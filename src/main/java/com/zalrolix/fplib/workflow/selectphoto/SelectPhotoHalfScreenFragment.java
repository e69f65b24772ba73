/*
 * Hosts a photo picker that slides between collapsed, half-screen and full-screen layouts beneath
 * a preview fragment supplied by a subclass. onCreateView inflates the collapsed layout,
 * initialises face detection and builds one ConstraintSet per state, and setSelectPhotoStatus
 * animates between these sets. A SelectPhotoMainFragment is created in half-screen multi-select
 * mode and placed in a child container beside the preview fragment, which also becomes the
 * picker's static updater. Between onStart and onStop, an event-bus subscriber turns full-screen,
 * half-screen, camera-photo and top-bar button events into state changes and subclass hook calls.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dropbox.core.android.Auth;
import com.zalrolix.fplib.FBYBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fpuk.R;

import app.util2.DefaultInstanceHolder;
import app.context.AppController;
import app.eventbus.FullScreenEvent;
import app.eventbus.HalfScreenEvent;
import app.eventbus.PhotoHolder;
import app.eventbus.SelectPhotoTopBarLeftButtonEvent;
import app.eventbus.SelectPhotoTopBarRightButtonEvent;
import app.facedata.base.FaceDetectionManager;
import app.log.Logger;
import app.ui.FragmentTransactions;

public abstract class SelectPhotoHalfScreenFragment extends FBYBaseFragment {

    private static final String TAG = "SelectPhotoHalfScreenActivity";

    /**
     * Assigned by the subclass in initPreviewFragment. showFragments dereferences it and casts it
     * to SelectPhotoHalfScreenInterface, so it must be non-null and implement that interface
     * before initUI finishes.
     */
    public Fragment mPreviewFragment;

    private ConstraintLayout constraintLayout;
    public enum SELECTPHOTO_STATUS {
        COLLAPSE,
        HALFSCREEN,
        FULLSCREEN
    }
    /**
     * Starts collapsed to match the inflated collapsed layout, so an early
     * setSelectPhotoStatus(COLLAPSE) does nothing.
     */
    private SELECTPHOTO_STATUS mStatus = SELECTPHOTO_STATUS.COLLAPSE;
    /**
     * Each set holds the constraints for one state; applying one to constraintLayout moves the
     * views into that arrangement.
     */
    private ConstraintSet mConstraintSet_Collpase,mConstraintSet_Half,mConstraintSet_Full;
    private SelectPhotoMainFragment mSelectPhotoMainFragment;
    private View rootView;

    /**
     * Read in onStart to restore where the picker was; when both this and mLatestAlbum are null,
     * the picker falls back to Source.Local.
     */
    private Source mLatestSource;
    private Album mLatestAlbum;

    /**
     * Must assign mPreviewFragment. It is called from initUI just before showFragments attaches
     * both fragments.
     */
    public abstract void initPreviewFragment();

    public abstract void onDone();

    /**
     * Receives the photo carried by a PhotoHolder event, which may itself be null.
     */
    public abstract void onCameraPhoto(Photo photo);

    /**
     * Called by showSelectPhoto before the layout expands.
     */
    public abstract void onPickerOpened();

    /**
     * Called after the layout collapses, whether from dimissSelectPhoto, the back press or the
     * top-bar buttons.
     */
    public abstract void onPickerClosed();

    public SELECTPHOTO_STATUS getSelectPhotoStatus() {
        return mStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so bus events reach this fragment only
        // while it is started.
        DefaultInstanceHolder.getDefault().register(ottoBusEventHandler);
        try {
            // Restores the last source and album if either is known, otherwise the local source;
            // any exception from either call is caught and printed, so onStart still completes.
            if (mSelectPhotoMainFragment != null && (mLatestAlbum != null || mLatestSource != null)) {
                mSelectPhotoMainFragment.setPreviousSourceLocation(mLatestSource, mLatestAlbum);
            } else {
                mSelectPhotoMainFragment.setPreviousSourceLocation(Source.Local, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DefaultInstanceHolder.getDefault().unregister(ottoBusEventHandler);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fplib_activity_selectphoto_collapsescreen, container, false);

        // The face detector is initialised with the context before initUI creates the picker.
        FaceDetectionManager.getInstance().initDetector(getContext());

        initUI();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 goes to the picker fragment. Any other result is offered to the
        // Facebook provider's callback manager, and a failure there, such as a missing or
        // differently typed provider, is logged rather than thrown.
        if (requestCode == 101) {
            mSelectPhotoMainFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            try {
                ((FacebookGalleryProvider) mSelectPhotoMainFragment.getProviders().get(Source.Facebook)).callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }
    }

    /**
     * When Dropbox is not marked signed in but Auth holds a non-empty OAuth2 token, this stores
     * the keys and marks the provider logged in. Exceptions from that step are printed and
     * ignored.
     */
    private void _checkLoginStatus(){
        if (!DropboxGalleryProvider.getSignStatus()) {
            DropboxGalleryProvider dropboxGalleryProvider = (DropboxGalleryProvider) mSelectPhotoMainFragment.providers.get(Source.Dropbox);
            String tokenStr = Auth.getOAuth2Token();
            if (!TextUtils.isEmpty(tokenStr) || DropboxGalleryProvider.getSignStatus()) {
                try {
                    DropboxGalleryProvider.storeKeys(true);
                    DropboxGalleryProvider.setLoggedIn(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Point the picker's updater at the preview fragment
        if(mPreviewFragment != null)
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater( (SelectPhotoHalfScreenInterface) mPreviewFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns early on null or on the current state, so repeated events do not restart the
     * animation. Otherwise it records the new state and animates the constraint change over 250
     * ms; COLLAPSE falls to the default branch.
     */
    public void setSelectPhotoStatus(SELECTPHOTO_STATUS status){
        if(status == null || mStatus == status)
            return;
        mStatus = status;
        TransitionSet transition = new AutoTransition();
        transition.setDuration(250L);
        switch (mStatus){
            case HALFSCREEN:
                // beginDelayedTransition must run before applyTo so the transition records the
                // change and animates it instead of jumping.
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                mConstraintSet_Half.applyTo(constraintLayout);
                break;
            case FULLSCREEN:
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                mConstraintSet_Full.applyTo(constraintLayout);
                break;
            default:
                TransitionManager.beginDelayedTransition(constraintLayout, transition);
                mConstraintSet_Collpase.applyTo(constraintLayout);
                break;
        }
    }

    /**
     * Collapses first and then notifies the subclass; showSelectPhoto uses the reverse order,
     * notifying before expanding.
     */
    public void dimissSelectPhoto(){
        setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE);
        onPickerClosed();
    }

    public void showSelectPhoto(){
        onPickerOpened();
        setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN);
    }

    /**
     * Returns false only when collapsed, leaving the press to the caller. Full screen steps down
     * to half screen. Half screen collapses only when goBackIfNeeded returns true. In every
     * non-collapsed case true is returned, consuming the press.
     */
    public boolean onBackPressed() {
        if(mStatus == SELECTPHOTO_STATUS.COLLAPSE)
            return false;
        if(mStatus == SELECTPHOTO_STATUS.FULLSCREEN) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN);
        } else if(mSelectPhotoMainFragment.goBackIfNeeded()) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE);
            onPickerClosed();
        }
        return true;
    }

    private void initUI(){

        // The collapsed set is cloned from the live layout, while the other two come from layout
        // resources. Those resources must therefore use the same view ids as the collapsed layout
        // for applyTo to move the right views.
        mConstraintSet_Collpase = new ConstraintSet();
        mConstraintSet_Half = new ConstraintSet();
        mConstraintSet_Full = new ConstraintSet();
        constraintLayout = rootView.findViewById(R.id.root_layout);
        mConstraintSet_Collpase.clone(constraintLayout);
        mConstraintSet_Half.clone(getContext(), R.layout.fplib_activity_selectphoto_halfscreen);
        mConstraintSet_Full.clone(getContext(), R.layout.fplib_activity_selectphoto_fullscreen);

        AppController.getInstance().enabled = true;

        // The picker is configured for multi-select half-screen use before it is attached, so its
        // first view already uses these modes.
        mSelectPhotoMainFragment = new SelectPhotoMainFragment();
        mSelectPhotoMainFragment.setChangeLayout(true);
        mSelectPhotoMainFragment.setSingleSelectMode(false);
        mSelectPhotoMainFragment.setHalfScreenSelectMode(true);
        // Assign mPreviewFragment in subclass
        initPreviewFragment();
        // Show fragment
        showFragments();
    }
    private void showFragments(){

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = FragmentTransactions.begin(fm, fm);
        // Show or add preview fragment
        if (mPreviewFragment.isAdded()) {
            transaction.show(mPreviewFragment);
        } else {
            // replace clears whatever the container held before adding the fragment, so a first
            // show leaves each container with only its fragment.
            transaction.replace(R.id.layout_content, mPreviewFragment, null);
        }
        // Show or add select photo fragment
        if (mSelectPhotoMainFragment.isAdded()) {
            transaction.show(mSelectPhotoMainFragment);
        } else {
            transaction.replace(R.id.layout_selectphoto, mSelectPhotoMainFragment, null);
        }
        try {
            // Allowing state loss lets the commit go through after state has been saved, and an
            // IllegalStateException is still caught and printed.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The updater is set here and again in onResume, so it points at the preview fragment both
        // on first display and after returning.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater((SelectPhotoHalfScreenInterface) mPreviewFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private final Object ottoBusEventHandler = new Object() {

        @org.greenrobot.eventbus.Subscribe
        public void onSelectPhotoFullScreenEvent(FullScreenEvent event) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.FULLSCREEN);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onSelectPhotoHalfScreenEvent(HalfScreenEvent event) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onSelectPhotoTakePhotoEvent(PhotoHolder photoHolder) {
            // A null holder is ignored; the photo inside is passed on even if it is null.
            if (photoHolder == null)
                return;

            Photo photo = photoHolder.photo;
            onCameraPhoto(photo);
        }

        @org.greenrobot.eventbus.Subscribe
        public void onSelectPhotoTopBarLeftButtonEvent(SelectPhotoTopBarLeftButtonEvent event) {
            // The left button closes the picker without calling onDone.
            setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE);
            onPickerClosed();
        }

        @org.greenrobot.eventbus.Subscribe
        public void onSelectPhotoTopBarRightButtonEvent(SelectPhotoTopBarRightButtonEvent event) {

            // The right button collapses the picker, notifies the close and then calls onDone, in
            // that order.
            setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE);
            onPickerClosed();
            onDone();
        }
    };

    @Override
    public void release() {
        // Shuts down the shared Dropbox thumbnail cacher only if the picker was created, which
        // happens in onCreateView.
        if(mSelectPhotoMainFragment != null)
            DropboxThumbnailCacher.sharedController().ShutDown();
    }
}
