/*
 * Shows a searchable grid of ShutterStock photos inside the photo picker and turns taps on it into
 * selections. onCreateView wires the search box, the optional category strip and the grid, then
 * calls onPageScrolled to start loading. The shared ShutterStockGalleryProvider streams photos
 * back through gotPhoto, and loadMore asks it for further pages. Selected photo ids live in
 * photoDataSource, and onPhotoIsClicked reports each change to the static
 * internalSelectPhotoUpdater, which decides whether a photo may be picked and what Next does.
 * Loading and tapping only work in ViewState.PhotoList, which a fresh fragment reaches only
 * through onPageScrolled.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apiclient.ApiObserver
import app.core3.AppState
import com.alnoro.jallator.workflow.pages.home.PhotoSelectionTracker
import com.zalrolix.fplib.FBYBaseFragment
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment.InternalSelectPhotoUpdater
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoRootView
import com.zalrolix.fplib.workflow.selectphoto.ViewState
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView.BORDER_IMAGE_STATUS
import com.zalrolix.fplib.workflow.selectphoto.common.CusGridLayoutManager
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.GridLayoutCustomRecyclerView
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.common.SpacesItemDecoration
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
import app.context.AppController
import app.context.SkipListener
import app.context.StringResources
import app.display.ScreenUtils
import app.drawer.StartActivityCallback
import app.event.ClearEvent
import androidx.core.content.res.ResourcesCompat
import app.facedata.base.FaceDetectionManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.json.JSONException
import org.json.JSONObject
import app.product.ProductType
import app.util2.BackgroundTask
import app.elrebex.CompatToast
import app.log.AnalyticsEvents
import app.log.HashUtils
import app.log.Logger
import java.io.Serializable

/**
 * Acts as the provider's gallery receiver and is passed to the photo adapter in onCreate.
 * onPageScrolled also hands it to shutterStockCategoryAdapter.refreshCategories.
 */
