/*
 * Supplies stock-photo search results to a gallery receiver, which is held through a weak
 * reference so the provider never keeps it alive. A listing starts in enumPhotos or
 * enumPhotosWithQueryContent. These either replay photos cached in categoryCacheMap under the
 * search content, or reset page_index and start a fetch in searchShutterStockImages. Each fetched
 * page goes through getShutterStockImagePagination and handleSearchPage, which stream the photos,
 * append them to the cache and look up contributor names. Category queries skip the network and
 * stream a curated list through getCategoryImageList. isEnumThreadRunning is the shared busy flag:
 * a fetch sets it, and each completion or error path clears it.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock

import app.context.AppController
import app.core3.AppState
import app.event.ItemEvent
import app.util2.BackgroundTask
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import apiclient.ApiClient
import app.display.ScreenUtils
import com.google.gson.Gson
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * getInstance returns one shared instance built with the private constructor, so it has no
 * receiver until setReceiver is called. Other instances get their receiver at construction.
 */
class ShutterStockGalleryProvider:BaseGalleryProvider {

    companion object {
        fun getShutterStockResultList(response: JSONObject):JSONObject {
            return response
        }

        // Parses a search result page, streams its photos to the receiver and caches them by search content
        fun handleSearchPage(provider: ShutterStockGalleryProvider, curAlbum:Album, searchContent:String?,page:Any?) {
            try {
                // page is the JSONObject emitted by the pagination chain, so toString and
                // re-parsing give an equal object.
                val response = JSONObject(page.toString())
                // optBoolean gives false for a missing "result", so an empty response also takes
                // this path. The busy flag is not cleared here; the subscriber's onComplete in
                // searchShutterStockImages clears it.
                if(!response.optBoolean("result") && provider.isReceiverExist()) {
                    provider.receiver?.get()!!.gotPhoto(null, null)
                    // cachedPhotos was set by the last enum call, and it decides whether
                    // finishGotAlbum gets the album or null.
                    if (provider.cachedPhotos != null)
                        provider.receiver?.get()!!.finishGotAlbum(curAlbum)
                    else
                        provider.receiver?.get()!!.finishGotAlbum(null)
                    return
                }

                // The whole response is mapped by Gson onto ShutterStockPage, and the loop below
                // asserts its pagePhotos list is non-null.
                val result = Gson().fromJson(response.toString(), ShutterStockPage::class.java)
                val photoList = result.pagePhotos
                object : BackgroundTask(){
                    override fun doInBackground() {
                        for(photo in photoList!!){
                            // Tagging each photo with the search content lets
                            // addRecentShutterStockPhotos later rename an album from handleTitle.
                            photo.handleTitle = searchContent
                            this.publishProgress(photo)
                        }
                    }
                    override fun onPostExecute() {
                        if(provider.isReceiverExist()) {
                            // A null photo for the album marks the end of this page. A cached list
                            // that was found but is empty also gets the album-less null call.
                            provider.receiver?.get()!!.gotPhoto(curAlbum, null)
                            if (provider.cachedPhotos != null && provider.cachedPhotos!!.isEmpty()) {
                                provider.receiver?.get()!!.gotPhoto(null, null)
                            }
                            if (provider.cachedPhotos != null)
                                provider.receiver?.get()!!.finishGotAlbum(curAlbum)
                            else
                                provider.receiver?.get()!!.finishGotAlbum(null)
                        }
                        // The flag is cleared even when the receiver is gone, so a later page
                        // request is not refused as busy.
                        provider.isEnumThreadRunning = false
                    }
                    override fun onProgressUpdate(progress: Any?) {
                        if(provider.isReceiverExist()){
                            provider.receiver?.get()!!.gotPhoto(curAlbum, progress as Photo?)
                        }
                    }
                }.execute()

                // The page list is stored or appended under its search content, so the key holds
                // every page fetched since the last reset. For example, two pages of 50 give a
                // list of 100, which enumPhotos can replay without the network.
                if(provider.categoryCacheMap.containsKey(searchContent)){
                    provider.categoryCacheMap.get(searchContent)?.addAll(photoList)
                } else {
                    provider.categoryCacheMap.put(searchContent, photoList)
                }

                // The ids returned here go to getShutterStockContributors, which merges display
                // names into contributorsMap and refreshes the grid when it completes.
                val contributorInfo = result.getContributors(provider.contributorsMap)

                provider.getShutterStockContributors(contributorInfo)
            } catch (e:Exception){
                // Any exception thrown in this method lands here, so a malformed page still
                // releases the busy flag and reports processError.
                provider.isEnumThreadRunning = false
                if (provider.isReceiverExist()) {
                    provider.receiver?.get()!!.processError()
                }
                e.printStackTrace()
            }
        }

        /**
         * The instance is built eagerly with the private constructor.
         */
        private val instance = ShutterStockGalleryProvider()
        const val TAG = "ShutterStockGalleryProvider"
        @JvmField
        var imageSize = SizeF(100f, 100f)

        @JvmStatic
        fun getDisplayImageSize(): SizeF {
            return imageSize
        }
        @JvmStatic
        fun getInstance(): ShutterStockGalleryProvider {
            return instance
        }
        @JvmStatic
        fun setImageSize(width: Int, height: Int) {
            // Sizes that are not positive are ignored. For example, (0, 200) keeps the previous
            // width and height.
            if (width > 0 && height > 0) {
                imageSize.width = width.toFloat()
                imageSize.height = height.toFloat()
            }
        }
        /**
         * Always reports signed in, and signout does nothing, since this source has no account.
         */
        @JvmStatic
        fun getSignStatus(): Boolean {
            return true
        }

        @JvmStatic
        fun signout() {

        }

        @JvmField
        var shutterStockQueryContent = ShutterStockSearchType()

        @JvmStatic
        fun setQueryContent(value : ShutterStockSearchType){
            shutterStockQueryContent = value
        }

        fun handleContributorsResult(
            provider: ShutterStockGalleryProvider,
            it: JSONObject
        ): ObservableSource<JSONObject> {

            // Only a response whose "result" is true updates contributorsMap. Entries with an
            // empty id or display_name are skipped, and a repeated id overwrites the earlier name.
            // The same JSON is re-emitted so the chain can complete.
            if(it.optBoolean("result")){
                var returnData = it.optJSONArray("data")
                if(returnData != null){
                    // The range is empty when the array has no elements.
                    for(i in 0..returnData.length() -1){
                        val contributor = returnData.getJSONObject(i)
                        val id = contributor.optString("id")
                        val displayName = contributor.optString("display_name")
                        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(displayName)){
                            provider.contributorsMap.put(id, displayName)
                        }
                    }
                }

                // The whole accumulated map is passed on, not just the names from this response.
                ShutterStockManager.updateContributors(provider.contributorsMap)
            }

            return Observable.just(it)
        }

