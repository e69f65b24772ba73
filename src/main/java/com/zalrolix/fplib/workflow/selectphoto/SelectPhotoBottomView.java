/*
 * A ConstraintLayout that hosts a photo-picker fragment and animates between collapsed,
 * half-screen and full-screen layouts by applying one of three ConstraintSets. showSelectPhoto
 * attaches the fragment through the supplied FragmentManager, registers an event-bus handler, adds
 * this view to the parent and queues a switch to half-screen. dimissSelectPhoto undoes the
 * registration, collapses the layout and notifies the behavior callback. Option flags live in
 * fields and are copied into the fragment when it is lazily built. The setters also build the
 * fragment if needed and push the new value to it. Bus events from the picker resize it or end it,
 * and back presses step full to half to dismissed.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import app.context.AppController;
import app.util2.DefaultInstanceHolder;
import app.eventbus.FullScreenEvent;
import app.eventbus.HalfScreenEvent;
import app.eventbus.PhotoHolder;
import app.eventbus.SelectPhotoTopBarLeftButtonEvent;
import app.eventbus.SelectPhotoTopBarRightButtonEvent;
import app.facedata.base.FaceDetectionManager;
import app.ui.FragmentTransactions;
import org.greenrobot.eventbus.Subscribe;

import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;

//控制SelectPhotoMainFragment和自己内部布局的显示和隐藏，还有事件
public class SelectPhotoBottomView extends ConstraintLayout {

    /**
     * Each value maps to one of the three ConstraintSets that setSelectPhotoStatus applies.
     */
    public enum SELECTPHOTO_STATUS { COLLAPSE, HALFSCREEN, FULLSCREEN }

    public FragmentManager fragmentManager;
    public ISelectPhotoBottomViewBehavior
            selectPhotoBottomViewBehavior;

    /**
     * Starts as COLLAPSE, so the first HALFSCREEN request is never skipped as a repeat.
     */
    private SELECTPHOTO_STATUS mStatus = SELECTPHOTO_STATUS.COLLAPSE; //bottom view的状态
    public boolean isRadioMode = true; //是否为单选
    public boolean isHideBottomBar = false;
    private boolean isAutoClose = false; //单选时是否自动关闭
    public boolean enableDeselectPhoto = false;//是否允许重选
    private boolean enableFilter = false;//是否启用过滤
    private boolean justNeedSelectOnePhoto = false;
    private boolean needShowPhotoSelected = false;
    /**
     * Read only when switching to HALFSCREEN. When true, the half layout's own guideline is kept
     * even if the bottom bar is hidden.
     */
    private boolean isBottomBar50Percent = false;
    public boolean isFPHideBottomBar = false;
    private boolean selectPhotoV2Mode = true;
    public boolean isShowTopBar = false;
    private boolean skipPbTitleUpdateLogic = false;
    public ISelectPhotoBottomViewListener selectPhotoBottomViewListener;
    private boolean dismissWhenClickDone = true; //点击'Done'按钮后，是否关闭SelectPhotoBottomView
    private boolean noHEIC = false;

    private Source mLatestSource;
    private Album mLatestAlbum;

    private View rootView;
    private ConstraintSet mConstraintSet_Collpase;
    private ConstraintSet mConstraintSet_Half;
    private ConstraintSet mConstraintSet_Full;

    private ConstraintLayout constraintLayout;
    private Guideline guideline;

    private int mSelectedPosition = 0;

    /**
     * Held weakly, so this view does not keep the fragment alive. If the reference is cleared,
     * requireSelectPhotoMainFragment builds a new instance from the current field values.
     */
    private WeakReference<SelectPhotoMainFragment> mSelectPhotoMainFragmentRef;

    /**
     * Null while the picker is not shown. showSelectPhoto tests it before storing the new host, so
     * a second show without a dismiss skips addView.
     */
    private View hostView;

    public SelectPhotoBottomView(Context context) {
        this(context, null);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fm, boolean isRadioMode, ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior) {
        this(context, fm, isRadioMode, false, false, false, false,selectPhotoBottomViewBehavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fm, boolean isRadioMode, boolean needShowPhotoSelected, ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior) {
        this(context, fm, isRadioMode, false, false, false, needShowPhotoSelected,selectPhotoBottomViewBehavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fm, boolean isRadioMode, boolean enableFilter, boolean needShowPhotoSelected, ISelectPhotoBottomViewBehavior iSelectPhotoBottomViewBehavior) {
        this(context, fm, isRadioMode, false, false, enableFilter, needShowPhotoSelected,iSelectPhotoBottomViewBehavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fm, boolean isRadioMode, boolean isHideBottomBar, boolean isAutoClose, boolean enableFilter, ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior) {
        this(context, fm, isRadioMode, isHideBottomBar, isAutoClose, enableFilter, false,selectPhotoBottomViewBehavior);
    }

    /**
     * Defaults selectPhotoV2Mode to true. Every shorter constructor above funnels here with false
     * for whichever flags it does not take.
     */
    public SelectPhotoBottomView(Context context, FragmentManager fm, boolean isRadioMode, boolean isHideBottomBar, boolean isAutoClose, boolean enableFilter, boolean needShowPhotoSelected, ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior) {
        this(context, fm, isRadioMode, isHideBottomBar, isAutoClose, enableFilter, needShowPhotoSelected,true ,selectPhotoBottomViewBehavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fm, boolean isRadioMode, boolean isHideBottomBar
            , boolean isAutoClose, boolean enableFilter, boolean needShowPhotoSelected, boolean selectPhotoV2Mode, ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior) {
        super(context);

        // The face detector is initialised before the layout is built.
        FaceDetectionManager.getInstance().initDetector(getContext());

        this.fragmentManager = fm;
        this.isRadioMode = isRadioMode;
        this.isHideBottomBar = isHideBottomBar;
        this.isAutoClose = isAutoClose;
        this.enableFilter = enableFilter;
        this.needShowPhotoSelected = needShowPhotoSelected;
        this.selectPhotoV2Mode = selectPhotoV2Mode;
        this.selectPhotoBottomViewBehavior = selectPhotoBottomViewBehavior;

        // Runs after the fields are assigned because initView copies selectPhotoV2Mode into
        // AppController.
        initView();
    }

    /**
     * For XML inflation. fragmentManager and the behavior stay null unless the public fields are
     * set later, and the flags keep their field defaults (radio mode on, V2 mode on).
     */
    public SelectPhotoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FaceDetectionManager.getInstance().initDetector(getContext());
        initView();
    }

    public void initView() {
        // Inflating with this as the root attaches the collapse layout's children to this view and
        // returns this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fplib_view_selectphoto_collapse, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mConstraintSet_Collpase = new ConstraintSet();
        mConstraintSet_Half = new ConstraintSet();
        mConstraintSet_Full = new ConstraintSet();

        constraintLayout = rootView.findViewById(R.id.root_layout);

        // The collapse set is captured from the live layout, while half and full are read from
        // separate layout resources. applyTo matches constraints by view id, so those layouts are
        // expected to use the ids found here.
        mConstraintSet_Collpase.clone(constraintLayout);
        mConstraintSet_Half.clone(getContext(), R.layout.fplib_view_selectphoto_half);
        mConstraintSet_Full.clone(getContext(), R.layout.fplib_view_selectphoto_full);

        // Used only by the half-screen branch, which may override its percent.
        guideline = rootView.findViewById(R.id.guideline_horizontal);

        AppController.getInstance().bInternalTest = selectPhotoV2Mode;
    }

    public interface ISelectPhotoBottomViewBehavior {
        void onPickerOpened();
        void onPickerClosed();
    }

    public interface ISelectPhotoBottomViewListener {
        void onPickerCancel();
        void onPickerDoneClick();
    }

    /**
     * Double-checked creation under a lock on this view. The weak reference is re-read inside the
     * lock so two threads do not each build a fragment.
     */
    private SelectPhotoMainFragment requireSelectPhotoMainFragment() {
        SelectPhotoMainFragment held = mSelectPhotoMainFragmentRef == null ? null : mSelectPhotoMainFragmentRef.get();
        if (held == null) {
            synchronized (this) {
                if (mSelectPhotoMainFragmentRef == null || (held = mSelectPhotoMainFragmentRef.get()) == null) {
                    SelectPhotoMainFragment selectPhotoMainFragment = new SelectPhotoMainFragment();

                    // These values are copied once, at creation. A flag changed later reaches the
                    // fragment only through its setter below.
                    selectPhotoMainFragment.setChangeLayout(true);
                    selectPhotoMainFragment.setSingleSelectMode(false);
                    selectPhotoMainFragment.setHalfScreenSelectMode(true);
                    selectPhotoMainFragment.setRadioMode(isRadioMode);
                    // Multi-radio is always the inverse of radio mode, e.g. isRadioMode false
                    // gives setRadioMode(false) and setMultiRadioMode(true).
                    selectPhotoMainFragment.setMultiRadioMode(!isRadioMode);
                    selectPhotoMainFragment.setHideBottomBar(isHideBottomBar);
                    selectPhotoMainFragment.setAutoClose(isAutoClose);
                    selectPhotoMainFragment.setEnableFilter(enableFilter);
                    selectPhotoMainFragment.setNeedShowPhotoSelected(needShowPhotoSelected);
                    selectPhotoMainFragment.setEnableDeselectFeature(enableDeselectPhoto);
                    SelectPhotoParams photoParams = new SelectPhotoParams();
                    photoParams.fromGarleVel = true;
                    selectPhotoMainFragment.setSelectPhotoParams(photoParams);
                    selectPhotoMainFragment.setFPHideBottomBar(isFPHideBottomBar);
                    selectPhotoMainFragment.setSkipPbTitleUpdateLogic(skipPbTitleUpdateLogic);
                    selectPhotoMainFragment.setShowTopBar(isShowTopBar);
                    selectPhotoMainFragment.setJustNeedSelectOnePhoto(justNeedSelectOnePhoto);
                    selectPhotoMainFragment.setNoHEIC(noHEIC);

                    mSelectPhotoMainFragmentRef = new WeakReference<>(selectPhotoMainFragment);
                    held = selectPhotoMainFragment;
                }
            }
        }
        return held;
    }

    private void showFragments() {
        // An already added fragment is just shown again. Otherwise it replaces whatever occupies
        // R.id.layout_selectphoto, so repeated opens do not stack copies.
        FragmentTransaction hostScreen = FragmentTransactions.beginTransaction(fragmentManager, fragmentManager);

        if (requireSelectPhotoMainFragment().isAdded()) {
            hostScreen.show(requireSelectPhotoMainFragment());
        } else {
            hostScreen.replace(R.id.layout_selectphoto, requireSelectPhotoMainFragment(), null);
        }

        // The commit is allowed after state saving. An IllegalStateException from it is printed
        // instead of crashing the open.
        try {
            hostScreen.commitAllowingStateLoss();
        } catch (IllegalStateException ills) {
            ills.printStackTrace();
        }
    }

    /**
     * Removes the fragment from its container. dimissSelectPhoto leaves it attached, so this is
     * the step that actually drops it.
     */
    public void detach() {
        if (fragmentManager != null && requireSelectPhotoMainFragment() != null) {
            FragmentTransaction hostScreen = FragmentTransactions.beginTransaction(fragmentManager, fragmentManager);
            hostScreen.remove(requireSelectPhotoMainFragment());
            hostScreen.commitAllowingStateLoss();
        }
    }

    private void showHalfScreenStatus() {
        setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN);
    }

    /**
     * Order matters: the transaction is queued first, then the bus handler is registered so size
     * and button events are received, and only then is the view added.
     */
    public void showSelectPhoto(ViewGroup parentView, View hostView) {
        showFragments();

        registerEvent();

        // Adds itself only when not already a child, so reopening after a dismiss reuses the
        // existing placement.
        if (this.hostView == null && parentView.indexOfChild(this) == -1) {
            parentView.addView(this);
        }

        if (selectPhotoBottomViewBehavior != null) {
            selectPhotoBottomViewBehavior.onPickerOpened();
        }

        // The half-screen switch is deferred through AppController instead of being applied inside
        // this call.
        AppController.getInstance().postRunnable(() -> showHalfScreenStatus());

        this.hostView = hostView;
        // Stored after the addView check above, so that check sees the value from before this
        // call.
        requireSelectPhotoMainFragment().setHostView(this.hostView);
    }

    /**
     * Unregisters first so no bus event can reopen or resize the picker while it collapses. The
     * fragment itself stays attached.
     */
    public void dimissSelectPhoto() {
        unRegisterEvent();
        setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE);

        if (selectPhotoBottomViewBehavior != null) {
            selectPhotoBottomViewBehavior.onPickerClosed();
        }

        this.hostView = null;
    }

    public boolean isPhotoPickerShown() {
        return getSelectPhotoStatus() != SelectPhotoBottomView.SELECTPHOTO_STATUS.COLLAPSE;
    }

    public int getPhotoPickerHegiht() {
        return 0;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 goes to the fragment. Any other code is handed to the Facebook
        // provider's callback manager.
        if (requestCode == 101) {
            requireSelectPhotoMainFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            // Any exception here, such as a missing or differently typed Facebook provider, is
            // printed and swallowed.
            try {
                ((FacebookGalleryProvider) requireSelectPhotoMainFragment().getProviders().get(Source.Facebook)).callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when collapsed, leaving the back press to the caller. Every other state
     * consumes it.
     */
    public boolean onBackPressed() {
        if (this.mStatus == SelectPhotoBottomView.SELECTPHOTO_STATUS.COLLAPSE) {
            return false;
        } else if (this.mStatus == SelectPhotoBottomView.SELECTPHOTO_STATUS.FULLSCREEN) {
            setSelectPhotoStatus(SelectPhotoBottomView.SELECTPHOTO_STATUS.HALFSCREEN);
        } else {

            // In half-screen the fragment decides first. Only when goBackIfNeeded returns true is
            // the picker dismissed and onPickerCancel sent.
            if(requireSelectPhotoMainFragment().goBackIfNeeded()) {
                dimissSelectPhoto();
                if(selectPhotoBottomViewListener != null){
                    selectPhotoBottomViewListener.onPickerCancel();
                }
            }
        }
        return true;
    }

    public int getCurrentSelectSize() {
        return requireSelectPhotoMainFragment() == null ? 0 : requireSelectPhotoMainFragment().getCurrentSelectSize();
    }

    public void setSelectPhotoStatus(SelectPhotoBottomView.SELECTPHOTO_STATUS status) {
        // Repeated or null requests are ignored. For example, two FullScreenEvents in a row run
        // the animation once.
        if(status == null || mStatus == status) return;
        mStatus = status;

        // A new 250 ms AutoTransition is built for each change, and each branch begins it before
        // applyTo so the constraint change is animated.
        TransitionSet transition = new AutoTransition();
        transition.setDuration(250);

        switch (status) {
            case HALFSCREEN: {
                TransitionManager.beginDelayedTransition(constraintLayout, transition); //做动画
                mConstraintSet_Half.applyTo(constraintLayout);
                // Applied after the half set so it overrides that set's guideline. It runs only
                // with the bottom bar hidden and the 50-percent option off. With isHideBottomBar
                // true and isBottomBar50Percent true, the half layout's own value stays.
                if (isHideBottomBar && !isBottomBar50Percent){
                    TypedValue outValue = new TypedValue();
                    // resolveRefs is true, so a dimension that points to another resource is
                    // followed to its float value.
                    getResources().getValue(R.dimen.selectphoto_halfscreent_withoutbottombar_height_percent, outValue, true);
                    guideline.setGuidelinePercent(outValue.getFloat());
                }
            }
            break;

            case FULLSCREEN: {
                TransitionManager.beginDelayedTransition(constraintLayout, transition); //做动画
                mConstraintSet_Full.applyTo(constraintLayout);
            }
            break;

            case COLLAPSE:
            default: {
                TransitionManager.beginDelayedTransition(constraintLayout, transition); //做动画
                mConstraintSet_Collpase.applyTo(constraintLayout);
            }
            break;
        }
    }

    public SelectPhotoBottomView.SELECTPHOTO_STATUS getSelectPhotoStatus() {
        return mStatus;
    }

    /**
     * Takes effect on the next switch into HALFSCREEN, not on the current layout.
     */
    public void setHideBottomBar50Percent(boolean isBottomBar50Percent) {
        this.isBottomBar50Percent = isBottomBar50Percent;
    }

    public void setFPHideBottomBar(boolean isFPHideBottomBar) {
        this.isFPHideBottomBar = isFPHideBottomBar;
        if (requireSelectPhotoMainFragment() != null)
            requireSelectPhotoMainFragment().setFPHideBottomBar(this.isFPHideBottomBar);
    }

    public void setSelectPhotoUpdateCallback(SelectPhotoHalfScreenInterface cb) {
        // Set on the fragment class rather than on this view's fragment instance.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(cb);
    }

    public void setEnableDeselectPhoto( boolean enableDeselectPhoto ) {
        this.enableDeselectPhoto = enableDeselectPhoto;

        if(requireSelectPhotoMainFragment() != null)
            requireSelectPhotoMainFragment().setEnableDeselectFeature(enableDeselectPhoto);
    }

    public void setSkipPbTitleUpdateLogic( boolean skipFlag ) {
        this.skipPbTitleUpdateLogic = skipFlag;

        if(requireSelectPhotoMainFragment() != null)
            requireSelectPhotoMainFragment().setSkipPbTitleUpdateLogic(skipFlag);
    }

    /**
     * Read when the top bar's right button event arrives. With false, onPickerDoneClick still
     * fires but the picker stays open.
     */
    public void setDismissWhenClickDone( boolean dismissWhenClickDone ) {
        this.dismissWhenClickDone = dismissWhenClickDone;
    }

    public void setShowTopBar( boolean showTopBar ) {
        this.isShowTopBar = showTopBar;

        if(requireSelectPhotoMainFragment() != null)
            requireSelectPhotoMainFragment().setShowTopBar(showTopBar);
    }

    public void setJustNeedSelectOnePhoto( boolean justOnePhotoflag ) {
        this.justNeedSelectOnePhoto = justOnePhotoflag;

        if(requireSelectPhotoMainFragment() != null)
            requireSelectPhotoMainFragment().setJustNeedSelectOnePhoto(justOnePhotoflag);
    }

    public void setNoHEIC( boolean noHEIC ) {
        this.noHEIC = noHEIC;

        if(requireSelectPhotoMainFragment() != null)
            requireSelectPhotoMainFragment().setNoHEIC(noHEIC);
    }

    public void setSelectedPosition( final int selected ) {
        this.mSelectedPosition = selected;
    }

    public int getSelectedPosition() {
        return this.mSelectedPosition;
    }

    public void setSelectPhotoBottomViewBehavior(ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior) {
        this.selectPhotoBottomViewBehavior = selectPhotoBottomViewBehavior;
    }

    public void setSelectPhotoBottomViewListener(ISelectPhotoBottomViewListener selectPhotoBottomViewListener) {
        this.selectPhotoBottomViewListener = selectPhotoBottomViewListener;
    }

    public void refreshPhotoList() {
        if(requireSelectPhotoMainFragment() == null) return;

        requireSelectPhotoMainFragment().refreshRecycleView();
    }

    /**
     * The root album is chosen only for an id of exactly "/" or "root". For example, "Root" fails
     * the case-sensitive equals and goes to the current album, as do null and empty ids.
     */
    public void unselectPhoto( final String sourceAlbumId, Photo photo ) {
        if(requireSelectPhotoMainFragment() == null) return;

        if(!TextUtils.isEmpty(sourceAlbumId) && (sourceAlbumId.equalsIgnoreCase("/") || sourceAlbumId.equals("root")) ){
            requireSelectPhotoMainFragment().unselectPhotoFromRootAlbum(photo);
        } else {
            requireSelectPhotoMainFragment().unselectPhotoFromCurrentAlbum(photo);
        }

        // The title is refreshed after either branch so the selection count it shows matches.
        requireSelectPhotoMainFragment().updateTitleText();
    }

    /**
     * Refreshes the count and selection first, then the title and top bar that display them.
     */
    public void updatePhotoCountAndSelect() {
        if(requireSelectPhotoMainFragment() == null) return;

        requireSelectPhotoMainFragment().updatePhotoCountAndSelect();
        requireSelectPhotoMainFragment().updateTitleText();
        requireSelectPhotoMainFragment().updateTopBar();
    }

    /**
     * One final instance, so registerEvent and unRegisterEvent always pass the same subscriber
     * object.
     */
    private final Object ottoBusEventHandler = new OttoBusEventHandler();

    /** Public: EventBus calls its methods by reflection, which the JVM refuses on an anonymous class. */
    public class OttoBusEventHandler {

        /**
         * Requests from the picker to grow or shrink. setSelectPhotoStatus drops a request for the
         * status already in place.
         */
        @Subscribe
        public void onSelectPhotoFullScreenEvent(FullScreenEvent fullScreenEvent) {
            SelectPhotoBottomView.this.setSelectPhotoStatus(SelectPhotoBottomView.SELECTPHOTO_STATUS.FULLSCREEN);
        }

        @Subscribe
        public void onSelectPhotoHalfScreenEvent(HalfScreenEvent halfScreenEvent) {
            SelectPhotoBottomView.this.setSelectPhotoStatus(SelectPhotoBottomView.SELECTPHOTO_STATUS.HALFSCREEN);
        }

        /**
         * Left button acts as cancel: the picker always dismisses, then the listener is told, in
         * the same order as a half-screen back press.
         */
        @Subscribe
        public void onSelectPhotoTopBarLeftButtonEvent(SelectPhotoTopBarLeftButtonEvent topBarLeftButtonEvent) {
            SelectPhotoBottomView.this.dimissSelectPhoto();
            if(selectPhotoBottomViewListener != null){
                selectPhotoBottomViewListener.onPickerCancel();
            }
        }

        @Subscribe
        public void onSelectPhotoTopBarRightButtonEvent(SelectPhotoTopBarRightButtonEvent topBarRightButtonEvent) {
            // Unlike cancel, dismissing on done depends on dismissWhenClickDone, which defaults to
            // true. The listener gets onPickerDoneClick either way.
            if( dismissWhenClickDone )
                SelectPhotoBottomView.this.dimissSelectPhoto();
            if(selectPhotoBottomViewListener != null){
                selectPhotoBottomViewListener.onPickerDoneClick();
            }
        }

        @Subscribe
        public void onSelectPhotoTakePhotoEvent(PhotoHolder holder) {
        }

    }

    public SelectPhotoMainFragment getPhotoFragment(){
        return requireSelectPhotoMainFragment();
    }

    /**
     * Called by showSelectPhoto and paired with unRegisterEvent in dimissSelectPhoto.
     */
    public void registerEvent() {
        DefaultInstanceHolder.getDefault().register(ottoBusEventHandler);
    }

    public void unRegisterEvent() {
        DefaultInstanceHolder.getDefault().unregister(ottoBusEventHandler);
    }

    /**
     * Reads the last album recorded by BaseGalleryProvider. When none is recorded, the fragment's
     * location is left unchanged.
     */
    public void setLatestAlbum() {
        if(requireSelectPhotoMainFragment() != null){
            Album latestAlbum = BaseGalleryProvider.getLatestAlbum();
            if(latestAlbum != null) {
                // The album's own source field is passed with it, so both the source and the album
                // are restored together.
                requireSelectPhotoMainFragment().setPreviousSourceLocation(latestAlbum.from, latestAlbum);
            }
        }
    }

    public boolean isFPHideBottomBar() {
        return isFPHideBottomBar;
    }
}
