/*
 * Runs a photo picker panel on top of a preview screen and animates it between collapsed,
 * half-screen and full-screen layouts by applying ConstraintSets to one root ConstraintLayout.
 * onCreate inflates the collapsed layout, registers a bus handler and calls initUI, which builds
 * the layout sets, creates one picker fragment (gallery-lib or SelectPhotoMainFragment, chosen by
 * config), asks the subclass for the preview fragment and adds them all. The options menu, the
 * back button, bus events and page-type callbacks all change the panel through
 * setSelectPhotoStatus, which keeps mStatus and shows the action bar only when collapsed.
 * Subclasses supply the preview fragment and react through the abstract picker hooks.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.activityresult.dispatchActivityResult
import org.greenrobot.eventbus.Subscribe
import app.context.AppController
import app.eventbus.FullScreenEvent
import app.eventbus.HalfScreenEvent
import app.eventbus.PhotoHolder
import app.eventbus.SelectPhotoTopBarLeftButtonEvent
import app.eventbus.SelectPhotoTopBarRightButtonEvent
import app.events.PageStateHub
import app.facedata.base.FaceDetectionManager
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.ui.FragmentTransactions
import app.util2.DefaultInstanceHolder
import com.dropbox.core.android.Auth
import com.zalrolix.fplib.FBYActivity
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.GallerysFragment

/**
 * Subclasses must assign mPreviewFragment inside initPreviewFragment, because showFragments
 * dereferences it with !! right after that call.
 */
abstract class SelectPhotoHalfScreenActivity : FBYActivity(), PageStateHub.PageTypeListener {
    /**
     * The collapse set is cloned from the inflated layout; the half and full sets are loaded from
     * separate layout files in initUI, which must run before any status change.
     */
    private lateinit var mConstraintSet_Collpase: ConstraintSet
    private lateinit var mConstraintSet_Half: ConstraintSet
    private lateinit var mConstraintSet_Full: ConstraintSet
    private var constraintLayout: ConstraintLayout? = null
    private var mSelectPhotoMainFragment: SelectPhotoMainFragment? = null
    private var gallerysFragment: GallerysFragment? = null
    private var mLatestSource: Source? = null
    /**
     * Set through setLastestAlbum and handed back to the main fragment in onStart.
     */
    private var mLatestAlbum: Album? = null
    /**
     * Starts as COLLAPSE to match the layout inflated in onCreate, so an early
     * setSelectPhotoStatus(COLLAPSE) does nothing.
     */
    private var mStatus = SELECTPHOTO_STATUS.COLLAPSE
    @JvmField
    var mPreviewFragment: AddPhotoFragment? = null
    /**
     * Read only when initUI creates the main fragment, so setSelectPhotoRadioMode has to run
     * before onCreate for the value to take effect.
     */
    @JvmField
    var isRadioMode = true

    enum class SELECTPHOTO_STATUS {
        COLLAPSE, HALFSCREEN, FULLSCREEN
    }