        /**
         * Re-emits the result unchanged, so the search chain goes on to doOnNext.
         */
        @JvmStatic fun passThroughSearchResult(it: JSONObject): ObservableSource<JSONObject> {
            return Observable.just(it)
        }

        fun showTipPopupWindow(provider: ShutterStockGalleryProvider, activity: Activity?, anchor: View?){
            // No popup is shown for a missing or finishing activity.
            if (activity == null || activity.isFinishing) return
            // The popup is built once and reused, so later calls only show it again. Its width is
            // the screen minus 40dp; for example, a 1080 px screen with dp2px(40f) equal to 120 px
            // gives 960 px.
            if (provider.tipPopupWindow == null){
                provider.tipPopupWindow = PopupWindow(activity)
                val tipView = LayoutInflater.from(activity).inflate(R.layout.fplib_layout_shutterstock_tip, null)
                val popupWidth = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(40f)
                provider.tipPopupWindow!!.width = popupWidth
                provider.tipPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                provider.tipPopupWindow!!.isOutsideTouchable = true
                // A background drawable is set alongside isOutsideTouchable, with a transparent
                // colour so only the inflated layout is visible.
                provider.tipPopupWindow!!.setBackgroundDrawable(ColorDrawable(activity.resources.getColor(android.R.color.transparent)))
                provider.tipPopupWindow!!.contentView = tipView
            }
            // The popup is placed 5dp right of the anchor and 8dp up.
            provider.tipPopupWindow!!.showAsDropDown(anchor, ScreenUtils.dp2px(5f), -ScreenUtils.dp2px(8f), Gravity.TOP or Gravity.LEFT)
        }
    }

    /**
     * Maps search content (possibly null) to every photo fetched for it, one page appended at a
     * time.
     */
    var categoryCacheMap = HashMap<String?, ArrayList<Photo>>()
    var contributorsMap = HashMap<String, String>()
    /**
     * Maps an album name to the total count from the last search response, or to the album's own
     * count for curated lists. getPhotoCountByAlbum returns -1 when a name is missing.
     */
    var albumPhotoCountMap = HashMap<String, Int>()
    private var tipPopupWindow: PopupWindow? = null
    /**
     * Busy flag read by isEnumeratingPhotos. It is set before a fetch and cleared by
     * onPostExecute, onComplete, onError or an exception.
     */
    var isEnumThreadRunning = false
    /**
     * The cache list looked up by the last enum call. The streaming tasks use it to choose the
     * arguments for their end-of-album calls.
     */
    var cachedPhotos: ArrayList<Photo>? = null
    /**
     * The next page to request. It starts at 1 and is advanced by getShutterStockImagePagination
     * when more pages remain.
     */
    var page_index = 1
    /**
     * This is overwritten from ShutterStockManager.getPageCount before each request.
     */
    var page_count = 50

    private constructor()
    constructor(receiver: IGalleryReceiver) {
        this.receiver = WeakReference(receiver)
    }

    /**
     * Returns true when photos were delivered from the cache or a curated list. Returns false when
     * busy or when a network fetch was started. Category queries skip the busy check entirely.
     */
    fun enumPhotosWithQueryContent(album: Album, is_hard_refresh: Boolean, queryContent:ShutterStockSearchType): Boolean{
        if(queryContent.type == ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY){
            getCategoryImageList(album, queryContent.defaultCuratedList)
            return true
        }

        if(isEnumThreadRunning){
            return false
        }
        // Looked up by the query's content, the same key handleSearchPage stores under.
        cachedPhotos = categoryCacheMap.get(queryContent.content)
        isEnumThreadRunning = true

        // A hard refresh or an empty or missing cache falls through to a fresh fetch.
        if (cachedPhotos != null && cachedPhotos!!.isNotEmpty() && !is_hard_refresh) {
            for (element in cachedPhotos!!) {
                if (isReceiverExist()) {
                    receiver?.get()!!.gotPhoto(album, element)
                }
            }
            if (isReceiverExist()) {
                receiver?.get()!!.gotPhoto(album, null)
            }
            album._hasPhotos = cachedPhotos!!.size > 0

            if (isReceiverExist()) {
                receiver?.get()!!.finishGotAlbum(album)
            }
            isEnumThreadRunning = false
            return true
        }
        // Each new search starts again at page 1 with its cached pages dropped, and the grid is
        // cleared before the first page arrives.
        page_index = 1
        categoryCacheMap.remove(queryContent.content)
        if (receiver != null && receiver?.get() != null) {
            receiver?.get()!!.refreshGrid()
        }

        // The flag stays set while the fetch runs, so overlapping calls return false until the
        // page is handled.
        searchShutterStockImages(album,queryContent)

        return false
    }

    /**
     * Works like enumPhotosWithQueryContent but reads the shared query and has no category branch.
     */
    override fun enumPhotos(
        album: Album,
        is_hard_refresh: Boolean
    ): Boolean {
        if(isEnumThreadRunning){
            return false
        }
        cachedPhotos = categoryCacheMap.get(shutterStockQueryContent.content)
        isEnumThreadRunning = true

        if (cachedPhotos != null && cachedPhotos!!.isNotEmpty() && !is_hard_refresh) {
            for (element in cachedPhotos!!) {
                if (receiver != null && receiver?.get() != null) {
                    receiver?.get()!!.gotPhoto(album, element)
                }
            }
            if (receiver != null && receiver?.get() != null) {
                receiver?.get()!!.gotPhoto(album, null)
            }
            album._hasPhotos = cachedPhotos!!.size > 0

            if (receiver != null && receiver?.get() != null) {
                receiver?.get()!!.finishGotAlbum(album)
            }
            isEnumThreadRunning = false
            return true
        }
        page_index = 1
        categoryCacheMap.remove(shutterStockQueryContent.content)
        if (receiver != null && receiver?.get() != null) {
            receiver?.get()!!.refreshGrid()
        }

        searchShutterStockImages(album,shutterStockQueryContent)

        return false
    }

    fun searchShutterStockImages(album: Album, queryContent:ShutterStockSearchType){
        // Storing the query here makes getShutterStockImagePagination and later next-page calls
        // use it. A null content is sent to analytics as an empty string.
        shutterStockQueryContent = queryContent
        val curSearchContent = queryContent.content
        val event = ItemEvent(curSearchContent ?: "")
        AnalyticsHolder.listener?.onEvent(event)

        // The request runs on the io scheduler, and the page is handled on the main thread in
        // doOnNext. onNext is empty because doOnNext already did the work.
        getShutterStockImagePagination(album, page_index)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { passThroughSearchResult(it) }
            .doOnNext { handleSearchPage(this, album, curSearchContent, it) }
            .subscribe(object : Observer<Any> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(shutterstockUtilitiesMap: Any) {
                }

                // A network error clears the busy flag and reports processError if the receiver is
                // still alive.
                override fun onError(e: Throwable) {
                    isEnumThreadRunning = false
                    if(receiver != null && receiver?.get() != null){
                        receiver?.get()!!.processError()
                    }
                }

                override fun onComplete() {
                    isEnumThreadRunning = false
                }

            })
    }

    /**
     * This method does not reset page_index, so it asks for the page the previous response
     * advanced to. Category queries reload the curated list and return true even while busy. It
     * returns false only when a search is already running.
     */
    fun getShutterStokeNextPage(album: Album,queryContent:ShutterStockSearchType): Boolean {
        if(queryContent.type == ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY){
            getCategoryImageList(album, queryContent.defaultCuratedList)
        }else if(isEnumThreadRunning){
            return false
        }else{
            // searchShutterStockImages does not set the flag itself, so it is set here first.
            isEnumThreadRunning = true
            searchShutterStockImages(album,queryContent)
        }
        return true
    }

    fun getCategoryImageList(curAlbum: Album, categoryImageList: ArrayList<ShutterStockCategory.ShutterCuratedImageInfo>?){
        val photoCollectionList = ShutterStockImageDataList.getCuratedImages(categoryImageList)
        // Recording the flag first keeps a category load from clearing a flag owned by a network
        // search already in progress. This method never sets the flag itself.
        val searchWasRunning = isEnumThreadRunning

        object : BackgroundTask(){
            override fun doInBackground() {
                for (element in photoCollectionList) {
                    this.publishProgress(element)
                }
            }
            override fun onPostExecute() {
                if (receiver != null && receiver?.get() != null) {
                    receiver?.get()!!.gotPhoto(curAlbum, null)

                    if (cachedPhotos != null && cachedPhotos!!.isEmpty()) {
                        receiver?.get()!!.gotPhoto(null, null)
                    }

                    receiver?.get()!!.finishGotAlbum(curAlbum)
                }
                if (!searchWasRunning) isEnumThreadRunning = false
            }
            override fun onProgressUpdate(progress: Any?) {
                if (receiver != null && receiver?.get() != null) {
                    val photo = progress as Photo?
                    receiver?.get()!!.gotPhoto(curAlbum, photo)
                }
            }
        }.execute()

        // Curated lists record the album's own count, not a server total.
        albumPhotoCountMap.put(curAlbum.name,curAlbum.count)
    }

    /**
     * Builds the parameter map for the search call from the shared query: "category" for category
     * queries, "query" otherwise.
     */
    fun getShutterStockImagePagination(curAlbum:Album, page: Int): Observable<JSONObject> {
        var header: HashMap<String, String> = HashMap()
        header["Accept"] = "application/json"
        if (shutterStockQueryContent.type == ShutterStockSearchType.SEARCH_TYPE.SEARCH_TYPE_CATEGORY) {
            header["category"] = shutterStockQueryContent.content
        } else {
            header["query"] = shutterStockQueryContent.content
        }
        header["image_type"] = "photo"
        header["sort"] = "popular"
        header["view"] = "full"

        page_count = ShutterStockManager.getPageCount()
        header["per_page"] = page_count.toString()
        header["page"] = page.toString()

        return ApiClient.getService(FPApiStores::class.java).searchShutterStockImages(header)
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { response ->
                var returnData: JSONObject
                // A null response becomes an empty JSONObject, whose missing "result" sends
                // handleSearchPage down its failure path.
                if (response != null) {
                    if(response.optBoolean("result")) {
                        // A missing "per_page" falls back to page_count. A missing "total_count"
                        // gives 0 pages, e.g. (0 + 49) / 50 = 0, so page_index never advances.
                        val per_page = response.optInt("per_page", page_count)
                        val total_count = response.optInt("total_count", 0)

                        // Rounded-up division decides whether another page exists. With 120
                        // results at 50 per page there are 3 pages, so requesting page 1 or 2
                        // moves page_index on, and requesting page 3 leaves it at 3.
                        if (page < (total_count + per_page - 1) / per_page) {
                            page_index ++
                        }
                        // The server total is stored under the album's name for
                        // getPhotoCountByAlbum.
                        albumPhotoCountMap.put(curAlbum.name, total_count)
                    }
                    returnData = response
                } else {
                    returnData = JSONObject()
                }
                Observable.just(returnData)
            }
    }

    /**
     * Scans the photos held by AppController's handler. When isCached is true, stock-sourced
     * photos are sent to the receiver. Otherwise lastPhotoId ends as the id of the last
     * stock-sourced one. _hasPhotos becomes true if the handler holds any photos at all, whatever
     * their source.
     */
    fun addRecentShutterStockPhotos(albumRef:Album?,isCached:Boolean){
        var album = albumRef
        lastPhotoId = null
        var photoHandler = AppController.getInstance().handler
        if (photoHandler != null) {
            val photoInfos = photoHandler.getPhotos()
            if(photoInfos != null && photoInfos.size != 0) {
                album?._hasPhotos = true
                for (info in photoInfos) {
                    if (info.from == Source.ShutterStock) {

                        // The album is renamed after the search each photo came from, so with
                        // several matches the last one's title stays.
                        if(album != null && !TextUtils.isEmpty(info.handleTitle)){
                            album.name = info.handleTitle
                            album.id = info.handleTitle
                        }
                        if (isCached) {

                            if(isReceiverExist()) {
                                receiver?.get()!!.gotPhoto(album, info)
                            }

                        } else {
                            lastPhotoId = info.id
                        }
                    }
                }
            } else {
                album?._hasPhotos = false
            }
        }
    }

    /**
     * Read through getLastPhotoId. It is reset by addRecentShutterStockPhotos and
     * clearLastPhotoId.
     */
    private var lastPhotoId: String? = null
    /**
     * Remembers where the user last tapped in the album, so the grid can come back to it.
     */
    fun setOperatedPosition(album: Album?, source: Source?, position: Int) {
        album?.latestPosition = position
    }
    fun clearLastPhotoId(){
        lastPhotoId=null
    }

    /**
     * A new root album is built on each call, with "/" as both name and id.
     */
    override fun getRootAlbum(): Album {
        val album = Album()
        album.name = "/"
        album.id = "/"
        album.from = Source.ShutterStock
        album.path = ""
        return album
    }

    /**
     * The ids are sent as ArrayList.toString output, e.g. ids a and b become "[a, b]".
     */
    fun getShutterStockContributors(contributors:ArrayList<String>) {
        val params = HashMap<String, String>()
        params["contributorIds"] = contributors.toString()

        // concatMap sits after observeOn, so contributorsMap is filled on the main thread, as is
        // onComplete.
        ApiClient.getService(FPApiStores::class.java)
            .getShutterStockContributor(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .concatMap { handleContributorsResult(this, it) }
            .subscribe(object : Observer<Any> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(shutterstockUtilitiesMap: Any) {

                }

                override fun onError(e: Throwable) {

                }

                // The grid is refreshed only after a completed lookup, so cells can pick up the
                // newly merged names.
                override fun onComplete() {
                    if (receiver != null && receiver?.get() != null) {
                        receiver?.get()!!.refreshGrid()
                    }
                }

            })
    }

    /**
     * Reports the busy flag shared by all fetch paths.
     */
    override fun isEnumeratingPhotos(): Boolean {
        return isEnumThreadRunning
    }

    fun showPopupWindow(activity: Activity?, anchor: View?) {
        // show the tip after a 500ms delay
        AppState.getApplication().postMainDelayed({ showTipPopupWindow(this, activity, anchor) }, 500)
    }
    fun getLastPhotoId(): String? {
        return lastPhotoId
    }
    /**
     * Returns -1 for a name with no recorded count.
     */
    fun getPhotoCountByAlbum(queryStr: String) : Int {
        if(albumPhotoCountMap.containsKey(queryStr))
            return albumPhotoCountMap.get(queryStr)!!

        return -1
    }
    fun setPageCount(countThisPage: Int) {
        page_count = countThisPage
    }
    /**
     * Replaces the receiver reference and returns the new one.
     */
    fun setReceiver(receiverContent: IGalleryReceiver):WeakReference<IGalleryReceiver>{
        receiver = WeakReference(receiverContent)
        return  receiver!!
    }
    fun getReceiver():WeakReference<IGalleryReceiver>?{
        return  receiver
    }

    /**
     * Always reports logged in, matching getSignStatus.
     */
    override fun didLogin(): Boolean {
        return true
    }

    /**
     * Stock photos need no sign-in, so there is no login page.
     */
    override fun getLoginURL(): String? {
        return null
    }

    /**
     * There is no login page, so a finished page needs no handling.
     */
    override fun pageFinished(url: String?) {
    }

    /**
     * Stock photos are listed by category search (enumPhotos), not as albums.
     */
    override fun enumAlbums(): Boolean {
        return false
    }
}
