/*
 * Hosts the photo-picking screen as a RelativeLayout that inflates a top bar, a bottom bar and a
 * container, and then adds a gallery fragment into that container. Taps from the gallery arrive
 * through global event hubs and are queued on a shared flow, then handled one at a time. For each
 * tap, the host listener is asked whether the photo may be added, dialogs may ask for
 * confirmation, and then the photo's id is recorded both locally and in the global
 * GallerySelection before the listener is told. Two id lists are kept: photos chosen in this
 * session and photos chosen earlier, and both feed the global selection. showGalleries attaches
 * the fragment and registers the listeners, onStart and onStop swap the global selection in and
 * out for each view instance, and onDestroy undoes the registrations.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.activity.tracker.GalleryManager
import app.activityresult.dispatchActivityResult
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoCheckUtils
import com.zalrolix.fplib.workflow.selectphoto.newphoto.PopupWindowHelper
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.GallerysFragment
import com.zalrolix.gallerylib.preview.activity.GalleryPreviewActivity
import com.viewpagerindicator.GalleryFlags
import app.util2.DefaultInstanceHolder
import app.util2.DeviceUtils
import app.facedata.base.FaceDetectionManager
import config.FeatureFlags
import app.context.AppController
import app.context.SkipListener
import app.gallery.convert.toFPPhoto
import app.gallery.convert.toGalleryBean
import app.gallery.convert.toSource
import app.core3.AppState
import app.core3.LocaleHelper
import app.photo.view.GalleryBinding
import app.garlevel.DriveHelper
import app.events.AutoEnterAlbumHub
import app.events.DisplayStateHub
import app.events.GalleryEventHub
import app.events.GalleryPageStateManager
import app.events.GallerySelection
import app.events.GallerySessionHub
import app.events.SourceUpdateBus
import app.events.PageStateHub
import app.events.ScrollOffsetBus
import app.events.SecondaryPageBus
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.SelectionState
import app.gallery6.SelectionStatus
import app.gallery6.ThumbnailState
import app.log.HashUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.product.ProductType
import app.eventbus.FullScreenEvent
import app.eventbus.HalfScreenEvent
import app.eventbus.SelectPhotoTopBarLeftButtonEvent
import app.eventbus.SelectPhotoTopBarRightButtonEvent
import session.SessionHolder
import app.session2.SignInRegistry
import app.gallery7.BundleConverter
import app.blackbar.doRemovePhotoBlackBar
import app.gallery7.UiResources
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base view for choosing photos. Subclasses can override the recent album name, the title text and
 * the already-selected message, and a Factory builds the concrete instances. It implements many
 * hub listener interfaces so that, once showGalleries has registered it, it can react to display,
 * click, source, page, selection, sign-in and scroll events. Most handlers return early while
 * isActive is false, so a view that is stopped or not yet started ignores these broadcasts.
 */