    /**
     * If Dropbox is not marked signed in but an OAuth2 token is present, stores the keys and marks
     * the provider logged in; failures are only printed.
     */
    private fun _checkLoginStatus() {
        if (!DropboxGalleryProvider.getSignStatus()) {
            if (mSelectPhotoMainFragment != null) {
                val mDropboxGalleryProvider =
                    mSelectPhotoMainFragment!!.getProviders()!![Source.Dropbox] as DropboxGalleryProvider?
                if (!TextUtils.isEmpty(Auth.getOAuth2Token()) || DropboxGalleryProvider.getSignStatus()) {
                    val loginSucceeded = true
                    try {
                        DropboxGalleryProvider.storeKeys(loginSucceeded)
                        DropboxGalleryProvider.setLoggedIn(loginSucceeded)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun initUI() {
        mConstraintSet_Collpase = ConstraintSet()
        mConstraintSet_Half = ConstraintSet()
        mConstraintSet_Full = ConstraintSet()
        // Throws ClassCastException if root_layout is not a ConstraintLayout.
        constraintLayout = findViewById<View>(R.id.root_layout) as ConstraintLayout
        // Cloning captures the collapsed constraints before any other set is applied, so
        // collapsing later restores them exactly.
        mConstraintSet_Collpase.clone(constraintLayout)
        mConstraintSet_Half.load(this, R.layout.fplib_activity_selectphoto_halfscreen)
        mConstraintSet_Full.load(this, R.layout.fplib_activity_selectphoto_fullscreen)
        AppController.getInstance().enabled = true
        // Only one picker fragment is created; the other stays null, and every later method
        // branches on which one is non-null.
        if (AppController.getInstance().config.useGalleryLib()) {
            if (gallerysFragment == null) gallerysFragment = CustomGallerysFragment()
        } else {
            if (mSelectPhotoMainFragment == null) {
                mSelectPhotoMainFragment = SelectPhotoMainFragment()
                mSelectPhotoMainFragment!!.setHideBottomBar(true)
                mSelectPhotoMainFragment!!.setChangeLayout(true)
                mSelectPhotoMainFragment!!.setSingleSelectMode(false)
                mSelectPhotoMainFragment!!.setHalfScreenSelectMode(true)
                // Radio mode and multi-radio mode are always set as opposites.
                mSelectPhotoMainFragment!!.setRadioMode(isRadioMode)
                mSelectPhotoMainFragment!!.setMultiRadioMode(!isRadioMode)
            }
        }

        // The preview fragment has to exist before showFragments adds it.
        initPreviewFragment()
        showFragments()
    }

    abstract fun initPreviewFragment()
    abstract fun onCameraPhoto(photo: Photo)
    abstract fun onPickerOpened()
    abstract fun onDone()

    abstract fun onPickerClosed()
    private fun showFragments() {
        val fManager = supportFragmentManager
        val transaction = FragmentTransactions.beginTransaction(fManager, fManager)
        // A fragment already added is shown again instead of added twice, which would throw.
        if (mPreviewFragment!!.isAdded) {
            transaction.show(mPreviewFragment!!)
        } else {
            transaction.add(R.id.layout_content, mPreviewFragment!!, null)
        }
        if (mSelectPhotoMainFragment != null) {
            if (mSelectPhotoMainFragment!!.isAdded) transaction.show(mSelectPhotoMainFragment!!) else transaction.add(
                R.id.layout_selectphoto,
                mSelectPhotoMainFragment!!,
                null
            )
        }
        if (gallerysFragment != null) {
            if (gallerysFragment!!.isAdded) transaction.show(gallerysFragment!!) else transaction.add(
                R.id.layout_selectphoto,
                gallerysFragment!!,
                null
            )
        }
        // Committing after the state is saved throws IllegalStateException; it is caught and
        // printed, so the fragments may then not appear.
        try {
            transaction.commit()
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
        }

        // The preview fragment becomes the static updater; onResume sets it again and onDestroy
        // clears it only when it is a PhotoEditFragment.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mPreviewFragment)
    }

    fun dimissSelectPhoto() {
        setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE)
        onPickerClosed()
    }

    val selectPhotoStatus: SELECTPHOTO_STATUS
        get() = mStatus

    /**
     * In main-fragment mode the result goes to the Facebook callback manager, and any failure,
     * including a missing provider, is printed; in gallery-lib mode it is dispatched generically.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mSelectPhotoMainFragment != null) {
            try {
                val facebookGalleryProvider =
                    mSelectPhotoMainFragment!!.getProviders()!![Source.Facebook] as FacebookGalleryProvider?
                facebookGalleryProvider!!.callbackManager.onActivityResult(requestCode, resultCode, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (gallerysFragment != null) {
            dispatchActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back steps one level: collapsed leaves the activity, full goes to half, and half collapses
     * only if the picker has nothing left to go back through.
     */
    override fun onBackPressed() {
        if (mStatus == SELECTPHOTO_STATUS.COLLAPSE) {
            super.onBackPressed()
        } else if (mStatus == SELECTPHOTO_STATUS.FULLSCREEN) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN)
        } else { //back to collapse
            if (mSelectPhotoMainFragment != null) {
                val reslult = mSelectPhotoMainFragment!!.goBackIfNeeded()
                if (reslult) {
                    setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE)
                    onPickerClosed()
                }
            } else {
                // gallerysFragment.onBackPressed returning false means it did not consume the
                // press, so the panel collapses.
                if (gallerysFragment != null && !gallerysFragment!!.onBackPressed()) {
                    setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE)
                    onPickerClosed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; events arriving before initUI would touch
        // uninitialised constraint sets.
        DefaultInstanceHolder.getDefault().register(ottoBusEventHandler)
        // This layout is the one mConstraintSet_Collpase clones.
        setContentView(R.layout.fplib_activity_selectphoto_collapsescreen)
        val actionBar_container = findViewById<View>(R.id.actionbar)
        actionBar_container.visibility = View.VISIBLE
        FaceDetectionManager.getInstance()
        FaceDetectionManager.initDetector(this)
        initUI()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clears any items before the superclass builds the menu.
        menu.clear()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        DefaultInstanceHolder.getDefault().unregister(ottoBusEventHandler)
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater is PhotoEditFragment) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null)
        }
    }

