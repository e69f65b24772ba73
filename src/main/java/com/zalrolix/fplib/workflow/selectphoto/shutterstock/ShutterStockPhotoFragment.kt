/*
 * Runs a stock-photo picker page with a search box, an optional horizontal category row and a
 * paged photo grid. onCreate fetches the grid adapter, gallery provider and category adapter, and
 * onCreateView wires the search field and category row, reshapes the grid, attaches scroll paging
 * and schedules a default search. Typed searches, category clicks and refreshTokenFinished each
 * set shutterStockSearchType and currentAlbum, then call setupGridSource, which makes this
 * fragment the provider's receiver and asks the provider for photos. Scrolling calls loadMore
 * until isAllPhotosLoaded reports true, and these paths share selectedCategoryData and the
 * selected category ID kept in ShutterStockManager.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.ViewState
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoAlbumRecycleViewAdapter
import com.zalrolix.fpuk.R

import com.viewpagerindicator.AnalyticsHolder
import app.core3.AppState
import app.display.ScreenUtils
import app.event.ClearEvent
import app.log.AnalyticsEvents
import app.log.Logger

import apiclient.ApiObserver

import androidx.core.content.res.ResourcesCompat

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements LoadMoreObserver so the pagination listener can drive loadMore and isAllPhotosLoaded,
 * and RefreshCategoryObserver so the category adapter can report back through
 * refreshTokenFinished.
 */