@SuppressLint("ViewConstructor")
open class BaseSelectPhotoView(context: Context, private val fragmentManager: FragmentManager) : RelativeLayout(context),
        DefaultLifecycleObserver,
        DisplayStateHub.DisplayStateListener, GalleryEventHub.GalleryClickListener, GalleryEventHub.DeleteClickListener,
        GalleryEventHub.SourceChangeListener, PageStateHub.PageDataListener, PageStateHub.PageTypeListener,
        SecondaryPageBus.SecondaryPageListener, GallerySelection.SelectionListener, GallerySelection.StatusListener,
        GalleryEventHub.SelectAllListener, SignInRegistry.SignInListener,
        GalleryPageStateManager.SecondaryInfoClearListener, ScrollOffsetBus.ScrollOffsetListener {
    /**
     * Decides how tap handling and initial selection behave. MODE_SELECTPHOTO and
     * MODE_SINGLECHOICE put preview ids into the current list, and other modes put them into the
     * previous list. The NODUPLICATE and ADDPAGES modes switch the click flow and the bottom bar
     * through the mode getters near the end of the class.
     */
    var pickerMode: SelectPhotoPicker.PickerMode = SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO

    /**
     * Last display state passed to displayStateChanged. It starts as STATE_GONE so that the first
     * half or full state is treated as a change and posts its event.
     */
    private var currViewState: ThumbnailState = ThumbnailState.STATE_GONE
    private var currentSource: GallerySourceType = GallerySourceType.GALLERY_SOURCE_LOCAL
    /**
     * Latest status from GallerySelection. STATUS_CLEAR_SELECT makes the bottom bar offer
     * "deselect all" instead of "select all".
     */
    private var currentSelectStatus: SelectionStatus = SelectionStatus.STAUS_NONE
    private var currentPageTitle: String? = null
    /**
     * Where the user last opened a secondary page. savePageState persists this information, and
     * clearSecondaryInfo drops it only when no last index is remembered.
     */
    private var secondaryPageSource: GallerySourceType? = null
    private var secondaryPageId: String? = null
    private var secondaryPageBundle: Bundle? = null
    /**
     * Each dialog is kept so that its show method can skip building a second copy while the first
     * is still on screen.
     */
    private var fileTooLargeDialog: AlertDialog? = null
    private var warningDialog: AlertDialog? = null
    private var cannotselectDialog: AlertDialog? = null

    /**
     * Public so callers can inspect or dismiss it. alertLowResolutionMessage returns without doing
     * anything while this dialog is showing.
     */
    var lowResolutionDialog: AlertDialog? = null

    /**
     * Assigning a non-null listener immediately reruns initSelectedPhotos. That rebuilds both id
     * lists and the global selection from the listener's previewPhotoIdList, so the listener must
     * be able to supply that list at the moment it is assigned.
     */
    var gallerySelectListener: SelectPhotoMainFragment.InternalSelectPhotoUpdater? = null
        set(gallerySelectListener) {
            field = gallerySelectListener
            if (gallerySelectListener != null) {
                initSelectedPhotos()
            }
        }

    /**
     * When this is null, needCheckResolution and isLowResolution both return false, so no photo is
     * treated as low resolution.
     */
    private var resolutionParam: SelectPhotoMainFragment.ResolutionParam? = null
    /**
     * The photo most recently selected through selectPhoto or awaitSelectPhoto. Its gallery id is
     * the one the preview button opens, and the preview opens with an empty id when nothing has
     * been selected yet.
     */
    private var lastSelectedPhoto: GalleryItem? = null
    private var mGallerysFragment: BaseGallerysFragment? = null
    var productKey: String? = null
    /**
     * The orientation the activity requested before showGalleries forced portrait. onDestroy
     * restores it, and it stays null if no activity was found at that time.
     */
    private var screenOrientation: Int? = null
    /**
     * Set by pageDataChanged. isInLocalAlbum is true only when the local source is shown and the
     * page has no photos.
     */
    private var containPhotos: Boolean = false
    /**
     * Follows the latest pageDataChanged call. It is only consulted when isHideBottomBar is false.
     */
    private var showBottomBar: Boolean = false
    private var halfScreenMode: Boolean = false

    /**
     * Writing this re-evaluates the bottom bar at once. true hides the whole bar and also clears
     * GallerySelection.bottomBarShown.
     */
    var isHideBottomBar: Boolean = false
        set(hideBottomBar) {
            field = hideBottomBar
            refreshBottomBar()
        }

    /**
     * Read by the click flow, updateControlState and updateDragSelection. Changing it does not
     * refresh them on its own, so it should be set before showGalleries runs.
     */
    var isSingleSelectMode: Boolean = false

    /**
     * Change-layout mode turns off select-all, multi-select and drag selection, and it drops
     * already-chosen ids from the previous list in initSelectedPhotos. The setter refreshes the
     * bottom bar and drag selection right away.
     */
    var isChangeLayout: Boolean = false
        set(changeLayout) {
            field = changeLayout
            refreshBottomBar()
            updateDragSelection()
        }

    var isCreateNewBook: Boolean = false

    /**
     * In radio mode, the half-screen flow unselects the previously chosen photo before it handles
     * a new tap, so at most one photo stays selected through that path.
     */
    var isRadioMode: Boolean = false
    /**
     * Only set when a half-screen multi tap goes through awaitSelectPhoto. It is read and
     * unselected at the start of the next half-screen tap.
     */
    private var lastSelectedPhotoInRadioMode: GalleryItem? = null

    /**
     * The setter toggles the top bar and recomputes the title. setTitleText uses this flag to
     * decide whether the title goes into the top bar or the activity.
     */
    var isShowTopBar: Boolean = false
        set(showTopBar) {
            field = showTopBar
            refreshTopBar()
        }

    /**
     * Ids picked in this session. It is a copy-on-write list because coroutines started by
     * select-all, deselect-all and taps change it while other code iterates or checks it.
     */
    private val currentSelectedPhotos: MutableList<UniquePhotoId> = CopyOnWriteArrayList()
    /**
     * Ids chosen before this session, for example from the cart's page info. Outside the
     * multi-tiles workflow they appear as "already selected". In that workflow this list holds at
     * most the single latest pick, because selectPhoto clears it first.
     */
    private val previousSelectedPhotos: ArrayList<UniquePhotoId> = ArrayList<UniquePhotoId>()

    var selectPhotoParams: SelectPhotoParams? = null

    /**
     * Cancelling the select-all progress dialog sets this flag, and so does a check result with
     * interruptSelectAll. Once set, the select-all loop skips the remaining items.
     */
    private var stopSelectAll = false

    var isRecentMode: Boolean = false

    /**
     * Set true in onStart and false in onStop. It gates nearly every hub callback so that only the
     * visible instance acts on shared events.
     */
    var isActive = false

    /**
     * Only affects the half-screen multi flow: a tap on an already-selected photo unselects it
     * only when this is true.
     */
    var enableDeselectPhoto: Boolean = false

    /**
     * Read by initGallery. That runs in the first init block, before any caller can assign this,
     * so the layout is themed from this initial value.
     */
    var themeId = 0

    private var binding: GalleryBinding? = null

    /**
     * Created lazily by showProgress and reused by both select-all and deselect-all. hideProgress
     * only dismisses it and does not clear the reference.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Runs during construction, after the fields above already hold their initial values. It
     * inflates the layout, binds the views and resets the global gallery flags for the new screen.
     */
    init {
        initGallery()
    }

    /**
     * Registered with LocalBroadcastManager while the view is attached to a window. A local
     * broadcast with this action closes the screen through dismiss, which also saves page state.
     */
    private var dismissReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("ACTION_DISMISS_SELECT_PHOTO" == intent.action) {
                dismiss()
            }
        }
    }

    /**
     * This key identifies this view's selection snapshot in GallerySelection.setsByGroup.
     * Several views sharing the global selection can then each get their own beans back in
     * onStart.
     */
    private var instanceId: String = UUID.randomUUID().toString()

    /**
     * Has no replay or buffer, so emit suspends until the collector started below takes the item.
     * Taps are therefore handled strictly one after another, even when a tap's handling suspends.
     */
    private val events: MutableSharedFlow<GalleryItem> = MutableSharedFlow<GalleryItem>()

    /**
     * Main-thread scope that runs the tap collector and the emits started by galleryClicked.
     */
    private val mainScope: CoroutineScope = MainScope()

    init {
        // Starts collecting taps on the main thread for the whole life of the view. Each emitted
        // GalleryItem goes to onGalleryClicked in arrival order.
        events.asSharedFlow().onEach(this::onGalleryClicked).launchIn(mainScope)
    }

    /**
     * Subclasses return the album name that selectAllNewPhoto asks the auto-enter listeners to
     * open.
     */
    open fun getRecentAlbum(): String {
        return ""
    }

    fun setResolutionParam(resolutionParam: SelectPhotoMainFragment.ResolutionParam) {
        this.resolutionParam = resolutionParam
    }

    fun setForceEnableSelectMode(forceEnableSelectMode: Boolean) {
    }

    /**
     * A null productKey counts as not calendar. Calendar products rebuild their selection from the
     * listener in onStart and clear it in onStop, instead of using the per-instance snapshot.
     */
    fun isCalendarType(): Boolean {
        return productKey?.startsWith("calendar") == true
    }

    /**
     * Counts only this session's ids. Previous picks are excluded, so the title starts at zero
     * even when photos were chosen earlier.
     */
    val selectPhotosCount: Int
        get() = currentSelectedPhotos.size

    /**
     * Writes the inverse of the argument into the global DriveHelper flag: passing true sets
     * driveReady to false.
     */
    fun setSupportSquarePhoto(supportSquarePhoto: Boolean) {
        DriveHelper.driveReady = !supportSquarePhoto
    }

    /**
     * Writes straight into the global FeatureFlags, so the setting affects every reader of that
     * flag and not only this view.
     */
    fun setNoPNG(noPng: Boolean) {
        FeatureFlags.noPng = noPng
    }

    /**
     * Builds the default title from the session count. Example: 0 gives the PhotoBooks or generic
     * "select" text, 1 gives the one-photo text, and 3 in a US or UK locale gives the multi-photo
     * format filled with 3. updateTitleText uses this only when the listener supplies no title.
     */
    open fun getTitleText(): String {
        val selectPhotosCount = selectPhotosCount
        var result: String
        result = if (selectPhotosCount == 0) {
            if (AppState.getAppName() == ProductType.PhotoBooks) {
                context.getString(R.string.TXT_SELECT_PHOTO)
            } else {
                context.getString(R.string.TXT_SELECT_PHOTOS_TITLE)
            }
        } else if (selectPhotosCount == 1) {
            context.getString(R.string.TXT_SELECT_ONEPHOTO_TITLE, selectPhotosCount)
        } else if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
            context.getString(R.string.TXT_MULTI_PHOTO_SELECTED).format(selectPhotosCount)
        } else {
            context.getString(R.string.TXT_SELECT_COUNT_TITLE).format(selectPhotosCount)
        }
        return result
    }

    /**
     * Wipes everything stored by savePageState, so the next restore has no source, secondary page
     * or position to return to.
     */
    fun clearPageState() {
        GalleryPageStateManager.sharedPreferences.getStore().clear()
    }

    /**
     * Result of getPhotoSelectedStatus. PREVIOUS_SELECTED makes the click flows ask "already
     * selected?" before picking the photo again.
     */
    enum class SelectedStatus {
        SELECTED, UNSELECTED, PREVIOUS_SELECTED
    }

    /**
     * Must be called to make the view work. It links the fragment back to this view, seeds the
     * selection, adds the fragment once under a per-view tag, binds the selection interface, and
     * registers this view with every hub that onDestroy later unregisters.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun showGalleries(gallerysFragment: BaseGallerysFragment) {
        mGallerysFragment = gallerysFragment
        gallerysFragment.selectPhotoView = this

        // Copies the current session key into SessionHolder before the fragment starts loading.
        SessionHolder.setSessionKey(AppState.getSessionKey())
        updateControlState()
        initGallerySource(isRecentMode)
        initSelectedPhotos()
        updateDragSelection()

        // Saves the current orientation before forcing user-portrait, so that onDestroy can put it
        // back.
        screenOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        // The tag lookup stops a second add of the fragment when showGalleries runs again on the
        // same view.
        if (fragmentManager.findFragmentByTag(getFragmentTag()) == null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.gallery_container, gallerysFragment, getFragmentTag())
            transaction.commit()
        }
        // The same interface object goes to the internal listener and, for a SelectPhotoPicker,
        // also to the picker's global listener, so both can drive this gallery.
        val selectPhotoInterface = GallerySelectPhotoInterface(gallerysFragment, this)
        gallerySelectListener?.bindSelectPhoto(selectPhotoInterface)
        if (gallerySelectListener is SelectPhotoPicker && SelectPhotoPicker.getSelectPhotoPickerListener() != null) {
            SelectPhotoPicker.getSelectPhotoPickerListener().bindSelectPhoto(selectPhotoInterface)
        }

        // displayStateChanged returns early unless isActive is set. If this runs before onStart,
        // no half- or full-screen event is posted from here.
        if (isHalfScreenSelectMode) {
            displayStateChanged(ThumbnailState.STATE_HALF)
        } else {
            displayStateChanged(ThumbnailState.STATE_FULL)
        }
        // The listener lists are shared globals that other code iterates. Each add is done while
        // holding that list's own monitor, and onDestroy removes it the same way.
        synchronized(DisplayStateHub.listeners) {
            DisplayStateHub.listeners.add(this)
        }
        synchronized(GalleryEventHub.galleryClickListeners) {
            GalleryEventHub.galleryClickListeners.add(this)
        }
        GalleryEventHub.registerGallerySelectAllClickListener(this)
        synchronized(GalleryEventHub.sourceChangeListeners) {
            GalleryEventHub.sourceChangeListeners.add(this)
        }
        synchronized(PageStateHub.pageDataListeners) {
            PageStateHub.pageDataListeners.add(this)
        }

        synchronized(PageStateHub.pageTypeListeners) {
            PageStateHub.pageTypeListeners.add(this)
        }

        synchronized(SecondaryPageBus.listeners) {
            SecondaryPageBus.listeners.add(this)
        }

        synchronized(GallerySelection.selectionListeners) {
            GallerySelection.selectionListeners.add(this)
        }

        synchronized(GallerySelection.statusListeners) {
            GallerySelection.statusListeners.add(this)
        }

        SignInRegistry.addListener(this)
        GalleryPageStateManager.addClearListener(this)
        ScrollOffsetBus.addScrollOffsetListener(this)
    }

    /**
     * Appends this view's hash code, for example "GallerysFragment" plus 12345. showGalleries and
     * goBackIfNeeded both use it, so they find the same fragment.
     */
    private fun getFragmentTag(): String {
        return "GallerysFragment" + hashCode()
    }

    /**
     * Prefers the gallery fragment's activity. If the fragment has none, it falls back to the
     * view's context when that context is an Activity, and otherwise returns null.
     */
    internal val activity: Activity?
        get() {
            val hostActivity = mGallerysFragment?.activity
            if (hostActivity == null) {
                val context: Context = context ?: return null
                if (context is Activity) {
                    return context
                }
            }
            return hostActivity
        }

    /**
     * Inflates the layout into this view through a cloned inflater, so the chosen theme applies to
     * the inflated children without changing the view's own context.
     */
    private fun initGallery() {
        val context = context ?: return

        // A themeId of -1 selects the library's default select-photos style. Any other value is
        // used as the style resource as it is.
        val themeWrapper = ContextThemeWrapper(context, if (themeId == -1) R.style.Theme_VPI_SelectPhotos else themeId)

        LayoutInflater.from(context).cloneInContext(themeWrapper).inflate(R.layout.fplib_layout_select_photo, this)

        // Fills the parent in both directions. Callers that add the view do not have to supply
        // layout params.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        binding = GalleryBinding.bind(this)

        initTopBar()
        initBottomBar()

        GalleryFlags.showSelectedBar = false
        // Reads the page's maximum photo count into the global selection. It falls back to -1 when
        // no page info exists.
        GallerySelection.maxPhotoNum = AppController.getInstance().pageInfo?.getMaxPhotoNum() ?: -1
        FeatureFlags.active = false
    }

    /**
     * Styles the bottom bar from the theme and wires the select-all and preview buttons. It does
     * nothing when the binding has no bottom bar.
     */
    private fun initBottomBar() {
        val bottomBar = binding?.layoutBottombar ?: return

        val colorPrimary: Int = UiResources.getColorPrimary(context)
        // Keeps the primary colour's RGB and replaces its alpha with 0xF0 (240 of 255), so the bar
        // is nearly opaque.
        val bottomBarBackground = Color.argb(0xF0, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary))
        bottomBar.root.setBackgroundColor(bottomBarBackground)
        val color = UiResources.getColorPrimaryDark(context)
        bottomBar.bottomLine.setBackgroundColor(color)
        // The button chooses its action from its visible label. If the label equals the
        // TXT_DELETE_ALL string, it deselects; otherwise it selects. The button is disabled only
        // while the hub event is dispatched.
        bottomBar.photosSelectAll.setOnClickListener {
            bottomBar.photosSelectAll.isEnabled = false
            if (context.getString(R.string.TXT_DELETE_ALL) == bottomBar.photosSelectAll.text.toString()) {
                unselectAll()
            } else {
                selectAll()
            }
            bottomBar.photosSelectAll.isEnabled = true
        }

        // Opens the full-screen preview at the last selected photo.
        bottomBar.previewButton.setOnClickListener { gotoFullScreenPreview() }
    }

    /**
     * Asks the hub to deselect every cached item. The real work happens in deselectAllClicked once
     * the hub calls back.
     */
    private fun unselectAll() {
        GalleryEventHub.deselectAllClicked2(GallerySelection.cachedItems)
    }

    /**
     * Returns without doing anything when there is no FragmentActivity. An empty gallery id is
     * passed when nothing has been selected yet.
     */
    private fun gotoFullScreenPreview() {
        val activity = activity as? FragmentActivity ?: return
        val galleryId: String = lastSelectedPhoto?.galleryId ?: ""
        GalleryPreviewActivity.launcher.startActivity(activity, galleryId = galleryId)
    }

    /**
     * Sets the top bar's visibility from isShowTopBar and wires its buttons. The left button goes
     * back only when goBackIfNeeded says the fragment did not handle it.
     */
    private fun initTopBar() {
        val localBinding = binding ?: return
        localBinding.layoutTopbar.root.visibility = if (isShowTopBar) VISIBLE else View.GONE

        // Runs onBack and posts the left-button event only after goBackIfNeeded returns true. That
        // happens when there is no fragment, or when the fragment declined the back press and the
        // listener was cancelled.
        localBinding.layoutTopbar.TextViewLeft.setOnClickListener {
            if (goBackIfNeeded()) {
                (gallerySelectListener as? SelectPhotoMainFragment.ISelectPhotoListenerV2)?.onBack()
                DefaultInstanceHolder.getDefault().post(SelectPhotoTopBarLeftButtonEvent())
            }
        }

        // The right button reports done to a V2 listener and always posts its event on the default
        // bus, whatever the listener type.
        localBinding.layoutTopbar.TextViewRight.setOnClickListener {
            (gallerySelectListener as? SelectPhotoMainFragment.ISelectPhotoListenerV2)?.onDone()
            DefaultInstanceHolder.getDefault().post(SelectPhotoTopBarRightButtonEvent())
        }
    }

    /**
     * Lets the source manager pick the gallery source, with the recent view when isRecent is true.
     */
    private fun initGallerySource(isRecent: Boolean) {
        SelectPhotoSourceManager.updateGallerySource(isRecent)
    }

    /**
     * Rebuilds both id lists and registers them in GallerySelection. It runs when a listener is
     * assigned, in showGalleries, in resetSelectedPhotos and in onStart for calendar products.
     */
    private fun initSelectedPhotos() {
        val previewPhotoIdList = gallerySelectListener?.previewPhotoIdList
        // Preview ids from the listener become current picks in the plain and single-choice modes,
        // and earlier picks in every other mode. With no ids at all, both lists and the whole
        // global selection are cleared.
        if (previewPhotoIdList != null && !previewPhotoIdList.isEmpty()) {
            if (pickerMode == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO || pickerMode == SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE) {
                currentSelectedPhotos.clear()
                currentSelectedPhotos.addAll(previewPhotoIdList)
            } else {
                previousSelectedPhotos.clear()
                previousSelectedPhotos.addAll(previewPhotoIdList)
            }
        } else {
            currentSelectedPhotos.clear()
            previousSelectedPhotos.clear()
            GallerySelection.clearAllSelected()
        }

        val cartElement = AppController.getInstance().cartElement
        // For PhotoBooks with the feature flag off, or JallaTor with it on, previous photos are
        // taken from the page info of an existing cart element. This replaces any preview ids that
        // were placed in the previous list above.
        val usePreviousPhotos = (AppState.getAppName() == ProductType.PhotoBooks && cartElement != null && !app.common.FeatureFlags.enabled)
                || (AppState.getAppName() == ProductType.JallaTor && cartElement != null && app.common.FeatureFlags.enabled)
        // The override only runs when page info exists; otherwise the previous list keeps whatever
        // the preview step left in it.
        if (usePreviousPhotos && AppController.getInstance().pageInfo != null) {
            previousSelectedPhotos.clear()
            val selectedPhotos = AppController.getInstance().pageInfo.getSelectedPhotoIds()
            // In change-layout mode, ids already chosen in this session are removed from the
            // page's list. Example: page [A, B] with current [B] leaves previous as [A].
            if (isChangeLayout) {
                selectedPhotos.removeIf { id: UniquePhotoId? -> currentSelectedPhotos.contains(id) }
            }
            previousSelectedPhotos.addAll(selectedPhotos)
        }

        // In the multi-tiles workflow, earlier picks are selected normally; elsewhere they are
        // marked STATE_ALREADY_SELECTED, so the gallery can show them differently from new picks.
        for (id in previousSelectedPhotos) {
            if (enterMultiTilesWorkflow()) {
                GallerySelection.select(id.toGalleryBean())
            } else {
                GallerySelection.select(
                    id.toGalleryBean(),
                    SelectionState.STATE_ALREADY_SELECTED
                )
            }
        }

        // Current picks are registered after previous ones. If an id sits in both lists, its last
        // state in GallerySelection is a normal selection.
        for (id in currentSelectedPhotos) {
            GallerySelection.select(id.toGalleryBean())
        }
    }

    /**
     * Drag selection is allowed only for multi-select outside change-layout and outside the
     * multi-tiles workflow.
     */
    private fun updateDragSelection() {
        GallerySelection.dragSelectionEnabled =
            (!isSingleSelectMode && !isChangeLayout) && !enterMultiTilesWorkflow()
    }

    /**
     * Defaults to false when no listener is set. Many branches depend on this: which list holds
     * new picks, how earlier picks are marked, and whether a pick advances to the next step.
     */
    fun enterMultiTilesWorkflow(): Boolean {
        return gallerySelectListener?.enterMultiTilesWorkflow() ?: false
    }

    /**
     * Copies the mode flags into the global gallery state. Multi-select turns off for
     * single-select, change-layout and add-pages modes.
     */
    private fun updateControlState() {
        GalleryPageStateManager.halfScreenMode = isHalfScreenSelectMode
        GalleryFlags.multiSelect = !isSingleSelectMode && !isChangeLayout && !isSelectPhotoAddPagesMode
    }

    /**
     * Updates top-bar visibility and then recomputes the title, which may now go into the top bar
     * instead of the activity.
     */
    private fun refreshTopBar() {
        val localBinding = binding ?: return
        localBinding.layoutTopbar.root.visibility = if (isShowTopBar) VISIBLE else View.GONE
        updateTitleText()
    }

    /**
     * Returns true when the caller should carry on leaving the screen.
     */
    fun goBackIfNeeded(): Boolean {
        // With no fragment under this view's tag, going back is not blocked.
        val currentFragment = fragmentManager.findFragmentByTag(getFragmentTag()) as? GallerysFragment ?: return true
        // The fragment gets the back press first, for example to leave a sub-page. Only when it
        // does not consume it is the listener told that selection was cancelled.
        val handled = currentFragment.onBackPressed()
        if (!handled) {
            gallerySelectListener?.cancelled()
        }
        return !handled
    }

    /**
     * Switches the gallery fragment to the local source. It does nothing before showGalleries has
     * stored a fragment.
     */
    fun gotoLocalGallery() {
        mGallerysFragment?.selectSource(GallerySourceType.GALLERY_SOURCE_LOCAL)
    }

    /**
     * Main tap handler. It checks the photo with the listener, shows any confirm, warning or
     * already-selected dialogs, and then selects or unselects. It always returns true, so the
     * title and bottom bar are refreshed after every tap.
     */
    private suspend fun onPhotoClickProcess(bean: GalleryItem): Boolean {
        val photo = bean.toFPPhoto()
        val id = bean.toUniquePhotoId()
        // Half-screen mode has its own flow, which also covers radio and multiple-no-duplicate
        // modes.
        if (isHalfScreenSelectMode) {
            return onHalfScreenPhotoClickProcess(bean)
        }
        // Single-choice flows. Their picks pass isCloseView true to selectPhoto, so the screen is
        // dismissed once the listener has been notified.
        if (isSingleSelectMode || isSingleNoDuplicateSelectMode) {
            if (isSingleNoDuplicateSelectMode) {
                // In single-no-duplicate mode, tapping a photo already picked in this session
                // unselects it instead of picking it again.
                if (currentSelectedPhotos.contains(id)) {
                    unselectPhoto(photo)
                } else {
                    // CustomParams(true) marks a check triggered by a single tap, as opposed to
                    // select-all, which passes false.
                    val retType: PhotoWillSelectReturnType =
                            checkPhotoAddValid(null, photo, CustomParams(true))
                    if (retType.isSelectable) {
                        // An earlier pick asks for confirmation first, unless the result is
                        // COVER_CAN_SELECT or WARNING. The dialog text comes from the result when
                        // it carries both title and message, and from the default already-selected
                        // message otherwise.
                        if (retType != PhotoWillSelectReturnType.COVER_CAN_SELECT && getPhotoSelectedStatus(photo) == SelectedStatus.PREVIOUS_SELECTED && retType != PhotoWillSelectReturnType.WARNING) {
                            if (!TextUtils.isEmpty(retType.dialogMessage) && !TextUtils.isEmpty(retType.dialogTitle)) {
                                alertAlreadySelectMessage(retType.dialogTitle, retType.dialogMessage, photo,
                                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                        doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                                    }, null)
                            } else {
                                alertAlreadySelectMessage(photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                    doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                                })
                            }
                        } else if (retType === PhotoWillSelectReturnType.APPLY_ALL) {
                            // For APPLY_ALL, either button selects the photo after face detection.
                            // When both the title and the message are empty, no dialog is shown
                            // and the photo is not selected here.
                            if (!(TextUtils.isEmpty(retType.dialogMessage) && TextUtils.isEmpty(retType.dialogTitle))) {
                                alertAlreadySelectMessage(retType.dialogTitle, retType.dialogMessage, photo,
                                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                        doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                                    },
                                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                        doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                                    })
                            }
                        } else if (retType === PhotoWillSelectReturnType.WARNING_CONTINUE) {
                            // The photo is selected only when OK is pressed, after the result's
                            // own listener has run. This path skips face detection.
                            showWarningDialog(retType, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                retType.okListener?.onClick(dialog, which)
                                dialog.dismiss()
                                selectPhoto(photo, isCloseView = true)
                            })
                        } else if (needCheckResolution() && isLowResolution(photo)) {
                            // A low-resolution photo waits for the user's choice in the resolution
                            // dialog instead of being selected straight away.
                            alertLowResolutionMessage(photo)
                        } else {
                            doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                        }
                    } else {
                        // A not-selectable ASK_CONFIRM_SELECT result asks Yes/No. Yes selects
                        // after face detection; No goes to the next step unless noClickToNext is
                        // set.
                        if (retType === PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                            showConfirmDialog(retType, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                doFaceDetect(photo) { faceResult ->
                                    retType.okListener?.onClick(dialog, which)
                                    dialog.dismiss()
                                    selectPhoto(photo, faceResult, true)
                                }
                            }, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                if (!retType.noClickToNext) {
                                    onNextPressed()
                                }
                            })
                        }
                    }
                }
            } else {
                // Plain single-select does not check for duplicates or earlier picks. Only a
                // selectable result goes on to the resolution check and then face detection.
                val type: PhotoWillSelectReturnType =
                        checkPhotoAddValid(null, photo, CustomParams(true))
                if (type.isSelectable) {
                    if (needCheckResolution() && isLowResolution(photo)) {
                        alertLowResolutionMessage(photo)
                    } else {
                        doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                    }
                }
            }
        } else {
            // Multi-select toggles: tapping a photo from this session unselects it.
            if (currentSelectedPhotos.contains(id)) {
                unselectPhoto(photo)
            } else {
                val type: PhotoWillSelectReturnType =
                        checkPhotoAddValid(null, photo, CustomParams(true))
                if (type.isSelectable) {
                    // Earlier picks ask for confirmation before being picked again. Confirming
                    // selects without face detection and does not close the view.
                    if (type != PhotoWillSelectReturnType.COVER_CAN_SELECT && getPhotoSelectedStatus(photo) == SelectedStatus.PREVIOUS_SELECTED) {
                        alertAlreadySelectMessage(photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                            selectPhoto(photo)
                        })
                    } else if (type === PhotoWillSelectReturnType.WARNING_CONTINUE) {
                        // The warning is shown but does not gate the pick: selectPhoto below runs
                        // immediately, while the dialog is still waiting for OK.
                        showWarningDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            type.okListener?.onClick(dialog, which)
                            dialog.dismiss()
                        })
                        selectPhoto(photo)
                    } else if (type === PhotoWillSelectReturnType.APPLY_ALL) {
                        // Yes and No both select after face detection. Without any title or
                        // message, no dialog appears and nothing is selected.
                        if (!(TextUtils.isEmpty(type.dialogMessage) && TextUtils.isEmpty(type.dialogTitle))) {
                            showConfirmDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                doFaceDetect(photo) { faceResult ->
                                    type.okListener?.onClick(dialog, which)
                                    selectPhoto(photo, faceResult)
                                }
                            }, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                doFaceDetect(photo) { faceResult ->
                                    type.okListener?.onClick(dialog, which)
                                    selectPhoto(photo, faceResult)
                                }
                            })
                        }
                    } else {
                        // The ordinary pick awaits selection and the listener notification. In the
                        // multi-tiles workflow it then moves on at once, because that workflow
                        // takes one photo per step.
                        awaitSelectPhoto(photo)
                        if (enterMultiTilesWorkflow()) {
                            onNextPressed()
                        }
                    }
                } else if (type === PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                    // Confirming runs the result's own listener before selecting. Declining moves
                    // to the next step unless noClickToNext is set.
                    showConfirmDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                        type.okListener?.onClick(dialog, which)
                        selectPhoto(photo)
                        dialog.dismiss()
                    }, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        if (!type.noClickToNext) {
                            onNextPressed()
                        }
                    })
                }
            }
        }
        return true
    }

    /**
     * Tap handling for the half-screen picker. It mirrors the full-screen flow but has a separate
     * branch for multiple-no-duplicate mode and a radio-mode reset.
     */
    private suspend fun onHalfScreenPhotoClickProcess(bean: GalleryItem): Boolean {
        val photo = bean.toFPPhoto()
        val id = bean.toUniquePhotoId()
        // Radio mode drops the previous radio pick first, so a new tap replaces it rather than
        // adding to it.
        if (isRadioMode) {
            lastSelectedPhotoInRadioMode?.let { unselectPhoto(it.toFPPhoto()) }
        }
        // Same single-choice rules as in the full-screen flow. Here a WARNING result with text
        // offers Yes/No, and both buttons select after face detection.
        if (isSingleSelectMode || isSingleNoDuplicateSelectMode) {
            if (currentSelectedPhotos.contains(id)) {
                unselectPhoto(photo)
            } else {
                val type: PhotoWillSelectReturnType = checkPhotoAddValid(null, photo, CustomParams(true))
                if (type.isSelectable) {
                    if (type != PhotoWillSelectReturnType.COVER_CAN_SELECT && getPhotoSelectedStatus(photo) == SelectedStatus.PREVIOUS_SELECTED && type != PhotoWillSelectReturnType.WARNING) {
                        if (!TextUtils.isEmpty(type.dialogMessage) && !TextUtils.isEmpty(type.dialogTitle)) {
                            alertAlreadySelectMessage(type.dialogTitle, type.dialogMessage, photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                            }, null)
                        } else {
                            alertAlreadySelectMessage(photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                            })
                        }
                    } else if (type == PhotoWillSelectReturnType.WARNING) {
                        if (!(TextUtils.isEmpty(type.dialogMessage) && TextUtils.isEmpty(type.dialogTitle))) {
                            alertAlreadySelectMessage(type.dialogTitle, type.dialogMessage, photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                            }, DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                            })
                        }
                    } else if (type === PhotoWillSelectReturnType.WARNING_CONTINUE) {
                        showWarningDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            type.okListener?.onClick(dialog, which)
                            dialog.dismiss()
                            doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                        })
                    } else {
                        if (needCheckResolution() && isLowResolution(photo)) {
                            alertLowResolutionMessage(photo)
                        } else {
                            doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
                        }
                    }
                } else {
                    if (type === PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                        showConfirmDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            doFaceDetect(photo) { faceResult ->
                                type.okListener?.onClick(dialog, which)
                                dialog.dismiss()
                                selectPhoto(photo, faceResult, true)
                            }
                        }, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            if (!type.noClickToNext) {
                                onNextPressed()
                            }
                        })
                    }
                }
            }
        } else if (isMultipleNoDuplicateMode) {
            // Multiple-no-duplicate mode records the id locally and notifies the listener
            // directly. These picks are not added to GallerySelection, and the last index is not
            // remembered.
            val type: PhotoWillSelectReturnType = checkPhotoAddValid(null, photo, CustomParams(true))
            if (type.isSelectable) {
                if (getPhotoSelectedStatus(photo) == SelectedStatus.PREVIOUS_SELECTED) {
                    alertAlreadySelectMessage(photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> selectPhoto(photo) })
                } else {
                    if (type == PhotoWillSelectReturnType.WARNING_CONTINUE) {
                        showWarningDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            type.okListener?.onClick(dialog, which)
                            dialog.dismiss()
                        })
                        selectPhoto(photo)
                    } else if (currentSelectedPhotos.contains(id)) {
                        unselectPhoto(photo)
                    } else {
                        // The id is only added when absent, so repeated notifications do not
                        // create duplicates in currentSelectedPhotos.
                        if (!currentSelectedPhotos.contains(id)) {
                            currentSelectedPhotos.add(id)
                        }
                        notifyPhotoSelected(photo, null)
                    }
                }
            } else if (type == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                // After confirmation, the id is recorded and the listener is notified, just as for
                // a selectable tap.
                showConfirmDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    type.okListener?.onClick(dialog, which)
                    if (!currentSelectedPhotos.contains(id)) {
                        currentSelectedPhotos.add(id)
                    }
                    notifyPhotoSelected(photo, null)
                }, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    if (!type.noClickToNext) {
                        onNextPressed()
                    }
                })
            }
        } else if (!isSingleSelectMode) {
            // A second tap on a photo picked in this session unselects it only when
            // enableDeselectPhoto is set. Otherwise the tap falls through, and awaitSelectPhoto
            // returns early because the id is already present.
            if (currentSelectedPhotos.contains(id) && enableDeselectPhoto) {
                unselectPhoto(photo)
            } else {
                val type: PhotoWillSelectReturnType = checkPhotoAddValid(null, photo, CustomParams(true))
                if (type.isSelectable) {
                    if (type != PhotoWillSelectReturnType.COVER_CAN_SELECT && getPhotoSelectedStatus(photo) == SelectedStatus.PREVIOUS_SELECTED) {
                        alertAlreadySelectMessage(photo, DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> selectPhoto(photo) })
                    } else {
                        if (type === PhotoWillSelectReturnType.WARNING_CONTINUE) {
                            showWarningDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                type.okListener?.onClick(dialog, which)
                                dialog.dismiss()
                            })
                            selectPhoto(photo)
                        } else {
                            // Only this path records the radio pick, so a photo selected through a
                            // dialog is not replaced by the next radio tap.
                            awaitSelectPhoto(photo)
                            if (isRadioMode) {
                                lastSelectedPhotoInRadioMode = photo.toGalleryBean()
                            }
                        }
                    }
                } else {
                    if (type === PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                        showConfirmDialog(type, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            type.okListener?.onClick(dialog, which)
                            selectPhoto(photo)
                            dialog.dismiss()
                        }, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            if (!type.noClickToNext) {
                                onNextPressed()
                            }
                        })
                    }
                }
            }
        }
        return true
    }

    /**
     * Refreshes the count-dependent title, the options menu and the bottom bar after every handled
     * tap.
     */
    private fun onPhotoClickPostProcess(bean: GalleryItem) {
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /**
     * The listener's title for the current mode and count wins when it is non-empty. Otherwise
     * getTitleText supplies one. The new-photo reminder is always updated afterwards.
     */
    private fun updateTitleText() {
        val selectPhotosCount = selectPhotosCount
        // A listener can return null or an empty string to fall back to the default title.
        var title: String? = gallerySelectListener?.getSelectPhotoTitle(pickerMode, selectPhotosCount)
        if (title == null || title.isEmpty()) {
            title = getTitleText()
        }
        if (title != null && !title.isEmpty()) {
            setTitleText(title)
        }
        updateNewPhotoRemindView()
    }

    /**
     * Broadcasts the current source as highlighted to every registered source listener. This
     * view's own onSourceHighlighted does nothing with it.
     */
    internal fun autoSelectAll() {
        val currentSource = this.currentSource
        synchronized(GalleryEventHub.sourceChangeListeners) {
            for (listener in GalleryEventHub.sourceChangeListeners) {
                listener.onSourceHighlighted(currentSource)
            }
        }
    }

    /**
     * Asks the hub to select all cached items of the current source. The work is done in
     * selectAllClicked when the hub calls back.
     */
    private fun selectAll() {
        GalleryEventHub.selectAllClicked2(currentSource, GallerySelection.cachedItems)
    }

    /**
     * Shows or hides the bottom bar and chooses the select-all label. It also mirrors visibility
     * into GallerySelection.bottomBarShown so the gallery can react to it.
     */
    private fun refreshBottomBar() {
        val bottomBar = binding?.layoutBottombar ?: return

        // A hidden bar stops all further work, so the label and checkmark keep their last values.
        if (isHideBottomBar) {
            bottomBar.root.visibility = GONE
            GallerySelection.bottomBarShown = false
            return
        }
        // Without page data showing photos, the bar stays hidden even when isHideBottomBar is
        // false.
        bottomBar.root.visibility = if (showBottomBar) VISIBLE else GONE
        GallerySelection.bottomBarShown = showBottomBar

        // Select-all has no meaning when only one photo or one layout slot is being chosen, so
        // both the button and its icon are removed.
        if (isSingleSelectMode || isChangeLayout || isSelectPhotoAddPagesMode) {
            bottomBar.photosSelectAll.visibility = GONE
            bottomBar.ivCheckmark.visibility = GONE
        } else {
            bottomBar.photosSelectAll.visibility = VISIBLE
            bottomBar.ivCheckmark.visibility = VISIBLE
            // "Deselect all" is offered once everything is selected or the page is full. Example:
            // 20 photos on a page whose maximum is 20 shows the minus icon.
            if (currentSelectStatus == SelectionStatus.STATUS_CLEAR_SELECT || isReachedPageMaxPhotoNum()) {
                bottomBar.photosSelectAll.text = context.getString(R.string.g_deselect_all_photos)
                bottomBar.ivCheckmark.setImageResource(R.drawable.g_gallery_minus_circle)
            } else {
                bottomBar.photosSelectAll.text = context.getString(R.string.g_select_all_photos)
                bottomBar.ivCheckmark.setImageResource(R.drawable.g_gallery_checkmark)
            }
        }
    }

    /**
     * False without page info. Otherwise it compares the page's photo count with its maximum, so a
     * count at or above the maximum counts as reached.
     */
    private fun isReachedPageMaxPhotoNum(): Boolean {
        val pageInfo = AppController.getInstance().pageInfo ?: return false
        return pageInfo.getPhotoCount() >= pageInfo.getMaxPhotoNum()
    }

    /**
     * Null or empty text hides the tip view. Any other text shows it.
     */
    fun setTips(s: String?) {
        val localBinding = binding ?: return
        localBinding.textTip.visibility = if (s != null && !s.isEmpty()) VISIBLE else GONE
        localBinding.textTip.text = s
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. "New photo" unselects the photo,
     * and "keep" selects it after face detection and closes the view.
     */
    private fun alertLowResolutionMessage(photo: Photo) {
        val currentActivity = GalleryManager.currentActivity ?: return
        // A second low-resolution dialog is never stacked on top of one already showing.
        if (lowResolutionDialog?.isShowing == true) {
            return
        }
        val dialogBuilder = AlertDialog.Builder(currentActivity)
        dialogBuilder.setCancelable(false)

        if (!TextUtils.isEmpty(resolutionParam?.message)) {
            dialogBuilder.setMessage(resolutionParam?.message)
        } else {
            dialogBuilder.setMessage(R.string.low_resolution_message)
        }

        dialogBuilder.setTitle(R.string.low_resolution_new_title)

        // unselectPhoto only changes state if the photo had been added. A photo that was never
        // selected only causes the unselect callback.
        dialogBuilder.setPositiveButton(R.string.low_resolution_newphoto) { dialog, _ ->
            dialog.dismiss()
            unselectPhoto(photo)
        }

        // Keeping the photo passes isCloseView true, so choosing keep also dismisses the screen
        // once the listener has been notified.
        dialogBuilder.setNegativeButton(R.string.low_resolution_keep) { _, _ ->
            doFaceDetect(photo) { faceResult -> selectPhoto(photo, faceResult, true) }
        }

        lowResolutionDialog = dialogBuilder.create()
        lowResolutionDialog?.show()
    }

    /**
     * Saves the gallery position before the fragment moves on, so a later visit can return to the
     * same place.
     */
    fun onNextPressed() {
        savePageState()
        mGallerysFragment?.onNextPressed()
    }

    /**
     * Saves page state and then forwards to the listener only when it implements SkipListener.
     */
    fun onSkipClick() {
        savePageState()
        (gallerySelectListener as? SkipListener)?.skipClick()
    }

    /**
     * Saves state, sets the activity result, tells the listener, and finishes the activity unless
     * the multi-tiles workflow is running.
     */
    fun dismiss() {
        savePageState()
        // Single-select in half-screen mode returns the activity's own intent as result data.
        // Every other mode returns RESULT_OK with no data.
        if (isSingleSelectMode && isHalfScreenSelectMode) {
            if (activity != null) {
                activity?.setResult(Activity.RESULT_OK, activity?.intent)
            }
        } else {
            activity?.setResult(Activity.RESULT_OK)
        }

        gallerySelectListener?.dismissed(activity)
        // In the multi-tiles workflow the activity stays open, and the dismiss listeners are not
        // notified.
        if (!enterMultiTilesWorkflow()) {
            activity?.finish()
            synchronized(GallerySessionHub.dismissListeners) {
                for (listener in GallerySessionHub.dismissListeners) {
                    listener.onDismissed()
                }
            }
        }
    }

    /**
     * Asks the listener whether the photo may be added and returns the result. With no listener
     * every photo is CAN_SELECT, and no dialog is shown.
     */
    private fun checkPhotoAddValid(id: String?, photo: Photo, customParam: CustomParams): PhotoWillSelectReturnType {
        val listener = gallerySelectListener ?: return PhotoWillSelectReturnType.CAN_SELECT
        val ret = listener.internalPhotoWillSelect(id, photo, customParam)
        // CANNOT_SELECT_DIALOG and FILE_TOO_LARGE show their message here unless the result says
        // the app handles it.
        if (ret === PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG && !ret.interceptByApp) {
            showCannotSelectDialog(ret)
        } else if (ret === PhotoWillSelectReturnType.FILE_TOO_LARGE && !ret.interceptByApp) {
            showFileTooLargeDialog(ret)
        }
        return ret
    }

    /**
     * Shows the file-too-large message from the result. It is posted through AppController and
     * returns without doing anything when no activity is current.
     */
    private fun showFileTooLargeDialog(ret: PhotoWillSelectReturnType) {
        val currentActivity = GalleryManager.currentActivity ?: return
        // The showing check runs inside the posted block, so a second message is skipped only when
        // the first dialog is already on screen by that time.
        AppController.getInstance().postRunnable {
            if (fileTooLargeDialog != null && fileTooLargeDialog!!.isShowing) {
                return@postRunnable
            }
            val builder = AlertDialog.Builder(currentActivity)
            if (ret.dialogTitle != null) {
                builder.setTitle(ret.dialogTitle)
            }
            builder.setMessage(ret.dialogMessage)
            builder.setNegativeButton(currentActivity.getString(R.string.TXT_OK), null)
            fileTooLargeDialog = builder.create()
            fileTooLargeDialog?.show()
        }
    }

    /**
     * Warning with a single OK button that runs the supplied listener. It is skipped while an
     * earlier warning is still showing, so a burst of warnings from select-all shows only one.
     */
    private fun showWarningDialog(ret: PhotoWillSelectReturnType, onSureClickListener: DialogInterface.OnClickListener?) {
        val currentActivity = GalleryManager.currentActivity ?: return
        AppController.getInstance().postRunnable {
            if (warningDialog != null && warningDialog!!.isShowing) {
                return@postRunnable
            }
            val builder = AlertDialog.Builder(currentActivity)
            if (!TextUtils.isEmpty(ret.dialogTitle)) {
                builder.setTitle(ret.dialogTitle)
            }
            builder.setMessage(ret.dialogMessage)
            // The OK button is a negative button. The listener also receives the dialog and the
            // which value.
            builder.setNegativeButton(currentActivity.getString(R.string.TXT_OK), onSureClickListener)
            warningDialog = builder.create()
            // Not cancellable, so the user must press OK and the caller's listener runs.
            warningDialog?.setCancelable(false)
            warningDialog?.show()
        }
    }

    /**
     * Same pattern as the file-too-large dialog, using the result's own title and message.
     */
    private fun showCannotSelectDialog(ret: PhotoWillSelectReturnType) {
        val currentActivity = GalleryManager.currentActivity ?: return
        AppController.getInstance().postRunnable {
            if (cannotselectDialog != null && cannotselectDialog!!.isShowing) {
                return@postRunnable
            }
            val builder = AlertDialog.Builder(currentActivity)
            if (ret.dialogTitle != null) {
                builder.setTitle(ret.dialogTitle)
            }
            builder.setMessage(ret.dialogMessage)
            builder.setNegativeButton(currentActivity.getString(R.string.TXT_OK), null)
            cannotselectDialog = builder.create()
            cannotselectDialog?.show()
        }
    }

    /**
     * Yes/No confirmation built from the result text. Unlike the other dialogs, it keeps no
     * reference, so confirmations can stack.
     */
    private fun showConfirmDialog(ret: PhotoWillSelectReturnType, onSureClickListener: DialogInterface.OnClickListener?, onLaterClickListener: DialogInterface.OnClickListener?) {
        val currentActivity = GalleryManager.currentActivity ?: return
        AppController.getInstance().postRunnable {
            val builder = AlertDialog.Builder(currentActivity)
            if (ret.dialogTitle != null) {
                builder.setTitle(ret.dialogTitle)
            }
            builder.setMessage(ret.dialogMessage)
            builder.setPositiveButton(currentActivity.getString(R.string.TXT_YES), onSureClickListener)
            builder.setNegativeButton(currentActivity.getString(R.string.TXT_NO), onLaterClickListener)

            val dialog = builder.create()
            // The buttons are only available after show, so they are recoloured afterwards.
            dialog.show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(currentActivity, R.color.colorPrimary))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(currentActivity, R.color.colorPrimary))
        }
    }

    /**
     * Already-selected prompt with a caller-supplied title and message. It cannot be cancelled, so
     * one of the buttons has to be pressed.
     */
    private fun alertAlreadySelectMessage(title: String, message: String, photo: Photo, onPositiveClick: DialogInterface.OnClickListener?, onNegativeClick: DialogInterface.OnClickListener?) {
        val currentActivity = GalleryManager.currentActivity ?: return
        val dialogBuilder = AlertDialog.Builder(currentActivity)
        dialogBuilder.setCancelable(false)

        dialogBuilder.setMessage(message)

        dialogBuilder.setTitle(title)

        dialogBuilder.setPositiveButton(R.string.TXT_YES, onPositiveClick)
        // With no negative handler, the button reads Cancel and just closes the dialog. With a
        // handler, it reads No and runs that handler.
        dialogBuilder.setNegativeButton(if (onNegativeClick == null) R.string.TXT_CANCEL else R.string.TXT_NO,
                onNegativeClick ?: DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        val dialog = dialogBuilder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(currentActivity, R.color.colorPrimary))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(currentActivity, R.color.colorPrimary))
    }

    /**
     * Already-selected prompt with a fixed title. Only Yes runs the handler, and Cancel just
     * closes the dialog.
     */
    private fun alertAlreadySelectMessage(photo: Photo, onPositiveClick: DialogInterface.OnClickListener?) {
        val activityLocal = GalleryManager.currentActivity ?: return
        val dialogBuilder = AlertDialog.Builder(activityLocal)
        dialogBuilder.setCancelable(false)
        val alreadySelectMsg = getAlreadySelectMessage()
        // A non-empty message under this key in the listener's dialogMessages map replaces the
        // default text.
        val alreadySelectMsgFromApp: String? = gallerySelectListener?.dialogMessages?.get("KEY_PHOTO_ALREADY_SELECTED_MSG")
        if (alreadySelectMsgFromApp != null && !alreadySelectMsgFromApp.isEmpty()) {
            dialogBuilder.setMessage(alreadySelectMsgFromApp)
        } else {
            dialogBuilder.setMessage(alreadySelectMsg)
        }

        dialogBuilder.setTitle(R.string.TXT_DLG_TITLE_ALREADY_SELECTED)

        dialogBuilder.setPositiveButton(R.string.TXT_YES, onPositiveClick)
        dialogBuilder.setNegativeButton(R.string.TXT_CANCEL) { dialog, _ -> dialog.dismiss() }

        val dialog = dialogBuilder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activityLocal, R.color.colorPrimary))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activityLocal, R.color.colorPrimary))
    }

    /**
     * The check is done only when it is requested, a slot size exists, and both PPI values are
     * positive. Any missing part turns it off.
     */
    private fun needCheckResolution(): Boolean {
        val resolutionParam = resolutionParam ?: return false
        return resolutionParam.checkLowResolutionBeforeSelect && resolutionParam.slotSize != null && resolutionParam.ppiOnline > 0.0f && resolutionParam.ppiLocal > 0.0f
    }

    /**
     * Uses the online PPI for any non-local photo and the local PPI otherwise. It tests at scale
     * 1.0 with Fill scaling against the slot size.
     */
    private fun isLowResolution(photo: Photo): Boolean {
        val resolutionParam = resolutionParam ?: return false
        val ppi = if (photo.from != Source.Local) resolutionParam.ppiOnline else resolutionParam.ppiLocal
        return DeviceUtils.isLowResolution(photo.from, photo.width, photo.height, 1.0f, false,
            PhotoEditHelperBase.ScaleMode.Fill, resolutionParam.slotSize, ppi)
    }

    /**
     * Recomputes the title and asks the gallery fragment's activity to rebuild its options menu,
     * which may depend on the count.
     */
    internal fun refreshTitleAndMenu() {
        updateTitleText()
        mGallerysFragment?.activity?.invalidateOptionsMenu()
    }

    /**
     * True only on the local source while the page holds no photos. It drives the new-photo
     * reminder in pageDataChanged.
     */
    fun isInLocalAlbum(): Boolean {
        return currentSource === GallerySourceType.GALLERY_SOURCE_LOCAL && !containPhotos
    }

    /**
     * Converts the current gallery source type into the Source used by Photo.
     */
    fun getCurrentSource(): Source {
        return currentSource.toSource()
    }

    /**
     * Fire-and-forget wrapper that runs the suspend notification in the view tree's lifecycle
     * scope. If the view has no lifecycle owner, the listener is not notified, though the
     * selection state was already updated.
     */
    private fun notifyPhotoSelected(photo: Photo, faceResult: WDFaceResult?, isCloseView: Boolean = false) {
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch {
            awaitNotifyPhotoSelected(photo, faceResult, isCloseView)
        }
    }

    /**
     * Tells the listener about a pick. Local photos first have their black bars removed on the IO
     * dispatcher and then refresh the title and bottom bar. isCloseView ends the screen after
     * notifying.
     */
    private suspend fun awaitNotifyPhotoSelected(photo: Photo, faceResult: WDFaceResult?, isCloseView: Boolean = false, multiAlbum: Boolean = true) {
        // Non-local photos are reported immediately and skip the black-bar step and the refresh.
        // Refreshing is left to the caller's post-processing.
        if (photo.from != Source.Local) {
            gallerySelectListener?.internalPhotoSelected(null, null, photo, null, faceResult, multiAlbum)
            if (isCloseView) {
                dismiss()
            }
            return
        }

        // A photo whose blackBarFlag is set skips removal, so removal runs only when the flag is
        // false.
        if (!photo.blackBarFlag) {
            withContext(Dispatchers.IO) {
                doRemovePhotoBlackBar(photo)
            }
        }
        gallerySelectListener?.internalPhotoSelected(null, null, photo, null, faceResult, multiAlbum)
        refreshTitleAndMenu()
        refreshBottomBar()
        if (isCloseView) {
            dismiss()
        }
    }

    /**
     * Removes a photo from this view and the global selection, then tells the listener. The
     * listener is told even when the photo was not selected.
     */
    private fun unselectPhoto(photo: Photo) {
        val id = photo.getUniquePhotoId()
        val bean = photo.toGalleryBean()

        // Multi-tiles picks live in the previous list, so they are removed there. All other picks
        // are removed from the current list.
        if (enterMultiTilesWorkflow()) {
            previousSelectedPhotos.removeAll { it == id }
        } else {
            currentSelectedPhotos.removeAll { it == id }
        }

        // A photo still among earlier picks falls back to the already-selected state instead of
        // becoming unselected.
        if (previousSelectedPhotos.contains(id)) {
            GallerySelection.select(bean, SelectionState.STATE_ALREADY_SELECTED)
        } else {
            unRememberLastIndex(bean)
            // The change notification only goes out when the bean was actually present in the
            // global selection.
            if (GallerySelection.selectedBeans.remove(bean)) {
                GallerySelection.notifySelectedChanged(bean)
            }
        }
        gallerySelectListener?.internalPhotoUnselected(null, null, photo)
    }

    /**
     * Same as unselectPhoto, but builds the gallery bean on the IO dispatcher so that deselect-all
     * can loop without blocking the main thread.
     */
    private suspend fun awaitUnselectPhoto(photo: Photo) {
        val id = photo.getUniquePhotoId()
        val bean = withContext(Dispatchers.IO) { photo.toGalleryBean() }

        if (enterMultiTilesWorkflow()) {
            previousSelectedPhotos.removeAll { it == id }
        } else {
            currentSelectedPhotos.removeAll { it == id }
        }

        if (previousSelectedPhotos.contains(id)) {
            GallerySelection.select(bean, SelectionState.STATE_ALREADY_SELECTED)
        } else {
            unRememberLastIndex(bean)
            if (GallerySelection.selectedBeans.remove(bean)) {
                GallerySelection.notifySelectedChanged(bean)
            }
        }
        gallerySelectListener?.internalPhotoUnselected(null, null, photo)
    }

    /**
     * Lets outside callers drop a photo. It acts only when the photo is among this session's
     * picks.
     */
    fun unselectPhotoExternal(photo: Photo) {
        val id = photo.getUniquePhotoId()
        if (currentSelectedPhotos.contains(id)) {
            unselectPhoto(photo)
        }
    }

    /**
     * Forgets the remembered last index only when it points at this bean. Example: lastIndex 7 and
     * the bean at index 7 of the same source resets it to -1 with no source.
     */
    private fun unRememberLastIndex(bean: GalleryItem) {
        if (GallerySelection.cachedItems.contains(bean)) {
            if (GalleryEventHub.currentSource === bean.sourceType) {
                val index = GallerySelection.cachedItems.indexOf(bean)
                if (GalleryEventHub.lastIndex == index) {
                    GalleryEventHub.lastIndex = -1
                    GalleryEventHub.currentSource = null
                }
            }
        }
    }

    /**
     * Remembers where the latest pick sits in the cached items. If the bean is not cached, indexOf
     * makes this -1.
     */
    private fun rememberLastIndex(bean: GalleryItem) {
        GalleryEventHub.lastIndex = GallerySelection.cachedItems.indexOf(bean)
        GalleryEventHub.currentSource = bean.sourceType
    }

    /**
     * Records a pick and notifies asynchronously. It returns without doing anything when the photo
     * is already a current pick, so a double tap never adds an id twice.
     */
    internal fun selectPhoto(photo: Photo, faceResult: WDFaceResult? = null, isCloseView: Boolean = false) {
        val bean = photo.toGalleryBean()
        val id = photo.getUniquePhotoId()
        if (currentSelectedPhotos.contains(id)) {
            return
        }

        // The multi-tiles workflow keeps only the newest pick. Example: picking A and then B
        // leaves the previous list as [B].
        if (enterMultiTilesWorkflow()) {
            previousSelectedPhotos.clear()
            previousSelectedPhotos.add(id)
        } else {
            currentSelectedPhotos.add(id)
        }

        // The index must be remembered before the selection is published, so listeners and
        // savePageState see the new position.
        rememberLastIndex(bean)
        GallerySelection.select(bean)

        lastSelectedPhoto = bean
        notifyPhotoSelected(photo, faceResult, isCloseView)
    }

    /**
     * Multi-tiles uses its own wording. Subclasses can override this to supply different text.
     */
    open fun getAlreadySelectMessage(): String {
        val msgId = if (this.enterMultiTilesWorkflow()) R.string.TXT_DLG_MESSAGE_ALREADY_SELECTED_MULTI else R.string.TXT_DLG_MESSAGE_ALREADY_SELECTED
        return context.getString(msgId)
    }

    /**
     * Publishes the title to the session hub and its listener. It also puts the title into the top
     * bar when that bar is shown, or into the activity title outside half-screen mode.
     */
    private fun setTitleText(title: String) {
        GallerySessionHub.title = title
        GallerySessionHub.titleListener?.onTitleChanged(title)
        // In half-screen mode without a top bar, only the hub receives the title.
        if (isShowTopBar) {
            binding?.layoutTopbar?.TextViewTitle?.text = title
        } else if (!isHalfScreenSelectMode) {
            activity?.title = title
        }
    }

    /**
     * Current picks count as SELECTED first. Earlier picks are SELECTED inside the multi-tiles
     * workflow and PREVIOUS_SELECTED elsewhere.
     */
    private fun getPhotoSelectedStatus(photo: Photo): SelectedStatus {
        val id = photo.getUniquePhotoId()
        if (currentSelectedPhotos.contains(id)) {
            return SelectedStatus.SELECTED
        } else if (previousSelectedPhotos.contains(id)) {
            return if (enterMultiTilesWorkflow()) SelectedStatus.SELECTED else SelectedStatus.PREVIOUS_SELECTED
        } else {
            return SelectedStatus.UNSELECTED
        }
    }

    private fun getItemIdByPhoto(photo: Photo): String {
        val id = photo.id
        if (id != null && id.startsWith("JALLATOR")) {
            return photo.id
        }
        val from = photo.from
        var uri: String = if (from != Source.Dropbox && from != Source.DropboxListAll) {
            photo.path
        } else {
            photo.lowResPath
        }
        if (!TextUtils.isEmpty(photo.id)) {
            val photoSource = photo.from
            if (photoSource == Source.OneDrive || photoSource == Source.Dropbox || photoSource == Source.DropboxListAll
                    || photoSource == Source.GoogleDrive || photoSource == Source.JallaTor) {
                uri = photo.id
            }
        }
        return HashUtils.getStringHash(uri)
    }

    private fun extactItemIdFromOnline(s: String?): String? {
        var itemId: String? = null
        if (s != null && s.contains(":") && s.length > s.lastIndexOf(":") + 1) {
            itemId = s.substring(s.lastIndexOf(":") + 1)
        }
        return itemId
    }

    /**
     * Opens the login screen through the app's photo listener. It does nothing when the view is
     * inactive or no photo listener exists.
     */
    override fun signIn(activity: Activity) {
        if (!isActive) {
            // Sign-in runs only for the active view. It requires the photo listener to be a
            // LoginNavigator.
            return
        }
        val photoListener = AppController.getInstance().photoListener
        if (photoListener != null) {
            (photoListener as app.drawer.LoginNavigator).navigateToLogin(activity)
        }
    }

    /**
     * Hands every result to the shared activity-result dispatcher. Subclasses cannot override
     * this.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps the secondary page information while a last index is remembered. Otherwise it drops
     * the source, id and bundle so that savePageState stores only the main source.
     */
    override fun clearSecondaryInfo() {
        if (GalleryEventHub.lastIndex >= 0) {
            return
        }
        secondaryPageSource = null
        secondaryPageId = null
        secondaryPageBundle = null
        GalleryEventHub.lastIndex = -1
    }

    /**
     * Handles a delete tap on a selected thumbnail. It removes a current pick, or an earlier pick
     * in the multi-tiles workflow, and then refreshes the title and bottom bar.
     */
    override fun deleteClicked(bean: GalleryItem) {
        if (!isActive) {
            return
        }
        val id = bean.toUniquePhotoId()
        // && binds tighter than ||, so an earlier pick qualifies only in the multi-tiles workflow,
        // while a current pick always qualifies.
        if (currentSelectedPhotos.contains(id) || enterMultiTilesWorkflow() && previousSelectedPhotos.contains(id)) {
            unselectPhoto(bean.toFPPhoto())
        }
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /**
     * Unselects every given bean that belongs to this view, one by one, behind a non-cancellable
     * progress dialog. The title and bottom bar are refreshed once at the end.
     */
    override fun deselectAllClicked(source: GallerySourceType, beans: List<GalleryItem>) {
        if (!isActive) {
            return
        }
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch {
            // showProgress returns null when there is no activity. The loop still runs in that
            // case, but without a dialog.
            val dialog = showProgress(context.getString(R.string.TXT_TITLE_CLEAR_ALL_WAITING),
                context.getString(R.string.TXT_GETTING_HISTORY_MSG))
            dialog?.setCancelable(false)
            for (bean in beans) {
                val id = bean.toUniquePhotoId()
                // A bean is skipped unless it is a current pick, or an earlier pick in the
                // multi-tiles workflow, so items picked elsewhere are not touched.
                if (!currentSelectedPhotos.contains(id) && (!enterMultiTilesWorkflow() || !previousSelectedPhotos.contains(id))) {
                    continue
                }
                awaitUnselectPhoto(bean.toFPPhoto())
            }
            refreshTitleAndMenu()
            refreshBottomBar()
            hideProgress()
        }
    }

    /**
     * Translates display-state changes into half-screen or full-screen bus events. GONE and
     * repeated states post nothing.
     */
    override fun displayStateChanged(state: ThumbnailState) {
        if (!isActive) {
            return
        }
        // Repeating the same state is ignored, so each transition posts at most one event.
        if (state == currViewState) {
            return
        }
        currViewState = state
        if (state == ThumbnailState.STATE_HALF) {
            DefaultInstanceHolder.getDefault().post(HalfScreenEvent())
        } else if (state == ThumbnailState.STATE_FULL) {
            DefaultInstanceHolder.getDefault().post(FullScreenEvent())
        }
    }

    /**
     * Restores the previously saved source location asynchronously in the view tree's lifecycle
     * scope. It does nothing when the view has no lifecycle owner.
     */
    fun setPreviousSourceLocation() {
        val lifeOwner = findViewTreeLifecycleOwner() ?: return
        lifeOwner.lifecycleScope.launch {
            SelectPhotoSourceManager.restorePreviousSourceLocation()
        }
    }

    /**
     * Stores the status and redraws the bottom bar so that its select-all label matches.
     */
    override fun statusChanged(source: GallerySourceType, status: SelectionStatus) {
        currentSelectStatus = status
        refreshBottomBar()
    }

    /**
     * Records the new source before the title is recomputed, because isInLocalAlbum and
     * selectedSourceIndex read it.
     */
    override fun onSourceChanged(toSource: GallerySourceType) {
        currentSource = toSource
        updateTitleText()
    }

    override fun onSourceHighlighted(toSource: GallerySourceType) {
    }

    /**
     * The selection count shows in the title and decides the select-all label.
     */
    override fun selectedChanged(bean: GalleryItem) {
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /**
     * A global clear changes the count, so the title and bottom bar are redrawn.
     */
    override fun clearAllSelected() {
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /**
     * Called when the gallery page's content changes. It updates the bottom bar, the title, the
     * local-album reminder and the new-photo overlay.
     */
    override fun pageDataChanged(containPhotos: Boolean, isPageChanged: Boolean, atPageBottom: Boolean) {
        // Example: a page with photos that is not mid-change shows the bar, and the same page
        // reported with isPageChanged true hides it.
        showBottomBar = containPhotos && !isPageChanged
        this.containPhotos = containPhotos
        refreshBottomBar()
        updateTitleText()
        updateNewPhotoRemindView(isInLocalAlbum())
        showNewPhotoOverlay()
    }

    /**
     * Scroll offset drives only the thin divider above the bottom bar.
     */
    override fun onScrollOffsetChanged(offsetY: Int) {
        showBottomLine(offsetY)
    }

    /**
     * Shows the divider once content has scrolled more than 10. It does nothing when the bar is
     * hidden or not visible.
     */
    private fun showBottomLine(offsetY: Int) {
        val bottomBar = binding?.layoutBottombar ?: return
        if (isHideBottomBar) {
            return
        }
        if (bottomBar.root.visibility == VISIBLE) {
            bottomBar.bottomLine.visibility = if (offsetY > 10) VISIBLE else GONE
        }
    }

    /**
     * Tracks the source and page title and shows the top bar's back button only on pages below the
     * root. Inactive views ignore it.
     */
    override fun pageTypeChanged(source: GallerySourceType, page: PageType, currentPageTitle: String?, containsFolder: Boolean) {
        if (!isActive) {
            return
        }
        currentSource = source
        this.currentPageTitle = currentPageTitle

        updateTitleText()

        val topBar = binding?.layoutTopbar ?: return

        // The back button appears only when the top bar itself is visible and the page is not
        // PAGE_ROOT.
        topBar.TextViewLeft.visibility = if (topBar.root.visibility == VISIBLE && page != PageType.PAGE_ROOT) VISIBLE else GONE
    }

    /**
     * Remembers which secondary page is open so that savePageState can restore it later.
     */
    override fun onSecondaryPageShow(source: GallerySourceType, secondaryPageId: String, secondaryPageBundle: Bundle?, flags: Int) {
        if (!isActive) {
            return
        }
        secondaryPageSource = source
        this.secondaryPageId = secondaryPageId
        this.secondaryPageBundle = secondaryPageBundle
    }

    /**
     * Selects every given item in turn behind a cancellable progress dialog. Each item goes
     * through the listener check and, when selectable, an awaited selection.
     */
    override fun selectAllClicked(source: GallerySourceType, allItems: List<GalleryItem>) {
        if (!isActive) {
            return
        }

        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch {
            val title = context.getString(R.string.TXT_TITLE_SELECT_ALL_WAITING)
            val msg = context.getString(R.string.TXT_GETTING_HISTORY_MSG)
            val dialog = showProgress(title, msg)
            // Cancelling sets stopSelectAll, and the loop then skips every remaining item.
            dialog?.setCancelable(true)
            dialog?.setOnCancelListener {
                stopSelectAll = true
                hideProgress()
            }
            // Reset after the dialog is set up, so a stop left over from an earlier run does not
            // end this one.
            stopSelectAll = false

            for (selectedItem in allItems) {
                // The loop keeps going but skips items, so the refresh and hideProgress below
                // still run after a stop.
                if (stopSelectAll) {
                    continue
                }
                val ret = selectAllSelectItem(selectedItem)
                // Each WARNING_CONTINUE result requests a warning. showWarningDialog skips new
                // ones while one is on screen, so usually only one appears.
                if (ret === PhotoWillSelectReturnType.WARNING_CONTINUE) {
                    showWarningDialog(ret, DialogInterface.OnClickListener { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    })
                }
            }

            refreshTitleAndMenu()
            refreshBottomBar()
            hideProgress()
        }
    }

    /**
     * Resets the cart and selection, sends the local recent album to the auto-enter listeners,
     * then selects or unselects every recent photo. Finally it shows a popup, which requires the
     * view's context to be a BaseSelectPhotoActivity.
     */
    fun selectAllNewPhoto(select: Boolean) {
        SelectPhotoMainFragment.internalSelectPhotoUpdater?.clearCart(activity)
        resetSelectedPhotos()
        clearPageState()
        val recentAlbum = getRecentAlbum()
        // Each auto-enter listener is asked to open the recent album on the local source, with no
        // bundle and -1 as the position.
        for (listener in AutoEnterAlbumHub.autoEnterListeners) {
            listener.autoEnterAlbum(GallerySourceType.GALLERY_SOURCE_LOCAL, recentAlbum, null, -1)
        }
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch {
            // Recent photos are loaded on the IO dispatcher. Selection then continues on the main
            // thread.
            val photoList: List<Photo> = withContext(Dispatchers.IO) {
                NewPhotoCheckUtils.getRecentPhotos(context)
            }
            for (photo in photoList) {
                if (select) {
                    selectPhoto(photo, null, false)
                } else {
                    unselectPhoto(photo)
                }
            }
            updateTitleText()
            // The popup is posted 50 ms later on this view's handler, giving the title update time
            // to be drawn.
            postDelayed({
                PopupWindowHelper().showDialog(context as BaseSelectPhotoActivity)
            }, 50L)
        }
    }

    /**
     * Marks the view active and reapplies the control flags. It then restores this instance's
     * saved selection into the global set, or rebuilds the selection for calendar products.
     */
    override fun onStart(owner: LifecycleOwner) {
        isActive = true
        updateControlState()
        // Calendar products rebuild their selection from the listener and page info instead of
        // using a saved snapshot.
        if (isCalendarType()) {
            initSelectedPhotos()
        } else {
            // remove takes the snapshot out of the map, so it is restored at most once. A null or
            // empty snapshot leaves the global selection untouched.
            val instSelected = GallerySelection.setsByGroup.remove(instanceId)
            if (instSelected.isNullOrEmpty()) {
                return
            }
            GallerySelection.selectedBeans.addAll(instSelected)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /**
     * Marks the view inactive and parks its global selection so that another view can use
     * GallerySelection.
     */
    override fun onStop(owner: LifecycleOwner) {
        isActive = false

        val activity = GalleryManager.currentActivity ?: return
        // Opening the preview keeps the selection in place, because the preview works on the same
        // global beans.
        if (activity is GalleryPreviewActivity) {
            return
        }

        // Calendar products clear the global selection here, and onStart rebuilds it.
        if (isCalendarType()) {
            GallerySelection.clearAllSelected(false)
        } else {
            val instSelected = GallerySelection.selectedBeans
            if (instSelected.isEmpty()) {
                return
            }
            // The set is copied before the live set is cleared in place. Without the copy, the
            // saved snapshot would also be emptied.
            GallerySelection.setsByGroup.put(instanceId, instSelected.toMutableSet())
            instSelected.clear()
        }
    }

    /**
     * Undoes showGalleries. It restores the saved orientation, removes this view from every hub,
     * empties the cached items and the selection, and reports the gallery as gone.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Only restores when showGalleries saved an orientation and an activity can still be
        // found.
        screenOrientation?.let { orientation ->
            activity?.requestedOrientation = orientation
        }
        synchronized(DisplayStateHub.listeners) {
            DisplayStateHub.listeners.remove(this)
        }
        synchronized(GalleryEventHub.galleryClickListeners) {
            GalleryEventHub.galleryClickListeners.remove(this)
        }
        GalleryEventHub.unregisterGallerySelectAllClickListener(this)
        synchronized(GalleryEventHub.sourceChangeListeners) {
            GalleryEventHub.sourceChangeListeners.remove(this)
        }
        synchronized(PageStateHub.pageDataListeners) {
            PageStateHub.pageDataListeners.remove(this)
        }
        synchronized(PageStateHub.pageTypeListeners) {
            PageStateHub.pageTypeListeners.remove(this)
        }
        synchronized(SecondaryPageBus.listeners) {
            SecondaryPageBus.listeners.remove(this)
        }
        synchronized(GallerySelection.selectionListeners) {
            GallerySelection.selectionListeners.remove(this)
        }
        synchronized(GallerySelection.statusListeners) {
            GallerySelection.statusListeners.remove(this)
        }
        SignInRegistry.removeListener(this)
        GalleryPageStateManager.removeClearListener(this)
        ScrollOffsetBus.removeScrollOffsetListener(this)
        // Clearing the cached items means a later unRememberLastIndex or select-all sees no items
        // from this view.
        GallerySelection.cachedItems = emptyList()
        GallerySelection.clearAllSelected()
        displayStateChanged(ThumbnailState.STATE_GONE)
    }

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    /**
     * Registers the dismiss receiver for the time the view is attached to a window.
     * onDetachedFromWindow unregisters it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val context = context
        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(dismissReceiver, IntentFilter("ACTION_DISMISS_SELECT_PHOTO"))
        }
    }

    /**
     * Unregisters the dismiss receiver that onAttachedToWindow registered, so the broadcast no
     * longer reaches a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val context = context
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dismissReceiver)
        }
    }

    /**
     * Only a BaseSelectPhotoActivity host has a reminder view. With any other context this does
     * nothing.
     */
    private fun updateNewPhotoRemindView(isInLocalAlbum: Boolean) {
        if (context is BaseSelectPhotoActivity) {
            (context as BaseSelectPhotoActivity).updateNewPhotoRemindView(isInLocalAlbum)
        }
    }

    /**
     * Publishes the session count to NewPhotoCheckUtils before asking the host activity to redraw
     * its reminder.
     */
    private fun updateNewPhotoRemindView() {
        if (context is BaseSelectPhotoActivity) {
            NewPhotoCheckUtils.selectPhotoSize = selectPhotosCount
            (context as BaseSelectPhotoActivity).updateNewPhotoRemindView()
        }
    }

    private fun showNewPhotoOverlay() {
        if (context is BaseSelectPhotoActivity) {
            (context as BaseSelectPhotoActivity).showNewPhotoOverlay()
        }
    }

    /**
     * Add-pages mode hides select-all and turns multi-select off.
     */
    val isSelectPhotoAddPagesMode: Boolean
        get() = pickerMode == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO_ADDPAGES

    val isSingleNoDuplicateSelectMode: Boolean
        get() = pickerMode == SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE

    val isMultipleNoDuplicateMode: Boolean
        get() = pickerMode == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE

    /**
     * Clears everything and reseeds from the listener and page info, then updates the title. If
     * other instances have parked snapshots, this view's new selection is stored under its id too.
     */
    fun resetSelectedPhotos() {
        GallerySelection.clearAllSelected()
        currentSelectedPhotos.clear()
        previousSelectedPhotos.clear()
        initSelectedPhotos()
        updateTitleText()
        // The map is only written when it already holds at least one snapshot.
        val instSelected = GallerySelection.setsByGroup
        if (instSelected.isEmpty()) {
            return
        }
        instSelected.put(instanceId, GallerySelection.selectedBeans.toMutableSet())
    }

    /**
     * Persists the source, secondary page, optional bundle and last index, so the gallery can
     * reopen where the user left it.
     */
    fun savePageState() {
        // A secondary page with the id "In Your Order" is never stored. Leaving it keeps the
        // previously saved state.
        if (secondaryPageId == "In Your Order") {
            return
        }
        // A secondary page's source takes precedence over the main source.
        val source = secondaryPageSource ?: currentSource
        val position = GalleryEventHub.lastIndex
        val secondaryPageId = this.secondaryPageId
        val secondaryPageBundle = this.secondaryPageBundle
        val store = GalleryPageStateManager.sharedPreferences.getStore()
        store.putString("source", source.name)
        store.putString("secondaryPageId", secondaryPageId)
        // The bundle is converted to a persistable bundle and then to a string. If conversion
        // throws, the error is printed and the other values are still stored.
        if (secondaryPageBundle != null) {
            try {
                store.putString("bundle", BundleConverter.saveToString(BundleConverter.toPersistableBundle(secondaryPageBundle)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The position may be -1 when no index is remembered.
        store.putInt(position)
    }

    /**
     * Queues the tap on the shared flow rather than handling it directly, so onGalleryClicked
     * handles taps one at a time.
     */
    override fun galleryClicked(bean: GalleryItem) {
        mainScope.launch {
            events.emit(bean)
        }
    }

    /**
     * Collector for queued taps. It ignores non-image items and taps that arrive while neither
     * active nor behind the preview, then runs the click flow and its post-processing.
     */
    private suspend fun onGalleryClicked(bean: GalleryItem) {
        // While the preview sits above this view's stopped activity, taps from the preview still
        // select photos here.
        val isInPreview = isNextToPreviewActivity
        if (!this@BaseSelectPhotoView.isActive && !isInPreview) {
            return
        }

        // Taps on items that are not images are ignored.
        if (!bean.isImageType()) {
            return
        }
        val willCallPostProcess = onPhotoClickProcess(bean)
        if (willCallPostProcess) {
            onPhotoClickPostProcess(bean)
        }
    }

    /**
     * True when the current activity is the preview and the stopped activity is the one hosting
     * this view.
     */
    private val isNextToPreviewActivity: Boolean
        get() {
            val currentActivity = GalleryManager.currentActivity
            val activity = activity
            val stoppedActivity = GalleryManager.stoppedActivity?.get()
            return currentActivity is GalleryPreviewActivity && activity == stoppedActivity
        }

    /**
     * Position of the current source in the update queue. It is -1 when the source is not queued.
     */
    val selectedSourceIndex: Int
        get() = SourceUpdateBus.queue.indexOf(currentSource)

    /**
     * Creates the progress dialog on first use and reuses it after that. It returns null while no
     * activity is available, so callers use safe calls.
     */
    private fun showProgress(title: String, msg: String): ProgressDialog? {
        var dialog = progressDialog
        if (dialog == null) {
            if (activity != null) {
                dialog = ProgressDialog(activity)
                progressDialog = dialog
            }
        }
        if (dialog != null) {
            dialog.setTitle(title)
            dialog.setMessage(msg)
            dialog.show()
        }
        return dialog
    }

    /**
     * Only dismisses the dialog. The same instance is shown again by the next showProgress.
     */
    private fun hideProgress() {
        progressDialog?.dismiss()
    }

    /**
     * The setter also copies the value into GalleryPageStateManager, so the gallery sees the mode
     * change without waiting for updateControlState.
     */
    var isHalfScreenSelectMode: Boolean
        get() = halfScreenMode
        set(halfScreenMode) {
            this.halfScreenMode = halfScreenMode
            GalleryPageStateManager.halfScreenMode = halfScreenMode
        }

    /**
     * Checks one item for select-all with CustomParams(false), selects it when allowed, and
     * returns the result so the caller can show warnings.
     */
    private suspend fun selectAllSelectItem(bean: GalleryItem): PhotoWillSelectReturnType {
        val photo = bean.toFPPhoto()

        val ret: PhotoWillSelectReturnType = checkPhotoAddValid(null, photo, CustomParams(false))
        // A result may end the whole select-all run. The current item can still be selected if it
        // is selectable.
        if (ret.interruptSelectAll) {
            stopSelectAll = true
        }

        if (ret.isSelectable) {
            awaitSelectPhoto(photo, null, false, false)
        }
        return ret
    }

    /**
     * Suspending form of selectPhoto. The caller waits until the black-bar step and the listener
     * notification finish. It returns without doing anything for an id already in this session's
     * picks.
     */
    internal suspend fun awaitSelectPhoto(photo: Photo, faceResult: WDFaceResult? = null, isCloseView: Boolean = false, multiAlbum: Boolean = true) {
        val bean = photo.toGalleryBean()
        val id = photo.getUniquePhotoId()
        if (currentSelectedPhotos.contains(id)) {
            return
        }

        if (enterMultiTilesWorkflow()) {
            previousSelectedPhotos.clear()
            previousSelectedPhotos.add(id)
        } else {
            currentSelectedPhotos.add(id)
        }

        rememberLastIndex(bean)
        GallerySelection.select(bean)

        lastSelectedPhoto = bean
        awaitNotifyPhotoSelected(photo, faceResult, isCloseView, multiAlbum)
    }

    // Runs face detection in the background and hands the result to the listener on the main thread.
    private fun doFaceDetect(photo: Photo, listener: (WDFaceResult?) -> Unit) {
        // doInBackground runs detection off the main thread, and onPostExecute delivers the
        // possibly null result on the main thread.
        val task = object : AsyncTask<Void, Void, WDFaceResult?>() {
            override fun doInBackground(vararg params: Void?): WDFaceResult? {
                return FaceDetectionManager.detectFromPhoto(photo)
            }

            override fun onPostExecute(result: WDFaceResult?) {
                listener(result)
            }
        }
        task.execute()
    }

    /**
     * Subclasses build concrete select-photo views from the mode, workflow, theme and parameter
     * options listed here.
     */
    abstract class Factory {
        abstract fun createSelectPhotoView(context: Context, fragmentManager: FragmentManager,
                                           sizeId: Int, isTilesWorkflow: Boolean, isTilesWorkflowBookmark: Boolean,
                                           pickerMode: SelectPhotoPicker.PickerMode,
                                           isRecentMode: Boolean,
                                           isSincePagesMode: Boolean,
                                           isTilesBookmarkAddPagesMode: Boolean,
                                           showPagerIndicatorBottom: Boolean,
                                           themeValue: String?,
                                           params: SelectPhotoParams?,
        ): BaseSelectPhotoView
    }
}