    /**
     * Ids 1000, 1001 and 1002 map to collapse, half and full; true is returned for every item, so
     * none reach the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == 1000) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE)
        } else if (item.itemId == 1001) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN)
        } else if (item.itemId == 1002) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.FULLSCREEN)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // The shared listener list is locked while it changes, and the activity listens only while
        // resumed.
        synchronized(PageStateHub.pageTypeListeners) {
            PageStateHub.pageTypeListeners.remove(
                (this as PageStateHub.PageTypeListener)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (mPreviewFragment != null) SelectPhotoMainFragment.setInternalSelectPhotoUpdater(
            mPreviewFragment
        )
        synchronized(PageStateHub.pageTypeListeners) {
            PageStateHub.pageTypeListeners.add(
                (this as PageStateHub.PageTypeListener)
            )
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Restores the last source or album when either is saved; otherwise the main fragment
            // starts at Local.
            if (mSelectPhotoMainFragment != null && (mLatestAlbum != null || mLatestSource != null)) {
                mSelectPhotoMainFragment!!.setPreviousSourceLocation(mLatestSource, mLatestAlbum)
            } else if (mSelectPhotoMainFragment != null) {
                mSelectPhotoMainFragment!!.setPreviousSourceLocation(Source.Local, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun pageTypeChanged(
        new_gallery_source_type: GallerySourceType,
        new_page_type: PageType,
        nextTag: String?,
        bPush: Boolean
    ) {
        // The sign-in page forces full screen; other pages drop to half, but never open a
        // collapsed panel.
        if (new_page_type == PageType.PAGE_SIGN_IN) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.FULLSCREEN)
        } else {
            if (mStatus != SELECTPHOTO_STATUS.COLLAPSE) {
                setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN)
            }
        }
    }

    /**
     * The Dropbox thumbnail cacher is shut down only in main-fragment mode.
     */
    override fun release() {
        if (mSelectPhotoMainFragment != null) {
            DropboxThumbnailCacher.sharedController().ShutDown()
        }
    }

    fun saveLatestAlbum() {
        if (mSelectPhotoMainFragment != null) {
            mSelectPhotoMainFragment!!.saveLatestAlbum()
        }
    }

    fun setLastestAlbum(latestAlbum: Album?) {
        mLatestAlbum = latestAlbum
    }

    fun setSelectPhotoRadioMode(radioMode: Boolean) {
        isRadioMode = radioMode
    }

    fun setSelectPhotoStatus(status: SELECTPHOTO_STATUS?) {
        // A null or unchanged status is ignored. Example: from HALFSCREEN, FULLSCREEN applies the
        // full set over a 250 ms AutoTransition and hides the action bar.
        if (status != null && mStatus != status) {
            mStatus = status
            val transition: TransitionSet = AutoTransition()
            transition.setDuration(250L)
            // beginDelayedTransition has to run before applyTo so the constraint change is
            // animated.
            if (status == SELECTPHOTO_STATUS.HALFSCREEN) {
                TransitionManager.beginDelayedTransition(constraintLayout, transition)
                mConstraintSet_Half.applyTo(constraintLayout)
            } else if (status == SELECTPHOTO_STATUS.FULLSCREEN) {
                TransitionManager.beginDelayedTransition(constraintLayout, transition)
                mConstraintSet_Full.applyTo(constraintLayout)
            } else {
                //collpase
                TransitionManager.beginDelayedTransition(constraintLayout, transition)
                mConstraintSet_Collpase.applyTo(constraintLayout)
            }
            val actionBar_container = findViewById<View>(R.id.actionbar)
            actionBar_container.visibility =
                if (mStatus == SELECTPHOTO_STATUS.COLLAPSE) View.VISIBLE else View.GONE
        }
    }

    fun showSelectPhoto() {
        // The subclass is told the picker opens before the half-screen animation starts.
        onPickerOpened()
        setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN)
        if (mSelectPhotoMainFragment != null) {
            mSelectPhotoMainFragment!!.updateTopBar()
        }
    }

    /**
     * Subscriber methods sit on this object, not the activity, which is what gets registered on
     * the bus.
     */
    private val ottoBusEventHandler: Any = object : Any() {
        @Subscribe
        fun onSelectPhotoFullScreenEvent(event: FullScreenEvent?) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.FULLSCREEN)
        }

        @Subscribe
        fun onSelectPhotoHalfScreenEvent(event: HalfScreenEvent?) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN)
        }

        @Subscribe
        fun onSelectPhotoTakePhotoEvent(photo: PhotoHolder?) {
            // A null holder is ignored.
            if (photo == null) return
            onCameraPhoto(photo.photo)
        }

        @Subscribe
        fun onSelectPhotoTopBarLeftButtonEvent(event: SelectPhotoTopBarLeftButtonEvent?) {
            // The left button cancels: it collapses and closes the picker.
            setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE)
            onPickerClosed()
        }

        @Subscribe
        fun onSelectPhotoTopBarRightButtonEvent(event: SelectPhotoTopBarRightButtonEvent?) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE)
            onPickerClosed()
            // The right button confirms: it collapses, closes, and then calls onDone.
            onDone()
        }
    }

    companion object {
        private const val TAG = "SelectPhotoHalfScreenActivity"
    }
}