class ShutterStockPhotoFragment : SelectPhotoFragment(), LoadMoreObserver,
    ShutterStockCategoryAdapter.RefreshCategoryObserver {
    var searchCategoryEdit: EditText? = null
    lateinit var shutterStockCategoryAdapter: ShutterStockCategoryAdapter
    var mCategoryGrid: RecyclerView? = null
    var shutterStockGalleryProvider: BaseGalleryProvider? = null
    var recycleAdapter: PhotoAlbumRecycleViewAdapter? = null
    /**
     * Row of the last clicked category, kept so that row can be redrawn when another one is
     * picked; a value of -1 skips that redraw.
     */
    var categoryCurrentPosition = 0
    /**
     * A null value means a typed (manual) search is active, and a non-null value is the category
     * whose photos are shown; this choice picks the branch in loadMore and isAllPhotosLoaded.
     */
    var selectedCategoryData: ShutterStockCategory.ShutterStockCategoryData? = null
    var handler = Handler()
    /**
     * Set just before a curated-page request and cleared in both its success and failure
     * callbacks, so overlapping requests are not sent.
     */
    var isLoadingMore = false
    /**
     * When true, the category row is built, the grid's top margin grows from 66dp to 180dp, and
     * onPageScrolled reloads the categories.
     */
    var showCategoryList = false
    private lateinit var clearIcon: Drawable
    private lateinit var searchIcon: Drawable
    /**
     * Describes the current query (type, text, curated flag, curated id list) and is passed to the
     * provider for both the first page and every next page.
     */
    var shutterStockSearchType = ShutterStockSearchType()

    override fun goBackIfNeeded(): Boolean {
        return false
    }

    override fun scrollToLastPosition() {
    }

    /**
     * Only acts once the provider reports a login: it switches to the photo list, makes sure an
     * album exists, reloads categories if shown, and shows the tip. It returns false on every
     * path, including a missing provider.
     */
    override fun onPageScrolled(): Boolean {
        if (shutterStockGalleryProvider == null) {
            Logger.e(SelectPhotoFragment.TAG, "onPageScrolled--->shutterStockGalleryProvider==null!")
            return false
        }

        if (shutterStockGalleryProvider!!.didLogin()) {
            changeViewStateTo(ViewState.PhotoList)
            if (currentAlbum == null) {
                currentAlbum = shutterStockGalleryProvider!!.getRootAlbum()
            }
            if (showCategoryList) {
                showProgress()
                shutterStockCategoryAdapter.refreshCategories(this)
            }
            showSearchTip()
        }

        return false
    }

    override fun loginSuccess() {

    }

    /**
     * Repeats the login-dependent setup of onPageScrolled.
     */
    override fun relogin() {
        onPageScrolled()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Disable refreshing on resume
        refreshOnResume = false

        // These are set before onCreateView, which uses all three.
        recycleAdapter = getRecyclerViewAdapter()
        shutterStockGalleryProvider = getProvider()
        shutterStockCategoryAdapter = ShutterStockCategoryAdapter(activity, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Any exception while wiring the view is only printed, and the view is returned in
        // whatever state it reached.
        try {
            searchCategoryEdit = view!!.findViewById(R.id.search_category_edit)
            searchCategoryEdit!!.visibility = View.VISIBLE
            searchCategoryEdit?.inputType = InputType.TYPE_CLASS_TEXT
            clearIcon = resources.getDrawable(android.R.drawable.presence_offline)
            searchIcon = ResourcesCompat.getDrawable(
                resources,
                R.drawable.icon_select_photo_search,
                null
            )!!
            // setCompoundDrawables draws each drawable within its own bounds, so the bounds must
            // be set here or the icons would not appear.
            clearIcon.setBounds(0, 0, clearIcon.intrinsicWidth, clearIcon.intrinsicHeight)
            searchIcon.setBounds(0, 0, searchIcon.intrinsicWidth, searchIcon.intrinsicHeight)
            // The handler returns false, so the EditText still gets the touch for focus and cursor
            // placement.
            searchCategoryEdit?.setOnTouchListener { v, event -> clearSearchTouch(v, event) }
            searchCategoryEdit?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // The clear icon shows only while there is text; when the field becomes empty, a
                // check is posted for 1500 ms later.
                override fun afterTextChanged(s: Editable) {
                    val empty = searchCategoryEdit?.text.toString() == ""
                    searchCategoryEdit?.setCompoundDrawables(
                        searchIcon,
                        null,
                        if (empty) null else clearIcon,
                        null
                    )
                    if (empty) {
                        AppState.getApplication()
                            .postMainDelayed({ checkEmptyAndSearch() }, 1500)
                    }
                }

                // Re-reads the text when it runs, so typing within those 1.5 seconds cancels the
                // empty search; otherwise it hides the keyboard and searches with empty text.
                private fun checkEmptyAndSearch() {
                    if (searchCategoryEdit?.text.toString().length == 0) {
                        ScreenUtils.hideSoftKeyboard(activity)
                        manualSearch()
                    }
                }
            })
            // The Done or Search IME actions, or an Enter key-down, start a search; returning true
            // marks the action handled. The event is null-checked because IME actions can arrive
            // without one.
            searchCategoryEdit?.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                    ScreenUtils.hideSoftKeyboard(activity)
                    manualSearch()
                    return@setOnEditorActionListener true
                }
                false
            }
            // The category row is only built when showCategoryList is set: it is a horizontal list
            // backed by the category adapter, with clicks routed through ItemClickSupport.
            if (showCategoryList) {
                mCategoryGrid = view.findViewById(R.id.search_category_list)
                mCategoryGrid!!.visibility = View.VISIBLE
                val mLayoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                mCategoryGrid?.layoutManager = mLayoutManager
                mCategoryGrid?.adapter = shutterStockCategoryAdapter
                mCategoryGrid?.requestFocus()
                shutterStockCategoryAdapter.notifyDataSetChanged()
                ItemClickSupport.addTo(mCategoryGrid)
                    .setOnItemClickListener { recyclerView, position, v ->
                        onCategoryItemClick(recyclerView, position, v)
                    }
            }
            // The bottom bar is hidden and the grid is detached from it and pinned to the parent's
            // bottom; the top margin leaves room for the search box alone (66dp) or for the search
            // box plus the category row (180dp).
            mSelectPhotoBottomBar?.setVisibility(View.GONE)
            val lp = mRecyclerView.layoutParams as RelativeLayout.LayoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.removeRule(RelativeLayout.ABOVE)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            lp.topMargin =
                if (showCategoryList) ScreenUtils.dp2px(180f) else ScreenUtils.dp2px(66f)
            mRecyclerView.layoutParams = lp
            // Scroll-driven paging: each trigger calls loadMore unless isAllPhotosLoaded already
            // reports true.
            mRecyclerView.addOnScrollListener(object : ShutterStockPagination(mRecyclerView.layoutManager, 4) {
                override fun autoLoadNextPage(page: Int, totalItemsCount: Int, view: View) {
                    if (isAllPhotosLoaded()) return
                    loadMore()
                }
            })
            // The default search runs on the main thread 100 ms later, through
            // searchDefaultPhotos.
            searchDefaultPhotos()
            showSearchTip()
            mEmptyPhotoViewTxtTitle.setText(R.string.TXT_NO_RESULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    private fun onCategoryItemClick(parent: RecyclerView, position: Int, clicked: View) {
        ScreenUtils.hideSoftKeyboard(activity)
        handleCategoryItemClick(position)
    }

    private fun searchDefaultPhotos() {
        AppState.getApplication().postMainDelayed(
            { searchDefaultPhotosNow() },
            100
        )
    }

    // Shows the default manual search results
    private fun searchDefaultPhotosNow() {
        // Resets to a manual search with empty text and clears the category selection, both in
        // ShutterStockManager and locally, before building the album from that query.
        if (state != ViewState.PhotoList) {
            state = ViewState.PhotoList
        }
        if (currentAlbum == null) {
            currentAlbum = shutterStockGalleryProvider!!.getRootAlbum()
        }

        shutterStockSearchType.type = ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
        shutterStockSearchType.isCurated = false
        shutterStockSearchType.content = ""
        currentAlbum = ShutterStockCategory.convertToAlbumFromManual(shutterStockSearchType)
        ShutterStockManager.setSelectedCategoryID(null)
        selectedCategoryData = null
        val rsp = shutterStockGalleryProvider as ShutterStockGalleryProvider
        // The album is registered with the provider with false here, while setupGridSource later
        // registers it again with true.
        rsp.addRecentShutterStockPhotos(
            currentAlbum,
            false
        )
        // 更新搜索区域名字
        if (!TextUtils.isEmpty(currentAlbum.name) && TextUtils.isEmpty(shutterStockSearchType.content)) {
            val title = currentAlbum.name
            shutterStockSearchType.content = title
            searchCategoryEdit?.setText(title)
        }
        setupGridSource(true)
    }

    /**
     * showTip lives in the companion object, so once any instance shows the popup, no instance
     * shows it again. The popup only appears when this fragment's source is the parent's current
     * source.
     */
    private fun showSearchTip() {
        if (showTip) {
            val parentActivity: SelectPhotoMainFragment? = this.parentActivity
            if (parentActivity != null && parentActivity.currentSource == source) {
                (shutterStockGalleryProvider as ShutterStockGalleryProvider).showPopupWindow(
                    activity,
                    searchCategoryEdit
                )
                showTip = false
            }
        }
        val activity = activity
        if (activity != null) {
            // The original soft input mode is saved only once (a negative value means nothing has
            // been saved yet); ADJUST_NOTHING then keeps the keyboard from resizing or panning the
            // layout.
            if (lastSoftInputMode < 0) {
                lastSoftInputMode = activity.window.attributes.softInputMode
            }
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            hasSetSoftInputMode = true
        }
    }

    /**
     * Only acts in the PhotoList state. It shows progress, empties the adapter and grid, passes
     * the PNG and square-photo flags to the provider, and then asks for photos for currentAlbum
     * with the given refresh flag. Failures are only printed.
     */
    override fun setupGridSource(refresh: Boolean) {
        if (state == ViewState.PhotoList) {
            showProgress()
            try {
                if (mRecyclerView != null && recycleAdapter != null) {
                    mRecyclerView.isVerticalScrollBarEnabled = true
                    recycleAdapter?.clear()
                    mRecyclerView.removeAllViews()
                    mRecyclerView.setVisibility(View.VISIBLE)
                    shutterStockGalleryProvider!!.setNoPNG(noPNG)
                    shutterStockGalleryProvider!!.setSupportSquarePhoto(isSupportSquarePhoto)
                    //设置receiver
                    val rspr = shutterStockGalleryProvider as ShutterStockGalleryProvider
                    // The receiver is compared by identity and replaced when it is unset or points
                    // at another object, so results are delivered to this instance.
                    if (rspr.receiver == null || rspr.receiver.get() !== this) {
                        rspr.setReceiver(this)
                    }
                    rspr.addRecentShutterStockPhotos(
                        currentAlbum,
                        true
                    )
                    rspr.enumPhotosWithQueryContent(
                        currentAlbum,
                        refresh,
                        shutterStockSearchType
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Tapping the already selected category (ids equal ignoring case) only reloads the grid.
     * Otherwise the query is rebuilt from the item: category items become curated category
     * searches with their curated ids, and other items become manual searches by name.
     */
    private fun handleCategoryItemClick(position: Int) {
        val item = shutterStockCategoryAdapter.getItem(position) ?: return
        if (selectedCategoryData != null && selectedCategoryData!!.id.compareTo(
                item.id,
                ignoreCase = true
            ) == 0
        ) {
            setupGridSource(false)
            return
        }
        selectedCategoryData = item
        shutterStockSearchType.type = if (item.is_category) ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY else ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
        shutterStockSearchType.content = item.name
        shutterStockSearchType.isCurated = item.is_category
        shutterStockSearchType.defaultCuratedList = item.curated_image_ids
        val oldSelectedCategory: Int
        // Up to three rows are redrawn: the old selection (row 0 when no ID is stored; -1 from the
        // lookup is skipped), the tapped row, and the last tapped row. For example, after tapping
        // row 3 then row 5, rows 3 and 5 are refreshed.
        oldSelectedCategory = if (TextUtils.isEmpty(ShutterStockManager.getSelectedCategoryID())) {
            0
        } else {
            shutterStockCategoryAdapter.getItemPositionById(ShutterStockManager.getSelectedCategoryID())
        }
        ShutterStockManager.setSelectedCategoryID(item.id)
        if (oldSelectedCategory != -1) {
            shutterStockCategoryAdapter.notifyItemChanged(oldSelectedCategory)
        }
        if (position != -1) {
            shutterStockCategoryAdapter.notifyItemChanged(position)
        }
        if (categoryCurrentPosition != -1) {
            shutterStockCategoryAdapter.notifyItemChanged(categoryCurrentPosition)
        }
        categoryCurrentPosition = position
        //设置receiver
        val rspr = shutterStockGalleryProvider as ShutterStockGalleryProvider
        if (rspr.receiver.get() == null || rspr.receiver.get() !== this) {
            rspr.setReceiver(this)
            shutterStockCategoryAdapter.notifyDataSetChanged()
        }
        // The grid reloads without refresh for the new category, then an analytics event records
        // the category name; a JSON error only skips the event.
        currentAlbum = ShutterStockCategory.convertToAlbum(selectedCategoryData)
        setupGridSource(false)
        try {
            val params = JSONObject()
            params.put("CategoryName", item.name)
            AnalyticsEvents.sendAmplitudeEvent("ShutterStock.SelectPhotoScreen.Category.Click", params)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Searches only if the text length hasn't changed since the search was scheduled
    private fun manualSearchAt(status: Int) {
        // status is the text length captured 500 ms earlier in manualSearch. For example, pressing
        // search on "cat" and then typing "s" gives 4 against 3, so nothing runs; otherwise the
        // category highlight is cleared and the grid reloads with refresh.
        val title = searchCategoryEdit?.text.toString()
        if (status == title.length) {
            shutterStockSearchType.type = ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
            shutterStockSearchType.isCurated = false
            shutterStockSearchType.content = title
            currentAlbum = ShutterStockCategory.convertToAlbumFromManual(shutterStockSearchType)
            ShutterStockManager.setSelectedCategoryID(null)
            selectedCategoryData = null
            shutterStockCategoryAdapter.notifyDataSetChanged()
            setupGridSource(true)
        }
    }

    /**
     * Updates the clear icon by the same rule as the watcher, then posts manualSearchAt with the
     * current length 500 ms later.
     */
    private fun manualSearch() {
        val empty = searchCategoryEdit?.text.toString() == ""
        searchCategoryEdit?.setCompoundDrawables(
            searchIcon,
            null,
            if (empty) null else clearIcon,
            null
        )
        val status = searchCategoryEdit?.text.toString().length
        AppState.getApplication().postMainDelayed({ manualSearchAt(status) }, 500)
    }

    // Clears the text when the clear icon on the right is touched
    private fun clearSearchTouch(v: View, event: MotionEvent): Boolean {
        // The hit zone is the strip of the icon's width just inside the right padding. For
        // example, with width 600, padding 20 and an icon 48 wide, taps past x 532 clear the text.
        // Clearing fires the watcher, which schedules the empty search.
        if (event.x > searchCategoryEdit?.getWidth()
            ?.minus(searchCategoryEdit?.paddingRight!!)!! - clearIcon.intrinsicWidth
            && !searchCategoryEdit?.text.isNullOrEmpty()
        ) {
            searchCategoryEdit?.setText("")
            searchCategoryEdit?.setCompoundDrawables(searchIcon, null, null, null)
        }
        return false
    }


    /**
     * The JvmStatic wrappers let Java code reach these private methods through the class.
     */
    companion object {
        private var showTip = true
        const val KEY_BANNER_SHOW_COUNT = "key_banner_show_remain_count"

        @JvmStatic
        fun invokeSearchDefaultPhotos(fragment: ShutterStockPhotoFragment) {
            fragment.searchDefaultPhotos()
        }

        @JvmStatic
        fun invokeManualSearchAt(fragment: ShutterStockPhotoFragment, status: Int) {
            fragment.manualSearchAt(status)
        }

        @JvmStatic
        fun invokeClearSearchTouch(fragment: ShutterStockPhotoFragment, v: View, event: MotionEvent): Boolean {
            return fragment.clearSearchTouch(v, event)
        }
    }

    override fun getEmptyFolderInfoString(): String {
        return getString(R.string.TXT_SHUTTERSTOCK_NO_RESULT_MESSAGE)
    }

    override fun isSameTitleAllSelected(title: String): Boolean {
        return false
    }

    /**
     * Runs the base layout update first, then copies the adapter's current image width and height
     * into the provider.
     */
    override fun updateLayout(width: Int, height: Int) {
        super.updateLayout(width, height)
        ShutterStockGalleryProvider.setImageSize(
            recycleAdapter!!.mImageWidth,
            recycleAdapter!!.mImageHeight
        )
    }

    override fun setBottomBar2(): Boolean {
        mSelectPhotoBottomBar?.setVisibility(View.GONE)
        return true
    }

    // 继续加载图片
    override fun loadMore() {
        // A category marked as a category loads curated pages: a request already in flight is
        // skipped, and the page is pre-incremented (curPage 1 requests page 2) before the provider
        // fetches its next page on success. Other categories and manual searches go straight to
        // the provider's next page; any other search loads nothing.
        if (selectedCategoryData != null) {
            if (selectedCategoryData!!.is_category) {
                if (isLoadingMore) return
                selectedCategoryData!!.is_curated = true
                val pageNumber = ++selectedCategoryData!!.curPage
                val requestedCategory = selectedCategoryData!!
                isLoadingMore = true
                shutterStockCategoryAdapter.getMoreCuratedImages(selectedCategoryData!!.name, pageNumber.toString(), object : ApiObserver<JSONObject?>() {
                    override fun onFinish() {}
                    override fun onSuccess(response: JSONObject?) {
                        isLoadingMore = false
                        if (shutterStockGalleryProvider != null) {
                            (shutterStockGalleryProvider as ShutterStockGalleryProvider).getShutterStokeNextPage(
                                currentAlbum,
                                shutterStockSearchType
                            )
                        }
                    }

                    override fun onFailure(message: String?) {
                        isLoadingMore = false
                        // The rollback targets the category that made the request, even if the
                        // selection has changed since.
                        requestedCategory.curPage--
                    }
                })
            } else if (shutterStockGalleryProvider != null) {
                (shutterStockGalleryProvider as ShutterStockGalleryProvider).getShutterStokeNextPage(
                    currentAlbum,
                    shutterStockSearchType
                )
            }
        } else if (shutterStockSearchType.type == ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL && shutterStockGalleryProvider != null) {
            (shutterStockGalleryProvider as ShutterStockGalleryProvider).getShutterStokeNextPage(
                currentAlbum,
                shutterStockSearchType
            )
        }
    }

    override fun isAllPhotosLoaded(): Boolean {
        // A curated category defers to ShutterStockManager's end flag. Otherwise the provider's
        // photo count for the album is compared with the adapter's item count, so 120 against 120
        // stops paging. With neither a category nor a manual search, it always reports true.
        return if (selectedCategoryData != null) {
            if (selectedCategoryData!!.is_curated) (ShutterStockManager.getCuratedListEnded()) else ((shutterStockGalleryProvider as ShutterStockGalleryProvider).getPhotoCountByAlbum(
                currentAlbum.name
            ) <= recycleAdapter!!.itemCount)
        } else if (shutterStockSearchType.type == ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL) {
            (shutterStockGalleryProvider as ShutterStockGalleryProvider).getPhotoCountByAlbum(currentAlbum.name) <= recycleAdapter!!.itemCount
        } else {
            true
        }
    }

    /**
     * An empty ID just reloads the grid without refresh. An ID with no matching item clears the
     * album before reloading, and a found item restores the selection and reloads with refresh.
     */
    override fun refreshTokenFinished(newCategoryId: String?) {
        if (TextUtils.isEmpty(newCategoryId)) {
            setupGridSource(false)
        } else {
            val position = shutterStockCategoryAdapter.getItemPositionById(newCategoryId)
            val item = shutterStockCategoryAdapter.getItem(position)
            if (item == null) {
                currentAlbum = null
                setupGridSource(false)
            } else {
                selectedCategoryData = item
                shutterStockSearchType.content = item.name
                shutterStockSearchType.type = (
                        if (item.is_category) ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY else ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_MANUAL
                        )
                // Non-category items keep their own curated flag, while category items are forced
                // to curated and get their curated id list.
                shutterStockSearchType.isCurated = item.is_curated
                if (item.is_category) {
                    shutterStockSearchType.type = ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY
                    shutterStockSearchType.isCurated = true
                    shutterStockSearchType.defaultCuratedList = item.curated_image_ids
                }
                currentAlbum = ShutterStockCategory.convertToAlbum(item)
                setupGridSource(true)
            }
        }
    }

    override fun onClickPhoto(photo: Photo, imageView: BorderImageView?) {
        // Fills the contributor name from ShutterStockManager when only the contributor id is
        // known, then notifies any analytics listener with a ClearEvent before the base handling.
        if (TextUtils.isEmpty(photo.contributorName) && !TextUtils.isEmpty(photo.contributor)) {
            val contributorName = ShutterStockManager.getContributorByID(photo.contributor)
            if (!TextUtils.isEmpty(contributorName)) photo.contributorName = contributorName
        }
        val event = ClearEvent()
        val eventListener = AnalyticsHolder.listener
        if (eventListener != null) {
            eventListener.onEvent(event)
        }
        super.onClickPhoto(photo, imageView)
    }

}