class ShutterStockSelectPhotoFragment : FBYBaseFragment(), IGalleryReceiver, PhotoSelectObserver,
    LoadMoreObserver, ShutterStockCategoryAdapter.RefreshCategoryObserver {
    /**
     * Number of grid columns. onCreateView picks 4 in landscape or 2 in portrait from the display.
     * updateLayout then overrides it with 8 or 2 and applies it to photoLayoutManager as the span
     * count.
     */
    var cPreferredThumbCount = 2
    /**
     * Set by newInstance and saved and restored by ordinal. gotPhoto drops photos whose from
     * differs from it, unless it is Source.RecentPhotos.
     */
    @JvmField
    var source: Source? = null

    private lateinit var shutterStockGalleryProvider: ShutterStockGalleryProvider
    var pickerMode = PickerMode.MODE_SELECTPHOTO

    /**
     * Gate for loading and tapping: setupGridSource and the item click listener only act in
     * ViewState.PhotoList. onPageScrolled sets that state once the provider reports a login.
     */
    var state: ViewState? = null
    /**
     * Album whose photos the grid shows; gotPhoto accepts only photos of an album with the same
     * id, compared ignoring case. It is replaced on every search or category change. Several
     * methods dereference it with !!, so it must be set before setupGridSource, loadMore or
     * isAllPhotosLoaded run.
     */
    var currentAlbum: Album? = null
    /**
     * Category chosen from the strip, or null for a manual search. loadMore and isAllPhotosLoaded
     * branch on it.
     */
    var selectedCategoryData: ShutterStockCategory.ShutterStockCategoryData? = null
    var photoRecyclerView: GridLayoutCustomRecyclerView? = null
    lateinit var photoLayoutManager: CusGridLayoutManager

    var m_savedInstanceState: Bundle? = null
    /**
     * Set by release; once it is true, gotPhoto ignores every further delivery.
     */
    var released = false
    lateinit var mixRecycleAdapters: ShutterStockRecycleViewAdapter
    lateinit var shutterStockCategoryAdapter: ShutterStockCategoryAdapter
    /**
     * Longer and shorter display side in pixels, kept up to date by updateLayout. shortScreenSlide
     * feeds the 120dp check in updateEmptyPhotoView.
     */
    var longScreenSlide: Int = 0
    var shortScreenSlide: Int = 0
    /**
     * Passed as the view argument of every updater callback and cleared in onDestroy.
     */
    var hostView: View? = null

    /**
     * Ids (Photo.id) of the photos selected here; an empty list means nothing is chosen.
     * onCreateView may replace it with the list the updater returns from getPreviewList.
     * isSelectedPhoto and all Next logic read it.
     */
    var photoDataSource = ArrayList<String>()
    /**
     * In single-select mode, set while one tap is handled so that a second tap arriving meanwhile
     * is dropped. It is cleared at the end of the handler, or when the thumbnail refuses
     * selection.
     */
    var mIsSingleSelecting: Boolean = false
    var progressIndicator: ProgressBar? = null
    /**
     * Last dialogs shown for FILE_TOO_LARGE and CANNOT_SELECT_DIALOG. They are kept so that a
     * second one is not stacked on top while the first is still showing.
     */
    var fileTooLargeDialog: AlertDialog? = null
    var cannotSelectDialog: AlertDialog? = null
    var emptyFolderView: RelativeLayout? = null
    /**
     * Read through isSingleSelectMode. onCreateView copies the intent's singlemode extra into it
     * only while it is still false, so an earlier true is never reset there.
     */
    var singleMode = false
    var dlgProgress: ProgressDialog? = null
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. It runs updateLayout and the delayed PriceReadyRunnable.
     */
    var handler = Handler()
    var mEmptyPhotoViewTxtTitle: TextView? = null
    var mEmptyInfoBottom: TextView? = null
    lateinit var searchCategoryEdit: EditText
    private lateinit var searchIcon: Drawable
    private lateinit var clearIcon: Drawable
    /**
     * Query handed to the provider for every load: type (manual or category), content text,
     * curated flag and default curated id list. Searches and category taps mutate this one object
     * rather than replacing it.
     */
    var shutterStockSearchType = ShutterStockSearchType()
    /**
     * Strip position tapped last. handleCategoryItemClick redraws it before storing the new
     * position; -1 skips that redraw.
     */
    var categoryCurrentPosition: Int = 0
    /**
     * Keeps only one curated-page request of loadMore in flight; it is cleared on both success and
     * failure.
     */
    var isLoadingMore: Boolean = false
    /**
     * Assigned only when showCategoryList is true; reading it otherwise throws, because the
     * lateinit is still uninitialized.
     */
    lateinit var mCategoryGrid: RecyclerView
    /**
     * False unless changed before onCreateView. It decides whether the category strip is shown,
     * and whether onPageScrolled loads categories or runs the default search.
     */
    var showCategoryList = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The adapter receives the fragment for both constructor parameters. The provider is a
        // shared instance, so setReceiver points its callbacks at this fragment. setupGridSource
        // and handleCategoryItemClick reclaim it if another receiver took over.
        mixRecycleAdapters = ShutterStockRecycleViewAdapter(this, this)
        shutterStockGalleryProvider = ShutterStockGalleryProvider.getInstance()
        shutterStockGalleryProvider.setReceiver(this)
        shutterStockCategoryAdapter = ShutterStockCategoryAdapter(activity, null)
    }

    /**
     * Item ids double as keys for onOptionsItemSelected. 10001 is the help entry, and the string
     * resource ids R.string.TXT_DONE and R.string.navigate_next serve as ids for the action items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // help menu item
        if (!AppController.getInstance().config.isHelpHidden() && AppController.getInstance().config.appName != ProductType.JallaTor) {
            menu.add(0, 10001, 0, null)
                .setIcon(R.drawable.ic_help_livechat)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        // Only these two product types get an action item, and never in single-select mode. The
        // no-duplicate pop mode shows Done and every other mode shows Next; both lead to
        // onNextPressed.
        if ((AppState.getAppName() == ProductType.PhotoTitles || AppState.getAppName() == ProductType.EasyTitle) && !isSingleSelectMode()) {
            if (pickerMode == PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE)
                menu.add(0, R.string.TXT_DONE, 0, R.string.TXT_DONE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            else
                menu.add(0, R.string.navigate_next, 0, R.string.navigate_next)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Restores only the fields that are still null, so values set by newInstance survive.
        // After recreation the fields start empty and come back from the ordinals and album
        // written in onSaveInstanceState. A missing key reads as 0, which restores the first enum
        // value.
        m_savedInstanceState = savedInstanceState
        try {
            if (savedInstanceState != null) {
                if (source == null) {
                    val iValue = savedInstanceState.getInt("source")
                    source = Source.values()[iValue]
                }
                if (state == null) {
                    val iValue = savedInstanceState.getInt("state")
                    state = ViewState.values()[iValue]
                }
                if (currentAlbum == null) {
                    val serializable: Serializable? = savedInstanceState.getSerializable("album")
                    if (serializable != null) {
                        currentAlbum = serializable as Album?
                    }
                }
            }

            // activity is asserted non-null; any failure in this block is only printed, leaving
            // the defaults in place.
            val intent = activity!!.intent
            if (intent != null && !isSingleSelectMode()) {
                setSingleSelectMode(intent.getBooleanExtra("singlemode", false))
            }
            // In each mode listed, a non-null preview list from the updater replaces
            // photoDataSource, so already chosen photos show as selected.
            if (pickerMode == PickerMode.MODE_SELECTPHOTO ||
                pickerMode == PickerMode.MODE_SINGLECHOICE ||
                pickerMode == PickerMode.MODE_SINGLECHOICE_NODUPLICATE ||
                pickerMode == PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE ||
                pickerMode == PickerMode.MODE_SELECTPHOTO_ADDPAGES
            ) {
                val updater = internalSelectPhotoUpdater
                if (updater != null && updater.getPreviewList() != null)
                    photoDataSource = updater.getPreviewList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Inflates with the picker theme layered over the activity instead of the inflater's own
        // context.
        val themedInflater = inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                R.style.Theme_VPI_SelectPhotos
            )
        )

        val view = themedInflater.inflate(R.layout.fplib_fragment_shutterstock, container, false)

        if (AppState.getLocaleManager() != null) {
            AppState.getLocaleManager().applyLocale()
        }
        (view.findViewById<SelectPhotoRootView>(R.id.selectphoto_root_view)).setSizeChangedObserver { width, height, _, _ ->
            handler.post { updateLayout(width, height) }
        }

        // The setup below assumes every view id exists in the layout. A failure anywhere stops the
        // rest of the setup, including the broadcast registration and the first load, and is only
        // printed.
        try {
            photoRecyclerView = view.findViewById<View>(R.id.recycleview) as GridLayoutCustomRecyclerView
            progressIndicator = view.findViewById<View>(R.id.progressIndicator) as ProgressBar

            // The display metrics give a first column count, but it is provisional: the grid is
            // created with two spans, and updateLayout sets the real count once sizes are known.
            // Example: a 1080x1920 display gives long side 1920, short side 1080 and 2 columns.
            val metric = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metric)
            val width = metric.widthPixels
            val height = metric.heightPixels
            if (width > height) {
                longScreenSlide = width
                shortScreenSlide = height
                cPreferredThumbCount = 4
            } else {
                longScreenSlide = height
                shortScreenSlide = width
                cPreferredThumbCount = 2
            }

            searchCategoryEdit = view.findViewById<View>(R.id.search_category_edit) as EditText
            searchCategoryEdit.inputType = InputType.TYPE_CLASS_TEXT

            // Bounds are set explicitly because setCompoundDrawables, used below, draws with each
            // drawable's own bounds rather than its intrinsic size.
            clearIcon = resources.getDrawable(android.R.drawable.presence_offline)
            searchIcon = ResourcesCompat.getDrawable(
                resources,
                R.drawable.icon_select_photo_search,
                null
            )!!
            clearIcon.setBounds(0, 0, clearIcon.intrinsicWidth, clearIcon.intrinsicHeight)
            searchIcon.setBounds(0, 0, searchIcon.intrinsicWidth, searchIcon.intrinsicHeight)

            // tapping the clear icon at the right edge empties the search text
            searchCategoryEdit.setOnTouchListener { _, event ->
                if (event.x > searchCategoryEdit.width - searchCategoryEdit.paddingRight - clearIcon.intrinsicWidth
                    && searchCategoryEdit.text.isNotEmpty()
                ) {
                    // Example: a 600px wide box with 16px right padding and a 48px icon treats
                    // touches past x = 536 as hits, but only while it holds text. Returning false
                    // afterwards lets the box handle the touch as usual.
                    searchCategoryEdit.setText("")
                    searchCategoryEdit.setCompoundDrawables(searchIcon, null, null, null)
                }
                false
            }

            searchCategoryEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Shows the clear icon only while there is text. Emptying the box schedules a
                // check after 1500 ms that searches only if the box is still empty by then.
                // manualSearch adds its own 500 ms wait, so a cleared box reloads about two
                // seconds later.
                override fun afterTextChanged(s: Editable?) {
                    val isEmpty = searchCategoryEdit.text.toString() == ""
                    searchCategoryEdit.setCompoundDrawables(
                        searchIcon,
                        null,
                        if (isEmpty) null else clearIcon,
                        null
                    )
                    if (isEmpty) {
                        AppState.getApplication().postMainDelayed(Runnable {
                            if (searchCategoryEdit.text.toString().isEmpty()) {
                                ScreenUtils.hideSoftKeyboard(activity)
                                manualSearch()
                            }
                        }, 1500L)
                    }

                }
            })

            // A hardware Enter key comes with its key event. Any other action falls through (false)
            // to default handling.
            searchCategoryEdit.setOnEditorActionListener { _, actionId, event ->
                if ((actionId != EditorInfo.IME_ACTION_DONE &&
                            actionId != EditorInfo.IME_ACTION_SEARCH &&
                            !(event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN))
                ) {
                    false
                } else {
                    ScreenUtils.hideSoftKeyboard(activity)
                    manualSearch()
                    true
                }
            }

            // Horizontal list of categories. Taps go to handleCategoryItemClick and then hide the
            // keyboard.
            if (showCategoryList) {
                mCategoryGrid = view.findViewById<View>(R.id.search_category_list) as RecyclerView
                mCategoryGrid.visibility = View.VISIBLE
                val horizontalLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                mCategoryGrid.layoutManager = horizontalLayoutManager
                mCategoryGrid.adapter = shutterStockCategoryAdapter
                shutterStockCategoryAdapter.notifyDataSetChanged()
                mCategoryGrid.requestFocus()
                ItemClickSupport
                    .addTo(mCategoryGrid)
                    .setOnItemClickListener { _, position, _ ->
                        handleCategoryItemClick(position)

                        ScreenUtils.hideSoftKeyboard(activity)
                    }
            }

            if (photoRecyclerView != null) {
                photoLayoutManager =
                    CusGridLayoutManager(photoRecyclerView!!.context, 2, LinearLayoutManager.VERTICAL, false)

                // Each photo takes one span. Any position past mPhotoList, such as a trailing row
                // the adapter adds, takes two.
                photoLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val size = mixRecycleAdapters.mPhotoList.size
                        return if (position < size) {
                            1
                        } else {
                            2
                        }
                    }
                })

                photoRecyclerView!!.recycledViewPool.setMaxRecycledViews(6, 30)
                photoRecyclerView!!.layoutManager = photoLayoutManager
                photoRecyclerView!!.addItemDecoration(SpacesItemDecoration(0))
                photoRecyclerView!!.adapter = mixRecycleAdapters
            }
            photoRecyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(recycleViewLayoutChangeListener)

            photoRecyclerView!!.addOnScrollListener(object : ShutterStockPagination(photoLayoutManager, 3) {
                override fun autoLoadNextPage(page: Int, totalItemsCount: Int, view: View) {}
            })

            ItemClickSupport
                .addTo(photoRecyclerView)
                .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, item: View?) {
                        app.log.Logger.d(ShutterStockSelectPhotoFragment.TAG, "click on " + position)
                        // The last adapter position and anything after it are ignored, so only the
                        // items before it react to taps.
                        if (position >= mixRecycleAdapters.itemCount - 1) {
                            return
                        }

                        // The work runs on the UI thread, and only in ViewState.PhotoList with a
                        // known album; a tap with a null item view is dropped.
                        if (state === ViewState.PhotoList) {
                            activity!!.runOnUiThread {
                                if (item != null && currentAlbum != null) {
                                    val photo = mixRecycleAdapters.getItem(position)
                                    if (photo == null) {
                                        Logger.e(
                                            ShutterStockSelectPhotoFragment.TAG,
                                            "photo = null"
                                        )
                                        return@runOnUiThread
                                    }
                                    if (isSingleSelectMode() && mIsSingleSelecting) {
                                        return@runOnUiThread
                                    }
                                    if (isSingleSelectMode()) {
                                        mIsSingleSelecting = true
                                    }
                                    // A thumbnail that reports it cannot be selected ends the tap
                                    // and clears the single-select flag.
                                    val borderImageView = item.findViewById<View>(R.id.photoThumb) as BorderImageView?
                                    if (borderImageView != null && !borderImageView.canSelected()) {
                                        mIsSingleSelecting = false
                                        return@runOnUiThread
                                    }
                                    // Fills in a missing contributor name from ShutterStockManager
                                    // by contributor id before the photo is handed on.
                                    if (TextUtils.isEmpty(photo.contributorName) && !TextUtils.isEmpty(photo.contributor)) {
                                        val name = ShutterStockManager.getContributorByID(photo.contributor)
                                        if (!TextUtils.isEmpty(name)) {
                                            photo.contributorName = name
                                        }
                                    }
                                    AnalyticsHolder.listener?.onEvent(ClearEvent())

                                    // onPhotoIsClicked does the selection. In
                                    // MODE_SINGLECHOICE_NODUPLICATE, _processSingleSelection then
                                    // deals with a previously selected photo's thumbnail.
                                    onPhotoIsClicked(currentAlbum!!.name, photo, currentAlbum!!, borderImageView, true)
                                    if (pickerMode === PickerMode.MODE_SINGLECHOICE_NODUPLICATE) {
                                        _processSingleSelection(photo)
                                    }
                                    // The tapped position is stored both on the album and in the
                                    // provider.
                                    currentAlbum!!.latestPosition = position
                                    shutterStockGalleryProvider.setOperatedPosition(currentAlbum, source, position)
                                    if (isSingleSelectMode()) {
                                        mIsSingleSelecting = false
                                    }
                                }
                            }
                        }
                    }

                })  // on item click.

            photoRecyclerView!!.setEnableSwipeMove(false)

            emptyFolderView = view.findViewById<View>(R.id.emptyPhotoView) as RelativeLayout
            mEmptyInfoBottom = view.findViewById<View>(R.id.emptyPhotoViewTxtInfo) as TextView
            mEmptyPhotoViewTxtTitle = view.findViewById<View>(R.id.emptyPhotoViewTxtTitle) as TextView

            // Every cart_date_updated local broadcast redraws the grid through updateNotification;
            // onDestroyView unregisters it.
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(updateNotification, IntentFilter("cart_date_updated"))

            // Starts loading once the views exist; nothing happens until the provider reports a
            // login.
            onPageScrolled()

            // showTip lives in the companion, so the popup anchored on the search box appears only
            // for the first fragment created in the process.
            if (showTip) {
                shutterStockGalleryProvider.showPopupWindow(activity, searchCategoryEdit)
                showTip = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    /**
     * Redraws every grid item. Errors are logged instead of escaping the broadcast callback.
     */
    var updateNotification: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                mixRecycleAdapters.notifyDataSetChanged()
            } catch (e: Exception) {
                Logger.e(ShutterStockSelectPhotoFragment.TAG, e.toString())
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hostView = null
    }

    /**
     * Removes the one-shot layout listener in case it never fired, then drops the broadcast
     * receiver.
     */
    override fun onDestroyView() {
        if (photoRecyclerView != null) {
            photoRecyclerView!!.viewTreeObserver.removeOnGlobalLayoutListener(recycleViewLayoutChangeListener)
        }
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(updateNotification)
        }
        super.onDestroyView()
    }

    /**
     * The photo picker, when set, is cast to PhotoSelectionTracker, so any other picker type
     * throws here. PhotoBooks always takes the default path. Otherwise a registered updater
     * decides what Next does through ProcessingNextOperation, after a toast when nothing is
     * selected. Without an updater the default path runs.
     */
    fun onNextPressed() {
        if (AppController.getInstance().photoPicker != null) {
            (AppController.getInstance().photoPicker as PhotoSelectionTracker).onNextButtonTapped()
            (AppController.getInstance().photoPicker as PhotoSelectionTracker).onSelectionConfirmed()
        }
        if (AppState.getAppName() == ProductType.PhotoBooks) {
            onNextPressedDefault()
        } else if (internalSelectPhotoUpdater != null) {
            if (photoDataSource.size <= 0) {
                CompatToast.makeText(
                    activity, StringResources.getString(
                        R.string.pt_select_photo_to_continue
                    ), 0
                ).show()
            }
            internalSelectPhotoUpdater!!.ProcessingNextOperation(this)
        } else {
            onNextPressedDefault()
        }
    }

    /**
     * With nothing selected, the two no-duplicate modes and MODE_SELECTPHOTO_ADDPAGES leave the
     * screen instead of complaining. ADDPAGES cancels and continues through goNextActivity; the
     * other two go back and then cancel. Any other mode shows a toast and stays, and a non-empty
     * selection always continues through goNextActivity.
     */
    fun onNextPressedDefault() {
        if (photoDataSource.size <= 0) {
            if (pickerMode == PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE
                || pickerMode == PickerMode.MODE_SINGLECHOICE_NODUPLICATE
                || pickerMode == PickerMode.MODE_SELECTPHOTO_ADDPAGES
            ) {

                if (pickerMode == PickerMode.MODE_SELECTPHOTO_ADDPAGES) {
                    internalSelectPhotoUpdater?.cancelled()
                    goNextActivity()
                } else {
                    activity!!.onBackPressed()
                    internalSelectPhotoUpdater?.cancelled()
                }
            } else {
                CompatToast.makeText(
                    activity, StringResources.getString(
                        R.string.pt_select_photo_to_continue
                    ), 0
                ).show()
            }
        } else
            goNextActivity()
    }

    /**
     * Saves all selected albums before handling any item. Skip first runs skipClick, then the same
     * Next logic as Done and Next. Home goes back and finishes the activity. The help id needs the
     * callback to be a StartActivityCallback, whose activity shows the help sheet. Every item is
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        BaseGalleryProvider.saveAllSelectedAlbumsToPersitData()
        if (item.itemId == R.string.navigate_next || item.itemId == R.string.TXT_SKIP || item.itemId == R.string.TXT_DONE) {
            if (item.itemId == R.string.TXT_SKIP) {
                skipClick()
            }
            onNextPressed()
        } else if (item.itemId == android.R.id.home) {
            if (activity != null) {
                activity!!.onBackPressed()
                activity!!.finish()
            }
        } else if (item.itemId == 10001 && AppController.getInstance().activityCallback != null) {
            val activityCallback = AppController.getInstance().activityCallback
            val fragmentManager = childFragmentManager
            val hostActivity = (activityCallback as StartActivityCallback).activity
            hostActivity.showHelpSheet(fragmentManager)
        }
        return true
    }

    /**
     * Adds, toggles or refuses one photo and returns the border state the thumbnail should show.
     * The four paths are: not single-select and not MODE_SINGLECHOICE_NODUPLICATE;
     * MODE_SINGLECHOICE_NODUPLICATE; single-select with MODE_SELECTPHOTO_POP_NODUPLICATE; and
     * single-select in any other mode. A path that opens a dialog returns before the user answers,
     * and the dialog's Yes adds the id later.
     */
    fun onPhotoIsClicked(albumName: String?, photo: Photo?, album: Album, view: BorderImageView?, fromClick: Boolean): BORDER_IMAGE_STATUS {
        if (!isSingleSelectMode() && !isSingleNoDuplicateSelectMode()) {
            var selResult = BORDER_IMAGE_STATUS.NONE_SELECTED

            // A null photo changes nothing on this path.
            if (photo == null) {
                return selResult
            }
            val fKey = photo.id

            // A selected photo is toggled off and the updater is told. The returned state comes
            // from isSelectedPhoto, which no longer finds its id.
            if (photoDataSource.contains(fKey)) {
                photoDataSource.remove(fKey)
                internalSelectPhotoUpdater?.internalPhotoUnselected(hostView, albumName, photo)
                selResult = isSelectedPhoto(photo)
            } else if (internalSelectPhotoUpdater != null) {
                // checkPhotoAddValid has already queued the cannot-select or too-large dialog when
                // the verdict calls for one.
                val returnResult: PhotoWillSelectReturnType =
                    checkPhotoAddValid(albumName, photo, activity!!, CustomParams(fromClick))
                if (returnResult.isSelectable()) {
                    // COVER_CAN_SELECT skips the already-selected warning. Otherwise a photo
                    // reported as selected on another page asks first, and only Yes adds it and
                    // redraws its cell, or the whole grid if the adapter cannot locate it.
                    if (returnResult != PhotoWillSelectReturnType.COVER_CAN_SELECT
                        && isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED
                    ) {
                        alertAlreadySelectMessage(
                            albumName,
                            photo,
                            album,
                            view,
                            DialogInterface.OnClickListener { dialog, which ->
                                photoDataSource.add(fKey)
                                internalSelectPhotoUpdater!!.internalPhotoSelected(
                                    hostView,
                                    albumName,
                                    photo,
                                    album,
                                    null,
                                    fromClick
                                )

                                val position = mixRecycleAdapters.getPositionFromPhoto(photo)
                                if (position != -1) {
                                    mixRecycleAdapters.notifyItemChanged(position)
                                } else {
                                    mixRecycleAdapters.notifyDataSetChanged()
                                }
                            })
                        selResult = isSelectedPhoto(photo)
                    } else {
                        // Direct selection: the id is added, the updater is told, and
                        // onNextPressed runs straight after.
                        photoDataSource.add(fKey)
                        selResult = BORDER_IMAGE_STATUS.PAGE_SELECTED
                        internalSelectPhotoUpdater!!.internalPhotoSelected(
                            hostView,
                            albumName,
                            photo,
                            album,
                            null,
                            fromClick
                        )
                        onNextPressed()
                    }
                } else if (returnResult == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                    showConfirmDialog(
                        returnResult,
                        activity!!,
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            photoDataSource.add(fKey)
                            internalSelectPhotoUpdater!!.internalPhotoSelected(
                                hostView,
                                albumName,
                                photo,
                                album,
                                null,
                                fromClick
                            )

                            val position = mixRecycleAdapters.getPositionFromPhoto(photo)
                            if (position != -1) {
                                mixRecycleAdapters.notifyItemChanged(position)
                            } else {
                                mixRecycleAdapters.notifyDataSetChanged()
                            }
                            updateTitleText()
                            dialog.dismiss()
                        },
                        DialogInterface.OnClickListener { dialog: DialogInterface, _ ->
                            dialog.dismiss()
                            onNextPressed()
                        })
                    selResult = BORDER_IMAGE_STATUS.NO_CHANGES
                } else {
                    selResult = BORDER_IMAGE_STATUS.NO_CHANGES
                }
            } else {
                photoDataSource.add(fKey)
                selResult = BORDER_IMAGE_STATUS.PAGE_SELECTED
            }
            return selResult
        }
        // Single choice without duplicates; photo must not be null here. The updater call waits
        // for doFaceDetect so the face result travels with the photo. It is then followed by
        // onNextPressed, or in the dialog paths by dismiss, which finishes the activity.
        if (isSingleNoDuplicateSelectMode()) {
            var selResult = BORDER_IMAGE_STATUS.NONE_SELECTED
            val fKey = photo!!.id

            if (photoDataSource.contains(fKey)) {
                photoDataSource.remove(fKey)
                internalSelectPhotoUpdater?.internalPhotoUnselected(hostView, albumName, photo)
                selResult = isSelectedPhoto(photo)
            } else if (internalSelectPhotoUpdater != null) {
                val returnResult: PhotoWillSelectReturnType =
                    checkPhotoAddValid(albumName, photo, activity!!, CustomParams(fromClick))
                if (returnResult.isSelectable()) {
                    if (returnResult == PhotoWillSelectReturnType.COVER_CAN_SELECT
                        || isSelectedPhoto(photo) != BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED
                    ) {
                        photoDataSource.add(fKey)
                        selResult = BORDER_IMAGE_STATUS.PAGE_SELECTED
                        doFaceDetect(photo, object : FaceDetectListener {
                            override fun onPostFaceDetect(result: WDFaceResult?) {
                                internalSelectPhotoUpdater?.internalPhotoSelected(
                                    hostView,
                                    albumName,
                                    photo,
                                    album,
                                    result,
                                    fromClick
                                )
                                onNextPressed()
                            }
                        })
                        return selResult
                    }
                    // The confirmation uses the verdict's own title and message when both are
                    // present, and the generic already-selected dialog otherwise.
                    if (!TextUtils.isEmpty(returnResult.dialogMessage) && !TextUtils.isEmpty(returnResult.dialogTitle)) {
                        alertAlreadySelectMessage(
                            returnResult.dialogTitle,
                            returnResult.dialogMessage,
                            DialogInterface.OnClickListener { dialog, which ->
                                photoDataSource.add(fKey)
                                doFaceDetect(photo, object : FaceDetectListener {
                                    override fun onPostFaceDetect(result: WDFaceResult?) {
                                        internalSelectPhotoUpdater?.internalPhotoSelected(
                                            hostView,
                                            albumName,
                                            photo,
                                            album,
                                            result,
                                            fromClick
                                        )

                                        val position = mixRecycleAdapters.getPositionFromPhoto(photo)
                                        if (position != -1) {
                                            mixRecycleAdapters.notifyItemChanged(position)
                                        } else {
                                            mixRecycleAdapters.notifyDataSetChanged()
                                        }
                                        dismiss()
                                    }
                                })
                            })
                    } else {
                        alertAlreadySelectMessage(
                            albumName,
                            photo,
                            album,
                            view,
                            DialogInterface.OnClickListener { dialog, which ->
                                photoDataSource.add(fKey)
                                doFaceDetect(photo, object : FaceDetectListener {
                                    override fun onPostFaceDetect(result: WDFaceResult?) {
                                        internalSelectPhotoUpdater?.internalPhotoSelected(
                                            hostView,
                                            albumName,
                                            photo,
                                            album,
                                            result,
                                            fromClick
                                        )

                                        val position = mixRecycleAdapters.getPositionFromPhoto(photo)
                                        if (position != -1) {
                                            mixRecycleAdapters.notifyItemChanged(position)
                                        } else {
                                            mixRecycleAdapters.notifyDataSetChanged()
                                        }
                                        dismiss()
                                    }
                                })
                            })
                    }
                    // The thumbnail stays unchanged until the user answers.
                    selResult = BORDER_IMAGE_STATUS.NO_CHANGES
                } else if (returnResult == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                    showConfirmDialog(
                        returnResult,
                        activity!!,
                        DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                            photoDataSource.add(fKey)
                            doFaceDetect(photo, object : FaceDetectListener {
                                override fun onPostFaceDetect(result: WDFaceResult?) {
                                    internalSelectPhotoUpdater?.internalPhotoSelected(
                                        hostView,
                                        albumName,
                                        photo,
                                        album,
                                        result,
                                        fromClick
                                    )

                                    val position = mixRecycleAdapters.getPositionFromPhoto(photo)
                                    if (position != -1) {
                                        mixRecycleAdapters.notifyItemChanged(position)
                                    } else {
                                        mixRecycleAdapters.notifyDataSetChanged()
                                    }
                                    updateTitleText()
                                    dialog.dismiss()
                                }
                            })
                        },
                        DialogInterface.OnClickListener { dialog: DialogInterface, _ ->
                            dialog.dismiss()
                            onNextPressed()
                        })
                    selResult = BORDER_IMAGE_STATUS.NO_CHANGES
                }
                // Runs after every outcome of the updater path except the early return for a
                // direct selection.
                refreshGrid()
            } else {
                // Without an updater the photo is added with no checks.
                photoDataSource.add(fKey)
                selResult = BORDER_IMAGE_STATUS.PAGE_SELECTED
            }
            return selResult
        }
        // Reached only in single-select mode with MODE_SELECTPHOTO_POP_NODUPLICATE. Unlike the
        // first path, the selectability check comes before the toggle, so a selected photo is
        // removed only while the updater still reports it selectable. Without an updater this path
        // falls through to NONE_SELECTED.
        if (isMultipleNoDuplicateMode()) {
            var selResult = BORDER_IMAGE_STATUS.NONE_SELECTED

            if (photo == null) {
                return selResult
            }
            val fKey = getDataSourceKeyBySourceType(photo)

            if (internalSelectPhotoUpdater != null) {
                val returnResult: PhotoWillSelectReturnType =
                    checkPhotoAddValid(
                        albumName,
                        photo,
                        activity!!,
                        CustomParams(fromClick)
                    )
                if (returnResult.isSelectable()) {
                    if (isSelectedPhoto(photo) == BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED) {
                        alertAlreadySelectMessage(
                            albumName,
                            photo,
                            album,
                            view,
                            DialogInterface.OnClickListener { dialog, which ->
                                photoDataSource.add(fKey)
                                internalSelectPhotoUpdater!!.internalPhotoSelected(
                                    hostView,
                                    albumName,
                                    photo,
                                    album,
                                    null,
                                    fromClick
                                )

                                val position = mixRecycleAdapters.getPositionFromPhoto(photo)
                                if (position != -1) {
                                    mixRecycleAdapters.notifyItemChanged(position)
                                } else {
                                    mixRecycleAdapters.notifyDataSetChanged()
                                }
                                updateTitleText()
                            })
                        selResult = BORDER_IMAGE_STATUS.NO_CHANGES
                    } else if (photoDataSource.contains(fKey)) {
                        photoDataSource.remove(fKey)
                        internalSelectPhotoUpdater?.internalPhotoUnselected(hostView, albumName, photo)
                        selResult = isSelectedPhoto(photo)
                    } else {
                        // The contains check keeps the list free of duplicate ids.
                        if (!photoDataSource.contains(fKey)) {
                            photoDataSource.add(fKey)
                        }
                        selResult = BORDER_IMAGE_STATUS.PAGE_SELECTED
                        internalSelectPhotoUpdater!!
                            .internalPhotoSelected(hostView, albumName, photo, album, null, fromClick)
                    }
                } else if (returnResult == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                    showConfirmDialog(
                        returnResult,
                        activity!!,
                        DialogInterface.OnClickListener { dialog, which ->
                            if (!photoDataSource.contains(fKey)) {
                                photoDataSource.add(fKey)
                            }
                            internalSelectPhotoUpdater?.internalPhotoSelected(hostView, albumName, photo, album, null, fromClick)
                            refreshGrid()
                            updateTitleText()
                        },
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            onNextPressed()
                        })
                } else if (returnResult == PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG) {
                    selResult = isSelectedPhoto(photo)
                }
                return selResult
            }
        } else {
            if (internalSelectPhotoUpdater == null) {
                dismiss()
                return BORDER_IMAGE_STATUS.PAGE_SELECTED
            }
            val fKey = getDataSourceKeyBySourceType(photo!!)
            if (checkPhotoAddValid(albumName, photo, activity!!, CustomParams(fromClick)).isSelectable()) {
                photoDataSource.add(fKey)
                doFaceDetect(photo, object : FaceDetectListener {
                    override fun onPostFaceDetect(result: WDFaceResult?) {
                        internalSelectPhotoUpdater?.internalPhotoSelected(
                            hostView,
                            albumName,
                            photo,
                            album,
                            result,
                            fromClick
                        )
                        dismiss()
                    }
                })
                return BORDER_IMAGE_STATUS.PAGE_SELECTED
            }
        }
        return BORDER_IMAGE_STATUS.NONE_SELECTED
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Enums are stored by ordinal, so reordering Source or ViewState changes what an existing
     * bundle restores to.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (source != null) {
            outState.putInt("source", source!!.ordinal)
        }
        if (state != null) {
            outState.putInt("state", state!!.ordinal)
        }
        if (currentAlbum != null) {
            outState.putSerializable("album", currentAlbum)
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * After a 300 ms delay on handler, hides the progress bar and continues through
     * goNextActivity.
     */
    fun priceReadyNow() {
        try {
            var priceReadyRunnable = PriceReadyRunnable()
            handler.postDelayed(priceReadyRunnable, 300)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Brings the grid back if the empty view was showing, then redraws all items.
     */
    override fun refreshGrid() {
        try {
            val emptyView = emptyFolderView
            if (emptyView != null && emptyView.visibility == View.VISIBLE) {
                emptyView.visibility = View.INVISIBLE
                photoRecyclerView!!.visibility = View.VISIBLE
            }
            mixRecycleAdapters.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * After this, gotPhoto ignores deliveries, and the grid loses its adapter and click handling;
     * nothing here reverses it.
     */
    override fun release() {
        released = true
        if (photoRecyclerView != null) {
            ItemClickSupport.removeFrom(photoRecyclerView!!)
            photoRecyclerView!!.adapter = null
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again.
     */
    fun clearPhotoDataSource() {
        photoDataSource.clear()
        refreshGrid()
        if (activity != null) {
            activity!!.invalidateOptionsMenu()
        }
    }

    /**
     * Retries with double the sample size after an exception or OutOfMemoryError, until the sample
     * size reaches 1024; memory errors also call System.gc() first. With retry true even the first
     * try doubles. Fresh Options (sample 0) decode at 2, then 4, 8 and so on. A failure at 512
     * retries at 1024, and a failure there returns null.
     */
    fun decodeSafeImage(context: Context?, resId: Int, options: BitmapFactory.Options, retry: Boolean): Bitmap? {
        try {
            options.inSampleSize = maxOf(1, options.inSampleSize) * if (retry) 2 else 1
            return BitmapFactory.decodeResource(resources, resId, options)
        } catch (e: Exception) {
            e.printStackTrace()
            if (retry && options.inSampleSize < 1024) {
                return decodeSafeImage(context, resId, options, true)
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            System.gc()
            if (retry && options.inSampleSize < 1024) {
                return decodeSafeImage(context, resId, options, true)
            }
        }
        return null
    }

    /**
     * Starts from default options; decodeSafeImage picks the sample sizes tried.
     */
    fun loadBitmap(resId: Int): Bitmap? {
        val options = BitmapFactory.Options()
        return decodeSafeImage(context, resId, options, true)
    }

    /**
     * Only re-enables selection on the thumbnail when its cell is currently laid out.
     * photoDataSource is not changed, and an off-screen position does nothing.
     */
    fun setUnselected(position: Int) {
        if (currentAlbum != null) {
            var photo: Photo? = null
            if ((mixRecycleAdapters.getItem(position)).also { photo = it } == null) {
                Logger.e(ShutterStockSelectPhotoFragment.TAG, "photo = null")
                return
            }

            val viewer = photoLayoutManager.findViewByPosition(position)
            if (viewer != null) {
                val borderImageView = viewer.findViewById<BorderImageView>(R.id.photoThumb)
                if (borderImageView != null) {
                    if (!borderImageView.canSelected()) {
                        borderImageView.setCanSelected(true)
                    }
                }
            }
        }

    }

    override fun gotAlbum(album: Album?) {
    }

    /**
     * Scrolls to the remembered index once loading ends, then clears the index and the provider's
     * last photo id so this happens once. Index 0 is already the top, so only values above 0
     * scroll. Always returns false.
     */
    override fun finishGotAlbum(album: Album?): Boolean {
        if (mixRecycleAdapters.getLastSelectedIndex() > 0) {
            photoRecyclerView!!.scrollToPosition(mixRecycleAdapters.getLastSelectedIndex())
            shutterStockGalleryProvider.clearLastPhotoId()
            mixRecycleAdapters.setLastSelectedIndex(-1)
        }

        return false
    }

    override fun gotCachePhotos(album: Album?, pSource: Source?, photos: List<Photo>?) {
    }

    override fun gotPhotos(album: Album?, pSource: Source?, photos: List<Photo>?) {
    }

    override fun gotCover(album: Album?, bm: Bitmap?) {
    }

    /**
     * Receives each photo from the provider; album and photo both null mark the end of a load.
     * Photos from another source are dropped unless this fragment shows Source.RecentPhotos.
     * Photos of another album are ignored too, and the progress bar hides only for the current
     * album or the end signal.
     */
    override fun gotPhoto(album: Album?, photo: Photo?) {
        try {
            if (released) {
                return
            }

            if (photo != null && (photo!!.from !== source && source !== Source.RecentPhotos)) {
                return
            }

            try {
                // An end signal with nothing in the adapter shows the empty view in place of the
                // grid.
                if (album == null && photo == null) {
                    if (mixRecycleAdapters != null && mixRecycleAdapters.getPhotoCount() <= 0) {
                        emptyFolderView!!.visibility = View.VISIBLE
                        updateEmptyPhotoView()
                        photoRecyclerView!!.visibility = View.INVISIBLE
                    }
                    hideProgress()
                    ScreenUtils.hideSoftKeyboard(activity)
                } else {
                    // Any other delivery brings the grid back from the empty view.
                    if (emptyFolderView != null && emptyFolderView!!.visibility == View.VISIBLE) {
                        emptyFolderView!!.visibility = View.INVISIBLE
                        photoRecyclerView!!.visibility = View.VISIBLE
                    }
                    // Album ids are compared ignoring case. A photo marks the album as having
                    // photos and is added with the provider's last photo id, while a null photo
                    // just redraws.
                    if (album != null && album!!.id != null && currentAlbum != null && album!!.id.equals(
                            currentAlbum!!.id,
                            ignoreCase = true
                        )
                    ) {
                        if (photo != null) {
                            if (!currentAlbum!!._hasPhotos)
                                currentAlbum!!._hasPhotos = true
                            mixRecycleAdapters.addPhoto(photo!!, shutterStockGalleryProvider.getLastPhotoId())
                        } else {
                            mixRecycleAdapters.notifyDataSetChanged()
                        }
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (album != null && currentAlbum != null && album!!.id != null && album!!.id.equals(
                    currentAlbum!!.id,
                    true
                )) {
                hideProgress()
            }
            Logger.d(ShutterStockSelectPhotoFragment.TAG, "gotPhoto end")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun gotThumb(album: Album?, photo: Photo?, bm: Bitmap?) {
    }

    override fun loginSuccess() {
    }

    override fun loginFailed() {
    }

    override fun processError() {
    }

    /**
     * A fresh login starts loading the same way as onCreateView does.
     */
    override fun relogin() {
        onPageScrolled()
    }

    /**
     * Without an updater every photo is CAN_SELECT. Otherwise the updater's verdict is returned,
     * after the matching dialog is queued for CANNOT_SELECT_DIALOG or FILE_TOO_LARGE, so callers
     * never show those two themselves.
     */
    fun checkPhotoAddValid(
        albumName: String?,
        photo: Photo,
        activity: Activity,
        params: CustomParams
    ): PhotoWillSelectReturnType {
        var checkResult = PhotoWillSelectReturnType.CAN_SELECT
        val updater = internalSelectPhotoUpdater
        if (updater != null) {
            checkResult = updater.internalPhotoWillSelect(albumName, photo, params)
            if (checkResult == PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG) {
                showCannotSelectDialog(checkResult, activity)
            } else if (checkResult == PhotoWillSelectReturnType.FILE_TOO_LARGE) {
                showFileTooLargeDialog(checkResult, activity)
            }
        }
        return checkResult
    }

    /**
     * Selected means the id is in photoDataSource. Otherwise the single-choice modes report
     * NO_CHANGES and all others NONE_SELECTED; these three are the only results.
     */
    override fun isSelectedPhoto(photo: Photo): BORDER_IMAGE_STATUS {
        return if (photoDataSource.contains(photo.id)) BORDER_IMAGE_STATUS.PAGE_SELECTED else if (pickerMode === PickerMode.MODE_SINGLECHOICE_NODUPLICATE
            || pickerMode === PickerMode.MODE_SINGLECHOICE
        ) {
            BORDER_IMAGE_STATUS.NO_CHANGES
        } else {
            BORDER_IMAGE_STATUS.NONE_SELECTED
        }
    }

    /**
     * A square display counts as portrait.
     */
    fun isLandscape(): Boolean {
        val defaultDisplay: Display = (activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val metric = DisplayMetrics()
        defaultDisplay.getMetrics(metric)
        return metric.widthPixels > metric.heightPixels
    }

    fun isSingleNoDuplicateSelectMode(): Boolean {
        return pickerMode === PickerMode.MODE_SINGLECHOICE_NODUPLICATE
    }

    fun isMultipleNoDuplicateMode(): Boolean {
        return pickerMode === PickerMode.MODE_SELECTPHOTO_POP_NODUPLICATE
    }

    fun setSingleSelectMode(singleMode: Boolean) {
        this.singleMode = singleMode
    }

    /**
     * A curated category asks ShutterStockManager whether its list has ended. Any other category,
     * and a manual search, count as loaded once the provider's photo count for the album name is
     * not above the adapter's item count, e.g. 40 known and 40 shown. A category-less search of
     * any other type is treated as complete. The count paths need currentAlbum.
     */
    override fun isAllPhotosLoaded(): Boolean {
        if (selectedCategoryData != null) {
            if (selectedCategoryData!!.is_curated) {
                return ShutterStockManager.getCuratedListEnded()
            } else {
                return shutterStockGalleryProvider.getPhotoCountByAlbum(currentAlbum!!.name) <=
                        mixRecycleAdapters.itemCount
            }
        } else {
            val allLoaded = true
            if (shutterStockSearchType.type === ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL) {
                return shutterStockGalleryProvider.getPhotoCountByAlbum(currentAlbum!!.name) <=
                        mixRecycleAdapters.itemCount
            }
            return allLoaded
        }
    }

    /**
     * A manual search with no selected category asks for its next page in the last branch.
     */
    override fun loadMore() {
        // Category pages come from the curated list, and only one request runs at a time. The page
        // number rises before the request: curPage 2 asks for page 3. On success the provider
        // fetches the album's next page. On failure the requested category's page goes back to 2,
        // even if another category was picked meanwhile.
        if (selectedCategoryData != null) {
            if (selectedCategoryData!!.is_category) {
                if (isLoadingMore) {
                    return
                }
                // Marks the category as curated, which isAllPhotosLoaded reads.
                selectedCategoryData!!.is_curated = true
                var nPage = ++selectedCategoryData!!.curPage
                val requestedCategory = selectedCategoryData!!
                isLoadingMore = true
                shutterStockCategoryAdapter.getMoreCuratedImages(
                    selectedCategoryData!!.name,
                    nPage.toString(),
                    object : ApiObserver<JSONObject>() {
                        override fun onSuccess(response: JSONObject?) {
                            isLoadingMore = false
                            if (shutterStockGalleryProvider != null) {
                                shutterStockGalleryProvider.getShutterStokeNextPage(
                                    currentAlbum!!,
                                    shutterStockSearchType
                                )
                            }
                        }

                        override fun onFailure(error: String?) {
                            isLoadingMore = false
                            requestedCategory.curPage--
                        }

                        override fun onFinish() {
                        }
                    })
            } else {
                if (shutterStockGalleryProvider != null) {
                    shutterStockGalleryProvider.getShutterStokeNextPage(
                        currentAlbum!!,
                        shutterStockSearchType
                    )
                }
            }
        } else if (shutterStockSearchType.type === ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL) {
            if (shutterStockGalleryProvider != null)
                shutterStockGalleryProvider.getShutterStokeNextPage(
                    currentAlbum!!,
                    shutterStockSearchType
                )
        }
    }

    /**
     * The token is treated as a category id, and an empty one just reloads the current query.
     * Otherwise the matching category becomes the selection and the search type mirrors it. A true
     * category forces the category type, curated mode and its curated id list. Without a match
     * currentAlbum is cleared before reloading.
     */
    override fun refreshTokenFinished(token: String?) {
        var key = token
        if (TextUtils.isEmpty(key)) {
            setupGridSource(false)
            return
        }

        val categoryPos = shutterStockCategoryAdapter.getItemPositionById(key)
        val temp = shutterStockCategoryAdapter.getItem(categoryPos)
        if (temp != null) {
            selectedCategoryData = temp
            shutterStockSearchType.content = selectedCategoryData!!.name
            shutterStockSearchType.type = if (selectedCategoryData!!.is_category) ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY else ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
            shutterStockSearchType.isCurated = selectedCategoryData!!.is_curated

            if (selectedCategoryData!!.is_category) {
                shutterStockSearchType.type = ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY
                shutterStockSearchType.defaultCuratedList = selectedCategoryData!!.curated_image_ids
                shutterStockSearchType.isCurated = true
            }
            currentAlbum = ShutterStockCategory.convertToAlbum(selectedCategoryData)
            setupGridSource(true)
        } else {
            currentAlbum = null
            setupGridSource(false)
        }
    }

    /**
     * Callback for doFaceDetect; the result may be null.
     */
    interface FaceDetectListener {
        fun onPostFaceDetect(result: WDFaceResult?)
    }

    /**
     * Looks up a cached result first, in onPreExecute; only a miss shows the loading dialog and
     * runs detection in doInBackground. onPostExecute closes the dialog while the activity is
     * still alive. It always calls the listener, with whatever result there is, possibly null.
     */
    private fun doFaceDetect(photo: Photo, detectListener: FaceDetectListener?) {
        object : BackgroundTask() {
            private var mResult: WDFaceResult? = null
            var pb: ProgressDialog? = null
            override fun doInBackground() {
                if (mResult == null) {
                    FaceDetectionManager.getInstance()
                    mResult = FaceDetectionManager.detectFromPhoto(photo)
                }
            }

            override fun onPostExecute() {
                if (activity != null && !activity!!.isFinishing) {
                    pb?.dismiss()
                }
                detectListener?.onPostFaceDetect(mResult)
            }

            override fun onPreExecute() {
                super.onPreExecute()

                mResult = FaceDetectionManager.getInstance().queryCachedResult(photo)
                if (mResult == null) {
                    pb = ProgressDialog(activity)
                    pb!!.setMessage(getString(R.string.TXT_LOADING))
                    pb!!.show()
                }
            }
        }.execute()
    }

    /**
     * Posted through AppController and skipped while the previous one is still showing. The title
     * is optional, and OK just closes the dialog.
     */
    fun showFileTooLargeDialog(retType: PhotoWillSelectReturnType, context: Activity) {
        AppController.getInstance().postRunnable {
            if (fileTooLargeDialog == null || !fileTooLargeDialog!!.isShowing) {
                val alertDialogBuilder = AlertDialog.Builder(context)
                if (retType.dialogTitle != null)
                    alertDialogBuilder.setTitle(retType.dialogTitle)

                alertDialogBuilder.setMessage(retType.dialogMessage)
                alertDialogBuilder.setNegativeButton(getString(R.string.TXT_OK), null)

                fileTooLargeDialog = alertDialogBuilder.create()
                fileTooLargeDialog?.show()
            }
        }
    }

    /**
     * Same pattern as the too-large dialog, but tracked in cannotSelectDialog.
     */
    fun showCannotSelectDialog(retType: PhotoWillSelectReturnType, context: Activity) {
        AppController.getInstance().postRunnable {
            if (cannotSelectDialog == null || !cannotSelectDialog!!.isShowing) {
                val alertDialogBuilder = AlertDialog.Builder(context)
                if (retType.dialogTitle != null)
                    alertDialogBuilder.setTitle(retType.dialogTitle)

                alertDialogBuilder.setMessage(retType.dialogMessage)
                alertDialogBuilder.setNegativeButton("OK", null)

                cannotSelectDialog = alertDialogBuilder.create()
                cannotSelectDialog?.show()
            }
        }
    }

    /**
     * Lays out the empty view's texts. In landscape, with a measured grid under 120dp or a short
     * display side under 120dp, the bottom info is hidden and the title is centred. Every other
     * case places the title above the info and shows it. addRule with 0 clears a rule.
     */
    private fun updateEmptyPhotoView() {
        val landMode: Boolean = isLandscape()
        if (photoRecyclerView!!.height > 0 &&
            (photoRecyclerView!!.height < ScreenUtils.dp2px(120f) || shortScreenSlide < ScreenUtils.dp2px(120f)) && landMode) {
            if (mEmptyInfoBottom != null) {
                mEmptyInfoBottom!!.visibility = View.INVISIBLE
            }
            if (mEmptyPhotoViewTxtTitle != null) {
                val param = mEmptyPhotoViewTxtTitle!!.layoutParams as RelativeLayout.LayoutParams
                param.addRule(RelativeLayout.ABOVE, 0)
                param.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
                mEmptyPhotoViewTxtTitle!!.layoutParams = param
            }
        } else if (photoRecyclerView!!.height >= ScreenUtils.dp2px(120f) && !landMode) {
            if (mEmptyPhotoViewTxtTitle != null) {
                val param = mEmptyPhotoViewTxtTitle!!.layoutParams as RelativeLayout.LayoutParams
                param.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
                param.addRule(RelativeLayout.ABOVE, R.id.emptyPhotoViewTxtInfo)
                mEmptyPhotoViewTxtTitle!!.layoutParams = param
            }

            if (mEmptyInfoBottom != null) {
                mEmptyInfoBottom!!.visibility = View.VISIBLE
            }
        } else {
            if (mEmptyPhotoViewTxtTitle != null) {
                val param = mEmptyPhotoViewTxtTitle!!.layoutParams as RelativeLayout.LayoutParams
                param.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
                param.addRule(RelativeLayout.ABOVE, R.id.emptyPhotoViewTxtInfo)
                mEmptyPhotoViewTxtTitle!!.layoutParams = param
            }
            if (mEmptyInfoBottom != null) {
                mEmptyInfoBottom!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the column count and tile size from the given size. Landscape uses the full width over
     * 8 columns, portrait the width minus 2 pixels over 2. Example: 1920x1080 gives 240px tiles
     * and 1080x1920 gives 539px. The size goes to both the adapter and the provider, then the
     * empty view is laid out again.
     */
    private fun updateLayout(width: Int, height: Int) {
        if (photoRecyclerView != null) {
            if (activity != null) {

                val tileWidth: Int

                if (width > height) {
                    tileWidth = width
                    longScreenSlide = width
                    shortScreenSlide = height

                    cPreferredThumbCount = 8

                } else {
                    tileWidth = width - 2
                    longScreenSlide = height
                    shortScreenSlide = width

                    cPreferredThumbCount = 2
                }
                photoLayoutManager.setSpanCount(cPreferredThumbCount)
                val tileWidthInPx = (tileWidth / cPreferredThumbCount)
                mixRecycleAdapters.setupImageSize(tileWidthInPx, tileWidthInPx)
                ShutterStockGalleryProvider.setImageSize(tileWidthInPx, tileWidthInPx)

                updateEmptyPhotoView()
            }
        }
    }

    /**
     * Only a logged-in provider starts loading. state becomes PhotoList, the album defaults to the
     * provider's root album, and the category list or the default search follows. Always returns
     * false; a later relogin calls it again.
     */
    fun onPageScrolled(): Boolean {
        if (shutterStockGalleryProvider == null) {
            Logger.e(ShutterStockSelectPhotoFragment.TAG, "onPageScrolled--->shutterStockGalleryProvider==null!")
            return false
        }

        if (shutterStockGalleryProvider.didLogin()) {
            state = ViewState.PhotoList
            if (currentAlbum == null) {
                currentAlbum = shutterStockGalleryProvider.rootAlbum
            }
            if (showCategoryList) {
                showProgress()
                shutterStockCategoryAdapter.refreshCategories(this)
            } else {
                searchDefaultPhotos()
            }
        }
        return false
    }

    /**
     * Reports RESULT_OK, tells the updater, then finishes; it does nothing once the fragment is
     * detached.
     */
    fun dismiss() {
        if (activity != null) {
            activity!!.setResult(Activity.RESULT_OK)

            internalSelectPhotoUpdater?.dismissed(activity)

            activity!!.finish()
        }
    }

    fun showProgress() {
        if (progressIndicator != null && progressIndicator!!.visibility != View.VISIBLE) {
            progressIndicator!!.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout.
     */
    fun hideProgress() {
        val progress = progressIndicator
        if (progress != null && progress.visibility == View.VISIBLE)
            progress!!.visibility = View.INVISIBLE
    }

    /**
     * After 100 ms, resets the query to an empty manual search, clears any category, and has the
     * provider add recent photos to the new album. If the album then has a name while the query is
     * still empty, that name becomes the query and the box text. Since that text is not empty, the
     * watcher only shows the clear icon and schedules nothing.
     */
    private fun searchDefaultPhotos() {
        AppState.getApplication().postMainDelayed(Runnable {
            shutterStockSearchType.type = ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
            shutterStockSearchType.isCurated = false
            shutterStockSearchType.content = ""
            currentAlbum = ShutterStockCategory.convertToAlbumFromManual(shutterStockSearchType)
            ShutterStockManager.setSelectedCategoryID(null)
            selectedCategoryData = null
            shutterStockGalleryProvider.addRecentShutterStockPhotos(currentAlbum, false)
            if (!TextUtils.isEmpty(currentAlbum!!.name)) {
                if (shutterStockSearchType != null && TextUtils.isEmpty(shutterStockSearchType.content)) {
                    shutterStockSearchType.content = currentAlbum!!.name
                    searchCategoryEdit.setText(shutterStockSearchType.content)
                }
            }
            setupGridSource(true)
        }, 100L)
    }

    /**
     * Searches 500 ms later only if the text length is unchanged by then, comparing the length
     * alone. Typing cat and then cats within the wait drops the search, while a same-length edit
     * searches with the new text. The search replaces the album, clears the selected category id
     * and redraws the strip.
     */
    private fun manualSearch() {
        val isEmpty = searchCategoryEdit.text.toString() == ""
        searchCategoryEdit.setCompoundDrawables(searchIcon, null, if (isEmpty) null else clearIcon, null)
        val len = searchCategoryEdit.text.toString().length
        // search only if the text did not change during the delay
        AppState.getApplication().postMainDelayed(Runnable {
            if (len == searchCategoryEdit.text.toString().length) {
                shutterStockSearchType.type = ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
                shutterStockSearchType.isCurated = false
                shutterStockSearchType.content = searchCategoryEdit.text.toString()
                currentAlbum = ShutterStockCategory.convertToAlbumFromManual(shutterStockSearchType)
                ShutterStockManager.setSelectedCategoryID(null)
                selectedCategoryData = null
                shutterStockCategoryAdapter.notifyDataSetChanged()
                setupGridSource(true)
            }
        }, 500L)
    }

    /**
     * Same key that isSelectedPhoto looks up, so additions and lookups agree.
     */
    private fun getDataSourceKeyBySourceType(photo: Photo): String {
        return photo.id
    }

    /**
     * Saves the selection, then asks the updater whether the screen may close. ASK_CONFIRM_SELECT
     * closes only on Yes; No just closes the dialog. A non-null verdict that is not selectable
     * keeps the screen open. Anything else, including a null verdict or no updater, tells the
     * updater it was dismissed and finishes.
     */
    private fun goNextActivity() {
        BaseGalleryProvider.saveAllSelectedAlbumsToPersitData()
        if (photoDataSource.size <= 0) {
            activity!!.invalidateOptionsMenu()
        }

        if (internalSelectPhotoUpdater != null) {
            val retType = internalSelectPhotoUpdater!!.willDismissed()
            if (retType === PhotoWillSelectReturnType.ASK_CONFIRM_SELECT) {
                showConfirmDialog(
                    retType,
                    activity!!,
                    DialogInterface.OnClickListener { dialog, which ->
                        if (internalSelectPhotoUpdater != null) {
                            internalSelectPhotoUpdater!!.dismissed(activity)
                        }
                        activity!!.finish()
                    },
                    null
                )
            } else if (retType !== null && !retType.isSelectable()) {
                // not selectable: keep the activity open
            } else {
                if (internalSelectPhotoUpdater != null) {
                    internalSelectPhotoUpdater!!.dismissed(activity)
                }
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else {
            if (internalSelectPhotoUpdater != null) {
                internalSelectPhotoUpdater!!.dismissed(activity)
            }
            if (activity != null) {
                activity!!.finish()
            }
        }
    }

    /**
     * Returns ShutterStock whatever the source field holds.
     */
    fun getSource(): Source {
        return Source.ShutterStock
    }

    fun isSingleSelectMode() = singleMode

    fun updateTitleText() {
    }

    /**
     * Removes itself on the first layout, so it runs once per registration, and sizes the grid
     * from the whole display rather than from the view.
     */
    private var recycleViewLayoutChangeListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            photoRecyclerView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val metric = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metric)
            updateLayout(metric.widthPixels, metric.heightPixels)
        }
    }

    /**
     * Scans the loaded photos for the first one whose id is not the same object as the new photo's
     * and which isSelectedPhoto reports neither NONE_SELECTED nor OTHER_PAGE_SELECTED. Only when
     * that photo and the new one are both PAGE_SELECTED does setUnselected re-enable the old
     * thumbnail.
     */
    private fun _processSingleSelection(newPhoto: Photo) {
        var position = -1
        var oldPhotoToReset: Photo? = null
        if (state === ViewState.PhotoList) {
            for (i in 0 until mixRecycleAdapters.getPhotoCount()) {
                val oldPhotoCan: Photo? = mixRecycleAdapters.getItem((i))!!
                if (oldPhotoCan!!.id !== newPhoto.id && isSelectedPhoto(oldPhotoCan) !== BORDER_IMAGE_STATUS.NONE_SELECTED && isSelectedPhoto(
                        oldPhotoCan
                    ) !== BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED
                ) {
                    oldPhotoToReset = oldPhotoCan
                    position = mixRecycleAdapters.getPositionFromPhoto(oldPhotoCan)
                    break
                }
            }
        }

        if (position != -1 && isSelectedPhoto(oldPhotoToReset!!) === BORDER_IMAGE_STATUS.PAGE_SELECTED) {
            if (isSelectedPhoto(newPhoto) === BORDER_IMAGE_STATUS.PAGE_SELECTED) {
                setUnselected(position)
            }
        }
    }

    /**
     * Posted by priceReadyNow.
     */
    private inner class PriceReadyRunnable : Runnable {
        override fun run() {
            hideProgress()
            goNextActivity()
        }
    }

    /**
     * Acts only in ViewState.PhotoList. It shows progress, empties the adapter and grid, and makes
     * sure the provider reports to this fragment. It then asks the provider to enumerate
     * currentAlbum with the current query, and photos arrive through gotPhoto. A failure, such as
     * a null currentAlbum, is only printed.
     */
    fun setupGridSource(isForce: Boolean) {
        if (state === ViewState.PhotoList) {
            showProgress()
            try {
                if (photoRecyclerView != null && mixRecycleAdapters != null) {
                    photoRecyclerView!!.isVerticalScrollBarEnabled = true
                    mixRecycleAdapters.clear()
                    photoRecyclerView!!.removeAllViews()
                    photoRecyclerView!!.visibility = View.VISIBLE
                    if (shutterStockGalleryProvider.getReceiver() == null
                        || shutterStockGalleryProvider.getReceiver()?.get() !== this
                    ) {
                        shutterStockGalleryProvider.setReceiver(this)
                    }
                    shutterStockGalleryProvider.enumPhotosWithQueryContent(
                        currentAlbum!!,
                        false,
                        shutterStockSearchType
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Back and outside touches cannot close it, so the user must choose; only Yes runs the
     * listener. The button colours are set after show because the buttons exist only then.
     */
    private fun alertAlreadySelectMessage(
        title: String?,
        photo: Photo,
        album: Album,
        view: BorderImageView?,
        listener: DialogInterface.OnClickListener
    ) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(false)
        builder.setMessage(R.string.TXT_DLG_MESSAGE_ALREADY_SELECTED)
        builder.setTitle(R.string.TXT_DLG_TITLE_ALREADY_SELECTED)
        builder.setPositiveButton(R.string.TXT_YES, listener).setNegativeButton(
            R.string.TXT_CANCEL,
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        val alert = builder.create()
        alert.show()
        alert.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(getResources().getColor(R.color.colorPrimary))
        alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(getResources().getColor(R.color.colorPrimary))
    }

    /**
     * Same dialog, with a caller-supplied title and message.
     */
    private fun alertAlreadySelectMessage(
        title: String?,
        message: String?,
        listener: DialogInterface.OnClickListener
    ) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setTitle(title)
        builder.setPositiveButton(R.string.TXT_YES, listener).setNegativeButton(
            R.string.TXT_CANCEL,
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        val alert = builder.create()
        alert.show()
        alert.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(getResources().getColor(R.color.colorPrimary))
        alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(getResources().getColor(R.color.colorPrimary))
    }

    /**
     * Tapping the selected category again (ids compared ignoring case) only reloads. A new
     * category becomes the query, and curated mode follows is_category. The previous, the new and
     * the last tapped strip positions are redrawn, with the previous one taken as 0 when no id is
     * stored. The grid then reloads for the category's album and an analytics event records the
     * name.
     */
    private fun handleCategoryItemClick(position: Int) {
        val categoryData = shutterStockCategoryAdapter.getItem(position) ?: return
        if (selectedCategoryData != null && selectedCategoryData!!.id.compareTo(categoryData.id, true) == 0) {
            setupGridSource(false)
            return
        }

        selectedCategoryData = categoryData
        shutterStockSearchType.type = if (categoryData.is_category) ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY else ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
        shutterStockSearchType.content = categoryData.name
        shutterStockSearchType.isCurated = categoryData.is_category
        shutterStockSearchType.defaultCuratedList = categoryData.curated_image_ids

        var previousPos = if (TextUtils.isEmpty(ShutterStockManager.getSelectedCategoryID()))
            0 else
            shutterStockCategoryAdapter.getItemPositionById(ShutterStockManager.getSelectedCategoryID())
        ShutterStockManager.setSelectedCategoryID(categoryData.id)
        if (previousPos != -1)
            shutterStockCategoryAdapter.notifyItemChanged(previousPos)
        if (position != -1)
            shutterStockCategoryAdapter.notifyItemChanged(position)

        if (categoryCurrentPosition != -1) {
            shutterStockCategoryAdapter.notifyItemChanged(categoryCurrentPosition)
        }
        categoryCurrentPosition = position

        if (shutterStockGalleryProvider.getReceiver()?.get() == null
            || shutterStockGalleryProvider.getReceiver()?.get() !== this
        ) {
            shutterStockGalleryProvider.setReceiver(this)
            shutterStockCategoryAdapter.notifyDataSetChanged()
        }

        currentAlbum = ShutterStockCategory.convertToAlbum(selectedCategoryData)
        setupGridSource(false)
        try {
            val obj = JSONObject()
            obj.put("CategoryName", categoryData.name)
            AnalyticsEvents.sendAmplitudeEvent("ShutterStock.SelectPhotoScreen.Category.Click", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards only when the updater also implements SkipListener.
     */
    fun skipClick() {
        if (internalSelectPhotoUpdater != null && internalSelectPhotoUpdater is SkipListener) {
            val callBack = (internalSelectPhotoUpdater as SkipListener?)!!
            callBack.skipClick()
        }
    }

    companion object {
        const val TAG = "ShutterStockSelectPhotoFragment"

        /**
         * Shared by every instance and set from outside through setInternalSelectPhotoUpdater.
         * Null makes the fragment select without checks.
         */
        @JvmField
        var internalSelectPhotoUpdater: InternalSelectPhotoUpdater? = null
        /**
         * Process-wide, so the search tip shows once until the process restarts.
         */
        private var showTip = true

        /**
         * state starts as Unknown, so nothing loads or reacts to taps until onPageScrolled sees a
         * login. The two flags go into the arguments under noPNG and isSupportSquarePhoto.
         */
        @JvmStatic
        fun newInstance(source: Source, noPng: Boolean, isSupportSquarePhoto: Boolean): ShutterStockSelectPhotoFragment {
            val fragment = ShutterStockSelectPhotoFragment()
            fragment.source = source
            fragment.state = ViewState.Unknown
            fragment.currentAlbum = null

            val args = Bundle()
            args.putBoolean("noPNG", noPng)
            args.putBoolean("isSupportSquarePhoto", isSupportSquarePhoto)
            fragment.arguments = args

            return fragment
        }

        @JvmStatic
        fun setInternalSelectPhotoUpdater(updater: InternalSelectPhotoUpdater?) {
            internalSelectPhotoUpdater = updater
        }

        /**
         * Scrolls the photo grid back to a remembered position; an index outside the grid is
         * ignored.
         */
        /**
         * Runs the posted default search (recent photos, empty search box) of the fragment.
         */
        @JvmStatic
        fun runPendingAction(fragment: ShutterStockSelectPhotoFragment) {
            fragment.searchDefaultPhotos()
        }

        @JvmStatic
        fun handlePositionTask(fragment: ShutterStockSelectPhotoFragment, index: Int) {
            val recyclerView = fragment.photoRecyclerView ?: return
            val count = recyclerView.adapter?.itemCount ?: 0
            // With 30 items, indexes 0 through 29 scroll, while 30 or -1 are ignored.
            if (index in 0 until count) {
                recyclerView.scrollToPosition(index)
            }
        }

        /**
         * Ids starting with JALLATOR are returned as they are. Cloud sources with an id hash
         * that id. Everything else hashes its path, with Dropbox using the low-res path.
         */
        @JvmStatic
        fun getItemIDByPhoto(photo: Photo?): String? {
            if (photo == null) return null
            // A null id skips this check and falls through to the path rules.
            if (photo.id?.startsWith("JALLATOR") == true) {
                return photo.id
            }
            val s = if ((photo.from === Source.Dropbox || photo.from === Source.DropboxListAll)) photo.lowResPath else photo.path
            var path = s

            // A cloud source with an empty id keeps the path chosen above.
            if (!TextUtils.isEmpty(photo.id)) {
                if (photo.from === Source.OneDrive
                    || photo.from === Source.Dropbox
                    || photo.from === Source.DropboxListAll
                    || photo.from === Source.GoogleDrive
                    || photo.from === Source.JallaTor
                ) {
                    path = photo.id
                }
            }

            return HashUtils.getStringHash(path)
        }

        /**
         * Posted through AppController. The dialog stays cancellable, and a null listener, as
         * goNextActivity passes for No, just closes it. Button colours are applied after show,
         * once the buttons exist.
         */
        @JvmStatic
        fun showConfirmDialog(
            returnType: PhotoWillSelectReturnType,
            context: Activity,
            yeslistener: DialogInterface.OnClickListener?,
            nolistener: DialogInterface.OnClickListener?
        ) {
            AppController.getInstance().postRunnable {
                val alertDialogBuilder = AlertDialog.Builder(context)
                if (returnType.dialogTitle != null)
                    alertDialogBuilder.setTitle(returnType.dialogTitle)

                alertDialogBuilder.setMessage(returnType.dialogMessage)
                alertDialogBuilder.setPositiveButton(context.getString(R.string.TXT_YES), yeslistener)
                alertDialogBuilder.setNegativeButton(context.getString(R.string.TXT_NO), nolistener)

                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(context.getResources().getColor(R.color.colorPrimary))
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(context.getResources().getColor(R.color.colorPrimary))
            }
        }
    }
}
