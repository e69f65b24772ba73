/*
 * Bottom-sheet photo picker that hosts a BaseSelectPhotoView and forwards most behaviour to it.
 * initView creates the inner view; showSelectPhoto then attaches this view to the parent and the
 * inner view to R.id.layout_selectphoto, and starts the galleries. Until initView runs, every call
 * that touches mInternalView is skipped or returns a default. Settings are kept on this view and
 * also pushed into the inner view, and showGallerys applies them again each time the picker opens.
 * Several base-class hooks are left empty or return null here.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewTreeLifecycleOwner
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoBottomView
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fpuk.R

class MDSelectPhotoView : SelectPhotoBottomView {

    /**
     * Created in initView and null before that, which the safe calls below allow for.
     */
    private var mInternalView: BaseSelectPhotoView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, fragmentManager: FragmentManager, isInLightBox: Boolean, listener: ISelectPhotoBottomViewBehavior?) : super(context, fragmentManager, isInLightBox, listener)

    constructor(context: Context, fragmentManager: FragmentManager, isInLightBox: Boolean, isShowTopBar: Boolean, listener: ISelectPhotoBottomViewBehavior?) : super(context, fragmentManager, isInLightBox, isShowTopBar, listener)

    constructor(context: Context, fragmentManager: FragmentManager, isInLightBox: Boolean, isShowTopBar: Boolean, enableDeselectPhoto: Boolean, listener: ISelectPhotoBottomViewBehavior?) : super(context, fragmentManager, isInLightBox, isShowTopBar, enableDeselectPhoto, listener)

    constructor(context: Context, fragmentManager: FragmentManager, isInLightBox: Boolean, isShowTopBar: Boolean, enableDeselectPhoto: Boolean, isSkipPbTitleUpdateLogic: Boolean, listener: ISelectPhotoBottomViewBehavior?) : super(context, fragmentManager, isInLightBox, isShowTopBar, enableDeselectPhoto, isSkipPbTitleUpdateLogic, listener)

    constructor(context: Context, fragmentManager: FragmentManager, isInLightBox: Boolean, isShowTopBar: Boolean, enableDeselectPhoto: Boolean, isSkipPbTitleUpdateLogic: Boolean, isHideBottomBar: Boolean, listener: ISelectPhotoBottomViewBehavior?) : super(context, fragmentManager, isInLightBox, isShowTopBar, enableDeselectPhoto, isSkipPbTitleUpdateLogic, isHideBottomBar, listener)

    constructor(context: Context, fragmentManager: FragmentManager, isInLightBox: Boolean, isShowTopBar: Boolean, enableDeselectPhoto: Boolean, isSkipPbTitleUpdateLogic: Boolean, isHideBottomBar: Boolean, isHideRating: Boolean, listener: ISelectPhotoBottomViewBehavior?) : super(context, fragmentManager, isInLightBox, isShowTopBar, enableDeselectPhoto, isSkipPbTitleUpdateLogic, isHideBottomBar, isHideRating, listener)

    override fun initView() {
        super.initView()
        mInternalView = BaseSelectPhotoView(context, fragmentManager)
        mInternalView!!.setTips(null)
    }

    override fun showSelectPhoto(parentViewGroup: ViewGroup, hostView: View) {
        // Events are registered on every show, but this view is added to the parent only once,
        // since adding a view that already has a parent throws.
        registerEvent()
        if (parentViewGroup.indexOfChild(this) == -1)
            parentViewGroup.addView(this)

        showGallerys()
        if (selectPhotoBottomViewBehavior != null) {
            selectPhotoBottomViewBehavior!!.onPickerOpened()
        }

    }

    override fun refreshPhotoList() {

    }

    override fun detach() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mInternalView?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This view creates no SelectPhotoMainFragment, so callers always get null.
     */
    override fun getPhotoFragment(): SelectPhotoMainFragment? {
        return null
    }

    /**
     * Setters store the value here and forward it to the inner view if it exists; showGallerys
     * reapplies the deselect and bottom-bar values on each show.
     */
    override fun setEnableDeselectPhoto(enableDeselectPhoto: Boolean) {
        this.enableDeselectPhoto = enableDeselectPhoto
        mInternalView?.enableDeselectPhoto = enableDeselectPhoto
    }

    override fun setShowTopBar(showTopBar: Boolean) {
        this.isShowTopBar = showTopBar
        mInternalView?.isShowTopBar = isShowTopBar
    }


    override fun setLatestAlbum() {
        mInternalView?.setPreviousSourceLocation()
    }

    /**
     * Returns 0 before initView has created the inner view.
     */
    override fun getCurrentSelectSize(): Int {
        return mInternalView?.selectPhotosCount?:0
    }

    override fun updatePhotoCountAndSelect() {

    }

    override fun setSkipPbTitleUpdateLogic(skipPbTitleUpdateLogic: Boolean) {

    }

    override fun setJustNeedSelectOnePhoto(justNeedSelectOnePhoto: Boolean) {

    }

    /**
     * The inner view gets only this flag here; on show it receives isHideBottomBar OR'd with this
     * flag.
     */
    override fun setFPHideBottomBar(isFPHideBottomBar: Boolean) {
        this.isFPHideBottomBar = isFPHideBottomBar
        mInternalView?.isHideBottomBar = isFPHideBottomBar
    }

    /**
     * The hash is ignored; the inner view is given only the photo object.
     */
    override fun unselectPhoto(hash: String?, photo: Photo) {
        mInternalView?.unselectPhotoExternal(photo)
    }

    /**
     * The inner view saves its page state first, then the base class dismisses the picker.
     */
    override fun dimissSelectPhoto() {
        mInternalView?.savePageState()
        super.dimissSelectPhoto()
    }

    /**
     * Returns false only when collapsed, leaving the back press to the caller. Fullscreen drops to
     * half screen; otherwise the inner view is asked, and when goBackIfNeeded returns true the
     * picker is dismissed and the listener told the pick was cancelled.
     */
    override fun onBackPressed(): Boolean {
        if (selectPhotoStatus == SELECTPHOTO_STATUS.COLLAPSE) {
            return false
        }
        if (selectPhotoStatus == SELECTPHOTO_STATUS.FULLSCREEN) {
            selectPhotoStatus = SELECTPHOTO_STATUS.HALFSCREEN
        }
        else {
            if (mInternalView?.goBackIfNeeded() == true) {
                dimissSelectPhoto()
                selectPhotoBottomViewListener?.onPickerCancel()
            }
        }
        return true
    }

    /**
     * Puts the inner view in half-screen multi-select mode, copies this view's settings into it,
     * then shows a new galleries fragment.
     */
    private fun showGallerys() {
        mInternalView?.isChangeLayout = true
        mInternalView?.isSingleSelectMode = false
        mInternalView?.isHalfScreenSelectMode = true
        mInternalView?.isRadioMode = isRadioMode
        // Either flag hides the bottom bar.
        mInternalView?.isHideBottomBar = isHideBottomBar || isFPHideBottomBar
        mInternalView?.enableDeselectPhoto = enableDeselectPhoto
        // Selections in the inner view are reported through SelectPhotoMainFragment's shared
        // updater.
        mInternalView?.gallerySelectListener = SelectPhotoMainFragment.internalSelectPhotoUpdater
        val selectPhotoLayout = findViewById<View>(R.id.layout_selectphoto) as FrameLayout
        if (selectPhotoLayout.indexOfChild(mInternalView) == -1)
            selectPhotoLayout.addView(mInternalView)
        // The inner view observes the lifecycle of the owner found in the view tree; if none is
        // found, no observer is added.
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
        if (mInternalView != null && lifecycleOwner != null) {
            lifecycleOwner.lifecycle?.addObserver(mInternalView!!)
        }
        mInternalView?.showGalleries(BaseGallerysFragment.FACTORY.createGallerysFragment(false))

    }
}
